package com.misaza.puzzle.block.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.misaza.puzzle.block.notification.AlarmReceiver;

import de.greenrobot.event.EventBus;
import events.ReminderEvent;
import events.TaskRefreshEvent;
import schedule.ScheduleItem;
import sync.SyncDoneEvent;

/**
 * Runs one sync when started (the path before API 26; SyncServiceJbS runs the same sync as a job).
 */
public class SyncService extends Service {

    /**
     * One sync run: refreshes the tasks, hands the reminder rule to the subscribers, reports the
     * sync done and sets the alarm for the next reminder after the minimum idle hours.
     */
    public static void sync(Context context) {
        ScheduleItem item = new ScheduleItem();
        EventBus bus = EventBus.getDefault();
        bus.post(new TaskRefreshEvent());
        bus.post(new ReminderEvent(item));
        bus.post(new SyncDoneEvent());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + item.getLimit() * 3600000L, pi);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sync(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
