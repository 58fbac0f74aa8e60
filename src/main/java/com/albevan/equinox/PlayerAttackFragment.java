/*
 * Runs a turn-based "Player Attack" battle screen against an opponent whose name is held by the
 * application object. onCreateView fills the spell spinner, then starts ProcessPlayerAttack. That
 * task asks the server to start a battle, or, when state was restored, reports success without a
 * network call. Battle data from the server builds two Character objects and a Battle. Each button
 * press then calls one Battle action, stores the returned AttackOptions, shows its message and
 * lets ValidateButtons choose the next controls. Special attacks and spells push updated counts to
 * the server, and an ended battle reports its outcome and leaves only a Continue button.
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
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAttackFragment extends BaseFragment{
    MCrypt mcrypt = new MCrypt();
    Context ctx;
    /**
     * Replaced in onCreateView by the application's spell list; whether it is empty decides if the
     * spell rows are shown and if the cast button gets a listener.
     */
    List<String> mySpells = new ArrayList<String>();
    TextView alert;
    Character meInfo;
    Character opInfo;

    // Main Character Objects
    Character myCharacter;
    Character opCharacter;
    Battle newBattle;
    /**
     * Result of the latest Battle call: attackStatus drives which buttons appear and whether the
     * outcome is sent, and Message is the HTML shown in the alert view.
     */
    AttackOptions myAttackOptions;
    /**
     * Response key whose value must parse to the integer 1 for a request to count as successful.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    View rootView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView, or a restored screen would
        // start a fresh battle.
        outState.putSerializable("newBattle", newBattle);
        outState.putSerializable("myCharacter", myCharacter);
        outState.putSerializable("opCharacter", opCharacter);
        outState.putSerializable("myAttackOptions", myAttackOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is later cast to GlobalClass, so the app's Application class
        // must be GlobalClass or those casts throw ClassCastException.
        ctx = getActivity().getApplicationContext();
        final String title = "Player Attack";
        rootView = inflater.inflate(R.layout.fragment_battle, container, false);

        // Restoring myCharacter here is what makes ProcessPlayerAttack skip the server start call
        // and redisplay the saved battle.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            myCharacter = (Character) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (Battle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        }
        mySpells = ((GlobalClass) ctx).getUserSpells();

        // Spells are added in list order; with no spells both spell rows are hidden, and
        // SetupAttackButtons then attaches no cast listener.
        if (!mySpells.isEmpty()) {
            Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            for (String spell : mySpells) {
                adapter.add(spell);
            }

            spinner.setAdapter(adapter);
            // Show the spinner
            rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
        }else{
            // Hide the spinner
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
        }
        getActivity().setTitle(title);

        // Start the player attack battle on the server, or go on with the restored one
        new ProcessPlayerAttack().execute();

        return rootView;
    }

    @Override
    public void onResume() {
        // onCreateView sets the activity title; this also sets it on the support action bar each
        // time the fragment resumes.
        super.onResume();
        // Set title bar
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().setTitle("Player Attack");
    }

    /**
     * Reports the final outcome of a battle to the server without showing progress;
     * ValidateButtons starts it when the status becomes Ran, OPDied or IDied.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Get equinox version and user name
            GamePages gamePages = new GamePages();
            String username;
            String equinoxVersion;

            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();

                // If reading the session fails, a crash report is sent and empty strings are used,
                // so the request below is still made.
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                // Unable to read session details
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));

                equinoxVersion = "";
                username = "";
            }

            // Ran maps to finishRunBattle and IDied to finishDiedBattle; every other status falls
            // to finishDefeatedBattle, which ValidateButtons reaches only for OPDied.
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran){
                return gamePages.finishRunBattle(
                        equinoxVersion,
                        username,
                        "Player Attack",
                        myCharacter.name,
                        opCharacter.name);
            }else{
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied){
                    return gamePages.finishDiedBattle(
                            equinoxVersion,
                            username,
                            "Player Attack",
                            myCharacter.name,
                            opCharacter.name);
                }else{
                    // The opponent's name is passed first and the player's name last, along with
                    // the player's remaining MP and HP and the opponent's gold, XP and HP. That XP
                    // was already cut to 10% in StartNewBattle.
                    return gamePages.finishDefeatedBattle(
                            equinoxVersion,
                            username,
                            "Player Attack",
                            opCharacter.name,
                            myCharacter.AMP,
                            myCharacter.AHP,
                            opCharacter.Gold,
                            opCharacter.XP,
                            opCharacter.AHP,
                            myCharacter.name);
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // The result is read but not acted on; a null response or a missing key throws,
                // which is caught and printed without telling the user.
                json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the player's power, steal and prayer attack counts plus current HP and MP, read from
     * myCharacter after the button handler's Battle call; started after every special attack and
     * every spell cast.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Get equinox version and user name
            GamePages gamePages = new GamePages();
            String username;
            String equinoxVersion;

            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();

                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                // Unable to read session details
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));

                equinoxVersion = "";
                username = "";
            }

            // Values are read from myCharacter when the background thread runs, so they reflect
            // whatever the Battle call left there.
            return gamePages.updateSpecialAbilities(
                    equinoxVersion,
                    username,
                    myCharacter.PowerAttacks,
                    myCharacter.StealAttacks,
                    myCharacter.PrayerAttacks,
                    myCharacter.AHP,
                    myCharacter.AMP);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ProcessPlayerAttack extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        /**
         * The dialog is built on rootView's context, the activity, since the application context
         * in ctx cannot show a dialog window.
         */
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
            // Get equinox version and user name
            GamePages gamePages = new GamePages();
            String username;
            String equinoxVersion;
            String opName;

            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();

                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
                // The opponent name comes from the application object; on failure it falls back to
                // an empty string along with the session values.
                opName = ((GlobalClass) ctx).getOPName();
            } catch (Exception e) {
                // Unable to read session details
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));

                username = "";
                equinoxVersion = "";
                opName = "";
            }

            if (myCharacter != null) // a restored battle goes on: the server has started it already
                return new JSONObject(Collections.singletonMap(KEY_SUCCESS, "1"));
            // A new battle: the server returns the "battledata" object that StartNewBattle parses.
            return gamePages.startPlayerAttackBattle(equinoxVersion, username, opName);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // The alert view is looked up once here, and every button handler reuses this
                // reference afterwards.
                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtContent);
                }

                // A success value that is not numeric throws NumberFormatException, and a null
                // response throws NullPointerException; both land in the general catch below.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    // For a new battle, StartNewBattle dismisses the dialog itself before the
                    // buttons are wired.
                    if (myCharacter == null) {
                        // Start Attack Battle
                        StartNewBattle(json);
                        SetupAttackButtons();
                    } else {
                        // Restored battle: show it again; a finished one was sent to the server already
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        // AttackAgain and StartAttack mean the fight is still running; any other
                        // status shows only Continue and sends nothing to the server again.
                        if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain
                                || myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                            SetupAttackButtons();
                        } else {
                            ShowContinueOnlyButton();
                        }
                        pDialog.dismiss();
                    }
                } else {
                    // A success value other than 1 shows a plain error and leaves the action
                    // buttons without listeners.
                    alert.setText(Html.fromHtml("<b>Error !</b>"));
                    pDialog.dismiss();
                }
            } catch (JSONException e) {
                // Battle-data parse failures from StartNewBattle arrive here as JSONException and
                // are shown in the alert as text.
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
         * Ends the interactive part of the screen: all action buttons and both spell rows are
         * hidden. Continue is flipped in with a 500 ms animation, and its click replaces the
         * container with PlayerStatusFragment without adding a back stack entry.
         */
        protected void ShowContinueOnlyButton() {
            rootView.findViewById(R.id.btnAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPowerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnStealAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPrayerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRun).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            final Button btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
            ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            animator.setTarget(btnContinue);
            animator.setDuration(500);
            animator.start();
            btnContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PlayerStatusFragment nextFrag= new PlayerStatusFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, nextFrag)
                            .commit();
                }
            });
        }

        /**
         * Rebuilt after every continuing turn so the special-attack labels and visibility follow
         * the current counts; setting a listener again replaces the earlier one. For example,
         * PowerAttacks 2 shows "Power Attack(2)", while 0 hides the button. Attack and Run are
         * always wired.
         */
        protected void SetupAttackButtons() {
            // Attack Button
            Button btnAttack = (Button) rootView.findViewById(R.id.btnAttack);
            btnAttack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Every handler follows the same order: Battle action, show its message, let
                    // ValidateButtons choose the next controls, then dismiss the start dialog.
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });

            // Power Attack Button
            Button btnPowerAttack = (Button) rootView.findViewById(R.id.btnPowerAttack);
            if (myCharacter.PowerAttacks > 0) {
                btnPowerAttack.setVisibility(View.VISIBLE);
                btnPowerAttack.setText("Power Attack(" + myCharacter.PowerAttacks + ")");
                btnPowerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        // Both this upload and ValidateButtons' possible outcome upload run
                        // asynchronously, so their order at the server is not fixed.
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                btnPowerAttack.setVisibility(View.GONE);
            }

            // Steal Attack Button
            Button btnStealAttack = (Button) rootView.findViewById(R.id.btnStealAttack);
            if (myCharacter.StealAttacks > 0) {
                btnStealAttack.setVisibility(View.VISIBLE);
                btnStealAttack.setText("Steal Attack(" + myCharacter.StealAttacks + ")");
                btnStealAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.StealAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                btnStealAttack.setVisibility(View.GONE);
            }

            // Prayer Attack Button
            Button btnPrayerAttack = (Button) rootView.findViewById(R.id.btnPrayerAttack);
            if (myCharacter.PrayerAttacks > 0) {
                btnPrayerAttack.setVisibility(View.VISIBLE);
                btnPrayerAttack.setText("Prayer Attack(" + myCharacter.PrayerAttacks + ")");
                btnPrayerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PrayerAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                btnPrayerAttack.setVisibility(View.GONE);
            }

            // Spell Attack button, only when the user has spells
            Button btnCast = (Button) rootView.findViewById(R.id.btnCast);
            if (!mySpells.isEmpty()) {
                btnCast.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        // The spinner always has at least one item here, because this listener is
                        // only attached when mySpells is not empty.
                        String spellName = spinner.getSelectedItem().toString();

                        try {
                            DatabaseHelper myDBHelper;

                            myDBHelper = DatabaseHelper.getInstance(ctx);

                            myDBHelper.getWritableDatabase();
                            Cursor c = myDBHelper.getSpellInfo(spellName);

                            // If the spell has no row, the read below throws and the catch only
                            // prints it and dismisses the dialog, leaving the turn unplayed.
                            c.moveToFirst();
                            int MPRequired = c.getInt(c.getColumnIndex("MP_Required"));
                            int spellDamage = c.getInt(c.getColumnIndex("Damage"));
                            int statType = c.getInt(c.getColumnIndex("statType"));
                            c.close();

                            // Process spell
                            myAttackOptions = newBattle.SpellAttack(spellName, MPRequired, spellDamage, statType);
                            new ProcessUpdateSpecialAbilities().execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));

                            // A message containing "you require", in any case, is treated as a
                            // refused cast: the buttons are rebuilt without checking for a battle
                            // end. The counts were still uploaded above.
                            if (myAttackOptions.Message.toLowerCase().contains("you require")) {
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

            // RUN Button
            Button btnRun = (Button) rootView.findViewById(R.id.btnRun);
            btnRun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Running passes an empty string to Battle; the resulting status is normally
                    // checked by ValidateButtons for Ran.
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });
        }

        /**
         * Maps the current status to the next screen state. AttackAgain and StartAttack rebuild
         * the attack buttons, while Ran, OPDied and IDied upload the outcome and show only
         * Continue. Any other status changes nothing, and since one field is tested, at most one
         * branch runs.
         */
        protected void ValidateButtons() {
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain) {
                SetupAttackButtons();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                SetupAttackButtons();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }
        }

        /**
         * Any missing field in "battledata" throws JSONException, which onPostExecute reports in
         * the alert view.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject battleData = json.getJSONObject("battledata");
            //Main Character
            String myName = battleData.getString("myName");
            int myAHP = battleData.getInt("myAHP");
            int myTHP = battleData.getInt("myTHP");
            int myAttack = battleData.getInt("myAttack");
            int myDefense = battleData.getInt("myDefense");
            int myAMP = battleData.getInt("myAMP");
            int myTMP = battleData.getInt("myTMP");
            int myGold = battleData.getInt("myGold");
            int myXP = battleData.getInt("myXP");
            int myLevel = battleData.getInt("myLevel");
            int myPowerAttacks = battleData.getInt("myPowerAttacks");
            int myStealAttacks = battleData.getInt("myStealAttacks");
            int myPrayerAttacks = battleData.getInt("myPrayerAttacks");

            //Opponent Character
            String opName = battleData.getString("opName");
            int opAHP = battleData.getInt("opAHP");
            int opTHP = battleData.getInt("opTHP");
            int opAttack = battleData.getInt("opAttack");
            int opDefense = battleData.getInt("opDefense");
            int opGold = battleData.getInt("opGold");
            // opXP arrives as a string and is cut to 10%, rounded down. For example, 157 becomes
            // 15.7 and then 15.0, and that reduced value is what a victory later reports.
            float opXP = Float.valueOf(battleData.getString("opXP")).floatValue();
            Float reducedOPXP = (float) Math.floor((opXP * 0.10));

            myCharacter = new Character(
                    myName, myAHP, myTHP, myAttack, myDefense, myAMP, myTMP,
                    myGold, myXP, myLevel, myPowerAttacks, myStealAttacks,
                    myPrayerAttacks);
            // The opponent uses the shorter constructor, which takes no MP, level or
            // special-attack counts.
            opCharacter = new Character(opName, opAHP, opTHP, opAttack, opDefense, opGold, reducedOPXP);

            // Add battle type
            myAttackOptions = new AttackOptions();
            myAttackOptions.BattleType = "Player Attack";

            newBattle = new Battle(myCharacter, opCharacter, myAttackOptions, "Player Attack");
            myAttackOptions = newBattle.SetupAttack();
            // The opening message is shown and the dialog is closed; onPostExecute wires the
            // buttons right after this returns.
            alert.setText(Html.fromHtml(myAttackOptions.Message));
            pDialog.dismiss();
        }
    }
}
