package com.xd.intl.payment.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.SkusWrapper;
import com.xd.intl.payment.models.GooglePurchaseUpdateAction;

import f.f.a.d_2;
import f.f.a.r.a;

import java.util.List;

/**
 * Process-wide facade that forwards every IPay call except getAppContext to a single GooglePay
 * instance.
 */
public class WalletManager implements IPay{
    public interface PayChannel {
        /**
         * Channel id constant; GooglePlay is the only channel defined.
         */
        int GooglePlay = 0;
    }

    private final IPay googlePay;

    /**
     * volatile, so a thread that reads a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile WalletManager instance;

    private Application app;

    private WalletManager() {
        googlePay = new GooglePay(null);
    }

    private WalletManager(Application application) {
        googlePay = new GooglePay(application);
        app = application;
    }

    /**
     * Only the first call, which creates the instance, uses ctx. Later calls return that same
     * instance and ignore their argument.
     */
    public static WalletManager getInstance(Application ctx) {
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    synchronized (WalletManager.class) {
                        instance = new WalletManager(ctx);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void init(a<GooglePurchaseUpdateAction> subject) {
        googlePay.init(subject);
    }

    @Override
    public d_2<? extends Object> connect() {
        return googlePay.connect();
    }

    @Override
    public d_2<SkusWrapper> queryWithProducts(List<String> productIds) {
        return googlePay.queryWithProducts(productIds);
    }

    @Override
    public d_2<SkuDetails> queryWithProduct(String productId) {
        return googlePay.queryWithProduct(productId);
    }

    @Override
    public d_2<PayResult> startPayWithProduct(Activity activity,
                                            String productId,
                                            String userId) {
        return googlePay.startPayWithProduct(activity, productId, userId);
    }

    @Override
    public d_2<List<PurchaseDetails>> queryRestoredPurchases() {
        return googlePay.queryRestoredPurchases();
    }

    @Override
    public d_2<Purchase.PurchasesResult> queryPurchases(String type) {
        return googlePay.queryPurchases(type);
    }

    @Override
    public Context getAppContext() {
        return this.app;
    }

    @Override
    public boolean isReady() {
        return googlePay.isReady();
    }

    @Override
    public void consumePurchaseInBackground(String xdOrderId, Purchase purchase) {
        googlePay.consumePurchaseInBackground(xdOrderId, purchase);
    }
}
