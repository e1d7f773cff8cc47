/*
 * Handles Google Play Billing updates and decides, for each purchase, whether to grant it, report
 * a failure to Unity, and acknowledge or consume it. onPurchasesUpdated sends consumable SKUs to
 * verifyConsumable and all other SKUs to handleNonConsumable. When verification is enabled, both
 * ask UnityPlayerActivity to verify the purchase and act on the PurchaseCallback result; a timeout
 * counts as success only if no earlier check failed and the payload is empty or starts with "GPA".
 * Consumed tokens come back through onConsumeFinished, which finds the SKU in tokenToSku.
 */
package com.misaza.puzzle.block;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.PrefsUtils;

import billing.BillingManager;
import billing.BillingProvider;

import sku.SkuConfig;

import com.misaza.puzzle.block.analytics.AnalyticsHelper;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseHandler implements BillingManager.BillingUpdatesListener {

    public interface PurchaseCallback {
        /**
         * 校验成功
         */
        void onVerified(String purchaseToken, int responseCode);

        /**
         * 校验超时
         */
        void onTimeout(String purchaseToken);

        /**
         * 校验失败(发现作弊)
         */
        void onCheating(String purchaseToken, int responseCode);
    }

    /**
     * Holds purchase tokens, not SKUs; a token already in the list is not verified again in this
     * instance.
     */
    private ArrayList<String> pendingSkus;
    /**
     * Loaded lazily from prefs key "iap_consumed_tokens" and saved back after each token is added.
     */
    private Set<String> consumedTokens;
    /**
     * Maps a token to its SKU; entries are added before consume so onConsumeFinished can complete
     * the right purchase.
     */
    private HashMap<String, String> tokenToSku;

    /**
     * Set by any onCheating and cleared by any onVerified; while it is true, every timeout counts
     * as a failure.
     */
    private boolean verifyFailed;
    private BillingProvider callback;

    public PurchaseHandler(BillingProvider callback) {
        this.callback = callback;
    }

    /**
     * When true, VIP SKUs are reported to Unity too. It is cleared by a VIP success or by any
     * failure. If it is still set when an update arrives with no purchases, a failure is reported.
     */
    private boolean forceReport;
    /**
     * Non-VIP SKUs are always reported; a VIP SKU is reported only while forceReport is true, for
     * example VIP with forceReport false sends nothing.
     */
    private void notifyPaymentSuccess(String sku) {
        Set<String> skuSet = SkuConfig.getVipSkus();
        boolean isVip = skuSet.contains(sku);
        if (forceReport || !isVip) {
            AnalyticsHelper.sendRealTimeEvents("pay", sku, "consume");
            UnityPlayer.UnitySendMessage("PaymentController", "PaymentSuccess", sku);
        }
        if (isVip) {
            disableForceReport();
        }
    }

    private void completePurchase(String sku) {
        notifyPaymentSuccess(sku);
        callback.onPurchaseSuccess(sku);
    }

    private void verifyConsumable(String sku, String purchaseToken, String Payload) {
        // With verification off, the purchase is granted at once, without any acknowledge call.
        if (!UnityPlayerActivity.sVerifyEnabled) {
            completePurchase(sku);
            return;
        }
        SharedPreferences prefs = MyApplication.instance.getPrefs();
        if (consumedTokens == null) {
            // The set from SharedPreferences must not be modified, so it is copied into a new
            // HashSet.
            consumedTokens = new HashSet<String>(prefs.getStringSet("iap_consumed_tokens", new HashSet<String>()));
        } else if (consumedTokens.contains(purchaseToken)) {
            return;
        }
        consumedTokens.add(purchaseToken);
        // apply saves asynchronously, so the set is stored before the verification result arrives.
        prefs.edit().putStringSet("iap_consumed_tokens", consumedTokens).apply();

        AnalyticsHelper.sendRealTimeEvents("verification", "check", sku + "@" + purchaseToken + "@" + Payload);
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, sku, purchaseToken, new PurchaseCallback() {
            @Override
            public void onVerified(String token, int responseCode) {
                callback.getBillingManager().acknowledge(token);
                completePurchase(sku);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", sku + "@" + token + "@" + Payload + "@" + responseCode);
                verifyFailed = false;
            }

            @Override
            public void onTimeout(String token) {
                // Example: no earlier failure with payload "GPA.1" gives success; a non-empty
                // payload without that prefix, or any payload after a cheating result, gives
                // failure.
                if (!verifyFailed && (TextUtils.isEmpty(Payload) || Payload.startsWith("GPA"))) {
                    completePurchase(sku);
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", sku + "@" + token + "@" + Payload);
                } else {
                    notifyPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", sku + "@" + token + "@" + Payload);
                }

                // The token is acknowledged in both timeout branches, as it is in onVerified and
                // onCheating.
                callback.getBillingManager().acknowledge(token);
            }

            @Override
            public void onCheating(String token, int responseCode) {
                callback.getBillingManager().acknowledge(token);
                notifyPaymentFailure();

                verifyFailed = true;
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", sku + "@" + token + "@" + Payload + "@" + responseCode);
            }
        });
    }

    @Override
    public void onConsumeFinished(String purchaseToken, int responseCode) {
        // Code 0 is BillingResponseCode.OK; the purchase completes only if the token also maps to
        // a SKU, and anything else reports failure.
        if (responseCode == 0) {
            if (tokenToSku != null) {
                String sku = tokenToSku.get(purchaseToken);
                if (sku != null) {
                    completePurchase(sku);
                    return;
                }
            }
        }
        notifyPaymentFailure();
    }
    @Override
    public void onBillingClientSetupFinished() {
        callback.notifyBillingManagerReady();
    }
    @Override
    public void onPurchasesUpdated(List<Purchase>  purchases) {
        String SKUS = "";
        // A null or empty list sends nothing to the verifiers; it reports failure only while
        // forceReport is set.
        if (purchases != null && purchases.size() != 0) {
            for (Purchase purchase : purchases) {
                // Purchases with a null or empty c() are skipped, and only the first element of
                // c() is used.
                if (purchase.c() == null || purchase.c().size() == 0) continue;

                String sku = purchase.c().get(0);
                String purchaseToken = purchase.d();
                // SKUS builds a comma-terminated list such as "a,b," and is sent only when it is
                // not empty.
                SKUS += sku + ",";
                if (SkuConfig.isConsumable(sku)) {
                    verifyConsumable(sku, purchaseToken, purchase.a());
                } else {
                    handleNonConsumable(sku, purchaseToken, purchase.a());
                }
            }

            if (!TextUtils.isEmpty(SKUS)) {
                AnalyticsHelper.sendRealTimeEvents("pay", "onPurchasesUpdated", SKUS);
            }
        } else if (forceReport) {
            notifyPaymentFailure();
        }
    }
    @Override
    public void onPurchaseFailed() {
        notifyPaymentFailure();
    }

    public void handleNonConsumable(final String sku, final String purchaseToken, final String Payload) {
        if (tokenToSku == null) {
            tokenToSku = new HashMap<String, String>();
        }
        if (!UnityPlayerActivity.sVerifyEnabled) {
            tokenToSku.put(purchaseToken, sku);
            // A remove-ads SKU is unlocked and persisted here without being consumed; other SKUs
            // are consumed and then completed in onConsumeFinished.
            if (!SkuConfig.isRemoveAdsSku(sku)) {
                callback.getBillingManager().consume(purchaseToken);
            } else {
                if (UnityPlayerActivity.sPlayerActivity != null) {
                    UnityPlayerActivity.sPlayerActivity.mIsRemoveAdsUnlocked = true;
                }
                PrefsUtils.putBoolean2(MyApplication.instance, "removed_ad", true);
            }
        } else {

            // Prevents sending the same token for verification twice within this instance.
            if (pendingSkus == null) {
                pendingSkus = new ArrayList<String>();
            } else if (pendingSkus.contains(purchaseToken)) {
                return;
            }
            pendingSkus.add(purchaseToken);
            AnalyticsHelper.sendRealTimeEvents("verification", "check", sku + "@" + purchaseToken + "@" + Payload);
            UnityPlayerActivity.sPlayerActivity.verifyIap(1, sku, purchaseToken, new PurchaseCallback() {
                @Override
                public void onVerified(String token, int responseCode) {
                    // The token is mapped before consume so the consume callback can find the SKU.
                    tokenToSku.put(token, sku);
                    if (!SkuConfig.isRemoveAdsSku(sku)) {
                        callback.getBillingManager().consume(token);
                    } else {
                        completePurchase(sku);
                    }

                    AnalyticsHelper.sendRealTimeEvents("verification", "valid", sku + "@" + token + "@" + Payload + "@" + responseCode);
                    verifyFailed = false;
                }

                @Override
                public void onTimeout(String token) {
                    if (!verifyFailed && (TextUtils.isEmpty(Payload) || Payload.startsWith("GPA"))) {
                        tokenToSku.put(token, sku);
                        if (!SkuConfig.isRemoveAdsSku(sku)) {
                            callback.getBillingManager().consume(token);
                        } else {
                            completePurchase(sku);
                        }
                        AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", sku + "@" + token + "@" + Payload);
                    } else {
                        // A timeout that counts as failure still consumes the token, as onCheating
                        // does below.
                        callback.getBillingManager().consume(token);
                        notifyPaymentFailure();
                        AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", sku + "@" + token + "@" + Payload);
                    }
                }

                @Override
                public void onCheating(String token, int responseCode) {
                    callback.getBillingManager().consume(token);
                    notifyPaymentFailure();
                    AnalyticsHelper.sendRealTimeEvents("verification", "cheating", sku + "@" + token + "@" + Payload + "@" + responseCode);
                    verifyFailed = true;
                }
            });
        }
    }

    /**
     * Every failure path also clears forceReport.
     */
    public void notifyPaymentFailure() {
        // Unity调用PaymentController组件的PaymentFailure方法，后面是参数
        UnityPlayer.UnitySendMessage("PaymentController", "PaymentFailure", "");
        disableForceReport();
    }

    public void enableForceReport() {
        this.forceReport = true;
    }

    public void disableForceReport() {
        this.forceReport = false;
    }
}
