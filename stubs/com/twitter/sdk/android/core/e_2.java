// Stand-in for the Twitter SDK's result callback.
package com.twitter.sdk.android.core;

public abstract class e_2<T> {
    public abstract void success(n_2<T> result);

    public abstract void failure(y exception);
}
