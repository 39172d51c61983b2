/*
 * Lists the purchases the BillingClient currently holds for one SKU type and delivers them to a
 * PayFlowCallback. The queryPurchasesAsync response is handled on this object's single-thread
 * scheduler. Response code 0 packs the result and the list into a Purchase.PurchasesResult, which
 * is carried as the success payload, while other codes go to onFail. Unlike the other calls here,
 * the error handler passes the exception's message instead of a fixed text.
 */
package com.xd.intl.payment.wallet.flow;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.xd.intl.common.utils.TDSLogger;

import rx.Subscriber;

import java.util.List;
import rx.Observable;
import rx.functions.Action1;

public class PayClientQueryPurchase<T> extends PayFlowBaseCall<T> implements PayFlowCall<T>  {

    private final BillingClient mBillingClient;
    /**
     * Passed straight to queryPurchasesAsync, so it must be one of BillingClient.SkuType's values,
     * such as INAPP or SUBS.
     */
    private final String querySkuType;


    public PayClientQueryPurchase(BillingClient billingClient, String querySkuType){
        this.mBillingClient = billingClient;
        this.querySkuType = querySkuType;
    }

    @Override
    public void cancel() {
        this.mBillingClient.endConnection();
    }

    @Override
    public PayFlowCall<T> clone() {
        // Copies share the client and SKU type; only the scheduler differs.
        return new PayClientQueryPurchase<>(this.mBillingClient, this.querySkuType);
    }

    @Override
    public void enqueue(final PayFlowCallback<T> callback) {
        TDSLogger.i("query purchase sync begin");
        // With a null client nothing is queried and neither callback method is invoked.
        if (mBillingClient != null) {
            mBillingClient.queryPurchasesAsync(querySkuType, new PurchasesResponseListener() {

                @Override
                public void onQueryPurchasesResponse(@NonNull final BillingResult tempBillingResult
                        , @NonNull final List<Purchase> tempResultList) {
                    Observable.create(new Observable.OnSubscribe<Object>() {
                        @Override
                        public void call(Subscriber<? super Object> s) {
                            if(tempBillingResult.getResponseCode() == 0) {
                                TDSLogger.i(
                                        "query purchase sync success, purchase size: " + tempResultList.size());
                                // PurchasesResult bundles the response and the list, so the
                                // receiver reads both from one payload object.
                                Purchase.PurchasesResult purchaseWrapper = new Purchase.PurchasesResult(tempBillingResult, tempResultList);
                                callback.onSuccess(new PayFlowArbiter.PayFlowResult(tempBillingResult, purchaseWrapper));

                            } else {
                                TDSLogger.e("query purchase sync failed: " + tempBillingResult.getDebugMessage());
                                callback.onFail(tempBillingResult.getResponseCode(), tempBillingResult.getDebugMessage());
                            }
                            // One placeholder item, then completion; the payload has already gone
                            // through the callback.
                            s.onNext(new Object());
                            s.onCompleted();
                        }
                    }).subscribeOn(realCallsingleThreadScheduler).observeOn(realCallsingleThreadScheduler).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object object) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            String msg = "query purchase sync failed: " + throwable.getMessage();
                            TDSLogger.e(msg);
                            // Code 9999 is paired with the exception message, which may be null,
                            // and then the text ends in "null".
                            callback.onFail(9999, msg);
                        }
                    });
                }
            });
        }
    }
}
