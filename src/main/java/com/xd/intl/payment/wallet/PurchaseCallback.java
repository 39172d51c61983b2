package com.xd.intl.payment.wallet;

import com.android.billingclient.api.i_2;
import com.android.billingclient.api.q;

/**
 * Callback that takes one purchase per call, unlike GooglePay's onPurchasesUpdated, which receives
 * a list.
 */
public interface PurchaseCallback {

    /**
     * Called when a purchase is updated.
     *
     * @param result  BillingResult of the operation.
     * @param purchase the updated purchase.
     */
    void onPurchasesUpdated(i_2 result, q purchase);
}
