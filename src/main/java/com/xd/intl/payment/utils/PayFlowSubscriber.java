/*
 * Base RxJava subscriber for pay-flow steps. onCompleted and onNext do nothing and onStart only
 * defers to the parent, so subclasses override just the callbacks they need.
 */
package com.xd.intl.payment.utils;

import com.xd.intl.payment.exceptions.PayFlowException;

import rx.Subscriber;

public abstract class PayFlowSubscriber<T> extends Subscriber<T> {

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof PayFlowException) {
            PayFlowException payFlowException = (PayFlowException) e;
        }
    }

    @Override
    public void onNext(T t) {
    }
}
