/*
 * Runs a HillConfigLoader request on the background thread with the context and force flag given
 * at construction, and returns its JsonWrapper result without further handling.
 */
package task;

import android.content.Context;

import api.HillConfigLoader;
import common.BackgroundTask;
import json.JsonWrapper;

/**
 * Refreshes the hill flag from the server (HillConfigLoader stores it).
 */
public class HillCheckTask extends BackgroundTask<Void, Void, JsonWrapper> {
    private final Context context;
    private final boolean force;

    public HillCheckTask(Context context, boolean force) {
        this.context = context;
        this.force = force;
    }

    @Override
    protected JsonWrapper doInBackground(Void... params) {
        return new HillConfigLoader(context, force).request();
    }
}
