// Stand-in for the Twitter SDK's call result: a is the value.
package com.twitter.sdk.android.core;

public class n_2<T> {
    public final T a;

    public n_2(T a) {
        this.a = a;
    }
}
