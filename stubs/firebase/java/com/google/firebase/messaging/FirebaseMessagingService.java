// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, whose served AAR does not
// resolve here: a plain Service that the host hands each push message to by calling
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message received; the app's service overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
