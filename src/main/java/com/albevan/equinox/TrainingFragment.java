/*
 * Sends a training request for the signed-in user each time the view is created and shows the
 * server's reply in a text view. onCreateView reports the page location and starts ProcessTrain.
 * Its background step calls GamePages.train with the session's username and version, and
 * onPostExecute turns the reply into a message in txtMessage, or logs out when the username is
 * unknown. The task and its progress dialog are held through train and closed in onDestroyView.
 */
package com.albevan.equinox;

import android.app.Activity;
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

public class TrainingFragment extends BaseFragment{
    /**
     * Looked up from rootView when the first result arrives and kept after that.
     */
    TextView alert;
    Context ctx;

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    View rootView;
    MCrypt mcrypt = new MCrypt();
    /**
     * Kept so onDestroyView can cancel the request and close its dialog.
     */
    ProcessTrain train;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ctx = this.getActivity().getApplicationContext();


        rootView = inflater.inflate(R.layout.fragment_training, container, false);

        //Firebase User Location
        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> userDetails = session.getUserDetails();
        String encryptedUsername = userDetails.get("username");
        // Any failure in decrypting the username or reporting the location is swallowed, so the
        // screen still builds.
        try {
            MCrypt mcrypt = new MCrypt();
            String decryptedUsername = new String(mcrypt.decrypt(encryptedUsername));

            String equinoxVersion = userDetails.get("equinoxVersion");
            String sPage = "Training";
            new UpdateFirebaseUserLocation().setUserLocation(equinoxVersion, decryptedUsername, sPage);
        }
        catch (Exception ex){
        }

        // The task is cancelled when the view is destroyed. Every view creation, including
        // after recreation, sends another training request.
        train = new ProcessTrain();
        train.execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(5);
    }

    private class ProcessTrain extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built from the view's context; being cancelable lets the user close
            // it, which does not stop the request.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String equinoxUsername;
            String equinoxVersion;
            GamePages gamePages = new GamePages();
            JSONObject json;
            // If reading the session fails, a crash report is sent and empty strings are sent to
            // the server instead.
            try {
               UserSessionManager session = new UserSessionManager(ctx);
               HashMap<String, String> userDetails = session.getUserDetails();
               equinoxUsername = userDetails.get("username");
               equinoxVersion = userDetails.get("equinoxVersion");
            }
            catch (Exception ex){
               new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
               equinoxUsername = "";
               equinoxVersion = "";
            }

            // The username goes out as stored in the session, not in the decrypted form used for
            // the location update.
            json = gamePages.train(equinoxVersion, equinoxUsername);
            return json;
        }
        @Override


        protected void onPostExecute(JSONObject json) {
            try {
                if (alert == null)
                    alert = (TextView) rootView.findViewById(R.id.txtMessage);

                try {
                    // getString throws on a missing key, so a reply without "error" drops into the
                    // catch below. For "Username Not Found!" the user is logged out and Login
                    // opens, then handling continues to the success check.
                    if(json.getString(KEY_ERROR) != null) {
                        if(json.getString("error_msg").equals("Username Not Found!"))
                        {
                            pDialog.dismiss();
                            AccountPages accountPages = new AccountPages();
                            accountPages.logoutUser(ctx);
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager sess = new UserSessionManager(ctx);
                            sess.logoutUser();

                            startActivity(intent);
                        }
                    }
                }
                catch(Exception ex) {
                    //Not a username not found error.
                }

                // The message is cleared first, so a stale text never sits beside a new reply.
                if (json.getString(KEY_SUCCESS) != null) {
                    alert.setText("");
                    String res = json.getString(KEY_SUCCESS);
                    // Read before any branch, so a reply must carry "error" even on success or it
                    // ends in the JSONException handler. The error code is only consulted when
                    // success is not 1; success "0" with error "3" shows "Invalid Email id".
                    String err = json.getString(KEY_ERROR);

                    // On success the "user" object's "msg" is decrypted and rendered as HTML.
                    // Error codes 2 and 3 show fixed texts, any other the server's error_msg.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject json_user = json.getJSONObject("user");

                        pDialog.dismiss();
                        MCrypt mCrypt = new MCrypt();
                        // A missing "user" object or "msg" field throws JSONException, whose text
                        // then appears in the message view.
                        String message = new String(mCrypt.decrypt(json_user.getString("msg")));
                        alert.setText(Html.fromHtml(message));

                    }
                    else if (Integer.parseInt(err) == 2) {
                        pDialog.dismiss();
                        alert.setText("User already exists");
                    }
                    else if (Integer.parseInt(err) == 3) {
                        pDialog.dismiss();
                        alert.setText("Invalid Email id");
                    }
                    else {
                        pDialog.dismiss();
                        alert.setText(json.getString("error_msg"));
                    }
                }
                else {
                    pDialog.dismiss();
                    alert.setText("Error occured in registration");
                }
            } catch (JSONException e) {
                // Both handlers send a crash report, close the dialog and show the exception text
                // in place of a message.
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            } catch (Exception e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }

    }

    @Override
    public void onResume(){
        // Runs after onCreateView, so the action bar always reads "Training" while this fragment
        // is resumed.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Training");
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // An answer that comes after the screen is gone is not handled, and its dialog goes too.
        train.cancel(false);
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, and ProcessTrain
        // does not override it, so the dialog has to be dismissed here.
        train.pDialog.dismiss();
    }
}
