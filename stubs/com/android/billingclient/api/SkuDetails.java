// Stand-in for the billing library's SkuDetails, read from one entry of billing-catalogue.json.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject o;

    SkuDetails(JSONObject o) {
        this.o = o;
    }

    /** Description. */
    public String a() {
        return o.optString("description");
    }

    /** Free trial period. */
    public String b() {
        return o.optString("freeTrialPeriod");
    }

    /** Icon URL. */
    public String c() {
        return o.optString("iconUrl");
    }

    /** Introductory price. */
    public String d() {
        return o.optString("introductoryPrice");
    }

    /** Introductory price in micros. */
    public long e() {
        return o.optLong("introductoryPriceMicros");
    }

    /** Introductory price cycles. */
    public int f() {
        return o.optInt("introductoryPriceCycles");
    }

    /** The entry as JSON. */
    public String h() {
        return o.toString();
    }

    /** Original price (the price unless the entry gives one). */
    public String i() {
        return o.optString("originalPrice", k());
    }

    /** Original price in micros. */
    public long j() {
        return o.optLong("originalMicros", l());
    }

    /** Price. */
    public String k() {
        return o.optString("price");
    }

    /** Price in micros. */
    public long l() {
        return o.optLong("micros");
    }

    /** Currency code. */
    public String m() {
        return o.optString("currency");
    }

    /** Product id. */
    public String n() {
        return o.optString("productId");
    }

    /** Subscription period. */
    public String o() {
        return o.optString("subscriptionPeriod");
    }

    /** Title. */
    public String p() {
        return o.optString("title");
    }

    /** Product type ("inapp" or "subs"). */
    public String q() {
        return o.optString("type");
    }
}
