/*
 * Starts the SDK and later opens the report page. init keeps the host activity weakly and loads
 * XDConfig.json, failing at once if it is absent. It then loads the saved session, builds the
 * network clients and starts the server-config fetch on an io thread. Account, payment and
 * third-party sign-in are initialised without waiting for that fetch.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.rest.ApiHelper;
import com.xd.intl.common.net.service.TDSGlobalCoreService;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.XDGPayment;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import skynet.Skynet;

import java.lang.ref.WeakReference;

/**
 * SDK start, called by the host with its activity: config from assets, the saved user, the
 * network clients, the server config (country or region), the account and payment components.
 */
public class XDGSDK {
    /**
     * Weak, so the SDK never keeps the host activity alive; it starts empty, so report before init
     * finds null and returns.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        XDConfigManager.getInstance().loadConfig(activity);
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config == null) {
            // Thrown before any other component starts.
            throw new IllegalStateException(XDConfigManager.CONFIG_FILE + " is missing from the assets");
        }
        GlobalUserStore.INSTANCE.init();
        // fetchServerConfig looks up the "tds" service, so the clients must be built before it
        // runs.
        ApiHelper.initSkynet(activity, config.appId, config.channel);
        // Returns at once; account and payment init run before the country or region is known.
        fetchServerConfig();
        XDGAccount.init(activity);
        XDGPayment.init(activity);
        initThirdLogin(activity);
    }

    /** Third-party sign-in is a module of its own, reached through its Isc service when it is built in. */
    private static void initThirdLogin(Activity activity) {
        try {
            IscServiceManager.service("XDThirdLogin").method("init").call(activity);
        } catch (IscException e) {
            // A failed Isc call is only logged, so init still returns normally.
            TDSLogger.w("XDThirdLogin init skipped: " + e.getMessage());
        }
    }

    private static void fetchServerConfig() {
        Skynet.getService("tds", TDSGlobalCoreService.class).fetchTDSCoreConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<XDGServerConfig>() {
                    @Override
                    public void onNext(XDGServerConfig serverConfig) {
                        XDConfigManager.getInstance().setCountryOrRegion(serverConfig.countryCode);
                        // An empty code is still stored, and the area lookup runs as a fallback.
                        if (TextUtils.isEmpty(serverConfig.countryCode)) {
                            EnvHelper.fetchAreaInformation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TDSLogger.w("fetch server config failed: " + e.getMessage());
                        // Same fallback as for an empty country code.
                        EnvHelper.fetchAreaInformation();
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Opens the customer-service report page (reportUrl of XDConfig.json) for the given role and
     * the signed-in user.
     */
    public static void report(String serverId, String roleId, String roleName) {
        Activity activity = activityRef.get();
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // Any missing piece ends the call with a warning instead of an exception.
        if (activity == null || config == null || config.reportUrl == null || config.reportUrl.isEmpty()) {
            TDSLogger.w("report: SDK not initialised or no reportUrl configured");
            return;
        }
        // Each value is encoded and appended after any query that reportUrl already has.
        Uri.Builder builder = Uri.parse(config.reportUrl).buildUpon()
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", roleName);
        // getSignedInUser gives null instead of throwing before the store is initialised, so
        // userId is then left out.
        XDGUser user = GlobalUserStore.INSTANCE.getSignedInUser();
        if (user != null) {
            builder.appendQueryParameter("userId", user.getId());
        }
        try {
            // Caught so that a device with no app for the view intent only logs the failure.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
        } catch (Exception e) {
            TDSLogger.e("open report page failed: " + e.getMessage());
        }
    }
}
