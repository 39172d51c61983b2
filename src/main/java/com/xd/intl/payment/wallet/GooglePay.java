/*
 * Adapts the Play billing client to the IPay contract as RxJava observables. Each query,
 * acknowledge and consume call wraps one billing-client step in PayFlowEnQueueOnSubscribe and
 * PayFlowOnSubscribe. When the client is not ready at call time, that step is chained behind
 * connect(). The client reports purchase results to onPurchasesUpdated, which republishes them on
 * the subject handed to init. Purchases to finish are pushed into an internal serialized subject.
 * Its single-threaded handler acknowledges when needed, consumes, logs the outcome and requeues
 * failed attempts with a five-second delay.
 */
package com.xd.intl.payment.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SkusWrapper;
import com.xd.intl.payment.exceptions.PayFlowException;
import com.xd.intl.payment.models.ConsumePurchaseAction;
import com.xd.intl.payment.models.GooglePurchaseUpdateAction;
import com.xd.intl.payment.wallet.flow.PayClientAcknowledge;
import com.xd.intl.payment.wallet.flow.PayClientConnect;
import com.xd.intl.payment.wallet.flow.PayClientConsume;
import com.xd.intl.payment.wallet.flow.PayClientFetchProducts;
import com.xd.intl.payment.wallet.flow.PayClientQueryPurchase;
import com.xd.intl.payment.wallet.flow.PayFlowEnQueueOnSubscribe;
import com.xd.intl.payment.wallet.flow.PayFlowOnSubscribe;

import rx.functions.Func1;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import rx.functions.Action1;
import rx.Observable;

/**
 * Wraps the billing client behind IPay. init must run before any other method: billingClient stays
 * null until then, and every query, consume and acknowledge path calls billingClient.isReady() without a
 * null check. onPurchasesUpdated also needs the subject that init stores.
 */
public class GooglePay implements IPay, PurchasesUpdatedListener {
    private static long SERVICE_TIMEOUT_MILLS = 2000L;
    private final Application app;
    /**
     * Backed by one executor thread, so the queue handler in init and the result handlers of every
     * acknowledge-and-consume chain run one at a time in the order they are scheduled.
     */
    private final Scheduler singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Set only by init; onPurchasesUpdated emits to it, so a purchase update arriving before init
     * has nothing to emit to.
     */
    private PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject;
    BillingClient billingClient = null;
    /**
     * The serialized wrapper lets onNext come from the billing listener, from callers of
     * consumePurchaseInBackground and from the retry handler without overlapping. Being a
     * PublishSubject, it delivers nothing pushed before init subscribes to it.
     */
    private final SerializedSubject<ConsumePurchaseAction, ConsumePurchaseAction> acknowledgeAndConsumeSubject =
            new SerializedSubject<>(PublishSubject.create());

    private GooglePay() {
        this.app = null;
    }

    public GooglePay(Application application)
    {
        this.app = application;
    }

    @Override
    public void init(PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject) {
        // Registers this object as the listener, which is how launchBillingFlow results reach
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.purchaseUpdatePublishSubject = purchaseUpdatePublishSubject;
        // Subscribes once per init call; calling init a second time adds another subscriber, and
        // each later action would then be handled twice.
        acknowledgeAndConsumeSubject
                .observeOn(singleThreadScheduler)
                .subscribe(new Action1<ConsumePurchaseAction>() {
                       @Override
                       public void call(final ConsumePurchaseAction consumePurchaseAction) {
                           TDSLogger.i("----ack & consume finished---- thread_id:"+ Thread.currentThread().getId());

                           final String xdOrderId = consumePurchaseAction.xdOrderId;
                           final Purchase purchase = consumePurchaseAction.purchase;
                           final int delay = consumePurchaseAction.delay;

                           // With delay 0 the placeholder item is emitted at once. A retry sets
                           // delay 5, so acknowledge or consume starts about 5 s after the action
                           // was queued.
                           Observable<String> observable =
                                   Observable.just("wait")
                                           .delay(delay,TimeUnit.SECONDS);
                           // When isAcknowledged() is true the purchase goes straight to consume. Otherwise it
                           // is acknowledged first, and the string emitted by acknowledgePurchase
                           // becomes the consume token, so that step must emit the purchase token.
                           if (purchase.isAcknowledged()) {
                               observable = observable.flatMap(new Func1<String, Observable<String>>() {
                                   @Override
                                   public Observable<String> call(String s) {
                                       return consumePurchase(purchase.getPurchaseToken());
                                   }
                               });
                           } else {
                               observable = observable
                                       .flatMap(new Func1<String, Observable<String>>() {
                                           @Override
                                           public Observable<String> call(String s) {
                                               return acknowledgePurchase(purchase.getPurchaseToken());
                                           }
                                       })
                                       .flatMap(new Func1<String, Observable<? extends String>>() {
                                           @Override
                                           public Observable<? extends String> call(String ack) {
                                               return consumePurchase(ack);
                                           }
                                       });
                           }
                                // The success result is delayed again by the same amount. For a
                                // retry with delay 5, the success log comes about 10 s plus the
                                // billing call time after requeueing.
                                observable
                                       .delay(delay,TimeUnit.SECONDS)
                                .observeOn(singleThreadScheduler)
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String s) {
                                        // Logging here and in the error handler reads getSkus().get(0),
                                        // so getSkus() must hold at least one element or this throws.
                                        PaymentLogger.getInstance().consumePurchaseSuccess(purchase.getSkus().get(0),
                                                xdOrderId, purchase.getOrderId());

                                        TDSLogger.i("----ack & consume success---- thread_id:"+ Thread.currentThread().getId());

                                        TDSLogger.i("is main thread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        TDSLogger.i("----ack & consume fail----");
                                        PaymentLogger.getInstance().consumePurchaseFailed(purchase.getSkus().get(0),
                                                xdOrderId, throwable.getMessage(), purchase.getOrderId());

                                        // Only PayFlowException failures can be requeued; any
                                        // other throwable is logged here and the purchase is not
                                        // tried again.
                                        if (throwable instanceof PayFlowException) {
                                            PayFlowException payFlowException = (PayFlowException) throwable;
                                            // retry with a 5 second delay unless the result code is 8 or 5
                                            if (payFlowException.getResultCode() == 8
                                                    || payFlowException.getResultCode() == 5) {
                                                return;
                                            }
                                            // The requeued action keeps the original order id and
                                            // purchase object. There is no retry counter, so a
                                            // failure whose code is neither 8 nor 5 repeats
                                            // roughly every 10 s for as long as it persists.
                                            acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(xdOrderId, purchase, 5));
                                        }
                                    }
                                });
                       }
                   }, new Action1<Throwable>() {
                    // Reached when the queue handler above throws, for example on an action whose
                    // purchase is null; the subscription then ends and actions queued afterwards
                    // are no longer processed.
                    @Override
                    public void call(Throwable throwable) {
                        PaymentLogger.getInstance().consumePurchaseFailed("",
                                "", throwable.getMessage(), "");

                        TDSLogger.i("----ack & consume finished---- fail:"+throwable.getMessage());
                    }
                });
    }

    /**
     * The readiness check runs when connect() is called; the returned Observable.create is lazy,
     * so no connection is attempted until something subscribes.
     */
    @Override
    public Observable<? extends Object> connect() {
        TDSLogger.i("connect thread id:"+ Thread.currentThread().getId());

        // When already connected, this emits a newly constructed BillingResult rather than a real connection
        // result. Callers only chain on the emission and ignore its value.
        if (billingClient != null && billingClient.isReady()) {
            // already connected
            return Observable.just(new BillingResult());
        }

        // Passes the current billingClient, which is still null if init has not run.
        PayFlowEnQueueOnSubscribe connectSubscribe = new
                PayFlowEnQueueOnSubscribe<>(
                new PayClientConnect<>(
                        this.billingClient
                ));

        // pass in to PayFlowOnSubscribe
        return Observable.create(new PayFlowOnSubscribe<>(connectSubscribe));
    }

    /**
     * Always queries the "inapp" SKU type. For productIds [a, b], one SkusWrapper carries whatever
     * details the client returns for both.
     */
    @Override
    public Observable<SkusWrapper> queryWithProducts(List<String> productIds) {
        final SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(productIds)
                .setType("inapp");

        PayFlowEnQueueOnSubscribe payQueueSubscribe =
                new PayFlowEnQueueOnSubscribe<>(
                        new PayClientFetchProducts<>(
                                this.billingClient,
                                params.build()
                        ));
        // pass in to PayFlowOnSubscribe
        final Observable.OnSubscribe queryOnSubscribe = new PayFlowOnSubscribe<>(payQueueSubscribe);

        // Readiness is checked at call time, not at subscribe time; if the client disconnects in
        // between, the query is subscribed without reconnecting.
        if (this.billingClient.isReady()) {
            return Observable.create(queryOnSubscribe);
        } else {
            // When not ready, the query runs once for each item connect() emits, after the
            // connection step succeeds; a connect error reaches the subscriber and skips the
            // query.
            return connect()
                    .flatMap(new Func1<Object, Observable<SkusWrapper>>() {
                        @Override
                        public Observable<SkusWrapper> call(Object i) {
                            return Observable.create(queryOnSubscribe);
                        }
                    });
        }
    }

    @Override
    public Observable<SkuDetails> queryWithProduct(final String productId) {
        // Every emission is one SkuDetails, or null when nothing matched productId.
        return queryWithProducts(Collections.singletonList(productId))
                .map(new Func1<SkusWrapper, SkuDetails>() {
                    @Override
                    public SkuDetails call(SkusWrapper wrapper) {
                        List<SkuDetails> products = wrapper.skuDetailsList;
                        // Only the first product is used. A null or empty list logs an error and
                        // emits null, so subscribers receive a null item; startPayWithProduct turns
                        // it into a not-found error.
                        if (products != null && products.size() > 0) {
                            return wrapper.skuDetailsList.get(0);
                        }
                        TDSLogger.e("query by product id: \"" + productId
                                + "\" find empty SkuDetails, please check!");
                        return null;
                    }
                });
    }

    /**
     * Branches on the response code. Code 0 with a list emits one action per purchase, so an empty
     * list emits nothing. Code 1 emits a single action with a null purchase. Every other case also
     * emits one null-purchase action, including code 0 with a null list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // billingResult ok
        if (billingResult.getResponseCode() == 0
            && purchases != null) {
            // handle purchase
            TDSLogger.i("------ purchase success ------");
            for (Purchase purchase : purchases) {
                TDSLogger.i("purchase success:[" + purchase.toString() + "]");

                purchaseUpdatePublishSubject
                        .onNext(
                                new GooglePurchaseUpdateAction(billingResult, purchase)
                        );
            }
        } else if (billingResult.getResponseCode() == 1) {
            // The user canceled the purchase flow.
            TDSLogger.i("------ purchase user canceled ------");

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");
                }
            }
            // notify subscribers
            purchaseUpdatePublishSubject
                    .onNext(
                            new GooglePurchaseUpdateAction(billingResult, null)
                    );
        } else {
            // handle any other error codes
            TDSLogger.i("------ handle any other error codes ------" + billingResult.getDebugMessage()+", code:"+billingResult.getResponseCode());

            if (purchases!=null) {
                for (Purchase purchase : purchases) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");
                    // Only purchases in state 2 are queued from this branch, with an empty order
                    // id and no delay; the rest are only logged.
                    if (purchase.getPurchaseState() == 2) {
                        // add to acknowledgeAndConsume
                        acknowledgeAndConsumeSubject.onNext(
                                new ConsumePurchaseAction("", purchase, 0)
                        );
                    }
                }
            }

            // notify subscribers
            purchaseUpdatePublishSubject
                    .onNext(
                            new GooglePurchaseUpdateAction(billingResult, null)
                    );
        }
    }

    /**
     * The type argument is not read; the query is always built for "inapp".
     */
    @Override
    public Observable<Purchase.PurchasesResult> queryPurchases(String type) {
        PayFlowEnQueueOnSubscribe subscribe = new PayFlowEnQueueOnSubscribe<>(
                new PayClientQueryPurchase<>(
                        this.billingClient,
                        "inapp")
    );

        final Observable.OnSubscribe query = new
                PayFlowOnSubscribe<>(subscribe);

        // Same call-time readiness pattern as queryWithProducts: query directly when ready,
        // otherwise connect first.
        if (this.billingClient.isReady()) {
            return Observable.create(query);
        } else {
            return connect()
                    .flatMap(new Func1<Object, Observable<? extends Purchase.PurchasesResult>>() {
                        @Override
                        public Observable<? extends Purchase.PurchasesResult> call(Object i) {
                            return Observable.create(query);
                        }
                    });
        }
    }

    /**
     * Passes an empty type, which queryPurchases does not read anyway.
     */
    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases()
    {
        return queryPurchases("")
                .map(new Func1<Purchase.PurchasesResult, List<PurchaseDetails>>() {
                    @Override
                    public List<PurchaseDetails> call(Purchase.PurchasesResult data) {
                        List<PurchaseDetails> details = new ArrayList<>();
                        // A null purchase list maps to an empty list rather than an error, so
                        // subscribers always get a non-null list.
                        if (data.getPurchasesList() != null) {
                            for (Purchase purchase : data.getPurchasesList()) {
                                details.add(new PurchaseDetails.Builder(purchase).build());
                            }
                        }
                        return details;
                    }
                });
    }

    /**
     * Emits a String on success; the acknowledge-and-consume chain in init only uses this emission
     * to trigger its success log.
     */
    public Observable<String> consumePurchase(String purchaseToken) {
        // Parameters are built when the method is called, so the token is fixed before any
        // subscription.
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        PayFlowEnQueueOnSubscribe subscribe = new PayFlowEnQueueOnSubscribe<>(
                new PayClientConsume<>(
                        this.billingClient,
                        consumeParams)
        );
        final Observable.OnSubscribe ack = new
                PayFlowOnSubscribe<>(subscribe);

        // Ready at call time means consume directly; otherwise it waits for connect() to emit
        // before consuming.
        if (this.billingClient.isReady()) {
            return Observable.create(ack);
        } else {
            return connect()
                    .flatMap(new Func1<Object, Observable<? extends String>>() {
                        @Override
                        public Observable<? extends String> call(Object i) {
                            return Observable.create(ack);
                        }
                    });
        }

    }

    /**
     * Its emitted String is passed straight to consumePurchase in the init chain.
     */
    public Observable<String> acknowledgePurchase(String purchaseToken) {
        final AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        PayFlowEnQueueOnSubscribe subscribe = new PayFlowEnQueueOnSubscribe<>(
                new PayClientAcknowledge<>(
                        this.billingClient,
                        params)
        );
        final Observable.OnSubscribe ack = new
                PayFlowOnSubscribe<>(subscribe);

        if (this.billingClient.isReady()) {
            return Observable.create(ack);
        } else {
            return connect()
                    .flatMap(new Func1<Object, Observable<? extends String>>() {
                        @Override
                        public Observable<? extends String> call(Object i) {
                            return Observable.create(ack);
                        }
                    });
        }
    }

    /**
     * Runs the product query, then launches the billing flow inside map. The launch therefore
     * happens on whatever thread delivers the query result, and the final purchase arrives later
     * through onPurchasesUpdated.
     */
    @Override
    public Observable<PayResult> startPayWithProduct(Activity activity, final String productId, String userId) {

        return queryWithProduct(productId)
                .map(new Func1<SkuDetails, PayResult>() {
                    @Override
                    public PayResult call(SkuDetails skuDetails) {
                        if (skuDetails == null) {
                            // 4 = ITEM_UNAVAILABLE
                            throw new PayFlowException(4, "product not found: " + productId);
                        }
                        final BillingFlowParams.Builder flowParamsBuilder =
                                BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails);

                        if (userId != null && !TextUtils.isEmpty(userId)) {
                            TDSLogger.i("startPayWithProduct userId:"+ userId);
                            flowParamsBuilder.setObfuscatedAccountId(userId);
                        }

                        BillingFlowParams flowParams = flowParamsBuilder.build();

                        // start pay
                        BillingResult billingResult =
                                billingClient.launchBillingFlow(activity, flowParams);

                        TDSLogger.i("billingResult:"+billingResult.getDebugMessage()+" code:"+billingResult.getResponseCode());

                        // The PayResult holds only the value returned by launchBillingFlow, not the later purchase
                        // outcome.
                        return new PayResult(billingResult);
                    }
                });
    }

    /**
     * Only purchases with getPurchaseState() == 1 are queued, with delay 0; any other state is logged and
     * dropped. The error branch of onPurchasesUpdated queues state 2 instead.
     */
    @Override
    public void consumePurchaseInBackground(String xdOrderId, Purchase purchase) {

        // Details rebuilt from a token (bridge restore, stored transactions) carry no purchase.
        if (purchase == null) {
            return;
        }

        TDSLogger.i("consumePurchaseInBackground:" +
                purchase.getPurchaseToken()+ " purchase state:"+purchase.getPurchaseState());

        // only process purchases in state 1
        if (purchase.getPurchaseState()
                == 1) {
            TDSLogger.i("consumePurchaseInBackground 111");

            // add to acknowledgeAndConsume
            acknowledgeAndConsumeSubject.onNext(
                    new ConsumePurchaseAction(xdOrderId, purchase, 0)
            );
        }
    }

    /**
     * Returns the Application passed to the constructor; init builds the billing client from it,
     * so a null Application reaches the builder unchanged.
     */
    @Override
    public Context getAppContext() {
        return this.app;
    }

    /**
     * Returns false before init, while the client is still null, as well as whenever isReady() is false.
     */
    @Override
    public boolean isReady() {
        return this.billingClient != null && this.billingClient.isReady();
    }
}
