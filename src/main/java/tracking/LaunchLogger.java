package tracking;

import android.app.Activity;
import android.util.Log;

import com.misaza.puzzle.block.analytics.AnalyticsHelper;

/**
 * Logs and sends one event for a launch of the given activity.
 */
public class LaunchLogger {

    public static void logLaunch(Activity activity) {
        String name = activity.getClass().getSimpleName();
        Log.i("LaunchLogger", "launch " + name);
        AnalyticsHelper.sendEvents("launch", name, String.valueOf(activity.getIntent().getAction()));
    }
}
