package com.xd.intl.payment.wallet;

import android.app.Activity;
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

/**
 * Payment service contract. GooglePay implements it and WalletManager forwards each call to one
 * GooglePay. On GooglePay, init must come first, because the other methods use the client that
 * init creates.
 */
public interface IPay {
    // initialize pay service
    void init(final PublishSubject<GooglePurchaseUpdateAction> purchaseUpdateSubject);

    // connect to pay service
    Observable<? extends Object> connect();

    // query all products by the specified List<productId>
    Observable<SkusWrapper> queryWithProducts(List<String> productIds);

    // query product by product id
    Observable<SkuDetails> queryWithProduct(String productId);

    // call purchase api to pay
    Observable<PayResult> startPayWithProduct(Activity activity, String productId, String userId);

    // query restored (non-consumed) purchases
    Observable<List<PurchaseDetails>> queryRestoredPurchases();

    // query purchases
    Observable<Purchase.PurchasesResult> queryPurchases(String type);

    // get app context
    Context getAppContext();

    // consume purchase in background
    void consumePurchaseInBackground(String xdOrderId, Purchase purchase);

    // service status
    boolean isReady();
}
