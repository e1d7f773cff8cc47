/*
 * Logs each event, puts action and label into a Bundle for the EventListener held in the
 * TrackerConfig, and for real-time events also builds a timestamped JSON record for LogUploader.
 * One instance per process is created lazily. Until init supplies a config, events are still
 * logged and uploaded, but no listener is told.
 */
package tracker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import json.JsonParseException;
import json.JsonWrapper;
import uploader.LogUploader;

/**
 * Hands each event to the configured EventListener; real-time events are also uploaded at once.
 */
public class TrackerClient {
    private static final String TAG = "TrackerClient";
    private static TrackerClient sInstance;
    private final Context context;
    private TrackerConfig config;

    private TrackerClient(Context context) {
        // Keeping the application context rather than the caller's keeps the singleton from
        // holding on to an activity for the life of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized TrackerClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackerClient(context);
        }
        return sInstance;
    }

    public void init(TrackerConfig config) {
        this.config = config;
    }

    public void sendEvent(String category, String action, String label, boolean realTime) {
        Log.d(TAG, category + "," + action + "," + label + (realTime ? " (real-time)" : ""));
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        if (config != null && config.getEventListener() != null) {
            config.getEventListener().onEvent(category, params);
        }
        if (realTime) {
            upload(category, action, label);
        }
    }

    private void upload(String category, String action, String label) {
        try {
            JsonWrapper event = new JsonWrapper();
            event.putString("category", category);
            event.putString("action", action);
            event.putString("label", label);
            event.put("time", System.currentTimeMillis());
            LogUploader.uploadEvent(context, event);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
