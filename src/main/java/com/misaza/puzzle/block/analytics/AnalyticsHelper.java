/*
 * Sends the game's analytics events through the TrackerClient singleton. The static sendEvents and
 * sendRealTimeEvents differ only in the last flag passed to sendEvent, false or true. The
 * instance, created once by getInstance and holding the application context, is needed only for
 * sendLoginAnalytics, which sends a real-time login event labelled with the session id from
 * ConfigManager.
 */
package com.misaza.puzzle.block.analytics;

import android.content.Context;

import com.misaza.puzzle.block.MyApplication;

import org.json.JSONArray;

import device.ConfigManager;
import tracker.TrackerClient;

/**
 * The game's analytics events (category, action, label), sent through the tracker.
 */
public class AnalyticsHelper {
    /** The user's group tags; DeviceInfo sends them as "tags" when not empty. */
    public static JSONArray mUserGroupJson;

    private static AnalyticsHelper sInstance;
    private final Context mContext;

    private AnalyticsHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsHelper(context);
        }
        return sInstance;
    }

    public static void sendEvents(String category, String action, String label) {
        TrackerClient.getInstance(MyApplication.instance).sendEvent(category, action, label, false);
    }

    public static void sendRealTimeEvents(String category, String action, String label) {
        TrackerClient.getInstance(MyApplication.instance).sendEvent(category, action, label, true);
    }

    public void sendLoginAnalytics() {
        sendRealTimeEvents("login", "launch", ConfigManager.getInstance(mContext).getSessionId());
    }
}
