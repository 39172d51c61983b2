// Stand-in for the billing library's AcknowledgePurchaseParams (the purchase token to acknowledge).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String token;

    private AcknowledgePurchaseParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return token;
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String purchaseToken) {
            this.token = purchaseToken;
            return this;
        }

        /**
         * Builds even without a token; the billing library throws IllegalArgumentException then.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(token);
        }
    }
}
