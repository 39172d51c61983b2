package com.xd.intl.account.entity;

/**
 * The sign-in providers. type is the number the server and the token store use; name is shown on
 * the sign-in buttons and stored as the user's login entry name.
 */
public enum LoginEntryType {
    GUEST(0, "Guest"),
    TAP_TAP(1, "TapTap"),
    GOOGLE(2, "Google"),
    FACEBOOK(3, "Facebook"),
    APPLE(4, "Apple"),
    LINE(5, "LINE"),
    TWITTER(6, "Twitter");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
