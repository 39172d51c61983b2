/*
 * Static shortcuts to the SkynetInitiator singleton, so callers can build and register the
 * Retrofit clients without holding that instance.
 */
package com.xd.intl.common.net.rest;

import android.content.Context;

/**
 * Retrofit 帮助类
 */
public class ApiHelper {

    public static void initNoDeviceInfoRetrofit() {
        SkynetInitiator.getInstance().initNoDeviceInfoRetrofit();
    }

    public static void initSkynet(Context context, String appId, String channelId) {
        SkynetInitiator.getInstance().initSkynet(context, appId, channelId);
    }

    /**
     * 客户端不重启的情况下清除 Retrofit & 重新初始化
     */
    public static synchronized void resetRetrofit(Context context, String appId, String channelId) {
        // Resetting just runs initSkynet again, which builds fresh clients and registers them
        // under the same keys.
        initSkynet(context, appId, channelId);

    }


}
