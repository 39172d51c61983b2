package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tds.common.utils.UIUtils;

import java.util.Locale;

/** Resource lookup by name in the app's package, and the SDK language. */
public enum Res {
    INSTANCE;

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return id(context, name, "drawable");
    }

    /** The string named, or "" when there is no such string. */
    public static String getStringValue(Context context, String name) {
        int id = id(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int dip2px(Context context, float dp) {
        return UIUtils.dp2px(context, dp);
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The device language as the SDK names it: "zh_CN" or "zh_TW" for Chinese, else the language code. */
    public String getLang() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            return "CN".equals(country) || "SG".equals(country) || (TextUtils.isEmpty(country)
                    && !"Hant".equals(locale.getScript())) ? "zh_CN" : "zh_TW";
        }
        return locale.getLanguage();
    }
}
