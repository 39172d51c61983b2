// Stand-in for the billing library's purchase-flow params (the SKU to buy and an optional account id).
package com.android.billingclient.api;

public class g_2 {
    final v sku;
    final String accountId;

    private g_2(v sku, String accountId) {
        this.sku = sku;
        this.accountId = accountId;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private v sku;
        private String accountId;

        public a d(v skuDetails) {
            this.sku = skuDetails;
            return this;
        }

        /** Obfuscated account id of the buyer. */
        public a b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public g_2 a() {
            return new g_2(sku, accountId);
        }
    }
}
