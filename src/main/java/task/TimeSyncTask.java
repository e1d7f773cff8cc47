/*
 * Fetches the server time with ServerTimeLoader on a background thread and passes it to the
 * listener only when a usable value came back.
 */
package task;

import android.content.Context;

import api.ServerTimeLoader;
import common.BackgroundTask;

/**
 * Asks the server for its time and reports it when one came back.
 */
public class TimeSyncTask extends BackgroundTask<Void, Void, Long> {
    public interface Listener {
        void onTimeResponse(long serverTime);
    }

    private final Context context;
    private final Listener listener;

    public TimeSyncTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return new ServerTimeLoader(context).request();
    }

    @Override
    protected void onPostExecute(Long time) {
        // A null or negative result is dropped without calling the listener, while zero still
        // counts as a valid time.
        if (time != null && time >= 0) {
            listener.onTimeResponse(time);
        }
    }
}
