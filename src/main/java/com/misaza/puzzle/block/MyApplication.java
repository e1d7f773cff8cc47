/*
 * Application subclass that sets up the process at startup and relays app events to the Unity
 * game. onCreate stores the static instance, which buildHttpClient and getPrefs callers depend on,
 * then starts analytics, sync, notifications and Mobile Ads, and registers itself with the
 * EventBus. The onEventMainThread methods are EventBus subscribers. They turn reminder, sync, task
 * and ad events into UnitySendMessage or UnityAdBridge calls, often posted or delayed on a
 * Handler.
 */
package com.misaza.puzzle.block;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.util.AnalyticsInitializer;

import com.misaza.puzzle.block.adbridge.UnityAdBridge;
import com.misaza.puzzle.block.analytics.AnalyticsHelper;
import com.misaza.puzzle.block.notification.UserNotificationManager;
import com.misaza.puzzle.block.service.SyncService;
import com.misaza.puzzle.block.service.SyncServiceJbS;
import com.misaza.puzzle.block.util.Utility;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ads.AdClickEvent;
import ads.AdClosedEvent;
import ads.AdImpressionEvent;
import ads.AdLoadedEvent;
import ads.AdRewardedEvent;
import ads.InterstitialClosedEvent;

import de.greenrobot.event.EventBus;

import cache.AppInterceptor;
import cache.CacheControl;

import events.ReUpdateEvent;
import events.ReminderEvent;
import events.TaskRefreshEvent;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import schedule.ScheduleItem;

import support.DexInstaller;

import sync.SyncDoneEvent;
import sync.SyncEvent;

import referrer.ReferrerStore;
import tools.TimeUtils;

public class MyApplication extends Application {
    public static MyApplication instance;

    private static final Interceptor timingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            return response;
        }
    };

    /**
     * Builds a client that depends on instance being set, so it must run after onCreate has
     * started. CacheControl gets a 30-minute cache policy and a monitor that reports online when
     * an active network exists and is available.
     */
    public static OkHttpClient buildHttpClient() {
        CacheControl.NetworkMonitor networkMonitor = new CacheControl.NetworkMonitor() {
            @Override
            public boolean isOnline() {
                // instance is read each time the monitor is queried, not when the client is built.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isAvailable();
            }
        };
        OkHttpClient.Builder builder = CacheControl.attach(new OkHttpClient.Builder())
                .cacheFor(30, TimeUnit.MINUTES)
                .setNetworkMonitor(networkMonitor).apply();
        File httpCacheDirectory = new File(MyApplication.instance.getCacheDir(), ".cache");
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache, kept under cacheDir/.cache.
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(httpCacheDirectory, cacheSize);
        // Reads time out after 10 s and connects after 5 s; AppInterceptor is added as an
        // application interceptor.
        builder.readTimeout(10000, TimeUnit.MILLISECONDS).connectTimeout(5000, TimeUnit.MILLISECONDS)
                .addInterceptor(new AppInterceptor(MyApplication.instance.getApplicationContext()));

        builder.cache(cache);
        return builder.build();
    }

    /**
     * The window is half-open, [start, end) in hours: with start 9 and end 18, hour 17 gives true
     * and hour 18 gives false. Because start must be below end, a window that wraps midnight, such
     * as 22 to 6, never matches.
     */
    private boolean isInTimeWindow(ScheduleItem configItem) {
        int currTime = TimeUtils.getHour(System.currentTimeMillis());
        int startHour = configItem.getStartHour();
        int endHour = configItem.getEndHour();
        return startHour < endHour
                && currTime >= startHour
                && currTime < endHour;
    }

    private void initDependencies() {
        new AnalyticsInitializer(this).initAnalytics();
    }

    /**
     * From Android O (API 26) on, background service starts are restricted, so the job is
     * scheduled instead of starting SyncService directly.
     */
    private void startSyncService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.schedule(this);
        } else {
            startService(new Intent(this, SyncService.class));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so DexInstaller.install completes before any
        // startup work.
        DexInstaller.install(this);
    }

    public SharedPreferences getPrefs() {
        // Private prefs file named from the package name plus ".v2.playerprefs"; PurchaseHandler
        // also stores its consumed tokens here.
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps and buildHttpClient read the static instance.
        instance = this;

        Utility.recordInstallTime();
        initDependencies();
        startSyncService();
        AnalyticsHelper.getInstance(this);

        // EventBus 2 delivers each event to the matching onEventMainThread method on the main
        // thread.
        EventBus.getDefault().register(this); /* 注册事件监听 */

        UserNotificationManager.Init();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        }); /*adamob sdk initialize*/
        String referrer = ReferrerStore.getReferrer(getApplicationContext());
        // A referrer counts as present only when it is neither empty nor the literal text "null".
        if (!TextUtils.isEmpty(referrer) && !TextUtils.equals("null", referrer)) {
            UnityPlayerActivity.queryConfig(true);
        }
    }


    /**
     * Each event that gets past the null check ends in exactly one of task.skip() or
     * task.complete(). It is skipped inside the configured hour window, when notifications are
     * off, or when the test flag is off; otherwise shouldShowNotification decides.
     */
    public void onEventMainThread(ReminderEvent event) {
        if (event == null || event.task == null) return;
        if (isInTimeWindow(event.task)) {
            event.task.skip();
            return;
        }
        // Init runs again before the notification flags are read.
        UserNotificationManager.Init();
        if (!UserNotificationManager.isNotificationOn()) {
            event.task.skip();
            return;
        }
        if (!UserNotificationManager.isTestNotificatiOn()) {
            event.task.skip();
            return;
        }
        boolean show = UserNotificationManager.shouldShowNotification(this, event.task.getType(), event.task.getLimit(), event.task.getInterval());
        if (show) {
            UserNotificationManager.showNtfOfType(UserNotificationManager.getNtfType(false), false);
            event.task.complete();
        } else {
            event.task.skip();
        }
    }

    public void onEventMainThread(ReUpdateEvent event) {
        if (event != null) {
            // The message goes to the Unity object at this path with an empty argument.
            UnityPlayer.UnitySendMessage("GameMaster(Clone)/BridgeChecker", "OnReUpdate", "");
        }
    }

    public void onEventMainThread(SyncDoneEvent event) {
        if (event != null) {
            UnityPlayerActivity.queryConfig(true);
        }
    }


    /**
     * Task checks run at once; getConfigString follows after 500 ms and queryConfig after 5000 ms.
     * new Handler() binds to the current looper, which is the main thread here.
     */
    public void onEventMainThread(TaskRefreshEvent event) {
        UnityPlayerActivity.CheckHillTask(true);
        UnityPlayerActivity.CheckRiverTask(true);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UnityPlayerActivity.queryConfig(true);
            }
        }, 5000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UnityPlayerActivity.getConfigString("true");
            }
        }, 500);
    }

    public void onEventMainThread(AdClickEvent event) {
        // A click is forwarded only when clickType is positive and not 2.
        if (event != null && event.clickType > 0) {
            if (event.clickType != 2) {
                UnityPlayer.UnitySendMessage("PaymentController", "OnAdClk", "");
            }
        }
    }

    public void onEventMainThread(InterstitialClosedEvent event) {
        if (event != null && event.status > 0) {
            new Handler().post(new Runnable() {
                public void run() {
                    UnityPlayer.UnitySendMessage("PaymentController", "OnInterstitialAdClose", "2");
                }
            });
        }
    }

    public void onEventMainThread(final AdImpressionEvent event) {
        if (event != null && event.bid > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The bid is sent after 2 s, multiplied by 100 and truncated: a bid of 1.237
                    // becomes "123".
                    UnityPlayer.UnitySendMessage("PaymentController", "OnAdImpressionWithBid", "" + (int) (event.bid * 100));
                }
            }, 2000);
        }
    }

    public void onEventMainThread(AdClosedEvent event) {
        // Posting delays the bridge call until after the current event dispatch returns; the same
        // applies to the loaded and rewarded handlers below.
        new Handler().post(new Runnable() {
            public void run() {
                UnityAdBridge.onAdClosed(event.adType);
            }
        });
    }

    public void onEventMainThread(AdLoadedEvent event) {
        new Handler().post(new Runnable() {
            public void run() {
                UnityAdBridge.onAdLoaded(event.adType);
            }
        });
    }

    public void onEventMainThread(AdRewardedEvent event) {
        new Handler().post(new Runnable() {
            public void run() {
                UnityAdBridge.onAdRewarded(event.adType);
            }
        });
    }

    public void onEventMainThread(SyncEvent event) {
        new Handler().post(new Runnable() {
            public void run() {
            }
        });
    }
}
