/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into a system
 * notification that opens MainActivity. onMessageReceived reads "tag", "message", "image" and
 * "title" from the data map, then downloads the image link with getBitmapFromURL. sendNotification
 * builds a big-picture notification when the tag is "image" in any letter case, and a plain one
 * otherwise. Every notification is posted with id 0, so a new one replaces one still showing.
 */
package com.albevan.equinox;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    NotificationCompat.Builder notificationBuilder;
    /**
     * Holds the bitmap downloaded for the latest message; it is reassigned on each message and may
     * be null.
     */
    Bitmap image;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null)
            Log.e(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

        String tag = remoteMessage.getData().get("tag");
        String sMessage = remoteMessage.getData().get("message");
        String sLink = remoteMessage.getData().get("image");
        // The image is downloaded for every message, whatever its tag, and the download finishes
        // before the notification is built.
        image = getBitmapFromURL(sLink);
        String sTitle = remoteMessage.getData().get("title");

        sendNotification(tag, sMessage, image, sTitle);
    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param tag "image" to show the bitmap as a big picture.
     * @param messageBody FCM message body received.
     * @param image Picture shown for image notifications.
     * @param sTitle Notification title.
     */
    private void sendNotification(String tag, String messageBody, Bitmap image, String sTitle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once. CLEAR_TOP brings an existing
        // MainActivity forward and clears activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A null or different tag fails equalsIgnoreCase and takes the plain branch, so no picture
        // is shown.
        if ("image".equalsIgnoreCase(tag))
             notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(sTitle)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        else
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(sTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each notification overwrites the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Opens an HTTP connection, decodes the stream into a bitmap, then closes the stream and
     * disconnects. It returns null when an IOException occurs, and also when decodeStream cannot
     * decode the data.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
