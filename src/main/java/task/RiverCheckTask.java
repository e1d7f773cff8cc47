/*
 * Wraps a TveConfigLoader request in listener callbacks: onStart runs before the background work,
 * the request runs off the main thread, and onComplete runs after it. The listener must be
 * non-null, because both hooks call it unconditionally.
 */
package task;

import android.content.Context;

import api.TveConfigLoader;
import common.BackgroundTask;
import json.JsonWrapper;

/**
 * Refreshes the river config from the server (TveConfigLoader stores it).
 */
public class RiverCheckTask extends BackgroundTask<Void, Void, JsonWrapper> {
    public interface Listener {
        void onStart();

        void onComplete();
    }

    private final Context context;
    private final Listener listener;

    public RiverCheckTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected JsonWrapper doInBackground(Void... params) {
        return new TveConfigLoader(context).request();
    }

    @Override
    protected void onPostExecute(JsonWrapper result) {
        // The JsonWrapper result is not passed on, so even a null result still reports completion.
        listener.onComplete();
    }
}
