/*
 * Checks how XDGThirdTrack fans events out to AppsFlyer, Firebase Analytics and Adjust by reading
 * each tracker's recorded events after a call. init reads XDConfig, so config is loaded in setUp
 * and edited before init in the tests that switch trackers off. tearDown reloads config and runs
 * init again, so the next test starts from the loaded config. Known tds_ event names are mapped to
 * tracker-specific names, other names pass through unchanged, and the revenue event reaches Adjust
 * through a configured token. The recorded-event lists are reached through static calls, so they
 * are cleared in both setUp and tearDown.
 */
package com.xd.thrid.track;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDThirdTrackTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs the activity's full lifecycle before config is loaded from it.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        XDConfigManager.getInstance().loadConfig(activity);
        clearEvents();
    }

    @After
    public void tearDown() {
        XDConfigManager.getInstance().loadConfig(activity); // undo config edits for later tests
        XDGThirdTrack.init(activity);
        clearEvents();
    }

    private static void clearEvents() {
        AppsFlyerLib.loggedEvents().clear();
        FirebaseAnalytics.loggedEvents().clear();
        Adjust.trackedEvents().clear();
    }

    /**
     * Arguments alternate key and value, and the keys must be Strings.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Returns the most recent AppsFlyer event; it throws if none was logged.
     */
    private static AppsFlyerLib.Event lastAf() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.loggedEvents();
        return events.get(events.size() - 1);
    }

    private static List<String> firebaseNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Bundle> e : FirebaseAnalytics.loggedEvents()) names.add(e.getKey());
        return names;
    }

    @Test
    public void initCustomerIdAndEventsReachAllThreeTrackers() throws Exception {
        XDGThirdTrack.init(activity);
        // With a dev key configured, init logs an install event to AppsFlyer.
        assertEquals("install", lastAf().name);

        // A customer id set before an event is stamped on the AppsFlyer events that follow.
        XDGThirdTrack.setAFCustomerId("role-7");
        XDGThirdTrack.trackThirdEvent("tds_user", map("tds_key_level", 7));
        // tds_user with tds_key_level 7 becomes af_level_achieved {af_level=7} in AppsFlyer and
        // level_up with the long level 7 in Firebase. Adjust has no token for this event.
        assertEquals("af_level_achieved", lastAf().name);
        assertEquals(map("af_level", 7), lastAf().values);
        assertEquals("role-7", lastAf().customerUserId);
        Map.Entry<String, Bundle> fb = FirebaseAnalytics.loggedEvents().get(0);
        assertEquals("level_up", fb.getKey());
        assertEquals(7L, fb.getValue().getLong("level"));
        assertTrue("no Adjust token for tds_user", Adjust.trackedEvents().isEmpty());

        // the revenue event, sent through the "XDThirdTrack" Isc service as other modules do
        FirebaseAnalytics.loggedEvents().clear();
        // A call through IscServiceManager by service and method name reaches the same trackers as
        // the direct call.
        IscServiceManager.service("XDThirdTrack").method("trackThirdEvent").call("TDSG_ADJ_REVENUE",
                map("xdg_key_order_id", "o-1", "xdg_key_product_id", "gem_60", "xdg_key_revenue", "6.99",
                        "xdg_key_currency", "USD", "xdg_key_quantity", 2));
        assertEquals("af_purchase", lastAf().name);
        // Each xdg_key_ field is renamed to its af_ counterpart, and the quantity stays the
        // Integer 2.
        assertEquals(map("af_order_id", "o-1", "af_content_id", "gem_60", "af_revenue", "6.99",
                "af_currency", "USD", "af_quantity", 2), lastAf().values);
        assertTrue("Firebase skips the revenue event", FirebaseAnalytics.loggedEvents().isEmpty());
        // Adjust gets the configured token, the order id, the revenue parsed to 6.99 and the
        // currency.
        AdjustEvent adj = Adjust.trackedEvents().get(0);
        assertEquals("rev001", adj.token);
        assertEquals("o-1", adj.orderId);
        assertEquals(6.99, adj.revenue, 1e-9);
        assertEquals("USD", adj.currency);
    }

    @Test
    public void eventMappingsAndFallbacks() {
        XDGThirdTrack.init(activity);
        AppsFlyerLib.loggedEvents().clear();

        XDGThirdTrack.trackThirdEvent("tds_tutorial_completion", map());
        assertEquals("af_tutorial_completion", lastAf().name);
        // Without tds_key_tutorial_id, the AppsFlyer value falls back to the literal TUTORIAL_ID.
        assertEquals(map("af_tutorial_id", "TUTORIAL_ID"), lastAf().values);
        XDGThirdTrack.trackThirdEvent("tds_tutorial_completion", map("tds_key_tutorial_id", "t3"));
        assertEquals(map("af_tutorial_id", "t3"), lastAf().values);

        XDGThirdTrack.trackThirdEvent("tds_user", map("tds_key_level", "9")); // not an Integer
        // A level that is not an Integer falls back to 0 and is not parsed.
        assertEquals(map("af_level", 0), lastAf().values);

        XDGThirdTrack.trackThirdEvent("tds_create_role", map("role", "r1"));
        assertEquals("af_create_role", lastAf().name);
        XDGThirdTrack.trackThirdEvent("tds_payment_success", map("amount", 1));
        assertEquals("af_purchase", lastAf().name);
        XDGThirdTrack.trackThirdEvent("boss_killed", map("boss", "b1"));
        assertEquals("boss_killed", lastAf().name);
        assertEquals(map("boss", "b1"), lastAf().values);
        // The Firebase order is two tutorial events, level_up, tds_create_role unchanged,
        // tds_payment_success as purchase_refund, and then the custom name, whose params are
        // carried into the Bundle.
        assertEquals(List.of("tutorial_complete", "tutorial_complete", "level_up", "tds_create_role",
                "purchase_refund", "boss_killed"), firebaseNames());
        assertEquals("b1", FirebaseAnalytics.loggedEvents().get(5).getValue().getString("boss"));
        assertTrue("only configured event names reach Adjust", Adjust.trackedEvents().isEmpty());

        // a bad revenue keeps the order id and still sends the event; a missing currency skips revenue
        XDGThirdTrack.trackThirdEvent("TDSG_ADJ_REVENUE", map("xdg_key_order_id", "o-2", "xdg_key_revenue", "abc",
                "xdg_key_currency", "USD"));
        // Revenue "abc" fails to parse, and revenue 1.5 comes with no currency. In both cases the
        // Adjust event is still tracked with revenue null, and the first one keeps order id o-2.
        XDGThirdTrack.trackThirdEvent("TDSG_ADJ_REVENUE", map("xdg_key_revenue", "1.5"));
        assertEquals(2, Adjust.trackedEvents().size());
        assertEquals("o-2", Adjust.trackedEvents().get(0).orderId);
        assertNull(Adjust.trackedEvents().get(0).revenue);
        assertNull(Adjust.trackedEvents().get(1).revenue);
    }

    @Test
    public void missingConfigLeavesThatTrackerOff() {
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // A null AppsFlyer section, Firebase with enableTrack false and an empty Adjust event list
        // each switch that tracker off, so nothing is logged anywhere, not even the install event.
        config.appsFlyerConfig = null;
        config.firebaseConfig.enableTrack = false;
        config.adjustConfig.adjustEventList = new ArrayList<>();
        XDGThirdTrack.init(activity);
        XDGThirdTrack.setAFCustomerId("u1");
        XDGThirdTrack.trackThirdEvent("TDSG_ADJ_REVENUE", map("xdg_key_revenue", "1.0", "xdg_key_currency", "USD"));
        XDGThirdTrack.trackThirdEvent("tds_user", map("tds_key_level", 2));
        assertTrue(AppsFlyerLib.loggedEvents().isEmpty());
        assertTrue(FirebaseAnalytics.loggedEvents().isEmpty());
        assertTrue(Adjust.trackedEvents().isEmpty());

        // AppsFlyer back with an empty dev key: on, but no install event; Adjust off without its section
        XDConfigManager.getInstance().loadConfig(activity);
        config = XDConfigManager.getInstance().getXdConfig();
        // An empty devKey keeps AppsFlyer on for events but skips the install event at init. Null
        // Adjust and Firebase sections switch those two trackers off.
        config.appsFlyerConfig.devKey = "";
        config.adjustConfig = null;
        config.firebaseConfig = null;
        XDGThirdTrack.init(activity);
        assertTrue(AppsFlyerLib.loggedEvents().isEmpty());
        XDGThirdTrack.trackThirdEvent("TDSG_ADJ_REVENUE", map("xdg_key_revenue", "1.0", "xdg_key_currency", "USD"));
        assertEquals("af_purchase", lastAf().name);
        assertTrue(FirebaseAnalytics.loggedEvents().isEmpty());
        assertTrue(Adjust.trackedEvents().isEmpty());
    }
}
