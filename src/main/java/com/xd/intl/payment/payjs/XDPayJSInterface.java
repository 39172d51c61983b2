/*
 * Declares the logging hooks a web checkout page calls through the JavaScript bridge when it
 * starts an order, succeeds or fails.
 */
package com.xd.intl.payment.payjs;

public abstract class XDPayJSInterface {

    /**
     * 网页商品结算时的调用
     */
    public abstract void logCreateOrder(String avUin, String money, String currency);


    /**
     * 网页创建订单成功时的回调
     */
    public abstract void logOrderCreateSuccess(String avUin, String money, String currency);

    /**
     * 网页创建订单失败时的回调
     */
    public abstract void logOrderCreateFailed(String avUin, String money, String currency, String errorMessage);
}
