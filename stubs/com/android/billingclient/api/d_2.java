// Stand-in for the billing client: a local billing service that answers unpaid (SKUs from billing-catalogue.json,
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

public class d_2 {
    private static volatile boolean paid;
    /** Tests only: a billing response code the next purchase flow ends with, 0 when none is queued. */
    private static volatile int nextFlowCode;
    /** Purchases owned and not yet consumed, shared by every client like the store's account. */
    private static final List<q> owned = Collections.synchronizedList(new ArrayList<q>());
    private static List<v> catalogue;

    private final Context context;
    private final u listener;
    private volatile boolean ready;

    private d_2(Context context, u listener) {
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
    public static q ownForTests(Context context, String productId, String orderId) {
        q purchase = purchase(context, productId, orderId, null);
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
    public static v sku(String productId) {
        for (v sku : catalogue()) {
            if (sku.n().equals(productId)) {
                return sku;
            }
        }
        return null;
    }

    /** Builder for a client on the given context. */
    public static a i(Context context) {
        return new a(context);
    }

    public static class a {
        private final Context context;
        private u listener;

        a(Context context) {
            this.context = context;
        }

        /** Purchases-updated listener. */
        public a c(u listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases; the local service makes none, so nothing to keep. */
        public a b() {
            return this;
        }

        public d_2 a() {
            return new d_2(context, listener);
        }
    }

    /** Starts the connection; the local service is always there. */
    public void o(f_2 stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new i_2(0, ""));
    }

    /** Ends the connection. */
    public void c() {
        ready = false;
    }

    /** Connected. */
    public boolean f() {
        return ready;
    }

    /** Queries SKU details: the catalogue entries of the asked type whose ids are listed. */
    public void m(w params, x detailsListener) {
        List<v> found = new ArrayList<v>();
        for (v sku : catalogue()) {
            if (params.skus.contains(sku.n()) && sku.q().equals(params.type)) {
                found.add(sku);
            }
        }
        detailsListener.onSkuDetailsResponse(new i_2(0, ""), found);
    }

    /** Queries owned purchases (the catalogue holds one product type, so the type picks nothing out). */
    public void l(String type, t purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(new i_2(0, ""), new ArrayList<q>(owned));
    }

    /** Launches the purchase flow: answers OK at once; the outcome goes to the purchases-updated listener. */
    public i_2 g(Activity activity, g_2 params) {
        if (!ready) {
            return new i_2(-1, "Service disconnected.");
        }
        if (params.sku == null) {
            return new i_2(4, "Item unavailable.");
        }
        final i_2 result;
        final List<q> purchases;
        if (nextFlowCode != 0) {
            result = new i_2(nextFlowCode, "Flow failed.");
            nextFlowCode = 0;
            purchases = null;
        } else if (!paid) {
            result = new i_2(1, "User canceled.");
            purchases = null;
        } else if (find(params.sku.n(), false) != null) {
            result = new i_2(7, "Item already owned.");
            purchases = null;
        } else {
            q purchase = purchase(context, params.sku.n(), "GPA." + UUID.randomUUID().toString().substring(0, 23),
                    params.accountId);
            owned.add(purchase);
            result = new i_2(0, "");
            purchases = Collections.singletonList(purchase);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new i_2(0, "");
    }

    /** Acknowledges an owned purchase; OK for a known token, 8 (not owned) otherwise. */
    public void a(b params, c_2 ackListener) {
        q purchase = find(params.a(), true);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(answer(purchase));
    }

    /** Consumes an owned purchase, which then leaves the owned list; OK for a known token, 8 otherwise. */
    public void b(j_2 params, k_2 consumeListener) {
        q purchase = find(params.a(), true);
        owned.remove(purchase);
        consumeListener.onConsumeResponse(answer(purchase), params.a());
    }

    private static i_2 answer(q purchase) {
        return purchase != null ? new i_2(0, "") : new i_2(8, "Item not owned.");
    }

    private static q find(String key, boolean byToken) {
        synchronized (owned) {
            for (q purchase : owned) {
                if ((byToken ? purchase.h() : purchase.k().get(0)).equals(key)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static q purchase(Context context, String productId, String orderId, String accountId) {
        try {
            JSONObject o = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId);
            return new q(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<v> catalogue() {
        if (catalogue == null) {
            List<v> skus = new ArrayList<v>();
            try {
                InputStream in = d_2.class.getResourceAsStream("billing-catalogue.json");
                JSONArray entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                in.close();
                for (int i = 0; i < entries.length(); i++) {
                    skus.add(new v(entries.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing-catalogue.json unreadable", e);
            }
            catalogue = skus;
        }
        return catalogue;
    }
}
