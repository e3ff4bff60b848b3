/*
 * Finds the service that the manifest registers for the Firebase messaging action, creates it
 * under Robolectric, and feeds it two messages. The first carries another gid and must post
 * nothing. The second carries Main.gid padded with spaces and must post one notification, whose
 * title and text are checked. Main.gid is static, so the test clears it first and then sets it.
 */
package kz.lanralia.rl.internet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

import kz.lanralia.rl.Main;
import kz.lanralia.rl.TestSupport;

/** J24: a push message for this family's gid posts a notification; one for another gid does not. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // Clears the static fields that earlier tests in the same JVM may have left, Main.gid
        // among them.
        TestSupport.reset();
    }

    @Test
    public void messageForThisFamilyIsNotifiedAndOneForAnotherIsNot() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The service that the manifest declares for Firebase's messaging event.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        // Exactly one service must answer the action, and it is found through the intent rather
        // than by a fixed class name.
        assertEquals(1, found.size());
        // The class comes from the manifest entry, and create() runs the service's onCreate before
        // any message is delivered.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(found.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class))
                .create().get();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Messages are compared with this gid: 8 must be dropped and 7 shown.
        Main.gid = 7;

        // The data map's "gid" differs from Main.gid, so no notification may be posted.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("gid", "8"), "Жаңа адам"));
        assertEquals(0, notifications.size());

        // The spaces around 7 show that the gid is trimmed before the comparison.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("gid", " 7 "), "Жаңа адам"));
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        // The title is the app's fixed text, while the message body becomes the notification text.
        assertEquals("Туысқандар", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Жаңа адам", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
