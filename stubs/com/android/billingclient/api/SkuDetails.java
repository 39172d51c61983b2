// Stand-in for the billing library's SkuDetails, read from one entry of billing-catalogue.json.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject o;

    SkuDetails(JSONObject o) {
        this.o = o;
    }

    public String getDescription() {
        return o.optString("description");
    }

    public String getFreeTrialPeriod() {
        return o.optString("freeTrialPeriod");
    }

    public String getIconUrl() {
        return o.optString("iconUrl");
    }

    public String getIntroductoryPrice() {
        return o.optString("introductoryPrice");
    }

    public long getIntroductoryPriceAmountMicros() {
        return o.optLong("introductoryPriceMicros");
    }

    public int getIntroductoryPriceCycles() {
        return o.optInt("introductoryPriceCycles");
    }

    /** The entry as JSON. */
    public String getOriginalJson() {
        return o.toString();
    }

    /** The price unless the entry gives one. */
    public String getOriginalPrice() {
        return o.optString("originalPrice", getPrice());
    }

    public long getOriginalPriceAmountMicros() {
        return o.optLong("originalMicros", getPriceAmountMicros());
    }

    public String getPrice() {
        return o.optString("price");
    }

    public long getPriceAmountMicros() {
        // Reads "micros", where the library's SkuDetails reads "price_amount_micros", so entries
        // here use this stub's key names, not the library's.
        return o.optLong("micros");
    }

    public String getPriceCurrencyCode() {
        return o.optString("currency");
    }

    /** Product id. */
    public String getSku() {
        return o.optString("productId");
    }

    public String getSubscriptionPeriod() {
        return o.optString("subscriptionPeriod");
    }

    public String getTitle() {
        return o.optString("title");
    }

    /** A BillingClient.SkuType ("inapp" or "subs"). */
    public String getType() {
        return o.optString("type");
    }
}
