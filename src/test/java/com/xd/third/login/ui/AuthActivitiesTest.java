/*
 * Runs each auth activity alone under Robolectric and checks what it broadcasts on its named
 * SimpleLocalBroadcastManager channel. setUp loads XDConfig and registers one receiver on the
 * line, twitter and apple managers; tearDown unregisters it, so receivers don't pile up across
 * tests. Each broadcast lands in got as a code and a data map, and code() insists that exactly one
 * arrived. Line goes through the Line SDK screen and onActivityResult, and Twitter answers during
 * onCreate. Apple loads a WebView page and reports from onPageFinished, or from the close button,
 * the back button or a back press.
 */
package com.xd.third.login.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.third.login.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Each auth activity's broadcasts: code and keys for success, fail and cancel; missing config or extras. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivitiesTest {
    /**
     * Holds one entry per broadcast: {Integer code, Map data}.
     */
    private final List<Object[]> got = new ArrayList<>();
    private final SimpleLocalBroadcastManager.Receiver rec = (code, data) -> got.add(new Object[]{code, data});

    @Before
    public void setUp() {
        // Config is loaded before each test because the activities read lineConfig and
        // twitterConfig from it, and some tests set those fields to null.
        XDConfigManager.getInstance().loadConfig(RuntimeEnvironment.getApplication());
        for (String m : new String[]{"line", "twitter", "apple"}) SimpleLocalBroadcastManager.getBroadCastManager(m).registerReceiver(rec);
    }

    @After
    public void tearDown() {
        for (String m : new String[]{"line", "twitter", "apple"}) SimpleLocalBroadcastManager.getBroadCastManager(m).unregisterReceiver(rec);
    }

    /**
     * Fails unless exactly one broadcast arrived, then returns its code; data() reads the same
     * first entry.
     */
    private int code() { assertEquals(1, got.size()); return (Integer) got.get(0)[0]; }
    private Map<?, ?> data() { return (Map<?, ?>) got.get(0)[1]; }

    /** Runs LineAuthActivity through the Line stand-in's screen and back into onActivityResult. */
    private Activity line(String outcome) {
        got.clear();
        // nextOutcome chooses the Line screen's result: null for success, "cancel" or "fail".
        LineAuthenticationActivity.nextOutcome = outcome;
        Activity act = Robolectric.buildActivity(LineAuthActivity.class).create().get();
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(LineAuthenticationActivity.class, req.intent).create().get();
        // Nothing is broadcast until the result comes back into LineAuthActivity.
        assertTrue(got.isEmpty());
        shadowOf(act).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return act;
    }

    @Test
    public void lineCodesAndKeys() {
        Activity act = line(null);
        // Line codes are 1 for success, -1 for cancel and 0 for fail.
        assertEquals(1, code());
        assertNotNull(data().get("xdg_line_token"));
        assertTrue(String.valueOf(data().get("xdg_line_secret")).startsWith("U"));
        assertTrue(act.isFinishing());
        line("cancel");
        assertEquals(-1, code());
        line("fail");
        assertEquals(0, code());
        // a result under another request code broadcasts nothing but still finishes
        got.clear();
        Activity other = Robolectric.buildActivity(LineAuthActivity.class).create().get();
        // Request code 7 is not the one LineAuthActivity used, so the result is ignored, apart
        // from finishing the activity.
        shadowOf(other).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        assertTrue(got.isEmpty());
        assertTrue(other.isFinishing());
    }

    @Test
    public void lineWithoutConfigFailsAtOnce() {
        // With no Line section, the activity broadcasts failure from onCreate with an error naming
        // XDConfig.json, and never starts the Line screen.
        XDConfigManager.getInstance().getXdConfig().lineConfig = null;
        Activity act = Robolectric.buildActivity(LineAuthActivity.class).create().get();
        assertEquals(0, code());
        assertTrue(String.valueOf(data().get("error")).contains("XDConfig.json"));
        assertTrue(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }

    @Test
    public void twitterCodesAndKeys() {
        // Twitter's default outcome is success, reported during create with code 0 and with a
        // token and secret that differ.
        Activity act = Robolectric.buildActivity(TwitterAuthActivity.class).create().get();
        assertEquals(0, code());
        assertNotNull(data().get("xdg_twitter_token"));
        assertNotNull(data().get("xdg_twitter_secret"));
        assertNotEquals(data().get("xdg_twitter_token"), data().get("xdg_twitter_secret"));
        assertTrue(act.isFinishing());
        // Cancel and fail both broadcast 1 with an errMsg, so a receiver can't tell them apart by
        // code.
        for (String outcome : new String[]{"cancel", "fail"}) {
            got.clear();
            TwitterAuthClient.nextOutcome = outcome;
            Robolectric.buildActivity(TwitterAuthActivity.class).create();
            assertEquals(1, code());
            assertNotNull(data().get("errMsg"));
        }
        got.clear();
        // Without a Twitter section, the failure also uses code 1 and its errMsg mentions
        // XDConfig.json.
        XDConfigManager.getInstance().getXdConfig().twitterConfig = null;
        act = Robolectric.buildActivity(TwitterAuthActivity.class).create().get();
        assertEquals(1, code());
        assertTrue(String.valueOf(data().get("errMsg")).contains("XDConfig.json"));
        assertTrue(act.isFinishing());
    }

    /**
     * Leaves out either extra when it is passed as null, so the missing-extras test can use the
     * same helper.
     */
    private AppleAuthActivity apple(String host, String serviceId) {
        got.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppleAuthActivity.class);
        if (host != null) intent.putExtra(AppleAuthActivity.EXTRA_PARAM_HOST, host);
        if (serviceId != null) intent.putExtra(AppleAuthActivity.EXTRA_PARAM_SERVICE_ID, serviceId);
        return Robolectric.buildActivity(AppleAuthActivity.class, intent).create().get();
    }

    private static WebView web(Activity act) { return act.findViewById(R.id.xd_tl_web); }

    @Test
    public void appleCodesAndKeys() {
        AppleAuthActivity act = apple("http://127.0.0.1:1", "svc.id");
        String url = shadowOf(web(act)).getLastLoadedUrl();
        // The loaded URL carries the service id as client_id, and the host plus
        // /api/login/v1/apple/web/callback, URL-encoded, as redirect_uri.
        assertTrue(url, url.contains("client_id=svc.id"));
        assertTrue(url, url.contains("redirect_uri=http%3A%2F%2F127.0.0.1%3A1%2Fapi%2Flogin%2Fv1%2Fapple%2Fweb%2Fcallback"));
        // A finished page that is not on the token path is ignored.
        shadowOf(web(act)).getWebViewClient().onPageFinished(web(act), "http://127.0.0.1:1/other?code=x");
        assertTrue(got.isEmpty());
        // A page on the apple/web/token path with code and token query parameters counts as
        // success: code 0, with the values under xdg_apple_code and xdg_apple_token.
        shadowOf(web(act)).getWebViewClient().onPageFinished(web(act), "http://127.0.0.1:1/api/login/v1/apple/web/token?code=c1&token=t1");
        assertEquals(0, code());
        assertEquals("c1", data().get("xdg_apple_code"));
        assertEquals("t1", data().get("xdg_apple_token"));
        assertTrue(act.isFinishing());

        act = apple("http://h", "s");
        // The token path without code and token parameters fails with code 1.
        shadowOf(web(act)).getWebViewClient().onPageFinished(web(act), "http://h/apple/web/token?state=1");
        assertEquals(1, code());
        act = apple("http://h", "s");
        // The close button, the back button and the system back press each cancel with -1.
        act.findViewById(R.id.xd_tl_web_close).performClick();
        assertEquals(-1, code());
        act = apple("http://h", "s");
        act.findViewById(R.id.xd_tl_web_back).performClick();
        assertEquals(-1, code());
        assertTrue(act.isFinishing());
        act = apple("http://h", "s");
        act.onBackPressed();
        assertEquals(-1, code());
    }

    @Test
    public void appleMissingExtrasFailAtOnce() {
        // A missing or empty host or service id fails with code 1 at once, finishes the activity
        // and loads no page.
        for (String[] extras : new String[][]{{null, "s"}, {"http://h", null}, {"", "s"}, {"http://h", ""}}) {
            AppleAuthActivity act = apple(extras[0], extras[1]);
            assertEquals(1, code());
            assertTrue(act.isFinishing());
            assertNull(shadowOf(web(act)).getLastLoadedUrl());
        }
    }
}
