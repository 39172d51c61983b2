/*
 * Writes messages to the Android log under one fixed tag. String.valueOf turns a null message into
 * the text "null".
 */
package com.xd.intl.common.utils;

import android.util.Log;

public class TDSLogger {
    private static final String TAG = "TDSLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
