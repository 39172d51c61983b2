/*
 * Provides a singleton payment layer that checks an init flag, hands work to
 * TDSGlobalPaymentComponent and reports back through XDGPaymentCallback. Each public operation
 * except init first checks that flag and answers code -1 when it is unset. init stores the
 * activity in a weak reference. It also subscribes once to a PublishSubject that the component
 * publishes purchase-state actions on. Those actions switch the loading indicator on the main
 * thread, and internal order updates are forwarded to a second subject that the repay dialog binds
 * to. Queries run on io or computation schedulers and deliver code 0 or -1 on the main thread,
 * while payWithWeb builds a query URL and opens a web payment dialog.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.constant.Constants;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.xd.intl.payment.models.TDSPurchasePrepareAction;
import com.xd.intl.payment.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.BaseWebPayDelegate;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.WebPayDialogFragment;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Every call shares the state held on this one instance: the activity reference, the init flag and
 * both subjects. The activity used by any call is therefore whichever one init stored last.
 */
class XDPaymentCore extends AbsPaymentLib {
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a partly constructed instance.
     */
    private static volatile XDPaymentCore INSTANCE;
    /**
     * Handed to TDSGlobalPaymentComponent in init, which pushes purchase-state actions into it.
     * listenToTDSPurchaseUpdate consumes them.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Carries the order info of TDSInternalOrderUpdateAction events to the repay dialog. Being a
     * PublishSubject, it gives a dialog only the events emitted after the dialog binds.
     */
    private final PublishSubject<XDGOrderInfo> updateRepaySubject = PublishSubject.create();

    /**
     * 当前activity的引用
     */
    private WeakReference<Activity> mWeakRefActivity;

    /**
     * Set only at the end of init and never cleared. Each public operation tests it, and init uses
     * it to subscribe to the subject only once.
     */
    private boolean initialized;

    /**
     * 获取实例
     */
    public static XDPaymentCore getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two racing threads from each creating one.
        if (INSTANCE == null) {
            synchronized (XDPaymentCore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new XDPaymentCore();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 接收TDSGlobalPaymentComponent发出的支付状态变更订阅事件
     */
    private void listenToTDSPurchaseUpdate() {
        // Events are moved to the main thread because the toast manager shows and dismisses UI.
        // The returned subscription is not kept, so the listener lasts as long as the subject.
        tdsPurchaseUpdatePublishSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TDSPurchaseUpdateAction>() {
                    @Override
                    public void call(TDSPurchaseUpdateAction tdsPurchaseUpdateAction) {
                        // An order update with PROCESSING status shows the loader and stops; any
                        // other order status falls through to dismiss it.
                        if (tdsPurchaseUpdateAction instanceof TDSOrderUpdateAction) {
                            if (((TDSOrderUpdateAction) tdsPurchaseUpdateAction).orderStatus
                                    == Constants.OrderStatus.PROCESSING) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                                return;
                            }
                        } else if (tdsPurchaseUpdateAction instanceof TDSPurchasePrepareAction) {
                            // A prepare action at START shows the loader; any other stage falls
                            // through to dismiss it.
                            if (((TDSPurchasePrepareAction) tdsPurchaseUpdateAction).stage
                                    == Constants.PurchasePrepareStage.START) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                                return;
                            }
                        } else {
                            // Any other action type leaves the loader untouched. Only
                            // TDSInternalOrderUpdateAction is forwarded, handing its order info to
                            // the repay dialog's subject.
                            if (tdsPurchaseUpdateAction instanceof TDSInternalOrderUpdateAction) {
                                updateRepaySubject.onNext(((TDSInternalOrderUpdateAction) tdsPurchaseUpdateAction).orderInfo);
                            }
                            return;
                        }

                        TDSToastManager.instance().dismiss();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // ignore
                    }
                });
    }

    /**
     * 展示支付流程各节点的提示信息
     *
     * @param result 支付结果
     * @param obj    附带数据
     */
    private void showPurchaseResult(XDGPaymentResult result, Object obj) {
        // If the activity is gone nothing happens at all: no toast, no purchase tracking and no
        // failure log.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        if (result.code == 0) {
            //成功
            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(),
                    Res.getStringValue(mWeakRefActivity.get(), "tds_pay_success"));
            // Code 0 always shows the success toast. The purchase is tracked only when the
            // attached data is an XDGPurchaseEventParametersBean.
            if (obj instanceof XDGPurchaseEventParametersBean) {

                XDGPurchaseEventParametersBean bean = (XDGPurchaseEventParametersBean) obj;
                String orderId = bean.getOrderID();
                String productId = bean.getProductID();
                String amount = String.valueOf(bean.getRevenue());
                String currency = bean.getCurrency();
                // The bean holds the quantity as text, and the tracker takes an int.
                int quantity = Integer.parseInt(bean.getQuantity());
                XDGTrackerManager.getInstance().trackPurchaseEvent(orderId, productId,
                        amount, currency, quantity);
            }

        } else {
            // The Throwable only wraps debugMessage, so errorMsg defaults to the raw debug text.
            // Codes without a mapped resource, such as 5, show that text as it is.
            Throwable throwable = new Throwable(result.debugMessage);
            String errorMsg = throwable.getMessage();
            int ret = result.code;
            // Code mapping: 1 cancel, -1 fail, -2 network fail, 2 processing, -3 safe-retry
            // network error, -4 fatal error. Each loads a localized string by key from the current
            // activity.
            if (ret == 1) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_cancel");

            } else if (ret == -1) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_fail");

            } else if (ret == -2) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_pay_net_fail");

            } else if (ret == 2) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_purchase_processing");

            } else if (ret == -3) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_safe_retry");

            } else if (ret == -4) {
                errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_payment_fatal_error");
            }
            TDSToastManager.instance().showShortMessage(mWeakRefActivity.get(), errorMsg);
            //上传支付失败日志
            PaymentLogger.getInstance().paymentFailed(Integer.toString(ret), throwable.getMessage());
        }
    }

    /**
     * Reports only through the callback, on the main thread. A fetch error becomes -1 with the
     * exception message, and a fetched list always gives code 0. The list is passed as data only
     * when it is non-empty, so an empty result arrives as code 0 with null.
     */
    @Override
    public void checkRefundStatus(final XDGPaymentCallback<Object> paymentCallback) {
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance()
                .fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onCompleted() {
                        //no-op
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                throwable.getMessage()), null);
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWrapper) {
                        List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        // An empty list is still a success; callers tell the two cases apart by
                        // the null data.
                        if (refundDetailsList.isEmpty()) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                    "no repay list"), null);
                        } else {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                    "repay list"), refundDetailsList);
                        }
                    }
                });
    }

    /**
     * 检查退款信息，并且拉起界面
     *
     * @param paymentCallback
     */
    @Override
    public void checkRefundStatusWithUI(final XDGPaymentCallback<Object> paymentCallback) {
        // Same fetch and result codes as checkRefundStatus. The difference is that a non-empty
        // list opens the repay dialog instead of returning the list, and the caller hears code 0
        // again only when the dialog reports completion.
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }
        TDSGlobalPaymentComponent.getInstance()
                .fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onCompleted() {
                        //no-op
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                throwable.getMessage()), null);
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWrapper) {
                        List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                        if (refundDetailsList.isEmpty()) {
                            paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                    "no repay list"), null);
                        } else {
                            // The dialog is created for the configured country or region.
                            String target = XDConfigManager.getInstance().getCountryOrRegion();
                            RepayProductListDialogFragment fragment = RepayProductListDialogFragment
                                    .newInstance(target);
                            fragment.show(mWeakRefActivity.get().getFragmentManager(),
                                    RepayProductListDialogFragment.TAG);
                            // Binding the subject lets the open dialog receive order info from the
                            // internal order updates published by the payment component.
                            fragment.bindUpdateRepaySubject(updateRepaySubject);
                            fragment.setRepayCompleteCallback(new RepayProductListDialogFragment.RepayCompleteCallback() {
                                @Override
                                public void onComplete() {
                                    paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                            "repay complete"), null);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void init(Activity activity) {
        // The weak reference is replaced only when there is none or it points at a different
        // activity, so repeated init with the same activity keeps it.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        // Listened to once: a later init, e.g. from a recreated activity, only moves the reference.
        if (!initialized) {
            listenToTDSPurchaseUpdate();
        }
        // Unlike the subscription, the component and incomplete-transaction setup run on every
        // init call, each time with the same subject.
        TDSGlobalPaymentComponent.getInstance().init(tdsPurchaseUpdatePublishSubject);
        IncompleteTransactionManager.getInstance().init();

        // Set last, so the subscription check above sees false only on the first call.
        initialized = true;
    }

    /**
     * 买的入口，买指定的产品
     *
     * @param orderId1         订单id，为空时生成随机id
     * @param productSkuCode   商品code
     * @param productName      业务侧商品展示名称
     * @param roleId           角色id
     * @param serverId         服务器id
     * @param paymentCallback  支付回调
     */
    @Override
    public void payWithProduct(final String orderId1, String productSkuCode, String productName, String roleId, String serverId,
                               XDGPaymentCallback<Object> paymentCallback) {
        // The start is logged before the init check, so attempts rejected for missing init are
        // logged too. Here the second argument is 0; payWithWeb passes 1.
        PaymentLogger.getInstance().paymentStart(productSkuCode, 0);
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        // region 逻辑判断
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            PaymentLogger.getInstance().paymentFailed("-1", "your regionType is CN, Google Payment is not support.");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "your regionType is CN, Google Payment is not support."), null);
            return;
        }
        // endregion

        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);
        // A null or empty order id is replaced by a random UUID string; a non-empty one is kept as
        // given.
        final String orderId = TextUtils.isEmpty(orderId1) ? UUID.randomUUID().toString() : orderId1;
        // Order info is filled before the purchase starts so the callback can carry it.
        // restorePurchase passes "0", 3 and 1 in the same positions where this passes "", 0 and 0.
        paymentCallback.fillOrderInfo(new XDGOrderInfo("",
                productSkuCode, productName, roleId, serverId, 0, 0, orderId, false));


        // The inner callback routes every result of this purchase through showPurchaseResult,
        // which shows the toast and does tracking or failure logging.
        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object o) {
                XDPaymentCore.this.showPurchaseResult(result, o);
            }
        });

        // From here the component drives the purchase and answers through the same callback.
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(mWeakRefActivity.get(),
                productSkuCode, paymentCallback);
    }

    /**
     * Loads product info for the target country or region. Success returns the list with code 0;
     * failure logs the error and returns -1 with the exception message.
     */
    @Override
    public void queryProductList(List<String> productSkuCodes,
                                 final XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback) {
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return ;
        }

        // The loader is shown only when an activity reference exists, and it is dismissed on both
        // success and error.
        if (null != mWeakRefActivity ) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }
        // Read on the calling thread, before the work moves to the io scheduler.
        final String country = EnvHelper.getTargetCountryOrRegion();
        TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(productSkuCodes, country)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProductSkuInfo>>() {
                    @Override
                    public void call(List<ProductSkuInfo> list) {
                        TDSToastManager.instance().dismiss();
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0, "获取商品列表成功"), list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSToastManager.instance().dismiss();
                        TDSLogger.e("error:" + throwable.toString());
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                "获取商品列表失败: " + throwable.getMessage()), null);
                    }
                });
    }

    @Override
    public void queryRestoredPurchases(final XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return ;
        }

        // The conversion runs on the computation scheduler along with the query. A null source
        // list becomes an empty list, so success always delivers a non-null list.
        TDSGlobalPaymentComponent.getInstance()
                .queryAllPurchase()
                .map(new Func1<List<PurchaseDetails>, List<XDGTransactionInfo>>() {

                    @Override
                    public List<XDGTransactionInfo> call(List<PurchaseDetails> purchaseDetailsList) {
                        List<XDGTransactionInfo> list = new ArrayList<>();
                        if (purchaseDetailsList != null) {
                            for (int i = 0; i < purchaseDetailsList.size(); i++) {
                                list.add(new XDGTransactionInfo.Builder(purchaseDetailsList.get(i)).build());
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<XDGTransactionInfo>>() {
                    @Override
                    public void call(List<XDGTransactionInfo> purchaseDetailsList) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                "获取购买列表成功"), purchaseDetailsList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                "获取商品列表失败: " + throwable.getMessage()), null);
                    }
                });
    }

    /**
     * Queries SKU details for the given codes without showing a loader. Errors are logged at info
     * level and returned as -1.
     */
    @Override
    public void queryWithProductIds(List<String> productSkuCodes,
                                    final XDGPaymentCallback<List<TDSGlobalSkuDetails>> paymentCallback) {
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        TDSGlobalPaymentComponent.getInstance()
                .queryWithProducts(productSkuCodes)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<TDSGlobalSkuDetails>>() {
                    @Override
                    public void call(List<TDSGlobalSkuDetails> skuDetails) {
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(0,
                                "获取商品列表成功"), skuDetails);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TDSLogger.i("error:" + throwable.toString());
                        paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                                "获取商品列表失败: " + throwable.getMessage()), null);
                    }
                });
    }

    /**
     * Resubmits an existing purchase to the component as an order, without the result toast that
     * payWithProduct installs.
     */
    @Override
    public void restorePurchase(XDGTransactionInfo purchaseDetails, String orderId, String productSkuCode, String productName, String roleId, String serverId,
                                XDGPaymentCallback<Object> paymentCallback) {
        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "you must init sdk first!"), null);
            return;
        }

        paymentCallback.fillOrderInfo(new XDGOrderInfo("0",
                productSkuCode, productName, roleId, serverId, 3, 1, orderId, false));

        // The original purchase details are preferred, and the replenishment-order details are the
        // fallback. With neither, the call ends with -1 and nothing is submitted.
        PurchaseDetails details = purchaseDetails.getOriginPurchaseDetails();
        if (details == null) {
            details =  purchaseDetails.replenishmentOrderPurchaseDetails;
        }

        if (details == null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1,
                    "your transactionInfo is error, please check!"), null);
            return;
        }

        // No inner callback is set here, unlike payWithProduct, so results reach only the caller's
        // callback.
        TDSGlobalPaymentComponent.getInstance().submitOrder(details, paymentCallback, false);
    }

    @Override
    public void payWithWeb(String orderId, String productSkuCode, String productName, double payAmount, String roleId,
                           String serverId, final String extras, final XDGPaymentCallback<Object> tempCallback) {
        // The loader goes up before any check, which is why each early return below dismisses it.
        if (null != mWeakRefActivity ) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        PaymentLogger.getInstance().paymentStart(productSkuCode, 1);
        // tempCallback may be null, so every report to it in this method is guarded.
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            if (null != tempCallback) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "you must init sdk first!"), null);

            }
            TDSToastManager.instance().dismiss();
            return;
        }

        // A fast repeated call returns quietly: the loader is dismissed and no callback is sent.
        if (CheckClickHelper.isFastDoubleClick()) {
            TDSLogger.i("don't need call it quickly!");
            TDSToastManager.instance().dismiss();
            return;
        }

        // Only serverId and roleId are required; a missing order id, name or extras is passed on
        // as it is.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (null != tempCallback) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "payWithWeb params exception, serverId or roleId is empty."), null);

            }
            TDSToastManager.instance().dismiss();
            return;
        }

        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        Uri webPath = null;
        // Any parse exception is logged and leaves webPath null, which is then reported as -1.
        try {
            webPath = Uri.parse(xdConfig.webPayUrl);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());

        }
        if (webPath == null) {
            TDSLogger.e("parse webPayUrl error, uri is null.");
            if (null != tempCallback) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1,
                        "parse webPayUrl error, please check!"), null);

            }
            TDSToastManager.instance().dismiss();
            return;
        }

        // These entries become the query parameters that HttpUtils.buildUri adds to the configured
        // base URL.
        Map<String, String> data = new HashMap<>();
        data.put("orderId", orderId);
        data.put("productName", productName);
        // The amount is written with Double.toString, so 6 becomes "6.0" and 0.99 becomes "0.99".
        data.put("payAmount", Double.toString(payAmount));
        data.put("serverId", serverId);
        data.put("roleId", roleId);

        String target = EnvHelper.getTargetCountryOrRegion();
        // region is added only when the target is non-empty.
        if (!TextUtils.isEmpty(target)) {
            data.put("region", target);
        }
        data.put("appId", xdConfig.appId);
        data.put("lang", Res.INSTANCE.getLang());
        data.put("productSkuCode", productSkuCode);
        data.put("extras", extras);

        final BaseWebPayDelegate dialogFragment;

        // Adding the payment log's session id lets the web flow be matched to this client's
        // payment events.
        data.put("eventSessionId", PaymentLogger.getInstance().getEvent_session_id());

        //获取最终要打开的url
        Uri mTargetUri = HttpUtils.buildUri(webPath, data);
        // The full URL, with all parameters, is logged only in debuggable builds.
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("PayWithWeb load web url: " + mTargetUri.toString());
        }

        //region 如果是国服跳转专属界面
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            CNWebPayDialogFragment cnWebPayDialogFragment = CNWebPayDialogFragment.newInstance(
                    Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"), mTargetUri.toString());
            cnWebPayDialogFragment.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {
                @Override
                public void payCancel() {
                    // Cancel logs a failure with "-1" but reports code 1 to the caller; both paths
                    // dismiss the loader.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (null != tempCallback) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1,
                                "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCompleted() {
                    // Completion is logged and reported as code 0 with no data.
                    PaymentLogger.getInstance().paymentComplete();
                    if (null != tempCallback) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0,
                                "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            dialogFragment = cnWebPayDialogFragment;
        }//endregion
        else {
            WebPayDialogFragment webPayDialogFragment = WebPayDialogFragment.newInstance(
                    Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"), mTargetUri.toString());
            webPayDialogFragment.setWebPayCallback(new WebPayDialogFragment.WebPayCallback() {
                @Override
                public void payCancel() {
                    // Same cancel handling as the CN branch: failure logged as "-1", caller told
                    // code 1, loader dismissed.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (null != tempCallback) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1,
                                "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCompleted() {
                    // Same completion handling as the CN branch: code 0 reported and the loader
                    // dismissed.
                    PaymentLogger.getInstance().paymentComplete();
                    if (null != tempCallback) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            dialogFragment = webPayDialogFragment;

        }
        // Both dialog types are shown under the same fragment tag on the stored activity's
        // fragment manager.
        dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), "WebPayDialogFragment");
    }
}
