/*
 * Holds one order's identifiers and type codes as public fields. clone builds a new instance from
 * the current field values, so later changes to a copy's fields leave the original as it was.
 */
package com.xd.intl.payment.entities;

import java.io.Serializable;

public class XDGOrderInfo implements Cloneable, Serializable {
    public String orderId;
    public String productId;
    public String roleId;
    public String serverId;
    public String ext;
    public int orderType;
    //子订单类型
    public int subOrderType;
    //游戏订单
    public String gameOrderId;
    public boolean promotion;

    public XDGOrderInfo(String orderId, String productId, String roleId, String serverId, String ext, int orderType, int subOrderType, String gameOrderId, boolean promotion) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.gameOrderId = gameOrderId;
        this.promotion = promotion;
    }

    @Override
    public Object clone() {
        // Builds through the constructor rather than super.clone(), so no
        // CloneNotSupportedException is involved; String fields are shared references, and strings
        // cannot change.
        return new XDGOrderInfo(orderId, productId, roleId, serverId, ext, orderType, subOrderType, gameOrderId, promotion);
    }
}
