/*
 * Synchronous form POST whose reply body is parsed as a JSON object. It encodes the pairs, writes
 * them as the request body, reads the whole answer into memory, and turns any failure along the
 * way into a logged error and a null return. It blocks on the network, so it must be called from a
 * worker thread, as the AsyncTasks and CrashReport do.
 */
package com.albevan.equinox.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Posts the form to the url and returns the JSON object the server answers, or null when the
     * server can't be reached or doesn't answer JSON.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair param : params) {
                // An ampersand goes between pairs only, giving for example action=Login&key=....
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty field rather than failing the whole request.
                String value = param.getValue() == null ? "" : param.getValue();
                // Names and values are URL-encoded as UTF-8, so for example "a b@c" becomes
                // "a+b%40c".
                body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }

            // POST with output enabled makes the encoded form the request body.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            // HttpURLConnection throws here for an error status of 400 or more, so such replies
            // also end as null.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            is.close();
            conn.disconnect();
            // A reply that is not a JSON object, such as an array or plain text, throws and is
            // returned as null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON Parser", "Error posting to " + url + ": " + e.toString());
            return null;
        }
    }
}
