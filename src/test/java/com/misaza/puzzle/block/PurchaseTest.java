/*
 * Drives in-app purchases and subscriptions through UnityPlayerActivity, using the billing
 * library's test switches and the game server's paid flag. It checks the outcome through messages
 * to Unity, the iap_pack_count preference and the billing log. Server verification is held back or
 * dropped through ShadowPausedAsyncTask's executor, so the 8-second verification timeout can be
 * reached on the main looper clock. AppTestBase restores the switches after each test.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import gameserver.GameServer;

public class PurchaseTest extends AppTestBase {
    @Test
    public void inAppPurchaseFailsUnpaidPaysPacksAndKeepsRemoveAdsAcrossLaunches() {
        launch();
        // Before billing is set to pay, the purchase fails.
        UnityPlayerActivity.buyCredits("credits_pack_2");
        assertNotNull(awaitUnity("PaymentController.PaymentFailure("));
        BillingClient.setPayForTests(true);
        GameServer.setPurchasesPaid(true);
        UnityPlayerActivity.buyCredits("credits_pack_2");
        assertNotNull(awaitUnity("PaymentController.PaymentSuccess(credits_pack_2)"));
        // credits_pack_2 brings the count from 0 to 5, and the purchase is consumed.
        assertEquals(5, packs());
        assertNotNull(billing("consumeAsync"));

        assertTrue(UnityPlayerActivity.isNoAdsPriceSku("remove_ads"));
        assertFalse(UnityPlayerActivity.isNoAdsPriceSku("credits_pack_2") || UnityPlayerActivity.getRemoveAdsUnlocked());
        UnityPlayerActivity.buyCredits("remove_ads");
        assertNotNull(awaitUnity("PaymentController.PaymentSuccess(remove_ads)"));
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
        // After billing is reset and the activity relaunched, the remove-ads unlock is still set.
        BillingClient.resetForTests();
        relaunch();
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
    }

    @Test
    public void subscriptionIsVerifiedAcknowledgedAndOwnedOneRestoredWhenBillingGetsReady() {
        launch();
        UnityPlayerActivity.startSubscription("vip_weekly");
        assertNotNull(awaitUnity("PaymentController.PaymentFailure("));
        BillingClient.setPayForTests(true);
        GameServer.setPurchasesPaid(true);
        UnityPlayerActivity.startSubscription("vip_weekly");
        assertNotNull(awaitUnity("PaymentController.PaymentSuccess(vip_weekly)"));
        assertTrue(UnityPlayerActivity.isSubscriptionAvailable());
        assertNotNull(billing("acknowledgePurchase"));

        relaunch();
        // After relaunch, the owned subscription is restored once billing is ready. The wait ends
        // when no verify listener is pending and the subscription is available.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UnityPlayerActivity.getVerifyListener(UnityPlayerActivity.sPlayerActivity) == null
                        && UnityPlayerActivity.isSubscriptionAvailable();
            }
        });
        assertTrue(UnityPlayerActivity.isSubscriptionAvailable());
        // The restore sends no PaymentController message, which can be seen because relaunch
        // cleared the log.
        assertNull(sent("PaymentController."));
    }

    @Test
    public void verificationSkippedRejectedOrUnansweredFollowsTheTimeoutRule() {
        launch();
        BillingClient.setPayForTests(true);
        // With the "0" argument the purchase succeeds without server approval, adding 1 pack.
        UnityPlayerActivity.buyCredits("credits_pack_1", "0");
        assertNotNull(awaitUnity("PaymentController.PaymentSuccess(credits_pack_1)"));
        assertEquals(1, packs());

        // When the server never answers, the timeout lets this purchase succeed, raising the count
        // from 1 to 13.
        buyUnanswered("credits_pack_3");
        assertEquals("PaymentController.PaymentSuccess(credits_pack_3)", sent("PaymentController."));
        assertEquals(13, packs());

        ShadowLog.clear();
        UnityPlayerActivity.buyCredits("credits_pack_1");
        // With billing paying but the server flag off, verification rejects both the pack and the
        // subscription.
        assertNotNull(awaitUnity("PaymentController.PaymentFailure("));
        ShadowLog.clear();
        UnityPlayerActivity.startSubscription("vip_monthly");
        assertNotNull(awaitUnity("PaymentController.PaymentFailure("));
        assertFalse(UnityPlayerActivity.isSubscriptionAvailable());

        // Once verification has rejected purchases, the same unanswered purchase fails at timeout
        // instead, and the count stays 13.
        buyUnanswered("credits_pack_3");
        assertEquals("PaymentController.PaymentFailure()", sent("PaymentController."));
        assertEquals(13, packs());

        GameServer.setPurchasesPaid(true);
        final StringBuilder outcome = new StringBuilder();
        PurchaseHandler.PurchaseCallback record = new PurchaseHandler.PurchaseCallback() {
            public void onVerified(String token, int code) {
                outcome.append("verified");
            }

            public void onTimeout(String token) {
                outcome.append("timeout");
            }

            public void onCheating(String token, int code) {
                outcome.append("cheating " + code);
            }
        };
        // An unknown SKU is reported as cheating with code 1 even with the server paid flag on.
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, "no_such_sku", "t1", record);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return outcome.length() > 0;
            }
        });
        assertEquals("cheating 1", outcome.toString());

        outcome.setLength(0);
        final List<Runnable> held = new ArrayList<>();
        // Holds the verification task instead of running it, so the 8 s timeout fires first.
        // Running the task afterwards must not add a second outcome.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, "no_such_sku", "t2", record);
        ShadowPausedAsyncTask.overrideExecutor(null);
        advance(8000);
        held.get(0).run();
        advance(0);
        assertEquals("timeout", outcome.toString());
    }

    @Test
    public void skuPriceIsOneTimePriceOrLastSubscriptionPhase() {
        launch();
        // A one-time product gives its price, a subscription gives its last phase's price, and an
        // unknown SKU gives null.
        assertEquals("$3.99", UnityPlayerActivity.getSkuPrice("credits_pack_2"));
        assertEquals("$4.99", UnityPlayerActivity.getSkuPrice("vip_monthly"));
        assertEquals("vip_monthly", UnityPlayerActivity.getSkuDetails("vip_monthly").getProductId());
        assertNull(UnityPlayerActivity.getSkuPrice("gems"));
        assertNull(UnityPlayerActivity.getSkuDetails("gems"));
    }

    /** Buys with verification while the server's answer never comes, and lets the 8 s pass. */
    private void buyUnanswered(String sku) {
        ShadowLog.clear();
        // The executor drops each task, so the verification answer never arrives.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
            }
        });
        UnityPlayerActivity.buyCredits(sku);
        advance(8000);
        // Passing null brings back the normal executor for the tests that follow.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private void relaunch() {
        // Tears down the running activity and clears the log, so the sent() checks that follow see
        // only the new launch.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        launch();
    }

    private static int packs() {
        return MyApplication.instance.getPrefs().getInt("iap_pack_count", 0);
    }

    private static String billing(String call) {
        // Returns the first line logged under the billing tag that starts with the call name, or
        // null if there is none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingStandIn")) {
            if (item.msg.startsWith(call)) return item.msg;
        }
        return null;
    }
}
