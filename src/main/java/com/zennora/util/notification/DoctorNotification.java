/*
 * Posts a push message as a notification on a fixed channel, taking the title and body from the
 * message's notification part or, when it has none, from its data map. Tapping the notification
 * launches SplashActivity and dismisses the notification.
 */
package com.zennora.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.zennora.activities.SplashActivity;
import com.zennora.dev.R;

/**
 * Shows a message sent to the doctors' topic as a system notification that opens the app.
 */
public class DoctorNotification {

    /**
     * The channel is created on each show call. Creating one that already exists does not replace
     * it, and the user's settings for it are kept.
     */
    private static final String CHANNEL_ID = "doctors";

    private final Context context;

    public DoctorNotification(Context context) {
        this.context = context;
    }

    public void show(RemoteMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.doctor_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Data-only messages carry no notification part. When the keys "title" or "body" are
        // absent, the text is null and the notification shows none.
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String body = notification != null ? notification.getBody() : message.getData().get("body");

        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 0 and the same intent mean every notification shares one PendingIntent,
        // which cannot be changed because it is immutable.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.lad_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(open)
                .setAutoCancel(true);
        // The id is the current millisecond cut to an int, so each message posts a new
        // notification rather than replacing the last one. Two messages within the same
        // millisecond would share an id.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
