package com.xd.intl.payment.entities;

import com.android.billingclient.api.BillingResult;

/**
 * The billing client's answer to launching the purchase flow (not the purchase outcome).
 */
public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
