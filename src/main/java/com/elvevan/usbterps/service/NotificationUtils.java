/*
 * Builds the persistent notification that lets SensorDataService run in the foreground, and clears
 * all of the app's notifications when the service unbinds. getServiceRunningNotification first
 * makes sure the notification channel exists on Android 8.0 (API 26) and later. It then builds a
 * high-priority, ongoing notification whose tap reopens MainActivity through contentIntent. On
 * those versions the builder's channel ID must match the registered one, or the notification is
 * not shown.
 */
package com.elvevan.usbterps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elvevan.usbterps.MainActivity;
import com.elvevan.usbterps.R;

class NotificationUtils {

    /**
     * Fixed ID passed to startForeground; posting again with the same ID replaces the existing
     * notification instead of adding a second one.
     */
    static final int TERPS_SERVICE_NOTIFICATION_ID = 1138;
    private static final String SERVICE_NOTIFICATION_CHANNEL_ID = "service_notification_channel";
    private static final int SERVICE_PENDING_INTENT_ID = 3417;

    // Prevents instantiation
    private NotificationUtils() {

    }

    static void clearAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancelAll();
        }
    }

    static Notification getServiceRunningNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose ID already exists does not
        // duplicate it, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                CharSequence name = context.getString(R.string.main_notification_channel_name);
                NotificationChannel mChannel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, SERVICE_NOTIFICATION_CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.bh_nav_logo)
                .setLargeIcon(largeIcon(context))
                .setContentTitle(context.getString(R.string.terps_service_notification_title))
                .setContentText(context.getString(R.string.terps_service_notification_body))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.terps_service_notification_body)))
                .setOngoing(true)
                .setContentIntent(contentIntent(context))
                .setAutoCancel(true);

        // Below API 26 there are no channels, so importance comes from the notification's own
        // priority and is set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        return notificationBuilder.build();
    }

    /**
     * FLAG_IMMUTABLE is required for apps targeting API 31 and later. FLAG_UPDATE_CURRENT with the
     * fixed request code 3417 reuses one PendingIntent and refreshes it instead of creating
     * another.
     */
    private static PendingIntent contentIntent(Context context) {
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(
                context,
                SERVICE_PENDING_INTENT_ID,
                startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private static Bitmap largeIcon(Context context) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, R.drawable.bh_logo);

    }
}
