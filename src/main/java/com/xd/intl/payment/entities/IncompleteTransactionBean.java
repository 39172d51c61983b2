package com.xd.intl.payment.entities;

/**
 * A purchase started but not yet verified by the server, cached (as JSON) so its certificate can
 * be uploaded again after a crash or restart.
 */
public class IncompleteTransactionBean {
    private String xdTradeNo;
    private String productId;
    private String gameOrderId;
    private String gameRoleId;
    private String gameServerId;
    private String gameExt;

    public IncompleteTransactionBean(XDGOrderInfo orderInfo) {
        this.xdTradeNo = orderInfo.orderId;
        this.productId = orderInfo.productId;
        this.gameOrderId = orderInfo.gameOrderId;
        this.gameRoleId = orderInfo.roleId;
        this.gameServerId = orderInfo.serverId;
        this.gameExt = orderInfo.ext;
    }

    public String getXdTradeNo() {
        return xdTradeNo;
    }

    public void setXdTradeNo(String xdTradeNo) {
        this.xdTradeNo = xdTradeNo;
    }

    public String getProductId() {
        return productId;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameExt() {
        return gameExt;
    }

    @Override
    public String toString() {
        return "IncompleteTransactionBean{xdTradeNo='" + xdTradeNo + "', productId='" + productId
                + "', gameOrderId='" + gameOrderId + "', gameRoleId='" + gameRoleId
                + "', gameServerId='" + gameServerId + "', gameExt='" + gameExt + "'}";
    }
}
