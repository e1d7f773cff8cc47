package common;

import android.os.AsyncTask;

/**
 * The project's background task.
 */
public abstract class BackgroundTask<P, G, R> extends AsyncTask<P, G, R> {
}
