/*
 * Decides which reminder notification to post and posts it, keeping its state in static fields and
 * app preferences. getNtfType picks a category from daily flags that the game sets through
 * refreshDailyRewardStatus and refreshDailyChallengeStatus. showNtfOfType posts that category
 * through NotificationHelper and stamps the show times that limit the daily categories to one per
 * calendar day. Init() must run after MyApplication.instance exists, since it loads the saved
 * chance and level, and many methods dereference that instance without a null check.
 * shouldShowNotification separately gates reminders on the time since the last play.
 */
package com.misaza.puzzle.block.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.misaza.puzzle.block.MyApplication;
import com.misaza.puzzle.block.R;
import com.misaza.puzzle.block.UnityPlayerActivity;
import com.misaza.puzzle.block.util.Utility;

import json.JsonWrapper;

import notify.NotificationHelper;
import notify.WakeUpHelper;

import app.util.PrefsUtils;

public class UserNotificationManager {
    /**
     * Category ids passed to NotificationHelper; showNtfOfType gives every id other than 2 and 3,
     * including 1 and 4, the wake-up texts.
     */
    public static final int NTF_CATEGORY_WAKEUP = 1;
    public static final int NTF_CATEGORY_DAILY_REWARD = 2;
    public static final int NTF_CATEGORY_DAILY_CHALLENGE = 3;
    public static final int NTF_CATEGORY_INSTANT_WAKEUP  = 4;



    /**
     * Loaded from notif_cur_level by Init() and compared with levelThreshold in
     * shouldShowNotification.
     */
    private static int mCurLevel = 0;

    /**
     * Set by launchFromNotification and cleared only by Init().
     */
    private static boolean sIsFromNotification = false;

    public static boolean sCalculatedProbility = false;
    /**
     * Loaded by Init() with a default of 1.0 and lowered by reduceProbability.
     */
    public static float sNextNotificationChance;

    private static int mNotifyType = 0;

    public static void Init(){
        SharedPreferences preferences = MyApplication.instance.getPrefs();
        sIsFromNotification = false;
        sCalculatedProbility = false;
        sNextNotificationChance = preferences.getFloat("notif_probability", 1.0f);
        mCurLevel = preferences.getInt("notif_cur_level",0);
    }

    public static int getCurrentLevel(){
        return mCurLevel;
    }

    public static void refreshDailyRewardStatus(int status){
        // Only status 1 marks the reward as claimable; any other value clears it, and
        // refreshDailyChallengeStatus works the same way.
        MyApplication.instance.getPrefs().edit().putBoolean(NotificationUtil.PREF_KEY_IS_CAN_CLAIM_DAILY_REWARD, status == 1).apply();
    }

    public static boolean isShowDailyRewardNotify(){
        final long lastNotifyShowTime = PrefsUtils.getLong2(MyApplication.instance,NotificationUtil.PREF_KEY_LAST_DAILY_REWARD_NOTIFY_SHOW);
        final long curTime = System.currentTimeMillis();
        // A reward reminder already stamped today suppresses another one, whatever the claim flag
        // says.
        if (Utility.isSameDay(curTime,lastNotifyShowTime)){
            return false;
        }
        return (MyApplication.instance.getPrefs().getBoolean(NotificationUtil.PREF_KEY_IS_CAN_CLAIM_DAILY_REWARD, false));
    }

    private static boolean isShowDailyChallenge(){
        if (Utility.isSameDay(System.currentTimeMillis(), PrefsUtils.getLong2(MyApplication.instance, NotificationUtil.PREF_KEY_LAST_DAILY_CHALLENGE_NOTIFY_SHOW)))
            return false;
        return (MyApplication.instance.getPrefs().getBoolean(NotificationUtil.PREF_KEY_IS_DAILY_CHALLENGE_GUIDE_ENABLE, false));
    }

    public static void refreshDailyChallengeStatus(int status){
        MyApplication.instance.getPrefs().edit().putBoolean(NotificationUtil.PREF_KEY_IS_DAILY_CHALLENGE_GUIDE_ENABLE, status == 1).apply();
    }


    /**
     * Priority order is daily reward, then daily challenge, then the generic wake-up. Alarm
     * callers get -1 instead of wake-up, and whenever reminders are off, so AlarmReceiver posts
     * nothing in those cases.
     */
    public static int getNtfType(boolean isFromAlarm){
        if (isFromAlarm && !isNotificationOn()) return -1;
        if (isShowDailyRewardNotify()){
            return NTF_CATEGORY_DAILY_REWARD;
        }
        else if (isShowDailyChallenge()){
            return NTF_CATEGORY_DAILY_CHALLENGE;
        }
        else if (isFromAlarm){
            return -1;
        }
        return NTF_CATEGORY_WAKEUP;
    }

    /**
     * Both daily branches stamp their own show time, which the isShowDaily checks use to allow one
     * per day. The wake-up branch stamps nothing of its own, and every branch updates the shared
     * last-show time at the end.
     */
    public static void showNtfOfType(int ntfType,boolean isNeedWakeup){
        String title = MyApplication.instance.getString(R.string.nt_title);
        String content = "";

        if (ntfType == NTF_CATEGORY_DAILY_REWARD){
            content = MyApplication.instance.getString(R.string.daily_reward_nt_content);
            NotificationHelper.showNotification(MyApplication.instance, ntfType, title, content, isNeedWakeup);
            PrefsUtils.putLong2(MyApplication.instance,NotificationUtil.PREF_KEY_LAST_DAILY_REWARD_NOTIFY_SHOW,System.currentTimeMillis());
        }
        else if (ntfType == NTF_CATEGORY_DAILY_CHALLENGE){
            // Picks content index 0 or 1 here, and 0 to 3 for the wake-up texts.
            int randomIndex = NotificationUtil.getRandomIndex(2);
            content = NotificationHelper.getDailyChallengeContent(MyApplication.instance,randomIndex);
            NotificationHelper.showNotification(MyApplication.instance, ntfType, title, content, isNeedWakeup);
            PrefsUtils.putLong2(MyApplication.instance,NotificationUtil.PREF_KEY_LAST_DAILY_CHALLENGE_NOTIFY_SHOW,System.currentTimeMillis());
        }
        else {
            int randomIndex = NotificationUtil.getRandomIndex(4);
            content = NotificationHelper.getWakeUpContent(MyApplication.instance,randomIndex);
            NotificationHelper.showNotification(MyApplication.instance, ntfType, title, content, isNeedWakeup);
        }

        if (isNeedWakeup){
            WakeUpHelper.wakeUp(MyApplication.instance);
        }
        NotificationUtil.recordLastNotificationShowTime();
    }



    public static void launchFromNotification(int ntfType){
        sIsFromNotification = true;
        mNotifyType = ntfType;
    }

    public static boolean isFromNotification(){
        return sIsFromNotification;
    }

    public static void recordMaxPassedLevel(int level){
        if (MyApplication.instance == null) return;
        // Writes level as given, without comparing it with the stored value.
        PrefsUtils.putInt2(MyApplication.instance,NotificationUtil.PREF_KEY_MAX_PASSED_LEVEL,level);
    }

    public static void reduceProbability(){
        // Each call keeps 70% of the chance, clamped at 0.3: 1.0, 0.7, 0.49, 0.343, then 0.2401
        // becomes 0.3 and stays there. The value is persisted, so Init() restores it.
        sNextNotificationChance *= 0.70f;
        if (sNextNotificationChance < 0.3f){
            sNextNotificationChance = 0.3f;
        }
        MyApplication.instance.getPrefs().edit().putFloat("notif_probability", sNextNotificationChance).apply();
    }

    public static void ignoreNotification(){
        reduceProbability();
    }

    public static boolean isTestNotificatiOn(){
        int testStat = 0;
        String testConfig = PrefsUtils.getString2(MyApplication.instance,UnityPlayerActivity.KEY_TEST_CONFIG);
        // A null config, unparsable JSON or a missing notify_test_mode all count as off; only the
        // value 1 counts as on.
        if (testConfig == null) return false;
        try {
            JsonWrapper json = new JsonWrapper(testConfig);
            testStat = json.getInt("notify_test_mode");
        }
        catch(Exception ee){
            testStat = 0;
        }

        if (testStat == 1)
            return true;

        return false;
    }

    public static boolean isNotificationOn(){
        // Reminders count as on until setIsNotificationOn stores otherwise, and that method stores
        // on only for 1.
        return (MyApplication.instance.getPrefs().getBoolean("OPEN_NTF", true));
    }

    public static boolean shouldShowNotification(Context context,int levelThreshold, int minPlayHour, int maxPlayHour){

        // Get last play time from SharedPreferences.

        long lastTime = MyApplication.instance.getPrefs().getLong("last_play_time", 0);
        int showHours = 12;
        // Default activity time.
        if (levelThreshold > 0){
            // levelThreshold and both hour values must all be positive, otherwise the 12-hour
            // default stays. For example, threshold 10 with hours 6 and 24 and mCurLevel 5 gives 6
            // hours.
            if (minPlayHour > 0 && maxPlayHour > 0){
                showHours = mCurLevel < levelThreshold ? minPlayHour : maxPlayHour;
            }
        }

        if (UnityPlayerActivity.mIsRunning) {
            return false;
        }

        // Current time.
        long now = System.currentTimeMillis();

        // The long constant keeps the product in long arithmetic; 24 hours gives 86,400,000 ms,
        // and an int product would overflow above 596 hours. With no saved play time, the default
        // 0 makes the elapsed time huge, so this returns true.
        if (now - lastTime > showHours * 3600000L) {
            return true;
        }
        return false;
    }

    public static void setIsNotificationOn(int on){
        MyApplication.instance.getPrefs().edit().putBoolean("OPEN_NTF",on == 1).apply();
    }
}
