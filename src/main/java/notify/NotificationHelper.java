/*
 * Posts reminder notifications and picks their texts. showNotification ensures the channel exists
 * on API 26 and later, then builds a notification whose tap opens the game activity and whose
 * dismissal fires the receiver's cancel intent. The type serves as both the PendingIntent request
 * code and the notification id, so posting a type again replaces its earlier notification. The
 * content getters index string-array resources by position.
 */
package notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.misaza.puzzle.block.R;
import com.misaza.puzzle.block.UnityPlayerActivity;
import com.misaza.puzzle.block.notification.NotificationBroadcastReceiver;

/**
 * Posts the game's reminders (one notification per type) and picks their texts.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "reminders";

    public static void showNotification(Context context, int type, String title, String content, boolean wakeUp) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this runs
            // safely on every post.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // With the type as the request code, different types keep separate tap intents.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same type is posted again.
        PendingIntent tap = PendingIntent.getActivity(context, type,
                UnityPlayerActivity.createIntentFromNtf(context, type, 0, wakeUp),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(tap)
                .setDeleteIntent(NotificationBroadcastReceiver.getCancelPendingIntent(context, type))
                .setAutoCancel(true);
        // The same id replaces any notification of this type that is still showing.
        nm.notify(type, builder.build());
    }

    public static String getDailyChallengeContent(Context context, int i) {
        // i must lie within the array; for example, a three-entry array accepts only 0 to 2.
        return context.getResources().getStringArray(R.array.daily_challenge_nt_contents)[i];
    }

    public static String getWakeUpContent(Context context, int i) {
        return context.getResources().getStringArray(R.array.wake_up_nt_contents)[i];
    }
}
