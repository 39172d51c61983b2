/*
 * Reads app and device facts: the package version, version code and signing digest through one
 * PackageManager helper, plus the locale country, Android id, screen size, CPU, RAM, OS version
 * and brand. The package lookups, the Android id and RAM fall back to an empty string when they
 * fail. The remaining getters pass platform values straight through.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;

public class DeviceUtils {
    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageVersionCode(Context context) {
        PackageInfo info = packageInfo(context, 0);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** MD5 of the first signing certificate, as lower-case hex; empty when unsigned. */
    public static String getPackageSignature(Context context) {
        PackageInfo info = packageInfo(context, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Only the first signature is hashed. Each of the 16 digest bytes becomes two hex
            // digits, so the result is 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // %02x pads small bytes, so 0x0a gives "0a" rather than "a". A negative byte
                // prints as its unsigned value, so -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "width_height" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "_" + dm.heightPixels;
    }

    public static String getCpuInfo() {
        // When no ABI is listed the result is HARDWARE alone. Otherwise it is HARDWARE, a comma
        // and the first listed ABI, for example "hw,arm64-v8a".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.HARDWARE + "," + Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
    }

    /** Total memory in MB, from /proc/meminfo; empty if unreadable. */
    public static String getTotalRAM() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal:  3809248 kB" becomes 3809248. Dividing
                    // those kB by 1024 truncates the result to 3719 MB.
                    return String.valueOf(Long.parseLong(line.replaceAll("\\D+", "")) / 1024);
                }
            }
        } catch (Exception e) {
            // Reached when the file can't be read or the number won't parse; the method then falls
            // through to the empty result.
            TDSLogger.w("getTotalRAM error: " + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        // Also reached when no line starts with MemTotal.
        return "";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.BRAND;
    }

    /**
     * Returns null when the package name isn't found. Callers treat null as unknown and return an
     * empty string.
     */
    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
