package com.xd.intl.common.utils;

import com.xd.intl.common.XDConfig;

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
}
