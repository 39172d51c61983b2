/*
 * Keeps one shared LogConfig and one background LogHandlerThread for the account log. start fills
 * the config once and starts the thread, and write hands each line to that thread together with
 * the config. Both methods are synchronized on the class, so a write never sees a half-set-up
 * thread, and lines written before start are dropped.
 */
package com.xd.intl.account.log;

import android.content.Context;
import android.os.Build;

import com.xd.intl.account.log.constants.BusinessType;
import com.xd.intl.account.log.constants.CommonParam;
import com.xd.intl.account.log.entities.LogConfig;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.net.rest.SkynetInitiator;
import com.xd.intl.common.utils.XDConfigManager;

/**
 * Owner of the account log uploader: the account backend starts it at init and writes its sign-in
 * and logout lines to it; they go out in the "common_log" topic.
 */
public final class AccountLogger {
    /**
     * Shared by every write and filled only by the first start.
     */
    private static final LogConfig CONFIG = new LogConfig();
    private static LogHandlerThread thread;

    private AccountLogger() {
    }

    public static synchronized void start(Context context) {
        // Later calls return here, so the config keeps the package and game id from the first
        // call.
        if (thread != null) {
            return;
        }
        CONFIG.topic = BusinessType.COMMON_LOG;
        CONFIG.source = context.getPackageName();
        CONFIG.sdkVersionCode = SkynetInitiator.SDK_VERSION_CODE;
        CONFIG.sdkVersionName = SkynetInitiator.SDK_VERSION_NAME;
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // The game id is null when no config has been loaded yet.
        CONFIG.tagsMap.put(CommonParam.GAME_ID, config != null ? config.appId : null);
        CONFIG.tagsMap.put(CommonParam.PLATFORM, "Android");
        CONFIG.tagsMap.put(CommonParam.OS_VERSION, Build.VERSION.RELEASE);
        thread = new LogHandlerThread("xdg-account-log");
        thread.start();
    }

    public static synchronized void write(String message, String customTag) {
        if (thread != null) {
            thread.write(CONFIG, message, customTag);
        }
    }
}
