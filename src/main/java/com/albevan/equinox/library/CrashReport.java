/*
 * Reads the session's game version and username on the calling thread, packs them with the stack
 * trace into a CrashReport form, and posts it to the game server on a new thread. The reply is
 * discarded, and a failed post only ends up in JSONParser's log.
 */
package com.albevan.equinox.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a stack trace to the game server, off the UI thread.
 */
public class CrashReport {

    private final Context context;

    public CrashReport(Context context) {
        this.context = context;
    }

    public void SendCrashReport(String stackTrace) {
        // With no session these values may be null, and JSONParser then sends them as empty
        // fields.
        HashMap<String, String> user = new UserSessionManager(context).getUserDetails();
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "CrashReport"));
        params.add(new BasicNameValuePair("key", GamePages.getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", user.get("equinoxVersion")));
        params.add(new BasicNameValuePair("username", user.get("username")));
        params.add(new BasicNameValuePair("report", stackTrace));
        // A new thread per report, never joined, so the caller returns at once and is never told
        // whether the post arrived.
        new Thread(new Runnable() {
            public void run() {
                new JSONParser().getJSONFromUrl(GamePages.BASE_URL, params);
            }
        }).start();
    }
}
