// Stand-in for the billing library's BillingFlowParams (the SKU to buy and an optional account id).
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails sku;
    final String accountId;

    private BillingFlowParams(SkuDetails sku, String accountId) {
        this.sku = sku;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails sku;
        private String accountId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.sku = skuDetails;
            return this;
        }

        /** Obfuscated account id of the buyer. */
        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, accountId);
        }
    }
}
