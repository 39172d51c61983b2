// Stand-in for the billing library's consume-response listener (gets the consumed token).
package com.android.billingclient.api;

public interface k_2 {
    void onConsumeResponse(i_2 billingResult, String purchaseToken);
}
