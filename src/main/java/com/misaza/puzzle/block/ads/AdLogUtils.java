/*
 * Reports ad impressions in two ways. onImpression packs the placement, source id and ad type into
 * an ImpressionData and passes it to sendLog. sendLog builds one JSON event on a new thread and
 * uploads it with LogUploader. sendImpressionLog writes a debug line and passes the impression to
 * AdEventReporter as an "imp" event. Both public entry points use MyApplication.instance as
 * context.
 */
package com.misaza.puzzle.block.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misaza.puzzle.block.MyApplication;

import impression.ImpressionData;

import json.EventLog;
import json.JsonParseException;
import json.JsonWrapper;

import device.ConfigManager;

import uploader.LogUploader;

import reporter.AdEventReporter;

public class AdLogUtils {

    /**
     * Only placement, sourceId and adType are set here, so callToAction, cacheUsage, slotIndex and
     * subSlot keep ImpressionData's defaults.
     */
    public static void onImpression(String placement, int sourceId, int adType) {
        ImpressionData impData = new ImpressionData();
        impData.placement = placement;
        impData.sourceId = sourceId;
        impData.adType = adType;
        sendLog(MyApplication.instance, impData);
    }

    public static void sendImpressionLog(String placement, String callToAction, int sourceId) {
        Log.d("imp", placement + "," + callToAction + "," + sourceId);
        AdEventReporter.reportEvent(MyApplication.instance,
                placement,
                "imp",
                callToAction,
                sourceId,
                "");
    }

    /**
     * Each call starts its own thread and returns at once, so the ConfigManager source lookup and
     * the upload both happen off the caller's thread.
     */
    public static void sendLog(final Context context, final ImpressionData data) {
        Thread logThread = new Thread() {
            public void run() {
                ConfigManager manager = ConfigManager.getInstance(context);
                String source = manager.getSource();
                EventLog log = new EventLog();
                try {
                    JsonWrapper wrapper = new JsonWrapper();
                    wrapper.putInt("logType", 1);
                    wrapper.putString("placement", data.placement);
                    wrapper.putString("source", source);
                    wrapper.putInt("adType", data.adType);
                    wrapper.putInt("count", 1);
                    wrapper.putString("callToAction", data.callToAction);
                    // The cache_usage field is written only when it has text. Otherwise the key is
                    // left out of the event.
                    if (!TextUtils.isEmpty(data.cacheUsage)) {
                        wrapper.putString("cache_usage", data.cacheUsage);
                    }

                    // With sourceId 7 and slotIndex 2 this gives "7-2". A subSlot of 0 extends it
                    // to "7-2-0", while a negative subSlot leaves it at "7-2".
                    String slotId = data.sourceId + "-" + data.slotIndex;
                    if (data.subSlot >= 0) {
                        slotId = slotId + "-" + data.subSlot;
                    }
                    wrapper.putString("slotId", slotId);
                    log.addEvent(wrapper);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // The upload still runs after a JsonParseException, so the log can be sent without
                // this event added.
                LogUploader uploader = new LogUploader(context, log);
                uploader.upload();
            }
        };

        logThread.start();
    }
}
