// Stand-in for the billing library's BillingResult: a response code (BillingClient.BillingResponseCode: 0 ok, 1 user
// cancelled, 7 already owned, 8 not owned …) and a debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    public BillingResult() {
        this(BillingClient.BillingResponseCode.OK, "");
    }

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDebugMessage() {
        return message;
    }

    public int getResponseCode() {
        return code;
    }
}
