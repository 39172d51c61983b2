package com.xd.intl.common.tracker;

import com.xd.thrid.track.XDGThirdTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-side events handed to the analytics module (XDGThirdTrack).
 */
public class XDGTrackerManager {
    private static final XDGTrackerManager INSTANCE = new XDGTrackerManager();

    public static XDGTrackerManager getInstance() {
        return INSTANCE;
    }

    /**
     * A completed purchase, sent as the revenue event; revenue is the amount's string form.
     */
    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, int quantity) {
        Map<String, Object> params = new HashMap<>();
        params.put("xdg_key_order_id", orderId);
        params.put("xdg_key_product_id", productId);
        params.put("xdg_key_revenue", revenue);
        params.put("xdg_key_currency", currency);
        params.put("xdg_key_quantity", quantity);
        XDGThirdTrack.trackThirdEvent("TDSG_ADJ_REVENUE", params);
    }
}
