// Stand-in for the Twitter SDK's app credentials (consumer key and secret); the local auth client uses the key only.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }
}
