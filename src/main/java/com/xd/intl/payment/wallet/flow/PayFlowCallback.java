/*
 * Receives one payment step's outcome: either a result, or a code and a message.
 */
package com.xd.intl.payment.wallet.flow;

public interface PayFlowCallback<T> {
    void onSuccess(PayFlowArbiter.PayFlowResult<T> result);
    void onFail(int code, String message);
}
