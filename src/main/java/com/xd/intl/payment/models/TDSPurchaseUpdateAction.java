/*
 * Base of the purchase-update actions, holding the Activity only through a WeakReference so the
 * action does not keep it alive.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.xd.intl.common.model.Action;

import java.lang.ref.WeakReference;

public class TDSPurchaseUpdateAction extends Action {

    /**
     * get() may return null once the Activity is collected.
     */
    public WeakReference<Activity> contextWeakReference;

    public TDSPurchaseUpdateAction(WeakReference<Activity> contextWeakReference) {
        this.contextWeakReference = contextWeakReference;
    }
}
