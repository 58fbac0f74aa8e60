/*
 * Shows the player's gold in the bank and on hand, and lets them move gold between the two through
 * the server. When the view is created, ProcessGetTeamInfo fetches the user record on a worker
 * thread and fills the two amount fields and labels. Only after that load succeeds does it wire
 * the Deposit and Withdraw buttons, and each button starts a ProcessBankAction with the action
 * name and the typed amount. Both tasks read the username and version from the session and write
 * the shared equinoxVersion field. Both log the user out when the server reports the username
 * missing, and on success both refresh the same views from decrypted values.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamFragment extends BaseFragment {

    /**
     * Key of the error marker in server replies. org.json's getString throws when a key is absent,
     * so the "!= null" checks below only pass when the key exists; otherwise control jumps to the
     * surrounding catch.
     */
    private static String KEY_ERROR = "error";
    private static String KEY_SUCCESS = "success";
    MCrypt mcrypt = new MCrypt();
    View rootView;
    TextView alert;
    int amount;
    /**
     * Name of the last button pressed, "Deposit" or "Withdraw". It is passed to ProcessBankAction
     * as its first argument, where only "Deposit" (compared ignoring case) selects the bank call.
     */
    String buttonAction;
    /**
     * Version read from the session inside the background tasks. It is written on the worker
     * thread and sent with every GamePages request.
     */
    String equinoxVersion;
    /**
     * Application context set in onCreateView. The tasks use it for the session, crash reports,
     * the keyboard service and the GlobalClass cast, so it is null until onCreateView has run.
     */
    Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored before the task starts, because doInBackground reads ctx on the worker thread.
        ctx = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_jointeam, container, false);

        // Loading starts immediately. The task's dialog is built from rootView's context, so the
        // inflate above must come first.
        new ProcessGetTeamInfo().execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException here.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title is set on every resume, so it is restored whenever this screen comes back to
        // the front.
        activity.getSupportActionBar().setTitle("Join Team");
    }

    /**
     * Sends one deposit or withdrawal to the server and redraws the amounts from the reply. It
     * expects exactly two arguments: the action name, then the amount text.
     */
    private class ProcessBankAction extends AsyncTask<String, String, JSONObject> {

        /**
         * Defining Process dialog
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closing the dialog with back does not cancel the request, because no cancel listener
            // is attached. The reply is still applied to the views.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

//            Get Game Pages Class
            GamePages gamePages = new GamePages();
//            get session info
            String username = "";
            try {
                // Username and version come from the stored session. If reading fails, a crash
                // report is sent, the version falls back to an empty string and the username stays
                // empty.
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user;
                user = session.getUserDetails();
                // name
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                    /*Send Crash Report*/
                CrashReport crashreport = new CrashReport(getActivity().getApplicationContext());
                String stacktrace = Log.getStackTraceString(e);
                crashreport.SendCrashReport(stacktrace);
                equinoxVersion = "";
            }

            // For example, execute("Deposit", "150") calls setBank(version, username, "150"). Any
            // other first argument, such as "Withdraw", calls setHand with the amount instead. The
            // amount string is sent unchanged and is not validated here.
            if (args[0].equalsIgnoreCase("Deposit")) {
                String goldAmount = args[1];

                JSONObject json = gamePages.setBank(equinoxVersion, username, goldAmount);
                return json;

            } else {
                String goldAmount = args[1];

                JSONObject json = gamePages.setHand(equinoxVersion, username, goldAmount);
                return json;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json){
            // The warning view is looked up once and cached in the shared field for both tasks.
            if (alert == null) { alert = (TextView) rootView.findViewById(R.id.txtWarning); }

            try {
                // The logout runs only when the reply has an "error" key and error_msg is exactly
                // "Username Not Found!". A missing key throws, and the empty catch lets processing
                // continue to the success check.
                if (json.getString(KEY_ERROR) != null) {
                    String errorMessage = json.getString("error_msg");
                    if(errorMessage.equals("Username Not Found!")){
                        // The dialog is closed first, because the login screen is about to replace
                        // this one.
                        pDialog.dismiss();
                        AccountPages accountpages = new AccountPages();
                        //then logout user
                        accountpages.logoutUser(ctx);
                        // Launching the login activity
                        Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                        // Closing all the Activities
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Two logouts run before the login screen starts: one through AccountPages
                        // and one through the session manager.
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();
                        startActivity(intent);
                    }
                }
            } catch (Exception exception){

            }
            try {
                // Success requires a "success" key whose value parses to 1. A value of "0" skips
                // the redraw, and a non-numeric value throws NumberFormatException, which the
                // catches below absorb.
                if(json.getString(KEY_SUCCESS) != null){
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject json_user = json.getJSONObject("user");

                         /**
                         * Dismiss the process dialog
                         **/
                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();
                        EditText txtWithDraw = (EditText) rootView.findViewById(R.id.txtWithDraw);
                        // The bank, hand and msg fields arrive encrypted and are decrypted with
                        // MCrypt before display. txtWithDraw receives the bank amount and
                        // txtDeposit the hand amount, so each field starts out holding all the
                        // gold its button can move.
                        String bankAmount = new String(mcrypt.decrypt( json_user.getString("bank") ));
                        txtWithDraw.setText(bankAmount);

                        EditText txtDeposit = (EditText) rootView.findViewById(R.id.txtDeposit);
                        String handAmount = new String(mcrypt.decrypt( json_user.getString("hand") ));
                        txtDeposit.setText(handAmount);


                        TextView lblBankMessage = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView lblHandMessage = (TextView) rootView.findViewById(R.id.lblHandMessage);
                        lblBankMessage.setText("Gold in Bank: " + bankAmount);
                        lblHandMessage.setText("Gold on Hand: " + handAmount);

                        String sMsg = new String(mcrypt.decrypt( json_user.getString("msg") ));
                        TextView lblMessage = (TextView) rootView.findViewById(R.id.lblMessage);
                        // The decrypted msg is rendered as HTML, so any tags the server sends
                        // appear as formatting.
                        lblMessage.setText(Html.fromHtml(sMsg));


                        //inserted for Globalclass
                        Long myGoldOnHand = Long.valueOf(handAmount.trim());
                        ((GlobalClass) ctx).setMyGoldOnHand(myGoldOnHand);
                    }
                }

            }catch(NumberFormatException ne){
                // A hand amount that is not a whole number, such as "12.5", lands here. By then
                // the views are already filled, so only the GlobalClass update is skipped. That
                // update also requires the application object to be a GlobalClass.
                ne.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, so the dialog always closes.
                // Dismissing a dialog that is already dismissed has no effect.
                pDialog.dismiss();
            }
        }

    }
    /**
     * Loads the user's current bank and hand gold when the fragment opens. On success it fills the
     * views and attaches the Deposit and Withdraw handlers.
     */
    private class ProcessGetTeamInfo extends AsyncTask<String, String, JSONObject> {


        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

//            Get Game Pages Class
            GamePages gamePages = new GamePages();
//            get session info
            String username = "";
            try {
                // The same session read as in ProcessBankAction, except that on failure the
                // version falls back to the fixed string "e1".
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user;
                user = session.getUserDetails();
                // name
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                    /*Send Crash Report*/
                CrashReport crashreport = new CrashReport(getActivity().getApplicationContext());
                String stacktrace = Log.getStackTraceString(e);
                crashreport.SendCrashReport(stacktrace);
                equinoxVersion = "e1";
            }

            // Only the version and username are sent. The reply is read as a "user" object
            // carrying encrypted charactername, bank and hand fields.
            JSONObject json = gamePages.getTeamList( equinoxVersion, username);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json){

            try {
                if(alert == null) {
                    alert  = (TextView) rootView.findViewById(R.id.txtWarning);
                }

                try {
                    // This inner try stops a reply without an "error" key from reaching the outer
                    // catches, which would otherwise send a crash report.
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMessage = json.getString("error_msg");
                        if(errorMessage.equals("Username Not Found!")){
                            pDialog.dismiss();
                            AccountPages accountpages = new AccountPages();
                            //then logout user
                            accountpages.logoutUser(ctx);
                            // Launching the login activity
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            // Closing all the Activities
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(intent);
                        }
                    }
                } catch (Exception exception){ }

                // Here a missing "success" key throws JSONException into the outer catch, which
                // sends a crash report and closes the dialog.
                if(json.getString(KEY_SUCCESS) != null){
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject json_user = json.getJSONObject("user");

                         /**
                         * Dismiss the process dialog
                         **/
                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();

                        new String(mcrypt.decrypt( json_user.getString("charactername") ));


                        EditText txtWithDraw = (EditText) rootView.findViewById(R.id.txtWithDraw);
                        String bankAmount = new String(mcrypt.decrypt( json_user.getString("bank") ));
                        txtWithDraw.setText(bankAmount);

                        EditText txtDeposit = (EditText) rootView.findViewById(R.id.txtDeposit);
                        String handAmount = new String(mcrypt.decrypt( json_user.getString("hand") ));
                        txtDeposit.setText(handAmount);


                        TextView lblBankMessage = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView lblHandMessage = (TextView) rootView.findViewById(R.id.lblHandMessage);
                        lblBankMessage.setText("Gold in Bank: " + bankAmount);
                        lblHandMessage.setText("Gold on Hand: " + handAmount);


                        // The handlers are attached only after a successful load, so neither
                        // button starts a transfer before the amounts are shown.
                        Button btnDeposit = (Button) rootView.findViewById(R.id.btnDeposit);
                        btnDeposit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText txtDeposit = (EditText) rootView.findViewById(R.id.txtDeposit);
                                EditText txtWithDraw = (EditText) rootView.findViewById(R.id.txtWithDraw);
                                //hide the soft keyboard
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden against both fields' windows, because
                                // either field may hold focus.
                                imm.hideSoftInputFromWindow(txtDeposit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(txtWithDraw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                buttonAction = "Deposit";
                                // For example, with 200 gold on hand shown and the field left
                                // unedited, tapping Deposit calls execute("Deposit", "200").
                                // ProcessBankAction turns that into setBank(..., "200").
                                new ProcessBankAction().execute(buttonAction, txtDeposit.getText().toString());
                            }
                        });
                        Button btnWithDraw = (Button) rootView.findViewById(R.id.btnWithdraw);
                        btnWithDraw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText txtDeposit = (EditText) rootView.findViewById(R.id.txtDeposit);
                                EditText txtWithDraw = (EditText) rootView.findViewById(R.id.txtWithDraw);
                                //hide the soft keyboard
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtDeposit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(txtWithDraw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                buttonAction = "Withdraw";
                                // Withdraw sends the text of txtWithDraw, which started out as the
                                // bank amount. Because the action is not "Deposit", setHand is
                                // called.
                                new ProcessBankAction().execute(buttonAction, txtWithDraw.getText().toString());
                            }
                        });
                    } else {
                        // Any success value other than 1 only closes the dialog. The fields stay
                        // empty and the buttons stay unwired.
                        pDialog.dismiss();
                    }
                }
                else{
                    pDialog.dismiss();
                }

            } catch (JSONException e) {

                    /*Send Crash Report*/
                CrashReport crashreport = new CrashReport(ctx);
                // Parse failures and any other exceptions are handled the same way: a crash report
                // carrying the stack trace, then the dialog is closed so the screen is not left
                // blocked.
                String stacktrace = Log.getStackTraceString(e);
                crashreport.SendCrashReport(stacktrace);

                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception e) {

                    /*Send Crash Report*/
                CrashReport crashreport = new CrashReport(ctx);
                String stacktrace = Log.getStackTraceString(e);
                crashreport.SendCrashReport(stacktrace);

                e.printStackTrace();
                pDialog.dismiss();
            }

        }

    }

}
