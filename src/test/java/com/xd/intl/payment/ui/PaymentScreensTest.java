/*
 * Drives the web-based payment screens through their fragments. It covers payWithWeb's page
 * dialog, the CN page variant with its intent filtering, the inline flow that creates an order and
 * hands off to a third-party page and a result-confirm dialog, and the repay list for refunded
 * items. Tests find dialogs by tag, drive their WebViews through the shadow WebViewClient and the
 * JavaScript bridges, and read result codes from a callback that works as a queue. Between taps
 * the virtual clock is moved on with later(), because the screens ignore a tap that comes within
 * 500 ms of the previous call.
 */
package com.xd.intl.payment.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.epicgames.ue4.GameActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.R;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.js.XDGInlineWebPayJavascriptInterface;
import com.xd.intl.payment.payjs.XDPayJSInterface;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.wallet.XDGPaymentResult;
import gameserver.GameServer;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
    GameActivity activity;
    FragmentManager fm;

    /**
     * Codes are queued. await() removes the head, so each call uses up one report, and any
     * leftover report shows as a non-empty list.
     */
    static class Cb extends XDGPaymentCallback<Object> {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onPaymentCallback(XDGPaymentResult result, Object data) {
            codes.add(result.code);
        }

        int await() {
            TestHost.await(() -> !codes.isEmpty());
            return codes.remove(0);
        }
    }

    @Before
    public void setUp() {
        activity = TestHost.start();
        fm = activity.getFragmentManager();
        TestHost.signInGuest();
        // Moves past the fast-click window that sign-in opened, so the first tap of each test
        // counts.
        later();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
    }

    /** A later tap: past the 500 ms fast-click window. */
    static void later() {
        // Advances only Robolectric's virtual clock; wall time is unchanged, which is why pause()
        // is separate.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    <T extends Fragment> T await(String tag) {
        // Waits for the view as well as the fragment, because callers look up child views right
        // away.
        TestHost.await(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    static WebView web(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static boolean open(WebView w, String url) {
        // Calls the client's override hook directly, as a navigation from the page would. It
        // returns whether the client consumed the URL.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    /** Loads a page of the server stand-in, as the WebView would. */
    static void get(String url) throws Exception {
        // The body is read to the end so the server has fully answered before the test goes on.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void payWithWebLoadsBuiltUrlAndReportsPageOutcome() {
        Cb cb = new Cb();
        // The amount of 0.99 is expected in the URL as payAmount=0.99.
        XDGPayment.payWithWeb("game-7", "gems_60", "60 Gems", 0.99, "role-1", "server-1", "ext-1", cb);
        WebPayDialogFragment f = await("WebPayDialogFragment");
        assertEquals(WebPayDialogFragment.class, f.getClass());
        WebView w = web(f, R.id.containerWebView);
        Uri u = Uri.parse(shadowOf(w).getLastLoadedUrl());
        assertTrue(u.toString().startsWith(XDConfigManager.getInstance().getXdConfig().webPayUrl + "?"));
        assertEquals("game-7", u.getQueryParameter("orderId"));
        assertEquals("0.99", u.getQueryParameter("payAmount"));
        assertEquals("gems_60", u.getQueryParameter("productSkuCode"));
        assertEquals("role-1", u.getQueryParameter("roleId"));
        assertEquals("server-1", u.getQueryParameter("serverId"));
        assertEquals("1010", u.getQueryParameter("appId"));
        assertEquals("ext-1", u.getQueryParameter("extras"));
        assertEquals(com.xd.intl.common.tracker.aliyun.PaymentLogger.getInstance().getEvent_session_id(), u.getQueryParameter("eventSessionId"));
        // the page logs its order through the bridge, then lands on #success
        XDPayJSInterface js = (XDPayJSInterface) shadowOf(w).getJavascriptInterface(BaseWebPayDelegate.BRIDGE_NAME);
        // Bridge calls the page makes before it finishes. Neither of them reports to the callback.
        js.logCreateOrder("game-7", "gems_60", "inapp");
        js.logOrderCreateSuccess("game-7", "gems_60", "inapp");
        // A #success fragment on the loaded URL is the page's success signal. Code 0 is expected,
        // and then the dialog closes.
        open(w, u + "#success");
        assertEquals(0, cb.await());
        TestHost.await(() -> fm.findFragmentByTag("WebPayDialogFragment") == null);

        // closing the page cancels
        later();
        // The extras are empty this time. The close icon then reports code 1.
        XDGPayment.payWithWeb("game-8", "gems_60", "60 Gems", 0.99, "role-1", "server-1", "", cb);
        f = await("WebPayDialogFragment");
        f.getView().findViewById(R.id.iv_close).performClick();
        assertEquals(1, cb.await());

        // missing role or server, unreadable pay URL
        later();
        // An empty roleId is refused with -1 before any dialog opens.
        XDGPayment.payWithWeb("game-9", "gems_60", "60 Gems", 0.99, "", "server-1", "", cb);
        assertEquals(-1, cb.await());
        later();
        String payUrl = XDConfigManager.getInstance().getXdConfig().webPayUrl;
        // A null pay URL also gives -1. The finally block restores the shared config.
        XDConfigManager.getInstance().getXdConfig().webPayUrl = null;
        try {
            XDGPayment.payWithWeb("game-9", "gems_60", "60 Gems", 0.99, "role-1", "server-1", "", cb);
            assertEquals(-1, cb.await());
        } finally {
            XDConfigManager.getInstance().getXdConfig().webPayUrl = payUrl;
        }
    }

    @Test
    public void cnRegionOpensCnPageWhichReportsCancelAndOpensOnlyListedSchemes() {
        // The region is set to CN only around the call. The CN page class is still expected
        // afterwards, so the variant is fixed when payWithWeb runs.
        XDConfigManager.getInstance().getXdConfig().regionType = "CN";
        Cb cb = new Cb();
        try {
            XDGPayment.payWithWeb("game-7", "gems_60", "60 Gems", 6, "role-1", "server-1", "", cb);
        } finally {
            XDConfigManager.getInstance().getXdConfig().regionType = "Global";
        }
        Fragment f = await("WebPayDialogFragment");
        assertEquals(CNWebPayDialogFragment.class, f.getClass());
        WebView w = web(f, R.id.containerWebView);
        assertTrue(shadowOf(w).getLastLoadedUrl().contains("orderId=game-7"));
        // schemes come from the scheme list fetched at start: an unlisted one is swallowed
        String listed = "intent://details?id=com.shop#Intent;scheme=market;package=com.android.vending;end";
        // Retried until an activity starts, since the scheme list fetched at start may not have
        // arrived yet.
        TestHost.await(() -> {
            assertTrue(open(w, listed));
            return shadowOf(activity).getNextStartedActivity() != null;
        });
        // An unlisted scheme is still consumed (true) but starts nothing.
        assertTrue(open(w, "intent://pay#Intent;scheme=evilpay;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a listed scheme goes out as a page link would: named component dropped, browsable only
        assertTrue(open(w, "intent://x#Intent;scheme=market;component=com.xd.TLCBT/com.epicgames.ue4.GameActivity;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A #cancel fragment on any page URL reports 1.
        open(w, "http://127.0.0.1/pay#cancel");
        assertEquals(1, cb.await());
    }

    @Test
    public void inlineWebPayCreatesOrderOpensPayPageAndConfirmsResult() throws Exception {
        Cb cb = new Cb();
        GameServer s = TestHost.server;
        // The inline page is a page of the test server. The fragment should load exactly this URL.
        InlineWebPayDialogFragment.newInstance(s.baseUrl() + "/pay/inline", "game-5", "role-1", "server-1", "ext-5", cb)
                .show(fm, "inline");
        Fragment inline = await("inline");
        WebView w = web(inline, R.id.web_container);
        assertEquals(s.baseUrl() + "/pay/inline", shadowOf(w).getLastLoadedUrl());
        XDGInlineWebPayJavascriptInterface js =
                (XDGInlineWebPayJavascriptInterface) shadowOf(w).getJavascriptInterface("XDInlineWebPay");
        // Sends the form the inline page would submit. Every field must reach createOrder, with
        // channelType sent as payType.
        js.submitOrder("{\"channelType\":3,\"subChannelCode\":\"card\",\"currency\":\"USD\",\"productSkuCode\":\"gems_300\",\"region\":\"US\"}");
        ThirdWebPayDialogFragment third = await("ThirdWebPayDialogFragment");
        List<GameServer.Received> orders = TestHost.requests("/trade/v1/client/createOrder");
        JsonObject o = JsonParser.parseString(orders.get(orders.size() - 1).body).getAsJsonObject();
        assertEquals("gems_300 3 card US role-1 server-1 game-5 ext-5", String.join(" ", o.get("productId").getAsString(),
                o.get("payType").getAsString(), o.get("subChannelCode").getAsString(), o.get("region").getAsString(),
                o.get("roleId").getAsString(), o.get("serverId").getAsString(), o.get("gameOrderId").getAsString(),
                o.get("ext").getAsString()));
        // The inline screen has closed by the time the third-party page opens.
        assertNull(fm.findFragmentByTag("inline"));
        String payUrl = shadowOf(web(third, com.xd.intl.common.R.id.containerWebView)).getLastLoadedUrl();
        assertTrue(payUrl, payUrl.startsWith(s.baseUrl() + "/pay/third?tradeNo="));
        // The trade number from the pay URL is the key for the later status queries.
        String tradeNo = Uri.parse(payUrl).getQueryParameter("tradeNo");
        // the page takes the payment, then lands on #success: closing opens the confirm dialog
        s.setOrderStatusForTests(tradeNo, 0);
        open(web(third, com.xd.intl.common.R.id.containerWebView), payUrl + "#success");
        DialogPaymentResultConfirm confirm = await("DialogPaymentResultConfirm");
        later();
        confirm.getView().findViewById(R.id.tv_confirm_button).performClick();
        assertEquals(0, cb.await());

        // order status -> code: 4 cancelled (on the pay page), 3 failed, other failed; the cancel button reports 1
        get(s.baseUrl() + "/pay/third?tradeNo=" + tradeNo + "&cancel");
        // Visiting the pay page with cancel is expected to leave the status at 4, which confirm
        // reports as 1.
        assertEquals(1, confirmResult(tradeNo, cb, R.id.tv_confirm_button));
        // Pairs of server status and expected code: 3 gives -1, and 7 stands for any other status,
        // which gives -2.
        int[][] cases = {{3, -1}, {7, -2}};
        for (int[] c : cases) {
            s.setOrderStatusForTests(tradeNo, c[0]);
            assertEquals(c[1], confirmResult(tradeNo, cb, R.id.tv_confirm_button));
        }
        // The cancel button reports 1 whatever the order status is.
        assertEquals(1, confirmResult(tradeNo, cb, R.id.tv_cancel_button));
        // still processing, or the query fails: asked again 3 s later, then reported as processing / failed
        s.setOrderStatusForTests(tradeNo, 1);
        // Status 1 stays processing through the second ask, so code 2 arrives after about 3 s.
        assertEquals(2, confirmResult(tradeNo, cb, R.id.tv_confirm_button));
        // An unknown trade number fails both queries and reports -1.
        assertEquals(-1, confirmResult("T-unknown", cb, R.id.tv_confirm_button));
        // closed while the second ask is pending: it is not sent, and nothing more is reported
        later();
        DialogPaymentResultConfirm.newInstance(tradeNo, cb).show(fm, "confirm");
        // Status queries so far, used to show that only the first ask of this dialog is sent.
        int asked = TestHost.requests("/order/v1/user/order").size();
        ((Fragment) await("confirm")).getView().findViewById(R.id.tv_confirm_button).performClick();
        later();
        TestHost.await(() -> TestHost.requests("/order/v1/user/order").size() == asked + 1);
        // The dialog is dismissed 500 ms after the first query. The 3500 ms wait below outlasts
        // the 3 s re-ask.
        pause(500);
        ((DialogPaymentResultConfirm) fm.findFragmentByTag("confirm")).dismissAllowingStateLoss();
        pause(3500);
        assertEquals(asked + 1, TestHost.requests("/order/v1/user/order").size());
        assertTrue(cb.codes.isEmpty());

        // closing the first screen cancels
        InlineWebPayDialogFragment.newInstance(s.baseUrl() + "/pay/inline", "game-6", "role-1", "server-1", "", cb)
                .show(fm, "inline");
        await("inline").getView().findViewById(R.id.iv_close).performClick();
        assertEquals(1, cb.await());

        // turning the screen while the pay page is open closes nothing: no order check opens
        ThirdWebPayDialogFragment.newInstance(payUrl, tradeNo, cb).show(fm, "ThirdWebPayDialogFragment");
        await("ThirdWebPayDialogFragment");
        // recreate() destroys and rebuilds the activity. The open pay page must not treat this as
        // a close.
        activity.recreate();
        pause(200);
        assertNull(fm.findFragmentByTag("DialogPaymentResultConfirm"));
        assertTrue(cb.codes.isEmpty());
    }

    /** Runs the main looper for ms of wall time. */
    static void pause(long ms) {
        // Waits on wall time, unlike later(), so work scheduled in real time can run while the
        // looper is pumped.
        long until = System.currentTimeMillis() + ms;
        TestHost.await(() -> System.currentTimeMillis() > until);
    }

    /**
     * Opens a new confirm dialog for tradeNo, taps the given button, and returns the one code
     * reported once the dialog is gone. The two later() calls keep both the showing and the tap
     * outside the fast-click window.
     */
    int confirmResult(String tradeNo, Cb cb, int button) {
        later();
        DialogPaymentResultConfirm.newInstance(tradeNo, cb).show(fm, "confirm");
        View b = ((Fragment) await("confirm")).getView().findViewById(button);
        b.performClick();
        later();
        // Waits for the dialog to close as well, so the next confirmResult call can reuse the tag
        // "confirm".
        TestHost.await(() -> !cb.codes.isEmpty() && fm.findFragmentByTag("confirm") == null);
        return cb.codes.remove(0);
    }

    @Test
    public void repayListShowsRefundsRepaysAndCompletes() {
        Cb cb = new Cb();
        // nothing owed: answered at once; server down: -1; neither opens the screen
        XDGPayment.checkRefundStatusWithUI(cb);
        assertEquals(0, cb.await());
        // The repay query is made to fail, so -1 is expected.
        TestHost.server.failNext("/order/v1/user/repayOrders", 500, 50000, "down");
        XDGPayment.checkRefundStatusWithUI(cb);
        assertEquals(-1, cb.await());
        assertNull(fm.findFragmentByTag(RepayProductListDialogFragment.TAG));

        String uid = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
        TestHost.server.addRefund(uid, "R2", "gems_60", 1, 2);
        TestHost.server.addRefund(uid, "R1", "gems_300", 2, 1);
        XDGPayment.checkRefundStatusWithUI(cb);
        RepayProductListDialogFragment f = await(RepayProductListDialogFragment.TAG);
        ViewGroup list = f.getView().findViewById(com.xd.intl.common.R.id.refundListRecyclerView);
        // Rows are bound after the fragment view exists, so the test waits for both of them.
        TestHost.await(() -> list.getChildCount() == 2);
        // the platform-1 entry comes last; Google items show the store price, others the refund amount
        assertEquals("gems_300 $4.99", row(list, 0));
        assertEquals("gems_60 USD$0.99", row(list, 1));

        // customer-service link opens the report page
        TextView service = f.getView().findViewById(com.xd.intl.common.R.id.customServiceTextView);
        Spanned text = (Spanned) service.getText();
        // Fires the first clickable span, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(service);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertTrue(report.getDataString().startsWith(XDConfigManager.getInstance().getXdConfig().reportUrl));

        // unpaid billing: the repay is cancelled and the row stays
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // Billing is still unpaid, so tapping a row's second child starts a repay that is
        // cancelled, and the cancel toast appears.
        TestHost.await(() -> f.getString(com.xd.intl.common.R.string.tds_refund_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getChildCount());

        // paid: each repaid row goes; once the server lists none the screen closes and the caller hears it
        BillingClient.setPaidForTests(true);
        later();
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        TestHost.await(() -> list.getChildCount() == 1);
        assertEquals("gems_60 USD$0.99", row(list, 0));
        // The caller hears nothing while any row remains.
        assertTrue(cb.codes.isEmpty());
        later();
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // The last repay empties the server's list, so 0 is reported and the screen closes.
        assertEquals(0, cb.await());
        TestHost.await(() -> fm.findFragmentByTag(RepayProductListDialogFragment.TAG) == null);
    }

    static String row(ViewGroup list, int i) {
        ViewGroup row = (ViewGroup) list.getChildAt(i);
        // Text of the row's first two children, joined by a space, for example "gems_300 $4.99".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }
}
