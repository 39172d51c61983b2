package com.xd.intl.common.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.net.service.IpApiService;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import skynet.Skynet;

/**
 * Environment and region answers, all taken from the loaded config.
 */
public class EnvHelper {

    /**
     * Release unless XDConfig.json sets "env" to "test".
     */
    public static boolean isReleaseEnv() {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        return config == null || !"test".equalsIgnoreCase(config.env);
    }

    /**
     * Verbose logs and WebView debugging are for the test environment only.
     */
    public static boolean isLogDebuggable() {
        return !isReleaseEnv();
    }

    /**
     * The country or region code sent with every request.
     */
    public static String getTargetCountryOrRegion() {
        return XDConfigManager.getInstance().getCountryOrRegion();
    }

    /**
     * Asks the area service ("xdg_auto_ip" client) where this device is, for when the server config
     * gives no country or region; its "country_code" becomes the one sent with every request.
     */
    public static void fetchAreaInformation() {
        Skynet.getService("xdg_auto_ip", IpApiService.class).getAreaInformation()
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String area) {
                        JsonObject o = JsonParser.parseString(area).getAsJsonObject();
                        if (o.has("country_code")) {
                            XDConfigManager.getInstance().setCountryOrRegion(o.get("country_code").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.w("fetch area information failed: " + e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
