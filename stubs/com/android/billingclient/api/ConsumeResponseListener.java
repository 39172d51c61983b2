// Stand-in for the billing library's ConsumeResponseListener (gets the consumed token).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
