/*
 * Unchecked exception for the payment flow carrying an integer result code and an optional
 * message.
 */
package com.xd.intl.payment.exceptions;

/**
 * 支付流程异常
 */
public class PayFlowException extends RuntimeException {
    private int resultCode;
    private String msg;

    public PayFlowException(int resultCode) {
        this.resultCode = resultCode;
    }

    public PayFlowException(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    /**
     * Returns msg, which stays null when the one-argument constructor was used.
     */
    @Override
    public String getMessage() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }
}
