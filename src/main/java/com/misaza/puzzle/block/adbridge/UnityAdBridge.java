/*
 * Links Unity game code to the ad layer in both directions. The on* methods push ad events to the
 * Unity GameObject "AdBridge" through UnitySendMessage, sending the placement number as text. The
 * other methods let the game drive or query AdManager. Calls that act (load, show, log) are posted
 * to the UI thread of the current UnityPlayerActivity. Queries run on the caller's thread and
 * return AdManager's answer directly.
 */
package com.misaza.puzzle.block.adbridge;

import android.app.Activity;
import android.util.Log;

import admanager.AdManager;

import com.misaza.puzzle.block.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class UnityAdBridge {

    public static String getTransferFlowAds() {
        return "";
    }

    /**
     * Unity receives the placement as decimal text, so placement 3 arrives as "3". The message
     * name must match a method on the AdBridge object.
     */
    public static void onAdLoaded(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdLoaded", String.valueOf(placement));
    }

    public static void onAdFailure(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdFailure", String.valueOf(placement));
    }

    public static void onAdClosed(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClosed", String.valueOf(placement));
    }

    public static void onAdClicked(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdClicked", String.valueOf(placement));
    }

    public static void onAdRewarded(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnAdRewarded", String.valueOf(placement));
    }

    /**
     * The package name is forwarded unchanged, not converted like the placement numbers.
     */
    public static void onNewPkgInstalled(String pkgName) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnNewPkgInstalled", pkgName);
    }

    public static void onBannerLoaded(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnBannerLoaded", String.valueOf(placement));
    }

    public static void onBannerImpression(int placement) {
        UnityPlayer.UnitySendMessage("AdBridge", "OnBannerImpression", String.valueOf(placement));
    }

    /**
     * Returns before the load starts, because AdManager.load runs later on the UI thread.
     */
    public static void loadAd(final int placement) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.load(placement);
            }
        });
    }

    /**
     * Writes at error level under the tag zf_bug, also via the UI thread, so nothing is logged
     * when no activity exists.
     */
    public static void logMsg(final String msg) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("zf_bug", msg);
            }
        });
    }

    /**
     * Runs on the calling thread, unlike loadAd and showAd.
     */
    public static boolean isAdLoadedWhenShow(final int placement) {
        return AdManager.isLoadedWhenShow(placement);
    }

    public static void showAd(final int placement) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.show(placement);
            }
        });
    }

    public static boolean isAdLoaded(final int placement) {
        return AdManager.isLoaded(placement);
    }

    public static boolean isShowLoading(int placement) {
        return AdManager.isShowLoading(placement);
    }

    public static boolean isLoadAdOnVideoClose(int placement) {
        return AdManager.isLoadOnVideoClose(placement);
    }

    /**
     * The activity is read into a local once, so the null check and the post use the same object.
     * With no activity the runnable is dropped without any error. Exceptions thrown inside the
     * runnable are caught and printed, so a failing ad call does not propagate out of the UI
     * thread's callback.
     */
    private static void runSafelyOnUiThread(final Runnable runnable) {
        Activity activity = UnityPlayerActivity.sPlayerActivity;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
