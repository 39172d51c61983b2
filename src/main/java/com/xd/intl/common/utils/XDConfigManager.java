package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xd.intl.common.XDConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

/**
 * Holds the config loaded from assets/XDConfig.json and the country or region the server reported.
 */
public class XDConfigManager {
    public static final String CONFIG_FILE = "XDConfig.json";

    private static final XDConfigManager INSTANCE = new XDConfigManager();

    private volatile XDConfig xdConfig;
    private volatile String countryOrRegion;

    public static XDConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the config file from the app's assets; a missing or broken file leaves the config null.
     */
    public void loadConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            xdConfig = new Gson().fromJson(reader, XDConfig.class);
        } catch (Exception e) {
            TDSLogger.e("load " + CONFIG_FILE + " failed: " + e.getMessage());
        }
    }

    public XDConfig getXdConfig() {
        return xdConfig;
    }

    public boolean isRegionTypeCN() {
        return xdConfig != null && "CN".equalsIgnoreCase(xdConfig.regionType);
    }

    /**
     * The server's answer once known, else the device locale's country.
     */
    public String getCountryOrRegion() {
        return TextUtils.isEmpty(countryOrRegion) ? Locale.getDefault().getCountry() : countryOrRegion;
    }

    public void setCountryOrRegion(String countryOrRegion) {
        this.countryOrRegion = countryOrRegion;
    }
}
