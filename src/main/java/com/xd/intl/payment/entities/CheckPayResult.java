package com.xd.intl.payment.entities;

/**
 * Answer of /trade/v1/client/createOrder: the XD trade number and, for web orders, the page that
 * takes the payment.
 */
public class CheckPayResult {
    public String tradeNo;
    public String payUrl;

    @Override
    public String toString() {
        return "CheckPayResult{tradeNo='" + tradeNo + "', payUrl='" + payUrl + "'}";
    }
}
