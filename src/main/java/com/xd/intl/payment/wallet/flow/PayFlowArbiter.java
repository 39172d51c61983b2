package com.xd.intl.payment.wallet.flow;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscriber;
import rx.Producer;
import rx.exceptions.Exceptions;

/**
 * Producer for one enqueued PayFlowCall: holds the call's single result until the subscriber has
 * requested it, then emits it and completes; an error goes out at once. Whichever of request and
 * result comes second does the emitting, so the order of the two does not matter. The call is not
 * kept: nothing cancels it once enqueued.
 */
public class PayFlowArbiter<T> extends AtomicInteger implements Producer {
    private static final int WAITING = 0;
    private static final int REQUESTED = 1;
    private static final int HAS_RESULT = 2;
    private static final int TERMINATED = 3;

    private final Subscriber<? super PayFlowResult<T>> subscriber;
    private volatile PayFlowResult<T> result;

    public PayFlowArbiter(PayFlowCall<T> call, Subscriber<? super PayFlowResult<T>> subscriber) {
        super(WAITING);
        this.subscriber = subscriber;
    }

    @Override
    public void request(long n) {
        if (n == 0) {
            return;
        }
        while (true) {
            int state = get();
            if (state == WAITING) {
                if (compareAndSet(WAITING, REQUESTED)) {
                    return;
                }
            } else if (state == HAS_RESULT) {
                if (compareAndSet(HAS_RESULT, TERMINATED)) {
                    deliver(result);
                    return;
                }
            } else {
                return;
            }
        }
    }

    public void emitResponse(PayFlowResult<T> response) {
        while (true) {
            int state = get();
            if (state == WAITING) {
                this.result = response;
                if (compareAndSet(WAITING, HAS_RESULT)) {
                    return;
                }
            } else if (state == REQUESTED) {
                if (compareAndSet(REQUESTED, TERMINATED)) {
                    deliver(response);
                    return;
                }
            } else {
                return;
            }
        }
    }

    public void emitError(Throwable error) {
        if (getAndSet(TERMINATED) != TERMINATED && !subscriber.isUnsubscribed()) {
            subscriber.onError(error);
        }
    }

    private void deliver(PayFlowResult<T> response) {
        if (subscriber.isUnsubscribed()) {
            return;
        }
        try {
            subscriber.onNext(response);
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            subscriber.onError(t);
            return;
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

    /**
     * A step's outcome: the billing result and the step's payload (products, purchases, token, or
     * null for connect).
     */
    public static class PayFlowResult<T> {
        public final BillingResult billingResult;
        public final T data;

        public PayFlowResult(BillingResult billingResult, T data) {
            this.billingResult = billingResult;
            this.data = data;
        }
    }
}
