// Stand-in for the billing library's Purchase, kept as its JSON; only the local service makes them.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final JSONObject o;
    volatile boolean acknowledged;

    Purchase(JSONObject o) {
        this.o = o;
    }

    public String getDeveloperPayload() {
        return o.optString("developerPayload");
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public String getPackageName() {
        return o.optString("packageName");
    }

    /** A PurchaseState. */
    public int getPurchaseState() {
        return o.optInt("purchaseState");
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return o.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    /** Product ids bought (one here). */
    public ArrayList<String> getSkus() {
        // Always exactly one id, taken from "productId"; the library's Purchase also reads a
        // "productIds" array.
        return new ArrayList<String>(Collections.singletonList(o.optString("productId")));
    }

    public boolean isAcknowledged() {
        // This is a field kept apart from the JSON, whereas the library's Purchase reads the JSON
        // "acknowledged" value.
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return o.optBoolean("autoRenewing");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + o;
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** Result of a purchases query: the billing result and the purchases. */
    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return result;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }

        public int getResponseCode() {
            return result.getResponseCode();
        }
    }
}
