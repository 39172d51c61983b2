/*
 * Drives the in-app payment calls end to end under Robolectric. Each test starts the host activity
 * with a signed-in guest, calls an XDGPayment method with a recording callback, and checks the
 * result code along with the JSON bodies the game server received. Billing behaviour is set per
 * test through BillingClient's test hooks (paid, owned items, failing flows) and is reset after
 * every test. The helpers read request bodies by path, pick out the certificate uploads of one
 * game order, list the restorable purchases, and read the incomplete-transaction cache by
 * reflection.
 */
package com.xd.intl.payment;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.GameActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;
import com.xd.thrid.track.XDGThirdTrack;
import gameserver.GameServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.TestHost;

/** In-app purchase through XDGPayment against the game-server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentTest {
    /**
     * Every certificate upload in the run goes to this path, so tests filter the bodies by
     * outTradeNo or rawCallback instead of counting all of them.
     */
    private static final String NOTIFY = "/callback/v1/client/pay/notify";
    private GameActivity activity;

    /**
     * Appends each result in arrival order and keeps only the last data payload. Tests treat
     * results.get(0) as the outcome and check results.size() to show that no second report
     * followed.
     */
    static class Cb<T> extends XDGPaymentCallback<T> {
        final List<XDGPaymentResult> results = new ArrayList<>();
        T data;

        @Override
        public void onPaymentCallback(XDGPaymentResult result, T d) {
            results.add(result);
            data = d;
        }

        /**
         * Pumps the host until the first result arrives. Later results stay in the list so that
         * size checks can still see them.
         */
        XDGPaymentResult await() {
            TestHost.await(() -> !results.isEmpty());
            return results.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start(); // XDGSDK.init runs XDGPayment.init
        TestHost.signInGuest();
    }

    @After
    public void tearDown() {
        // Clears the billing test state, so the next test starts with an unpaid store that owns
        // nothing.
        BillingClient.resetForTests();
    }

    private static List<JsonObject> bodies(String path) {
        List<JsonObject> out = new ArrayList<>();
        // Bodies come back in the order the server received them. A body that is not a JSON object
        // makes getAsJsonObject throw.
        for (GameServer.Received r : TestHost.requests(path)) out.add(JsonParser.parseString(r.body).getAsJsonObject());
        return out;
    }

    private static JsonObject last(String path) {
        List<JsonObject> all = bodies(path);
        // Throws if the path was never requested, so a missing call fails the test.
        return all.get(all.size() - 1);
    }

    private static String str(JsonObject o, String field) {
        return o.get(field).getAsString();
    }

    /** The certificate uploads of one game order (a refused upload elsewhere in the run is retried every 5 s). */
    private static List<JsonObject> certs(String gameOrderId) {
        List<JsonObject> out = new ArrayList<>();
        // The has() check comes first because str() would throw on a body that lacks outTradeNo.
        for (JsonObject o : bodies(NOTIFY)) if (o.has("outTradeNo") && str(o, "outTradeNo").equals(gameOrderId)) out.add(o);
        return out;
    }

    private static Cb<Object> pay(String orderId, String productId) {
        Cb<Object> cb = new Cb<>();
        // Fixed role, server and ext values, so that tests can find them again in createOrder and
        // certificate bodies.
        XDGPayment.payWithProduct(orderId, productId, "role-1", "server-1", "ext-1", cb);
        return cb;
    }

    private static List<XDGTransactionInfo> owned() {
        Cb<List<XDGTransactionInfo>> cb = new Cb<>();
        XDGPayment.queryRestoredPurchases(cb);
        // A failed query fails the test here, including when the call runs inside an await
        // condition.
        assertEquals(0, cb.await().code);
        return cb.data;
    }

    /** The incomplete transactions as the payment cache stores them for the next start. */
    private static String savedTransactions() throws Exception {
        // Reads the private transactionSP field by reflection. The call returns an empty string
        // when nothing is stored under the key.
        Field sp = IncompleteTransactionManager.class.getDeclaredField("transactionSP");
        sp.setAccessible(true);
        return ((SP) sp.get(IncompleteTransactionManager.getInstance())).getString("key_incomplete_transaction", "");
    }

    @Test
    public void unpaidPurchaseCreatesTheCallersOrderAndEndsCancelled() {
        // Billing is unpaid by default, so the flow is expected to create the order and then end
        // with code 1.
        Cb<Object> cb = pay("game-1", "gems_60");
        assertEquals(1, cb.await().code);
        JsonObject order = last("/trade/v1/client/createOrder");
        // Each caller argument must reach createOrder unchanged, in its own field.
        assertEquals(Arrays.asList("role-1", "server-1", "gems_60", "game-1", "ext-1"), Arrays.asList(str(order, "roleId"),
                str(order, "serverId"), str(order, "productId"), str(order, "gameOrderId"), str(order, "ext")));
        assertEquals(GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), str(order, "xdUserId"));
        assertEquals(activity.getString(R.string.tds_pay_cancel), ShadowToast.getTextOfLatestToast());
        // Checks that the cancel is reported only once.
        assertEquals(1, cb.results.size());
    }

    @Test
    public void paidPurchaseUploadsCertificateConsumesAndTracks() throws Exception {
        XDGThirdTrack.init(activity);
        // Paid mode makes the billing flow succeed. XDGThirdTrack.init lets the purchase event
        // show up among the logged tracking events checked below.
        BillingClient.setPaidForTests(true);
        // An empty order id makes the payment generate one. The regex expects a lowercase UUID in
        // 8-4-4-4-12 form.
        Cb<Object> cb = pay("", "gems_300");
        assertEquals(0, cb.await().code);
        JsonObject order = last("/trade/v1/client/createOrder");
        String gameOrderId = str(order, "gameOrderId");
        assertTrue(gameOrderId, gameOrderId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(1, certs(gameOrderId).size());
        JsonObject cert = certs(gameOrderId).get(0);
        assertEquals("role-1", str(cert, "roleId"));
        assertFalse(str(cert, "rawCallback").isEmpty());
        XDGPurchaseEventParametersBean bean = (XDGPurchaseEventParametersBean) cb.data;
        // The revenue of 4.99 must match the af_revenue string "4.99" in the tracking event.
        assertEquals(4.99, bean.getRevenue(), 0);
        assertEquals(activity.getString(R.string.tds_pay_success), ShadowToast.getTextOfLatestToast());
        AppsFlyerLib.Event event = AppsFlyerLib.loggedEvents().get(AppsFlyerLib.loggedEvents().size() - 1);
        assertEquals("af_purchase", event.name);
        assertEquals("4.99", event.values.get("af_revenue"));
        // A completed purchase must not remain in the incomplete-transaction cache.
        assertFalse(savedTransactions().contains("gems_300"));
        // Polls until the store no longer lists the item, which shows it was consumed after the
        // upload.
        TestHost.await(() -> owned().isEmpty());
    }

    @Test
    public void refusedBeforeBillingWhenNotInitialisedOrInCnRegion() {
        Cb<Object> notInit = new Cb<>();
        // A core that was never initialised refuses at once, so results.get(0) is read without
        // waiting.
        new XDPaymentCore().payWithProduct("game-2", "gems_60", "role-1", "server-1", "ext-1", notInit);
        assertEquals(-1, notInit.results.get(0).code);

        // Order count before the CN attempt. It is compared at the end to show that no order was
        // created.
        int orders = bodies("/trade/v1/client/createOrder").size();
        // Changes shared config. The finally block puts Global back so later tests are unaffected.
        XDConfigManager.getInstance().getXdConfig().regionType = "CN";
        try {
            Cb<Object> cn = pay("game-2", "gems_60");
            // Also refused at once, with a debug message that names the region.
            assertEquals(-1, cn.results.get(0).code);
            assertTrue(cn.results.get(0).debugMessage.contains("CN"));
        } finally {
            XDConfigManager.getInstance().getXdConfig().regionType = "Global";
        }
        assertEquals(orders, bodies("/trade/v1/client/createOrder").size());
    }

    @Test
    public void serviceUnavailableReportsNetworkError() {
        // The next billing flow fails, and the test expects code -2 with the network-failure
        // toast.
        BillingClient.failNextFlowForTests(2);
        assertEquals(-2, pay("game-3", "gems_60").await().code);
        assertEquals(activity.getString(R.string.tds_pay_net_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemAlreadyOwnedSuppliesTheLostOrder() {
        // An owned, unconsumed purchase of the same product exists before paying, so the flow must
        // upload that purchase instead of making a new one.
        Purchase lost = BillingClient.ownForTests(activity, "gems_980", "GPA.lost-1");
        BillingClient.setPaidForTests(true);
        assertEquals(0, pay("game-4", "gems_980").await().code);
        JsonObject cert = certs("game-4").get(0);
        // The certificate carries the lost purchase's token, and its store order id as
        // bankTradeNo.
        assertEquals(lost.getPurchaseToken(), str(cert, "rawCallback"));
        assertEquals("GPA.lost-1", str(cert, "bankTradeNo"));
        TestHost.await(() -> owned().isEmpty());
    }

    @Test
    public void failedCertificateUploadIsRetriedAndReuploadedAtInit() throws Exception {
        BillingClient.setPaidForTests(true);
        // The next upload to NOTIFY is made to fail, so the pay call ends with -3 and the purchase
        // stays unconsumed.
        TestHost.server.failNext(NOTIFY, 500, 500, "verify down");
        Cb<Object> cb = pay("game-5", "gems_60");
        assertEquals(-3, cb.await().code);
        long failedAt = System.currentTimeMillis();
        // The purchase is still owned after the refused upload. Its token identifies this order's
        // uploads among all the others.
        String token = owned().get(0).purchaseToken;
        List<JsonObject> uploads = new ArrayList<>();
        // Rebuilds the list on every call so it can run inside await conditions.
        Runnable collect = () -> {
            uploads.clear();
            for (JsonObject o : bodies(NOTIFY)) if (str(o, "rawCallback").equals(token)) uploads.add(o);
        };
        collect.run();
        String tradeNo = str(uploads.get(0), "tradeNo");
        // The refused transaction is stored under its tradeNo for the next start.
        assertTrue(savedTransactions().contains(tradeNo));

        // a restart's init uploads the saved incomplete transaction again, long before the retry
        XDGPayment.init(activity);
        // The second upload must come from init: under 4 s rules out the 5 s retry.
        TestHost.await(() -> { collect.run(); return uploads.size() == 2; });
        assertTrue(System.currentTimeMillis() - failedAt < 4000);
        assertEquals(tradeNo, str(uploads.get(1), "tradeNo"));
        assertEquals("game-5", str(uploads.get(1), "outTradeNo"));

        // the failed upload is retried as a legacy order 5 s later
        TestHost.await(() -> { collect.run(); return uploads.size() == 3; });
        // Over 4.5 s places the third upload at the delayed retry.
        assertTrue(System.currentTimeMillis() - failedAt > 4500);
        assertEquals(tradeNo, str(uploads.get(2), "tradeNo"));
        TestHost.await(() -> owned().isEmpty());
        // Neither the re-upload nor the retry calls the callback again.
        assertEquals(1, cb.results.size());
    }

    private PromotionExchangeDialog promotionDialog() {
        // The dialog is shown asynchronously. executePendingTransactions makes sure its view
        // exists before click() looks it up.
        TestHost.await(() -> activity.getFragmentManager().findFragmentByTag(PromotionExchangeDialog.TAG) != null);
        activity.getFragmentManager().executePendingTransactions();
        return (PromotionExchangeDialog) activity.getFragmentManager().findFragmentByTag(PromotionExchangeDialog.TAG);
    }

    /**
     * The button row is the second child of the dialog root. In the test below, index 0 is cancel
     * and index 1 is confirm. Idling the main looper runs the work the click posted.
     */
    private static void click(PromotionExchangeDialog dialog, int button) {
        ((ViewGroup) ((ViewGroup) dialog.getView()).getChildAt(1)).getChildAt(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void promotionExchangeConfirmSubmitsAndCancelReportsOne() {
        // Owning an item whose order id is empty makes payWithProduct show the exchange dialog, as
        // both halves of this test expect.
        Purchase promo = BillingClient.ownForTests(activity, "monthly_pass", "");
        Cb<Object> confirm = pay("game-6", "monthly_pass");
        // Confirm submits the owned item's token as this order's certificate.
        click(promotionDialog(), 1);
        assertEquals(0, confirm.await().code);
        assertEquals(promo.getPurchaseToken(), str(certs("game-6").get(0), "rawCallback"));

        BillingClient.ownForTests(activity, "gems_300", "");
        Cb<Object> cancel = pay("game-7", "gems_300");
        click(promotionDialog(), 0);
        assertEquals(1, cancel.await().code);
        // Cancel reports 1 and uploads nothing for game-7.
        assertTrue(certs("game-7").isEmpty());
    }

    @Test
    public void productQueriesFromServerAndBilling() {
        Cb<List<ProductSkuInfo>> server = new Cb<>();
        // The product list comes from the game server, in the requested order, with numeric
        // prices.
        XDGPayment.queryProductList(Arrays.asList("gems_60", "gems_980"), server);
        assertEquals(0, server.await().code);
        assertEquals(2, server.data.size());
        assertEquals("gems_980", server.data.get(1).productId);
        assertEquals(14.99, server.data.get(1).price, 0);

        Cb<List<TDSGlobalSkuDetails>> billing = new Cb<>();
        // The unknown id is dropped. priceAmountMicros is the price times 1,000,000, so $4.99
        // gives 4990000.
        XDGPayment.queryWithProductIds(Arrays.asList("gems_300", "unknown"), billing);
        assertEquals(0, billing.await().code);
        assertEquals(1, billing.data.size());
        assertEquals("$4.99", billing.data.get(0).price);
        assertEquals(4990000, billing.data.get(0).priceAmountMicros);
    }

    @Test
    public void restoredPurchaseIsListedAndSubmitted() {
        Purchase kept = BillingClient.ownForTests(activity, "gems_60", "GPA.kept-1");
        List<XDGTransactionInfo> restored = owned();
        assertEquals(1, restored.size());
        assertEquals(kept.getPurchaseToken(), restored.get(0).purchaseToken);

        Cb<Object> cb = new Cb<>();
        // Restore submits the chosen purchase with new caller values. Each value must appear in
        // the certificate, with ext sent as gameExt.
        XDGPayment.restorePurchase(restored.get(0), "game-8", "gems_60", "role-8", "server-8", "ext-8", cb);
        assertEquals(0, cb.await().code);
        JsonObject cert = certs("game-8").get(0);
        assertEquals(Arrays.asList(kept.getPurchaseToken(), "game-8", "role-8", "server-8", "ext-8"), Arrays.asList(str(cert, "rawCallback"),
                str(cert, "outTradeNo"), str(cert, "roleId"), str(cert, "serverId"), str(cert, "gameExt")));
        TestHost.await(() -> owned().isEmpty());
    }

    @Test
    public void refundStatusListsItemsPricedFromSkuDetailsOrFallback() {
        String userId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
        TestHost.server.addRefund(userId, "R-1", "gems_980", 2, 1);
        TestHost.server.addRefund(userId, "R-2", "web_only", 1, 1);
        Cb<Object> cb = new Cb<>();
        XDGPayment.checkRefundStatus(cb);
        assertEquals(0, cb.await().code);
        Map<String, String> prices = new HashMap<>();
        for (Object item : (List<?>) cb.data) prices.put(((RefundDetails) item).tradeNo, ((RefundDetails) item).price);
        // gems_980 is priced from the billing SKU details. web_only is expected to fall back to a
        // price that carries the currency code.
        assertEquals("$14.99", prices.get("R-1"));
        assertEquals("USD$0.99", prices.get("R-2"));
    }
}
