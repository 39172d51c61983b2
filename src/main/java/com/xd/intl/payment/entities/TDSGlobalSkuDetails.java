/*
 * Turns a Play Billing SkuDetails into a plain object with public fields. The Builder constructor
 * reads each getter once, and build() hands the builder to a private constructor that copies the
 * sixteen values field for field. Prices are kept both as display strings and as long amounts in
 * micro-units.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.SkuDetails;

/**
 * 全球化渠道SKU详情
 */
public class TDSGlobalSkuDetails {
    public String description;
    public String freeTrialPeriod;
    public String iconUrl;
    public String introductoryPrice;
    /**
     * Micro-units are millionths of the currency unit, so a price of 1.99 is stored as 1990000.
     */
    public long introductoryPriceAmountMicros;
    public int introductoryPriceCycles;
    /**
     * Raw JSON text from getOriginalJson, so values not copied into fields here are still present
     * in it.
     */
    public String originJson;
    public String originPrice;
    /**
     * Micro-unit form of originPrice, read from getOriginalPriceAmountMicros.
     */
    public long originPriceAmountMicors;
    public String price;
    /**
     * Same micro-unit scale as the other amounts: 0.99 becomes 990000.
     */
    public long priceAmountMicros;
    public String priceCurrencyCode;
    /**
     * Filled from getSku, so it holds the store product ID under a different name.
     */
    public String productId;
    public String subscriptionPeroid;
    public String title;
    public String type;

    /**
     * Both constructors are private, so the only way to get an instance is new Builder(SkuDetails).build().
     */
    private TDSGlobalSkuDetails() {
    }

    /**
     * Copies every builder field; the Builder sets its fields only in its constructor, so each
     * build() gives an equal but separate object.
     */
    private TDSGlobalSkuDetails(Builder builder) {
        this.description = builder.description;
        this.freeTrialPeriod = builder.freeTrialPeriod;
        this.iconUrl = builder.iconUrl;
        this.introductoryPrice = builder.introductoryPrice;
        this.introductoryPriceAmountMicros = builder.introductoryPriceAmountMicros;
        this.introductoryPriceCycles = builder.introductoryPriceCycles;
        this.originJson = builder.originJson;
        this.originPrice = builder.originPrice;
        this.originPriceAmountMicors = builder.originPriceAmountMicors;
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.productId = builder.productId;
        this.subscriptionPeroid = builder.subscriptionPeroid;
        this.title = builder.title;
        this.type = builder.type;
    }

    /**
     * Copies each value out of the SkuDetails once, in the constructor, so the result is a snapshot. Later
     * changes to the SkuDetails are not seen.
     */
    public static class Builder {
        private String description;
        private String freeTrialPeriod;
        private String iconUrl;
        private String introductoryPrice;
        private long introductoryPriceAmountMicros;
        private int introductoryPriceCycles;
        private String originJson;
        private String originPrice;
        private long originPriceAmountMicors;
        private String price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String productId;
        private String subscriptionPeroid;
        private String title;
        private String type;

        /**
         * Keeps a Builder from being made without a SkuDetails to copy from.
         */
        private Builder() {
        }

        /**
         * Reads all values at construction; a null skuDetails throws NullPointerException on the
         * first getter call.
         */
        public Builder(SkuDetails skuDetails) {
            this.description = skuDetails.getDescription();
            this.freeTrialPeriod = skuDetails.getFreeTrialPeriod();
            this.iconUrl = skuDetails.getIconUrl();
            this.introductoryPrice = skuDetails.getIntroductoryPrice();
            this.introductoryPriceAmountMicros = skuDetails.getIntroductoryPriceAmountMicros();
            this.introductoryPriceCycles = skuDetails.getIntroductoryPriceCycles();
            // getOriginalJson is the source of originJson, not of originPrice.
            this.originJson = skuDetails.getOriginalJson();
            this.originPrice = skuDetails.getOriginalPrice();
            this.originPriceAmountMicors = skuDetails.getOriginalPriceAmountMicros();
            this.price = skuDetails.getPrice();
            this.priceAmountMicros = skuDetails.getPriceAmountMicros();
            this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
            // The SKU string becomes productId here, which is the name the rest of this class
            // uses.
            this.productId = skuDetails.getSku();
            this.subscriptionPeroid = skuDetails.getSubscriptionPeriod();
            this.title = skuDetails.getTitle();
            this.type = skuDetails.getType();
        }

        /**
         * Leaves the builder unchanged, so it can be called more than once on the same snapshot.
         */
        public TDSGlobalSkuDetails build() {
            return new TDSGlobalSkuDetails(this);
        }
    }
}
