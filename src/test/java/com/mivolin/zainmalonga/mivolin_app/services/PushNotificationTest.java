/*
 * Checks how a push message becomes a notification on the "ScanPAY" channel. The broadcast path
 * sends a RECEIVE broadcast as the system would; the deliver path calls the messaging service
 * directly. Title, body, big title, big body and summary come from the message data. A tap must
 * open MainActivity through an immutable PendingIntent. Nothing is posted without a stored session
 * or without a numeric item_id. startSession is shared with BackgroundSyncTest.
 */
package com.mivolin.zainmalonga.mivolin_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.AppTestBase;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.services.notifications.PusherNotificationsMessagingService;
import com.mivolin.zainmalonga.mivolin_app.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;


public class PushNotificationTest extends AppTestBase {

    @Test
    public void withASessionAMessageIsPostedOnTheScanPayChannelAndOpensMainActivity() throws Exception {
        // FCM finds the service through its manifest entry, as Pusher's SDK has it declared.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(App.getInstance().getPackageName());
        // The messaging event must resolve to this app's PusherNotificationsMessagingService.
        assertEquals(PusherNotificationsMessagingService.class.getName(),
                App.getInstance().getPackageManager().resolveService(event, 0).serviceInfo.name);

        startSession();
        broadcast(message("42"));

        assertNotNull(manager().getNotificationChannel("ScanPAY"));
        // Exactly one notification was posted.
        assertEquals(1, shadowOf(manager()).size());
        Notification n = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("ScanPAY", n.getChannelId());
        // The data keys map one to one: title, body, big_content_title, big_content_body and
        // summary_text become the title, text, big title, big text and summary extras.
        assertEquals("Paiement reçu", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Vous avez reçu 500 XAF", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Détails", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("De Awa, 500 XAF", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("ScanPAY", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // The saved intent is the one wrapped by the PendingIntent, so its component shows where a
        // tap leads.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        // Android 12+ refuses (at the app's target 34) a PendingIntent with no mutability flag.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noSessionOrNoNumericItemIdPostsNothing() throws Exception {
        // No session is stored yet, so even a numeric item_id posts nothing.
        deliver(message("42"));
        assertEquals(0, shadowOf(manager()).size());

        startSession();
        deliver(message("abc"));
        // A message with no item_id at all is refused too, just like a non-numeric one.
        deliver(message(null));
        assertEquals(0, shadowOf(manager()).size());
    }

    private static RemoteMessage message(String itemId) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("scan-pay@fcm.googleapis.com")
                .addData("title", "Paiement reçu")
                .addData("body", "Vous avez reçu 500 XAF")
                .addData("summary_text", "ScanPAY")
                .addData("big_content_title", "Détails")
                .addData("big_content_body", "De Awa, 500 XAF");
        // A null itemId leaves the key out instead of adding an empty value.
        if (itemId != null) {
            builder.addData("item_id", itemId);
        }
        return builder.build();
    }

    private static void deliver(RemoteMessage message) {
        // Skips the broadcast and hands the message straight to a newly created service.
        Robolectric.buildService(PusherNotificationsMessagingService.class).create().get().onMessageReceived(message);
    }

    /** As the system delivers a push: the RECEIVE broadcast, which firebase-iid's receiver hands on. */
    private static void broadcast(RemoteMessage message) {
        App app = App.getInstance();
        // The system binds the receiver to the MESSAGING_EVENT service; Robolectric binds none itself.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Registers the service's binder for its component, so a bindService call from the
        // receiver reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PusherNotificationsMessagingService.class),
                Robolectric.buildService(PusherNotificationsMessagingService.class, event).create().get().onBind(event));
        // The message travels as a RECEIVE intent whose extras are "from" and each data pair.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        push.putExtra("from", message.getFrom());
        for (Map.Entry<String, String> data : message.getData().entrySet()) {
            push.putExtra(data.getKey(), data.getValue());
        }
        app.sendBroadcast(push);
        // The notification is posted asynchronously after the broadcast. This waits for it, so the
        // call only returns once one is posted.
        waitFor(() -> shadowOf(manager()).size() > 0);
    }

    private static NotificationManager manager() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A fresh account whose session the app stores. */
    static LoginResponse startSession() throws Exception {
        // The fixed name "Awa Mbemba" is what BackgroundSyncTest expects the server to send back.
        // Each call uses a fresh phone, so a new account is made every time.
        LoginResponse login = signUp("Awa Mbemba", freshPhone(), "1234");
        // The session is stored directly, with no login screen, for the code under test to read.
        App.getInstance().getSharedPrefServiceInstance().createSession(login);
        return login;
    }
}
