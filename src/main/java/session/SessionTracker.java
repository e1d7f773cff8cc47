package session;

import android.content.Context;

import com.misaza.puzzle.block.analytics.AnalyticsHelper;

/**
 * Measures how long the game stays in front and sends the length as an event on pause.
 */
public class SessionTracker {
    private static long sResumeTime;

    public static void onResume(Context context) {
        sResumeTime = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        if (sResumeTime > 0) {
            long seconds = (System.currentTimeMillis() - sResumeTime) / 1000L;
            sResumeTime = 0;
            AnalyticsHelper.sendEvents("session", "length", String.valueOf(seconds));
        }
    }
}
