package com.xd.intl.common.utils;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {
    /** The base URI with each non-null entry appended as an encoded query parameter. */
    public static Uri buildUri(Uri base, Map<String, String> params) {
        Uri.Builder builder = base.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
