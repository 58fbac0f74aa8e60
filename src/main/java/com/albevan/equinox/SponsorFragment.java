/*
 * Shows the sponsor screen: on view creation it reports the "Sponsor" location for the session
 * user, then runs ProcessSponsor, which fetches the sponsor data in the background and writes the
 * outcome into the txtMessage view. The fragment's ctx, rootView and alert fields are set in
 * onCreateView and read later by the task's callbacks. A "Username Not Found!" error logs the user
 * out and opens Login.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorFragment extends BaseFragment {

    MCrypt mcrypt = new MCrypt();
    TextView alert;
    Context ctx;
    View rootView;
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Application context, used for the session, crash reports and the Login intent; the
        // dialog uses rootView's context instead.
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_sponsor, container, false);
        alert = null; // a new view: its message view is looked up anew
        // Session details are read by key: "username" holds the stored form that mcrypt.decrypt
        // turns back into text, and "equinoxVersion" holds the version string.
        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        // Any failure while decrypting or reporting the location is swallowed, so the screen still
        // loads.
        try {
            MCrypt mcrypt = new MCrypt();
            String username_decrypted = new String(mcrypt.decrypt(username));
            String version = user.get("equinoxVersion");
            UpdateFirebaseUserLocation userLocation = new UpdateFirebaseUserLocation();
            userLocation.setUserLocation(version, username_decrypted, "Sponsor");
        } catch (Exception e) {

        }
        getActivity().setTitle("Sponsor");

        // Runs on every onCreateView, so the data is fetched again whenever the view is recreated,
        // such as on return from the back stack.
        new ProcessSponsor().execute();
        return rootView;
    }
    public void onResume(){
        // Resets the action bar title on each resume; the host must be an AppCompatActivity with a
        // support action bar, or the cast or the call fails.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Sponsor");
    }
    private class ProcessSponsor extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the view's context rather than ctx because a dialog needs an activity
            // window; it is cancelable, so back closes it while the task still finishes and
            // onPostExecute still runs.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Runs off the UI thread; the username goes to gamePages.sponsor as stored in the session,
         * not decrypted, and if reading the session fails both values stay empty strings.
         */
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            String equinoxVersion = "";
            String username = "";
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                //When error log crash
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                cr.SendCrashReport(Log.getStackTraceString(e));
            }
            JSONObject json = gamePages.sponsor(equinoxVersion, username);

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            try {
                // Looked up once per view and reused on later runs.
                if (alert == null)
                    alert = (TextView) rootView.findViewById(R.id.txtMessage);
                try {
                    // getString throws when "error" is absent and the empty catch below swallows
                    // that, so a reply without an error key simply skips the logout check.
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMsg = json.getString("error_msg");

                        // Starting Login does not end this method; the success and error handling
                        // below still runs on the same reply.
                        if (errorMsg.equals("Username Not Found!")) {
                            pDialog.dismiss();
                            AccountPages accountpages = new AccountPages();
                            accountpages.logoutUser(ctx);
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(intent);

                        }
                    }

                } catch (Exception e) {

                }
                // A missing "success" key throws JSONException, whose catch shows the exception
                // text; if json is null, the check above swallows the NullPointerException and
                // this line throws it again into the generic catch.
                String res = json.getString(KEY_SUCCESS);
                if (res != null) {

                    alert.setText("");
                    // "error" must be present even on success, or the JSONException path runs
                    // instead of the message; non-numeric success or error text makes parseInt
                    // throw into the generic catch.
                    String error = json.getString(KEY_ERROR);
                    // success 1 shows the message. Otherwise error 2 and 3 get fixed texts, and
                    // other codes the server's error_msg.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject json_user = json.getJSONObject("user");
                        pDialog.dismiss();
                        MCrypt mcrypt = new MCrypt();
                        // The message sits under user.msg; it is run through mcrypt.decrypt and
                        // the result is rendered as HTML.
                        String msg_decrypted = new String(mcrypt.decrypt(json_user.getString("msg")));
                        alert.setText(Html.fromHtml(msg_decrypted));
                    } else if (Integer.parseInt(error) == 2) {
                        pDialog.dismiss();
                        alert.setText("User already exists");
                    } else if (Integer.parseInt(error) == 3) {
                        pDialog.dismiss();
                        alert.setText("Invalid Email id");
                    } else {
                        pDialog.dismiss();
                        alert.setText(json.getString("error_msg"));
                    }
                } else {
                    pDialog.dismiss();
                    alert.setText("Error occured in registration");
                }
            } catch (JSONException e) {
                //When error log crash
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            } catch (Exception e) {
                //When error log crash
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }
    }
}
