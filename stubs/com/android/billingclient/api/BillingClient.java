// Stand-in for the billing library's BillingClient: a local billing service that answers unpaid (SKUs from billing-catalogue.json,
// purchase flows end user-cancelled, nothing owned). Callbacks come on the caller's thread, except the
// purchase-flow outcome, which the purchases-updated listener gets on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {
    private static volatile boolean paid;
    /** Tests only: a billing response code the next purchase flow ends with, 0 when none is queued. */
    private static volatile int nextFlowCode;
    /** Purchases owned and not yet consumed, shared by every client like the store's account. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static List<SkuDetails> catalogue;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Tests only: true makes a purchase flow buy the item (an owned, unacknowledged purchase) instead of cancelling. */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    /** Tests only: the next purchase flow ends with this response code (e.g. 2, service unavailable). */
    public static void failNextFlowForTests(int code) {
        nextFlowCode = code;
    }

    /** Tests only: an owned, unconsumed purchase of the product; an empty order id marks a redeemed promotion code. */
    public static Purchase ownForTests(Context context, String productId, String orderId) {
        Purchase purchase = purchase(context, productId, orderId, null);
        owned.add(purchase);
        return purchase;
    }

    /** Tests only: back to unpaid, nothing owned, no failure queued. */
    public static void resetForTests() {
        paid = false;
        nextFlowCode = 0;
        owned.clear();
    }

    /** What a game server asks the store: whether this token is of a purchase issued here and not yet consumed. */
    public static boolean holdsPurchase(String purchaseToken) {
        return find(purchaseToken, true) != null;
    }

    /** The catalogue entry of a product, or null (what the game server prices its products by). */
    public static SkuDetails sku(String productId) {
        for (SkuDetails sku : catalogue()) {
            if (sku.getSku().equals(productId)) {
                return sku;
            }
        }
        return null;
    }

    /** Builder for a client on the given context. */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The local service makes no pending purchases, so nothing to keep. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The local service is always there. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** The catalogue entries of the asked type whose ids are listed. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails sku : catalogue()) {
            if (params.skus.contains(sku.getSku()) && sku.getType().equals(params.type)) {
                found.add(sku);
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Owned purchases (the catalogue holds one product type, so the type picks nothing out). */
    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<Purchase>(owned));
    }

    /** Answers OK at once; the outcome goes to the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        if (params.sku == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable.");
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (nextFlowCode != 0) {
            result = new BillingResult(nextFlowCode, "Flow failed.");
            nextFlowCode = 0;
            purchases = null;
        } else if (!paid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
            purchases = null;
        } else if (find(params.sku.getSku(), false) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned.");
            purchases = null;
        } else {
            Purchase purchase = purchase(context, params.sku.getSku(),
                    "GPA." + UUID.randomUUID().toString().substring(0, 23), params.accountId);
            owned.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(purchase);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Acknowledges an owned purchase; OK for a known token, ITEM_NOT_OWNED otherwise. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = find(params.getPurchaseToken(), true);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(answer(purchase));
    }

    /** Consumes an owned purchase, which then leaves the owned list; OK for a known token, ITEM_NOT_OWNED otherwise. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = find(params.getPurchaseToken(), true);
        owned.remove(purchase);
        consumeListener.onConsumeResponse(answer(purchase), params.getPurchaseToken());
    }

    private static BillingResult answer(Purchase purchase) {
        return purchase != null ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
    }

    private static Purchase find(String key, boolean byToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if ((byToken ? purchase.getPurchaseToken() : purchase.getSkus().get(0)).equals(key)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static Purchase purchase(Context context, String productId, String orderId, String accountId) {
        try {
            JSONObject o = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId);
            return new Purchase(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            List<SkuDetails> skus = new ArrayList<SkuDetails>();
            try {
                InputStream in = BillingClient.class.getResourceAsStream("billing-catalogue.json");
                JSONArray entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < entries.length(); i++) {
                    skus.add(new SkuDetails(entries.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing-catalogue.json unreadable", e);
            }
            catalogue = skus;
        }
        return catalogue;
    }
}
