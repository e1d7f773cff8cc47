/*
 * Builds a broadcast PendingIntent that carries a notification id under the notification_cancelled
 * action, and receives that action back.
 */
package com.misaza.puzzle.block.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static PendingIntent getCancelPendingIntent(Context context, int ntfId){
        Intent intent = new Intent(context,NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id",ntfId);
        // Request code 0 and the fixed action make every call match the same PendingIntent, since
        // extras are ignored in matching; FLAG_CANCEL_CURRENT drops the earlier one, so only the
        // latest id is delivered.
        return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String ACTION_NTF_CANCELLED = "notification_cancelled";
        String intentAction = intent.getAction();
        if (intentAction.equals(ACTION_NTF_CANCELLED)){
            // Yields -1 when the intent carries no id.
            int ntfID = intent.getIntExtra("notification_id",-1);
        }
    }
}
