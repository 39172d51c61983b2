// Stand-in for the billing library's purchases-query listener.
package com.android.billingclient.api;

import java.util.List;

public interface t {
    void onQueryPurchasesResponse(i_2 billingResult, List<q> purchases);
}
