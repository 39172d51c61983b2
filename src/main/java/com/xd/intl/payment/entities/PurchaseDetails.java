package com.xd.intl.payment.entities;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

/**
 * A billing purchase copied into plain fields, with the purchase itself kept for consuming. The
 * purchase is transient, so JSON and serialized copies carry only the fields.
 */
public class PurchaseDetails implements Serializable {
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    // 1 = purchased, 2 = pending
    public int purchaseState;
    public String developerPayload;
    public boolean isAcknowledged;
    public boolean isAutoRenewing;
    public transient Purchase originPurchase;

    /**
     * Empty details, filled by the caller (e.g. a restore from a token the game kept).
     */
    public PurchaseDetails() {
    }

    private PurchaseDetails(Builder builder) {
        this.orderId = builder.purchase.getOrderId();
        this.packageName = builder.purchase.getPackageName();
        // One purchase holds one product here, so the first id is the product.
        this.productId = builder.purchase.getSkus().get(0);
        this.purchaseTime = builder.purchase.getPurchaseTime();
        this.purchaseToken = builder.purchase.getPurchaseToken();
        this.purchaseState = builder.purchase.getPurchaseState();
        this.developerPayload = builder.purchase.getDeveloperPayload();
        this.isAcknowledged = builder.purchase.isAcknowledged();
        this.isAutoRenewing = builder.purchase.isAutoRenewing();
        this.originPurchase = builder.purchase;
    }

    public static class Builder {
        private final Purchase purchase;

        public Builder(Purchase purchase) {
            this.purchase = purchase;
        }

        public PurchaseDetails build() {
            return new PurchaseDetails(this);
        }
    }
}
