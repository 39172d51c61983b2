package com.xd.intl.payment.models;

import com.android.billingclient.api.i_2;
import com.android.billingclient.api.q;
import com.xd.intl.common.model.Action;

/**
 * 谷歌支付结果回调（google play 支付API 回调接口）
 */
public class GooglePurchaseUpdateAction extends Action {

    public final i_2 billingResult;

    public final q purchase;

    public GooglePurchaseUpdateAction(i_2 billingResult, q purchase) {
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
