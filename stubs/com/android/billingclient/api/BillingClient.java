// Stands in for Google Play Billing: the billing client; pays only when a test calls setPayForTests(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

public final class BillingClient {
    private static final String TAG = "BillingStandIn";

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, List<ProductDetails> products);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    private static boolean payForTests;
    // Owned purchases by token, in memory only; consumed ones are removed.
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static Map<String, ProductDetails> catalogue;
    private static final Random random = new Random();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built with a public constructor, unlike Play Billing, where
     * BillingClient.newBuilder(context).setListener(...).build() makes the client; here the
     * context is only logged.
     */
    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        Log.d(TAG, "new BillingClient for " + context.getPackageName());
        this.purchasesUpdatedListener = listener;
    }

    /** Test hook: when true, purchase flows pay; otherwise (the default) they end USER_CANCELED. */
    public static void setPayForTests(boolean pay) {
        Log.d(TAG, "setPayForTests " + pay);
        payForTests = pay;
    }

    /** Test hook: forgets all owned purchases and goes back to unpaid. */
    public static void resetForTests() {
        Log.d(TAG, "resetForTests");
        payForTests = false;
        owned.clear();
    }

    /**
     * Setup always finishes OK on the main thread without binding any Play service, unlike the
     * real client, which can report a failed connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        mainHandler.removeCallbacksAndMessages(null); // answers not yet delivered are dropped
    }

    public void queryProductDetailsAsync(String type, List<String> productIds,
                                         final ProductDetailsResponseListener listener) {
        Log.d(TAG, "queryProductDetailsAsync " + type + " " + productIds);
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (String id : productIds) {
            // Listings come from catalogue.json rather than Play, and the ids arrive as a plain
            // list rather than in QueryProductDetailsParams; ids missing from the file or of
            // another type are left out of the answer.
            ProductDetails details = catalogue().get(id);
            if (details != null && details.getProductType().equals(type)) {
                found.add(details);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(OK), found);
            }
        });
    }

    /** The flow's outcome goes to the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, ProductDetails product) {
        Log.d(TAG, "launchBillingFlow " + product.getProductId() + " pay=" + payForTests);
        final BillingResult result;
        final List<Purchase> purchases;
        // No purchase screen is shown, and the product comes directly rather than in
        // BillingFlowParams: payForTests alone decides whether the listener gets a new owned
        // purchase with a random token or USER_CANCELED. The returned launch result is OK either
        // way.
        if (payForTests) {
            String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
            Purchase purchase = new Purchase(orderId, Collections.singletonList(product.getProductId()),
                    UUID.randomUUID().toString(), product.getProductType());
            owned.put(purchase.d(), purchase);
            result = new BillingResult(OK);
            purchases = Collections.singletonList(purchase);
        } else {
            result = new BillingResult(USER_CANCELED);
            purchases = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(OK);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync " + purchaseToken);
        final int code = owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(code), purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase " + purchaseToken);
        // Only ownership is checked; unlike Play, which keeps an acknowledged state for each
        // purchase, nothing records the acknowledgement.
        final int code = owned.containsKey(purchaseToken) ? OK : ITEM_NOT_OWNED;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    public void queryPurchasesAsync(String type, final PurchasesResponseListener listener) {
        Log.d(TAG, "queryPurchasesAsync " + type);
        final List<Purchase> found = new ArrayList<Purchase>();
        for (Purchase purchase : owned.values()) {
            if (purchase.type.equals(type)) {
                found.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(OK), found);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    // Product listings from catalogue.json beside this class: "inapp" with a one-time price,
    // "subs" with one offer whose pricing phases are listed in order.
    private static Map<String, ProductDetails> catalogue() {
        if (catalogue == null) {
            Map<String, ProductDetails> map = new LinkedHashMap<String, ProductDetails>();
            String text = new Scanner(BillingClient.class.getResourceAsStream("catalogue.json"), "UTF-8")
                    .useDelimiter("\\A").next();
            try {
                JSONObject json = new JSONObject(text);
                JSONArray inapp = json.getJSONArray("inapp");
                for (int i = 0; i < inapp.length(); i++) {
                    JSONObject item = inapp.getJSONObject(i);
                    String id = item.getString("productId");
                    map.put(id, new ProductDetails(id, "inapp",
                            new ProductDetails.OneTimePurchaseOfferDetails(item.getString("price")), null));
                }
                JSONArray subs = json.getJSONArray("subs");
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject item = subs.getJSONObject(i);
                    String id = item.getString("productId");
                    JSONArray prices = item.getJSONArray("phases");
                    List<ProductDetails.PricingPhase> phases = new ArrayList<ProductDetails.PricingPhase>();
                    for (int j = 0; j < prices.length(); j++) {
                        phases.add(new ProductDetails.PricingPhase(prices.getString(j)));
                    }
                    ProductDetails.SubscriptionOfferDetails offer =
                            new ProductDetails.SubscriptionOfferDetails(new ProductDetails.PricingPhases(phases));
                    map.put(id, new ProductDetails(id, "subs", null, Collections.singletonList(offer)));
                }
            } catch (JSONException e) {
                throw new IllegalStateException("bad catalogue.json", e);
            }
            catalogue = map;
        }
        return catalogue;
    }
}
