// Stand-in for the billing library's purchases-updated listener (outcome of a purchase flow).
package com.android.billingclient.api;

import java.util.List;

public interface u {
    void onPurchasesUpdated(i_2 billingResult, List<q> purchases);
}
