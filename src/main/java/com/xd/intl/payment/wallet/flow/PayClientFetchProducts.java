/*
 * Queries product details for the SKUs in a SkuDetailsParams and hands them to a PayFlowCallback.
 * When querySkuDetailsAsync answers, the response is handled on this object's single-thread
 * scheduler. Response code 0 wraps the returned SkuDetails list in a SkusWrapper and sends it as
 * the success payload. Any other code is forwarded to onFail with the library's debug message. The
 * library needs the client connected before this query, which PayClientConnect provides.
 */
package com.xd.intl.payment.wallet.flow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.entities.SkusWrapper;

import rx.Subscriber;

import java.util.List;
import rx.Observable;
import rx.functions.Action1;

public class PayClientFetchProducts<T> extends PayFlowBaseCall<T> implements PayFlowCall<T> {

    final BillingClient billingClient;
    final SkuDetailsParams skuDetailsParams;

    public PayClientFetchProducts(BillingClient billingClient, SkuDetailsParams skuDetailsParams) {
        this.billingClient = billingClient;
        this.skuDetailsParams = skuDetailsParams;
    }


    @Override
    public void cancel() {
        // Ends the shared client's connection, so a later query on the same client needs a new
        // connect first.
        this.billingClient.endConnection();
    }

    @Override
    public PayFlowCall<T> clone() {
        // New object with the same client and params, and a fresh scheduler from the base
        // constructor.
        return new PayClientFetchProducts<>(this.billingClient, this.skuDetailsParams);
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("enqueue query products begin");
        this.billingClient.querySkuDetailsAsync(this.skuDetailsParams, new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {

                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if(billingResult.getResponseCode() == 0) {
                            TDSLogger.i("fetch SkuDetailsResponse success");
                            // The list is wrapped as received; it is not filtered or checked for
                            // emptiness here.
                            SkusWrapper skusWrapper = new SkusWrapper(list);
                            PayFlowArbiter.PayFlowResult<T> result = new PayFlowArbiter.PayFlowResult(billingResult, skusWrapper);
                            callback.onSuccess(result);
                        }else {
                            TDSLogger.i("fetch SkuDetailsResponse error");
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }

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
                        // Any exception from the block above, including one from the callback,
                        // becomes onFail with code 9999 and a fixed message.
                        callback.onFail(9999, "未知错误");
                    }
                });


            }
        });
    }
}
