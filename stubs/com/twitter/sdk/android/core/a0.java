// Stand-in for the Twitter SDK's user session: the session that authorization hands to its callback.
package com.twitter.sdk.android.core;

public class a0 extends o {
    public a0(TwitterAuthToken authToken) {
        super(authToken);
    }
}
