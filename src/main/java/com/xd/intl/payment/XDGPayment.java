package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;

import java.util.List;

/**
 * Public static entry point. Each method looks up the backend on every call and passes its
 * arguments through unchanged, so checks (init, region, order id) belong to the backend.
 */
public class XDGPayment {

    /**
     * Also uploads again the certificates of purchases left incomplete by an earlier run.
     */
    public static void init(Activity activity) {
        AbsPaymentLib.getInstance().init(activity);
        TDSGlobalPaymentComponent.getInstance().checkIncompleteTransaction4Upload();
    }

    /**
     * In-app purchase of one product. An empty orderId is replaced by a random one.
     */
    public static void payWithProduct(String orderId, String productId, String roleId, String serverId,
                                      String ext, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId, roleId, serverId, ext, callback);
    }

    /**
     * Product list as the game server knows it.
     */
    public static void queryProductList(List<String> productIds, XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        AbsPaymentLib.getInstance().queryProductList(productIds, callback);
    }

    /**
     * Product details as the billing client knows them.
     */
    public static void queryWithProductIds(List<String> productIds,
                                           XDGPaymentCallback<List<TDSGlobalSkuDetails>> callback) {
        AbsPaymentLib.getInstance().queryWithProductIds(productIds, callback);
    }

    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback) {
        AbsPaymentLib.getInstance().queryRestoredPurchases(callback);
    }

    public static void restorePurchase(XDGTransactionInfo transactionInfo, String orderId, String productId,
                                       String roleId, String serverId, String ext,
                                       XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().restorePurchase(transactionInfo, orderId, productId, roleId, serverId, ext, callback);
    }

    public static void payWithWeb(String orderId, String productId, String productName, double payAmount,
                                  String roleId, String serverId, String extras, XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, callback);
    }

    /**
     * Code 0 with a null list means nothing to repay; with a list, the items still owed.
     */
    public static void checkRefundStatus(XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().checkRefundStatus(callback);
    }

    /**
     * Like checkRefundStatus, but a non-empty list opens the repay screen and the callback fires
     * once everything is repaid.
     */
    public static void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback) {
        AbsPaymentLib.getInstance().checkRefundStatusWithUI(callback);
    }
}
