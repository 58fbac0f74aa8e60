/*
 * Covers the account settings reached from the drawer (password change and logout) and the push
 * messages that MyFcmListenerService turns into notifications. Settings tests use a local click
 * that idles the main looper and returns the fragment now in the container, because each button
 * replaces the screen. Push tests check that the manifest routes the messaging action to the
 * service, deliver a RemoteMessage straight to it, and read back the notification it posted.
 */
package com.albevan.equinox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.albevan.equinox.library.UserSessionManager;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends GameTest {

    /** Settings opened from the drawer once the Great Forest has shown. */
    private Fragment settings(MainActivity main) {
        View forest = main.findViewById(R.id.container);
        // Waiting for the class confirms the forest's status request is done before drawer item 17
        // replaces it.
        waitUntil(() -> !text(forest, R.id.txtClassValue).isEmpty());
        return open(main, 17);
    }

    private static Fragment click(MainActivity main, View button) {
        button.performClick();
        // Idling runs the fragment transaction the click commits, so on return the container holds
        // the new screen.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        loggedIn("gil@example.com", "Gil", "Fighter");
        MainActivity main = startMain();
        View settings = settings(main).getView();
        // The change screen replaces settings, so its view is taken from the fragment the click
        // returns.
        View change = click(main, settings.findViewById(R.id.btchangepassword)).getView();
        ((EditText) change.findViewById(R.id.newpass)).setText("newer");
        change.findViewById(R.id.btchangepass).performClick();
        waitUntil(() -> text(change, R.id.alertpass).equals("Your Password is successfully changed."));
        // The server record holds the new password, proving the request reached it.
        assertEquals("newer", server.players.get("gil@example.com").password);

        View back = click(main, change.findViewById(R.id.btcancel)).getView();
        // Logout clears the session, so the two log-ins below start logged out.
        click(main, back.findViewById(R.id.btlogout));

        // The earlier password must now be refused with the login error text.
        Login old = logIn("gil@example.com", "secret");
        waitUntil(() -> !text(old.getWindow().getDecorView(), R.id.loginErrorMsg).isEmpty());
        assertEquals("Error: Please Try Logging in Again!", text(old.getWindow().getDecorView(), R.id.loginErrorMsg));
        Login fresh = logIn("gil@example.com", "newer");
        waitUntil(() -> fresh.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(fresh).getComponent().getClassName());
    }

    @Test
    public void aRefusedOrUnansweredPasswordChangeSaysSoAndLetsGoOfTheScreen() throws Exception {
        loggedIn("gil@example.com", "Gil", "Fighter");
        // The server refuses the change with code 3, the first of two failure paths.
        server.on("ChangePassword", (form, player) -> GameServer.fail("3", "Password not changed"));
        MainActivity main = startMain();
        View change = click(main, settings(main).getView().findViewById(R.id.btchangepassword)).getView();
        ((EditText) change.findViewById(R.id.newpass)).setText("newer");
        change.findViewById(R.id.btchangepass).performClick();
        waitUntil(() -> !text(change, R.id.alertpass).isEmpty());
        assertEquals("Error occured in changing Password!", text(change, R.id.alertpass));
        // In both failures the waiting dialog is dismissed, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the request gets no answer, which shows a different message
        // ending in a period rather than an exclamation mark.
        server.stop();
        change.findViewById(R.id.btchangepass).performClick();
        waitUntil(() -> text(change, R.id.alertpass).equals("Error occured in changing Password."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggingOutReturnsToLoginAndTheNextStartShowsLogin() throws Exception {
        loggedIn("hal@example.com", "Hal", "Mage");
        MainActivity main = startMain();
        Fragment settings = settings(main);
        assertTrue(settings instanceof SettingsFragment);
        assertEquals("Settings", main.getSupportActionBar().getTitle());

        click(main, settings.getView().findViewById(R.id.btlogout));
        // Logout's intent is read from the application's record of started activities.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Masking with these three flags checks that each one is set, whatever other flags the
        // intent has.
        int clearsTheStack = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearsTheStack, login.getFlags() & clearsTheStack);
        assertFalse(new UserSessionManager(main).isUserLoggedIn());

        // A fresh Login neither finishes nor forwards to MainActivity, because no session remains.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(next.isFinishing());
        assertNull(nextStarted(next));
    }

    private static Notification push(Map<String, String> message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving the messaging action proves the manifest routes push messages to this service
        // before it is called directly.
        assertEquals(MyFcmListenerService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("/topics/e1", null, message));
        // The posted notification is read back under id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void aPushMessagePostsItsTitleAndTextThatOpenTheGame() {
        Map<String, String> message = new HashMap<>();
        message.put("tag", "text");
        message.put("title", "Equinox");
        message.put("message", "A dragon was slain!");
        Notification shown = push(message);

        assertEquals("Equinox", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A dragon was slain!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // A text message carries no big picture.
        assertNull(shown.extras.get(Notification.EXTRA_PICTURE));

        // Without a tag the message is still posted with its text.
        message.remove("tag");
        message.put("message", "A message with no tag");
        assertEquals("A message with no tag", push(message).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anImageMessageShowsThePictureItLinks() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG is encoded in memory to serve as the linked image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path returns the same PNG with its exact length.
        pictures.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        pictures.start();
        try {
            Map<String, String> message = new HashMap<>();
            message.put("tag", "image");
            message.put("title", "Equinox");
            message.put("message", "The new map");
            message.put("image", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/map.png");
            // The picture is present only if the service fetched the image from the URL and
            // decoded it.
            assertNotNull(push(message).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopping with a delay of 0 frees the port even when the assertion failed.
            pictures.stop(0);
        }
    }
}
