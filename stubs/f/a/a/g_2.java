// Stand-in for the install-tracking SDK's config: app token, environment and log level; the stand-in sends
// nothing, so it keeps none of them.
package f.a.a;

import android.content.Context;

public class g_2 {
    public g_2(Context context, String appToken, String environment) {
    }

    /** Sets the log level. */
    public void m(l0 logLevel) {
    }
}
