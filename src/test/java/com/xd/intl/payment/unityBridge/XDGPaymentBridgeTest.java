/*
 * Calls each payment bridge method as the engine does: by its @BridgeMethod name, with each
 * argument matched by its @BridgeParam name. Each test checks the JSON string the method answers.
 * call() finds the method by reflection and passes a collecting callback to the unannotated
 * parameter. one() waits for the first answer, then checks that no second answer follows. Expected
 * layouts are written with single quotes and turned into JSON by json(), so assertions compare
 * parsed JSON instead of text.
 */
package com.xd.intl.payment.unityBridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.payment.R;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.epicgames.ue4.GameActivity;
import testsupport.TestHost;

/** Each bridge method answers exactly one JSON string in its layout. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentBridgeTest {
    private GameActivity activity;
    private XDGUser user;

    @Before
    public void setUp() {
        activity = TestHost.start();
        user = TestHost.signInGuest();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
    }

    /** Calls the method the engine names, each argument by its @BridgeParam name; returns the answer list. */
    private static List<String> call(String name, Object... kv) throws Exception {
        Map<String, Object> args = new HashMap<>();
        // Arguments arrive as name, value pairs; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        // A synchronized list, so answers added from another thread do not corrupt it.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        for (Method m : XDGPaymentService.class.getMethods()) {
            // Matching is on the annotation value, not on the Java method name.
            if (!m.getAnnotation(BridgeMethod.class).value().equals(name)) continue;
            Object[] values = new Object[m.getParameterCount()];
            Annotation[][] pa = m.getParameterAnnotations();
            for (int i = 0; i < values.length; i++) {
                // The parameter with no annotation gets the callback, which appends each answer. A
                // name that is missing from kv gets null.
                values[i] = pa[i].length == 0 ? (BridgeCallback) answers::add : args.get(((BridgeParam) pa[i][0]).value());
            }
            // Invoked on a new service instance for each call.
            m.invoke(new XDGPaymentServiceImpl(), values);
            return answers;
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Waits for the answer, then checks no second one follows; returns it parsed. */
    private static JsonObject one(List<String> answers) throws InterruptedException {
        TestHost.await(() -> !answers.isEmpty());
        // Sleeps 150 ms and drains the main looper, so a late duplicate answer would be in the
        // list before the size check.
        Thread.sleep(150);
        ShadowLooper.idleMainLooper();
        assertEquals(answers.toString(), 1, answers.size());
        return JsonParser.parseString(answers.get(0)).getAsJsonObject();
    }

    private static JsonObject answer(String name, Object... kv) throws Exception {
        return one(call(name, kv));
    }

    private static JsonElement json(String s) {
        // Swaps single quotes for double quotes so expected JSON can be written inline. A value
        // that contains ' would be changed too.
        return JsonParser.parseString(s.replace('\'', '"'));
    }

    @Test
    public void payWithProductAndRestorePurchaseAnswerOrderInfoOrError() throws Exception {
        Object[] order = {"orderId", "g-1", "productId", "gems_60", "roleId", "r1", "serverId", "s1", "ext", "x"};
        // Unpaid billing answers the cancel error with code 1 and no orderInfo.
        assertEquals(json("{'error':{'code':1,'error_msg':'用户取消'}}"), answer("payWithProduct", order));

        BillingClient.setPaidForTests(true);
        assertEquals(json("{'orderInfo':{'orderId':'g-1','productId':'gems_60','roleId':'r1','serverId':'s1','ext':'x'}}"),
                answer("payWithProduct", order));

        // The token comes from a purchase owned in the test billing store, so the server accepts
        // it.
        Object[] restore = {"purchaseToken", BillingClient.ownForTests(activity, "gems_300", "GPA.r-1").getPurchaseToken(), "productId", "gems_300",
                "orderId", "g-2", "roleId", "r1", "serverId", "s1", "ext", "y"};
        assertEquals(json("{'orderInfo':{'orderId':'g-2','productId':'gems_300','roleId':'r1','serverId':'s1','ext':'y'}}"),
                answer("restorePurchase", restore));
        // the server checks the token with the store: one it never issued is refused
        restore[1] = "made-up-token-123";
        // The refused upload answers code -3.
        assertEquals(json("{'error':{'code':-3,'error_msg':'上传凭证失败'}}"), answer("restorePurchase", restore));
    }

    @Test
    public void queriesAlwaysCarryTheirListAndErrorOnlyOnFailure() throws Exception {
        JsonObject products = answer("queryProductList", "productIds", new String[]{"gems_60", "gems_300"});
        assertEquals(json("[{'productId':'gems_60','productName':'60 Gems','price':0.99,'currency':'USD','region':'US'},"
                + "{'productId':'gems_300','productName':'300 Gems','price':4.99,'currency':'USD','region':'US'}]"),
                products.get("products"));
        assertFalse(products.has("error"));

        // The SKU query to the game server is made to fail.
        TestHost.server.failNext("/payment/product/v1/query/game/skus", 500, 50000, "down");
        JsonObject failed = answer("queryProductList", "productIds", new String[]{"gems_60"});
        // Even on error, the answer keeps its products key.
        assertTrue("products key kept on error", failed.has("products"));
        assertEquals(-1, failed.getAsJsonObject("error").get("code").getAsInt());
        assertTrue(failed.getAsJsonObject("error").get("error_msg").getAsString().startsWith("获取商品列表失败"));

        JsonObject sku = answer("queryWithProductIds", "productIds", new String[]{"gems_980"});
        assertEquals(1, sku.getAsJsonArray("products").size());
        assertEquals("$14.99", sku.getAsJsonArray("products").get(0).getAsJsonObject().get("price").getAsString());
        assertFalse(sku.has("error"));

        // No owned purchases gives an empty transactions array, not a missing key.
        assertEquals(json("{'transactions':[]}"), answer("queryRestoredPurchases"));
    }

    @Test
    public void refundChecksAnswerCodeMsgAndListUnderData() throws Exception {
        // Both refund checks answer 0 with the same message when nothing is owed.
        assertEquals(json("{'code':0,'msg':'no repay list'}"), answer("checkRefundStatus"));
        assertEquals(json("{'code':0,'msg':'no repay list'}"), answer("checkRefundStatusWithUI"));

        TestHost.server.addRefund(user.getId(), "T-9", "gems_60", 2, 0);
        JsonObject withList = answer("checkRefundStatus");
        assertEquals(0, withList.get("code").getAsInt());
        JsonObject refund = withList.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("T-9", refund.get("tradeNo").getAsString());
        // The price is formatted from the billing SKU details for gems_60.
        assertEquals("$0.99", refund.get("price").getAsString());

        TestHost.server.failNext("/order/v1/user/repayOrders", 500, 50000, "down");
        JsonObject failed = answer("checkRefundStatus");
        assertEquals(-1, failed.get("code").getAsInt());
        // A failed check answers -1 with no data key.
        assertFalse(failed.has("data"));
    }

    @Test
    public void payWithWebAnswersTheWholeResult() throws Exception {
        Object[] web = {"orderId", "g-3", "productId", "gems_60", "productName", "60 Gems", "payAmount", 0.99,
                "roleId", "", "serverId", "s1", "extras", "x"};
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the double-call guard (sign-in was a call)
        assertEquals(json("{'code':-1,'error_msg':'payWithWeb params exception, serverId or roleId is empty.'}"),
                answer("payWithWeb", web));

        // Index 9 holds the roleId value, which is filled in now.
        web[9] = "r1";
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<String> answers = call("payWithWeb", web);
        // Runs the posted work and commits the fragment, so the dialog can be looked up directly.
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("WebPayDialogFragment");
        WebView page = dialog.getView().findViewById(R.id.containerWebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("roleId=r1"));
        // Signals success the way the page does, by navigating to #success.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl() + "#success");
        assertEquals(json("{'code':0,'error_msg':'payment completed.'}"), one(answers));
    }
}
