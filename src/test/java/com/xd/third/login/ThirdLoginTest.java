/*
 * Drives third-party sign-in end to end under Robolectric. One test walks a Line login from
 * XDGAccount.loginByType through LineAuthActivity and the Line SDK screen to a signed-in user and
 * a saved token. The other calls TDSXDGAuthorizationComponent.signIn for each provider and feeds
 * the outcomes back. Google and Facebook answer while the looper idles inside signIn, with
 * nextOutcome picking success, cancel or fail. Line, Twitter and Apple answer through named
 * SimpleLocalBroadcastManager broadcasts, which send fires directly. The shared got list collects
 * the stub's callbacks, so each check clears it first and then joins it into one string to
 * compare.
 */
package com.xd.third.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.epicgames.ue4.GameActivity;
import com.facebook.login.FacebookLogin;
import com.google.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.ui.AppleAuthActivity;
import com.xd.third.login.ui.LineAuthActivity;
import com.xd.third.login.ui.TwitterAuthActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import testsupport.TestHost;

/** Third-party sign-in from XDGAccount / SignInFactory through the "XDThirdLogin" Isc service. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Test
    public void loginByTypeLineReachesSignedInUser() {
        // TestHost.start brings up the game activity that the SDK starts its screens from; the
        // screens below are built by hand from the intents it records.
        GameActivity game = TestHost.start();
        Object[] res = new Object[2];
        // res[1] holds "ok" or the error message and is what the wait polls, so res[0] is only
        // read after the callback has run.
        XDGAccount.loginByType(LoginEntryType.LINE, (user, err) -> { res[0] = user; res[1] = err == null ? "ok" : err.getMessage(); });
        // the host runs the screens the SDK starts: LineAuthActivity, then the Line SDK's screen
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LineAuthActivity.class.getName(), started.getComponent().getClassName());
        Activity line = Robolectric.buildActivity(LineAuthActivity.class, started).create().get();
        // LineAuthActivity asks for a result. Its request intent is replayed into a built
        // LineAuthenticationActivity, whose result code and intent are handed back to
        // LineAuthActivity to close the round trip.
        ShadowActivity.IntentForResult req = shadowOf(line).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(LineAuthenticationActivity.class, req.intent).create().get();
        shadowOf(line).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The callback can arrive after further main-thread work, so the test polls res[1] instead
        // of reading it at once.
        TestHost.await(() -> res[1] != null);
        assertEquals("ok", res[1]);
        XDGUser user = (XDGUser) res[0];
        assertEquals(LoginEntryType.LINE.getType(), user.getLoginType());
        // The signed-in user must also become the global current user, matched by id.
        assertEquals(user.getId(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
        SignInToken saved = TDSXDGAuthorizationComponent.INSTANCE.getToken(LoginEntryType.LINE.getType());
        // The saved Line token keeps the secret from the Line result; it has the same U prefix
        // that AuthActivitiesTest checks on xdg_line_secret.
        assertTrue(saved.secret.startsWith("U"));
    }

    /**
     * Records each stub callback as one string, in call order. Both loops and send read it joined
     * with |.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Success entries carry the provider, the numeric token type, the token and the secret,
     * separated by spaces; the regexes and exact strings below match this form.
     */
    private final AuthorizationSaveThirdTokenStub stub = new AuthorizationSaveThirdTokenStub() {
        @Override public void signInStart() { got.add("start"); }
        @Override public void signInSuccess(LoginEntryType t, SignInToken k) { got.add(t + " " + k.type + " " + k.token + " " + k.secret); }
        @Override public void signInFailed(LoginEntryType t, String reason) { got.add(t + " fail " + reason); }
        @Override public void signInCancel(LoginEntryType t) { got.add(t + " cancel"); }
    };

    private Intent signIn(Activity act, LoginEntryType type) {
        // idleMainLooper runs the posted work, so providers that answer on the main thread have
        // already reported when it returns. The next started activity is then null for them, and
        // the auth screen intent for the other providers.
        TDSXDGAuthorizationComponent.INSTANCE.with(act).signIn(type, stub);
        ShadowLooper.idleMainLooper();
        return shadowOf(act).getNextStartedActivity();
    }

    /** Sends one broadcast on the manager and returns what reached the task's callback. */
    private String send(String manager, int code, String... kv) {
        got.clear();
        Map<String, Object> m = new HashMap<>();
        // kv alternates key and value, so an odd count throws; for example ("a","1","b","2") gives
        // {a=1, b=2}.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        SimpleLocalBroadcastManager.getBroadCastManager(manager).sendBroadcast(code, m);
        // Only callbacks made synchronously during sendBroadcast are seen. An empty string means
        // no task was listening on that manager.
        return String.join("|", got);
    }

    @Test
    public void eachTaskMapsItsProviderOutcomes() {
        GameActivity act = TestHost.start();
        // Google and Facebook stand-ins answer on the main thread; Facebook works only after XDGSDK.init ran XDThirdLogin's init
        for (String outcome : new String[]{null, "cancel", "fail"}) {
            got.clear();
            GoogleSignIn.nextOutcome = outcome;
            // Google starts no activity, so signIn returns null.
            assertNull(signIn(act, LoginEntryType.GOOGLE));
            String g = String.join("|", got);
            got.clear();
            FacebookLogin.nextOutcome = outcome;
            signIn(act, LoginEntryType.FACEBOOK);
            String f = String.join("|", got);
            if (outcome == null) {
                // Token type 2 is Google and 3 is Facebook. The token is 36 hex-and-dash
                // characters and the secret is digits only.
                assertTrue(g, g.matches("start\\|GOOGLE 2 [-0-9a-f]{36} \\d+"));
                assertTrue(f, f.matches("start\\|FACEBOOK 3 [-0-9a-f]{36} \\d+"));
            } else if (outcome.equals("cancel")) {
                assertEquals("start|GOOGLE cancel", g);
                assertEquals("start|FACEBOOK cancel", f);
            } else {
                assertEquals("start|GOOGLE fail Google sign-in failed", g);
                assertEquals("start|FACEBOOK fail Facebook login failed", f);
            }
        }

        // Line: success 1, fail 0, cancel -1
        assertEquals(LineAuthActivity.class.getName(), signIn(act, LoginEntryType.LINE).getComponent().getClassName());
        // Line success maps to token type 5, with token and secret taken from xdg_line_token and
        // xdg_line_secret. No start entry appears because send clears got after signIn has logged
        // it.
        assertEquals("LINE 5 T S", send("line", 1, "xdg_line_token", "T", "xdg_line_secret", "S"));
        assertEquals("LINE cancel", send("line", -1));
        assertEquals("LINE fail bad", send("line", 0, "error", "bad"));

        // Twitter: success 0, fail 1 (a cancelled authorisation also arrives as 1); the Line task is released
        assertEquals(TwitterAuthActivity.class.getName(), signIn(act, LoginEntryType.TWITTER).getComponent().getClassName());
        // Starting the Twitter sign-in releases the Line task, so a late Line broadcast reaches no
        // callback.
        assertEquals("", send("line", 1, "xdg_line_token", "T"));
        // Twitter success maps to token type 6.
        assertEquals("TWITTER 6 T S", send("twitter", 0, "xdg_twitter_token", "T", "xdg_twitter_secret", "S"));
        assertEquals("TWITTER fail m", send("twitter", 1, "errMsg", "m"));

        // Apple: success 0 (token = id token, secret = code), fail 1, cancel -1; started with the host and service id
        Intent apple = signIn(act, LoginEntryType.APPLE);
        // The Apple screen receives the server base URL and the configured service id as extras.
        assertEquals(TestHost.server.baseUrl(), apple.getStringExtra(AppleAuthActivity.EXTRA_PARAM_HOST));
        assertEquals("com.example.local.signin", apple.getStringExtra(AppleAuthActivity.EXTRA_PARAM_SERVICE_ID));
        // Apple success maps to token type 4, with the token from xdg_apple_token and the secret
        // from xdg_apple_code.
        assertEquals("APPLE 4 tok code", send("apple", 0, "xdg_apple_token", "tok", "xdg_apple_code", "code"));
        assertEquals("APPLE cancel", send("apple", -1));
        // A failure broadcast that carries no message gets a fixed reason.
        assertEquals("APPLE fail apple sign in failed", send("apple", 1));
        // Starting Apple also released the Twitter task.
        assertEquals("", send("twitter", 0, "xdg_twitter_token", "T"));
    }
}
