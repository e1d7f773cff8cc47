package reporter;

import android.content.Context;

import json.EventLog;
import json.JsonParseException;
import json.JsonWrapper;

import uploader.LogUploader;

/** Uploads one ad event (e.g. an impression) to the game server. */
public class AdEventReporter {

    public static void reportEvent(final Context context, final String placement, final String action,
                                   final String callToAction, final int sourceId, final String extra) {
        // The upload is a network call, so it runs on its own thread.
        new Thread() {
            public void run() {
                EventLog log = new EventLog();
                try {
                    JsonWrapper event = new JsonWrapper();
                    event.putString("placement", placement);
                    event.putString("action", action);
                    event.putString("callToAction", callToAction);
                    event.putInt("sourceId", sourceId);
                    event.putString("extra", extra);
                    log.addEvent(event);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    return;
                }
                new LogUploader(context, log).upload();
            }
        }.start();
    }
}
