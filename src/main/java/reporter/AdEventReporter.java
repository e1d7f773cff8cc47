/*
 * Builds one JSON object with five fixed keys and hands it to LogUploader.uploadEvent.
 */
package reporter;

import android.content.Context;

import json.JsonParseException;
import json.JsonWrapper;

import uploader.LogUploader;

/** Uploads one ad event (e.g. an impression) to the game server. */
public class AdEventReporter {

    public static void reportEvent(Context context, String placement, String action,
                                   String callToAction, int sourceId, String extra) {
        try {
            JsonWrapper event = new JsonWrapper();
            event.putString("placement", placement);
            event.putString("action", action);
            event.putString("callToAction", callToAction);
            event.putInt("sourceId", sourceId);
            event.putString("extra", extra);
            LogUploader.uploadEvent(context, event);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
