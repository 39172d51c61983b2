/*
 * Keeps a persisted set of purchase records whose server verification may not have finished, and
 * replays them against the store's purchases. init must run first: it loads the set from shared
 * preferences and subscribes the retry pipeline. After that, addTransaction and both
 * removeTransaction overloads change the in-memory set and rewrite the whole stored copy.
 * checkIncompleteTransaction4Upload queries all purchases, pairs each reprocessable one with a
 * cached record by product id and uploads its certificate. A successful upload drops the record
 * and consumes the purchase; a failed one is pushed into dealLegacyOrderPS and uploaded again five
 * seconds later, repeating until it succeeds.
 */
package com.xd.intl.payment.utils;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.models.DealLegacyOrderAction;

import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 验证未完成的交易结果信息管理类
 */
public class IncompleteTransactionManager {
    /**
     * Preferences file and key under which the set is stored as one JSON array.
     */
    private final static String CACHE_TRANSACTION_SP_NAME = "incompleteTransactionCacheSP";
    private final static String CACHE_KEY = "key_incomplete_transaction";
    private SP transactionSP;
    private Gson mGson;
    /**
     * In-memory copy of the stored records, null until init runs. addTransaction keeps at most one
     * record per product id.
     */
    private Set<IncompleteTransactionBean> cacheTransactionSet;
    /**
     * Carries failed uploads back for a delayed retry. A PublishSubject drops items sent before
     * anyone subscribes, and its only subscriber is attached in init.
     */
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPS = PublishSubject.create();
    private volatile static IncompleteTransactionManager instance;
    /**
     * Set last in init; checkInit throws IllegalStateException while it is false.
     */
    private boolean isInitialized;

    private IncompleteTransactionManager() {
    }

    private void checkInit() {
        if (!isInitialized) {
            throw new IllegalStateException("manager not initialized!");
        }
    }

    /**
     * Lazily creates the single instance. The volatile field and the second null check inside the
     * lock stop two threads that both passed the first check from creating two. The instance is
     * unusable until init is called.
     */
    public static IncompleteTransactionManager getInstance() {
        if (instance == null) {
            synchronized (IncompleteTransactionManager.class) {
                if (instance == null) {
                    instance = new IncompleteTransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 监听异常交易数据
     */
    private void observeDealLegacyOrder() {
        // Each retry waits five seconds and then runs on the main thread, calling
        // uploadPayCertificate with the saved order and the purchase's originPurchase. An action
        // with no legacyOrder is skipped.
        dealLegacyOrderPS.delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DealLegacyOrderAction>() {
            @Override
            public void call(DealLegacyOrderAction dealLegacyOrderAction) {
                LegacyOrder legacyOrder = dealLegacyOrderAction.legacyOrder;
                if (legacyOrder != null) {
                    uploadPayCertificate(legacyOrder.orderInfo, legacyOrder.purchaseDetails.originPurchase);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        });
    }

    /**
     * 根据商品id删除集合中匹配的交易流水
     */
    private void removeTransactionByProductId(String productId) {
        // A null or empty product id removes nothing. The iterator's own remove is used because
        // removing from the set inside a for-each loop would throw
        // ConcurrentModificationException.
        if (!TextUtils.isEmpty(productId)) {
            Iterator<IncompleteTransactionBean> iterator = cacheTransactionSet.iterator();
            while (iterator.hasNext()) {
                IncompleteTransactionBean item = iterator.next();
                if (TextUtils.equals(item.getProductId(), productId)) {
                    iterator.remove();
                }
            }
        }
    }

    private void updateLocalCache() {
        // The whole set is written over the single key each time, so after every change the stored
        // copy matches memory.
        String json = mGson.toJson(cacheTransactionSet);
        transactionSP.putString(CACHE_KEY, json);
    }

    /**
     * 上传支付凭证
     */
    private void uploadPayCertificate(final XDGOrderInfo orderInfo, final Purchase googlePurchase) {
        // A null orderInfo means nothing is sent and nothing is retried. The upload runs on the io
        // scheduler, and its result is handled on the main thread.
        if (orderInfo != null) {

            TDSGlobalPaymentComponent.getInstance().uploadPayCertificate(orderInfo.gameOrderId,
                    orderInfo.productId,
                    googlePurchase.getPurchaseToken(),
                    orderInfo.orderId,
                    googlePurchase.getOrderId(),
                    orderInfo.orderType,
                    orderInfo.serverId,
                    orderInfo.roleId,
                    orderInfo.ext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SubmitOrderResult>() {
                        @Override
                        public void call(SubmitOrderResult submitOrderResult) {
                            // On success the record is removed from the set and from the stored
                            // copy before the purchase is consumed in the background.
                            if (submitOrderResult.isSuccess) {
                                // 后台验单成功，本地更新并消费这笔交易
                                TDSLogger.i("ITM: incomplete transaction upload purchase success.");
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(
                                        orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId());
                                // 移除当前数据
                                removeTransaction(orderInfo.productId);
                                // 在后台消费谷歌交易
                                TDSGlobalPaymentComponent.getInstance().consumeGooglePurchaseInBackground(orderInfo.orderId, googlePurchase);
                            } else {
                                // 后台验单失败，将交易信息以及谷歌交易对象存入异常订单集合，等待下一次处理
                                TDSLogger.i("ITM: incomplete transaction upload purchase failed.");
                                // A false isSuccess is logged with code -1 and queued again, with
                                // the purchase wrapped as PurchaseDetails, for another upload five
                                // seconds later.
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(
                                        orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId(), "-1", "submitOrderResult's " +
                                                "isSuccess value is false");
                                // 本次异常数据处理失败，将新的异常数据丢进rxjava中等待后台处理
                                dealLegacyOrderPS.onNext(
                                        new DealLegacyOrderAction(
                                                new LegacyOrder(
                                                        orderInfo,
                                                        new PurchaseDetails.Builder(googlePurchase).build()
                                                )
                                        )
                                );
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            TDSLogger.i("ITM: incomplete transaction upload purchase error: " + throwable.getMessage());
                            String errorMessage = throwable.getMessage();
                            String errorCode = "-1";
                            // An XDGError supplies its own code and detail message; any other
                            // throwable keeps code -1 and its plain message. Either way the order
                            // is queued again, as for a false result.
                            if (throwable instanceof XDGError) {
                                errorCode = Integer.toString(((XDGError) throwable).getCode());
                                errorMessage = ((XDGError) throwable).getDetailDebugMsg();
                            }
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, googlePurchase.getOrderId(),
                                    errorCode, errorMessage);
                            // 发生异常，将异常订单丢进rxjava中等待下一次处理
                            dealLegacyOrderPS.onNext(
                                    new DealLegacyOrderAction(
                                            new LegacyOrder(
                                                    orderInfo,
                                                    new PurchaseDetails.Builder(googlePurchase).build()
                                            )
                                    )
                            );
                        }
                    });
        }
    }

    /**
     * 添加交易流水
     * @param transactionBean 订单信息
     */
    public void addTransaction(IncompleteTransactionBean transactionBean) {
        // Throws IllegalStateException before init; a null bean is ignored.
        checkInit();
        if (transactionBean != null) {
            // 如果包含有相同商品id的交易流水，先移除旧的，再丢入最新的订单信息
            removeTransactionByProductId(transactionBean.getProductId());
            // Removing by product id first keeps one record per product, so adding a second record
            // for product P replaces the first, and the stored copy is rewritten once.
            cacheTransactionSet.add(transactionBean);
            updateLocalCache();
        }
    }

    /**
     * 验证历史是否存在未确认的交易
     */
    public void checkIncompleteTransaction4Upload() {
        // 复制当前缓存的交易流水
        final Set<IncompleteTransactionBean> tempSet = new HashSet<>(cacheTransactionSet.size());
        // The loop below walks this copy taken at call time, so changes made to
        // cacheTransactionSet while the query runs cannot break the iteration. init must already
        // have run, since cacheTransactionSet is read here.
        tempSet.addAll(cacheTransactionSet);
        TDSGlobalPaymentComponent.getInstance()
                .queryAllPurchase()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PurchaseDetails>>() {
                    @Override
                    public void call(List<PurchaseDetails> purchaseDetails) {
                        // removeSet starts as every cached record, and each record matched to a
                        // purchase is taken out. What remains at the end had no matching purchase.
                        TDSLogger.i("ITM: checkIncompleteTransaction4Upload purchaseDetail size: " + purchaseDetails.size());
                        // 获取缓存中所有的交易流水
                        Set<IncompleteTransactionBean> removeSet = new HashSet<>(cacheTransactionSet);
                        // 遍历所有还原的订单信息与缓存的订单流水
                        for (PurchaseDetails item : purchaseDetails) {
                            Purchase originPurchase = item.originPurchase;
                            TDSLogger.i("ITM: query purchase: " + originPurchase.toString());
                            // 如果为未处理的订单，开始重新处理
                            if (originPurchase.getPurchaseState() == 1 && !TextUtils.isEmpty(originPurchase.getOrderId())) {
                                // Only purchases in state 1 with a non-empty order id reach this
                                // loop, and only the first SKU of each is compared with the
                                // record's product id.
                                for (IncompleteTransactionBean curBean : tempSet) {
                                    TDSLogger.i("ITM: incomplete transaction : " + curBean.toString());
                                    if (TextUtils.equals(curBean.getProductId(), originPurchase.getSkus().get(0))) {
                                        // 已匹配到渠道订单的交易流水不再计入不匹配集合
                                        removeSet.remove(curBean);
                                        XDGOrderInfo orderInfo = new XDGOrderInfo(
                                                curBean.getXdTradeNo(),
                                                curBean.getProductId(),
                                                curBean.getGameRoleId(),
                                                curBean.getGameServerId(),
                                                curBean.getGameExt(),
                                                0,
                                        0,
                                                curBean.getGameOrderId(),
                                                false
                                        );
                                        // The break stops one purchase from being paired with more
                                        // than one record.
                                        uploadPayCertificate(orderInfo, originPurchase);
                                        break;
                                    }
                                }
                            }
                        }
                        // 如果removeSet非空，说明缓存中有未匹配到渠道订单的交易流水，上报不匹配信息
                        if (!removeSet.isEmpty()) {
                            // Example: with cached records for products A and B, and only A
                            // purchased in state 1, A is uploaded and the mismatch text is B's
                            // toString followed by a comma.
                            StringBuilder sb = new StringBuilder();
                            for (IncompleteTransactionBean item : removeSet) {
                                sb.append(item.toString()).append(",");
                            }
                            PaymentLogger.getInstance().trackMismatchTransaction(sb.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed query is only logged; the cached records stay and are tried
                        // again on the next call.
                        TDSLogger.w("ITM: checkIncompleteTransaction4Upload error: " + throwable.getMessage());
                    }
                });
    }

    /**
     * A repeat call only logs a warning and returns, so the retry subscription is made at most
     * once.
     */
    public void init() {
        if (isInitialized) {
            TDSLogger.w("TransactionManager is already initialized, no need to repeat initialization!");
            return;
        }

        transactionSP = SP.getSP(CACHE_TRANSACTION_SP_NAME);
        cacheTransactionSet = new HashSet<>();
        // 初始化缓存
        String localCache = transactionSP.getString(CACHE_KEY, null);
        mGson = new GsonBuilder().create();
        // A missing or empty stored string leaves the set empty, and so does a stored empty array.
        if (!TextUtils.isEmpty(localCache)) {
            // 反序列化
            Set<IncompleteTransactionBean> temp = mGson.fromJson(localCache,
                    new TypeToken<HashSet<IncompleteTransactionBean>>() {
            }.getType()
            );
            if (temp != null && !temp.isEmpty()) {
                cacheTransactionSet.addAll(temp);
            }
        }
        TDSLogger.i("ITM: cache size: " + cacheTransactionSet.size());
        // 监听异常订单，延时上传后台
        observeDealLegacyOrder();
        // Set only after loading and subscribing, so if either step throws, the manager stays
        // uninitialized.
        isInitialized = true;
    }

    /**
     * 根据订单信息移除对应订单
     *
     * @param bean 订单信息
     */
    public void removeTransaction(IncompleteTransactionBean bean) {
        // Removes only a bean equal to the given one by IncompleteTransactionBean's equals and
        // hashCode. A null bean changes nothing and skips the write.
        checkInit();
        if (bean != null) {
            cacheTransactionSet.remove(bean);
            updateLocalCache();
        }
    }

    /**
     * 根据商品id移除订单
     *
     * @param productId 商品id
     */
    public void removeTransaction(String productId) {
        // Removes every record with this product id. The stored copy is rewritten even when
        // nothing matched or the id is empty.
        checkInit();
        removeTransactionByProductId(productId);
        updateLocalCache();
    }
}
