// Stand-in for the Twitter SDK's error.
package com.twitter.sdk.android.core;

public class y extends RuntimeException {
    public y(String message) {
        super(message);
    }
}
