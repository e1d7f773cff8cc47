/*
 * Handles an alarm broadcast by posting at most one reminder, and only when the Unity activity is
 * missing or stopped and the app is not in the foreground. getNtfType(true) returns -1 when there
 * is nothing to show.
 */
package com.misaza.puzzle.block.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misaza.puzzle.block.UnityPlayerActivity;

import notify.WakeUpHelper;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (UnityPlayerActivity.sPlayerActivity == null || !UnityPlayerActivity.mIsRunning) {
            if (!WakeUpHelper.isAppInForeground(context)) {
                int notifyType = UserNotificationManager.getNtfType(true);
                if (notifyType > 0) {
                    UserNotificationManager.showNtfOfType(notifyType,true);
                    if (UnityPlayerActivity.sPlayerActivity != null && !UnityPlayerActivity.mIsRunning) {
                        // Set only when the activity object still exists but is not running.
                        UnityPlayerActivity.mWakeUpBackground = true;
                    }
                }
            }
        }
    }
}
