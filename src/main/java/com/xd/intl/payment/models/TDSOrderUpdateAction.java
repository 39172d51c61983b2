/*
 * Purchase-update action that adds PurchaseDetails and an integer order status, both final, to the
 * weak Activity reference held by TDSPurchaseUpdateAction.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.payment.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final PurchaseDetails purchaseDetails;
    /**
     * A plain int, so any meaning of its values lies with the code that reads it.
     */
    public final int orderStatus;

    public TDSOrderUpdateAction(WeakReference<Activity> contextWeakReference, PurchaseDetails purchaseDetails, int orderStatus) {
        super(contextWeakReference);
        this.purchaseDetails = purchaseDetails;
        this.orderStatus = orderStatus;
    }
}
