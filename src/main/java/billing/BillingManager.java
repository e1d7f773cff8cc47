/*
 * Connects to the billing client when constructed and turns its asynchronous answers into calls on
 * one BillingUpdatesListener. Purchase updates, owned purchases from queryPurchases, consume
 * results and failed launches all end at that listener, while product details go to a callback
 * given per call. The connected flag is set only after a successful setup and cleared by destroy;
 * onResume checks it, the other methods don't.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import callback.ProductDetailsCallback;

/**
 * Wraps the billing client: connects on construction and reports setup, purchases and
 * consumption to its BillingUpdatesListener. All answers arrive on the main thread.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int code);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseFailed();
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient client;
    /**
     * Written by the setup callback and by destroy, read by onResume; a failed setup leaves it
     * false and nothing retries the connection.
     */
    private boolean connected;

    public BillingManager(Activity activity, final BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        client = new BillingClient(activity, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // An update counts as success only with OK and a non-null list; any other code,
                // cancellation included, becomes onPurchaseFailed.
                if (result.getResponseCode() == BillingClient.OK && purchases != null) {
                    listener.onPurchasesUpdated(purchases);
                } else {
                    Log.d(TAG, "purchase ended with code " + result.getResponseCode());
                    listener.onPurchaseFailed();
                }
            }
        });
        client.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a non-OK setup nothing is reported, so the listener never hears
                // onBillingClientSetupFinished.
                if (result.getResponseCode() == BillingClient.OK) {
                    connected = true;
                    listener.onBillingClientSetupFinished();
                }
            }
        });
    }

    /** Owned in-app products and subscriptions, together in one onPurchasesUpdated call. */
    public void queryPurchases() {
        client.queryPurchasesAsync("inapp", new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> inapp) {
                if (result.getResponseCode() != BillingClient.OK) return;
                // The in-app list is copied so the subscriptions can be appended before a single
                // listener call; if either query fails, nothing is reported at all.
                final List<Purchase> all = new ArrayList<Purchase>(inapp);
                client.queryPurchasesAsync("subs", new BillingClient.PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> subs) {
                        if (result.getResponseCode() != BillingClient.OK) return;
                        all.addAll(subs);
                        listener.onPurchasesUpdated(all);
                    }
                });
            }
        });
    }

    public void queryProductDetails(String type, List<String> ids, final ProductDetailsCallback cb) {
        client.queryProductDetailsAsync(type, ids, new BillingClient.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> products) {
                cb.onResult(result, products);
            }
        });
    }

    public void launchPurchase(ProductDetails product, String type) {
        Log.d(TAG, "launchPurchase " + type + " " + product.getProductId());
        // Only an immediate launch failure is reported here; the purchase's outcome arrives later
        // through the purchases listener set in the constructor.
        BillingResult result = client.launchBillingFlow(activity, product);
        if (result.getResponseCode() != BillingClient.OK) {
            listener.onPurchaseFailed();
        }
    }

    public void consume(String token) {
        client.consumeAsync(token, new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The token comes back with the code, so the listener can match the result to its
                // purchase even when consumption fails.
                listener.onConsumeFinished(purchaseToken, result.getResponseCode());
            }
        });
    }

    public void acknowledge(String token) {
        client.acknowledgePurchase(token, new BillingClient.AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // The result is only logged; the listener hears nothing about acknowledgement.
                Log.d(TAG, "acknowledge finished with code " + result.getResponseCode());
            }
        });
    }

    /** Picks up purchases made while the game was away. */
    public void onResume() {
        if (connected) {
            queryPurchases();
        }
    }

    public void destroy() {
        // Cleared before ending the connection so a later onResume doesn't query a closed client.
        connected = false;
        client.endConnection();
    }
}
