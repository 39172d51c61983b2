// Stand-in for the billing library's connection-state listener.
package com.android.billingclient.api;

public interface f_2 {
    void onBillingSetupFinished(i_2 billingResult);

    void onBillingServiceDisconnected();
}
