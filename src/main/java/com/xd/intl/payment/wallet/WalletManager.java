/*
 * Exposes a process-wide singleton implementing IPay that forwards every call except getAppContext
 * to one GooglePay instance. getInstance creates the manager on its first call, using the
 * Application passed then. The instance field is volatile and is checked again under the class
 * lock before being set.
 */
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

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.List;

public class WalletManager implements IPay{
    /**
     * Channel ids; GooglePlay, value 0, is the only constant declared here.
     */
    public interface PayChannel {
        int GooglePlay = 0;
    }

    /**
     * Created once in the constructor; every IPay method except getAppContext reaches it.
     */
    private final IPay googlePay;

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
     * ctx is read only by the call that finds no instance. Later calls return the existing manager
     * and ignore their argument, so passing a different Application has no effect.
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
    public void init(PublishSubject<GooglePurchaseUpdateAction> subject) {
        // Has to come before the other calls, since GooglePay stores the subject and builds its
        // billing client here.
        googlePay.init(subject);
    }

    @Override
    public Observable<? extends Object> connect() {
        return googlePay.connect();
    }

    @Override
    public Observable<SkusWrapper> queryWithProducts(List<String> productIds) {
        return googlePay.queryWithProducts(productIds);
    }

    @Override
    public Observable<SkuDetails> queryWithProduct(String productId) {
        return googlePay.queryWithProduct(productId);
    }

    @Override
    public Observable<PayResult> startPayWithProduct(Activity activity,
                                            String productId,
                                            String userId) {
        return googlePay.startPayWithProduct(activity, productId, userId);
    }

    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases() {
        return googlePay.queryRestoredPurchases();
    }

    @Override
    public Observable<Purchase.PurchasesResult> queryPurchases(String type) {
        return googlePay.queryPurchases(type);
    }

    @Override
    public Context getAppContext() {
        // Returns the manager's own Application field, the same object GooglePay received through
        // getInstance.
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
