package com.xd.intl.common.utils;

/** The device-wide GUID (sent as origDid, and the guest id in the CN region), created once. */
public enum GUIDHelper {
    INSTANCE;

    private String uid;

    public synchronized String getUID() {
        if (uid == null) {
            uid = CurrentSessionDataManager.persistedUUID("xdg_guid", "guid");
        }
        return uid;
    }
}
