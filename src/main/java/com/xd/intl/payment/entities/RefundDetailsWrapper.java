package com.xd.intl.payment.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answer of /order/v1/user/repayOrders, plus the billing prices (productId to price) the client
 * looks up for the Google items.
 */
public class RefundDetailsWrapper {
    public List<RefundDetails> refundDetailsList;
    public transient Map<String, String> skuPriceMap;

    /**
     * Used by Gson, so a missing list reads as empty.
     */
    public RefundDetailsWrapper() {
        this(new ArrayList<RefundDetails>(), new HashMap<String, String>());
    }

    public RefundDetailsWrapper(List<RefundDetails> refundDetailsList, Map<String, String> skuPriceMap) {
        this.refundDetailsList = refundDetailsList;
        this.skuPriceMap = skuPriceMap;
    }
}
