package com.xd.intl.common.callback;

/**
 * Callback for a stream subscribed through AbstractSubscriber; onStart runs when the subscription
 * starts.
 */
public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
    }
}
