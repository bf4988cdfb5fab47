/*
 * Receives Firebase Cloud Messaging events: a refreshed device token is stored in CachedData under
 * "fcm_token", and an incoming message whose notification has both a title and a body is shown as
 * a system notification. On Android 8.0 and later the channel named by
 * default_notification_channel_id is created before posting, because notifications there must
 * belong to a channel.
 */
package com.fentetec.android.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentetec.android.R;
import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.utils.StringHelper;

import java.util.Random;

public class FBMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FBMessagingService";

    /**
     * Fetched again for each message that is shown; no other method uses it.
     */
    private NotificationManager notificationManager;

    @Override public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);

        // Save Token
        CachedData.setString("fcm_token", fcmToken);
        Log.i(TAG, "FCM Token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived");

        String title = "";
        String message = "";

        // Data-only messages have no notification part, so title and message stay empty and
        // nothing is shown.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }

        // getTitle or getBody may return null, so both go through the null-tolerant isEmpty check.
        if (!StringHelper.isEmpty(title) && !StringHelper.isEmpty(message)) {
            // Request code 0 with an empty Intent means every message shares one PendingIntent,
            // and FLAG_UPDATE_CURRENT keeps it while updating its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            // A random id from 0 to 59999 lets successive notifications stack instead of replacing
            // one another; two messages that draw the same id still replace each other.
            int notifyId = new Random().nextInt(60000);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists leaves settings the user changed in
                // place, so repeating this on every message does not reset them.
                NotificationChannel notificationChannel = new NotificationChannel(
                        getString(R.string.default_notification_channel_id),
                        "My Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);

                // Configure the notification channel.
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                // Starts at once, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
                notificationChannel.setVibrationPattern(new long[] {0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The channel id must match the one created above for the notification to post on
            // Android 8.0 and later, where the channel's settings rather than setSound decide the
            // sound.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
                    .setContentText(message)
                    .setOnlyAlertOnce(false);

            builder.setSmallIcon(R.drawable.ic_stat);
            builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorTransparent));

            notificationManager.notify(notifyId, builder.build());
        }
    }
}
