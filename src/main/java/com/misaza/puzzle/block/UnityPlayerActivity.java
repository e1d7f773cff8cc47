/*
 * Hosts the Unity game view and links it to Android services: Play billing, banner ads, Facebook
 * login, remote and test configuration, notification launches, sharing and analytics. Unity calls
 * the public static methods, and UI work is moved to the main thread through runSafelyOnUiThread.
 * Results mostly go back to Unity later with UnityPlayer.UnitySendMessage rather than as return
 * values. Configuration getters return what is already held in memory or SharedPreferences and
 * start a background refresh when that value is missing or expired, with loading flags that
 * suppress repeat requests. A purchase needs notifyBillingManagerReady to have run and product
 * details to be loaded, and verifyIap pairs a server check with a timeout. A splash screen with a
 * staged progress bar appears in onCreate and is hidden by Unity or after 20 seconds.
 */
package com.misaza.puzzle.block;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misaza.puzzle.block.adbridge.LevelBridge;
import com.misaza.puzzle.block.adbridge.UnityAdBridge;
import com.misaza.puzzle.block.analytics.AnalyticsHelper;
import com.misaza.puzzle.block.analytics.FirebaseAnalyticsHelper;
import com.misaza.puzzle.block.config.RemoteConfigHelper;
import com.misaza.puzzle.block.notification.UserNotificationManager;
import com.misaza.puzzle.block.util.Utility;
import com.misaza.puzzle.block.view.FaqView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.player.UnityPlayer;
import com.yz.base.ptoes.MgBSS;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import adconfig.AdConfig;
import adconfig.AdPlacement;
import admanager.AdManager;
import adstore.AdConfigStore;
import api.CdkeyVerifier;
import api.ConfigQueryLoader;
import api.FixedConfigLoader;
import api.CachedPayloadLoader;
import api.DeviceInfo;
import api.PurchaseVerifier;
import api.UnlockContentLoader;
import billing.BillingProvider;
import billing.BillingManager;
import callback.ProductDetailsCallback;
import codec.ShiftCodec;
import codec.TextCodec;
import common.BackgroundTask;
import device.DeviceUtils;
import condition.ConditionChecker;
import de.greenrobot.event.EventBus;
import app.util.AppEventHelper;
import app.util.FacebookLoginHelper;
import app.util.PrefsUtils;
import helper.RateHelper;
import json.JsonParseException;
import json.JsonWrapper;
import message.KeywordEvent;
import model.ApiResponse;
import receiver.PackageAddedReceiver;
import session.SessionTracker;
import sku.SkuConfig;
import startup.StartupHelper;
import task.HillCheckTask;
import task.RiverCheckTask;
import task.TimeSyncTask;

/**
 * Activity that hosts the Unity player and implements BillingProvider. Most public static methods
 * reach instance state through sPlayerActivity, so they only work between onCreate and onDestroy.
 * Many of them dereference it without a null check.
 */
public class UnityPlayerActivity extends LoginTrackingActivity implements BillingProvider {

    /**
     * Extras written by createIntentFromNtf and read back in handleIntent to tell a notification
     * launch from a normal one.
     */
    public static final String EXTRA_FROM_NTF = "from_notification";
    public static final String EXTRA_NOTIFICATION_CATEGORY = "NOTIFICATION_CATEGORY";
    public static final String EXTRA_FROM_CUSTOM_BG = "CUSTOM_BG";
    public static final String EXTRA_FROM_INSTANT = "from_instant";
    /**
     * SharedPreferences keys, used through PrefsUtils, for the test config JSON, its last fetch
     * time in milliseconds, its lifetime in seconds and its group name. queryConfig and
     * qureyUserGroup write all four, and getTestGroup reads the group.
     */
    public static final String KEY_TEST_CONFIG = "tst_cfg";
    public static final String KEY_LAST_TEST_CONFIG_UPDATE_TIME = "lst_tst_cfg_tim";
    public static final String KEY_TEST_CONFIG_EXPIRE_TIME = "tst_cfg_exp_tim";
    public static final String KEY_TEST_CONFIG_GROUP = "tst_cfg_grp";

    /**
     * True between onResume and onPause of the live activity.
     */
    public static boolean mIsRunning;

    /**
     * Set by handleIntent from EXTRA_FROM_NTF on every handled intent and cleared in onDestroy.
     */
    public static boolean mIsFromNtf;

    /**
     * Notification category of the latest notification launch. It starts at -1 and onDestroy
     * resets it to 0, so the value Unity reads through getNotifyType also depends on the
     * activity's lifecycle.
     */
    public static int mNtfId = -1;

    public static boolean mWakeUpBackground;

    /**
     * Assigned in onCreate before any other setup step and set back to null as the first step of
     * onDestroy. The static bridge methods that check it for null become no-ops outside that
     * window.
     */
    public static UnityPlayerActivity sPlayerActivity;
    private CallbackManager callbackManager;

    /**
     * startSubscription sets this to true, and buyCredits sets it from its valid argument, before
     * each purchase is started.
     */
    public static boolean sVerifyEnabled;

    /**
     * Holds the device clock in seconds from class load until syncTimestamp replaces it with the
     * server's value.
     */
    public static long serverTimestampInSec = System.currentTimeMillis()/1000;

    /**
     * Created in onCreate. Input, focus, configuration and memory callbacks are forwarded to it
     * without a null check, so those overrides rely on onCreate having run.
     */
    protected UnityPlayer mUnityPlayer;
    private RelativeLayout mLayout;
    public AppEventsLogger mEventLogger;

    /**
     * Non-forcing form of queryConfig. It returns the stored test config at once and refreshes it
     * only when it is empty, expired or not already loading.
     */
    public static String getConfig() {
        return queryConfig(false);
    }

    /**
     * Returns the payload config held in mConfigString and may start getGips to refresh it; strKey
     * must not be null because toLowerCase is called on it. The fetched value arrives later, so
     * the first call after launch can return a cached or null string.
     */
    public static String getConfigString(String strKey) {
        if (sPlayerActivity == null) {
            return null;
        }
        // Any casing of "false" selects this path. A fetch starts only when nothing is loaded yet,
        // and an empty in-memory value is filled from the disk cache so that a result can be
        // returned right away.
        if ("false".equalsIgnoreCase(strKey.toLowerCase())){
            if (sPlayerActivity.mConfigString == null && !sPlayerActivity.mLoadingConfig) {
                sPlayerActivity.mLoadingConfig = true;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPlayerActivity.getGips();
                    }
                });
            }
            // The cache's "config" object is used only when it parses. A cache read that returns
            // null, or a body without "config", leaves mConfigString unchanged and may return
            // null.
            if (TextUtils.isEmpty(sPlayerActivity.mConfigString)) {
                CachedPayloadLoader gipsConfigLoader = new CachedPayloadLoader(sPlayerActivity);
                ApiResponse response = gipsConfigLoader.readCache();
                if (response != null) {
                    try {
                        JsonWrapper json = new JsonWrapper(response.getBody());
                        JsonWrapper config = json.optJsonObject("config");
                        if (config != null) {
                            sPlayerActivity.mConfigString = config.toString();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            return sPlayerActivity.mConfigString;
        } else {
            // Any other key forces a refresh even when a value is already loaded, unless a request
            // is running, and returns the current value without reading the cache.
            if (!sPlayerActivity.mLoadingConfig) {
                sPlayerActivity.mLoadingConfig = true;
                runSafelyOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPlayerActivity.getGips();
                    }
                });
            }
        }
        return sPlayerActivity.mConfigString;
    }

    public static String getDataFilesDir() {
        return sPlayerActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Receives billing updates. It is created before mBillingManager because the manager is built
     * with it.
     */
    private PurchaseHandler mBillingUpdater;
    private BillingManager mBillingManager;
    /**
     * Set by notifyBillingManagerReady. Until then purchase reports a failure at once.
     */
    private boolean mBillingManagerIsReady;

    public ImageView mBannerBg;
    public ViewGroup mBannerContainer;
    public AdView mAdview;

    /**
     * Restored in onCreate from the removed_ad preference and set again, and persisted, by
     * onPurchaseSuccess for a remove-ads sku.
     */
    public boolean mIsRemoveAdsUnlocked;
    /**
     * Set only in memory by onPurchaseSuccess, so it is false again after the activity is
     * recreated until another VIP purchase succeeds here.
     */
    private boolean mHasVIPSubscription;

    private MediaPlayer mPlayer;
    private FaqView mFaqView;

    /**
     * Progress values where the splash bar's fast phase ends and its slow phase ends. onShowSplash
     * picks both at random.
     */
    private int firstPoint;
    private int secondPoint;

    /**
     * Only one verification listener is held. A later verifyIap call replaces it, and any pending
     * timeout then reports to whichever listener is current.
     */
    private PurchaseHandler.PurchaseCallback mVerifyListener;
    /**
     * Runs on the thread that built the activity. Each timeout message carries the sku as obj, so
     * verifyIap can find and remove the timeout for that sku by matching the object.
     */
    private Handler mVerifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_VERIFY_IAP_TIMEOUT && mVerifyListener != null) {
                String sku = (String) msg.obj;
                mVerifyListener.onTimeout(sku); //purchase verify timeout
            }
            return false;
        }
    });

    /**
     * Maps product id to ProductDetails for both in-app and subscription products. It stays null
     * until the first non-empty successful query, so getSkuDetails, getSkuPrice and purchase all
     * treat that state as "unknown sku".
     */
    private HashMap<String, ProductDetails> mProductDetailsMap;
    private static final int MSG_VERIFY_IAP_TIMEOUT = 1;
    /**
     * Verification timeout in milliseconds, which is 8 seconds.
     */
    private static final int REQ_VERIFY_IAP_TIMEOUT = 8 * 1000;

    /**
     * Starts a HillCheckTask on the application context. isHill reads the stored "key_hill" flag.
     */
    public static void CheckHillTask(boolean directlyCheck) {
        HillCheckTask hillTask = new HillCheckTask(MyApplication.instance, directlyCheck);
        hillTask.execute();
    }

    /**
     * Returns the stored "key_rv_cfg" string at once and may start a RiverCheckTask in the
     * background to refresh it. A later call sees the refreshed value.
     */
    public static String CheckRiverTask(boolean directlyCheck) {
        String cfg = PrefsUtils.getString2(MyApplication.instance, "key_rv_cfg");
        long lastRvUpdateTime = PrefsUtils.getLong2(MyApplication.instance, "rv_last_time");
        long rvExpireTime = PrefsUtils.getLong2(MyApplication.instance, "rv_expire_time");

        // Refresh when forced, or when the config is empty or older than its lifetime and no check
        // is loading. For example, an expire time of 3600 means a refresh once more than 3,600,000
        // ms have passed since rv_last_time. mLoadingTestConfig is shared with queryConfig, so a
        // running test-config query also holds back an unforced check.
        if ((directlyCheck || TextUtils.isEmpty(cfg) || System.currentTimeMillis() - lastRvUpdateTime > rvExpireTime * 1000) && !mLoadingTestConfig || directlyCheck) {
            RiverCheckTask rvTask = new RiverCheckTask(MyApplication.instance, new RiverCheckTask.Listener() {
                @Override
                public void onStart() {
                    mLoadingTestConfig = true;
                }

                @Override
                public void onComplete() {
                    mLoadingTestConfig = false;
                }
            });
            rvTask.execute();
        }
        return cfg;
    }

    // Decodes the text, then reverses the character shift
    public static String EUD(String strEncode) {
        String decodedString = "";
        try {
            byte[] decode = TextCodec.decode(strEncode);
            // new String uses the platform default charset, the same one that getBytes uses in
            // EUDD.
            decodedString = new String(decode);
            // The -15 shift undoes the +15 shift that EUDD applies before encoding.
            decodedString = ShiftCodec.shift(decodedString, -15);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in decoding gives an empty string rather than an exception, so callers
            // cannot tell a bad input from an empty one.
            decodedString = "";
        }
        return decodedString;
    }

    // Shifts the characters, then encodes the text
    public static String EUDD(String text) {
        try {
            // Order is DeviceUtils.scramble, then the +15 shift, then TextCodec on the bytes. getBytes()
            // uses the platform default charset.
            String enText = DeviceUtils.scramble(text);
            return TextCodec.encode(ShiftCodec.shift(enText, 15).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a step has thrown.
        return "";
    }

    /**
     * Merges a query result into mProductDetailsMap, which is created on first use. A null or
     * empty list changes nothing. An id already present is overwritten, so the in-app and
     * subscription queries in querySkuDetails fill one shared map.
     */
    private void addProductDetails(List<ProductDetails> skuDetails) {
        if (skuDetails != null && skuDetails.size() > 0) {
            if (mProductDetailsMap == null) {
                mProductDetailsMap = new HashMap<>();
            }
            for (ProductDetails sd : skuDetails) {
                mProductDetailsMap.put(sd.getProductId(), sd);
            }
        }
    }

    /**
     * Defaults valid to "1", which turns verification on.
     */
    public static void buyCredits(String sku) {
        buyCredits(sku, "1");
    }

    /**
     * Creates the AdView once and reloads it on later calls. Visibility then follows the ad
     * listener, which reads isShowBanner when the load finishes. showBanner sets that flag right
     * after this call, so the flag is true before the listener runs.
     */
    private void createAndLoadBanner() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is shown and the background hidden before the load. onAdLoaded
                // shows the background again only once an ad is available.
                mBannerContainer.setVisibility(View.VISIBLE);
                mBannerBg.setVisibility(View.GONE);

                if (mAdview == null) {
                    String adUnitId = UnityPlayerActivity.this.getBannerPlacement();
                    // An empty placement from getBannerPlacement means no banner is configured, so
                    // no AdView is created. The container stays visible but empty.
                    if (TextUtils.isEmpty(adUnitId)) return;

                    mAdview = new AdView(getApplicationContext());
                    mAdview.setAdSize(AdSize.BANNER);
                    mAdview.setAdUnitId(adUnitId);

                    AdRequest adRequest = new AdRequest.Builder().build();


                    mAdview.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // On a failed load, the container is hidden only while a banner is
                            // wanted, and Unity is told through HideBanner so that its layout can
                            // drop the space the banner used.
                            if (UnityPlayerActivity.sPlayerActivity != null && UnityPlayerActivity.sPlayerActivity.mBannerContainer != null) {
                                if (UnityPlayerActivity.sPlayerActivity.isShowBanner) {
                                    UnityPlayerActivity.sPlayerActivity.mBannerContainer.setVisibility(View.GONE);
                                    UnityPlayerActivity.sPlayerActivity.isShowBanner = false;
                                    UnityPlayer.UnitySendMessage("PaymentController", "HideBanner", "");
                                    mBannerBg.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            UnityAdBridge.onBannerImpression(0);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A late load after hideBanner has set isShowBanner to false is not
                            // shown and is not reported to UnityAdBridge.
                            if (UnityPlayerActivity.sPlayerActivity != null && UnityPlayerActivity.sPlayerActivity.mBannerContainer != null) {
                                if (UnityPlayerActivity.sPlayerActivity.isShowBanner) {
                                    UnityPlayerActivity.sPlayerActivity.mBannerContainer.setVisibility(View.VISIBLE);
                                    UnityAdBridge.onBannerLoaded(0);
                                    mBannerBg.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                    mAdview.loadAd(adRequest);
                    mBannerContainer.addView(mAdview);
                    // The cast works only if mBannerContainer is a RelativeLayout, because addView
                    // gives the AdView default layout params of the parent's type.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdview.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mAdview.setLayoutParams(params);
                }else {
                    // A reused AdView keeps its listener and position, so only a new request is
                    // needed.
                    mAdview.loadAd(new AdRequest.Builder().build());
                }


            }
        });

    }

    /**
     * Builds the launch intent for a notification. handleIntent later reads these extras to log
     * the click and tell Unity.
     */
    public static Intent createIntentFromNtf(Context context, int category, int bgId, boolean immediately) {
        Intent i = new Intent(context, UnityPlayerActivity.class);
        i.putExtra(EXTRA_FROM_NTF, true);
        i.putExtra(EXTRA_NOTIFICATION_CATEGORY, category);
        i.putExtra(EXTRA_FROM_CUSTOM_BG, bgId);
        i.putExtra(EXTRA_FROM_INSTANT, immediately);
        // Lets the intent be started from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Same as an unforced CheckRiverTask: returns the stored value and may refresh it in the
     * background.
     */
    public static String getActCfg() {
        return CheckRiverTask(false);
    }

    /**
     * Returns the string "null" instead of null or empty, so Unity always receives a non-null
     * value.
     */
    public static String getAndroidUuid() {
        String uuid = DeviceInfo.getUuid(sPlayerActivity);
        return TextUtils.isEmpty(uuid) ? "null" : uuid;
    }

    /**
     * Walks the stored ad config and returns the unit id of the first ad unit in the first enabled
     * placement of type 101 whose first unit has a non-empty id. It returns an empty string when
     * there is no config, no placements or no such unit.
     */
    private String getBannerPlacement() {
        AdConfig adConfig = new AdConfigStore(getApplication()).load();
        if (adConfig != null && adConfig.getPlacementCount() > 0) {
            List<AdPlacement> plms = adConfig.getPlacements();
            for (AdPlacement plm : plms) {
                if (plm.getType() == 101 && plm.isEnabled()) {
                    if (plm.getAdUnits() != null && plm.getAdUnits().size() > 0 && plm.getAdUnits().get(0) != null) {
                        if (!TextUtils.isEmpty(plm.getAdUnits().get(0).getUnitId())) {
                            return plm.getAdUnits().get(0).getUnitId();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Fetches the payload config off the main thread. On success it replaces mConfigString, which
     * getConfigString then returns; on any failure the old value stays.
     */
    private void getGips() {
        mLoadingConfig = true;
        new BackgroundTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                CachedPayloadLoader gipsConfigLoader = new CachedPayloadLoader(UnityPlayerActivity.this);
                return gipsConfigLoader.request();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                // Cleared before the null check, so a failed request still allows the next one.
                UnityPlayerActivity.this.mLoadingConfig = false;
                if (response != null) {
                    try {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            JsonWrapper json = new JsonWrapper(response.getBody());
                            // Only result 1 updates the config. A missing "config" object or a bad
                            // body throws JsonParseException, which is logged and leaves
                            // mConfigString unchanged.
                            int result = json.getInt("result");
                            if (result == 1) {
                                long expired = json.getLong("expired");
                                JsonWrapper config = json.getJsonObject("config");
                                UnityPlayerActivity.this.mConfigString = config.toString();
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns mHomeConfig when it is set. Otherwise it starts at most one fetch and returns null;
     * the fetched data then reaches Unity through OnHomeConfigRefresh rather than through this
     * return value.
     */
    public static String getHomeConfig() {
        if (sPlayerActivity.mHomeConfig != null) {
            return sPlayerActivity.mHomeConfig;
        }
        if (!sPlayerActivity.mLoadingHomeConfig) {
            sPlayerActivity.mLoadingHomeConfig = true;
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sPlayerActivity.getHomeContent();
                }
            });
        }
        return null;
    }

    /**
     * Requests the unlock content in the background and forwards its "data" object to Unity.
     * Because mLoadingHomeConfig is cleared first, a failed or empty response allows the next
     * getHomeConfig call to retry.
     */
    private void getHomeContent() {
        mLoadingHomeConfig = true;
        new BackgroundTask<Void, Void, JsonWrapper>() {
            @Override
            protected JsonWrapper doInBackground(Void... params) {
                UnlockContentLoader loader = new UnlockContentLoader(UnityPlayerActivity.this);
                return loader.request();
            }

            @Override
            protected void onPostExecute(JsonWrapper jsonObject) {
                mLoadingHomeConfig = false;
                super.onPostExecute(jsonObject);
                if (jsonObject == null) {
                    return;
                }
                try {
                    JsonWrapper jData = jsonObject.getJsonObject("data");
                    if (jData != null) {
                        UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnHomeConfigRefresh", jData.toString());
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * onNewIntent replaces the activity's intent, so this reflects the latest launch. Only URIs
     * whose scheme starts with "fastone" are returned as text; anything else gives null.
     */
    public static String getLaunchURLString(){
        if (sPlayerActivity == null) return null;
        Intent intent = sPlayerActivity.getIntent();
        if(intent.getData() != null
                && intent.getData().getScheme().startsWith("fastone")) {
            return intent.getData().toString();
        }
        return null;
    }

    /**
     * Category from the latest notification launch, -1 if there has been none, or 0 once the
     * activity has been destroyed.
     */
    public static int getNotifyType() {
        return mNtfId;
    }

    public static boolean getRemoveAdsUnlocked() {
        return sPlayerActivity.mIsRemoveAdsUnlocked;
    }

    /**
     * Falls back to 160.0f when no activity is live.
     */
    private static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        if (sPlayerActivity != null) {
            sPlayerActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        } else {
            return 160.0f;
        }
    }

    /**
     * Null when the map is not loaded yet or the id was not returned by a product query.
     */
    public static ProductDetails getSkuDetails(String sku) {
        HashMap<String, ProductDetails> productMap = sPlayerActivity.mProductDetailsMap;
        if (productMap != null && productMap.get(sku) != null) {
            return productMap.get(sku);
        } else {
            return null;
        }
    }

    /**
     * Returns the display price, or null when the product is unknown or has neither subscription
     * offers nor a one-time offer.
     */
    public static String getSkuPrice(String sku) {
        HashMap<String, ProductDetails> productMap = sPlayerActivity.mProductDetailsMap;
        if (productMap != null && productMap.containsKey(sku) && productMap.get(sku) != null) {
            ProductDetails skuDetails = productMap.get(sku);
            ProductDetails.PricingPhase price;
            // For a subscription, takes the last pricing phase of the last offer. For example, an
            // offer with phases [free trial, monthly] gives the monthly formatted price.
            if (skuDetails.getSubscriptionOfferDetails() != null && !skuDetails.getSubscriptionOfferDetails().isEmpty()){
                int index = skuDetails.getSubscriptionOfferDetails().size() - 1;
                List<ProductDetails.PricingPhase> priceList = skuDetails.getSubscriptionOfferDetails().get(index).getPricingPhases().getPricingPhaseList();
                price = priceList.get(priceList.size()-1);
                return price.getFormattedPrice();
            } else if (skuDetails.getOneTimePurchaseOfferDetails() != null) {
                return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
        return null;
    }

    /**
     * Shared by queryConfig and CheckRiverTask, and set from outside through setLoadingTestConfig.
     * While it is true, neither starts an unforced request.
     */
    private static boolean mLoadingTestConfig = false;

    public static String getTestGroup() {
        return PrefsUtils.getString2(MyApplication.instance, KEY_TEST_CONFIG_GROUP);
    }

    /**
     * Returns the referral keyword stored by onEventMainThread, or an empty string before one has
     * arrived.
     */
    public static String getUserKeyword() {
        return MyApplication.instance.getPrefs().getString("SP_FIRST_LAUNCHER_KEYWORD", "");
    }

    public static String getVersionName() {
        return Utility.getAppVersionName(sPlayerActivity);
    }

    /**
     * Records whether this launch came from a notification and, if so, its category, then logs a
     * click event. Nothing changes for intents without EXTRA_FROM_NTF except that mIsFromNtf
     * becomes false.
     */
    private void handleIntent(Intent intent, boolean fromNewIntent) {
        mIsFromNtf = intent.getBooleanExtra(EXTRA_FROM_NTF, false);
        if (mIsFromNtf) {
            int category = intent.getIntExtra(EXTRA_NOTIFICATION_CATEGORY, 0);
            mNtfId = category;
            UserNotificationManager.launchFromNotification(category);
            if (category == UserNotificationManager.NTF_CATEGORY_INSTANT_WAKEUP || mWakeUpBackground) {
                mWakeUpBackground = false;
            }
            // Unity is messaged only for intents that arrive through onNewIntent. For the launch
            // intent, the category is available only through getNotifyType.
            if (fromNewIntent) {
                UnityPlayer.UnitySendMessage("AdBridge", "OnNotificationClicked", String.valueOf(mNtfId));
            }
            // The event label joins category and background id. For example, category 3 with
            // background 7 gives "3_custom_inst_7" for an instant notification and "3_custom_7"
            // otherwise.
            if (intent.getBooleanExtra(EXTRA_FROM_INSTANT, false)) {
                AnalyticsHelper.sendRealTimeEvents("bk_ntf",
                        category + "_custom_inst_" + intent.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0), "click");
            } else {
                AnalyticsHelper.sendRealTimeEvents("bk_ntf",
                        category + "_custom_" + intent.getIntExtra(EXTRA_FROM_CUSTOM_BG, 0), "click");
            }
        }
    }

    /**
     * Lets Unity end the splash early. After onDestroy it does nothing.
     */
    public static void hideAndroidSplash() {
        if (sPlayerActivity != null) {
            sPlayerActivity.onHideSplash();
        }
    }

    /**
     * Hides the container and stops later ad loads from showing it. The AdView itself is kept for
     * the next showBanner.
     */
    public static void hideBanner() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.mBannerContainer.setVisibility(View.GONE);
                sPlayerActivity.isShowBanner = false;
            }
        });

    }

    /**
     * Creates a new CallbackManager on each call, so onActivityResult forwards the login result to
     * the latest one. The btn argument is not used; the button comes from the layout.
     */
    private void initFbLoginBtn(View btn) {
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);

        loginButton.setReadPermissions(Arrays.asList(
                "user_friends","public_profile"));  // ask permissions
        // On success it fetches the profile and the friends with the new access token. Cancel and
        // error both log out and show a toast, with the boolean telling the helper whether the
        // user cancelled.
        loginButton.registerCallback( callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginButton != null){
                    FacebookLoginHelper.fetchUserProfile(UnityPlayerActivity.this,loginResult.getAccessToken(),loginButton,gotFbInfoCallback);

                    FacebookLoginHelper.fetchFriends(UnityPlayerActivity.this, loginResult.getAccessToken());
                }else{
                    FacebookLoginHelper.logOutAndToast(UnityPlayerActivity.this,loginButton, false);
                }

            }

            @Override
            public void onCancel() {
                FacebookLoginHelper.logOutAndToast(UnityPlayerActivity.this,loginButton, true);
            }

            @Override
            public void onError(FacebookException error) {

                error.printStackTrace();
                FacebookLoginHelper.logOutAndToast(UnityPlayerActivity.this,loginButton, false);
            }
        });

        // Starts the Facebook login flow as if the user had tapped the button.
        loginButton.performClick();
    }

    /**
     * Runs on the UI thread because it touches views and starts the login activity.
     */
    public static void loginFacebook() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.initFbLoginBtn(null);
            }
        });
    }

    /**
     * True only when the stored "key_hill" value is exactly 1; it defaults to 0.
     */
    public static boolean isHill() {
        int hill = PrefsUtils.getInt2(MyApplication.instance, "key_hill", 0);
        return hill == 1;
    }

    public static boolean isNoAdsPriceSku(String sku) {
        return SkuConfig.isNoAdsPriceSku(sku);
    }

    /**
     * Reflects only purchases seen by onPurchaseSuccess since the activity was created.
     */
    public static boolean isSubscriptionAvailable() {
        return sPlayerActivity.mHasVIPSubscription;
    }

    public static boolean isUserBehaviorLogEnable() {
        return RemoteConfigHelper.isUserBehaviorLogEnable();
    }

    /**
     * Needs mEventLogger, which onCreate creates.
     */
    public static void logEvent(String eventType) {
        AppEventHelper.logEvent(sPlayerActivity.mEventLogger, eventType);
    }

    /**
     * Queues six haptic pulses on hiddenView, 30 ms apart. nCount goes from 1 to 6, so the delays
     * are 30, 60, 90, 120, 150 and 180 ms.
     */
    public static void performHapticFeedback() {
        if (sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
            int nCount = 0;
            do {
                nCount++;
                // new Handler() binds to the calling thread's Looper, so this has to be called
                // from a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again in each pulse because the activity may be destroyed
                            // before the delay ends; any exception from a pulse is ignored.
                            if (sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
                                // The flags make the pulse ignore both the view's and the system's
                                // haptic settings.
                                sPlayerActivity.hiddenView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, nCount * 30);
            } while (nCount <= 5);

        }
    }

    private void playSound() {
        // The player is kept in mPlayer so that stopSound can stop it when the splash hides.
        mPlayer = MediaPlayer.create(sPlayerActivity, R.raw.splash);
        mPlayer.setVolume(0.3f, 0.3f);
        mPlayer.start();
    }

    /**
     * Makes sure mLayout exists and is detached from any parent before it is added again.
     */
    private void prepLayout() {
        if (mLayout == null) {
            mLayout = new RelativeLayout(this);
        } else {
            // Assumes that any existing parent is a FrameLayout.
            FrameLayout parent = (FrameLayout) mLayout.getParent();
            if (parent != null) {
                parent.removeView(mLayout);
            }
        }
        mLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Fails immediately when billing isn't ready, and an unknown sku reports a failure.
     */
    private void purchase(String sku, String itemType) {
        if (!mBillingManagerIsReady) {
            mBillingUpdater.notifyPaymentFailure();
            return;
        }
        mBillingUpdater.enableForceReport();

        // Details are present only after querySkuDetails has returned this id.
        if (mProductDetailsMap != null && mProductDetailsMap.containsKey(sku)) {
            mBillingManager.launchPurchase(mProductDetailsMap.get(sku), itemType);
        } else {
            mBillingUpdater.notifyPaymentFailure();
        }
    }

    /**
     * Logs the purchase through the app events logger created in onCreate.
     */
    public static void purchaseSuccess(String sku, String amount) {
        AppEventHelper.logPurchase(sPlayerActivity.mEventLogger, sku, amount);
    }

    /**
     * Returns the stored test config string at once and may start a background query that
     * refreshes the stored group and config and sends them to Unity. A forced query runs even
     * while another is loading.
     */
    public static String queryConfig(boolean queryNow) {
        String cfg = PrefsUtils.getString2(MyApplication.instance, KEY_TEST_CONFIG);
        long lastUpdate = PrefsUtils.getLong2(MyApplication.instance, KEY_LAST_TEST_CONFIG_UPDATE_TIME);
        long expire = PrefsUtils.getLong2(MyApplication.instance, KEY_TEST_CONFIG_EXPIRE_TIME);
        // Same rule as CheckRiverTask. For example, a stored expire time of 86400 means a refresh
        // once more than a day has passed since the last fetch.
        if ((queryNow || TextUtils.isEmpty(cfg) || System.currentTimeMillis() - lastUpdate > expire * 1000) && !mLoadingTestConfig || queryNow){
            new BackgroundTask<Void, Void, JsonWrapper>(){
                @Override
                protected JsonWrapper doInBackground(Void... voids) {
                    if (MyApplication.instance == null) return null;
                    // The flag is raised on the background thread once the task runs, not when the
                    // task is created.
                    mLoadingTestConfig = true;
                    ConfigQueryLoader loader = new ConfigQueryLoader(MyApplication.instance);
                    return loader.query();
                }

                @Override
                protected void onPostExecute(JsonWrapper jsonObject) {
                    if (MyApplication.instance == null) return;
                    if (jsonObject != null) {
                        try {
                            int result = jsonObject.optInt("result");
                            long expired = jsonObject.optLong("expired");
                            String group = jsonObject.optString("group");
                            JsonWrapper config = jsonObject.optJsonObject("config");
                            // Only result 1 is stored. A missing "config" object makes toString
                            // throw, and the catch below swallows it, so nothing further is
                            // written after the lifetime and timestamp.
                            if (result == 1) {
                                PrefsUtils.putLong2(MyApplication.instance,
                                        KEY_TEST_CONFIG_EXPIRE_TIME, expired);
                                PrefsUtils.putLong2(MyApplication.instance,
                                        KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                                PrefsUtils.putString2(MyApplication.instance,
                                        KEY_TEST_CONFIG, config.toString());
                                // The old group is read before it is overwritten, so the
                                // grp_update event can carry both names. An unchanged group logs
                                // nothing.
                                String oldGroup = PrefsUtils.getString2(MyApplication.instance, KEY_TEST_CONFIG_GROUP);
                                if (!TextUtils.equals(oldGroup, group)) {
                                    if (MyApplication.instance != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("old_gp", oldGroup);
                                        bundle.putString("new_gp", group);
                                        FirebaseAnalyticsHelper.getInstance(MyApplication.instance);
                                        FirebaseAnalyticsHelper.sendEvent("grp_update", bundle);
                                    }
                                }
                                PrefsUtils.putString2(MyApplication.instance, KEY_TEST_CONFIG_GROUP, group);
                                // Unity receives the new config whether or not the group changed.
                                UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnUserGroupUpdate", config.toString());
                            }
                        }catch (Exception e) {

                        }
                    }

                    // Cleared whether the query succeeded or not, so the next call can retry.
                    mLoadingTestConfig = false;
                }
            }.execute();
        }
        return cfg;
    }

    /**
     * Safe before onCreate has built the manager or after onDestroy, because a null manager is
     * skipped.
     */
    private void queryPurchases() {
        if (mBillingManager == null) return;
        mBillingManager.queryPurchases();
    }

    /**
     * Queries in-app and subscription product details separately. Both successful results merge
     * into mProductDetailsMap, and in-app products that failed to load stay unknown to purchase.
     */
    private void querySkuDetails() {
        if (mBillingManager == null) return;
        mBillingManager.queryProductDetails("inapp", SkuConfig.getInAppSkus(), new ProductDetailsCallback() {
            @Override
            public void onResult(BillingResult billingResult, List<ProductDetails> list) {
                // Response code 0 is BillingResponseCode.OK. Any other code leaves the map
                // unchanged.
                if (billingResult.getResponseCode() == 0) {
                    addProductDetails(list);
                }
            }
        });

        mBillingManager.queryProductDetails("subs", SkuConfig.getSubsSkus(), new ProductDetailsCallback() {
            @Override
            public void onResult(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    addProductDetails(list);
                }
            }
        });
    }

    /**
     * Like queryConfig but forced and keyed by the given values. It stores the same four
     * preferences and informs Unity in the same way, but it never reads or sets
     * mLoadingTestConfig.
     */
    public static void qureyUserGroup(final int sn, final int uid, final int time) {
        new BackgroundTask<Void, Void, JsonWrapper>() {
            @Override
            protected JsonWrapper doInBackground(Void... voids) {
                if (MyApplication.instance == null) return null;
                FixedConfigLoader loader = new FixedConfigLoader(MyApplication.instance);
                // The loader takes the values in the order sn, time, uid, which differs from this
                // method's parameter order.
                return loader.query(String.valueOf(sn), String.valueOf(time), String.valueOf(uid));
            }

            @Override
            protected void onPostExecute(JsonWrapper jsonObject) {
                if (MyApplication.instance == null) return;
                if (jsonObject != null) {
                    try {
                        int result = jsonObject.optInt("result");
                        long expired = jsonObject.optLong("expired");
                        String group = jsonObject.optString("group");
                        JsonWrapper config = jsonObject.optJsonObject("config");
                        if (result == 1) {
                            PrefsUtils.putLong2(MyApplication.instance,
                                    KEY_TEST_CONFIG_EXPIRE_TIME, expired);
                            PrefsUtils.putLong2(MyApplication.instance,
                                    KEY_LAST_TEST_CONFIG_UPDATE_TIME, System.currentTimeMillis());
                            PrefsUtils.putString2(MyApplication.instance,
                                    KEY_TEST_CONFIG, config.toString());
                            String oldGroup = PrefsUtils.getString2(MyApplication.instance, KEY_TEST_CONFIG_GROUP);
                            if (!TextUtils.equals(oldGroup, group)) {
                                if (MyApplication.instance != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("old_gp", oldGroup);
                                    bundle.putString("new_gp", group);
                                    FirebaseAnalyticsHelper.getInstance(MyApplication.instance);
                                    FirebaseAnalyticsHelper.sendEvent("grp_update", bundle);
                                }
                            }
                            PrefsUtils.putString2(MyApplication.instance, KEY_TEST_CONFIG_GROUP, group);
                            UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnUserGroupUpdate", config.toString());
                        }
                    }catch (Exception e) {

                    }
                }
            }
        }.execute();
    }

    public static void rateUs() {
        RateHelper.showRateDialog(sPlayerActivity);
    }

    /**
     * Registers a receiver for package-install broadcasts only on API 26 and above. Below that,
     * receiver stays null and onDestroy skips unregistering it.
     */
    private void registerInstReceiver(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            IntentFilter filter = new IntentFilter( Intent.ACTION_PACKAGE_ADDED );
            filter.addDataScheme("package");
            receiver = new PackageAddedReceiver();
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The refresh runs only when ConditionChecker.check passes for condition 1.
     */
    public static void requeryRf() {
        if (sPlayerActivity == null) return;
        if (ConditionChecker.check(sPlayerActivity, 1, true)) {
            MgBSS.refresh(sPlayerActivity, true);
        }
    }

    /**
     * Does nothing when no activity is live. Exceptions thrown by the task are logged and
     * swallowed, so one failing bridge call does not crash the UI thread. runOnUiThread runs the
     * task at once when already on the UI thread and posts it otherwise.
     */
    protected static void runSafelyOnUiThread(final Runnable task) {
        if (sPlayerActivity == null) return;
        sPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The subject is the localized feedback subject with the user id, followed by "(brand
     * model_release_appVersion_deviceTag)".
     */
    public static void sendFeedback() {
        Utility.sendEmailToOffical(sPlayerActivity, sPlayerActivity.getString(R.string.feedback_email_subject, DeviceInfo.getUserIdentifier(sPlayerActivity)) +
                "("+ Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + Utility.getAppVersionName(sPlayerActivity) + "_" + DeviceInfo.getDeviceTag(sPlayerActivity) + ")");
    }

    /**
     * Shares a localized text built from the app name and the package name through the system
     * chooser.
     */
    public static void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sPlayerActivity.getResources().
                getString(R.string.share_app_text,sPlayerActivity.getString(R.string.app_name), sPlayerActivity.getPackageName()));
        sendIntent.setType("text/plain");
        sPlayerActivity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * id must hold at least two values. For example, {3, 12} gives a URL whose path ends in /3/12.
     */
    public static void shareBottle(final int[] id) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        String url = String.format("http://www.sharehost.example/share/bottle/%s/%s", id[0], id[1]);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sPlayerActivity.startActivity(Intent.createChooser(sendIntent, "Share URL"));
    }

    /**
     * isShowBanner is set after the load is requested. The load finishes asynchronously, so the
     * listener still sees true.
     */
    public static void showBanner() {
        sPlayerActivity.createAndLoadBanner();
        sPlayerActivity.isShowBanner = true;
    }

    /**
     * Types 1 and 2 load a support page. Any other type only shows the view with whatever it last
     * loaded.
     */
    public static void showFAQ(final int type) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPlayerActivity.mFaqView.setVisibility(View.VISIBLE);
                if (type == 1) {
                    sPlayerActivity.mFaqView.loadUrl("http://www.sharehost.example/support/title");
                } else if(type == 2) {
                    sPlayerActivity.mFaqView.loadUrl("http://www.sharehost.example/support/message");
                }
            }
        });
    }

    public static void showToast(String msg) {
        if (sPlayerActivity != null) {
            Toast.makeText(sPlayerActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subscriptions always turn verification on.
     */
    public static void startSubscription(final String sku) {
        sVerifyEnabled = true;
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPurchase(sPlayerActivity , sku, "subs");
            }
        });
    }

    /**
     * Safe to call more than once because the player is cleared after stopping.
     */
    private void stopSound() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * Replaces serverTimestampInSec with the server's value and forwards it to Unity. If no
     * response arrives, the value set at class load stays.
     */
    public static void syncTimestamp() {
        new TimeSyncTask(sPlayerActivity, new TimeSyncTask.Listener() {
            @Override
            public void onTimeResponse(long serverTime) {
                serverTimestampInSec = serverTime;
                Log.e("zf_bug", "syncTimestamp onTimeResponse timestamp:"+serverTime);
                UnityPlayer.UnitySendMessage("SyncData", "OnTimestampSynced", String.valueOf(serverTimestampInSec));
            }
        }).execute();
    }

    /**
     * Checks a gift code in the background. Any response JSON goes to Unity's success handler, and
     * a null response goes to its error handler with an empty payload.
     */
    private void verifyCode(final String code) {
        new BackgroundTask<Void, Void, JsonWrapper>() {
            @Override
            protected JsonWrapper doInBackground(Void... voids) {
                CdkeyVerifier verifier = new CdkeyVerifier(UnityPlayerActivity.this);
                return verifier.request(code);
            }

            @Override
            protected void onPostExecute(JsonWrapper response) {
                super.onPostExecute(response);
                if (response != null) {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)/ApplicationStart", "OnGiftCodeVerificationCallback", response.toString());
                } else {
                    UnityPlayer.UnitySendMessage("GameMaster(Clone)/ApplicationStart", "OnGiftCodeVerificationError", "");
                }
            }
        }.execute();
    }

    public static void verifyGiftCode(String code) {
        sPlayerActivity.verifyCode(code);
    }

    /**
     * Key events with ACTION_MULTIPLE do not reach onKeyDown or onKeyUp, so they are passed to
     * Unity here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Billing is ready from this point: purchase stops failing at once, and the product and
     * purchase queries that fill the price data run.
     */
    @Override
    public void notifyBillingManagerReady() {
        mBillingManagerIsReady = true;
        querySkuDetails();
        queryPurchases();
    }

    /**
     * Only the Facebook login result is forwarded, and only after initFbLoginBtn has created the
     * CallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Order matters: the window feature has to be requested before content is set, and
     * sPlayerActivity is set before anything that may use the static bridge. The views must exist
     * before the splash starts, because onShowSplash looks them up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        FirebaseAnalyticsHelper.getInstance(this);

        // Registration lets onEventMainThread receive KeywordEvent. The guard avoids registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        sPlayerActivity = this;

        handleIntent(getIntent(), false);
        // The player is created before the layout is set and then added to its container.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(R.layout.unity_activity);
        FrameLayout layout = findViewById(R.id.unity_player_layout);
        mBannerContainer = findViewById(R.id.banner_container);
        mBannerBg = findViewById(R.id.banner_bg);
        layout.addView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        onShowSplash();

        hiddenView = findViewById(R.id.hidden_text);

        mFaqView = findViewById(R.id.faq);

        // Restores the remove-ads state persisted by onPurchaseSuccess.
        if (PrefsUtils.getBoolean2(getApplicationContext(), "removed_ad", false)) {
            mIsRemoveAdsUnlocked = true;
        }

        // The handler must exist before the manager, which reports to it. Readiness is signalled
        // later through notifyBillingManagerReady.
        mBillingUpdater = new PurchaseHandler(this);
        mBillingManager = new BillingManager(this, mBillingUpdater);

        mEventLogger = AppEventsLogger.newLogger(this);

        checkLevelData();

        CheckHillTask(false);
        CheckRiverTask(false);

        AdManager.clearTime("last_ad_load_time");
        AdManager.clearTime("last_ints_ad_load_time");
        registerInstReceiver();


        // The login event carries the lifetime pack count that onPurchaseSuccess adds up.
        int totalCount = MyApplication.instance.getPrefs().getInt("iap_pack_count", 0);
        Bundle eventBundle = new Bundle();
        eventBundle.putString("totalCount", String.valueOf(totalCount));
        FirebaseAnalyticsHelper.getInstance(this);
        FirebaseAnalyticsHelper.sendEvent("login", eventBundle);



        RemoteConfigHelper.init();
        RemoteConfigHelper.fetchConfig();
        StartupHelper.initialize(this.getApplicationContext());

        syncTimestamp();

    }

    /**
     * sPlayerActivity is cleared first so that guarded static calls become no-ops during teardown.
     * Receiver, billing and splash timer are then released, and each step tolerates a missing
     * object.
     */
    @Override
    protected void onDestroy() {
        mIsFromNtf = false;
        sPlayerActivity = null;
        try {
            mUnityPlayer.quit();
        } catch (SecurityException e) {
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (receiver != null){
            try {
                // Failures here are ignored so that the remaining teardown still runs.
                unregisterReceiver(receiver);
            }catch (Exception e){
            }
        }

        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        // Stops the 20-second splash fallback from calling onHideSplash after destruction.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayRunnable);
            delayHandler = null;
            delayRunnable = null;
        }

        mNtfId = 0;

        super.onDestroy();

        onHideSplash();

    }

    /**
     * Delivered through EventBus after onCreate registers this activity. Empty keywords are
     * ignored. A keyword is stored, logged to both analytics services, then forwarded to Unity.
     */
    public void onEventMainThread(KeywordEvent event) {
        if (event == null) return;
        String keyword = event.keyword;
        if (TextUtils.isEmpty(keyword)) return;

        // getUserKeyword reads this key back for Unity.
        MyApplication.instance.getPrefs().edit().putString("SP_FIRST_LAUNCHER_KEYWORD", keyword).apply();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        FirebaseAnalyticsHelper.getInstance(sPlayerActivity);
        FirebaseAnalyticsHelper.sendEvent("UserKeyword", bundle, "keyword", keyword);
        AnalyticsHelper.sendEvents("UserKeyword", keyword, "");

        UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnReferKeyword", keyword);
    }

    /**
     * All motion, key and touch input goes to Unity, and its result is returned. super is not
     * called, so the activity's own key handling, such as back, does not run.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Runs only while the splash is showing. It cancels the fallback timer and the slow animation,
     * then animates the bar from its current value to 140 over 800 ms and hides the splash at the
     * end. Once spView is cleared, later calls do nothing.
     */
    public void onHideSplash() {
        try {
            if (spView != null && progressbar != null){
                if (delayHandler != null && delayRunnable != null) {
                    delayHandler.removeCallbacks(delayRunnable);
                    delayHandler = null;
                    delayRunnable = null;
                }
                if (slowAnimator != null && slowAnimator.isRunning()) {
                    slowAnimator.removeAllUpdateListeners();
                    slowAnimator.end();
                    slowAnimator.cancel();
                    slowAnimator = null;
                }
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is capped at 100, so the part of the animation from 100 to 140
                        // holds a full bar for a moment before the splash disappears. For example,
                        // starting from 70, the bar fills during the first part of the animation
                        // and then stays at 100.
                        ValueAnimator va = ValueAnimator.ofInt(progressbar.getProgress(), 140).
                                setDuration(800);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int)animation.getAnimatedValue();
                                int progress = value <= 100 ? value : 100;
                                progressbar.setProgress(progress);
                                // spView is cleared after hiding so that a second finishing
                                // animation does not hide it again.
                                if (value >= 140 && spView != null){
                                    stopSound();
                                    spView.setVisibility(View.GONE);
                                    spView = null;
                                }
                            }
                        });
                        va.start();
                    }
                });
            }
        } catch(Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    /**
     * setIntent makes later getIntent calls, such as in getLaunchURLString, see this intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    /**
     * Pauses Unity, then stores the time the game was left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        mIsRunning = false;
        // Uses the SharedPreferences file name that Unity's PlayerPrefs uses, so the game can read
        // last_play_time as a PlayerPrefs value.
        SharedPreferences prefs = getSharedPreferences(getPackageName()
                + ".v2.playerprefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("last_play_time", System.currentTimeMillis()).apply();
        SessionTracker.onPause(getApplicationContext());
    }

    /**
     * Updates local purchase state: it adds the sku's pack count to the lifetime total, marks VIP
     * in memory, and persists remove-ads.
     */
    @Override
    public void onPurchaseSuccess(String sku) {
        SharedPreferences prefs = MyApplication.instance.getPrefs();
        // For example, a stored count of 2 and a sku worth 3 packs gives 5. A sku worth 0 leaves
        // the count unchanged.
        int totalCount = prefs.getInt("iap_pack_count", 0) + SkuConfig.getPackCount(sku);
        prefs.edit().putInt("iap_pack_count", totalCount).apply();

        if (SkuConfig.isVipSku(sku)) {
            mHasVIPSubscription = true;
        }

        if (SkuConfig.getRemoveAdsSkus().contains(sku)) {
            mIsRemoveAdsUnlocked = true;
            PrefsUtils.putBoolean2(getApplicationContext(), "removed_ad", true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // An IllegalArgumentException from billing or Unity skips the rest of the block, including
        // the test-config refresh. SessionTracker still runs because it is outside the try.
        try {
            if (mBillingManager != null) {
                mBillingManager.onResume();
            }
            mUnityPlayer.resume();
            mIsRunning = true;
            queryUserTag(false);
        } catch (IllegalArgumentException ex) {

        }
        SessionTracker.onResume(getApplicationContext());
    }

    /**
     * Splash view and its progress bar. They are set by onShowSplash, and spView is cleared when
     * the splash hides.
     */
    private RelativeLayout spView = null;
    private ProgressBar progressbar = null;
    /**
     * Shows the splash once. The bar rises quickly to a random firstPoint in 40..59 over 2.4 s,
     * then slowly to secondPoint over 8 s, and a 20-second fallback hides it if Unity never does.
     */
    @SuppressLint("NewApi")
    public void onShowSplash() {
        // A second call while the splash is up does not restart the animations.
        if (spView != null) {
            return;
        }
        spView = findViewById(R.id.splash);
        progressbar = findViewById(R.id.progress_loading);

        ValueAnimator va = ValueAnimator.ofInt(0, firstPoint = new Random().nextInt(20) + 40).
                setDuration(2400);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                progressbar.setProgress(value);
            }
        });

        va.start();

        // secondPoint is firstPoint plus 20 to 29. For example, firstPoint 50 and optimiseTime 3
        // give 73.
        int optimiseTime = new Random().nextInt(10);
        secondPoint = firstPoint + 20 + optimiseTime;
        slowAnimator = ValueAnimator.ofInt(firstPoint, secondPoint).
                setDuration(8000);
        slowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                progressbar.setProgress(value);
            }
        });
        // The slow phase starts when the fast phase ends, so the bar keeps moving without a jump.
        slowAnimator.setStartDelay(2400);
        slowAnimator.start();

        delayHandler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    onHideSplash();
                } catch (Exception ex) {

                }
            }
        };
        // The fallback is kept in fields so that onHideSplash and onDestroy can cancel it.
        delayHandler.postDelayed(delayRunnable, 20000);
    }

    private ValueAnimator slowAnimator = null;
    private Handler delayHandler = null;
    private Runnable delayRunnable = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Only the critical running-memory level is passed to Unity as low memory.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if ( level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Thin wrapper over queryConfig that Unity can call. onResume calls it unforced on every
     * resume.
     */
    public static void queryUserTag(boolean querynow)
    {
        queryConfig(querynow);
    }

    /**
     * Starts verification with an 8 s timeout; the timeout reports the purchase as unavailable,
     * and an answer after it is dropped.
     * Type 1: consumptionState 0 means verified, -1 (absent) means unavailable, and any other
     * value means rejected. Type 2: paymentState 1 or 2 means verified, 0 means unavailable, and
     * anything else, including an absent value (-1), means rejected. Type 2 callbacks receive
     * value, which stays -1.
     */
    public void verifyIap(final int type, final String purchaseData, final String sku, final PurchaseHandler.PurchaseCallback listener) {
        // The server check runs in the background. The timeout message is queued after execute,
        // and the result treats the purchase as timed out if that message is no longer pending
        // when the result arrives.
        new BackgroundTask<Void, Void, JsonWrapper>() {
            @Override
            protected JsonWrapper doInBackground(Void... voids) {
                PurchaseVerifier verifier = new PurchaseVerifier(UnityPlayerActivity.this);
                JsonWrapper response = verifier.request(String.valueOf(type), purchaseData, sku);
                return response;
            }

            @Override
            protected void onPostExecute(JsonWrapper response) {
                super.onPostExecute(response);
                // Both values start at -1, so a null response, a missing "data" object or a parse
                // error counts as an absent state.
                int value = -1;
                int value1 = -1;
                if (response != null) {
                    try {
                        JsonWrapper data = response.getJsonObject("data");
                        if (data != null) {
                            // Type 1 reads only consumptionState and type 2 reads only
                            // paymentState. Any other type leaves both at -1 and calls no
                            // listener.
                            if(type == 1) {
                                value = data.getInt("consumptionState");
                            } else if(type == 2) {
                                value1 = data.getInt("paymentState");
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }

                // Removes this purchase's pending timeout before the listener is called. Once the
                // timeout has fired, the listener has had its answer and this result is dropped.
                boolean timedOut = !mVerifyHandler.hasMessages(MSG_VERIFY_IAP_TIMEOUT, sku);
                mVerifyHandler.removeMessages(MSG_VERIFY_IAP_TIMEOUT, sku);

                if (listener != null && !timedOut) {
                    if (type == 1) {
                        if (value == 0) {
                            listener.onVerified(sku, value);
                        } else if (value == -1) {
                            listener.onTimeout(sku);
                        } else {
                            listener.onCheating(sku, value);
                        }
                    } else if (type == 2) {
                        if (value1 == 2 || value1 == 1) {
                            listener.onVerified(sku, value);
                        } else if (value1 == 0) {
                            listener.onTimeout(sku);
                        } else {
                            listener.onCheating(sku, value);
                        }
                    }

                    mVerifyListener = null;
                }
            }
        }.execute(new Void[]{});

        // Set after the task starts, so a timeout that fires calls this listener through
        // mVerifyHandler.
        mVerifyListener = listener;

        Message m = new Message();
        m.what = MSG_VERIFY_IAP_TIMEOUT;
        m.obj = sku;

        // For example, a check started at time T times out at T + 8000 ms unless the result
        // removes the message first.
        mVerifyHandler.sendMessageDelayed(m, REQ_VERIFY_IAP_TIMEOUT);
    }

    /**
     * Verification is on only when valid is exactly "1". The purchase starts on the UI thread.
     */
    public static void buyCredits(final String sku, final String valid) {
        sVerifyEnabled = "1".equals(valid);
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPurchase(sPlayerActivity , sku, "inapp");
            }
        });
    }

    /**
     * Needs mEventLogger, which onCreate creates.
     */
    public static void logEvent(String eventType, String param1, String param2) {
        AppEventHelper.logEventWithParams(sPlayerActivity.mEventLogger, eventType, param1, param2);
    }

    /**
     * Package-private accessors that let other classes in this package read or change the
     * activity's private billing, config and view state.
     */
    static void setVerifyListener(UnityPlayerActivity activity, PurchaseHandler.PurchaseCallback listener) {
        activity.mVerifyListener = listener;
    }
    static Handler getVerifyHandler(UnityPlayerActivity activity) {
        return activity.mVerifyHandler;
    }
    static PurchaseHandler.PurchaseCallback getVerifyListener(UnityPlayerActivity activity) {
        return activity.mVerifyListener;
    }
    static void forwardProductDetails(UnityPlayerActivity activity, List<ProductDetails> skuDetailsList) {
        activity.addProductDetails(skuDetailsList);
    }
    static void setLoadingConfig(UnityPlayerActivity activity, boolean loading) {
        activity.mLoadingConfig = loading;
    }
    /**
     * Set by getConfigString, getGips and setLoadingConfig, and cleared when getGips finishes,
     * whatever the result.
     */
    private boolean mLoadingConfig = false;
    /**
     * Payload config JSON that getConfigString returns. It is filled by getGips or from the disk
     * cache.
     */
    public String mConfigString = null;
    private boolean mLoadingHomeConfig = false;
    private String mHomeConfig = null;
    private LoginButton loginButton;
    /**
     * Delegates to the private purchase method, so the readiness and known-sku checks apply.
     */
    static void startPurchase(UnityPlayerActivity activity, String sku, String itemType) {
        activity.purchase(sku, itemType);
    }

    private void checkLevelData() {
        LevelBridge.reqLevelCf();
    }

    /**
     * Non-null only on API 26 and above, after registerInstReceiver has run.
     */
    private BroadcastReceiver receiver;

    /**
     * Lets other code hold back unforced test-config and river checks, or release them.
     */
    static void setLoadingTestConfig(boolean b) {
        mLoadingTestConfig = b;
    }

    public static void recordFirstWin() {
    }
    /**
     * Whether the game wants a banner shown. The ad listener reads it to decide whether a finished
     * load or a failure changes visibility.
     */
    public boolean isShowBanner = false;

    /**
     * Passed to FacebookLoginHelper.fetchUserProfile to report whether the profile was obtained.
     */
    public interface FbInfoCallback{
        void onInfoReady();
        void onInfoFailed();
    }
    private FbInfoCallback gotFbInfoCallback = new FbInfoCallback() {
        @Override
        public void onInfoReady() {

        }
        @Override
        public void onInfoFailed() {

        }
    };

    /**
     * Found in onCreate, and used by performHapticFeedback as the view that gives the haptic
     * feedback.
     */
    private View hiddenView ;

    static FaqView getFaqView(UnityPlayerActivity activity) {
        return activity.mFaqView;
    }

}
