/*
 * Tells whether an Activity can still host UI. A null, finishing or destroyed Activity counts as
 * not alive, and isActivityAlive is the negation.
 */
package com.xd.intl.common.utils;

import android.app.Activity;

public class ActivityUtils {
    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return !isActivityNotAlive(activity);
    }
}
