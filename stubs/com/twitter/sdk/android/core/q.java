// Stand-in for the Twitter SDK's static setup: j keeps the setup for the auth client.
package com.twitter.sdk.android.core;

public class q {
    private static volatile v config;

    public static void j(v c) {
        config = c;
    }

    public static v config() {
        return config;
    }
}
