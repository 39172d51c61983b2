/*
 * Opens the BillingClient connection and turns the setup result into a PayFlowCallback call. The
 * connecting flag makes enqueue refuse a second connection while an earlier one on the same object
 * has not answered. The flag is cleared once the setup result or an error has been handled on this
 * object's single-thread scheduler. Response code 0 yields a success result with a null payload.
 */
package com.xd.intl.payment.wallet.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.xd.intl.common.utils.TDSLogger;

import rx.Subscriber;
import rx.Observable;
import rx.functions.Action1;

public class PayClientConnect<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    final BillingClient billingClient;
    /**
     * Set by enqueue and cleared on the scheduler thread after the result is handled; clone starts
     * a new object with it false.
     */
    private boolean connecting = false;

    public PayClientConnect(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    public void cancel() {
       this.billingClient.endConnection();
    }

    @Override
    public PayFlowCall<T> clone() {
        return new PayClientConnect<T>(this.billingClient);
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("enqueue connect service begin");
        // A second enqueue before the setup answer arrives fails at once with code 9999 and a
        // fixed message, without touching the client.
        if(connecting){
            callback.onFail(9999, "未知错误");
            return;
        }

        connecting = true;

        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if(billingResult.getResponseCode() == 0) {
                            TDSLogger.i("onBillingSetupFinished connect success");
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult(billingResult, null);
                            callback.onSuccess(result);
                        }else {
                            TDSLogger.i("onBillingSetupFinished connect fail");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        // Cleared only after the callback returns, so an enqueue on this object
                        // made from inside the callback is still refused.
                        connecting = false;
                        subscriber.onNext(new Object());
                        subscriber.onCompleted();
                    }
                }).subscribeOn(realCallsingleThreadScheduler).observeOn(realCallsingleThreadScheduler).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSLogger.i("onBillingSetupFinished connect fail");
                        callback.onFail(9999, "未知错误");
                        // Cleared on the error path too, so a failed attempt does not block later
                        // enqueue calls on this object.
                        connecting = false;

                    }
                });


            }

            // Later disconnects are not reported to the callback and do not change connecting.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }
}
