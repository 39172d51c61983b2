// Stand-in for the install-tracking SDK's config: app token, environment and log level.
package f.a.a;

import android.content.Context;

public class g_2 {
    public final String appToken;
    public final String environment;
    public l0 logLevel;

    public g_2(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    /** Sets the log level. */
    public void m(l0 logLevel) {
        this.logLevel = logLevel;
    }
}
