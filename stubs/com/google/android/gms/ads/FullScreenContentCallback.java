// Stands in for the Google Mobile Ads SDK's FullScreenContentCallback (a shown full-screen ad's callbacks).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
