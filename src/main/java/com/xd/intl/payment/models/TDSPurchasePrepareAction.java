/*
 * Purchase-update action carrying an integer stage alongside the weak Activity reference of
 * TDSPurchaseUpdateAction; stage stays mutable.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {
    /**
     * 阶段
     */
    public int stage;

    public TDSPurchasePrepareAction(WeakReference<Activity> contextWeakReference, int stage) {
        super(contextWeakReference);
        this.stage = stage;
    }
}
