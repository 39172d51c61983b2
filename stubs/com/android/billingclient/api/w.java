// Stand-in for the billing library's SKU-details params (product ids and product type).
package com.android.billingclient.api;

import java.util.List;

public class w {
    final List<String> skus;
    final String type;

    private w(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a c(String type) {
            this.type = type;
            return this;
        }

        public w a() {
            return new w(skus, type);
        }
    }
}
