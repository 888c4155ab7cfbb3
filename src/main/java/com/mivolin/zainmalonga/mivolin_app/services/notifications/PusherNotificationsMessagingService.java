/*
 * Turns incoming push data messages into a single system notification, but only while a session
 * token is stored; with no token the message is dropped silently. Each message ensures the
 * notification channel exists, reads text fields from the data map, and builds an expanding
 * notification that opens MainActivity in a fresh task when tapped. Any exception during this work
 * is caught and logged, and no notification is shown. This includes a missing or non-numeric item
 * id.
 */
package com.mivolin.zainmalonga.mivolin_app.services.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.R;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.pusher.pushnotifications.fcm.MessagingService;

import java.util.Map;
import java.util.Objects;

public class PusherNotificationsMessagingService extends MessagingService {
    /**
     * Used as the channel id and also as the channel's visible name and description.
     */
    private final static String CHANNEL_ID = "ScanPAY";
    /**
     * A fixed id, so each new notification replaces the one already shown instead of stacking.
     */
    private final static int NOTIFICATION_ID = 101;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            SharedPrefService sharedPrefService = App.getInstance().getSharedPrefServiceInstance();
            if (sharedPrefService.hasApiToken()) {
                // Runs on every message; creating a channel whose id already exists only updates
                // its name and description, so later calls change nothing.
                createNotificationChannel();

                Map<String, String> notificationData = remoteMessage.getData();

                String pusherInterest = notificationData.get("interest");

                String title = notificationData.get("title");
                String body = notificationData.get("body");
                String summaryText = notificationData.get("summary_text");
                String largeContentTitle = notificationData.get("big_content_title");
                String largeContentBody = notificationData.get("big_content_body");

                String appNotificationSound = notificationData.get("sound");

                // Messages without a numeric item id are rejected here
                String itemId = notificationData.get("item_id");
                // A null id fails requireNonNull and text such as "12a" fails parseLong; both
                // throw into the catch below, so the notification is skipped.
                long itemIdLongValue = Long.parseLong(Objects.requireNonNull(itemId));

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification_mivolin)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setColor(Color.GREEN)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setSummaryText(summaryText)
                                .setBigContentTitle(largeContentTitle)
                                .bigText(largeContentBody));

                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                // Clearing the task means a tap discards the app's existing activity stack and
                // starts MainActivity fresh.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops the
                // receiver from filling in its extras; request code 1 is the same for every
                // message.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1,
                        resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setContentIntent(resultPendingIntent);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
        } catch (Exception e) {
            Log.e("NotificationsMsgService", "Error parsing Remote Message: " + e.getMessage());
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions rely on the
        // builder's priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_ID);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
