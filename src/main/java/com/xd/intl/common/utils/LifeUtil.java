/*
 * Finds the process Application by reflection on the framework's ActivityThread and caches it. If
 * that fails, the cache stays null, so the next call tries again and this call returns null.
 */
package com.xd.intl.common.utils;

import android.app.Application;

public class LifeUtil {
    private static Application app;

    /** The process's Application, taken from the framework's current ActivityThread. */
    public static Application getApp() {
        if (app == null) {
            try {
                app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                TDSLogger.e("LifeUtil getApp error: " + e.getMessage());
            }
        }
        return app;
    }
}
