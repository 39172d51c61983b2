package com.xd.intl.payment.entities;

/**
 * Plain holder with no checks. Quantity is a String while revenue is a double. Nothing here
 * converts one to the other or validates either.
 */
public class XDGPurchaseEventParametersBean {

    // 订单ID
    private String orderID;
    // 商品ID
    private String productID;
    // 价格
    private double revenue;
    // 币种
    private String currency;
    // 商品个数
    private String quantity;

    /**
     * Argument order is orderID, productID, revenue, currency, quantity. The two adjacent String
     * pairs can be swapped without a compile error.
     */
    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue, String currency, String quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    /**
     * 返回币种
     *
     * @return 币种
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 返回订单号
     *
     * @return 订单号
     */
    public String getOrderID() {
        return orderID;
    }

    /**
     * 返回商品 ID
     *
     * @return 商品SkuId
     */
    public String getProductID() {
        return productID;
    }

    /**
     * 返回商品数量
     *
     * @return 商品数量
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * 返回支付市场价格
     *
     * @return 支付市场价格
     */
    public double getRevenue() {
        return revenue;
    }

    /**
     * 设置币种
     *
     * @param currency 币种
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 设置订单号
     *
     * @param orderID 订单号
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * 设置商品skuId
     *
     * @param productID 商品skuId
     */
    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * 设置商品数量
     *
     * @param quantity 商品数量
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * 设置支付市场价格
     *
     * @param revenue 支付市场价格
     */
    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }
}
