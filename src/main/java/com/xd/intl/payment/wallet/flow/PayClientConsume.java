/*
 * Consumes a purchase through BillingClient.consumeAsync and reports the result to a
 * PayFlowCallback. The library's answer is handed onto this object's single-thread scheduler.
 * Response code 0 gives onSuccess with a result carrying the token the library returned, and other
 * codes give onFail with the code and debug message. Exceptions in that block, including ones
 * thrown by the callback, end in onFail with code 9999.
 */
package com.xd.intl.payment.wallet.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.xd.intl.common.utils.TDSLogger;

import rx.Subscriber;
import rx.Observable;
import rx.functions.Action1;

public class PayClientConsume<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    private final BillingClient billingClient;
    private final ConsumeParams consumeParams;

    private PayClientConsume(){
        billingClient = null;
        consumeParams = null;
    }

    public PayClientConsume(BillingClient billingClient, ConsumeParams params){
        this.billingClient = billingClient;
        this.consumeParams = params;
    }

    @Override
    public void cancel() {
        // Ends the connection of the shared BillingClient, which every call built on the same
        // client relies on.
        this.billingClient.endConnection();
    }

    @Override
    public PayFlowCall<T> clone() {
        // Shares client and params with the original; only the scheduler is new.
        return new PayClientConsume<T>(this.billingClient, this.consumeParams);
    }


    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("consume process:" + Thread.currentThread().getId());
        this.billingClient.consumeAsync(this.consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, final String outToken) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {

                        if(billingResult.getResponseCode() == 0) {
                            // outToken is the token the library passed back for this consume, not
                            // a value read from consumeParams.
                            TDSLogger.i("consume success token:[" + outToken + "]");
                            callback.onSuccess(new PayFlowArbiter.PayFlowResult(billingResult, outToken));
                        }else {
                            // The failure log carries the response code and debug message instead
                            // of the token.
                            TDSLogger.i("consume fail token:[" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "]");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }


                        // A single placeholder item lets the empty onNext action run before
                        // completion.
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
                    }
                });
            }
        });
    }
}
