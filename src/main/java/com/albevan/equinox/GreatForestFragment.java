/*
 * Shows the player's character status on the Great Forest screen and offers the fights open to
 * them. onCreateView reads the stored session, decrypts the saved class, and sends the user to
 * CreateChar when there is none; otherwise it inflates the layout and starts ProcessGreatForest.
 * That task fetches a JSON reply through GamePages.greatForest in the background. On the UI thread
 * it then logs the user out, switches to the reclass screen, or decrypts each user field into the
 * layout. It also caches level, gold, spells and characters in GlobalClass and reports the
 * character's location through UpdateFirebaseUserLocation. The task shares rootView, ctx, alert
 * and username with the fragment, so it only works once onCreateView has inflated rootView.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.OnlineList;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;
import com.albevan.equinox.library.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GreatForestFragment extends BaseFragment {

    /**
     * Set only when the user has a class; on the CreateChar redirect it stays null and
     * onCreateView returns null, so the fragment has no view.
     */
    View rootView;
    /**
     * Looked up lazily on first use in onPostExecute and then reused.
     */
    TextView alert;
    MCrypt mcrypt = new MCrypt();
    /**
     * username first comes from the session and is later overwritten with the name the server
     * returns; _equinoxVersion is the session value used when reporting the location.
     */
    String username, _equinoxVersion;
    /**
     * Application context, used by the background task and later cast to GlobalClass, so the app's
     * Application object must be a GlobalClass.
     */
    Context ctx;
    /**
     * Keys read from the server's JSON reply.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    /**
     * Only writes a log line.
     */
    public void doPositiveClick() {
        Log.i("FragmentAlertDialog", "Positive click!");
    }

    /**
     * Only writes a log line.
     */
    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept because the background task and the GlobalClass cast
        // both need it.
        ctx = getActivity().getApplicationContext();
        HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
        _equinoxVersion = user.get("equinoxVersion");
        MCrypt mc = new MCrypt();
        String userclass="None";
        // A failed decrypt or a missing value is swallowed and leaves userclass as "None", which
        // routes the user to character creation.
        try {
            userclass=new String(mc.decrypt(user.get("userClass"))).trim();
        }
        catch (Exception e){
        }
        // The match ignores case, so a stored "none" also counts as no class.
        if (userclass.equalsIgnoreCase("None")){
            Intent intent = new Intent(ctx.getApplicationContext(), CreateChar.class);
            // Closing all the Activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            MCrypt mcrypt = new MCrypt();
            try {
                // If decryption fails, username keeps its previous value (null on first creation).
                username = new String(mcrypt.decrypt(user.get("username"))).trim();
            }
            catch (Exception e){
            }
            rootView = inflater.inflate(R.layout.fragment_greatforest, container, false);
            // Started only after inflating, because onPreExecute builds its dialog from
            // rootView.getContext().
            new ProcessGreatForest().execute();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar mActionBarToolbar;

        // Relies on the host having a support action bar; a null result would make setTitle throw.
        mActionBarToolbar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mActionBarToolbar.setTitle("Great Forest");
    }

    /**
     * Takes no parameters and publishes no progress; its only result is the server's JSON reply,
     * which onPostExecute reads.
     */
    private class ProcessGreatForest extends AsyncTask<String, String, JSONObject> {

        /**
         * Defining Process dialog
         **/
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(rootView.getContext(),R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            // Cancelable, so the back key closes the dialog, but the task keeps running and
            // onPostExecute still fills the screen.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            String encryptedUsername="";
            String version="";
            try {
                // The stored username is sent still encrypted, exactly as the session holds it.
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
                encryptedUsername = user.get("username");
                version = user.get("equinoxVersion");
            }
            catch (Exception e){
                // On any failure a crash report is sent and the request goes out with an empty
                // username and version "e1".
                new CrashReport(getActivity().getApplicationContext())
                        .SendCrashReport(Log.getStackTraceString(e));
                encryptedUsername="";
                version="e1";
            }
            JSONObject json = gamePages.greatForest(version,encryptedUsername);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
        /**
         * Checks for success message.
         **/
            Boolean _error = false;
            // The alert view is found once and reused on later runs of the task.
            if (alert==null){
                alert = (TextView) rootView.findViewById(R.id.txtWarning);
            }
            try {
                // getString throws JSONException when "error" is absent, which skips this block
                // silently. Processing continues after the logout below, so the later branches
                // still run on the same reply.
                if (json.getString(KEY_ERROR) != null) {

                    String errMsg = json.getString("error_msg");
                    // Only this exact, case-sensitive message clears both session stores and opens
                    // Login with CLEAR_TOP.
                    if (errMsg.equals("Username Not Found!")) {
                        pDialog.dismiss();
                        new AccountPages().logoutUser(ctx);
                        Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new UserSessionManager(ctx).logoutUser();
                        startActivity(intent);
                    }
                }
            }
            catch (Exception e){

            }
            if (!_error) {
                try {
                    // The reply must carry a numeric "error" key even on success. A missing key
                    // throws JSONException into the JSON handler, and non-numeric text throws
                    // NumberFormatException into the generic one. For example, error "1" with
                    // error_msg "Reclassing" swaps in ReclassCharFragment, and the success check
                    // below still runs afterwards.
                    if (Integer.parseInt(json.getString(KEY_ERROR)) == 1) {
                        try {
                            String errMsg = json.getString("error_msg");
                            if (errMsg.equalsIgnoreCase("Reclassing")) {
                                pDialog.dismiss();
                                ReclassCharFragment fragment = new ReclassCharFragment();
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment).commit();

                            }
                        } catch (Exception e) {

                        }
                    }

                    // A missing "success" key throws JSONException, so reaching the next line
                    // means the key exists.
                    if (json.getString(KEY_SUCCESS) != null) {
                        alert.setText("");
                        String res = json.getString(KEY_SUCCESS);

                        // The error code picks the message when success is not 1: "2" shows user
                        // exists, "3" shows invalid email, and any other value shows error_msg.
                        String err = json.getString(KEY_ERROR);
                        if (Integer.parseInt(res) == 1) {
                            pDialog.setTitle("Getting Data");
                            pDialog.setMessage("Loading Info");
                            JSONObject json_user = json.getJSONObject("user");

                            pDialog.dismiss();
                            // The shared application object that caches values for use outside
                            // this fragment.
                            GlobalClass globalClass = (GlobalClass) ctx;
                            MCrypt mcrypt = new MCrypt();

                            // Each field of json_user arrives encrypted and is decrypted one at a
                            // time. A failure part way through leaves the earlier views filled and
                            // lands in the generic handler.
                            String charactername = new String(mcrypt.decrypt(json_user.getString("charactername")));
                            TextView headerLabel = (TextView) rootView.findViewById(R.id.txtHeadingLabel);
                            headerLabel.setText("Your Status, " + charactername + ":");
                            String value;
                            TextView txtlevel = (TextView) rootView.findViewById(R.id.txtLevelValue);
                            value = new String(mcrypt.decrypt(json_user.getString("level")));
                            txtlevel.setText(value);
                            // Trimmed before parsing, so " 12 " is stored as level 12; the text
                            // view keeps the untrimmed text.
                            globalClass.setMyLevel(Integer.valueOf(value.trim()));

                            TextView txtXP = (TextView) rootView.findViewById(R.id.txtXPValue);
                            value = new String(mcrypt.decrypt(json_user.getString("xp")));
                            txtXP.setText(value);


                            TextView txtClass = (TextView) rootView.findViewById(R.id.txtClassValue);
                            value = new String(mcrypt.decrypt(json_user.getString("class")));
                            txtClass.setText(value);

                            TextView txtGender = (TextView) rootView.findViewById(R.id.txtGenderValue);
                            value = new String(mcrypt.decrypt(json_user.getString("gender")));
                            txtGender.setText(value);

                            TextView txtHP = (TextView) rootView.findViewById(R.id.txtHPValue);
                            value = new String(mcrypt.decrypt(json_user.getString("hptext")));
                            txtHP.setText(value);

                            TextView txtMP = (TextView) rootView.findViewById(R.id.txtMPValue);
                            value = new String(mcrypt.decrypt(json_user.getString("mptext")));
                            txtMP.setText(value);

                            TextView txtWeapon = (TextView) rootView.findViewById(R.id.txtWeaponValue);
                            value = new String(mcrypt.decrypt(json_user.getString("weapon")));
                            txtWeapon.setText(value);

                            TextView txtArmour = (TextView) rootView.findViewById(R.id.txtArmourValue);
                            value = new String(mcrypt.decrypt(json_user.getString("armour")));
                            txtArmour.setText(value);

                            TextView txtAttack = (TextView) rootView.findViewById(R.id.txtAttackValue);
                            value = new String(mcrypt.decrypt(json_user.getString("attack")));
                            txtAttack.setText(value);

                            TextView txtDefense = (TextView) rootView.findViewById(R.id.txtDefenseValue);
                            value = new String(mcrypt.decrypt(json_user.getString("defense")));
                            txtDefense.setText(value);

                            TextView txtGoldHand = (TextView) rootView.findViewById(R.id.txtGoldHandValue);
                            value = new String(mcrypt.decrypt(json_user.getString("gold")));
                            txtGoldHand.setText(value);
                            // Gold is parsed as a Long and trimmed the same way, so "1500 " is
                            // cached as 1500.
                            globalClass.setMyGoldOnHand(Long.valueOf(value.trim()));

                            TextView txtGoldBank = (TextView) rootView.findViewById(R.id.txtGoldBankValue);
                            value = new String(mcrypt.decrypt(json_user.getString("bank")));
                            txtGoldBank.setText(value);

                            TextView txtCharm = (TextView) rootView.findViewById(R.id.txtCharmValue);
                            value = new String(mcrypt.decrypt(json_user.getString("charm")));
                            txtCharm.setText(value);

                            TextView txtFF = (TextView) rootView.findViewById(R.id.txtFFValue);
                            // Kept in its own variable because it later decides whether the Forest
                            // Fight button is shown.
                            String forestFights = new String(mcrypt.decrypt(json_user.getString("ff")));
                            txtFF.setText(forestFights);

                            TextView txtPK = (TextView) rootView.findViewById(R.id.txtPKValue);
                            value = new String(mcrypt.decrypt(json_user.getString("pk")));
                            txtPK.setText(value);

                            TextView txtMK = (TextView) rootView.findViewById(R.id.txtMKValue);
                            value = new String(mcrypt.decrypt(json_user.getString("mk")));
                            txtMK.setText(value);

                            JSONObject json_spells = json.getJSONObject("userspells");

                            Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
                            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                            // Utils.getSpellsList turns the userspells object into entries split
                            // on '#' below.
                            List<String> listSpells = Utils.getSpellsList(json_spells);
                            // Gets the same names as the adapter so GlobalClass holds exactly what
                            // the spinner shows.
                            List<String> spellNames = new ArrayList<String>();
                            if (listSpells.size() > 0) {
                                // Each spell entry is "id#name"; only the name is shown
                                for (String spellEntry : listSpells) {
                                    // An entry with no '#' makes spellParts[1] throw
                                    // ArrayIndexOutOfBoundsException. That is caught by the
                                    // generic handler, which shows "Exception: ..." in the alert.
                                    String[] spellParts = spellEntry.split("#");
                                    dataAdapter.add(spellParts[1]);
                                    spellNames.add(spellParts[1]);
                                }
                                spinner.setAdapter(dataAdapter);
                                globalClass.setUserSpells(spellNames);
                            } else {
                                // An empty list replaces any spells cached by an earlier load, and
                                // the spinner is hidden.
                                globalClass.setUserSpells(new ArrayList<String>());
                                spinner.setVisibility(View.GONE);
                            }
                            // getJSONArray throws JSONException if the reply has no "characters"
                            // array.
                            globalClass.setCharacter(Utils.getCharactersList(json.getJSONArray("characters")));
                            // Parsed as a float after trimming: "3" gives 3.0 and shows the
                            // button; "0" hides it. Visibility is set in both branches so a reload
                            // never leaves a stale state.
                            if (Float.valueOf(forestFights.trim())>0) {
                                Button btnFF = (Button) rootView.findViewById(R.id.btnFF);
                                btnFF.setVisibility(View.VISIBLE);
                                btnFF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping replaces this fragment in R.id.container with
                                        // the forest fight screen.
                                        ForestFightFragment fragment = new ForestFightFragment();
                                        getFragmentManager().beginTransaction()
                                                .replace(R.id.container, fragment).commit();
                                    }
                                });
                            }
                            else{
                                Button btnFF = (Button) rootView.findViewById(R.id.btnFF);
                                btnFF.setVisibility(View.GONE);
                            }

                            // Reads the level back from the text view; parseFloat ignores
                            // surrounding whitespace, so only level 25 shows the Manticore button.
                            // There is no else branch, so otherwise the button keeps its layout
                            // visibility.
                            if (Float.parseFloat(txtlevel.getText().toString())==25) {
                                Button btnManticore = (Button) rootView.findViewById(R.id.btnManticore);
                                btnManticore.setVisibility(View.VISIBLE);
                                btnManticore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asks for confirmation first; Yes swaps in
                                        // ManticoreFragment, and No only closes the dialog.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle("Maticore");
                                        builder.setMessage("Do you want to attack the Manticore?");
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ManticoreFragment fragment = new ManticoreFragment();
                                                getFragmentManager().beginTransaction()
                                                        .replace(R.id.container, fragment).commit();
                                            }
                                        });
                                        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.show();

                                    }
                                });
                            }

                            UpdateFirebaseUserLocation firebase = new UpdateFirebaseUserLocation();
                            // XP is read back from its text view; Float.valueOf trims, so "340 "
                            // becomes 340.0.
                            String temp = txtXP.getText().toString().trim();
                            float xp = Float.valueOf(temp);
                            // The server's decrypted username replaces the value from onCreateView
                            // and keys the location update.
                            temp = new String(mcrypt.decrypt(json_user.getString("username")));
                            username = temp.trim();
                            // Bundles the character name, XP and the fixed location label for the
                            // presence record.
                            OnlineList onlineList = new OnlineList(charactername.trim(),xp,"Great Forest");
                            // The record is keyed by the session's version and the trimmed
                            // username.
                            firebase.InsertUpdate(_equinoxVersion,username.trim(),onlineList);

                        } else if (Integer.parseInt(err) == 2) {
                            pDialog.dismiss();
                            // The progress dialog is dismissed before the message is shown, as in
                            // every failure branch.
                            alert.setText("User already exists");
                        } else if (Integer.parseInt(err) == 3) {
                            pDialog.dismiss();
                            alert.setText("Invalid Email id");
                        } else {
                            pDialog.dismiss();
                            alert.setText(json.getString("error_msg"));
                        }

                    } else {
                        pDialog.dismiss();
                        // Shown when "success" is present but the branch is not taken by the chain
                        // above.
                        alert.setText("Error occured in registration");
                    }
                } catch (JSONException e) {
                    // Checked before the generic handler because JSONException is the more
                    // specific type. Both handlers send a crash report, dismiss the dialog and
                    // show the exception text in the alert.
                    new CrashReport(ctx)
                            .SendCrashReport(Log.getStackTraceString(e));
                    e.printStackTrace();
                    pDialog.dismiss();
                    alert.setText("JSON Expcetion: "+e.toString());
                } catch (Exception e) {
                    // Catches parse and decrypt failures and any other runtime error left from the
                    // steps above, including the spell split described above.
                    new CrashReport(ctx)
                            .SendCrashReport(Log.getStackTraceString(e));
                    e.printStackTrace();
                    pDialog.dismiss();
                    alert.setText("Exception: "+e.toString());
                }
            }
        }
    }
}
