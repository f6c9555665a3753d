/*
 * Posts one notification through the given manager, showing a title, text, icons and the current
 * time, whose tap sends a broadcast to NotificationClickReceiver.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationHelper {
    public static void showNotification(Context context, String title, String msg, int smallIconRes, Bitmap largeIcon, int notificationID, NotificationManager notificationManager) {
        Notification.Builder builder;
        // From Android O on, a notification needs a channel, so channel_1 is created with low
        // importance on every call; creating an existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "channel_1";
            CharSequence channelName = "sound meter";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            builder = new Notification.Builder(context, channelID);
            // With a null manager the channel is never created, and the method returns further
            // down before posting anything.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(largeIcon)
                .setTicker(msg)
                .setWhen(System.currentTimeMillis());

        Intent intent = new Intent(context, NotificationClickReceiver.class);
        // Request code 0 and an intent with no extras mean every notification posted here gets the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);

        Notification notification;
        if (notificationManager == null) {
            return;
        }
        notification = builder.build();
        // Posting again with the same notificationID replaces the shown notification instead of
        // adding a second one.
        notificationManager.notify(notificationID, notification);
    }

}
