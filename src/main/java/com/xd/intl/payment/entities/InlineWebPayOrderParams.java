package com.xd.intl.payment.entities;

/**
 * Body of /trade/v1/client/createOrder for an order chosen on the inline web pay page. Same as
 * CheckPayParams up to xdUserId; an inline order has no XD order yet (xdOrderNo is null) and names
 * the page's sub channel and region instead of an event session.
 */
public class InlineWebPayOrderParams {
    public String roleId;
    public String serverId;
    public int payType;
    public String currency;
    public int orderType;
    public String gameOrderId;
    public int useBalanceTid;
    public String productId;
    public String ext;
    public String xdUserId;
    public String xdOrderNo;
    public String subChannelCode;
    public String region;

    public InlineWebPayOrderParams(String roleId, String serverId, int payType, String currency, int orderType, String gameOrderId, int useBalanceTid, String productId, String ext, String xdUserId, String xdOrderNo, String subChannelCode, String region) {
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
        this.subChannelCode = subChannelCode;
        this.region = region;
    }
}
