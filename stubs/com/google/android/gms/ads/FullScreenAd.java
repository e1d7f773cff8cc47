// Stand-in base for the Google Mobile Ads SDK's full-screen ads (interstitial, rewarded): load outcome and show.
package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public abstract class FullScreenAd {

    private final String adUnitId;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        Log.d(MobileAds.TAG, name() + ".setFullScreenContentCallback");
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        Log.d(MobileAds.TAG, name() + ".setOnPaidEventListener");
        paidListener = listener;
    }

    /** Reports on the main thread: the load error for this ad's unit, or the ad itself. */
    protected static <T extends FullScreenAd> void deliver(final T ad, final AdLoadCallback<T> callback) {
        final String name = ad.getClass().getSimpleName();
        final String adUnitId = ((FullScreenAd) ad).adUnitId;
        Log.d(MobileAds.TAG, name + ".load " + adUnitId);
        final LoadAdError error = MobileAds.loadError(adUnitId);
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    Log.d(MobileAds.TAG, name + " failed " + adUnitId + ": " + error);
                    callback.onAdFailedToLoad(error);
                } else {
                    Log.d(MobileAds.TAG, name + " loaded " + adUnitId);
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    /** Shows the ad: its paid value and impression, a click when a test asks, the reward (if any), then the close. */
    protected void present(Activity activity, final Runnable reward) {
        Log.d(MobileAds.TAG, name() + ".show " + adUnitId + " on " + activity);
        final long valueMicros = fill().optLong("valueMicros");
        final boolean click = MobileAds.clickOnShow();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                Log.d(MobileAds.TAG, name() + " impression " + adUnitId + ", valueMicros " + valueMicros);
                paidListener.onPaidEvent(new AdValue(valueMicros));
                contentCallback.onAdImpression();
                if (click) {
                    Log.d(MobileAds.TAG, name() + " clicked " + adUnitId);
                    contentCallback.onAdClicked();
                }
                if (reward != null) {
                    reward.run();
                }
                Log.d(MobileAds.TAG, name() + " closed " + adUnitId);
                contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** What the network serves for this ad's unit (see MobileAds.fill). */
    protected JSONObject fill() {
        return MobileAds.fill(adUnitId);
    }

    private String name() {
        return getClass().getSimpleName();
    }
}
