/*
 * Action carrying an XD order ID, one Play Billing Purchase and an integer delay for a consume
 * step; all three fields stay mutable.
 */
package com.xd.intl.payment.models;

import com.android.billingclient.api.Purchase;
import com.xd.intl.common.model.Action;

public class ConsumePurchaseAction extends Action {
    public String xdOrderId;
    public Purchase purchase;
    public int delay;

    public ConsumePurchaseAction(String xdOrderId, Purchase purchase, int delay) {
        this.xdOrderId = xdOrderId;
        this.purchase = purchase;
        this.delay = delay;
    }
}
