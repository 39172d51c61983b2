// Stand-in for the billing library's SKU-details listener.
package com.android.billingclient.api;

import java.util.List;

public interface x {
    void onSkuDetailsResponse(i_2 billingResult, List<v> skuDetails);
}
