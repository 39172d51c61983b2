/*
 * Acknowledges a Google Play purchase through a BillingClient and reports the outcome to a
 * PayFlowCallback. enqueue passes the stored params to acknowledgePurchase. When the library
 * answers, the result is moved onto this object's single-thread scheduler. There, response code 0
 * (BillingResponseCode.OK) becomes onSuccess, and any other code becomes onFail with the library's
 * code and debug message. cancel and clone work on the shared BillingClient reference, not on a
 * connection owned by this object.
 */
package com.xd.intl.payment.wallet.flow;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.xd.intl.common.utils.TDSLogger;

import rx.Subscriber;
import rx.Observable;
import rx.functions.Action1;

public class PayClientAcknowledge<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    AcknowledgePurchaseParams acknowledgePurchaseParams;
    BillingClient billingClient;

    public PayClientAcknowledge(BillingClient billingClient, AcknowledgePurchaseParams acknowledgePurchaseParams){

        this.billingClient = billingClient;
        this.acknowledgePurchaseParams = acknowledgePurchaseParams;
    }

    @Override
    public void cancel() {
        // Ends the connection of the shared BillingClient, which affects every call built on the
        // same client, not just this one.
        billingClient.endConnection();
    }

    @Override
    public PayFlowCall<T> clone() {

        // The copy shares the same client and params but gets a new scheduler from the base
        // constructor.
        return new PayClientAcknowledge<T>(this.billingClient, this.acknowledgePurchaseParams);
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("acknowledge process:" + Thread.currentThread().getId());
        this.billingClient.acknowledgePurchase(this.acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // 0 is BillingResponseCode.OK; every other code is passed to onFail
                        // unchanged, together with the debug message.
                        if(billingResult.getResponseCode() == 0) {
                            TDSLogger.i("acknoledge success:[]");
                            // The success payload is whatever acknowledgePurchaseParams.getPurchaseToken()
                            // returns.
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult(billingResult, acknowledgePurchaseParams.getPurchaseToken());
                            callback.onSuccess(result);
                        }else {
                            TDSLogger.i("acknoledge fail:[]");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        // Emits one placeholder item and completes, so the empty onNext action
                        // runs and the chain finishes after the callback has been invoked above.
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
                        // Reached when the create block throws, including an exception raised by
                        // the callback itself, so a callback may receive onFail after it was
                        // already invoked.
                        callback.onFail(9999, "未知错误");
                    }
                });

            }
        });
    }
}
