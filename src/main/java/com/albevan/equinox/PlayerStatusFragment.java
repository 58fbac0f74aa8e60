/*
 * Shows the signed-in player's character status. When the view is created, it reports the screen
 * name to the user-location service. It then starts a background task that asks the game server
 * for the player's status, using the username and version kept in the user session. The task's
 * result handler reads a numeric status code from the reply. On success it decrypts each user
 * field into its text view and stores spell names and characters in GlobalClass; otherwise it logs
 * the user out, opens the reclass screen or shows an error in the warning text. The task reads ctx
 * and rootView, so it is started only after onCreateView sets them.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;
import com.albevan.equinox.library.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerStatusFragment extends BaseFragment {

    /**
     * Application context set in onCreateView. It is also cast to GlobalClass when results are
     * stored, so it must be the application object rather than the activity.
     */
    Context ctx;
    /**
     * Inflated layout. The task looks up every view through it, so it must be set before the task
     * runs.
     */
    View rootView;
    MCrypt mcrypt= new MCrypt();
    /**
     * Key of the reply's status code. Its value is parsed as an integer, where 0 means failure and
     * 1 means the status was returned.
     */
    private static String KEY_SUCCESS = "success";
    /**
     * Key of the reply's numeric error code, which chooses the message only when the status code
     * is neither 0 nor 1.
     */
    private static String KEY_ERROR = "error";

    /**
     * Warning text view, looked up on the first result and reused afterwards.
     */
    TextView alert;

    /**
     * Inflates the layout, reports the location and starts the status task. The session username
     * is decrypted before it is sent as the location owner. Any failure there is swallowed so the
     * screen still loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(
                R.layout.fragment_playerstatus, container, false);
        UserSessionManager userSessionManager = new UserSessionManager(ctx);
        HashMap<String, String> user = userSessionManager.getUserDetails();
        String username = user.get("username");
        try{
            MCrypt mcrypt = new MCrypt();
            username = new String(mcrypt.decrypt( username ));
            UpdateFirebaseUserLocation updateFirebase = new UpdateFirebaseUserLocation();
            updateFirebase.setUserLocation(user.get("equinoxVersion"),username,"Player Status");
        } catch (Exception ex) {

        }
        // Started last so that ctx and rootView are already set when the task's callbacks use
        // them.
        new ProcessPlayerStatus().execute();
        return rootView;
    }

    /**
     * Tells the host which navigation section is showing. The cast means this fragment can only be
     * attached to MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(6);
    }

    /**
     * Sets the action bar title each time the fragment resumes. The host must be an
     * AppCompatActivity with a support action bar, or this throws.
     */
    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Player Status");

    }

    /**
     * Background task that loads the player's status from the server
     * */
    private class ProcessPlayerStatus extends AsyncTask<String, String, JSONObject> {

        /**
         * Defining Process dialog
         * */
        private ProgressDialog pDialog;

        /**
         * Runs on the UI thread before the request and shows a cancelable progress dialog.
         * onPostExecute dismisses it on its result and exception paths.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(rootView.getContext(),R.style.MyAlertDialogStyle
            );
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Runs off the UI thread and reads the session username and app version for the request.
         * Unlike onCreateView, it does not decrypt the username. If reading the session throws, a
         * crash report is sent and the request goes out with empty strings.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            String username = "";
            String version = "";
            try{
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(ex));
            }

            GamePages gamePages = new GamePages();
            // The reply object is handed unchanged to onPostExecute on the UI thread.
            JSONObject json = gamePages.getPlayerStatus(version,username);
            return json;
        }

        /**
         * Fills in the player's status or handles the error reply from the server
         * **/
        @Override
        protected void onPostExecute(JSONObject json) {

            // Any exception is caught below, reported, and shown in the warning text with the
            // dialog dismissed. This covers a null reply, a missing key and a failed decrypt.
            try {
                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtWarning);
                }

                // JSONObject.getString throws rather than returning null when the key is absent,
                // so a reply without a success key goes to the JSONException handler.
                if (json.getString(KEY_SUCCESS) != null) {
                    alert.setText("");
                    String res = json.getString(KEY_SUCCESS);
                   String error = json.getString(KEY_ERROR);

                    // The status code is a numeric string. "0" selects the error-message handling,
                    // "1" fills the screen, and any other value falls through to the error-code
                    // checks; a non-numeric value throws NumberFormatException into the generic
                    // catch.
                    if(Integer.parseInt(res) == 0 ){
                        if (json.getString(KEY_ERROR) != null) {
                            String errorMsg = json.getString("error_msg");
                            // A reply saying the username is unknown ends the session on the
                            // account service and in the local session store. It then opens Login
                            // with FLAG_ACTIVITY_CLEAR_TOP.
                            if( errorMsg.equalsIgnoreCase("Username Not Found!")) {
                                pDialog.dismiss();
                                AccountPages accountPages = new AccountPages();
                                accountPages.logoutUser(ctx);
                                Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                                userSessionManager.logoutUser();
                                startActivity(login);
                            }
                            // A reclassing reply replaces this fragment in the container with
                            // ReclassCharFragment.
                            if( errorMsg.equalsIgnoreCase("Reclassing")){
                                pDialog.dismiss();
                                ReclassCharFragment fragment = new ReclassCharFragment();
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, fragment)
                                        .commit();
                            }
                            else {
                                pDialog.dismiss();
                                alert.setText(errorMsg);
                            }

                        }
                    } else if(Integer.parseInt(res) == 1 ){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        // The user object holds every status field, and each value is encrypted on
                        // its own.
                        JSONObject jsonUser = json.getJSONObject("user");

                        pDialog.dismiss();


                        // Each label is paired with its value through the JSON key and view id.
                        // If any decrypt fails, the generic catch runs and the remaining fields
                        // stay unfilled.
                        MCrypt mcrypt = new MCrypt();
                        String charactername = new String(
                                mcrypt.decrypt(jsonUser.getString("charactername"))
                        );
                        TextView tvName = (TextView) rootView.findViewById(R.id.txtHeadingLabel);
                        // The heading embeds the decrypted character name; for example, "Ayla"
                        // gives "Your Status, Ayla:".
                        tvName.setText("Your Status, " + charactername + ":");


                        String level = new String(
                                mcrypt.decrypt(jsonUser.getString("level"))
                        );
                        TextView tvLevel = (TextView) rootView.findViewById(R.id.txtLevelValue);
                        tvLevel.setText(level);


                        String xp = new String(
                                mcrypt.decrypt(jsonUser.getString("xp"))
                        );
                        TextView tvXP = (TextView) rootView.findViewById(R.id.txtXPValue);
                        tvXP.setText(xp);

                        String charClass = new String(
                                mcrypt.decrypt(jsonUser.getString("class"))
                        );
                        TextView tvClass = (TextView) rootView.findViewById(R.id.txtClassValue);
                        tvClass.setText(charClass);

                        String gender = new String(
                                mcrypt.decrypt(jsonUser.getString("gender"))
                        );
                        TextView tvGender = (TextView) rootView.findViewById(R.id.txtGenderValue);
                        tvGender.setText(gender);

                        String hp = new String(
                                mcrypt.decrypt(jsonUser.getString("hptext"))
                        );
                        TextView tvHP = (TextView) rootView.findViewById(R.id.txtHPValue);
                        tvHP.setText(hp);

                        String mp = new String(
                                mcrypt.decrypt(jsonUser.getString("mptext"))
                        );
                        TextView tvMP = (TextView) rootView.findViewById(R.id.txtMPValue);
                        tvMP.setText(mp);

                        String weapon = new String(
                                mcrypt.decrypt(jsonUser.getString("weapon"))
                        );
                        TextView tvWeapon = (TextView) rootView.findViewById(R.id.txtWeaponValue);
                        tvWeapon.setText(weapon);

                        String armour = new String(
                                mcrypt.decrypt(jsonUser.getString("armour"))
                        );
                        TextView tvArmour = (TextView) rootView.findViewById(R.id.txtArmourValue);
                        tvArmour.setText(armour);

                        String attack = new String(
                                mcrypt.decrypt(jsonUser.getString("attack"))
                        );
                        TextView tvAttack = (TextView) rootView.findViewById(R.id.txtAttackValue);
                        tvAttack.setText(attack);

                        String defense = new String(
                                mcrypt.decrypt(jsonUser.getString("defense"))
                        );
                        TextView tvDefense = (TextView) rootView.findViewById(R.id.txtDefenseValue);
                        tvDefense.setText(defense);
                        String goldhand = new String(
                                mcrypt.decrypt(jsonUser.getString("gold"))
                        );
                        TextView tvGoldHand = (TextView) rootView.findViewById(R.id.txtGoldHandValue);
                        tvGoldHand.setText(goldhand);

                        String goldbank = new String(
                                mcrypt.decrypt(jsonUser.getString("bank"))
                        );
                        TextView tvGoldBank = (TextView) rootView.findViewById(R.id.txtGoldBankValue);
                        tvGoldBank.setText(goldbank);






                        String charm = new String(
                                mcrypt.decrypt(jsonUser.getString("charm"))
                        );
                        TextView tvCharm = (TextView) rootView.findViewById(R.id.txtCharmValue);
                        tvCharm.setText(charm);

                        String ff = new String(
                                mcrypt.decrypt(jsonUser.getString("ff"))
                        );
                        TextView tvFF = (TextView) rootView.findViewById(R.id.txtFFValue);
                        tvFF.setText(ff);


                        String pk = new String(
                                mcrypt.decrypt(jsonUser.getString("pk"))
                        );
                        TextView tvPK = (TextView) rootView.findViewById(R.id.txtPKValue);
                        tvPK.setText(pk);

                        String mk = new String(
                                mcrypt.decrypt(jsonUser.getString("mk"))
                        );
                        TextView tvMK = (TextView) rootView.findViewById(R.id.txtMKValue);
                        tvMK.setText(mk);



                        // Utils.getSpellsList turns this object into "id#name" strings.
                        final JSONObject jsonSpells = json.getJSONObject("userspells");
                        final Spinner spinSpells = (Spinner) rootView.findViewById(R.id.spinner_spells);

                        // Both the closed spinner and its dropdown use custom item layouts,
                        // inflated with the application context.
                        ArrayAdapter<String> spellsAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);

                        spellsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        List<String> spellEntries = Utils.getSpellsList(jsonSpells);
                        List<String> spellNames = new ArrayList<String>();
                        // Spells are saved to GlobalClass only when there is at least one. With
                        // no spells the spinner is hidden and GlobalClass keeps its previous
                        // spells. The characters are saved either way.
                        if (spellEntries.size() > 0) {

                            // Each entry has the form "id#name"; only the name is shown and stored
                            for (String item : spellEntries) {
                                // For example, "12#Fireball" splits into ["12", "Fireball"], and
                                // index 1 gives "Fireball". An entry without '#' throws here and
                                // ends in the generic catch.
                                String[] itemParts = item.split("#");
                                spellsAdapter.add(itemParts[1]);
                                spellNames.add(itemParts[1]);
                            }

                            spinSpells.setAdapter(spellsAdapter);

                            // The cast requires the application object behind ctx to be a
                            // GlobalClass.
                            GlobalClass globalVariable = (GlobalClass) ctx;
                            globalVariable.setUserSpells(spellNames);
                        }
                        else {
                            // GONE removes the spinner from the layout, not just from view.
                            spinSpells.setVisibility(View.GONE);
                        }
                        // The character list is read and stored on the success path whether or not
                        // any spells were found.
                        JSONArray jsonCharList = json.getJSONArray("characters");
                        List<String> characters = Utils.getCharactersList(jsonCharList);
                        ((GlobalClass) ctx).setCharacter(characters);

                    } else if(Integer.parseInt(error)  == 2 ){
                        pDialog.dismiss();
                        alert.setText("User already exists");
                    }else if(Integer.parseInt(error)  == 3 ){
                        pDialog.dismiss();
                        alert.setText("Invalid Email id");
                    }else {
                        pDialog.dismiss();
                        alert.setText(json.getString("error_msg"));
                    }
                } else {
                    pDialog.dismiss();
                    alert.setText("Error occured in registration");
                }
            } catch (JSONException e) {
                // JSON problems are reported as crash reports, and the exception text is shown to
                // the player.
                CrashReport crashReport = new CrashReport(ctx);
                crashReport.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: "+e.toString());
            } catch (Exception e) {
                // Other failures take the same reporting path, such as a null reply, a non-numeric
                // code or a failed decrypt.
                CrashReport crashReport = new CrashReport(ctx);
                crashReport.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }

        }
    }



}
