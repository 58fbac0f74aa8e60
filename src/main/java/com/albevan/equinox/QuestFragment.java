/*
 * Runs one quest battle screen. On creation it either asks the server to start a quest or, when a
 * saved instance state is present, rebuilds the fight from the serialized character, opponent,
 * battle and attack state. ProcessQuest gets the battle data, builds a TravelCharacter, the first
 * opponent and a TravelBattle, and then wires the attack, special, spell and run buttons to that
 * battle. After every move, ValidateButtons reads the status in the returned AttackOptions and
 * either keeps the attack buttons or hides them and offers a next-monster button.
 * ProcessUpdateSpecialAbilities reports remaining special counts and current HP/MP, while
 * ProcessUpdateServerStats reports how the quest ended and writes the decrypted gold and level
 * into GlobalClass.
 */
package com.albevan.equinox;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.MonsterLevelValues;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fight state in fields shared by the button handlers and the three tasks; a non-null
 * myCharacter marks a fight that is already under way.
 */
public class QuestFragment extends BaseFragment {

    Context ctx;
    View rootView;

    /**
     * Player side of the fight, built from the server's battle data; its MonstersLeft,
     * PowerAttacks, StealAttacks and PrayerAttacks values decide which buttons are shown.
     */
    TravelCharacter myCharacter;
    /**
     * Opponent built from the server's battle data; ProcessUpdateServerStats reads its name, Gold,
     * XP and AHP for the end-of-fight report.
     */
    Character opCharacter;
    Character meInfo, opInfo;
    /**
     * Engine that every button calls; each call returns a fresh AttackOptions that replaces
     * myAttackOptions.
     */
    TravelBattle newBattle;
    /**
     * Result of the latest move; its attackStatus chooses the buttons and the server endpoint, and
     * its Message is shown in alert.
     */
    AttackOptions myAttackOptions;

    /**
     * Looked up lazily in ProcessQuest.onPostExecute, so anything that writes to it must run after
     * that point.
     */
    TextView alert;

    MCrypt mcrypt = new MCrypt();

    /**
     * Spell names taken from GlobalClass; an empty list hides the spell rows and skips the cast
     * button setup.
     */
    List<String> mySpells = new ArrayList<String>();

    String currentAttackType = "start";

    /**
     * Key under which the server's JSON reports success; ProcessQuest requires it to parse as the
     * integer 1, while the other tasks only need it to be present.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    /**
     * Stores the four fight objects under the keys onCreateView reads back; after a restore, the
     * non-null myCharacter makes ProcessQuest skip the server call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("myCharacter", myCharacter);
        outState.putSerializable("opCharacter", opCharacter);
        outState.putSerializable("newBattle", newBattle);
        outState.putSerializable("myAttackOptions", myAttackOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context must be the GlobalClass instance, because it is cast to that
        // type here and in the stats task to reach spells, gold and level.
        ctx = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_quest_battle, container, false);

        // Restores the fight from the same keys that onSaveInstanceState wrote; with no bundle,
        // the fields stay null and a new battle is requested.
        if (savedInstanceState != null) {
            myCharacter = (TravelCharacter) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (TravelBattle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        }
        mySpells = ((GlobalClass) ctx).getUserSpells();

        // Each spell name becomes one spinner entry, in list order; the cast handler later looks
        // up the selected name in the database.
        if (!mySpells.isEmpty()) {

            //Setup the spinner
            Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            for (String spell : mySpells) {
                spinnerArrayAdapter.add(spell);
            }

            spinner.setAdapter(spinnerArrayAdapter);

            //Show Rows
            rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
        }

        getActivity().setTitle("Quest");

        // Starts the start-or-resume task; the view is returned at once and is filled in when the
        // task finishes.
        new ProcessQuest().execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Quest");
    }


    /**
     * Sends the player's remaining power, steal and prayer counts and current AHP and AMP to the
     * server. It is started from the special and spell handlers only after the battle has applied
     * the move, so it reads the values as they stand after that move.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        String equinoxVersion = "";
        String username = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject jObject = null;

            //Update the server
            GamePages gp = new GamePages();

            // If reading the session fails, a crash report is sent and the request still goes out
            // with an empty username and version.
            try {
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();

                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

            } catch (Exception e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                username = "";
                equinoxVersion = "";
            }

            // The myCharacter fields are read on the background thread when the task runs, not at
            // the moment the task was started.
            jObject = gp.updateSpecialAbilities(equinoxVersion,
                    username,
                    myCharacter.PowerAttacks,
                    myCharacter.StealAttacks,
                    myCharacter.PrayerAttacks,
                    myCharacter.AHP,
                    myCharacter.AMP
            );

            return jObject;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // The reply is only checked for a success key; a missing key or a null reply is
                // caught and printed, and nothing in the fragment changes.
                json.getString(KEY_SUCCESS);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Reports how the fight ended and takes back the player's new gold and level; ValidateButtons
     * starts it only when the player ran, died, or beat the opponent with no monsters left.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        String equinoxVersion = "";
        String username = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject jObject = null;

            GamePages gp = new GamePages();

            try {
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();

                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

            } catch (Exception e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                username = "";
                equinoxVersion = "";
            }

            // Ran and IDied send only the two names. Any other status, which from ValidateButtons
            // can only be OPDied on the last monster, is reported as a victory with the opponent's
            // gold, XP and AHP and the player's AMP and AHP.
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                jObject = gp.finishRunBattle(equinoxVersion, username, "Quest",
                        myCharacter.name, opCharacter.name);
            } else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                jObject = gp.finishDiedBattle(equinoxVersion, username, "Quest",
                        myCharacter.name, opCharacter.name);
            } else {
                jObject = gp.finishDefeatedBattle(equinoxVersion, username,
                        "Quest", opCharacter.name, myCharacter.AMP,
                        myCharacter.AHP, opCharacter.Gold, opCharacter.XP,
                        opCharacter.AHP, myCharacter.name);

            }

            return jObject;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // getString throws on a missing key, so a reply without success goes to the outer
                // catch and nothing is updated.
                if (json.getString(KEY_SUCCESS) != null) {
                    try {
                        //1). Update Gold/Level
                        JSONObject json_user = json.getJSONObject("user");

                        /**
                         * I. update my GOLD
                         **/
                        MCrypt mcrypt = new MCrypt();

                        String encrypted_gold = json_user.getString("gold");
                        // Gold arrives encrypted. The decrypted text is trimmed before parsing
                        // because trim drops surrounding characters at or below a space, which
                        // Long.valueOf would otherwise reject.
                        Long gold = Long.valueOf((new String(mcrypt.decrypt(encrypted_gold))).trim());

                        GlobalClass gc = (GlobalClass) ctx;
                        gc.setMyGoldOnHand(gold);

                        /**
                         * II. update my LEVEL
                         **/
                        String encrypted_level = json_user.getString("level");
                        // Uses the same decrypt, trim and parse path as gold. If gold fails to
                        // parse, the inner catch skips this step and the message step as well.
                        int new_level = Integer.valueOf((new String(mcrypt.decrypt(encrypted_level))).trim());

                        gc.setMyLevel(new_level);

                        /**
                         * III. update Victory/Defeat message
                         **/

                        String server_msg;

                        server_msg = json.getString("msg").trim();
                        // An empty msg leaves the battle's own end message in alert.
                        if (!server_msg.isEmpty()) {
                            alert.setText(Html.fromHtml(server_msg));
                        }

                    } catch (Exception e) {
                        //we tried to update gold/level/alert and possibly failed.
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }


    /**
     * Starts or resumes the quest: it shows a progress dialog, gets the battle data unless a fight
     * was restored, then builds the buttons. Its helper methods are members of this task, so every
     * button handler reaches this task's pDialog.
     */
    private class ProcessQuest extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable and is dismissed on each outcome of onPostExecute: after
            // StartNewBattle, after a restore, or on error.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject jObject = null;

            //Retrieve the identity of the user

            String username = "";
            String equinoxVersion = "";

            GamePages gp = new GamePages();

            try {
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();

                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

            } catch (Exception e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                username = "";
                equinoxVersion = "";
            }

            if (myCharacter != null) // a restored quest goes on: the server has started it already
                return new JSONObject(Collections.singletonMap(KEY_SUCCESS, "1"));
            // The server builds the quest and returns the battledata object that StartNewBattle
            // reads.
            jObject = gp.startBattle(equinoxVersion,
                    username, "Quest");

            return jObject;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {

                // Looked up here, before any branch, because both the battle code and the error
                // paths write to it.
                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtContent);
                }

                // A non-numeric success value throws NumberFormatException and lands in the
                // general catch; any number other than 1 shows the error text.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    // A null myCharacter means no fight was restored, so one is built from the
                    // reply; otherwise the saved state is shown again.
                    if (myCharacter == null) {
                        StartNewBattle(json);
                        SetupAttackButtons();
                    } else {
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        // A restored fight that was still running gets its attack buttons back.
                        if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain
                                || myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                            SetupAttackButtons();
                        } else { // the fight was over, and sent to the server if it ended the quest, before it was saved
                            ShowContinueOnlyButton();
                        }
                        pDialog.dismiss();
                    }
                } else {
                    alert.setText(Html.fromHtml("<b>Error !</b>"));
                    pDialog.dismiss();
                }

            } catch (JSONException e) {
                // Both catches send a crash report, dismiss the dialog and show the exception text
                // in alert, so a failure does not leave the dialog covering the screen.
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

        /**
         * Closes the fight's input by hiding every attack, run and spell control. It then shows
         * the next-monster button only when the player won and MonstersLeft is above zero; Ran and
         * IDied both hide it, so the quest ends on screen.
         */
        protected void ShowContinueOnlyButton() {
            rootView.findViewById(R.id.btnAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPowerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnStealAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPrayerAttack).setVisibility(View.GONE);

            rootView.findViewById(R.id.btnRun).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            //Principal battle over button
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);

            } else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);

            } else {
                //Determine if there is another(s) Monster(s)
                if (myCharacter.MonstersLeft > 0) {
                    //Update Button
                    rootView.findViewById(R.id.btnNextMonster).setVisibility(View.VISIBLE);
                    ObjectAnimator anim;
                    Button btnMonster = (Button) rootView.findViewById(R.id.btnNextMonster);
                    // Runs the flipping animator on the button with its duration set to 500 ms,
                    // overriding whatever the resource declares.
                    anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
                    anim.setTarget(btnMonster);
                    anim.setDuration(500);
                    anim.start();
                    //Setup Behaviour for Monster Button
                    btnMonster.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //A.  Create new monster
                            DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                            Cursor c = db.getNewMonster();

                            // A new GlobalClass is created here just to call getMonsterValue; it
                            // is not the application instance.
                            GlobalClass gc = new GlobalClass();
                            MonsterLevelValues mlv = gc.getMonsterValue(myCharacter.Level);

                            // Columns are read by position: 1 is the name and 2, 3 and 4 are base
                            // hitpoints, attack and defense, each parsed from text as an integer.
                            c.moveToFirst();
                            String temp_name = c.getString(1);
                            int temp_hitpoints = Integer.parseInt(c.getString(2)) * mlv.hitpointsMulitplier;
                            // Current and total hitpoints get the same value, so the monster
                            // starts at full health.
                            int temp_tHP = Integer.parseInt(c.getString(2)) * mlv.hitpointsMulitplier;
                            int temp_attack = Integer.parseInt(c.getString(3)) * mlv.attackMulitplier;
                            int temp_defense = Integer.parseInt(c.getString(4)) * mlv.defenseMulitplier;


                            //Now create Character
                            Character newMonster = new Character(
                                    temp_name,
                                    temp_hitpoints,
                                    temp_tHP,
                                    temp_attack,
                                    temp_defense,
                                    0, 0, //AMP, TMP
                                    0.0f, 0.0f,
                                    myCharacter.Level,
                                    0, 0, 0
                            );

                            // SetupNextAttack receives the player and the new monster and returns
                            // the opening AttackOptions, whose message and status the following
                            // lines use to rebuild the fight controls.
                            myAttackOptions = newBattle.SetupNextAttack(myCharacter, newMonster);

                            alert.setText(Html.fromHtml(myAttackOptions.Message));

                            SetupAttackButtons();

                            pDialog.dismiss();

                        }
                    });

                } else {
                    rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);
                }

            }

        }

        /**
         * Shows and wires the controls for an ongoing fight. Each call replaces the listeners set
         * by the previous call, so calling it after every move leaves one handler per button.
         * Special buttons appear only while their count is above zero, and their labels show the
         * count as it is at this call.
         */
        protected void SetupAttackButtons() {

            //Attack Button
            Button btnAttack = (Button) rootView.findViewById(R.id.btnAttack);

            btnAttack.setVisibility(View.VISIBLE);

            // perform on click
            btnAttack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //1. Do Attack
                    myAttackOptions = newBattle.Attack();

                    //2. Update Message
                    alert.setText(Html.fromHtml(myAttackOptions.Message));

                    //3. Validate Buttons
                    ValidateButtons();

                    pDialog.dismiss();
                }
            });

            //PowerAttack Button
            Button btnPowerAttack = (Button) rootView.findViewById(R.id.btnPowerAttack);

            // With PowerAttacks at 2 the label reads Power Attack(2); at 0 the button is hidden.
            if (myCharacter.PowerAttacks > 0) {
                btnPowerAttack.setVisibility(View.VISIBLE);
                btnPowerAttack.setText("Power Attack(" + myCharacter.PowerAttacks + ")");

                // perform on click
                btnPowerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //1. Do Attack
                        myAttackOptions = newBattle.PowerAttack();

                        //1.1 Update the server
                        new ProcessUpdateSpecialAbilities().execute();

                        //2. Update Message
                        alert.setText(Html.fromHtml(myAttackOptions.Message));

                        //3. Validate Buttons
                        ValidateButtons();

                        pDialog.dismiss();
                    }
                });

            } else {
                btnPowerAttack.setVisibility(View.GONE);
            }

            //StealAttack Button
            Button btnStealAttack = (Button) rootView.findViewById(R.id.btnStealAttack);

            if (myCharacter.StealAttacks > 0) {
                btnStealAttack.setVisibility(View.VISIBLE);
                btnStealAttack.setText("Steal Attack(" + myCharacter.StealAttacks + ")");

                // perform on click
                btnStealAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //1. Do Attack
                        myAttackOptions = newBattle.StealAttack();

                        //1.1 Update the server
                        new ProcessUpdateSpecialAbilities().execute();

                        //2. Update Message
                        alert.setText(Html.fromHtml(myAttackOptions.Message));

                        //3. Validate Buttons
                        ValidateButtons();

                        pDialog.dismiss();
                    }
                });

            } else {
                btnStealAttack.setVisibility(View.GONE);
            }

            //PrayerAttack Button
            Button btnPrayerAttack = (Button) rootView.findViewById(R.id.btnPrayerAttack);

            if (myCharacter.PrayerAttacks > 0) {
                btnPrayerAttack.setVisibility(View.VISIBLE);
                btnPrayerAttack.setText("Prayer Attack(" + myCharacter.PrayerAttacks + ")");

                // perform on click
                btnPrayerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //1. Do Attack
                        myAttackOptions = newBattle.PrayerAttack();

                        //1.1 Update the server
                        new ProcessUpdateSpecialAbilities().execute();

                        //2. Update Message
                        alert.setText(Html.fromHtml(myAttackOptions.Message));

                        //3. Validate Buttons
                        ValidateButtons();

                        pDialog.dismiss();
                    }
                });

            } else {
                btnPrayerAttack.setVisibility(View.GONE);
            }

            //SpellAttack Buttons
            if (!mySpells.isEmpty()) {
                Button btnCast = (Button) rootView.findViewById(R.id.btnCast);
                rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
                btnCast.setVisibility(View.VISIBLE);

                btnCast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //1. Get selected spell from list
                        Spinner spellSpinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        // The spinner was filled from the same non-empty mySpells list that guards
                        // this block, so an item is selected.
                        String selectedSpellName = spellSpinner.getSelectedItem().toString();

                        //2. Retrieve its information
                        DatabaseHelper dbh = DatabaseHelper.getInstance(ctx);
                        dbh.getWritableDatabase();

                        try {
                            // Spell cost, damage and stat type come from the local database row
                            // for that name. Any failure, such as no matching row, is printed and
                            // the dialog dismissed, and the buttons stay as they were.
                            Cursor c = dbh.getSpellInfo(selectedSpellName);
                            c.moveToFirst();

                            int valueMPRequired = c.getInt(c.getColumnIndex("MP_Required"));
                            int valueDamage = c.getInt(c.getColumnIndex("Damage"));
                            int valuestatType = c.getInt(c.getColumnIndex("statType"));
                            c.close();

                            //1. Do Attack
                            myAttackOptions = newBattle.SpellAttack(
                                    selectedSpellName, valueMPRequired,
                                    valueDamage, valuestatType);

                            //1.1 Update the server
                            new ProcessUpdateSpecialAbilities().execute();

                            //2. Update Message
                            alert.setText(Html.fromHtml(myAttackOptions.Message));

                            //4. Validate Buttons
                            //Check for low MP message first
                            if (myAttackOptions.Message.toLowerCase().contains("you require")) {
                                // A message containing "you require" marks a cast refused for lack
                                // of MP, so the attack buttons are rebuilt directly instead of
                                // going through the status check.
                                SetupAttackButtons();
                            } else {
                                ValidateButtons();
                            }


                            pDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                        }

                    }
                });

            }


            //Next Monster Button
            rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);

            //Run Button
            Button btnRun = (Button) rootView.findViewById(R.id.btnRun);

            // Run is offered throughout a fight. It passes through ValidateButtons like any other
            // move, where the Ran status reports the end to the server and hides the attack
            // controls.
            btnRun.setVisibility(View.VISIBLE);

            // perform on click
            btnRun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //1. Do Run
                    myAttackOptions = newBattle.Run("");

                    //2. Update Message
                    alert.setText(Html.fromHtml(myAttackOptions.Message));

                    //3. Validate Buttons
                    ValidateButtons();

                    pDialog.dismiss();
                }
            });
        }

        /**
         * Maps the latest status to the next screen state. AttackAgain and StartAttack keep the
         * fight going, while Ran and IDied report to the server and end the fight. OPDied reports
         * to the server only when MonstersLeft is 0; with monsters left it just offers the
         * next-monster button. For example, beating a monster with MonstersLeft at 2 shows the
         * button and sends nothing, while the same win at 0 sends finishDefeatedBattle.
         */
        protected void ValidateButtons() {
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain) {
                SetupAttackButtons();

            } else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                SetupAttackButtons();

            } else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                //Update server stats
                new ProcessUpdateServerStats().execute();

                ShowContinueOnlyButton();
            } else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                //Update server stats
                new ProcessUpdateServerStats().execute();

                ShowContinueOnlyButton();
            }

            // This check runs for every status but acts only on OPDied, which none of the earlier
            // branches handle, so the two parts never both fire.
            if (myCharacter.MonstersLeft == 0) {
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied) {
                    //Update server stats
                    new ProcessUpdateServerStats().execute();

                    ShowContinueOnlyButton();
                }
            } else {
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied) {
                    ShowContinueOnlyButton();
                }
            }

        }

        /**
         * Reads every field from the reply's battledata object; a missing or non-numeric field
         * throws JSONException, which ProcessQuest turns into an error message. The character,
         * opponent and AttackOptions are then tied together in a TravelBattle, and the result of
         * its SetupAttack replaces myAttackOptions.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject json_battleData = json.getJSONObject("battledata");

            String temp_name = json_battleData.getString("myName");
            int temp_AHP = json_battleData.getInt("myAHP");
            int temp_THP = json_battleData.getInt("myTHP");
            int temp_Attack = json_battleData.getInt("myAttack");
            int temp_Defense = json_battleData.getInt("myDefense");
            int temp_AMP = json_battleData.getInt("myAMP");
            int temp_TMP = json_battleData.getInt("myTMP");
            int temp_Gold = json_battleData.getInt("myGold");
            int temp_XP = json_battleData.getInt("myXP");
            int temp_Level = json_battleData.getInt("myLevel");
            int temp_myPowerAttacks = json_battleData.getInt("myPowerAttacks");
            int temp_myStealAttacks = json_battleData.getInt("myStealAttacks");
            int temp_myPrayerAttacks = json_battleData.getInt("myPrayerAttacks");

            String temp_opName = json_battleData.getString("opName");
            int temp_opAHP = json_battleData.getInt("opAHP");
            int temp_opTHP = json_battleData.getInt("opTHP");
            int temp_opAttack = json_battleData.getInt("opAttack");
            int temp_opDefense = json_battleData.getInt("opDefense");
            int temp_opGold = json_battleData.getInt("opGold");
            int temp_opXP = json_battleData.getInt("opXP");

            int temp_monstersLeft = json_battleData.getInt("monstersLeft");

            //Create Character
            myCharacter = new TravelCharacter(
                    temp_name, temp_AHP, temp_THP, temp_Attack, temp_Defense,
                    temp_AMP, temp_TMP, temp_Gold, temp_XP, temp_Level,
                    temp_myPowerAttacks, temp_myStealAttacks, temp_myPrayerAttacks,
                    temp_monstersLeft
            );

            opCharacter = new Character(
                    temp_opName, temp_opAHP, temp_opTHP, temp_opAttack, temp_opDefense,
                    temp_opGold, temp_opXP
            );

            // 0. create AttackOptions
            myAttackOptions = new AttackOptions();
            // BattleType is set before the battle is built, because the TravelBattle receives this
            // object.
            myAttackOptions.BattleType = "Quest";

            // 1. create a new fight
            newBattle = new TravelBattle(myCharacter, opCharacter, myAttackOptions, "Quest");

            // 2. setup the first attack
            myAttackOptions = newBattle.SetupAttack();

            // 3. Update the text
            alert.setText(Html.fromHtml(myAttackOptions.Message));

            // Closes the dialog that ProcessQuest opened; SetupAttackButtons runs after this
            // method returns.
            pDialog.dismiss();
        }


    }


}
