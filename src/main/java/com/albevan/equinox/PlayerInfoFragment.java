/*
 * Shows the signed-in user's gold in the bank and on hand, then lets them pay to see another
 * character's details. Three AsyncTasks run in a chain. ProcessGetGoldInfo loads the gold and only
 * then wires the lookup button. ProcessGetInfo fetches the named character and checks the price,
 * level times 100, against gold on hand before opening a confirmation dialog. That dialog's
 * delegate callback, processButtonClick, stores the values and starts ProcessYesButtonAction,
 * which sends the reduced balance and reveals the details once the server accepts it.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.PlayerInfoAlertDialog;
import com.albevan.equinox.library.PlayerInfoButtonResponse;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlayerInfoButtonResponse so the confirmation dialog can hand the chosen character's
 * values back through processButtonClick.
 */
public class PlayerInfoFragment extends BaseFragment implements PlayerInfoButtonResponse{
    /**
     * JSON keys checked in every server reply; with org.json, getString on a missing key throws
     * JSONException rather than returning null.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    View rootView;
    MCrypt mcrypt = new MCrypt();
    /**
     * Message view shared by all three tasks; it is looked up only while null, so the first task
     * to finish after a new view is built decides which view it holds.
     */
    TextView alert;
    /**
     * These seven values are written by ProcessGetInfo and again by processButtonClick, then read
     * by ProcessYesButtonAction when it builds the revealed text.
     */
    String playerName;
    String playerLevel;
    String playerWeapon;
    String playerArmour;
    String playerAttack;
    String playerDefense;
    String playerMSG;
    /**
     * Application context, used for sessions, crash reports and logout; dialogs use the view's
     * context instead.
     */
    Context ctx;
    /**
     * Null until a gold lookup succeeds; the lookup button is only wired after that, so the later
     * tasks can rely on it being set.
     */
    Long goldOnHand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_playerinfo, container, false);
        alert = null; // a new view: its message view is looked up anew

        AutoCompleteTextView txtPlayerName = (AutoCompleteTextView) rootView.findViewById(R.id.txtPlayerName);

        // Suggestions for the name field come from the character list held by the application
        // object, which must therefore be a GlobalClass.
        ArrayAdapter<String> PlayerNameArrayAdapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_1);
        ArrayList<String> characterNames = new ArrayList<String>();
        characterNames = new ArrayList<String>(((GlobalClass)ctx).getCharacters());
        for(String item:characterNames)
        {
            PlayerNameArrayAdapter.add(item);
        }
        txtPlayerName.setAdapter(PlayerNameArrayAdapter);

        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        String equinoxVersion = user.get("equinoxVersion");
        // Any failure while decrypting the username or reporting the location is ignored, so the
        // view is still returned.
        try
        {
            MCrypt crypt = new MCrypt();
            username = new String(crypt.decrypt(username));
            UpdateFirebaseUserLocation updateLocation = new UpdateFirebaseUserLocation();
            updateLocation.setUserLocation(equinoxVersion,username,"Player Info");
        }
        catch (Exception e){
        }

        this.getActivity().setTitle("Player Info");

        //process Get Gold Information
        new ProcessGetGoldInfo().execute();

        return rootView;
    }

    private class ProcessGetGoldInfo extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds its own dialog on the view's context; with no cancel listener,
            // cancelling it only hides the dialog and the request keeps running.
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
            // If reading the session fails, these empty strings are sent to the server as they
            // are.
            String username="";
            String versionID="";
            try{
                // Getting Session Manager Class
                UserSessionManager session = new UserSessionManager(ctx);
                // get user data from session
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                versionID = user.get("equinoxVersion");
            }catch(Exception e)
            {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
            }
            // The stored username is passed as is, without the decrypt step used in onCreateView.
            return gamePages.getGoldInfo(versionID,username);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (alert==null){
                    alert = (TextView) rootView.findViewById(R.id.lblMessage);
                }

                try{
                    // getString throws when "error" is absent, so this branch runs only if the key
                    // exists, and the catch below absorbs its absence.
                    if (json.getString(KEY_ERROR) != null){
                        if(json.getString("error_msg").equals("Username Not Found!")){
                            pDialog.dismiss();
                            //username not found.  logout
                            AccountPages accountpages  = new AccountPages();
                            // Logout clears both the account pages state and the session, then
                            // opens Login with CLEAR_TOP; control still falls through to the
                            // success check afterwards.
                            accountpages.logoutUser(ctx);
                            Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                            // Closing all the Activities
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Starting Login Activity
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(login);
                        }
                    }
                }catch(Exception e){
                    //did not return error
                }

                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // If the reply has no "error" key this throws and control goes to the
                    // JSONException handler, so a successful reply must carry "error" as well to
                    // reach the rendering.
                    json.getString(KEY_ERROR);


                    // Only a success value of "1" fills in the labels; a non-numeric value throws
                    // NumberFormatException and lands in the generic handler.
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        //process return object
                        JSONObject json_user = json.getJSONObject("user");
                        // The dialog is dismissed before decrypting, so a decrypt or parse failure
                        // below only reaches the handlers, which dismiss it again.
                        pDialog.dismiss();

                        MCrypt crypt = new MCrypt();

                        String charactername = new String(crypt.decrypt(json_user.getString("charactername")));
                        String bankGold = new String(crypt.decrypt(json_user.getString("bank")));
                        String handGold = new String(crypt.decrypt(json_user.getString("hand")));

                        TextView lblBankMessage = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView lblHandMessage = (TextView) rootView.findViewById(R.id.lblHandMessage);

                        lblBankMessage.setText("Gold in Bank: " + bankGold);
                        lblHandMessage.setText("Gold on Hand: " + handGold);

                        // Hand gold is trimmed before parsing, so "1500 " becomes 1500; a
                        // non-numeric value throws after the labels are already set.
                        goldOnHand = Long.parseLong(handGold.trim());

                        Button btnGetInfo = (Button)rootView.findViewById(R.id.btnGetInfo);
                        // Each successful gold lookup replaces the listener, so a lookup can only
                        // start once goldOnHand holds a number.
                        btnGetInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ProcessGetInfo().execute();
                            }
                        });
                    }
                } else {
                    // Reached only if getString returns null for "success"; a missing key throws
                    // instead.
                    pDialog.dismiss();
                }
            } catch (JSONException e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            }
            catch (Exception e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            }
        }

    }

    private class ProcessGetInfo extends AsyncTask<String, String, JSONObject> {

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
            String versionID="";
            try{
                // Getting Session Manager Class
                UserSessionManager session = new UserSessionManager(ctx);
                // get user data from session
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                versionID = user.get("equinoxVersion");
            }catch(Exception e)
            {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
            }
            // The name is read from the field when the task runs, not when the button is clicked.
            AutoCompleteTextView txtPlayerName = (AutoCompleteTextView) rootView.findViewById(R.id.txtPlayerName);
            String name = txtPlayerName.getText().toString();
            return gamePages.getPlayerInfo(versionID, username, name);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (alert==null){
                    alert = (TextView) rootView.findViewById(R.id.txtMessage);
                }

                try{
                    if (json.getString(KEY_ERROR) != null){
                        if(json.getString("error_msg").equals("Username Not Found!")){
                            pDialog.dismiss();
                            //username not found.  logout
                            AccountPages accountpages  = new AccountPages();
                            accountpages.logoutUser(ctx);
                            Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                            // Closing all the Activities
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Starting Login Activity
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(login);
                        }
                    }
                }catch(Exception e){
                    //did not return error
                }

                if (json.getString(KEY_SUCCESS) != null) {
                    // Clears any earlier message or revealed details before the new reply is
                    // shown.
                    alert.setText("");
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);


                    // When success is not 1, the server's error_msg is shown through the else
                    // below.
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        //process return object
                        JSONObject playerInfo = json.getJSONObject("playerinfo");
                        pDialog.dismiss();

                        MCrypt crypt = new MCrypt();

                        // Each field arrives encrypted and is passed through decrypt on its own; a
                        // missing key throws JSONException, which shows the exception text in the
                        // message view.
                        playerName = new String(crypt.decrypt(playerInfo.getString("charactername")));
                        playerLevel = new String(crypt.decrypt(playerInfo.getString("level")));
                        playerWeapon = new String(crypt.decrypt(playerInfo.getString("weapon")));
                        playerArmour = new String(crypt.decrypt(playerInfo.getString("armour")));
                        playerAttack = new String(crypt.decrypt(playerInfo.getString("attack")));
                        playerDefense = new String(crypt.decrypt(playerInfo.getString("defense")));
                        playerMSG = new String(crypt.decrypt(playerInfo.getString("msg")));

                        // The price is level times 100 and is only checked here, not deducted.
                        // With level "12" the price is 1200, so 1000 on hand shows the warning and
                        // 1500 opens the dialog.
                        if (goldOnHand < Integer.parseInt(playerLevel.trim())*100){
                            alert.setText("You do not have enough gold on hand.");
                        }
                        else{

                            FragmentManager fm = getFragmentManager();

                            // The dialog receives all seven values so it can return them through
                            // the delegate callback.
                            PlayerInfoAlertDialog alertDialog = PlayerInfoAlertDialog.newInstance(playerName,playerLevel,playerWeapon,playerArmour,playerAttack,playerDefense,playerMSG);

                            alertDialog.title = "<i>Get Info?</i>";
                            // The HTML message shows the same price computed above, for example
                            // 1200 for level 12.
                            alertDialog.message = "It will Cost you <b><font color='yellow'>" + Integer.parseInt(playerLevel.trim())*100 + "</font></b> gold.";

                            // This fragment is both delegate and target, and its
                            // processButtonClick starts the payment.
                            alertDialog.delegate = PlayerInfoFragment.this;
                            alertDialog.setTargetFragment(PlayerInfoFragment.this, 0);
                            alertDialog.show(fm, "Alert_Dialog");
                        }
                    } else {
                        pDialog.dismiss();
                        // Non-1 success codes show the server's own error text.
                        alert.setText(json.getString("error_msg"));
                    }
                } else {
                    pDialog.dismiss();
                    alert.setText("Error occured in registration");
                }
            } catch (JSONException e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            }
            catch (Exception e) {
                CrashReport crash = new CrashReport(ctx);
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }

    }


    /**
     * Stores the values from the dialog so the payment task can read them in the background, then
     * starts that task; playerLevel must parse as an integer there.
     */
    @Override
    public void processButtonClick(String playerName, String playerLevel, String playerWeapon, String playerArmour,
            String playerAttack, String playerDefense, String playerMSG){
        //Save parameters to fields
        this.playerName = playerName;
        this.playerLevel = playerLevel;
        this.playerWeapon = playerWeapon;
        this.playerArmour = playerArmour;
        this.playerAttack = playerAttack;
        this.playerDefense = playerDefense;
        this.playerMSG = playerMSG;

        new ProcessYesButtonAction().execute();
    }

    /**
     * Resets the action bar title on each resume, alongside the activity title set in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Player Info");
    }

    /**
     * Computes the new balance in the background but only commits it to goldOnHand after the
     * server replies "Update Passed".
     */
    private class ProcessYesButtonAction extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        /**
         * Kept on the task so onPostExecute can apply the exact value that was sent.
         */
        private long goldLeft;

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
            String versionID="";
            try{
                // Getting Session Manager Class
                UserSessionManager session = new UserSessionManager(ctx);
                // get user data from session
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                versionID = user.get("equinoxVersion");
            }catch(Exception e)
            {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
            }

            //Gold left once paid, kept when the update passes
            goldLeft = goldOnHand-(100*Integer.parseInt(playerLevel.trim()));

            // The new balance is sent as a decimal string. With 1500 on hand and level 12, 1500 -
            // 1200 = 300, sent as "300".
            return gamePages.updateGoldOnHand(versionID,username,Long.toString(goldLeft));
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Same lazy lookup as in ProcessGetGoldInfo, so an existing message view is reused.
            if (alert==null){
                alert = (TextView) rootView.findViewById(R.id.lblMessage);
            }
            try{
                // Same logout check as the other tasks; it sits in its own try so a missing
                // "error" key does not skip the success handling below.
                if (json.getString(KEY_ERROR) != null){
                    if(json.getString("error_msg").equals("Username Not Found!")){
                        pDialog.dismiss();
                        //username not found.  logout
                        AccountPages accountpages  = new AccountPages();
                        accountpages.logoutUser(ctx);
                        Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                        // Closing all the Activities
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Starting Login Activity
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();
                        startActivity(login);
                    }
                }
            }catch(Exception e){
                //did not return error
            }
            try {
                // This reply also needs an "error" key, or the next getString throws into the
                // JSONException handler.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);


                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        //process return object
                        JSONObject json_user = json.getJSONObject("user");
                        pDialog.dismiss();

                        MCrypt crypt = new MCrypt();

                        String msg = new String(crypt.decrypt(json_user.getString("msg")));

                        //check for success
                        if (msg.trim().equalsIgnoreCase("Update Passed")){
                            //Reveal Info
                            String alertTxt = "<br/>Name: " + playerName;
                            alertTxt = alertTxt + "<br/>Level: " + playerLevel;
                            alertTxt = alertTxt + "<br/>Weapon: " + playerWeapon;
                            alertTxt = alertTxt + "<br/>Armour: " + playerArmour;
                            alertTxt = alertTxt + "<br/>Attack: " + playerAttack;
                            alertTxt = alertTxt + "<br/>Defense: " + playerDefense;
                            alertTxt = alertTxt + "<br/>Status: " + playerMSG;
                            alert.setText(Html.fromHtml(alertTxt));

                            //Reset Player Gold Count
                            goldOnHand = goldLeft;
                            TextView lblHandMessage = (TextView) rootView.findViewById(R.id.lblHandMessage);
                            lblHandMessage.setText("Gold on Hand: " + Long.toString(goldOnHand));
                        }
                    } else {
                        pDialog.dismiss();
                        alert.setText(json.getString("error_msg"));
                    }
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }
    }
}
