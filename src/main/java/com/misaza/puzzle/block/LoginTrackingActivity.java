/*
 * Base activity that logs a launch and sends login analytics when it is created, at most once per
 * process and only when the activity is the root of its task.
 */
package com.misaza.puzzle.block;

import android.app.Activity;
import android.os.Bundle;

import com.misaza.puzzle.block.analytics.AnalyticsHelper;

import tracking.LaunchLogger;

public abstract class LoginTrackingActivity extends Activity {
    /**
     * Static, so all subclasses and instances share the flag; it resets only when the process
     * starts again.
     */
    private static boolean isSentLogin = false;

    private void sendLoginLog() {
        if (isTaskRoot() && !isSentLogin) {
            isSentLogin = true;
            LaunchLogger.logLaunch(this);
            AnalyticsHelper.getInstance(this).sendLoginAnalytics();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendLoginLog();
    }


}
