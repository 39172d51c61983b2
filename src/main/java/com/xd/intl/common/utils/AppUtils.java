package com.xd.intl.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /** Whether the app with this package name is installed. */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
