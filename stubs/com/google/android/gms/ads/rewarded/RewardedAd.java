// Stands in for the Google Mobile Ads SDK's RewardedAd: load, then show (impression, reward, close).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import org.json.JSONObject;

public class RewardedAd extends FullScreenAd {

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        deliver(new RewardedAd(adUnitId), callback);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final JSONObject fill = fill();
        // Every show grants the reward, read from ad_fill.json, before the close; the SDK grants
        // it only when the user earns it.
        present(activity, new Runnable() {
            @Override
            public void run() {
                RewardItem item = new RewardItem(fill.optInt("rewardAmount"), fill.optString("rewardType"));
                Log.d("MobileAds", "RewardedAd reward " + item);
                listener.onUserEarnedReward(item);
            }
        });
    }
}
