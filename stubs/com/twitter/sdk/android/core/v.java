// Stand-in for the Twitter SDK's setup: context, logger, app credentials, debug flag, of which the stand-in keeps
// the app credentials only; v.b is its builder (d = logger, e = credentials, b = debug, a = build).
package com.twitter.sdk.android.core;

import android.content.Context;

public class v {
    public final TwitterAuthConfig authConfig;

    v(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static class b {
        private TwitterAuthConfig authConfig;

        public b(Context context) {
        }

        public b d(f_2 logger) {
            return this;
        }

        public b e(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public b b(boolean debug) {
            return this;
        }

        public v a() {
            return new v(authConfig);
        }
    }
}
