/*
 * Builds a tracker configuration from ConfigKeys constants and fixed values, and routes tracker
 * events to Firebase analytics. It then registers a context module and starts the shared tracker
 * client with that configuration. The listener and the module both keep the context given to the
 * constructor, so it has to stay usable for as long as events can arrive.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.misaza.puzzle.block.analytics.FirebaseAnalyticsHelper;

import callback.EventListener;
import callback.TrackerCallback;
import support.ContextModule;
import tracker.ModuleRegistry;
import tracker.TrackerClient;
import tracker.TrackerConfig;

public class AnalyticsInitializer {
    private Context context;

    public AnalyticsInitializer(Context context) {
        this.context = context;
    }

    public void initAnalytics() {
        // 50 << 20 is 52,428,800 bytes (50 MiB), passed as the cache size limit.
        TrackerConfig anaBuilder = new TrackerConfig().setHost(ConfigKeys.hostName).setAppKey(ConfigKeys.appKey).setPathPrefix(ConfigKeys.pathPrefix)
                .setMaxCacheSize(50 << 20).setCacheDirName(ConfigKeys.cacheDirName)
                .setAppId(ConfigKeys.appId).setCacheDir(ConfigKeys.cacheDir).setSourceName(ConfigKeys.sourceName)
                .setScheme(ConfigKeys.scheme)
                .addParam(ConfigKeys.channel, "215")
                .setAuthKey(ConfigKeys.appKey, ConfigKeys.secret).setSignKey(ConfigKeys.appKey, ConfigKeys.secret)
                .setVersion("2.0.8").setToken("YOUR_APP_TOKEN");
        anaBuilder.setCallback(new TrackerCallback() {

        });
        anaBuilder.setEventListener(new EventListener() {
            @Override
            public void onEvent(String eventName, Bundle params) {
                // Events with a null or empty name are dropped. Other events go to the Firebase
                // helper after getInstance has been called with the stored context.
                if (!TextUtils.isEmpty(eventName)) {
                    FirebaseAnalyticsHelper.getInstance(context);
                    FirebaseAnalyticsHelper.sendEvent(eventName, params);
                }
            }
        });
        // The module is registered before init, so it is already in the registry when the client
        // starts.
        ModuleRegistry.getInstance().register(new ContextModule(context, 8));
        TrackerClient.getInstance(context).init(anaBuilder);
    }
}
