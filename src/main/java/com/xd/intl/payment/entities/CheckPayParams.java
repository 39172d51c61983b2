package com.xd.intl.payment.entities;

/**
 * Body of /trade/v1/client/createOrder for an in-app purchase. The constructor order is the one
 * TDSGlobalPaymentComponent.createInternalOrder passes through PaymentService.
 */
public class CheckPayParams {
    public String roleId;
    public String serverId;
    // 支付类型，2 = Google
    public int payType;
    public String currency;
    public int orderType;
    // 游戏订单号
    public String gameOrderId;
    public int useBalanceTid;
    public String productId;
    public String ext;
    public String xdUserId;
    // 已有的XD订单号（补款时为退款订单号）
    public String xdOrderNo;
    public String eventSessionId;

    public CheckPayParams(String roleId, String serverId, int payType, String currency, int orderType, String gameOrderId, int useBalanceTid, String productId, String ext, String xdUserId, String xdOrderNo, String eventSessionId) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.payType = payType;
        this.currency = currency;
        this.orderType = orderType;
        this.gameOrderId = gameOrderId;
        this.useBalanceTid = useBalanceTid;
        this.productId = productId;
        this.ext = ext;
        this.xdUserId = xdUserId;
        this.xdOrderNo = xdOrderNo;
        this.eventSessionId = eventSessionId;
    }
}
