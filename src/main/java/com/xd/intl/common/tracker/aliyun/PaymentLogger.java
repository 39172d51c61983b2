/*
 * Sends tracking points for one payment flow to the cloud log under the "payment" topic. A single
 * shared instance holds the current session id and the two trade numbers. paymentStart replaces
 * the id and clears the numbers, and the two setters fill the numbers in as the flow learns them.
 * Every event method goes through point, which puts the trade pairs ahead of the event's own
 * key-value pairs. Events sent before the first paymentStart use the id created with the instance.
 */
package com.xd.intl.common.tracker.aliyun;

import java.util.UUID;

/**
 * Points of one payment, from paymentStart to its end, all under one session id (also sent to the
 * server with the order). The trade numbers, once known, go with every later point.
 */
public class PaymentLogger {
    private static final PaymentLogger INSTANCE = new PaymentLogger();

    /**
     * Replaced on each paymentStart, so an id read through getEvent_session_id before paymentStart
     * does not match the points that follow it.
     */
    private String eventSessionId = UUID.randomUUID().toString();
    /**
     * Starts empty and is reset to empty by paymentStart, so the numbers from one payment never
     * reach the next session's points.
     */
    private String tradeNo = "";
    private String bankTradeNo = "";

    public static PaymentLogger getInstance() {
        return INSTANCE;
    }

    public String getEvent_session_id() {
        return eventSessionId;
    }

    private void point(String event, String... keyValues) {
        // Builds a flat array of keys and values in turn. Slots 0 to 3 hold the two trade pairs
        // and the caller's pairs start at index 4. For example, orderCreateFailed("E1", "x") gives
        // 8 entries: trade_no, bank_trade_no, code and msg, each followed by its value.
        String[] all = new String[keyValues.length + 4];
        all[0] = "trade_no";
        all[1] = tradeNo;
        all[2] = "bank_trade_no";
        all[3] = bankTradeNo;
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        CloudLogHelper.upload("payment", event, eventSessionId, all);
    }

    /**
     * Starts a new payment session; payType 0 is in-app billing, 1 is web pay.
     */
    public void paymentStart(String productId, int payType) {
        // The new id and the cleared numbers must be set before the payment_start point is sent,
        // or that point would carry the previous payment's values.
        eventSessionId = UUID.randomUUID().toString();
        tradeNo = "";
        bankTradeNo = "";
        point("payment_start", "product_id", productId, "pay_type", String.valueOf(payType));
    }

    public void setPaymentProcessTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setPaymentProcessBankTradeNo(String bankTradeNo) {
        this.bankTradeNo = bankTradeNo;
    }

    public void createOrder() {
        point("order_create");
    }

    public void orderCreateSuccess() {
        point("order_create_success");
    }

    public void orderCreateFailed(String code, String msg) {
        point("order_create_failed", "code", code, "msg", msg);
    }

    public void callPaymentPage() {
        point("call_payment_page");
    }

    public void receivePurchaseToken() {
        point("receive_purchase_token");
    }

    public void uploadPurchaseToken(String productId, String orderId, String storeOrderId) {
        point("upload_purchase_token", "product_id", productId, "order_id", orderId, "store_order_id", storeOrderId);
    }

    public void uploadPurchaseTokenSuccess(String productId, String orderId, String storeOrderId) {
        point("upload_purchase_token_success", "product_id", productId, "order_id", orderId, "store_order_id", storeOrderId);
    }

    public void uploadPurchaseTokenFailed(String productId, String orderId, String storeOrderId, String code, String msg) {
        point("upload_purchase_token_failed", "product_id", productId, "order_id", orderId, "store_order_id", storeOrderId,
                "code", code, "msg", msg);
    }

    public void consumePurchaseSuccess(String productId, String orderId, String storeOrderId) {
        point("consume_purchase_success", "product_id", productId, "order_id", orderId, "store_order_id", storeOrderId);
    }

    /**
     * Here msg comes before storeOrderId, unlike uploadPurchaseTokenFailed, and the pairs in the
     * point follow this order, so callers must pass them in this order.
     */
    public void consumePurchaseFailed(String productId, String orderId, String msg, String storeOrderId) {
        point("consume_purchase_failed", "product_id", productId, "order_id", orderId, "msg", msg, "store_order_id", storeOrderId);
    }

    public void paymentComplete() {
        point("payment_complete");
    }

    public void paymentFailed(String code, String msg) {
        point("payment_failed", "code", code, "msg", msg);
    }

    public void trackMismatchTransaction(String detail) {
        point("mismatch_transaction", "detail", detail);
    }

    public void clickWebPayBack() {
        point("web_pay_back");
    }

    /**
     * Web-pay order points carry the three values the pay page reports (order, product and its
     * type; or, on the CN page, user, amount and currency).
     */
    public void logWebCreateOrder(String order, String product, String type) {
        point("web_order_create", "order", order, "product", product, "type", type);
    }

    public void logWebOrderCreateSuccess(String order, String product, String type) {
        point("web_order_create_success", "order", order, "product", product, "type", type);
    }

    public void logWebOrderCreateFailed(String order, String product, String type, String msg) {
        point("web_order_create_failed", "order", order, "product", product, "type", type, "msg", msg);
    }
}
