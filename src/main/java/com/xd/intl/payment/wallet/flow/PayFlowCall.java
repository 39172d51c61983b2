/*
 * A repeatable payment step that can be started, copied or cancelled.
 */
package com.xd.intl.payment.wallet.flow;

public interface PayFlowCall<T> extends Cloneable {

    void cancel();

    PayFlowCall<T> clone();

    void enqueue(PayFlowCallback<T> callback);
}
