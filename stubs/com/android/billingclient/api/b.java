// Stand-in for the billing library's acknowledge params (the purchase token to acknowledge).
package com.android.billingclient.api;

public class b {
    private final String token;

    private b(String token) {
        this.token = token;
    }

    public static a b() {
        return new a();
    }

    /** Purchase token. */
    public String a() {
        return token;
    }

    public static class a {
        private String token;

        public a b(String purchaseToken) {
            this.token = purchaseToken;
            return this;
        }

        public b a() {
            return new b(token);
        }
    }
}
