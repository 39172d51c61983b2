// Stand-in for the Twitter SDK's setup: context, logger, app credentials, debug flag; v.b is its builder
// (d = logger, e = credentials, b = debug, a = build).
package com.twitter.sdk.android.core;

import android.content.Context;

public class v {
    public final Context context;
    public final f_2 logger;
    public final TwitterAuthConfig authConfig;
    public final boolean debug;

    v(Context context, f_2 logger, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class b {
        private final Context context;
        private f_2 logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public b(Context context) {
            this.context = context.getApplicationContext();
        }

        public b d(f_2 logger) {
            this.logger = logger;
            return this;
        }

        public b e(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public b b(boolean debug) {
            this.debug = debug;
            return this;
        }

        public v a() {
            return new v(context, logger, authConfig, debug);
        }
    }
}
