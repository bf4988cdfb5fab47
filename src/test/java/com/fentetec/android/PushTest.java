/*
 * Checks the push messaging service directly, without any real push delivery. A new token is
 * cached at once. A message without a notification part posts nothing, while a message with a
 * title and body posts exactly one notification. That notification uses the default channel id
 * from the string resources and carries the title and body as its extras.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.controller.service.FBMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {
    @Test
    public void tokensAreCachedAndNotificationMessagesArePosted() {
        FBMessagingService service = Robolectric.setupService(FBMessagingService.class);
        // onNewToken is called directly, the way the messaging library would call it.
        service.onNewToken("new-token");
        assertEquals("new-token", CachedData.getString(CachedData.kFCMToken, ""));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without a notification part leaves the notification manager empty.
        service.onMessageReceived(new RemoteMessage(null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Weekend deal", "Blue Bay Tours has a new deal.")));
        // Exactly one notification, so the earlier empty message added nothing.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The channel id comes from the string resource, so it stays correct if that value
        // changes.
        assertEquals(str(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Weekend deal", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Blue Bay Tours has a new deal.", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
