package com.xd.intl.payment.models;

import com.android.billingclient.api.q;
import com.xd.intl.common.model.Action;

/**
 * All fields are public and mutable. The unit of delay is not fixed here and is up to whoever
 * reads the action.
 */
public class ConsumePurchaseAction extends Action {
    public String xdOrderId;
    public q purchase;
    public int delay;

    public ConsumePurchaseAction(String xdOrderId, q purchase, int delay) {
        this.xdOrderId = xdOrderId;
        this.purchase = purchase;
        this.delay = delay;
    }
}
