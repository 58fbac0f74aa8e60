/*
 * Shows a number-guessing gamble screen backed by a game server. When the view is created,
 * ProcessGetGoldInfo fetches the player's encrypted gold figures using the username and version
 * from the session. It decrypts them with MCrypt, shows the bank and hand amounts, and stores the
 * hand amount in goldOnHand. Only after that fetch succeeds is the gamble button wired: each valid
 * click settles the bet on the device against a random number from 1 to 10, updates goldOnHand and
 * its label, then runs ProcessUpdateGoldAction to send the new hand total to the server. Both
 * tasks log the user out and open Login when the server answers "Username Not Found!".
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GambleFragment extends BaseFragment {

    MCrypt mcrypt = new MCrypt();
    Context ctx;

    String buttonAction;
    TextView alert;
    Long amount;
    /**
     * Gold on hand as last decrypted from the server, then adjusted by each bet. It stays null
     * until the first successful fetch; the click listener that reads it is only set after this
     * field is assigned.
     */
    Long goldOnHand;

    /**
     * JSON keys read from both server responses.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    public GambleFragment() {
        // Required empty public constructor
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context that both tasks use for the session store, crash reports, logout and
        // the input method service.
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_gamble, container, false);
        alert = null; // a new view: its message view is looked up anew
        getActivity().setTitle("Gamble");
        // Each new view starts a fresh fetch, and the gamble button has no listener until that
        // fetch's onPostExecute succeeds.
        new ProcessGetGoldInfo().execute();
        return rootView;

    }

    /**
     * Sets the title again through the support action bar, so the host activity must be an
     * AppCompatActivity that has one.
     */
    public void onResume(){
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Gamble");
    }


    private class ProcessGetGoldInfo extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can close it while the request is still
            // running.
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
            String version="";
            // If reading the session fails, a crash report is sent and the request still goes out
            // with an empty username and version.
            try {
                UserSessionManager sessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = sessionManager.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
                username = "";
                version = "";
            }
            // Runs on the worker thread; the JSON result is handed to onPostExecute on the UI
            // thread.
            JSONObject json = gamePages.getGoldInfo(version,username);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // alert is kept across fetches and looked up lazily here, so the click handler
                // below can write messages to it.
                if (alert == null)
                {
                    alert = (TextView) rootView.findViewById(R.id.lblMessage);
                }

                // This inner block only handles the expired-account case. getString throws
                // JSONException when the error key is absent, and that exception is swallowed here
                // so ordinary responses fall through to the success check.
                try{
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMsg = json.getString("error_msg");
                        // The account is gone: dismiss the dialog, clear the login state through
                        // both AccountPages and UserSessionManager, and start Login with CLEAR_TOP
                        // so any activities above an existing Login are finished.
                        if (errorMsg.equals("Username Not Found!")) {
                            pDialog.dismiss();
                            AccountPages logout = new AccountPages();
                            logout.logoutUser(ctx);

                            Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager sm = new UserSessionManager(ctx);
                            sm.logoutUser();
                            startActivity(login);
                        }
                    }
                } catch (Exception e) {

                }
                if (json.getString(KEY_SUCCESS) != null) {

                    String res = json.getString(KEY_SUCCESS);
                    // throws when the response carries no error key
                    json.getString(KEY_ERROR);
                    // Only a success value of 1 shows the data. A non-numeric value throws
                    // NumberFormatException, which the generic handler below reports before
                    // dismissing the dialog.
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject char_info = json.getJSONObject("user");
                        pDialog.dismiss();
                        MCrypt mcrypt = new MCrypt();
                        new String(mcrypt.decrypt(char_info.getString("charactername")));
                        // The bank and hand amounts arrive encrypted and are decrypted with MCrypt
                        // before they are shown.
                        String goldInBank = new String(mcrypt.decrypt(char_info.getString("bank")));
                        String goldOnHand = new String(mcrypt.decrypt(char_info.getString("hand")));

                        TextView bank = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView hand = (TextView) rootView.findViewById(R.id.lblHandMessage);
                        bank.setText("Gold in Bank: " + goldInBank.toString());
                        hand.setText("Gold on Hand: " + goldOnHand.toString());

                        // trim strips surrounding whitespace, which parseLong would reject. A
                        // non-numeric value throws and lands in the generic catch, so the button
                        // is left unwired.
                        GambleFragment.this.goldOnHand = Long.parseLong(goldOnHand.trim());

                        Button btnGamble = (Button) rootView.findViewById(R.id.btnGamble);
                        // The listener reads goldOnHand from the fragment rather than the local
                        // string above, so later bets see the adjusted total.
                        btnGamble.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {


                                TextView hand = (TextView) rootView.findViewById(R.id.lblHandMessage);

                                final EditText number = (EditText) rootView.findViewById(R.id.txtNumber);
                                final EditText bidAmount = (EditText) rootView.findViewById(R.id.txtBidAmount);

                                // Hides the keyboard for both inputs so the result message is
                                // visible.
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(number.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                imm.hideSoftInputFromWindow(bidAmount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                String strNumber = number.getText().toString();
                                String strBidAmount = bidAmount.getText().toString();
                                int guess = 0, bidAmt = 0;
                                // Both fields must parse as int. Empty or non-numeric input, or a
                                // value beyond int range, ends the click with a prompt and no bet
                                // is placed.
                                try {
                                    guess = Integer.parseInt(strNumber);
                                    bidAmt = Integer.parseInt(strBidAmount);
                                } catch (NumberFormatException e) {
                                    alert.setText("Enter a number to guess and the gold to bid.");
                                    return;
                                }
                                // A bid of 0 is accepted and changes nothing whether the guess
                                // wins or loses. Because the check against goldOnHand is strictly
                                // greater-than, a bid equal to the whole hand is allowed.
                                if(bidAmt < 0){
                                    alert.setText("You can not bid less than 0 gold.");
                                } else if(bidAmt > GambleFragment.this.goldOnHand){
                                    alert.setText("You do not have enough gold on hand.");
                                } else {
                                    Random randomGenerator = new Random();
                                    // nextInt(10) gives 0 to 9, so the answer is 1 to 10. A guess
                                    // outside that range is still accepted and can only lose.
                                    int randomInt = randomGenerator.nextInt(10) + 1;
                                    if (guess == randomInt) {
                                        alert.setText("Correct Guess!");
                                        // A win pays nine times the bid and the stake is kept:
                                        // with 100 on hand and a bid of 10, the hand becomes 100 +
                                        // 90 = 190.
                                        GambleFragment.this.goldOnHand = GambleFragment.this.goldOnHand + (bidAmt * 9);
                                        hand.setText("Gold on Hand: " + GambleFragment.this.goldOnHand.toString());
                                        // The outcome is decided on the device; the server only
                                        // receives the resulting total.
                                        new ProcessUpdateGoldAction().execute();
                                    } else {
                                        alert.setText("Incorrect Guess,The Answer was: " + randomInt);
                                        // A loss removes the bid: 100 on hand with a bid of 10
                                        // leaves 90. goldOnHand is set before the task starts
                                        // because doInBackground reads it to send to the server.
                                        GambleFragment.this.goldOnHand = GambleFragment.this.goldOnHand - bidAmt;
                                        hand.setText("Gold on Hand: " + GambleFragment.this.goldOnHand.toString());
                                        new ProcessUpdateGoldAction().execute();
                                    }
                                }

                            }

                        });
                    }
                } else {
                    pDialog.dismiss();
                }

            } catch (JSONException e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            }
        }

    }



    /**
     * Sends the current goldOnHand to the server after each bet, using the same session lookup and
     * dialog setup as the fetch.
     */
    private class ProcessUpdateGoldAction extends AsyncTask<String, String, JSONObject> {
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

            String username="";
            String version="";
            HashMap<String,String> user = null;
            try {
                UserSessionManager sessionManager = new UserSessionManager(ctx);
                user = sessionManager.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
                username = "";
                version = "";
            }
            // goldOnHand is read when the task runs on the worker thread, after the click handler
            // has already updated it.
            JSONObject json = gamePages.updateGoldOnHand(version,username, goldOnHand.toString());
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (alert == null)
            {
                alert = (TextView) rootView.findViewById(R.id.txtWarning);
            }
            try {
                try{
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMsg = json.getString("error_msg");
                        if (errorMsg.equals("Username Not Found!")) {
                            pDialog.dismiss();
                            AccountPages logout = new AccountPages();
                            logout.logoutUser(ctx);

                            Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager sm = new UserSessionManager(ctx);
                            sm.logoutUser();
                            startActivity(login);
                        }
                    }
                } catch (Exception e) {

                }
                // The dialog is dismissed when success is 1. Exceptions below are only printed; no
                // crash report is sent.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    if(Integer.parseInt(res) == 1){
                       pDialog.dismiss();

                    }

                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
