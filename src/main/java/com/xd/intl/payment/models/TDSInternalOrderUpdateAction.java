/*
 * Purchase-update action that adds one final XDGOrderInfo to the weak Activity reference held by
 * TDSPurchaseUpdateAction.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.XDGOrderInfo;

import java.lang.ref.WeakReference;

/**
 * 内部订单信息更新行为
 */
public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final XDGOrderInfo orderInfo;

    public TDSInternalOrderUpdateAction(WeakReference<Activity> contextWeakReference, XDGOrderInfo orderInfo) {
        super(contextWeakReference);
        this.orderInfo = orderInfo;
    }
}
