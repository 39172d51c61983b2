// Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent): event token, optional order id and revenue.
package com.adjust.sdk;

public class AdjustEvent {
    public final String token;
    public String orderId;
    public Double revenue;
    public String currency;

    public AdjustEvent(String token) {
        this.token = token;
    }

    /** Sets the order id (used to drop duplicate purchases). */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
