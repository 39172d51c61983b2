// Stand-in for the Twitter SDK's user session: the token plus user id and name.
package com.twitter.sdk.android.core;

public class a0 extends o {
    public final long userId;
    public final String userName;

    public a0(TwitterAuthToken authToken, long userId, String userName) {
        super(authToken);
        this.userId = userId;
        this.userName = userName;
    }
}
