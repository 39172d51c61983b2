// Stand-in for the Twitter SDK's log writer at a given android.util.Log level; the stand-in writes no log, so the
// level is not kept.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
