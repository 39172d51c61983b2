package com.xd.intl.payment.wallet.flow;

import rx.Subscriber;
import rx.Producer;
import rx.Observable;

/**
 * Turns a flow of PayFlowResult into a flow of their payloads: the subscriber gets the step's
 * data; requests and unsubscription pass straight through to the arbiter and subscriber below.
 */
public class PayFlowOnSubscribe<T> implements Observable.OnSubscribe<T> {
    private final Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream;

    public PayFlowOnSubscribe(Observable.OnSubscribe<PayFlowArbiter.PayFlowResult<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        upstream.call(new ResultSubscriber<T>(subscriber));
    }

    private static class ResultSubscriber<T> extends Subscriber<PayFlowArbiter.PayFlowResult<T>> {
        private final Subscriber<? super T> actual;

        ResultSubscriber(Subscriber<? super T> actual) {
            // Shares the subscriber's subscriptions: unsubscribing either one unsubscribes both.
            super(actual);
            this.actual = actual;
        }

        @Override
        public void setProducer(Producer producer) {
            actual.setProducer(producer);
        }

        @Override
        public void onNext(PayFlowArbiter.PayFlowResult<T> result) {
            actual.onNext(result.data);
        }

        @Override
        public void onError(Throwable e) {
            actual.onError(e);
        }

        @Override
        public void onCompleted() {
            actual.onCompleted();
        }
    }
}
