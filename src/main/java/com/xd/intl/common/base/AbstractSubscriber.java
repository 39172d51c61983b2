package com.xd.intl.common.base;

import com.xd.intl.common.callback.CallbackStub;

import rx.Subscriber;

/**
 * Subscriber that hands a single-result stream to a CallbackStub: the value on success, or an
 * XDGError on failure (other throwables are wrapped with code -1).
 */
public class AbstractSubscriber<T> extends Subscriber<T> {
    private final CallbackStub<T> callback;

    public AbstractSubscriber(CallbackStub<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onNext(T t) {
        callback.onCallback(t, null);
    }

    @Override
    public void onError(Throwable e) {
        callback.onCallback(null, e instanceof XDGError ? (XDGError) e
                : new XDGError(-1, e.getMessage() != null ? e.getMessage() : e.toString()));
    }

    @Override
    public void onCompleted() {
    }
}
