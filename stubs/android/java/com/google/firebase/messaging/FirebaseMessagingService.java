// Stand-in for Firebase Cloud Messaging: the service that apps extend to receive messages.
// Nothing delivers messages to it here; it never contacts any network.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each received message. Does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
