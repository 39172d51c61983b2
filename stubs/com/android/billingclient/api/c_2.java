// Stand-in for the billing library's acknowledge-response listener.
package com.android.billingclient.api;

public interface c_2 {
    void onAcknowledgePurchaseResponse(i_2 billingResult);
}
