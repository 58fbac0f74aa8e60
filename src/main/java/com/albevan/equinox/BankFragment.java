/*
 * Shows the player's gold in the bank and on hand, and lets them deposit or withdraw it through
 * two background requests. Creating the view starts ProcessGetGoldInfo, which reads the username
 * and version from the session and fetches both balances. On success it fills the amount fields
 * and labels, and only then wires the Deposit and Withdraw buttons. Each click starts a
 * ProcessBankAction with the action name and the typed amount, and its reply refreshes the same
 * fields, shows a server message and copies the hand total into GlobalClass. Either task logs the
 * user out and opens Login when the server reports an unknown username.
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

public class BankFragment extends BaseFragment {

    /**
     * Looked up lazily in either task's onPostExecute, then kept for later responses.
     */
    TextView alert;
    /**
     * Set by each button click just before it is passed to ProcessBankAction.
     */
    String buttonAction;
    int amount;
    View rootView;
    Context ctx;
    /**
     * Written on a background thread by each task's doInBackground from the session, with a
     * fallback value when reading the session throws.
     */
    String equinoxVersion;
    MCrypt mcrypt = new MCrypt();
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    public BankFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Holds the application context, which both tasks use for the session, crash reports, the
        // input method manager and the GlobalClass cast.
        ctx = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_bank, container, false);

        // Until this request succeeds, the Deposit and Withdraw buttons have no listeners, so
        // tapping them does nothing.
        new ProcessGetGoldInfo().execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be MainActivity, otherwise attaching throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(4);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Bank");
    }

    /**
     * Handles the first load: fetches both balances and, on success, fills the screen and installs
     * the button handlers.
     */
    private class ProcessGetGoldInfo extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         **/
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from rootView's activity context rather than ctx, because a dialog needs an
            // activity window to show in and ctx is the application context.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        @Override
        protected JSONObject doInBackground(String... args) {

            GamePages gamePages = new GamePages();
            String username="";

            try {
                UserSessionManager session = new UserSessionManager(ctx);


                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");

                equinoxVersion = user.get("equinoxVersion");


            } catch (Exception e) {

                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(android.util.Log.getStackTraceString(e));

                // If reading the session throws, the request below is still sent, with an empty
                // username and version e1.
                username = "";
                equinoxVersion = "e1";

            }

                // This call sits outside the try, so it always runs with whatever values the
                // session or the fallback produced, and the JSON it returns goes straight to
                // onPostExecute.
                JSONObject json = gamePages.getGoldInfo(equinoxVersion, username);

                return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            /**
             * Checks for success message.
             **/
            JSONObject json_user;

            try {
                 if(alert == null) {

                     alert = ((TextView) rootView.findViewById(R.id.txtWarning));

                }


                // This inner try swallows every exception, so a reply without error or error_msg
                // just falls through to the success check.
                try {
                    if (json.getString(KEY_ERROR) != null) {
                        String errMessage = json.getString("error_msg");

                        if (errMessage.equals("Username Not Found!")) {

                            // Logout path: dismiss the dialog, clear the stored account, then open
                            // Login with FLAG_ACTIVITY_CLEAR_TOP. Execution still continues to the
                            // success check below.
                            pDialog.dismiss();
                            new AccountPages().logoutUser(ctx);
                            Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(login);
                        }
                    }
                }
                catch (Exception e){

                }

                if (json.getString(KEY_SUCCESS) != null) {

                    String res = json.getString(KEY_SUCCESS);

                    // getString throws JSONException when the key is absent, so a reply with no
                    // error field lands in the JSONException catch, which reports it and dismisses
                    // the dialog.
                    json.getString(KEY_ERROR);
                    // Success arrives as a string. "1" loads the user object, "0" only dismisses
                    // the dialog, and a non-numeric value throws NumberFormatException into the
                    // generic catch.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        json_user = json.getJSONObject("user");

                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();
                        String bank = "";
                        String hand = "";

                        new String(mcrypt.decrypt(json_user.getString("charactername")));

                        // The bank total prefills the withdraw field and the hand total prefills
                        // the deposit field. With bank 500 and hand 120, the withdraw box shows
                        // 500, the deposit box shows 120, and the labels read Gold in Bank: 500
                        // and Gold on Hand: 120.
                        bank = new String(mcrypt.decrypt(json_user.getString("bank")));
                        ((EditText) rootView.findViewById(R.id.txtWithDraw)).setText(bank);

                        hand = new String(mcrypt.decrypt(json_user.getString("hand")));
                        ((EditText) rootView.findViewById(R.id.txtDeposit)).setText(hand);

                        TextView lblGoldBank = ((TextView) rootView.findViewById(R.id.lblBankMessage));
                        TextView lblGoldHand = ((TextView) rootView.findViewById(R.id.lblHandMessage));

                        lblGoldBank.setText("Gold in Bank: " + bank.toString());
                        lblGoldHand.setText("Gold on Hand: " + hand.toString());

                        ((Button) rootView.findViewById(R.id.btnDeposit)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The views are looked up again on each click, and the keyboard is
                                // hidden from both fields whichever one had focus.
                                EditText txtDeposit = ((EditText) rootView.findViewById(R.id.txtDeposit));
                                EditText txtWithDraw = ((EditText) rootView.findViewById(R.id.txtWithDraw));

                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtDeposit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(txtWithDraw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                // ProcessBankAction is handed the action and the amount as they are
                                // at this click.
                                buttonAction = "Deposit";
                                new ProcessBankAction().execute(buttonAction, txtDeposit.getText().toString());
                            }
                        });

                        ((Button) rootView.findViewById(R.id.btnWithdraw)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                EditText txtDeposit = ((EditText) rootView.findViewById(R.id.txtDeposit));
                                EditText txtWithDraw = ((EditText) rootView.findViewById(R.id.txtWithDraw));

                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(txtDeposit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(txtWithDraw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                buttonAction = "Withdraw";
                                // Withdraw sends the withdraw field's text exactly as typed; it is
                                // not parsed here.
                                new ProcessBankAction().execute(buttonAction, txtWithDraw.getText().toString());
                            }
                        });

                    } else {
                        pDialog.dismiss();
                    }
                } else {
                    pDialog.dismiss();
                }

            } catch (JSONException e) {

                // Both catches report the stack trace and dismiss the dialog, so a failed first
                // load leaves both buttons without listeners.
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(android.util.Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception e){

                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(android.util.Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();

            }

        }
    }

    /**
     * Runs one deposit or withdrawal. args[0] is the action name and args[1] the amount text, and
     * the reply carries the new balances plus a message for the screen.
     */
    private class ProcessBankAction extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         **/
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

            GamePages gamePages = new GamePages();
            JSONObject json = null;
            String username = "";

            try {
                UserSessionManager session = new UserSessionManager(ctx);

                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

            } catch (Exception e) {

                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(android.util.Log.getStackTraceString(e));

                // Here the fallback sets both username and version to empty strings before the
                // request is sent.
                username = "";
                equinoxVersion = "";

            }

            // The match ignores case, and every other action string goes to setHand, so Withdraw
            // calls setHand with the amount.
            if (args[0].equalsIgnoreCase("Deposit")) {

                String DepositValue = args[1];
                json = gamePages.setBank(equinoxVersion, username, DepositValue);
            } else {
                String WithdrawValue = args[1];
                json = gamePages.setHand(equinoxVersion, username, WithdrawValue);
            }

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            /**
             * Checks for success message.
             **/
            JSONObject json_user;

            if(alert == null) {

                alert = ((TextView) rootView.findViewById(R.id.txtWarning));

            }

            // This is the same unknown-username logout check as the first load, and it also
            // swallows every exception.
            try {
                if (json.getString(KEY_ERROR) != null) {
                    String errMessage = json.getString("error_msg");

                    if (errMessage.equals("Username Not Found!")) {

                        pDialog.dismiss();
                        new AccountPages().logoutUser(ctx);
                        Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();
                        startActivity(login);
                    }
                }
            }
            catch (Exception e){

            }

            try {
                if (json.getString(KEY_SUCCESS) != null) {

                    String res = json.getString(KEY_SUCCESS);

                    json.getString(KEY_ERROR);
                    // Only a success value of 1 refreshes the screen. Any other value skips to the
                    // finally block, which still dismisses the dialog.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        json_user = json.getJSONObject("user");

                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();
                        String bank = "";
                        String hand = "";

                        // The fields are refilled the same way as on first load, so after a
                        // deposit the deposit box holds the new hand total rather than the amount
                        // just typed.
                        bank = new String(mcrypt.decrypt(json_user.getString("bank")));
                        ((EditText) rootView.findViewById(R.id.txtWithDraw)).setText(bank);

                        hand = new String(mcrypt.decrypt(json_user.getString("hand")));
                        ((EditText) rootView.findViewById(R.id.txtDeposit)).setText(hand);

                        TextView lblGoldBank = ((TextView) rootView.findViewById(R.id.lblBankMessage));
                        TextView lblGoldHand = ((TextView) rootView.findViewById(R.id.lblHandMessage));

                        lblGoldBank.setText("Gold in Bank: " + bank.toString());
                        lblGoldHand.setText("Gold on Hand: " + hand.toString());

                        // The server message is decrypted and rendered as HTML, so tags in it
                        // format the label text.
                        String msg = new String(mcrypt.decrypt(json_user.getString("msg")));

                        ((TextView) rootView.findViewById(R.id.lblMessage)).setText(Html.fromHtml(msg));

                        // trim drops surrounding spaces before parsing, so " 120 " becomes 120L.
                        // The cast needs the application class to be GlobalClass, because ctx is
                        // the application context. A non-numeric hand value throws after the
                        // labels are already updated, and GlobalClass is then left unchanged.
                        Long _handGold;
                        _handGold = Long.valueOf(hand.trim());

                        ((GlobalClass) ctx).setMyGoldOnHand(_handGold);

                    }
                }

            } catch (NumberFormatException e) {
                // Unlike the first load, failures here are only printed, not sent as crash
                // reports.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                // The dialog is dismissed on every path, including the non-success branch, which
                // has no dismiss of its own.
                pDialog.dismiss();
            }

        }
    }

}
