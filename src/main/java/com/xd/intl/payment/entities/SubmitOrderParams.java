/*
 * Carries the fields of one payment-certificate upload as public mutable fields, filled by a
 * single constructor. PaymentService.uploadPayCertificate builds one from its own arguments, in
 * the same order, and passes it to the API call.
 */
package com.xd.intl.payment.entities;

public class SubmitOrderParams {

    public int channelType;
    // 外部订单号
    public String outTradeNo;
    // 支付类型
    public int paymentType;
    // 支付商品id
    public String productId;
    // 原支付回调
    public String rawCallback;
    // 交易单号
    public String tradeNo;
    // 银行交易号
    public String bankTradeNo;
    // 订单类型
    public int orderType;
    // 服务器id
    public String serverId;
    // 角色id
    public String roleId;
    // 游戏扩展信息
    public String gameExt;

    /**
     * Eleven parameters in a fixed order; several String parameters sit next to each other, so
     * swapping two of them at a call site still compiles but sends wrong values.
     */
    public SubmitOrderParams(int channelType, String outTradeNo, int paymentType, String productId, String rawCallback, String tradeNo, String bankTradeNo, int orderType, String serverId, String roleId, String gameExt) {
        this.channelType = channelType;
        this.outTradeNo = outTradeNo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.rawCallback = rawCallback;
        this.tradeNo = tradeNo;
        this.bankTradeNo = bankTradeNo;
        this.orderType = orderType;
        this.serverId = serverId;
        this.roleId = roleId;
        this.gameExt = gameExt;
    }
}
