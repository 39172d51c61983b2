// Stand-in for the Twitter SDK's session: a() is its auth token.
package com.twitter.sdk.android.core;

public class o {
    private final TwitterAuthToken authToken;

    public o(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken a() {
        return authToken;
    }
}
