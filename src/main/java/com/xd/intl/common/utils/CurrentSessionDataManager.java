package com.xd.intl.common.utils;

import android.text.TextUtils;

import java.util.UUID;

/** Holds this device's guest id: generated once, then kept in SharedPreferences. */
public class CurrentSessionDataManager {
    private static final CurrentSessionDataManager INSTANCE = new CurrentSessionDataManager();
    private String guestUniqueID;

    public static CurrentSessionDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getGuestUniqueID() {
        if (TextUtils.isEmpty(guestUniqueID)) {
            guestUniqueID = persistedUUID("xdg_session_data", "guest_unique_id");
        }
        return guestUniqueID;
    }

    /** The id stored under key in the named file, creating and storing a random one if absent. */
    static String persistedUUID(String file, String key) {
        SP sp = SP.getSP(file);
        String id = sp.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.putString(key, id);
        }
        return id;
    }
}
