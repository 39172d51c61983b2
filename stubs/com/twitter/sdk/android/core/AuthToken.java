// Stand-in for the Twitter SDK's base of auth tokens.
package com.twitter.sdk.android.core;

public abstract class AuthToken {
}
