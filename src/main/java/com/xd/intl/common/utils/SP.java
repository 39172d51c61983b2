/*
 * Wraps a private SharedPreferences file, opened by name through the Application that LifeUtil
 * provides. Each getSP call builds a new wrapper. Writes use apply, which updates the in-memory
 * values at once and writes to disk later, so a read right after a write sees the new value.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file of the application. */
public class SP {
    private final SharedPreferences preferences;

    private SP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SP getSP(String name) {
        // Relies on LifeUtil.getApp returning an Application; if it returns null, this call fails.
        return new SP(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
