package uploader;

import android.content.Context;

import http.RequestBuilder;
import http.StringConverter;
import json.EventLog;
import json.JsonWrapper;
import loader.RequestFactory;

/**
 * POSTs an event log to the game server; call it off the main thread.
 */
public class LogUploader {
    private final Context context;
    private final EventLog log;

    public LogUploader(Context context, EventLog log) {
        this.context = context;
        this.log = log;
    }

    /** Uploads one event on its own thread (the upload is a network call). */
    public static void uploadEvent(final Context context, JsonWrapper event) {
        final EventLog log = new EventLog();
        log.addEvent(event);
        new Thread() {
            public void run() {
                new LogUploader(context, log).upload();
            }
        }.start();
    }

    public boolean upload() {
        try {
            RequestBuilder request = RequestFactory.newDefaultRequest(context);
            request.setConverter(new StringConverter());
            return request.url("log/upload").jsonParam("log", new JsonWrapper(log.toString())).executeJson() != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
