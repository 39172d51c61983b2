/*
 * Adapts a PayFlowCall into an RxJava Observable source. Each subscription runs its own copy of
 * the call and routes the callback into a PayFlowArbiter, which receives the result or the error.
 */
package com.xd.intl.payment.wallet.flow;

import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.exceptions.PayFlowException;

import rx.Subscriber;
import rx.Observable;

public class PayFlowEnQueueOnSubscribe<T> implements Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> {
    private final PayFlowCall<T> payFlowCall;
    public PayFlowEnQueueOnSubscribe(PayFlowCall<T> call) {
        this.payFlowCall = call;
    }

    public void call(Subscriber<? super PayFlowArbiter.PayFlowResult<T>> subscriber) {
        // Cloning on each subscription gives every subscriber a fresh call with its own scheduler
        // and state, so subscribing again restarts the step.
        final PayFlowCall<T> call = PayFlowEnQueueOnSubscribe.this.payFlowCall.clone();
        TDSLogger.i("PayFlowEnQueueOnSubscribe call " + Thread.currentThread().getId());

        final PayFlowArbiter<T> arbiter = new PayFlowArbiter(call, subscriber);
        // The arbiter is registered as producer before enqueue, so it is in place before any
        // result arrives on another thread.
        subscriber.setProducer(arbiter);
        call.enqueue(new PayFlowCallback<T>() {
            public void onSuccess(PayFlowArbiter.PayFlowResult<T> result) {
                TDSLogger.i("PayFlowEnQueueOnSubscribe success:" + Thread.currentThread().getId());
                arbiter.emitResponse(result);
            }

            public void onFail(int code, String msg) {
                TDSLogger.i("PayFlowEnQueueOnSubscribe code:" + code + ", message:" + msg);
                // Failures become a PayFlowException carrying the billing code and message.
                arbiter.emitError(new PayFlowException(code, msg));
            }
        });

    }
}
