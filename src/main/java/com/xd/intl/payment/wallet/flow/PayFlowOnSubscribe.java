package com.xd.intl.payment.wallet.flow;

import f.f.a.h_2;
import rx.Producer;

/**
 * Turns a flow of PayFlowResult into a flow of their payloads: the subscriber gets the step's
 * data; requests and unsubscription pass straight through to the arbiter and subscriber below.
 */
public class PayFlowOnSubscribe<T> implements f.f.a.d_2.a<T> {
    private final f.f.a.d_2.a<PayFlowArbiter.PayFlowResult<T>> upstream;

    public PayFlowOnSubscribe(f.f.a.d_2.a<PayFlowArbiter.PayFlowResult<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    public void call(h_2<? super T> subscriber) {
        upstream.call(new ResultSubscriber<T>(subscriber));
    }

    private static class ResultSubscriber<T> extends h_2<PayFlowArbiter.PayFlowResult<T>> {
        private final h_2<? super T> actual;

        ResultSubscriber(h_2<? super T> actual) {
            this.actual = actual;
        }

        @Override
        public void setProducer(Producer producer) {
            actual.setProducer(producer);
        }

        @Override
        public boolean isUnsubscribed() {
            return actual.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            actual.unsubscribe();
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
