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

    /** Developer payload. */
    public String b() {
        return o.optString("developerPayload");
    }

    /** Order id. */
    public String c() {
        return o.optString("orderId");
    }

    /** Package name. */
    public String e() {
        return o.optString("packageName");
    }

    /** Purchase state: 1 purchased, 2 pending. */
    public int f() {
        return o.optInt("purchaseState");
    }

    /** Purchase time, ms since the epoch. */
    public long g() {
        return o.optLong("purchaseTime");
    }

    /** Purchase token. */
    public String h() {
        return o.optString("purchaseToken");
    }

    /** Product ids bought (one here). */
    public ArrayList<String> k() {
        return new ArrayList<String>(Collections.singletonList(o.optString("productId")));
    }

    /** Acknowledged. */
    public boolean l() {
        return acknowledged;
    }

    /** Auto-renewing. */
    public boolean m() {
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

        public BillingResult a() {
            return result;
        }

        public List<Purchase> b() {
            return purchases;
        }

        /** The query's response code. */
        public int c() {
            return result.b();
        }
    }
}
