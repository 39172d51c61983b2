// Stand-in for the Twitter SDK's static setup: initialize keeps the setup for the auth client.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig c) {
        config = c;
    }

    public static TwitterConfig config() {
        return config;
    }
}
