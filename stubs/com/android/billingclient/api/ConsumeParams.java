// Stand-in for the billing library's ConsumeParams (the purchase token to consume).
package com.android.billingclient.api;

public class ConsumeParams {
    private final String token;

    private ConsumeParams(String token) {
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

        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }
}
