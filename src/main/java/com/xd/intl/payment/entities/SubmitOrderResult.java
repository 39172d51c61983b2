/*
 * Holds the one success flag returned by the certificate upload call.
 */
package com.xd.intl.payment.entities;

public class SubmitOrderResult {
    /**
     * 是否成功
     */
    public boolean isSuccess;
}
