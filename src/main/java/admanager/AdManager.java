/*
 * Loads and shows full-screen ads by placement id, using the placement list read once from the
 * app's assets. load looks up the enabled placement and asks the ads SDK for a rewarded or
 * interstitial ad from the placement's first unit. On success it stores the ad in sAds, records
 * the load time for that ad type and posts AdLoadedEvent; every failure goes to
 * UnityAdBridge.onAdFailure. show takes the stored ad out of sAds, wires its callbacks to ads.*
 * events and shows it on the game activity, so each successful load allows one show. The is*
 * queries read the same placement list and map.
 */
package admanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.misaza.puzzle.block.MyApplication;
import com.misaza.puzzle.block.UnityPlayerActivity;
import com.misaza.puzzle.block.adbridge.UnityAdBridge;
import com.misaza.puzzle.block.ads.AdLogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adconfig.AdConfig;
import adconfig.AdPlacement;
import adconfig.AdUnit;
import adstore.AdConfigStore;
import ads.AdClickEvent;
import ads.AdClosedEvent;
import ads.AdImpressionEvent;
import ads.AdLoadedEvent;
import ads.AdRewardedEvent;
import ads.InterstitialClosedEvent;
import de.greenrobot.event.EventBus;

/**
 * Loads and shows the full-screen ads of the placements in assets/ad_config.json (rewarded and
 * interstitial), by placement id, and reports their outcome as ads.* events.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Load times are kept per ad type, not per placement: every rewarded placement shares this
     * key, so the latest rewarded load of any placement decides the age check.
     */
    private static final String KEY_REWARDED_TIME = "last_ad_load_time";
    private static final String KEY_INTERSTITIAL_TIME = "last_ints_ad_load_time";
    /**
     * One hour in milliseconds (3,600,000), the oldest a stored ad may be for isLoadedWhenShow to
     * accept it.
     */
    private static final long MAX_AD_AGE = 60 * 60 * 1000L;

    /**
     * Filled on the first findPlacement call; when the asset can't be read it stays null and is
     * read again on the next lookup.
     */
    private static AdConfig sConfig;
    // Loaded ads (RewardedAd or InterstitialAd) by placement id; queries come from Unity's thread.
    private static final Map<Integer, Object> sAds = new ConcurrentHashMap<>();

    /** Reports AdLoadedEvent, or UnityAdBridge.onAdFailure for a failed load or a placement without a unit. */
    public static void load(final int placement) {
        Log.d(TAG, "load " + placement);
        final AdPlacement plm = findPlacement(placement);
        AdUnit unit = firstUnit(plm);
        // firstUnit returns null for a null placement, so the unit check comes first and keeps
        // plm.isRewarded from running on null; a found placement of any other type, such as the
        // 101 banner, also fails here.
        if (unit == null || !(plm.isRewarded() || plm.isInterstitial())) {
            UnityAdBridge.onAdFailure(placement);
            return;
        }

        Context context = MyApplication.instance;
        AdRequest request = new AdRequest.Builder().build();
        if (plm.isRewarded()) {
            RewardedAd.load(context, unit.getUnitId(), request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // plm's id equals placement because findPlacement matched on it, so the ad is
                    // stored under the id the game asked for.
                    onLoaded(plm, ad);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    onFailed(placement, loadAdError);
                }
            });
        } else {
            InterstitialAd.load(context, unit.getUnitId(), request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    onLoaded(plm, ad);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    onFailed(placement, loadAdError);
                }
            });
        }
    }

    /** Shows the loaded ad on the game's activity; an ad is shown once. */
    public static void show(final int placement) {
        Log.d(TAG, "show " + placement);
        final AdPlacement plm = findPlacement(placement);
        // Removing before any check consumes the ad: a second show for the same placement fails
        // until another load succeeds.
        Object ad = sAds.remove(placement);
        if (plm == null || ad == null) {
            UnityAdBridge.onAdFailure(placement);
            return;
        }

        // The unit is read only for its source id when the impression is logged.
        final AdUnit unit = firstUnit(plm);
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdImpression() {
                AdLogUtils.onImpression(plm.getName(), unit.getSourceId(), plm.getType());
            }

            @Override
            public void onAdClicked() {
                EventBus.getDefault().post(new AdClickEvent(1));
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Posted whether or not a reward was earned; the rewarded path reports the reward
                // separately through AdRewardedEvent.
                EventBus.getDefault().post(new AdClosedEvent(placement));
                if (plm.isInterstitial()) {
                    EventBus.getDefault().post(new InterstitialClosedEvent(1));
                }
            }
        };
        // For example, an impression paid 1500 micros gives a bid of 1.5.
        OnPaidEventListener paidListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The bid is per thousand impressions: micros per impression / 1e6 * 1000.
                EventBus.getDefault().post(new AdImpressionEvent(adValue.getValueMicros() / 1000.0));
            }
        };

        // Only RewardedAd and InterstitialAd objects are ever put in sAds, so anything that isn't
        // rewarded is treated as an interstitial.
        if (ad instanceof RewardedAd) {
            RewardedAd rewardedAd = (RewardedAd) ad;
            rewardedAd.setFullScreenContentCallback(callback);
            rewardedAd.setOnPaidEventListener(paidListener);
            // The reward listener posts AdRewardedEvent only when the SDK reports the reward as
            // earned, which can happen before or without dismissal.
            rewardedAd.show(UnityPlayerActivity.sPlayerActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    EventBus.getDefault().post(new AdRewardedEvent(placement));
                }
            });
        } else {
            InterstitialAd interstitialAd = (InterstitialAd) ad;
            interstitialAd.setFullScreenContentCallback(callback);
            interstitialAd.setOnPaidEventListener(paidListener);
            interstitialAd.show(UnityPlayerActivity.sPlayerActivity);
        }
    }

    /**
     * True from a successful load until the next show, whatever the ad's age and whether or not
     * the placement is still enabled.
     */
    public static boolean isLoaded(int placement) {
        return sAds.containsKey(placement);
    }

    /** Loaded, and loaded no longer than an hour ago. */
    public static boolean isLoadedWhenShow(int placement) {
        AdPlacement plm = findPlacement(placement);
        if (plm == null || !isLoaded(placement)) {
            return false;
        }
        // A missing time reads as 0, putting the age far over the limit so the answer is false; an
        // ad loaded 59 minutes ago gives 3,540,000 ms, within 3,600,000.
        long loadTime = MyApplication.instance.getPrefs().getLong(timeKey(plm), 0);
        return System.currentTimeMillis() - loadTime <= MAX_AD_AGE;
    }

    public static boolean isShowLoading(int placement) {
        AdPlacement plm = findPlacement(placement);
        return plm != null && plm.isShowLoading();
    }

    public static boolean isLoadOnVideoClose(int placement) {
        AdPlacement plm = findPlacement(placement);
        return plm != null && plm.isLoadOnVideoClose();
    }

    /**
     * With the key removed, isLoadedWhenShow returns false for every placement of that type until
     * the next successful load writes a time again.
     */
    public static void clearTime(String prefKey) {
        MyApplication.instance.getPrefs().edit().remove(prefKey).apply();
    }

    private static void onLoaded(AdPlacement plm, Object ad) {
        Log.d(TAG, "loaded " + plm.getId());
        // A newer load for the same placement replaces an ad that was never shown.
        sAds.put(plm.getId(), ad);
        MyApplication.instance.getPrefs().edit().putLong(timeKey(plm), System.currentTimeMillis()).apply();
        EventBus.getDefault().post(new AdLoadedEvent(plm.getId()));
    }

    private static void onFailed(int placement, LoadAdError error) {
        Log.d(TAG, "load failed " + placement + ": " + error);
        // The error is only logged; the game hears of it through the same call load uses for a
        // missing placement or unit.
        UnityAdBridge.onAdFailure(placement);
    }

    private static String timeKey(AdPlacement plm) {
        return plm.isRewarded() ? KEY_REWARDED_TIME : KEY_INTERSTITIAL_TIME;
    }

    /** The enabled placement with this id, or null. */
    private static AdPlacement findPlacement(int placement) {
        if (sConfig == null) {
            sConfig = new AdConfigStore(MyApplication.instance).load();
        }
        if (sConfig != null) {
            for (AdPlacement plm : sConfig.getPlacements()) {
                // Only an enabled placement matches, so a disabled one behaves like an absent id;
                // with duplicate ids the first enabled one in the file wins.
                if (plm.getId() == placement && plm.isEnabled()) {
                    return plm;
                }
            }
        }
        return null;
    }

    private static AdUnit firstUnit(AdPlacement plm) {
        // Only the first unit is used; any further units in the list are ignored.
        if (plm == null || plm.getAdUnits() == null || plm.getAdUnits().isEmpty()) {
            return null;
        }
        return plm.getAdUnits().get(0);
    }
}
