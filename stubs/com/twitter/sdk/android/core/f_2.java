// Stand-in for the Twitter SDK's log writer at a given android.util.Log level.
package com.twitter.sdk.android.core;

public class f_2 {
    public final int level;

    public f_2(int level) {
        this.level = level;
    }
}
