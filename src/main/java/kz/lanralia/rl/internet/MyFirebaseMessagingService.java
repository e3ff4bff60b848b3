/*
 * Receives Firebase Cloud Messaging messages and shows a system notification only for those meant
 * for this device's group. A message must carry a data payload whose trimmed gid value equals
 * Main.gid as text. Its notification body then becomes the text that showNotification posts on the
 * RELATIVES channel.
 */
package kz.lanralia.rl.internet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    String msg_gid, msg_body;

    // Check if message contains a data payload.
    Map<String, String> data = remoteMessage.getData();
    if (data.size() > 0) {
      msg_gid =  data.get("gid").trim();
      Log.d("myLogs", "gid=" + msg_gid + "; local gid = " + Main.gid);
      // Compares as strings: a Main.gid of 42 matches a payload value of " 42 " after trimming.
      if (msg_gid.equals(String.valueOf(Main.gid))) {
        Log.d("myLogs", "Дәл өзі!");

        msg_body = remoteMessage.getNotification().getBody();
        // Because the id is always 1, each new notification replaces the previous one if it is
        // still shown.
        showNotification(1, "Туысқандар", msg_body );
      }
    }
  }

  // Method to display the notifications
  private void showNotification(int id, String my_title, String my_msg) {
    NotificationManager notificationManager = (NotificationManager)
        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist from Oreo on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Creating a channel whose id already exists does not duplicate it, so this can run on every
      // message.
      NotificationChannel mChannel = new NotificationChannel("RELATIVES", "RELATIVES", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(mChannel);
    }

    Notification notification = new NotificationCompat.Builder(getApplicationContext(), "RELATIVES")
        .setSmallIcon(R.drawable.ic_person_add)
        .setContentTitle(my_title)
        .setContentText(my_msg)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setDefaults(Notification.DEFAULT_ALL)
        .build();

    notificationManager.notify(id, notification);
  }
}
