/*
 * Pairs a BillingResult with one Purchase in final fields so both travel together as a single
 * action.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

/**
 * 谷歌支付结果回调（google play 支付API 回调接口）
 */
public class GooglePurchaseUpdateAction extends Action {

    public final BillingResult billingResult;

    public final Purchase purchase;

    /**
     * Neither argument is checked, so either field may be null if the caller passes null.
     */
    public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase) {
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
