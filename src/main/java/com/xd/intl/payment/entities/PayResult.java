package com.xd.intl.payment.entities;

import com.android.billingclient.api.i_2;

/**
 * The billing client's answer to launching the purchase flow (not the purchase outcome).
 */
public class PayResult {
    public final i_2 billingResult;

    public PayResult(i_2 billingResult) {
        this.billingResult = billingResult;
    }
}
