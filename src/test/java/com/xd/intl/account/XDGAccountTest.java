/*
 * Tests XDGAccount's login, bind, user lookup, logout, user center and account cancellation
 * against GameServer, with TapLoginHelper.nextOutcome and LCUser.nextOutcome choosing the TapTap
 * and LeanCloud answers and server.failNext or answerNext choosing the server's. setUp starts
 * TestHost, gives the session a fresh guest id through reflection, logs out, registers a status
 * callback and marks how many requests the shared server has logged; api() then returns only
 * account requests past that mark and moves it, so each assertion sees the requests of its own
 * step. Results come back through Res, which TestHost.await polls.
 */
package com.xd.intl.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import cn.leancloud.LCUser;
import com.epicgames.ue4.GameActivity;
import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.intl.account.ui.AccountConfirmDialog;
import com.xd.intl.account.ui.SignInDialogFragment;
import com.xd.intl.account.ui.UserCenterDialogFragment;
import com.xd.intl.common.R;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import gameserver.GameServer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import testsupport.TestHost;

/** The account jobs from XDGAccount against the game-server stand-in and the TapTap / LeanCloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XDGAccountTest {
    /**
     * The requests of one full sign-in, in order: login, account info, then session sync; a kept
     * session for the same user makes only the first two.
     */
    private static final List<String> SIGN_IN = Arrays.asList("/api/login/v1/union", "/api/account/v1/info", "/api/login/v1/syn");
    private GameActivity activity;
    private GameServer server;
    /**
     * Index in server.received of the first request not yet read by api().
     */
    private int mark;
    /**
     * User status codes in arrival order, for the logout checks.
     */
    private final List<Integer> status = new ArrayList<>();

    static class Res<T> {
        T value;
        XDGError error;
        /**
         * done is volatile and written after value and error, so a poller that sees it true also
         * sees both fields.
         */
        volatile boolean done;

        void set(T v, XDGError e) {
            value = v;
            error = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is held statically by TestHost, so its request log spans tests and mark is
        // needed.
        activity = TestHost.start();
        server = TestHost.server;
        // a new guest each test
        set(CurrentSessionDataManager.class, CurrentSessionDataManager.getInstance(), "guestUniqueID", UUID.randomUUID().toString());
        // Clears any user a previous test left signed in.
        XDGAccount.logout();
        XDGAccount.addUserStatusChangeCallback((code, msg) -> status.add(code));
        mark = server.received.size();
    }

    /**
     * Writes a private field by reflection; a null target is used for static fields such as
     * XDAccountCore.INSTANCE.
     */
    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The account requests since the mark, then moves the mark. */
    private List<GameServer.Received> api() {
        List<GameServer.Received> p = new ArrayList<>();
        synchronized (server.received) {
            for (int i = mark; i < server.received.size(); i++) {
                String path = server.received.get(i).path;
                // Only /api/login/ and /api/account/ paths count; other requests are skipped but
                // still pass the mark.
                if (path.startsWith("/api/login/") || path.startsWith("/api/account/")) p.add(server.received.get(i));
            }
            mark = server.received.size();
        }
        return p;
    }

    private List<String> apiPaths() {
        List<String> p = new ArrayList<>();
        for (GameServer.Received r : api()) p.add(r.path);
        return p;
    }

    private Res<XDGUser> login(LoginEntryType type) {
        // The Robolectric clock moves a second before every login and bind, so calls in one test
        // never share a timestamp.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Res<XDGUser> r = new Res<>();
        // r::set fits the callback's (value, error) shape.
        XDGAccount.loginByType(type, r::set);
        TestHost.await(() -> r.done);
        return r;
    }

    private Res<Boolean> bind(LoginEntryType type) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Res<Boolean> r = new Res<>();
        XDGAccount.bindByType(type, r::set);
        TestHost.await(() -> r.done);
        return r;
    }

    private XDGUser storedUser() {
        return GlobalUserStore.INSTANCE.getCurrentXDUser();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(String tag) {
        // Idling the main looper commits pending fragment transactions before the lookup, so a
        // closed screen gives null.
        ShadowLooper.idleMainLooper();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static View withText(View v, String text) {
        // Depth-first by child order: the first TextView whose whole text equals text, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks the positive button of the most recently shown AlertDialog, confirming it.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void guestLoginSignsInSavesUserAndSyncsSession() {
        Res<XDGUser> r = login(LoginEntryType.GUEST);
        assertNull(r.error);
        List<GameServer.Received> calls = api();
        // Comparing the count first makes an extra or missing request fail, not just a wrong path.
        assertEquals(SIGN_IN.size(), calls.size());
        for (int i = 0; i < calls.size(); i++) assertEquals(SIGN_IN.get(i), calls.get(i).path);
        // The first request, the login, carries the guest id set in setUp.
        assertTrue(calls.get(0).body.contains(CurrentSessionDataManager.getInstance().getGuestUniqueID()));
        assertEquals(r.value.getId(), storedUser().getId());
        assertEquals("Guest", storedUser().getLoginTypeEntryName());
        assertNotNull(GlobalUserStore.INSTANCE.getCurrentAccessToken());
        // After the sync the LeanCloud current user has the XD user's id.
        assertEquals(r.value.getId(), LCUser.getCurrentUser().getObjectId());
        assertTrue(XDGAccount.isTokenActiveWithType(LoginEntryType.GUEST));
        assertFalse(XDGAccount.isTokenActiveWithType(LoginEntryType.TAP_TAP));
    }

    @Test
    public void offlineLoginReportsErrorAndToast() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login fails before any request, and the same text is shown as
        // a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Res<XDGUser> r = login(LoginEntryType.GUEST);
        assertNull(r.value);
        assertEquals(activity.getString(com.xd.TLCBT.R.string.tds_network_error_login), r.error.getMessage());
        assertEquals(r.error.getMessage(), ShadowToast.getTextOfLatestToast());
        assertTrue(apiPaths().isEmpty());
    }

    @Test
    public void tapTapLoginWithCancelAndFailure() {
        // The TapTap helper's next answer is set per login: cancel first, then fail, then nothing
        // set, which succeeds.
        TapLoginHelper.nextOutcome = "cancel";
        Res<XDGUser> r = login(LoginEntryType.TAP_TAP);
        assertNull(r.value);
        assertEquals("Authorization cancelled", r.error.getMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading indicator closes
        TapLoginHelper.nextOutcome = "fail";
        r = login(LoginEntryType.TAP_TAP);
        assertEquals("TapTap login failed", r.error.getMessage());
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        // Cancelled or failed authorisations send no account request and store no user.
        assertTrue(apiPaths().isEmpty());
        assertNull(storedUser());
        // each ended login lets the next one run
        r = login(LoginEntryType.TAP_TAP);
        assertNull(r.error);
        assertEquals(LoginEntryType.TAP_TAP.getType(), storedUser().getLoginType());
        assertEquals(SIGN_IN, apiPaths());
        assertTrue(XDGAccount.isTokenActiveWithType(LoginEntryType.TAP_TAP));
    }

    @Test
    public void loginScreenListsEntriesAndSignsInWithTheTappedOne() {
        Res<XDGUser> r = new Res<>();
        // The entries hold a null and a repeated TAP_TAP; the row count below shows neither adds a
        // row.
        XDGAccount.login(new LoginEntriesConfig(Arrays.asList(LoginEntryType.TAP_TAP, null, LoginEntryType.GUEST, LoginEntryType.TAP_TAP)), r::set);
        SignInDialogFragment screen = shown(SignInDialogFragment.TAG);
        ViewGroup list = (ViewGroup) screen.getView();
        assertEquals(3, list.getChildCount()); // the game's name, TapTap, Guest
        assertNotNull(withText(list, "TapTap"));
        withText(list, "Guest").performClick();
        TestHost.await(() -> r.done);
        assertNull(r.error);
        assertEquals(LoginEntryType.GUEST.getType(), r.value.getLoginType());
        // The screen is gone once the tapped entry has signed in.
        assertNull(shown(SignInDialogFragment.TAG));
    }

    @Test
    public void getUserAndLogout() throws Exception {
        XDGUser user = login(LoginEntryType.GUEST).value;
        XDGUserStatusChangeCallback cb = XDGAccount.getUserStatusChangeCallback();
        assertNotNull(cb);
        Res<XDGUser> r = new Res<>();
        // Calls the account's getUser through the ISC service registry; the cast selects the
        // callback type for call.
        IscServiceManager.service("XDAccount").method("getUser").call((com.xd.intl.common.callback.Callback<XDGUser>) r::set);
        TestHost.await(() -> r.done);
        assertEquals(user.getId(), r.value.getId());
        assertEquals(storedUser().getAccessToken().getKid(), r.value.getAccessToken().getKid());
        // Cleared so only the logout's own status callbacks are compared: exactly one LOGOUT.
        status.clear();
        XDGAccount.logout();
        assertEquals(Arrays.asList(XDGUserStatusChangeCallback.LOGOUT), status);
        assertNull(storedUser());
        assertNull(GlobalUserStore.INSTANCE.getCurrentAccessToken());
        assertNull(LCUser.getCurrentUser());
        assertFalse(XDGAccount.isTokenActiveWithType(LoginEntryType.GUEST));
        Res<XDGUser> after = new Res<>();
        // Not awaited: with no user the callback has already run by the time getUser returns.
        XDGAccount.getUser(after::set);
        assertNull(after.value);
        assertNotNull(after.error);
    }

    @Test
    public void serverErrorsKeepTheTokenBut401EndsTheSession() {
        // A 500 from the info request fails the login but leaves the stored access token; the 401
        // below clears it.
        server.failNext("/api/account/v1/info", 500, 500, "busy");
        Res<XDGUser> r = login(LoginEntryType.GUEST);
        assertEquals(500, r.error.getCode());
        assertNotNull(GlobalUserStore.INSTANCE.getCurrentAccessToken());
        server.failNext("/api/account/v1/info", 401, 401, "expired");
        r = login(LoginEntryType.GUEST);
        assertEquals(401, r.error.getCode());
        assertNull(GlobalUserStore.INSTANCE.getCurrentAccessToken());
        // getUser: offline-like failures answer the stored user, a 401 logs out
        XDGUser user = login(LoginEntryType.GUEST).value;
        // For getUser a 502 still answers the stored user, while a 401 removes it and fires one
        // LOGOUT.
        server.failNext("/api/account/v1/info", 502, 502, "gateway");
        Res<XDGUser> u = new Res<>();
        XDGAccount.getUser(u::set);
        TestHost.await(() -> u.done);
        assertEquals(user.getId(), u.value.getId());
        server.failNext("/api/account/v1/info", 401, 401, "expired");
        status.clear();
        Res<XDGUser> u2 = new Res<>();
        XDGAccount.getUser(u2::set);
        TestHost.await(() -> u2.done);
        assertEquals(401, u2.error.getCode());
        assertNull(storedUser());
        assertEquals(Arrays.asList(XDGUserStatusChangeCallback.LOGOUT), status);
    }

    @Test
    public void sessionSyncOutcomes() {
        server.failNext("/api/login/v1/syn", 500, 500, "down");
        assertEquals(500, login(LoginEntryType.GUEST).error.getCode());
        // A null answer for the sync request is expected to fail with code 9999, and an LCUser
        // failure with 1028, which also clears the token and the LeanCloud user.
        server.answerNext("/api/login/v1/syn", null);
        assertEquals(9999, login(LoginEntryType.GUEST).error.getCode());
        LCUser.nextOutcome = "fail";
        assertEquals(1028, login(LoginEntryType.GUEST).error.getCode());
        assertNull(GlobalUserStore.INSTANCE.getCurrentAccessToken());
        assertNull(LCUser.getCurrentUser());
        // Discards the requests so far so the next apiPaths covers only the following login.
        api();
        XDGUser user = login(LoginEntryType.GUEST).value;
        assertEquals(user.getId(), LCUser.getCurrentUser().getObjectId());
        assertEquals(SIGN_IN, apiPaths());
        // a session for the same user is kept: no new sync
        assertNull(login(LoginEntryType.GUEST).error);
        // The first two SIGN_IN paths: login and account info, without the sync.
        assertEquals(SIGN_IN.subList(0, 2), apiPaths());
    }

    @Test
    public void callsBeforeInitFail() throws Exception {
        set(XDAccountCore.class, null, "INSTANCE", null);
        set(TDSGlobalAccountComponent.class, TDSGlobalAccountComponent.INSTANCE, "init", false);
        // The two lines above undo initialisation; the finally re-inits with the activity so later
        // tests find a working SDK.
        try {
            Res<XDGUser> r = new Res<>();
            XDGAccount.loginByType(LoginEntryType.GUEST, r::set);
            // Answered synchronously: no await is needed before reading the error.
            assertEquals("you must init sdk first!", r.error.getMessage());
            Res<Boolean> b = new Res<>();
            XDGAccount.bindByType(LoginEntryType.TAP_TAP, b::set);
            assertFalse(b.value);
            // In this state getUserInfo throws IllegalArgumentException instead of answering.
            assertThrows(IllegalArgumentException.class, () -> TDSGlobalAccountComponent.INSTANCE.getUserInfo());
            assertTrue(apiPaths().isEmpty());
        } finally {
            XDGAccount.init(activity);
        }
    }

    @Test
    public void bindByType() {
        Res<Boolean> b = bind(LoginEntryType.TAP_TAP);
        assertFalse(b.value); // nobody signed in
        login(LoginEntryType.GUEST);
        api();
        TapLoginHelper.nextOutcome = "cancel";
        assertFalse(bind(LoginEntryType.TAP_TAP).value);
        // The 40902 given to failNext is what the callback's error reports for this bind.
        server.failNext("/api/account/v1/bind", 400, 40902, "bound to another user");
        b = bind(LoginEntryType.TAP_TAP);
        assertFalse(b.value);
        assertEquals(40902, b.error.getCode());
        b = bind(LoginEntryType.TAP_TAP);
        // With no failure queued the same bind succeeds and the TapTap token counts as active.
        assertTrue(b.value);
        assertNull(b.error);
        List<GameServer.Received> calls = api();
        assertEquals("/api/account/v1/bind", calls.get(calls.size() - 1).path);
        // The bind body names TapTap as "type":1.
        assertTrue(calls.get(calls.size() - 1).body.contains("\"type\":1"));
        assertTrue(XDGAccount.isTokenActiveWithType(LoginEntryType.TAP_TAP));
    }

    @Test
    public void userCenterBindsUnbindsAndDeletes() {
        XDGUser user = login(LoginEntryType.GUEST).value;
        XDGAccount.openUserCenter();
        UserCenterDialogFragment center = shown(UserCenterDialogFragment.TAG);
        View root = center.getView();
        // Waits for the "Twitter: bind" row before clicking, and checks the UID row marks the
        // account as guest.
        TestHost.await(() -> withText(root, "Twitter: bind") != null);
        assertNotNull(withText(root, "UID: " + user.getId() + " (guest)"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        withText(root, "TapTap: bind").performClick();
        TestHost.await(() -> withText(root, "TapTap: unbind") != null);
        withText(root, "TapTap: unbind").performClick();
        // After confirming, the unbind request carries "type":1 and the row returns to "TapTap:
        // bind".
        clickPositive(); // "Unbind TapTap?"
        TestHost.await(() -> withText(root, "TapTap: bind") != null);
        assertTrue(api().stream().anyMatch(r -> r.path.equals("/api/account/v1/unbind") && r.body.contains("\"type\":1")));
        withText(root, "Delete account").performClick();
        clickPositive(); // "Deleting the account removes it …"
        AccountConfirmDialog confirm = shown(AccountConfirmDialog.TAG);
        EditText input = confirm.getView().findViewById(R.id.et_alert_confirm);
        // Lower-case "delete" is refused: the input error shows and no cancellation page opens;
        // "DELETE" opens it and closes the user center and the confirm dialog.
        input.setText("delete");
        withText(confirm.getView(), "Delete").performClick();
        assertEquals(View.VISIBLE, confirm.getView().findViewById(R.id.tv_alert_input_error).getVisibility());
        assertNull(shown(AccountCancellationDialogFragment.class.getSimpleName()));
        input.setText("DELETE");
        withText(confirm.getView(), "Delete").performClick();
        assertNotNull(shown(AccountCancellationDialogFragment.class.getSimpleName()));
        assertNull(shown(UserCenterDialogFragment.TAG));
        assertNull(shown(AccountConfirmDialog.TAG));
    }

    @Test
    public void accountCancellationLogsOutOnlyAfterSuccess() {
        XDGUser user = login(LoginEntryType.GUEST).value;
        String tag = AccountCancellationDialogFragment.class.getSimpleName();
        XDGAccount.accountCancellation();
        AccountCancellationDialogFragment page = shown(tag);
        WebView web = page.getView().findViewById(R.id.containerWebView);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The cancellation page loads /account/cancellation on the test server, with the user id
        // as its userId query parameter.
        assertEquals(server.baseUrl() + "/account/cancellation", url.buildUpon().clearQuery().toString());
        assertEquals(user.getId(), url.getQueryParameter("userId"));
        // Closing before success keeps the user signed in.
        page.getView().findViewById(R.id.webCloseImageView).performClick();
        assertNull(shown(tag));
        assertNotNull(storedUser());
        XDGAccount.accountCancellation();
        page = shown(tag);
        web = page.getView().findViewById(R.id.containerWebView);
        // Reports the success URL to the page's WebViewClient directly, as if the page had
        // navigated there; closing afterwards logs out and fires LOGOUT.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, server.baseUrl() + "/account/cancellation/success", false);
        page.getView().findViewById(R.id.webCloseImageView).performClick();
        assertNull(shown(tag));
        assertNull(storedUser());
        assertTrue(status.contains(XDGUserStatusChangeCallback.LOGOUT));
    }
}
