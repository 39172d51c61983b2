package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;

import java.util.List;

/**
 * Package-private contract for the payment backend. Code outside this package reaches it through
 * XDGPayment.
 */
abstract class AbsPaymentLib {

    /**
     * Every call in XDGPayment resolves the backend here, so XDPaymentCore.getInstance decides
     * which implementation runs.
     */
    public static AbsPaymentLib getInstance() {
        return XDPaymentCore.getInstance();
    }

    public abstract void init(Activity activity);

    public abstract void payWithProduct(String orderId, String productId, String roleId, String serverId,
                                        String ext, XDGPaymentCallback<Object> paymentCallback);

    public abstract void queryProductList(List<String> productIds,
                                          XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback);

    public abstract void queryWithProductIds(List<String> productIds,
                                             XDGPaymentCallback<List<TDSGlobalSkuDetails>> paymentCallback);

    public abstract void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback);

    public abstract void restorePurchase(XDGTransactionInfo transactionInfo, String orderId, String productId,
                                         String roleId, String serverId, String ext,
                                         XDGPaymentCallback<Object> paymentCallback);

    public abstract void payWithWeb(String orderId, String productId, String productName, double payAmount,
                                    String roleId, String serverId, String extras,
                                    XDGPaymentCallback<Object> paymentCallback);

    public abstract void checkRefundStatus(XDGPaymentCallback<Object> paymentCallback);

    public abstract void checkRefundStatusWithUI(XDGPaymentCallback<Object> paymentCallback);
}
