// Stands in for the Google Mobile Ads SDK's banner view AdView: a load reports loaded and an impression, or a load error.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        Log.d(MobileAds.TAG, "AdView.setAdSize " + adSize);
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        Log.d(MobileAds.TAG, "AdView.setAdUnitId " + adUnitId);
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        Log.d(MobileAds.TAG, "AdView.setAdListener");
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.d(MobileAds.TAG, "AdView.loadAd " + adUnitId + " " + adSize);
        // An empty ad unit id gives a load error here and an unset ad size gives none, unlike the
        // SDK, which throws IllegalStateException when either is unset.
        final LoadAdError error = MobileAds.loadError(adUnitId);
        final AdListener listener = adListener;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    Log.d(MobileAds.TAG, "AdView failed " + adUnitId + ": " + error);
                    listener.onAdFailedToLoad(error);
                } else {
                    Log.d(MobileAds.TAG, "AdView loaded " + adUnitId);
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }
}
