/*
 * Robolectric tests for the reminder path. Each test triggers it by an AlarmReceiver broadcast, a
 * ReminderEvent on the EventBus or a sync service run, then reads the shadow NotificationManager
 * to see which ids were posted, with what text and with which tap and delete intents. In these
 * tests id 2 carries the daily reward, 3 the daily challenge and 1 the wake-up text. What gets
 * posted depends on state set between calls: the notification switch, the reward and challenge
 * statuses, stored last-show times, last play time and level in prefs, the local hour and the
 * server group. hour() moves the process-wide default time zone, so the instance keeps the
 * original zone and puts it back after every test.
 */
package com.misaza.puzzle.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.misaza.puzzle.block.notification.AlarmReceiver;
import com.misaza.puzzle.block.notification.NotificationBroadcastReceiver;
import com.misaza.puzzle.block.notification.NotificationUtil;
import com.misaza.puzzle.block.notification.UserNotificationManager;
import com.misaza.puzzle.block.service.SyncService;
import com.misaza.puzzle.block.service.SyncServiceJbS;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.util.PrefsUtils;
import de.greenrobot.event.EventBus;
import events.ReminderEvent;
import schedule.ScheduleItem;
import sync.SyncEvent;

public class ReminderTest extends AppTestBase {
    /**
     * Read when JUnit builds the instance for a test, which is before that test calls hour(), so
     * it holds the zone in force beforehand.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the shifted zone would carry into later tests and move their local hour.
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmPostsDailyRewardOnlyWhenGameNotInFront() {
        // The reward is ready, but this first alarm comes before background() fakes a cached
        // process, and nothing is posted.
        UserNotificationManager.refreshDailyRewardStatus(1);
        alarm();
        assertEquals(0, posted());
        background();
        // Even with the process in the background, the switched-off notification setting stops the
        // alarm from posting.
        UserNotificationManager.setIsNotificationOn(0);
        alarm();
        assertEquals(0, posted());
        UserNotificationManager.setIsNotificationOn(1);
        alarm();
        assertEquals("Block Puzzle: Your daily reward is ready. Come and claim it!", text(2));
        // Posting from the alarm leaves the latest wake lock held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        nm().cancelAll();
        // The reward was already shown once, so a repeat alarm posts nothing;
        // oneDailyRewardADayThenChallengeThenWakeUp shows that a repeat needs the stored show time
        // moved a day back.
        alarm();
        assertEquals(0, posted());
    }

    @Test
    public void syncRunRemindsAnIdlePlayer() {
        // Noon local time, and a server group under which isTestNotificatiOn() is true; the tests
        // that expect a reminder set both.
        hour(12);
        testMode(0);
        // By the time startCommand returns, the wake-up notification with id 1 is already posted.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        String[] texts = MyApplication.instance.getResources().getStringArray(R.array.wake_up_nt_contents);
        // The body must be one entry of wake_up_nt_contents; the stripped prefix is the title plus
        // the ": " that text() inserts.
        assertTrue(Arrays.asList(texts).contains(text(1).substring("Block Puzzle: ".length())));
        assertEquals("reminder complete", outcome());
        // After the reminder, the run's config refresh must still reach the game. The SyncEvent
        // that follows has no assertion, so the test only requires that handling it does not
        // throw.
        awaitRefresh();
        EventBus.getDefault().post(new SyncEvent());
        advance(0);
    }

    @Test
    public void tapOnReminderOpensTheGame() {
        UserNotificationManager.refreshDailyChallengeStatus(1);
        background();
        alarm();
        // Launching with the tap intent of id 3 is a cold start from the notification: the type is
        // 3, a log with action "3_custom_inst_0" is uploaded, and no OnNotificationClicked call
        // goes to the game.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, tap(3)).setup();
        assertEquals(3, UnityPlayerActivity.getNotifyType());
        awaitLog(0, "\"bk_ntf\",\"action\":\"3_custom_inst_0\"");
        assertNull(sent("AdBridge.OnNotificationClicked("));
        // Dismissing the notification broadcasts to NotificationBroadcastReceiver.
        Intent dismiss = shadowOf(shadowOf(nm()).getNotification(3).deleteIntent).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), dismiss.getComponent().getClassName());

        controller.pause().stop();
        // Moving the last challenge show back 86,400,000 ms (24 h) lets the next alarm post the
        // challenge again.
        PrefsUtils.putLong2(MyApplication.instance, NotificationUtil.PREF_KEY_LAST_DAILY_CHALLENGE_NOTIFY_SHOW, System.currentTimeMillis() - 86400000L);
        alarm();
        // An alarm while the activity is stopped marks a background wake-up; the new tap intent on
        // resume then sends the click with type 3 and clears that flag.
        assertTrue(UnityPlayerActivity.mWakeUpBackground);
        controller.restart().newIntent(tap(3)).resume();
        assertEquals("AdBridge.OnNotificationClicked(3)", sent("AdBridge.OnNotificationClicked("));
        assertFalse(UnityPlayerActivity.mWakeUpBackground);
        awaitUnity("SyncData.OnTimestampSynced(");
    }

    @Test
    public void gameSettingsChangeWhatIsPosted() {
        hour(12);
        testMode(0);
        UserNotificationManager.setIsNotificationOn(0);
        remind();
        assertEquals(0, posted());
        // With notifications off, the reminder's ScheduleItem logs the skip outcome.
        assertEquals("reminder skip", outcome());
        // A ReminderEvent without a ScheduleItem writes nothing under the "Event" tag.
        EventBus.getDefault().post(new ReminderEvent(null));
        assertEquals("", logs("Event"));
        UserNotificationManager.setIsNotificationOn(1);
        UserNotificationManager.refreshDailyChallengeStatus(1);
        remind();
        assertEquals(Collections.singletonList(3), ids());

        UserNotificationManager.recordMaxPassedLevel(37);
        assertEquals(37, NotificationUtil.getMaxPassedLevel());
        // Each ignore multiplies the chance by 0.7, with a floor of 0.3: 0.7, 0.49, 0.343, then
        // 0.343 × 0.7 = 0.2401 is raised to 0.3, where it stays.
        float[] chances = {0.7f, 0.49f, 0.343f, 0.3f, 0.3f};
        for (float chance : chances) {
            UserNotificationManager.ignoreNotification();
            assertEquals(chance, UserNotificationManager.sNextNotificationChance, 1e-4);
        }
        // Init() replaces the in-memory 1 with the reduced 0.3, so the lowered chance is kept
        // across a fresh Init().
        UserNotificationManager.sNextNotificationChance = 1f;
        UserNotificationManager.Init();
        assertEquals(0.3f, UserNotificationManager.sNextNotificationChance, 1e-4);
    }

    @Test
    public void syncRunRefreshesConfigAndSetsTheAlarm() {
        long now = System.currentTimeMillis();
        // The job service's entry point, called with a null parameters object, arms the alarm and
        // starts a config refresh.
        Robolectric.buildService(SyncServiceJbS.class).create().get().onStartJob(null);
        AlarmManager am = (AlarmManager) MyApplication.instance.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The next alarm fires 6 h (21,600,000 ms) after the run, give or take one minute.
        assertEquals(now + 6 * 3600000L, alarm.triggerAtTime, 60000);
        awaitRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UnityPlayerActivity.isHill() && !UnityPlayerActivity.getActCfg().isEmpty();
            }
        });
        assertTrue(UnityPlayerActivity.isHill());
        assertTrue(UnityPlayerActivity.getActCfg().contains("\"start_level\":20"));
    }

    @Test
    public void oneDailyRewardADayThenChallengeThenWakeUp() {
        hour(12);
        testMode(0);
        UserNotificationManager.refreshDailyRewardStatus(1);
        UserNotificationManager.refreshDailyChallengeStatus(1);
        // With reward and challenge both ready, three reminders in a row post one notification
        // each, in the order reward, challenge, wake-up; clearing before each call keeps ids() to
        // the newest post.
        int[] types = {2, 3, 1};
        for (int type : types) {
            nm().cancelAll();
            remind();
            assertEquals(Collections.singletonList(type), ids());
        }
        // Backdating the reward show by a day brings the reward back first.
        PrefsUtils.putLong2(MyApplication.instance, NotificationUtil.PREF_KEY_LAST_DAILY_REWARD_NOTIFY_SHOW, System.currentTimeMillis() - 86400000L);
        nm().cancelAll();
        remind();
        assertEquals(Collections.singletonList(2), ids());
        // Backdating the challenge show is not enough on its own: with its status set to 0, the
        // wake-up is posted instead.
        PrefsUtils.putLong2(MyApplication.instance, NotificationUtil.PREF_KEY_LAST_DAILY_CHALLENGE_NOTIFY_SHOW, System.currentTimeMillis() - 86400000L);
        UserNotificationManager.refreshDailyChallengeStatus(0);
        nm().cancelAll();
        remind();
        assertEquals(Collections.singletonList(1), ids());
    }

    @Test
    public void reminderKeepsQuietWindowTestModeAndIdleHours() {
        // At 03:00 local time the reminder posts nothing.
        hour(3);
        testMode(0);
        long now = System.currentTimeMillis();
        remind();
        assertEquals(0, posted());
        hour(12);
        testMode(1);
        remind();
        assertEquals(0, posted());
        testMode(0);
        // Seven idle hours are enough to post at level 9, but not at level 10, which needs the 25
        // idle hours set below.
        prefs().edit().putLong("last_play_time", now - 7 * 3600000L).putInt("notif_cur_level", 9).apply();
        remind();
        assertEquals(1, posted());
        nm().cancelAll();
        prefs().edit().putInt("notif_cur_level", 10).apply();
        remind();
        assertEquals(0, posted());
        prefs().edit().putLong("last_play_time", now - 25 * 3600000L).apply();
        remind();
        assertEquals(1, posted());

        // Called directly with level 0 and the arguments 6 and 24, the check flips between 11 and
        // 13 idle hours; level 10 with 0 and 24 passes at 13 hours.
        prefs().edit().putLong("last_play_time", now - 11 * 3600000L).apply();
        assertFalse(UserNotificationManager.shouldShowNotification(MyApplication.instance, 0, 6, 24));
        prefs().edit().putLong("last_play_time", now - 13 * 3600000L).apply();
        assertTrue(UserNotificationManager.shouldShowNotification(MyApplication.instance, 0, 6, 24));
        assertTrue(UserNotificationManager.shouldShowNotification(MyApplication.instance, 10, 0, 24));
    }

    private static SharedPreferences prefs() {
        return MyApplication.instance.getPrefs();
    }

    /** The outcome that the reminder's ScheduleItem logged last. */
    private static String outcome() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ScheduleItem");
        // Null when nothing has been logged under the tag yet; otherwise the newest message.
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }

    private static NotificationManager nm() {
        return (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int posted() {
        // Counts only what the shadow still holds, so cancelAll() brings it back to 0.
        return shadowOf(nm()).getAllNotifications().size();
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification n : nm().getActiveNotifications()) {
            ids.add(n.getId());
        }
        return ids;
    }

    private static String text(int id) {
        // Null for an id that is not posted; otherwise the notification's title and text joined by
        // ": ".
        Notification n = shadowOf(nm()).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static Intent tap(int id) {
        // The notification with this id must be posted; the result is the intent saved in its
        // content PendingIntent, the one a tap launches.
        return shadowOf(shadowOf(nm()).getNotification(id).contentIntent).getSavedIntent();
    }

    /** The broadcast that the AlarmManager delivers. */
    private static void alarm() {
        MyApplication.instance.sendBroadcast(new Intent(MyApplication.instance, AlarmReceiver.class));
        advance(0);
    }

    /** What a sync run hands to MyApplication. */
    private static void remind() {
        // Only an event with a ScheduleItem makes the reminder run and log an outcome.
        EventBus.getDefault().post(new ReminderEvent(new ScheduleItem()));
    }

    /** The app's process no longer in front. */
    private static void background() {
        // Listed under the app's package with pid 1 and IMPORTANCE_CACHED; the new list replaces
        // any processes set before.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                MyApplication.instance.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
    }

    /** Local time zone moved so that it is now the given hour. */
    private static void hour(int h) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offset in hours = (h − utcHour + 36) mod 24 − 12, which lies in −12..11; the +36 keeps
        // the left side of % positive. Example: h 12 at UTC hour 20 gives 28 mod 24 − 12 = −8, and
        // 20 − 8 = 12.
        TimeZone.setDefault(new SimpleTimeZone(((h - utc + 36) % 24 - 12) * 3600000, "test"));
    }

    /** The game's group from the server: sn 0 gets group a (notify_test_mode 1), sn 1 group b. */
    private static void testMode(final int sn) {
        UnityPlayerActivity.qureyUserGroup(sn, 0, 0);
        // The group query runs in the background, so this waits until isTestNotificatiOn() matches
        // the value expected for sn.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserNotificationManager.isTestNotificatiOn() == (sn == 0);
            }
        });
    }

    /** Waits until the sync run's config refresh reached Unity. */
    private static void awaitRefresh() {
        // Clearing the captured logs first means later log checks see only what comes after this
        // point.
        ShadowLog.clear();
        awaitUnity("GameMaster(Clone)/BridgeChecker.OnUserGroupUpdate(");
    }
}
