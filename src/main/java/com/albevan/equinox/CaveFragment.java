/*
 * Runs a cave fight on screen. On creation it asks the server to start a cave battle, or resumes
 * one saved in the instance state. It builds the player and monster from the returned battle data
 * and passes each button press to a TravelBattle, whose AttackOptions result decides which buttons
 * show next. The fields myCharacter, opCharacter, newBattle and myAttackOptions are the shared
 * state that every inner task and click handler reads and replaces. Special attacks and spells
 * send the player's remaining ability counts, AHP and AMP to the server in the background. A run,
 * a death or the last monster's defeat sends the cave result, and the reply updates gold and level
 * on the application object.
 */
package com.albevan.equinox;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
 * Most of the screen's work happens inside ProcessCave: that task, started from onCreateView,
 * loads the battle and installs every button listener, so all later clicks run through its methods
 * and its progress dialog.
 */
public class CaveFragment  extends BaseFragment{

    MCrypt mcrypt = new  MCrypt();
    /**
     * Replaced in onCreateView by the user's spells; whether it is empty decides if the spell
     * controls are shown.
     */
    List<String> mySpells = new ArrayList<String>();

    /**
     * Response key that ProcessCave parses as an integer and the other two tasks only read.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    Context ctx;
    TextView alert;
    View rootView;
    Character meInfo;
    Character opInfo;

    /**
     * Player state for the whole cave. It is null until ProcessCave builds it from server data or
     * onCreateView restores it, and a non-null value is what makes ProcessCave skip starting a
     * battle.
     */
    TravelCharacter myCharacter;
    /**
     * First monster from the server's battle data; the finish report reads its name, Gold, XP and
     * AHP.
     */
    Character opCharacter;
    /**
     * Result of the latest battle action: its attackStatus picks the next buttons and its Message
     * is shown in alert.
     */
    AttackOptions myAttackOptions;
    /**
     * Battle engine that every button calls; it is built with the characters and options it works
     * on.
     */
    TravelBattle newBattle;
    String currentAttackType = "start";

    /**
     * Saves the four battle objects under the same keys onCreateView reads, so a recreated
     * fragment resumes the fight instead of starting a new server battle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("myCharacter", myCharacter);
        outState.putSerializable("opCharacter", opCharacter);
        outState.putSerializable("newBattle", newBattle);
        outState.putSerializable("myAttackOptions", myAttackOptions);
    }
    /**
     * Sends the cave outcome to the server once a fight ends the cave (run, death or last monster
     * killed), then applies the returned gold and level.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        public ProcessUpdateServerStats() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Chooses the finish call from attackStatus. Ran and IDied send only the names; any other
         * status is reported as a defeated monster and also sends the player's AMP and AHP and the
         * opponent's Gold, XP and AHP.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gp = new GamePages();
            JSONObject json = null;

            String username = "";
            String equinoxVersion = "";
            // If reading the session fails, a crash report with the stack trace is sent and the
            // call still goes ahead with empty username and version strings.
            try
            {

                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();

                username = user.get("username");

                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(ex));
            }
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran)
            {
                json = gp.finishRunBattle(equinoxVersion, username, "Cave", myCharacter.name, opCharacter.name);
            }
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied)
            {
                json = gp.finishDiedBattle(equinoxVersion, username, "Cave", myCharacter.name, opCharacter.name);
            }
            else
            {
                json = gp.finishDefeatedBattle(equinoxVersion, username, "Cave", opCharacter.name, myCharacter.AMP, myCharacter.AHP, opCharacter.Gold, opCharacter.XP, opCharacter.AHP, myCharacter.name);
            }
            return json;

        }
        /**
         * Applies the server reply on the UI thread; a null reply or a missing success key throws
         * and is only printed, leaving the global values as they were.
         */
        protected void onPostExecute(JSONObject json) {

            try {
                String tmp = json.getString(KEY_SUCCESS);
                if(tmp != null)
                {
                    try
                    {
                        // Gold and level come back as encrypted strings; each is decrypted,
                        // trimmed and parsed. Gold is stored before level is parsed, so a failure
                        // on level keeps the new gold but the old level.
                        JSONObject user = json.getJSONObject("user");
                        MCrypt mycrypt = new MCrypt();

                        Long gold = Long.valueOf(new String(mycrypt.decrypt(user.getString("gold"))).trim());

                        // The application context saved in onCreateView is cast to GlobalClass, so
                        // the application object must be a GlobalClass.
                        GlobalClass globalVariable = (GlobalClass) ctx;
                        globalVariable.setMyGoldOnHand(gold);
                        int level = Integer.valueOf(new String(mycrypt.decrypt(user.getString("level"))).trim());
                        globalVariable.setMyLevel(level);

                        // The message is rendered as HTML; an empty one leaves the previous battle
                        // text on screen.
                        String msg = json.getString("msg").trim();
                        if (!msg.isEmpty())
                            alert.setText(Html.fromHtml(msg));
                    }
                    catch(Exception ex)
                    {

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * After a special attack or spell, sends the player's remaining power, steal and prayer attack
     * counts with AHP and AMP; the reply is only checked for a success key.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        public ProcessUpdateSpecialAbilities() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gp = new GamePages();
            JSONObject json = null;

            String username = "";
            String equinoxVersion = "";
            try
            {

                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();

                username = user.get("username");

                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(ex));
            }

             // Reads myCharacter on the background thread after the click handler's battle call
             // has returned, so the values sent are the ones that call left.
             json = gp.updateSpecialAbilities(equinoxVersion, username, myCharacter.PowerAttacks, myCharacter.StealAttacks, myCharacter.PrayerAttacks, myCharacter.AHP, myCharacter.AMP);

            return json;

        }
        protected void onPostExecute(JSONObject json) {

            try {
                json.getString(KEY_SUCCESS);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Starts or resumes the cave and owns all button logic. Its progress dialog is shown before
     * the server call and dismissed by whichever path ends the load; the later dismiss calls from
     * clicks have no effect on an already dismissed dialog.
     */
    private class ProcessCave extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        public ProcessCave() {

        }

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
            GamePages gp = new GamePages();
            JSONObject json = null;

            String username = "";
            String equinoxVersion="";
            try
            {

                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
                username = user.get("username");

                    equinoxVersion = user.get("equinoxVersion");

            } catch (Exception ex) {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(ex));
            }
            String type = "Cave";
            // With a restored player no server call is made; a made-up reply with success "1"
            // sends onPostExecute down the resume branch.
            if (myCharacter != null) // a restored cave goes on: the server has started it already
                return new JSONObject(Collections.singletonMap(KEY_SUCCESS, "1"));
            json = gp.startBattle(equinoxVersion, username, type);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // alert is looked up here on first load; every click handler and the stats task
                // rely on it being set by this point.
                if (alert == null)
                    alert = (TextView) rootView.findViewById(R.id.txtContent);

                String tmp = json.getString(KEY_SUCCESS);
                // success is parsed as an integer: "1" continues, "0" shows the error text, and a
                // non-numeric value throws NumberFormatException into the general catch below.
                if(Integer.parseInt(tmp) == 1){

                    if (myCharacter == null) {
                        StartNewBattle(json);
                        SetupAttackButtons();
                    }
                    else
                    {
                        // On resume the saved message is shown again and the buttons are rebuilt
                        // from the saved attackStatus.
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain
                                || myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack)
                            SetupAttackButtons();
                        else // the fight was over, and sent to the server if it ended the cave, before it was saved
                            ShowContinueOnlyButton();
                        pDialog.dismiss();
                    }
                }else{
                    alert.setText(Html.fromHtml("<b>Error !</b>"));
                    pDialog.dismiss();
                }
            } catch (JSONException e) {

                // JSON errors, such as a missing battledata field, are reported and their text is
                // shown in the alert.
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            }
            catch (Exception e)
            {
                CrashReport crash = new CrashReport(getActivity().getApplicationContext());
                crash.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }
        /**
         * Ends a fight: it hides every attack button and the spell rows, then shows the continue
         * button only when the player neither ran nor died and monsters remain.
         */
        protected void ShowContinueOnlyButton()
        {
            Button mButton;
            mButton=(Button)rootView.findViewById(R.id.btnAttack);
            mButton.setVisibility(View.GONE);
            mButton=(Button)rootView.findViewById(R.id.btnPowerAttack);
            mButton.setVisibility(View.GONE);
            mButton=(Button)rootView.findViewById(R.id.btnStealAttack);
            mButton.setVisibility(View.GONE);
            mButton=(Button)rootView.findViewById(R.id.btnPrayerAttack);
            mButton.setVisibility(View.GONE);
            mButton=(Button)rootView.findViewById(R.id.btnRun);
            mButton.setVisibility(View.GONE);

            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);
            }
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);
            }
            else if (myCharacter.MonstersLeft > 0) {
                // Example: after a kill with MonstersLeft 2 the continue button appears; with 0 it
                // stays hidden and the cave is over.
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.VISIBLE);
                mButton = (Button) rootView.findViewById(R.id.btnNextMonster);
                // Plays the flipping animator on the button for 500 ms.
                ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
                anim.setTarget(mButton);
                anim.setDuration(500);
                anim.start();
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                        // Draws a monster row from the local database. Column 1 is the name, and
                        // columns 2, 3 and 4 are read as text and parsed for AHP/THP, attack and
                        // defense.
                        Cursor results = dbHelper.getNewMonster();

                        GlobalClass globalVariable = new GlobalClass();
                        MonsterLevelValues levelValues = globalVariable.getMonsterValue(myCharacter.Level);


                        results.moveToFirst();
                        String opName = results.getString(1);
                        // Stats are scaled by the multipliers for the player's level. For example,
                        // a column value of "20" with a hitpoint multiplier of 3 gives 60 for both
                        // opAHP and opTHP.
                        int opAHP = Integer.parseInt(results.getString(2)) * levelValues.hitpointsMulitplier;
                        int opTHP = Integer.parseInt(results.getString(2)) * levelValues.hitpointsMulitplier;
                        int opAttack = Integer.parseInt(results.getString(3)) * levelValues.attackMulitplier;
                        int opDefense = Integer.parseInt(results.getString(4)) * levelValues.defenseMulitplier;
                        // The new monster carries 0 gold and 0 XP. opCharacter is not reassigned;
                        // newMonster goes only to newBattle.SetupNextAttack.
                        Character newMonster = new Character(opName, opAHP, opTHP, opAttack, opDefense, 0, 0, 0f, 0f, myCharacter.Level, 0, 0, 0);

                        myAttackOptions = newBattle.SetupNextAttack(myCharacter, newMonster);
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        // Rebuilding the attack buttons also hides the continue button again.
                        SetupAttackButtons();
                        pDialog.dismiss();
                    }
                });
            }
            else
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);
        }
        /**
         * Shows the buttons for the next move and installs their listeners. It runs again after
         * each move that does not end the fight, so labels show fresh counts and a special attack
         * whose count reaches 0 is hidden.
         */
        protected void SetupAttackButtons()
        {
            Button mButton;
            mButton=(Button)rootView.findViewById(R.id.btnAttack);
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    // The plain attack is always offered. Each handler stores the returned
                    // options, shows their message and lets ValidateButtons choose the next view.
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                 }
            });

            mButton=(Button)rootView.findViewById(R.id.btnPowerAttack);
            // Shown only with at least one use left, with the count in the label, e.g. "Power
            // Attack(2)".
            if (myCharacter.PowerAttacks > 0) {
                mButton.setVisibility(View.VISIBLE);
                mButton.setText("Power Attack(" + String.valueOf(myCharacter.PowerAttacks) + ")");
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        // Unlike a plain attack, each special attack pushes the ability counts and
                        // AHP/AMP to the server.
                        ProcessUpdateSpecialAbilities process = new ProcessUpdateSpecialAbilities();
                        process.execute();

                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            }
             else
                mButton.setVisibility(View.GONE);

            mButton=(Button)rootView.findViewById(R.id.btnStealAttack);
            if (myCharacter.StealAttacks > 0) {
                mButton.setVisibility(View.VISIBLE);
                mButton.setText("Steal Attack(" + String.valueOf(myCharacter.StealAttacks) + ")");
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAttackOptions = newBattle.StealAttack();
                        ProcessUpdateSpecialAbilities process = new ProcessUpdateSpecialAbilities();
                        process.execute();

                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            }
            else
                mButton.setVisibility(View.GONE);

            mButton=(Button)rootView.findViewById(R.id.btnPrayerAttack);
            if (myCharacter.PrayerAttacks > 0) {
                mButton.setVisibility(View.VISIBLE);
                mButton.setText("Prayer Attack(" + String.valueOf(myCharacter.PrayerAttacks) + ")");
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PrayerAttack();

                        ProcessUpdateSpecialAbilities process = new ProcessUpdateSpecialAbilities();
                        process.execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            }
            else
                mButton.setVisibility(View.GONE);

            // The cast button and spell rows appear only when the player has spells; with none,
            // the rows keep the GONE state set in onCreateView.
            if (!mySpells.isEmpty()) {
                mButton=(Button)rootView.findViewById(R.id.btnCast);
                rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
                mButton.setVisibility(View.VISIBLE);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        // The spinner holds the spell names added in onCreateView; the chosen name
                        // is the key for the lookup below.
                        String spellName = spinner.getSelectedItem().toString();

                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                        dbHelper.getWritableDatabase();

                        try {
                            Cursor results = dbHelper.getSpellInfo(spellName);
                            results.moveToFirst();

                            // Cost, damage and stat type are read by column name from the first
                            // row, and the cursor is closed before the battle call; any exception
                            // here is only printed and the dialog dismissed.
                            int mpUsed = results.getInt(results.getColumnIndex("MP_Required"));
                            int spellDamage = results.getInt(results.getColumnIndex("Damage"));
                            int spellstatType = results.getInt(results.getColumnIndex("statType"));
                            results.close();
                            myAttackOptions = newBattle.SpellAttack(spellName, mpUsed, spellDamage, spellstatType);

                            ProcessUpdateSpecialAbilities process = new ProcessUpdateSpecialAbilities();
                            process.execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));
                            // Not enough MP: the turn was not used, so offer the attacks again
                            if (myAttackOptions.Message.toLowerCase().contains("you require"))
                                SetupAttackButtons();
                            else
                                ValidateButtons();
                            pDialog.dismiss();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                });
            }

            // The continue button is hidden whenever attacks are offered, so the two views never
            // show together.
            mButton=(Button)rootView.findViewById(R.id.btnNextMonster);
            mButton.setVisibility(View.GONE);

            mButton=(Button)rootView.findViewById(R.id.btnRun);
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Run goes through the battle engine with an empty string argument, and the
                    // returned status decides whether the fight ends.
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });
        }
        /**
         * Maps the latest status to the next view. AttackAgain and StartAttack rebuild the attack
         * buttons, and Ran and IDied report to the server and end the cave. OPDied either leads to
         * the next monster or, when none remain, reports the win.
         */
        protected void ValidateButtons()
        {
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain)
            {
                SetupAttackButtons();
            }
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack)
            {
                SetupAttackButtons();
            }
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran)
            {
                ProcessUpdateServerStats process = new ProcessUpdateServerStats();
                process.execute();
                ShowContinueOnlyButton();
            }
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied)
            {
                ProcessUpdateServerStats process = new ProcessUpdateServerStats();
                process.execute();
                ShowContinueOnlyButton();
            }
            // A defeated monster is only reported to the server after the last one in the cave
            if (myCharacter.MonstersLeft == 0)
            {
                // Example: a kill with MonstersLeft 0 sends the result and shows no continue
                // button; with MonstersLeft 3 the same kill only shows the continue button, with
                // no server call.
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied)
                {
                    ProcessUpdateServerStats process = new ProcessUpdateServerStats();
                    process.execute();
                    ShowContinueOnlyButton();
                }
            }
            else
            {
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied)
                {
                    ShowContinueOnlyButton();
                }
            }
        }
        /**
         * Builds the player, first monster and battle engine from the server's battledata object.
         * Every key is read before any field is assigned, so a missing key throws JSONException
         * and leaves myCharacter null.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject battle = json.getJSONObject("battledata");
            String myName = battle.getString("myName");
            int myAHP = battle.getInt("myAHP");
            int myTHP = battle.getInt("myTHP");
            int myAttack = battle.getInt("myAttack");
            int myDefense =  battle.getInt("myDefense");
            int myAMP = battle.getInt("myAMP");
            int myTMP = battle.getInt("myTMP");
            int myGold = battle.getInt("myGold");
            int myXP = battle.getInt("myXP");
            int myLevel = battle.getInt("myLevel");
            int myPowerAttacks = battle.getInt("myPowerAttacks");
            int myStealAttacks = battle.getInt("myStealAttacks");
            int myPrayerAttacks = battle.getInt("myPrayerAttacks");
            String opName = battle.getString("opName");
            int opAHP = battle.getInt("opAHP");
            int opTHP = battle.getInt("opTHP");
            int opAttack = battle.getInt("opAttack");
            int opDefense =  battle.getInt("opDefense");
            int opGold = battle.getInt("opGold");
            int opXP = battle.getInt("opXP");
            int monstersLeft = battle.getInt("monstersLeft");
            myCharacter = new TravelCharacter(myName, myAHP, myTHP, myAttack, myDefense, myAMP, myTMP, myGold, myXP, myLevel, myPowerAttacks, myStealAttacks, myPrayerAttacks, monstersLeft);
            opCharacter = new Character(opName, opAHP, opTHP, opAttack, opDefense, opGold, opXP);
            // The options object gets its battle type before TravelBattle is built with it, and
            // SetupAttack's return then replaces it as the current options.
            myAttackOptions = new AttackOptions();
            myAttackOptions.BattleType = "Cave";
            newBattle = new TravelBattle(myCharacter, opCharacter, myAttackOptions, "Cave");
            myAttackOptions = newBattle.SetupAttack();
            alert.setText(Html.fromHtml(myAttackOptions.Message));

            pDialog.dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ctx is the application context, which the tasks use for the session, the database and
        // the GlobalClass cast.
        ctx = getActivity().getApplicationContext();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cave_battle, container,
                false);
        // On recreation the saved battle objects are read back, and a non-null myCharacter then
        // makes ProcessCave resume instead of starting a server battle.
        if(savedInstanceState != null) {
            myCharacter = (TravelCharacter) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (TravelBattle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        }
        // Spells come from the application object, and the spinner lists them in the returned
        // order.
        mySpells = ((GlobalClass) ctx).getUserSpells();
        if (!mySpells.isEmpty()) {
            // Creating adapter for spinner
            final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            for (String spell : mySpells) {
                dataAdapter.add(spell);
            }
            spinner.setAdapter(dataAdapter);

            rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
        }
        else
        {
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
        }

        getActivity().setTitle("Cave");

        // The task runs on every view creation, including after restore, because it also installs
        // the button listeners.
        ProcessCave process = new ProcessCave();
        process.execute();
        return rootView;
    }
    /**
     * Sets the action bar title again on each resume, in addition to the activity title set in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Cave");
    }
}
