package com.xd.intl.payment.entities;

import java.io.Serializable;

/**
 * Fields mirror the PurchaseDetails passed to Builder, copied at build time.
 */
public class XDGTransactionInfo implements Serializable {
    /**
     * The unique ID for this order.
     */
    public String orderId;

    /**
     * The application package from which the purchase originated.
     */
    public String packageName;

    /**
     * The product id for the purchase (e.g, "com.example.coffee001").
     */
    public String productId;

    /**
     * The approximate time of the purchase, in milliseconds since the epoch
     * (Jan 1, 1970).
     */
    public long purchaseTime;

    /**
     * The unique token for this purchase.
     */
    public String purchaseToken;
    /**
     * The purchase state of the order.
     */
    public int purchaseState;

    /**
     * The developer-specified string that was provided when the product was
     * purchased.
     */
    public String developerPayload;

    /**
     * True if the purchase has been acknowledged.
     */
    public boolean acknowledged;

    /**
     * True if the subscription will be automatically renewed when it reaches
     * its current expiry time.
     */
    public boolean autoRenewing;

    /**
     * Set only through the Builder path. It stays null for instances made with the no-arg
     * constructor.
     */
    private PurchaseDetails originPurchaseDetails;

    /**
     * Leaves every field at its default, including a null originPurchaseDetails.
     */
    public XDGTransactionInfo() {
    }

    public XDGTransactionInfo(Builder builder) {
        this.orderId = builder.orderId;
        this.packageName = builder.packageName;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.developerPayload = builder.developerPayload;
        this.acknowledged = builder.acknowledged;
        this.autoRenewing = builder.autoRenewing;
        this.originPurchaseDetails = builder.originPurchaseDetails;
    }

    public PurchaseDetails getOriginPurchaseDetails() {
        return originPurchaseDetails;
    }

    /**
     * The Builder never sets this field. It is filled only by code that assigns it after
     * construction.
     */
    public PurchaseDetails replenishmentOrderPurchaseDetails;

    public static class Builder {
        /**
         * The unique ID for this order.
         */
        private String orderId;

        /**
         * The application package from which the purchase originated.
         */
        private String packageName;

        /**
         * The product id for the purchase (e.g, "com.example.coffee001").
         */
        private String productId;

        /**
         * The approximate time of the purchase, in milliseconds since the epoch
         * (Jan 1, 1970).
         */
        private long purchaseTime;

        /**
         * The unique token for this purchase.
         */
        private String purchaseToken;
        /**
         * The purchase state of the order.
         */
        private int purchaseState;

        /**
         * The developer-specified string that was provided when the product was
         * purchased.
         */
        private String developerPayload;

        /**
         * True if the purchase has been acknowledged.
         */
        private boolean acknowledged;
        /**
         * True if the subscription will be automatically renewed when it reaches
         * its current expiry time.
         */
        private boolean autoRenewing;

        private PurchaseDetails originPurchaseDetails;

        /**
         * Copies the values once and keeps the same PurchaseDetails reference, not a copy. A null
         * argument throws here.
         */
        public Builder(PurchaseDetails purchaseDetails) {
            this.orderId = purchaseDetails.orderId;
            this.packageName = purchaseDetails.packageName;
            this.productId = purchaseDetails.productId;
            this.purchaseTime = purchaseDetails.purchaseTime;
            this.purchaseToken = purchaseDetails.purchaseToken;
            this.purchaseState = purchaseDetails.purchaseState;
            this.developerPayload = purchaseDetails.developerPayload;
            // Renames the is-prefixed source fields to acknowledged and autoRenewing.
            this.acknowledged = purchaseDetails.isAcknowledged;
            this.autoRenewing = purchaseDetails.isAutoRenewing;
            this.originPurchaseDetails = purchaseDetails;
        }

        public XDGTransactionInfo build() {
            return new XDGTransactionInfo(this);
        }
    }
}
