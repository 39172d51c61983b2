// Stand-in for the Adjust SDK's config (com.adjust.sdk.AdjustConfig): app token, environment and log level;
// the stand-in sends nothing, so it keeps none of them.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
