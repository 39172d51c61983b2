// Stand-in for the billing library's consume params (the purchase token to consume).
package com.android.billingclient.api;

public class j_2 {
    private final String token;

    private j_2(String token) {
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

        public j_2 a() {
            return new j_2(token);
        }
    }
}
