package com.xd.intl.common.utils;

/**
 * The advertising id. Google Play services is not present here, so a random id created once and
 * kept in SharedPreferences stands in for it.
 */
public class GoogleAdsIdUtils {
    private static String adsId;

    public static synchronized String getGoogleAdsIdSync() {
        if (adsId == null) {
            adsId = CurrentSessionDataManager.persistedUUID("xdg_ads_id", "ads_id");
        }
        return adsId;
    }
}
