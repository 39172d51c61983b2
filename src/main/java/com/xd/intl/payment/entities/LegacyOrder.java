package com.xd.intl.payment.entities;

/**
 * A paid purchase whose certificate upload failed, kept with its order to be uploaded again.
 */
public class LegacyOrder {
    public final XDGOrderInfo orderInfo;
    public final PurchaseDetails purchaseDetails;

    public LegacyOrder(XDGOrderInfo orderInfo, PurchaseDetails purchaseDetails) {
        this.orderInfo = orderInfo;
        this.purchaseDetails = purchaseDetails;
    }
}
