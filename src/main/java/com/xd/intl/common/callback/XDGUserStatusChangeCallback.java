package com.xd.intl.common.callback;

/**
 * Told when the signed-in user's state changes, e.g. on logout.
 */
public interface XDGUserStatusChangeCallback {
    int LOGOUT = 0x1001;

    void userStatusChange(int code, String message);
}
