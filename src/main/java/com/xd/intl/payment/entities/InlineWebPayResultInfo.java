package com.xd.intl.payment.entities;

/**
 * Answer of /order/v1/user/order. orderStatus: 0 paid, 1 or 2 still processing, 3 failed,
 * 4 cancelled (as DialogPaymentResultConfirm reads it).
 */
public class InlineWebPayResultInfo {
    public int orderStatus;
}
