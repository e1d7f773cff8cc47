/*
 * Holds the preference keys shared by the notification classes, plus small helpers that read or
 * write them through PrefsUtils. Each helper returns 0 or does nothing while
 * MyApplication.instance is null.
 */
package com.misaza.puzzle.block.notification;

import com.misaza.puzzle.block.MyApplication;

import java.util.Random;

import app.util.PrefsUtils;

public class NotificationUtil {
    public static String PREF_KEY_IS_DAILY_CHALLENGE_GUIDE_ENABLE = "isdyclgdeb";
    public static String PREF_KEY_LAST_DAILY_CHALLENGE_NOTIFY_SHOW = "isdyclgfh";
    public static String PREF_KEY_IS_CAN_CLAIM_DAILY_REWARD = "isdyrwdcn";
    public static String PREF_KEY_LAST_DAILY_REWARD_NOTIFY_SHOW =  "isdyrwdfh";
    public static String PREF_KEY_MAX_PASSED_LEVEL = "max_passed_level";
    public static String PREF_KEY_NOTIFICATION_LAST_SHOW_TIME = "nt_last_show_time";

    /**
     * Returns a value from 0 to range - 1; range must be positive, or nextInt throws
     * IllegalArgumentException.
     */
    public static int getRandomIndex(int range){
        Random random = new Random();

        return random.nextInt(range);
    }

    public static long getLastNotificationShowTime(){
        if (MyApplication.instance == null) return 0L;
        return PrefsUtils.getLong2(MyApplication.instance,PREF_KEY_NOTIFICATION_LAST_SHOW_TIME);
    }

    public static void recordLastNotificationShowTime(){
        if (MyApplication.instance == null) return;
        // Written after every notification posted by UserNotificationManager.showNtfOfType.
        PrefsUtils.putLong2(MyApplication.instance,PREF_KEY_NOTIFICATION_LAST_SHOW_TIME,System.currentTimeMillis());
    }

    public static int getMaxPassedLevel(){
        if (MyApplication.instance == null) return 0;
        return PrefsUtils.getInt2(MyApplication.instance,PREF_KEY_MAX_PASSED_LEVEL,0);
    }
}
