/*
 * Sends each game event to AppsFlyer, Firebase Analytics and Adjust, renaming reserved event names
 * and parameter keys into each vendor's own names. init reads the shared XDConfig, keeps a weak
 * reference to the Activity and sets one enable flag per vendor, along with the Adjust list that
 * maps names to tokens. trackThirdEvent then calls the three per-vendor methods in turn, and each
 * does nothing while its flag is false. setAFCustomerId reads the config again and rewrites the
 * AppsFlyer flag without needing init.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.Utils;
import com.xd.intl.common.utils.XDConfigManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.LogLevel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XDThirdTrackCore extends AbsThirdTrackLib {

    /**
     * Weak so the tracker does not keep the Activity alive; every SDK call below uses get(), which
     * returns null once the Activity has been collected.
     */
    private WeakReference<Activity> mWeakRefAty;

    /**
     * Per-vendor switches that stay false until init sets them (setAFCustomerId can also set the
     * AppsFlyer one); a vendor whose flag is false is skipped.
     */
    private boolean enableAFTrack = false;
    private boolean enableFirebaseTrack = false;
    private boolean enableAdjustTrack = false;
    /**
     * Configured pairs of Adjust event name and token; read only while enableAdjustTrack is true,
     * which guarantees the list is non-null and non-empty.
     */
    private List<AdjustEvent> adjustEventList = null;

    private static volatile XDThirdTrackCore instance = null;

    /**
     * The volatile field and the second null check inside the lock ensure one instance is built,
     * even when several threads make the first call at once.
     */
    public static XDThirdTrackCore getInstance() {
        if (null == instance) {
            synchronized (XDThirdTrackCore.class) {
                if (null == instance) {
                    instance = new XDThirdTrackCore();
                }
            }
        }
        return instance;
    }


    /**
     * Adjust starts only when the config lists at least one event; with an empty or missing list
     * no event could be matched to a token, so the SDK is left untouched and tracking stays off.
     */
    private void initAdjust(Activity activity, XDConfig xdConfig) {
        AdjustConfig adjustConfig = xdConfig.adjustConfig;
        if (adjustConfig != null) {
            adjustEventList = adjustConfig.adjustEventList;

            enableAdjustTrack = adjustEventList != null && adjustEventList.size() > 0;

            if (enableAdjustTrack) {
                String appToken = xdConfig.adjustConfig.appToken;

                // The environment is fixed to production and logging to verbose, whatever the
                // build type.
                com.adjust.sdk.AdjustConfig config = new com.adjust.sdk.AdjustConfig(activity, appToken, "production");

                config.setLogLevel(LogLevel.VERBOSE);

                Adjust.onCreate(config);
            }
        }
    }

    /**
     * The flag depends only on whether an AppsFlyer config exists; an empty devKey skips SDK setup
     * but still leaves the flag true.
     */
    private void initAppsFlyer(Activity activity, XDConfig xdConfig) {
        enableAFTrack = xdConfig.appsFlyerConfig != null;

        if (enableAFTrack) {
            String devKey = xdConfig.appsFlyerConfig.devKey;
            if (!TextUtils.isEmpty(devKey)) {
                AppsFlyerLib.getInstance().setDebugLog(true);

                // The listener only logs the attribution and conversion results key by key;
                // nothing is stored or used for later tracking.
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            TDSLogger.d("AppsFlyer---> onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        TDSLogger.d("AppsFlyer---> error getting conversion data: " + errorMessage);

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                            TDSLogger.d("AppsFlyer---> onAppOpenAttribution attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        TDSLogger.d("AppsFlyer---> error onAttributeFailure: " + errorMessage);

                    }
                };

                // The key and listener are registered with the application context before start
                // begins reporting for this Activity.
                AppsFlyerLib.getInstance().init(devKey, conversionListener, activity.getApplicationContext());
                AppsFlyerLib.getInstance().start(activity);


                // An install event with the single value install=install is logged on every call
                // to init, not only on first launch.
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("install", "install");
                AppsFlyerLib.getInstance().logEvent(activity, "install", eventValue);

            }
        }
    }

    /**
     * Firebase needs no setup here; its flag is true only when a Firebase config exists and its
     * enableTrack is set.
     */
    private void initFirebase(XDConfig xdConfig) {
        FirebaseConfig firebaseConfig = xdConfig.firebaseConfig;
        enableFirebaseTrack = firebaseConfig != null && firebaseConfig.enableTrack;
    }

    @Override
    public void init(Activity activity) {
        // Stored before the config check, so the event methods always hold a reference, even when
        // the config is missing and every vendor stays off.
        mWeakRefAty = new WeakReference<>(activity);

        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();

        // With no config yet, the flags keep their previous values (false on a fresh instance), so
        // events are dropped silently.
        if (xdConfig != null) {

            // AppsFlyer初始化
            initAppsFlyer(activity, xdConfig);

            // Firebase初始化
            initFirebase(xdConfig);

            // Adjust初始化
            initAdjust(activity, xdConfig);
        }

    }

    /**
     * Recomputes enableAFTrack from the current config, so this can turn AppsFlyer event tracking
     * on even if init never ran; with no config the call does nothing.
     */
    @Override
    public void setAFCustomerId(String customerId) {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            enableAFTrack = xdConfig.appsFlyerConfig != null;
            if (enableAFTrack) {
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);
                Log.i("AFCustomer","AFCustomerId 设置成功: " + customerId);
            }
        }
    }

    /**
     * Maps reserved names to AppsFlyer's standard events and passes any other name through with
     * the caller's map. In the tds_user and tutorial branches a null map throws at containsKey,
     * and the outer catch logs it.
     */
    private void trackAFEvent(String eventType, Map<String, Object> map) {
        if (enableAFTrack) {
            try {

                if (eventType.equals("tds_user")) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // Level defaults to 0 when the key is absent, maps to null, or holds a
                    // non-Integer; for example a Long 5 fails the cast, the exception is logged,
                    // and 0 is sent.
                    int level = 0;
                    if (map.containsKey("tds_key_level")) {
                        try {
                            level = (Integer) map.get("tds_key_level");
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    eventValue.put("af_level", level);
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_level_achieved", eventValue);

                } else if (eventType.equals("tds_tutorial_completion")) {
                    // Placeholder id used when the key is missing. If the key maps to null,
                    // tutorial_id becomes null and is left out of the event; a non-String value
                    // fails the cast and the placeholder stays.
                    String tutorial_id = "TUTORIAL_ID";
                    if (map.containsKey("tds_key_tutorial_id")) {
                        try {
                            tutorial_id = (String) map.get("tds_key_tutorial_id");
                        } catch (ClassCastException e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    if (tutorial_id != null) {
                        eventValue.put("af_tutorial_id", tutorial_id);
                    }
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_tutorial_completion", eventValue);

                } else if (eventType.equals("tds_create_role")) {
                    // Role creation and payment success forward the caller's map as-is, so its
                    // keys reach AppsFlyer without being renamed.
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_create_role", map);

                } else if (eventType.equals("tds_payment_success")) {
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_purchase", map);
                } else if (eventType.equals("TDSG_ADJ_REVENUE")) {
                    // Each revenue key is renamed into the matching AppsFlyer purchase key; absent
                    // keys are omitted and values keep their original types, so a null map
                    // produces an empty af_purchase event.
                    Map<String, Object> eventValue = new HashMap<>();
                    if (map != null) {
                        if (map.containsKey("xdg_key_order_id")) {
                            eventValue.put("af_order_id", map.get("xdg_key_order_id"));
                        }
                        if (map.containsKey("xdg_key_product_id")) {
                            eventValue.put("af_content_id", map.get("xdg_key_product_id"));
                        }
                        if (map.containsKey("xdg_key_revenue")) {
                            eventValue.put("af_revenue", map.get("xdg_key_revenue"));
                        }
                        if (map.containsKey("xdg_key_currency")) {
                            eventValue.put("af_currency", map.get("xdg_key_currency"));
                        }
                        if (map.containsKey("xdg_key_quantity")) {
                            eventValue.put("af_quantity", map.get("xdg_key_quantity"));
                        }
                    }
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_purchase", eventValue);
                } else {
                    // Unlisted names go through unchanged, so a caller can send any AppsFlyer
                    // event name directly.
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), eventType, map);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.w("track appsflyer event error: " + e.getMessage());
            }
        }
    }

    /**
     * 根据eventName获取对应adjust配置的token,没有则返回
     */
    private void trackAdjustEvent(String eventName, Map<String, Object> map) {
        // Returns at once when Adjust is off, which also ensures adjustEventList is non-null
        // before the loop.
        if (enableAdjustTrack) {

            // The first configured entry whose name equals eventName wins; with no match the token
            // stays empty and nothing is sent, so Adjust receives only events listed in the
            // config.
            String token = "";

            Iterator<AdjustEvent> iterator = adjustEventList.iterator();

            while (iterator.hasNext()) {
                AdjustEvent event = iterator.next();
                if (event.eventName.equals(eventName)) {
                    token = event.token;
                    break;
                }
            }

            if (!TextUtils.isEmpty(token)) {
                TDSLogger.i("adjust upload eventName:" + eventName + " token:" + token);
                try {
                    com.adjust.sdk.AdjustEvent adjustEvent = new com.adjust.sdk.AdjustEvent(token);

                    // Only the revenue event carries extra data: the order id if present, and
                    // revenue only when both amount and currency exist. The amount must be a
                    // numeric String, so "4.99" becomes 4.99. A Double value fails the cast, the
                    // inner catch skips what remains, and the event is still sent.
                    if (eventName.equals("TDSG_ADJ_REVENUE")) {
                        if (map != null) {
                            try {
                                if (map.containsKey("xdg_key_order_id")) {
                                    adjustEvent.setOrderId((String) map.get("xdg_key_order_id"));
                                }
                                if (map.containsKey("xdg_key_revenue") && map.containsKey("xdg_key_currency")) {
                                    adjustEvent.setRevenue(Double.parseDouble((String) map.get("xdg_key_revenue")), (String) map.get("xdg_key_currency"));
                                }
                            } catch (Exception e) {
                                TDSLogger.e(e.getMessage());
                            }
                        }
                    }

                    Adjust.trackEvent(adjustEvent);
                } catch (Throwable e) {
                    e.printStackTrace();
                    TDSLogger.w("track adjust event error: " + e.getMessage());
                }
            }
        }
    }

    private void trackFirebaseEvent(String eventType, Map<String, Object> map) {
        if (enableFirebaseTrack) {

            try {
                if (eventType.equals("tds_user")) {
                    // Same level extraction as the AppsFlyer path, sent as a long under the level
                    // key of a level_up event.
                    int level = 0;
                    if (map.containsKey("tds_key_level")) {
                        try {
                            level = (Integer) map.get("tds_key_level");
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("level", level);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent("level_up", bundle);

                } else if (eventType.equals("tds_tutorial_completion")) {
                    // Tutorial and payment maps are converted whole by Utils.mapToBundle, and
                    // payment success is logged under the name purchase_refund.
                    Bundle bundle = Utils.mapToBundle(map);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent("tutorial_complete", bundle);
                } else if (eventType.equals("tds_payment_success")) {
                    Bundle bundle = Utils.mapToBundle(map);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent("purchase_refund", bundle);
                } else if (eventType.equals("TDSG_ADJ_REVENUE")) {
                    // not tracked by Firebase
                } else {
                    // Other names pass through with the converted map.
                    Bundle bundle = Utils.mapToBundle(map);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(eventType, bundle);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.w("track firebase event error: " + e.getMessage());
            }
        }
    }

    /**
     * Vendors are called in the order AppsFlyer, Firebase, Adjust, and all three receive the same
     * map instance; each method reads the map without modifying it.
     */
    @Override
    public void trackThirdEvent(String eventType, Map<String, Object> map) {
        // AppsFlyer 打点统计
        trackAFEvent(eventType, map);

        // Firebase 打点统计
        trackFirebaseEvent(eventType, map);

        // adjust sdk打点
        trackAdjustEvent(eventType, map);
    }
}
