package com.xd.intl.payment.entities;

/**
 * One refunded order of /order/v1/user/repayOrders that the user has to pay again.
 */
public class RefundDetails {
    // 退款订单号
    public String tradeNo;
    public String productId;
    public String productName;
    // 支付平台，2 = Google
    public int platform;
    // 补款状态，1 = 待补款，5 = 已补款（本地标记）
    public int supplyStatus;
    public String currency;
    public String refundAmount;
    // 展示价格：Google商品价格，查不到时为 currency + "$" + refundAmount（客户端填写）
    public String price;
}
