package com.xd.intl.payment.wallet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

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
    void onPurchasesUpdated(BillingResult result, Purchase purchase);
}
