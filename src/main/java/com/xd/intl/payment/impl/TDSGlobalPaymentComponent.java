/*
 * Drives in-app purchases through Google Play Billing and reports each purchase token to a payment
 * backend. startPaymentProcess connects to billing, looks up the SKU and creates a server order.
 * It then either offers an unconsumed purchase with an empty order id for redemption or launches
 * the billing flow. Billing results arrive on purchaseUpdatePublishSubject, which WalletManager
 * feeds, and successful ones go to submitOrder to upload the token. A failed upload is pushed onto
 * dealLegacyOrderPublishSubject and retried by submitOrderInternal after a five-second delay. The
 * one paymentCallback field holds the payment in flight and is cleared when a flow ends, while
 * processingPurchaseMap and promotionTokenSet keep tokens from being handled twice.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.error.ErrorHandlerImpl;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SkusWrapper;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.exceptions.NoPaymentCallbackException;
import com.xd.intl.payment.models.DealLegacyOrderAction;
import com.xd.intl.payment.models.GooglePurchaseUpdateAction;
import com.xd.intl.payment.models.PaymentService;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.WalletManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import skynet.Skynet;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import skynet.RxJavaCallAdapterFactory;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Action0;

/**
 * Process-wide singleton. Every field here is shared by all callers, and a new payment replaces
 * paymentCallback, so only one payment flow is tracked at a time.
 */
public class TDSGlobalPaymentComponent {

    /**
     * Initialization-on-demand holder: the instance is built the first time getInstance runs, and
     * JVM class initialization makes that creation thread-safe without locking.
     */
    private final static class Holder {
        private final static TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    public static TDSGlobalPaymentComponent getInstance() {
        return TDSGlobalPaymentComponent.Holder.INSTANCE;
    }

    /**
     * Message of the RuntimeException that lostOrderSupply throws when it finds nothing to supply.
     * Its error handler compares the message with this constant to tell that case from real
     * failures, so both uses must stay the same constant.
     */
    private static final String NO_PURCHASE = "no purchase";

    /**
     * 是否已经初始化过
     */
    public boolean initialized = false;

    /**
     * Stays null if WalletManager creation or init throws in init. The methods that use it check
     * for null and then return an error Observable, report an error, or do nothing.
     */
    private WalletManager walletManager;

    /**
     * Assigned only in init. createInternalOrder, createInlinePayOrder, queryOrderStatus,
     * queryGameProductSkuInfo and uploadPayCertificate call it directly, so init must have run
     * before any of them.
     */
    private PaymentService paymentService;

    /** 当前支付流程对应的Activity **/
    private WeakReference<Activity> currentPayActivityReference;

    /** 支付回调 **/
    private XDGPaymentCallback<Object> paymentCallback;

    /** 支付状态更新事件队列 **/
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;

    /** 履约ACtion队列 **/
    private final PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject = PublishSubject.create();

    /** 待履约的action队列 **/
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject = PublishSubject.create();

    /** 兑换过的promotion记录，purchaseToken集合 **/
    private final Set<String> promotionTokenSet = new HashSet<>();

    /** 当前正在处理的订单，purchaseToken列表 **/
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();

    /**
     * Price of the last SKU looked up by submitOrder, in currency units rounded to two decimals,
     * and sent with the success event. If the SKU lookup returns null, it keeps the value from the
     * previous payment.
     */
    private double skuDetailsPrice = 0;

    /**
     * Currency code that pairs with skuDetailsPrice. It is overwritten only when submitOrder gets
     * non-null SKU details and otherwise keeps "USD" or the previous value.
     */
    private String skuDetailsCurrency = "USD";

    /**
     * The subject is replaced on every call, even when setup has already run, so a later call
     * sends all prepare and order-update actions to the new subject. startPaymentProcess,
     * submitOrder and lostOrderSupply emit on it without a null check, so this overload must be
     * the one used before payments.
     */
    public void init(PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject) {
        this.tdsPurchaseUpdatePublishSubject = tdsPurchaseUpdatePublishSubject;
        init();
    }

    /**
     * One-time setup. The flag is set before any work, so a throw later in setup does not cause a
     * second attempt. The wallet receives purchaseUpdatePublishSubject before
     * listenToPurchaseUpdate subscribes, and a PublishSubject does not replay, so updates emitted
     * in that gap would not reach the listener.
     */
    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        initOSSWebSchemeApi();
        try {
            // A failure here is logged and swallowed so that initialization still completes.
            // Billing calls then take their walletManager == null branches.
            walletManager = WalletManager.getInstance(LifeUtil.getApp());
            walletManager.init(purchaseUpdatePublishSubject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            TDSLogger.w("init WalletManager error: " + throwable.getMessage());
        }
        paymentService = new PaymentService("tds");
        listenToPurchaseUpdate();
        listenToLegacyOrder();
    }

    /**
     * Builds a Retrofit client that logs full request and response bodies, parses with Gson and
     * maps call errors through ErrorHandlerImpl in the Rx call adapter. It registers the client
     * with Skynet under "xdg_oss_retrofit", so code that fetches it must use that exact key.
     */
    private void initOSSWebSchemeApi() {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Sent to the host list (HostManager) like the game-server calls, not to the base URL below.
        okBuilder.addInterceptor(new ChangeHostInterceptor()).addInterceptor(loggingInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);
        Retrofit httpRetrofitOSS = new Retrofit.Builder()
                .baseUrl("https://website.xdcdn.net/")
                .client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xdg_oss_retrofit", httpRetrofitOSS);
    }

    /**
     * The delay applies to each action separately, so every queued legacy order is retried five
     * seconds after it was queued. submitOrderInternal queues the same order again whenever its
     * upload fails, so an order keeps cycling until an upload succeeds.
     */
    private void listenToLegacyOrder() {
        dealLegacyOrderPublishSubject.delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DealLegacyOrderAction>() {
                            @Override
                            public void call(DealLegacyOrderAction action) {
                                submitOrderInternal(action.legacyOrder);
                            }

                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throw new RuntimeException(throwable);
                            }
                        });
    }

    /**
     * Receives billing results from WalletManager on the main thread and branches on the Play
     * Billing response code: 0 OK, 1 user canceled, 7 item already owned, anything else is an
     * error. Each branch finishes or hands on the payment stored in paymentCallback.
     */
    private void listenToPurchaseUpdate() {
        purchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GooglePurchaseUpdateAction>() {
                            @Override
                            public void call(final GooglePurchaseUpdateAction action) {
                                final Purchase purchase = action.purchase;
                                TDSLogger.i("---- listenToPurchaseUpdate ----");
                                // The bank order id is logged before the callback check, so it is
                                // recorded even for updates that are then ignored.
                                if (purchase != null) {
                                    PaymentLogger.getInstance().setPaymentProcessBankTradeNo(purchase.getOrderId());
                                }
                                // With no payment in flight the update is only logged. The
                                // purchase stays unconsumed and can later be picked up by
                                // checkPromotion or lostOrderSupply, which query owned purchases.
                                if (paymentCallback == null) {
                                    TDSLogger.i("不该出现的异常");
                                    return;
                                }

                                if (action.billingResult.getResponseCode() == 0) {
                                    TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.OK");
                                    // Only the first SKU of the purchase is compared with the
                                    // pending order's product. A null purchase or a different
                                    // product reports -1 and leaves paymentCallback set.
                                    if (purchase != null && paymentCallback.originOrderInfo != null && paymentCallback.originOrderInfo.productId.equals(purchase.getSkus().get(0))) {
                                        if (EnvHelper.isLogDebuggable()) {
                                            TDSLogger.d("update action --> purchase: " + purchase);
                                        }
                                        PaymentLogger.getInstance().receivePurchaseToken();
                                        // Passing false as isSupplyOrder means a token already in
                                        // processingPurchaseMap is refused with -3 instead of
                                        // being uploaded again.
                                        submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误"), null);
                                    }
                                } else if (action.billingResult.getResponseCode() == 1) {
                                    TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");
                                    // The saved incomplete transaction is dropped on cancel
                                    // because nothing was bought, so there is nothing to upload
                                    // later.
                                    IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                                    paymentCallback = null;
                                } else if (action.billingResult.getResponseCode() == 7) {
                                    TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                                    // The product is already owned, so lostOrderSupply looks for
                                    // an owned, unprocessed purchase of the same product and
                                    // submits it as a supply order. paymentCallback stays set
                                    // because that path reports the result and clears it.
                                    lostOrderSupply(paymentCallback);
                                } else {
                                    // For any other code, the incomplete transaction is removed
                                    // before the result is reported. Code 2 maps to result -2
                                    // (network) and every other code maps to -1.
                                    IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                    // 2 = SERVICE_UNAVAILABLE
                                    if (action.billingResult.getResponseCode() == 2) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "网络错误"), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误"), null);
                                    }
                                    TDSLogger.i("listenToPurchaseUpdate BillingResponseCode Other Error");
                                    paymentCallback = null;
                                }
                            }
                        }
                        ,
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                if (throwable instanceof NoPaymentCallbackException) {
                                }
                                // A failed update ends this subscription: the waiting payment hears
                                // of it, and later updates get a new listener.
                                if (paymentCallback != null) {
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误:" + throwable.getMessage()), null);
                                    paymentCallback = null;
                                }
                                listenToPurchaseUpdate();
                            }
                        }
                );

    }

    /**
     * Convenience overload for one-time in-app products.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase("inapp");
    }

    /**
     * Any type other than exactly "inapp" is sent as "subs", so "SUBS" and "" both query
     * subscriptions. An uninitialized component or a missing wallet returns an error Observable
     * instead of throwing.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase(String skuType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        if (!skuType.equals("inapp")) {
            skuType = "subs";
        }
        if (walletManager != null) {
            return walletManager.queryPurchases(skuType)
                    .map(new Func1<Purchase.PurchasesResult, List<PurchaseDetails>>() {
                        @Override
                        public List<PurchaseDetails> call(Purchase.PurchasesResult purchasesResult) {
                            // 0 = BillingResponseCode.OK
                            if (purchasesResult.getResponseCode() != 0) {
                                // A non-OK billing response is thrown inside map, which RxJava
                                // turns into onError on the returned Observable, with the billing
                                // debug message as the error text.
                                throw new RuntimeException(purchasesResult.getBillingResult().getDebugMessage());
                            }
                            List<PurchaseDetails> all = new ArrayList<>();
                            // A null purchases list gives an empty result list rather than an
                            // error.
                            if (purchasesResult.getPurchasesList() != null) {
                                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                    all.add(new PurchaseDetails.Builder(purchase).build());
                                }
                            }
                            return all;
                        }
                    });
        } else {
            return Observable.error(new RuntimeException("Google billing client plugin not found."));
        }
    }

    /**
     * Asks the user whether to redeem an already-owned purchase. Confirming uploads it through
     * submitOrder as a normal, non-supply order. If building or showing the dialog throws, only
     * the toast is dismissed and the error logged, so no payment result is reported.
     */
    private void showPromotionExchangeDialog(Activity activity, final PurchaseDetails purchaseDetails) {
        try {
            PromotionExchangeDialog.newInstance(
                    Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    new AbstractAlertDialog.AlertClickCallback() {
                        @Override
                        public void onLeftClick() {
                            // Declining reports result code 1, the same code that user
                            // cancellation uses in listenToPurchaseUpdate.
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                        }

                        @Override
                        public void onRightClick() {
                            XDGOrderInfo originOrderInfo = paymentCallback.originOrderInfo;
                            if (originOrderInfo != null) {
                                // Flags the pending order as a promotion redemption before it is
                                // uploaded. The flag is set on the same object that
                                // paymentCallback and submitOrder read.
                                originOrderInfo.promotion = true;
                            }
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, paymentCallback, false);
                        }
                    }
            ).show(activity.getFragmentManager(), PromotionExchangeDialog.TAG);
        } catch (Exception e) {
            TDSToastManager.instance().dismiss();
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * Launches the billing flow for the product. The PayResult here only says whether the flow
     * started; the purchase outcome arrives later through purchaseUpdatePublishSubject and is
     * handled in listenToPurchaseUpdate.
     */
    private void startGooglePay(final Activity activity, String productId) {
        if (walletManager != null) {
            walletManager.startPayWithProduct(activity, productId, "")
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PayResult>() {
                        @Override
                        public void call(PayResult result) {
                            TDSLogger.i("pay with product start");
                            // Launch failure codes map to payment results: 2 becomes -2, 7 becomes
                            // 2, and any other non-zero code becomes -1. The payment then ends and
                            // paymentCallback is cleared.
                            if (result.billingResult.getResponseCode() != 0) {
                                int errorCode = -1;
                                TDSLogger.i("pay with product error");
                                // 2 = SERVICE_UNAVAILABLE, 7 = ITEM_ALREADY_OWNED
                                if (result.billingResult.getResponseCode() == 2) {
                                    TDSLogger.i("pay with product SERVICE_UNAVAILABLE");
                                    errorCode = -2;
                                } else if (result.billingResult.getResponseCode() == 7) {
                                    errorCode = 2;
                                }
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(errorCode, "启动购买失败:未知错误"), null);
                                paymentCallback = null;
                            } else {
                                PaymentLogger.getInstance().callPaymentPage();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Connection and DNS failures are reported as -2 (network); every
                            // other throwable is reported as -1, with its message appended.
                            if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + throwable.getMessage()), null);
                            } else {
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + throwable.getMessage()), null);
                            }
                            paymentCallback = null;
                        }
                    });
        } else {
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败: Google billing client plugin not found."), null);
        }
    }


    /**
     * 创建内部订单
     *
     * @param roleId    角色id
     * @param serverId  服务器id
     * @param payType   支付类型
     * @param currency  货币类型
     * @param orderType 订单类型
     * @param ext 透传参数
     */
    public Observable<CheckPayResult> createInternalOrder(
            String roleId,
            String serverId,
            int payType,
            String currency,
            int orderType,
            final String gameOrderId,
            int useBalanceTid,
            final String productId,
            String ext,
            String xdUserId,
            String xdOrderNo,
            String eventSessionId) {
        // Logs the order-creation attempt before the request goes out, so it is recorded even if
        // the request fails.
        PaymentLogger.getInstance().createOrder();
        return paymentService
                .createInternalOrder(
                        roleId,
                        serverId,
                        payType,
                        currency,
                        orderType,
                        gameOrderId,
                        useBalanceTid,
                        productId,
                        ext,
                        xdUserId,
                        xdOrderNo,
                        eventSessionId
                )
                .map(new Func1<CheckPayResult, CheckPayResult>() {
                    @Override
                    public CheckPayResult call(final CheckPayResult checkPayResult) {
                        return checkPayResult;
                    }
                })
                .onErrorResumeNext(
                        new Func1<Throwable, Observable<? extends CheckPayResult>>() {
                            // Logs the failure with the XDGError code and detail message, or "-1"
                            // and the plain message for other throwables. It then passes the same
                            // error on so callers still see the failure.
                            @Override
                            public Observable<? extends CheckPayResult> call(Throwable throwable) {
                                TDSLogger.e("createInternalOrder error: " + throwable.getMessage());
                                if (throwable instanceof XDGError) {
                                    XDGError error = (XDGError) throwable;
                                    PaymentLogger.getInstance().orderCreateFailed(Integer.toString(error.getCode()), error.getDetailDebugMsg());
                                } else {
                                    PaymentLogger.getInstance().orderCreateFailed("-1", throwable.getMessage());
                                }
                                return Observable.error(throwable);
                            }
                        }
                );
    }

    /**
     * Passes its arguments straight to PaymentService without logging, so init must have run first
     * for paymentService to exist.
     */
    public Observable<CheckPayResult> createInlinePayOrder(
            String roleId,
            String serverId,
            int payType,
            String currency,
            int orderType,
            final String gameOrderId,
            int useBalanceTid,
            final String productId,
            String ext,
            String xdUserId,
            String subChannelCode,
            String region) {
        return paymentService
                .createInlinePayOrder(
                        roleId,
                        serverId,
                        payType,
                        currency,
                        orderType,
                        gameOrderId,
                        useBalanceTid,
                        productId,
                        ext,
                        xdUserId,
                        subChannelCode,
                        region
                );
    }

    /**
     * Entry point for a purchase. The callback must carry originOrderInfo, and init(subject) must
     * have run because the START action is emitted on tdsPurchaseUpdatePublishSubject. The call
     * replaces any earlier paymentCallback and current Activity.
     */
    public void startPaymentProcess(Activity activity, final String productId, final XDGPaymentCallback<Object> paymentCallback) {

        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "payment module not initialized yet");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        if (this.currentPayActivityReference != null) {
            // Releases the reference kept for the earlier payment. The weak reference lets the
            // Activity be garbage-collected if it is destroyed mid-payment.
            this.currentPayActivityReference.clear();
        }
        this.currentPayActivityReference = new WeakReference<>(activity);
        this.paymentCallback = paymentCallback;

        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;

        // Built now from the order info, but it is stored in IncompleteTransactionManager only
        // just before the billing flow starts, after the server trade number has been set on it.
        final IncompleteTransactionBean incompleteTransactionBean = new IncompleteTransactionBean(orderInfo);

        if (walletManager != null) {
            walletManager.connect()
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs when the chain is subscribed, before the billing connection, so
                            // the START stage is emitted at once. The matching END comes later
                            // from submitOrder's duplicate check or from lostOrderSupply.
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(new WeakReference<>(activity), Constants.PurchasePrepareStage.START));
                        }
                    })
                    .flatMap(new Func1<Object, Observable<SkuDetails>>() {
                        @Override
                        public Observable<SkuDetails> call(Object o) {
                            if (walletManager != null) {
                                return walletManager.queryWithProduct(productId);
                            }
                            // Emitting null lets the chain go on without SKU details; the order is
                            // then created with currency "USD".
                            return Observable.just(null);
                        }
                    })
                    .flatMap(new Func1<SkuDetails, Observable<CheckPayResult>>() {
                        @Override
                        public Observable<CheckPayResult> call(SkuDetails skuDetails) {
                            // The pay type is fixed at 2 and the balance id at 0, and the currency
                            // comes from the Play SKU. orderInfo.orderId is sent as the order
                            // number and may be replaced just below by the server's trade number.
                            return createInternalOrder(
                                    orderInfo.roleId,
                                    orderInfo.serverId,
                                    2,
                                    skuDetails == null ? "USD" : skuDetails.getPriceCurrencyCode(),
                                    orderInfo.orderType,
                                    orderInfo.gameOrderId,
                                    0,
                                    orderInfo.productId,
                                    orderInfo.ext,
                                    GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                                    orderInfo.orderId,
                                    PaymentLogger.getInstance().getEvent_session_id()
                            );
                        }
                    })
                    .flatMap(new Func1<CheckPayResult, Observable<PurchaseDetails>>() {
                        @Override
                        public Observable<PurchaseDetails> call(CheckPayResult checkPayResult) {
                            if (checkPayResult != null) {
                                //保存未完成订单-start
                                incompleteTransactionBean.setXdTradeNo(checkPayResult.tradeNo);
                                if (paymentCallback.originOrderInfo != null) {
                                    // The server trade number overwrites originOrderInfo.orderId.
                                    // submitOrder later sends that field as the xdOrderId of the
                                    // upload, and successful uploads also use it for consumption.
                                    paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                                }
                                PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                                PaymentLogger.getInstance().orderCreateSuccess();
                                //保存未完成订单-end
                                //查询优惠兑换
                                return checkPromotion(productId);
                            } else {
                                PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                            }
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PurchaseDetails>() {
                                @Override
                                public void call(PurchaseDetails purchaseDetails) {
                                    TDSToastManager.instance().dismiss();
                                    // A non-null result is an owned purchase that can be redeemed,
                                    // so the user is asked instead of being charged again.
                                    // Otherwise the transaction is saved and attached to the
                                    // callback, so the later success, cancel and error paths can
                                    // remove it, and then the billing flow starts.
                                    if (purchaseDetails != null) {
                                        showPromotionExchangeDialog(activity, purchaseDetails);
                                    } else {
                                        //保存未完成订单-start
                                        IncompleteTransactionManager.getInstance().addTransaction(incompleteTransactionBean);
                                        paymentCallback.currentIncompleteTransactionBean = incompleteTransactionBean;
                                        //保存未完成订单-end
                                        startGooglePay(activity, productId);
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    TDSToastManager.instance().dismiss();
                                    // Errors from any step (connect, SKU query, order creation,
                                    // promotion check) end up here: connection and DNS errors
                                    // report -2, all others report -1.
                                    if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + throwable.getMessage()), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + throwable.getMessage()), null);
                                    }
                                    // The parameter shadows the field, so the qualified name is
                                    // needed to clear the shared callback.
                                    TDSGlobalPaymentComponent.this.paymentCallback = null;
                                }
                            }
                    );
        } else {
            // With no wallet the payment cannot start: it reports -1 and clears the shared
            // callback.
            TDSToastManager.instance().dismiss();
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:Google billing client plugin not found."), null);
            this.paymentCallback = null;
        }
    }

    /**
     * 检查是否有可用的优惠券（商品在google已购买 并且 还未使用）
     *
     * @return 返回可用的优惠券，没有则返回null
     */
    public Observable<PurchaseDetails> checkPromotion(final String productId) {
        if (walletManager != null) {
            return walletManager.queryPurchases("inapp")
                    .map(new Func1<Purchase.PurchasesResult, PurchaseDetails>() {
                        @Override
                        public PurchaseDetails call(final Purchase.PurchasesResult purchasesResult) {
                            // Scans owned in-app purchases in list order. The first one whose
                            // first SKU equals productId, whose state is 1 (PURCHASED) and whose
                            // order id is empty decides the result: it is returned unless its
                            // token is already in promotionTokenSet, in which case null is
                            // returned and later purchases are not looked at.
                            if (purchasesResult != null) {
                                List<Purchase> purchases = purchasesResult.getPurchasesList();
                                if (purchases != null) {
                                    for (int i = 0; i < purchases.size(); i++) {
                                        final Purchase purchase = purchases.get(i);
                                        //purchase can be processed only --> purchase state is PurchaseState.PURCHASED
                                        TDSLogger.i("checkPromotion productId:" + productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId());
                                        if (purchase.getSkus().get(0).equals(productId)) {
                                            if (purchase.getPurchaseState() == 1) {
                                                // Only purchases with an empty order id qualify.
                                                // submitOrder records the tokens of such purchases
                                                // in promotionTokenSet when it uploads them.
                                                if (purchase.getOrderId().equals("")) {
                                                    if (!promotionTokenSet.contains(purchase.getPurchaseToken())) {
                                                        return new PurchaseDetails.Builder(purchase).build();
                                                    } else {
                                                        return null;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                    });
        }
        return null;
    }

    /**
     * 消费谷歌订单
     */
    public void consumeGooglePurchaseInBackground(String gameOrderId, Purchase purchase) {
        if (walletManager != null) {
            walletManager.consumePurchaseInBackground(gameOrderId, purchase);
        }
    }

    /**
     * Uploads a purchase token to the backend. On success it reports 0 with price event
     * parameters, removes the incomplete transaction and consumes the purchase. On failure it
     * reports -3 and queues the order for retry. Supply orders (isSupplyOrder true) skip the
     * duplicate-token check.
     */
    public void submitOrder(final PurchaseDetails details, final XDGPaymentCallback<Object> paymentCallback, boolean isSupplyOrder) {
        TDSLogger.i("------start submitOrder------");
        TDSLogger.i("isSupplyOrder:" + isSupplyOrder);
        if (!initialized) {
            TDSLogger.i("------pay component not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        TDSLogger.i("------pay component inited------");
        // The order info is read from the callback passed in, not from the field, so a supply
        // order uses its own callback's order.
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;

        TDSLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");

        // Tokens of empty-order-id purchases are remembered so checkPromotion does not offer them
        // again. Such a token is removed only in the error handler below, which lets a failed
        // redemption be offered again.
        if (TextUtils.isEmpty(details.orderId)) {
            promotionTokenSet.add(details.purchaseToken);
        }
        // A non-supply submit of a token already being processed closes the pending UI with END
        // and reports -3 without changing paymentCallback. Supply orders skip this check because
        // lostOrderSupply has already put their token in the map before calling.
        if (!isSupplyOrder && processingPurchaseMap.containsKey(details.purchaseToken)) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "订单处理中"), null);
            return;
        }
        // Entries are only ever added in this class, never removed, so a token stays marked for
        // the life of the process. Only the keys are checked; the empty value carries no meaning.
        processingPurchaseMap.put(details.purchaseToken, "");
        tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(currentPayActivityReference, details, Constants.OrderStatus.PROCESSING));

        TDSLogger.i("------start submitOrder internal ------");

        // Made the shared callback for the duration of the upload; both result handlers clear it
        // when they finish.
        this.paymentCallback = paymentCallback;

        if (walletManager != null) {
            walletManager.connect()
                    .flatMap(new Func1<Object, Observable<SkuDetails>>() {
                        @Override
                        public Observable<SkuDetails> call(Object o) {
                            if (walletManager != null) {
                                return walletManager.queryWithProduct(details.productId);
                            }
                            return Observable.just(null);
                        }
                    })
                    .flatMap(new Func1<SkuDetails, Observable<SubmitOrderResult>>() {
                        @Override
                        public Observable<SubmitOrderResult> call(SkuDetails skuDetails) {
                            if (skuDetails != null) {
                                // getPriceAmountMicros is a long, so BigDecimal keeps it exact
                                // before rounding. For example, 4990000 micros divided by 1000000
                                // at scale 2 HALF_UP gives 4.99, and 1234567 gives 1.23.
                                BigDecimal priceAmountBigDecimal = new BigDecimal(skuDetails.getPriceAmountMicros());
                                // price amount is in micros
                                priceAmountBigDecimal = priceAmountBigDecimal.divide(BigDecimal.valueOf(1000000), 2, RoundingMode.HALF_UP);
                                skuDetailsPrice = priceAmountBigDecimal.doubleValue();
                                skuDetailsCurrency = skuDetails.getPriceCurrencyCode();
                            }
                            // xdOrderId is the order id that startPaymentProcess set to the server
                            // trade number. googleOrderId is the purchase's own order id, which is
                            // empty for the purchases that checkPromotion offers.
                            return uploadPayCertificate(
                                    orderInfo.gameOrderId,
                                    orderInfo.productId,
                                    details.purchaseToken,
                                    orderInfo.orderId,
                                    details.orderId,
                                    orderInfo.orderType,
                                    orderInfo.serverId,
                                    orderInfo.roleId,
                                    orderInfo.ext
                            );
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SubmitOrderResult>() {
                        @Override
                        public void call(SubmitOrderResult submitOrderResult) {
                            // The purchase is consumed only after the backend accepts the token.
                            // If the upload fails, the purchase stays owned and can still be found
                            // by lostOrderSupply or by the legacy retry.
                            if (submitOrderResult.isSuccess) {
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, details.orderId);
                                IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(0, "上传凭证成功"), new XDGPurchaseEventParametersBean(orderInfo.gameOrderId, orderInfo.productId, skuDetailsPrice, skuDetailsCurrency, "1"));
                                if (walletManager != null) {
                                    walletManager.consumePurchaseInBackground(orderInfo.orderId, details.originPurchase);
                                }
                            } else {
                                // A false isSuccess is handled like a failure and the order is
                                // queued for the five-second retry. Unlike the error handler
                                // below, this path keeps the promotion token in promotionTokenSet.
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, details.orderId, "-1", "submitOrderResult's isSuccess value is false");
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                TDSGlobalPaymentComponent.this.dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, details)));
                            }
                            TDSGlobalPaymentComponent.this.paymentCallback = null;
                        }
                    }
                            ,
                            new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable throwable) {
                                    // XDGError supplies a backend code and detail message for the
                                    // log; other throwables are logged as "-1" with their plain
                                    // message.
                                    String errorCode = "-1";
                                    String errorMsg = throwable.getMessage();
                                    if (throwable instanceof XDGError) {
                                        XDGError error = (XDGError) throwable;
                                        errorCode = Integer.toString(error.getCode());
                                        errorMsg = error.getDetailDebugMsg();
                                    }
                                    PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, details.orderId, errorCode, errorMsg);
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                    TDSGlobalPaymentComponent.this.dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, details)));
                                    TDSGlobalPaymentComponent.this.paymentCallback = null;
                                    promotionTokenSet.remove(details.purchaseToken);
                                }
                            }
                    );
        }
    }

    /**
     * Retry path for uploads that failed. No payment callback is involved: success is announced to
     * the UI subject through TDSInternalOrderUpdateAction and followed by consumption, while
     * failure queues the same order again for another delayed try.
     */
    private void submitOrderInternal(final LegacyOrder legacyOner) {
        final PurchaseDetails details = legacyOner.purchaseDetails;
        final XDGOrderInfo orderInfo = legacyOner.orderInfo;

        TDSLogger.i("-------begin submitOrderInternal---------");

        if (walletManager != null) {
            walletManager.queryWithProduct(details.productId)
                    .flatMap(new Func1<SkuDetails, Observable<SubmitOrderResult>>() {
                        @Override
                        public Observable<SubmitOrderResult> call(SkuDetails skuDetails) {
                            return uploadPayCertificate(
                                    orderInfo.gameOrderId,
                                    orderInfo.productId,
                                    details.purchaseToken,
                                    orderInfo.orderId == null ? "" : orderInfo.orderId,
                                    details.orderId,
                                    orderInfo.orderType,
                                    orderInfo.serverId,
                                    orderInfo.roleId,
                                    orderInfo.ext
                            );
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SubmitOrderResult>() {
                        @Override
                        public void call(SubmitOrderResult submitOrderResult) {
                            if (submitOrderResult.isSuccess) {
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, details.orderId);
                                // Here the incomplete transaction is removed by product id,
                                // because there is no callback holding a transaction bean on this
                                // path.
                                IncompleteTransactionManager.getInstance().removeTransaction(orderInfo.productId);
                                tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(currentPayActivityReference, legacyOner.orderInfo));
                                if (walletManager != null) {
                                    walletManager.consumePurchaseInBackground(orderInfo.orderId, details.originPurchase);
                                }
                            } else {
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, details.orderId, "-1", "submitOrderResult isSuccess false");
                                TDSGlobalPaymentComponent.this.dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, details)));
                            }
                        }
                    }
                            ,
                            new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable throwable) {
                                    String errorCode = "-1";
                                    String errorMsg = throwable.getMessage();
                                    if (throwable instanceof XDGError) {
                                        XDGError error = (XDGError) throwable;
                                        errorCode = Integer.toString(error.getCode());
                                        errorMsg = error.getDetailDebugMsg();
                                    }
                                    PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, details.orderId, errorCode, errorMsg);
                                    TDSGlobalPaymentComponent.this.dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(new LegacyOrder(orderInfo, details)));
                                }
                            }
                    );
        }
    }

    /**
     * 查询订单
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(final String orderNo) {
        // Direct pass-through to the backend order-status query.
        return paymentService
                .queryOrderStatus(orderNo);
    }

    /**
     * Joins the ids with commas and no spaces: ["a","b","c"] becomes "a,b,c", and a null or empty
     * list becomes "".
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> skuIdList, String region) {
        String skus = "";
        if (skuIdList != null && skuIdList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < skuIdList.size(); i++) {
                sb.append(skuIdList.get(i));
                if (i != skuIdList.size() - 1) {
                    sb.append(",");
                }
            }
            skus = sb.toString();
        }
        return paymentService.queryGameProductSkuInfo(skus, region);
    }

    /**
     * Logs the upload attempt and sends the token to the backend with two fixed leading arguments,
     * 2 and 0. It is shared by the first upload in submitOrder and by the retry in
     * submitOrderInternal.
     */
    public Observable<SubmitOrderResult> uploadPayCertificate(
            String gameOrderId,
            String productId,
            String purchaseToken,
            String xdOrderId,
            String googleOrderId,
            int orderType,
            String serverId,
            String roleId,
            String ext
    ) {
        PaymentLogger.getInstance().uploadPurchaseToken(productId, xdOrderId, googleOrderId);
        return paymentService
                .uploadPayCertificate(
                        2,
                        gameOrderId,
                        0,
                        productId,
                        purchaseToken,
                        xdOrderId,
                        googleOrderId,
                        orderType,
                        serverId,
                        roleId,
                        ext
                );
    }

    /**
     * 检查未完成订单，上传凭证给服务器
     */
    public void checkIncompleteTransaction4Upload() {
        // Delegates to IncompleteTransactionManager, which holds the transactions that
        // startPaymentProcess saved.
        IncompleteTransactionManager.getInstance().checkIncompleteTransaction4Upload();
    }

    /**
     * 查询支付商品列表
     */
    public Observable<List<TDSGlobalSkuDetails>> queryWithProducts(List<String> productIds) {
        // Fails fast with an error Observable before init, and with another if the wallet is
        // missing.
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        if (walletManager != null) {
            return walletManager.queryWithProducts(productIds)
                    .filter(new Func1<SkusWrapper, Boolean>() {
                        @Override
                        public Boolean call(SkusWrapper skusWrapper) {
                            return skusWrapper != null && skusWrapper.skuDetailsList != null;
                        }
                    })
                    .map(new Func1<SkusWrapper, List<SkuDetails>>() {
                        @Override
                        public List<SkuDetails> call(SkusWrapper skusWrapper) {
                            return skusWrapper.skuDetailsList;
                        }
                    })
                    .flatMap(new Func1<List<SkuDetails>, Observable<SkuDetails>>() {
                        @Override
                        public Observable<SkuDetails> call(List<SkuDetails> skuDetails) {
                            return Observable.from(skuDetails);
                        }
                    })
                    .map(new Func1<SkuDetails, TDSGlobalSkuDetails>() {
                        @Override
                        public TDSGlobalSkuDetails call(SkuDetails skuDetails) {
                            return new TDSGlobalSkuDetails.Builder(skuDetails).build();
                        }
                    }).toList();
        }
        return Observable.error(new RuntimeException("Google billing client plugin not found."));
    }

    /**
     * 查询退款列表
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        // Loads refunds from the backend, then looks up localized Play prices for the refunded
        // Google products, building a map from SKU to formatted price. If that lookup fails or the
        // wallet is missing, the map is empty. Each refund then gets the Play price, or a fallback
        // text built from its own currency and amount.
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }
        return paymentService.fetchRefundList()
                .flatMap(new Func1<RefundDetailsWrapper, Observable<RefundDetailsWrapper>>() {
                    @Override
                    public Observable<RefundDetailsWrapper> call(final RefundDetailsWrapper refundDetailsWrapper) {
                        final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        final List<String> googleProductIds = new ArrayList<>();
                        // Only refunds with platform 2 have their product ids looked up in Play;
                        // refunds from other platforms keep the fallback price unless their
                        // product id matches a Play SKU.
                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            // platform 2 = Google
                            if (refundDetailsList.get(i).platform == 2) {
                                googleProductIds.add(refundDetailsList.get(i).productId);
                            }
                        }
                        if (walletManager != null) {
                            return walletManager.queryWithProducts(googleProductIds)
                                    .map(new Func1<SkusWrapper, RefundDetailsWrapper>() {
                                        public RefundDetailsWrapper call(SkusWrapper skusWrapper) {
                                            Map<String, String> productIdToPriceMap = new HashMap<>();
                                            List<SkuDetails> skuDetailsList = skusWrapper.skuDetailsList;
                                            if (skuDetailsList != null) {
                                                for (SkuDetails skuDetails : skuDetailsList) {
                                                    productIdToPriceMap.put(skuDetails.getSku(), skuDetails.getPrice());
                                                }
                                            }
                                            return new RefundDetailsWrapper(refundDetailsList, productIdToPriceMap);
                                        }
                                    })
                                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends RefundDetailsWrapper>>() {
                                        @Override
                                        public Observable<? extends RefundDetailsWrapper> call(Throwable throwable) {
                                            // A failed Play query falls back to an empty price
                                            // map, so the refund list is still delivered.
                                            return Observable.just(new RefundDetailsWrapper(refundDetailsList, new HashMap<String, String>()));
                                        }
                                    });
                        } else {
                            return Observable.just(new RefundDetailsWrapper(refundDetailsList, new HashMap<String, String>()));
                        }
                    }
                })
                .map(new Func1<RefundDetailsWrapper, RefundDetailsWrapper>() {
                    @Override
                    public RefundDetailsWrapper call(RefundDetailsWrapper refundDetailsWrapper) {
                        List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        Map<String, String> productIdToPriceMap = refundDetailsWrapper.skuPriceMap;
                        for (int i = 0; i < refundDetailsList.size(); i++) {
                            RefundDetails item = refundDetailsList.get(i);
                            // When the product has no Play price, the text is currency, "$" and
                            // amount, so currency "USD" and refundAmount 4.99 give "USD$4.99".
                            item.price = productIdToPriceMap.containsKey(item.productId) ? productIdToPriceMap.get(item.productId) : (item.currency + "$" + item.refundAmount);
                        }
                        return new RefundDetailsWrapper(refundDetailsList, productIdToPriceMap);
                    }
                });
    }

    /**
     * 补单,查询本地未发货的订单
     */
    public void lostOrderSupply(final XDGPaymentCallback<Object> paymentCallback) {
        // Reports -1 and also clears the shared callback, because this method is entered from the
        // ITEM_ALREADY_OWNED branch while that callback is still set.
        if (!initialized) {
            TDSLogger.i("------paycomponent not inited------");
            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            this.paymentCallback = null;
            return;
        }
        // Opens the pending state on the UI subject. Every path below emits END: either in map
        // when nothing is found, or in onNext before submitting.
        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(this.currentPayActivityReference, Constants.PurchasePrepareStage.START));
        final XDGOrderInfo orderInfo = paymentCallback.originOrderInfo;
        if (walletManager != null) {
            walletManager.queryPurchases("inapp")
                    .map(new Func1<Purchase.PurchasesResult, PurchaseDetails>() {
                        // Each owned purchase whose first SKU matches the order's product, whose
                        // state is 1 (PURCHASED) and whose token is not already being processed is
                        // marked in processingPurchaseMap. If several qualify, all are marked, but
                        // only the last one found is returned for submission.
                        @Override
                        public PurchaseDetails call(final Purchase.PurchasesResult purchasesResult) {
                            PurchaseDetails purchaseDetails = null;
                            if (purchasesResult != null) {
                                List<Purchase> purchases = purchasesResult.getPurchasesList();
                                if (purchases != null) {
                                    for (int i = 0; i < purchases.size(); i++) {
                                        final Purchase purchase = purchases.get(i);
                                        //purchase can be processed only --> purchase state is PurchaseState.PURCHASED
                                        if (purchase != null) {
                                            TDSLogger.i("checkPromotion productId:" + orderInfo.productId + ",state:" + purchase.getPurchaseState() + ",orderId:" + purchase.getOrderId() + ", purchaseToken:" + purchase.getPurchaseToken());
                                            if (purchase.getSkus().get(0).equals(orderInfo.productId)) {
                                                if (purchase.getPurchaseState() == 1 &&
                                                        !processingPurchaseMap.containsKey(purchase.getPurchaseToken())) {
                                                    // String.valueOf turns a null order id into the text
                                                    // "null"; only the map's keys are checked anywhere
                                                    // in this class.
                                                    processingPurchaseMap.put(purchase.getPurchaseToken(), String.valueOf(orderInfo.orderId));
                                                    purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (purchaseDetails != null) {
                                return purchaseDetails;
                            }
                            //本次查询没有需要补单数据，关闭 pending 对话框
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                            // Throwing the sentinel turns "nothing to supply" into onError, which
                            // the error handler below reports as result 2.
                            throw new RuntimeException(NO_PURCHASE);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PurchaseDetails>() {
                                @Override
                                public void call(PurchaseDetails purchaseDetails) {
                                    //有需要补单的数据，关闭 pending 对话框，进入正常补单流程
                                    tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(currentPayActivityReference, Constants.PurchasePrepareStage.END));
                                    // isSupplyOrder is true so submitOrder does not refuse the
                                    // token that map has just put into processingPurchaseMap.
                                    submitOrder(purchaseDetails, paymentCallback, true);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // The sentinel message marks "no owned purchase to supply" and
                                    // maps to 2. Any other failure, including a query error, maps
                                    // to -1. Either way the shared callback is cleared.
                                    if (throwable instanceof RuntimeException && NO_PURCHASE.equals(throwable.getMessage())) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(2, "票据已经使用"), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "提交订单失败"), null);
                                    }
                                    TDSGlobalPaymentComponent.this.paymentCallback = null;
                                }
                            }
                    );
        }
    }
}
