/*
 * Runs one forest fight on screen. On view creation it fills a spell list from the app-wide
 * GlobalClass, then ProcessForestFight either asks the server through GamePages to start a battle
 * or, when a fight was restored from saved state, skips that request; a fresh reply's battledata
 * becomes two Character objects and a Battle. Each attack button calls one Battle method, shows
 * its message and goes through ValidateButtons, which rewires the buttons for another round or,
 * once the fight ends, starts ProcessUpdateServerStats and leaves only the continue buttons.
 * Special attacks and spells also send the remaining counts and AHP/AMP to the server with
 * ProcessUpdateSpecialAbilities. myCharacter, opCharacter, newBattle and myAttackOptions are
 * shared by the tasks and click listeners, and they survive recreation through
 * onSaveInstanceState.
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

public class ForestFightFragment extends BaseFragment {
    /**
     * Key read from every server reply; ProcessForestFight parses its value as an integer and
     * treats 1 as success, while the other tasks only check that the key is present.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    Context ctx;
    View rootView;
    TextView alert;
    MCrypt mcrypt = new MCrypt();
    /**
     * Replaced in onCreateView by the user's spell names from GlobalClass; whether it is empty
     * decides if the spell rows are shown and if the cast button gets a listener.
     */
    List<String> mySpells = new ArrayList<String>();
    /**
     * Stays null until a battle has been built or restored, and ProcessForestFight uses that null
     * to tell a new fight from a resumed one.
     */
    Character myCharacter;
    Character opCharacter;
    Battle newBattle;
    AttackOptions myAttackOptions;
    String currentAttackType = "start";
    Character meInfo;
    Character opInfo;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These four keys must match the ones read back in onCreateView; putSerializable requires
        // each object to be Serializable.
        savedInstanceState.putSerializable("myCharacter", this.myCharacter);
        savedInstanceState.putSerializable("opCharacter", this.opCharacter);
        savedInstanceState.putSerializable("newBattle", this.newBattle);
        savedInstanceState.putSerializable("myAttackOptions", this.myAttackOptions);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept because it is later cast to GlobalClass, which works
        // only while the app's Application object is a GlobalClass.
        ctx = getActivity().getApplicationContext();
        this.rootView = inflater.inflate(R.layout.fragment_battle, container, false);

        // On recreation the saved fight is restored here, which leaves myCharacter non-null so
        // ProcessForestFight does not ask the server for a second battle.
        if (savedInstanceState != null) {
            this.myCharacter = (Character) savedInstanceState.getSerializable("myCharacter");
            this.opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            this.newBattle = (Battle) savedInstanceState.getSerializable("newBattle");
            this.myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        }
        mySpells = ((GlobalClass) ctx).getUserSpells();

        // With no spells both spell rows are hidden, and SetupAttackButtons never attaches a cast
        // listener.
        if (!mySpells.isEmpty()) {
            Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            // Loop through our Magic results, adding each to the spinner
            for (String entry : mySpells) {
                adapter.add(entry);
            }

            spinner.setAdapter(adapter);// Show List of Spells
            rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
        } else {//No Spells
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
        }

        getActivity().setTitle("Forest Fight");

        // Started on every view creation, fresh or restored; the task itself decides whether a
        // server request is needed.
        ProcessForestFight create = new ProcessForestFight();
        create.execute();

        return rootView;
    }

    @Override
    public void onResume() {
        // The action bar title is set again here as well as in onCreateView, so it shows "Forest
        // Fight" each time the fragment resumes.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Forest Fight");

    }

    /**
     * Sends myCharacter's current power, steal and prayer counts plus AHP and AMP to the server
     * after a special attack or a spell. The values are read in the background after the Battle
     * call has returned, so they are the ones that call left behind.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String username;
            String version;
            GamePages gp = new GamePages();
            try {
                // If the session lookup throws, a crash report is sent and the request still goes
                // out with empty username and version.
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");

            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                String StackTrace = Log.getStackTraceString(e);
                cr.SendCrashReport(StackTrace);
                username = "";
                version = "";
            }

            return gp.updateSpecialAbilities(version, username, myCharacter.PowerAttacks,
                    myCharacter.StealAttacks,
                    myCharacter.PrayerAttacks,
                    myCharacter.AHP,
                    myCharacter.AMP);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {

                // The reply is only checked for the success key; a missing key or a null reply
                // ends up in the catch and is printed, with no change to the screen.
                json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reports the end of a fight to the server. ValidateButtons, its only caller, starts it just
     * for Ran, OPDied and IDied, so the final else branch handles a defeated opponent and passes
     * on the opponent's gold, XP and AHP.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String username;
            String version;
            GamePages gp = new GamePages();
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");

            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                String StackTrace = Log.getStackTraceString(e);
                cr.SendCrashReport(StackTrace);
                username = "";
                version = "";
            }

            //Process each option seperately
            //if i Ran
            //if i Died
            //if op Died
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran)
                return gp.finishRunBattle(version, username, "Forest Fight", myCharacter.name, opCharacter.name);
            else if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied)
                return gp.finishDiedBattle(version, username, "Forest Fight", myCharacter.name, opCharacter.name);
            else
                return gp.finishDefeatedBattle(version,
                        username,
                        "Forest Fight",
                        opCharacter.name,
                        myCharacter.AMP,
                        myCharacter.AHP,
                        opCharacter.Gold,
                        opCharacter.XP,
                        opCharacter.AHP,
                        myCharacter.name);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {

                // The reply's user object holds gold and level as encrypted strings; each is
                // decrypted with MCrypt, trimmed of surrounding whitespace, parsed and stored in
                // GlobalClass. If decryption or parsing fails, the empty inner catch leaves
                // GlobalClass with its old values.
                if (json.getString(KEY_SUCCESS) != null) {
                    try {
                        JSONObject user = json.getJSONObject("user");
                        MCrypt mcrypt = new MCrypt();


                        Long myTotalGold = Long.valueOf(new String(mcrypt.decrypt(user.getString("gold"))).trim());
                        GlobalClass gc = (GlobalClass) ctx;
                        gc.setMyGoldOnHand(myTotalGold);

                        int myTotalLevel = Integer.valueOf(new String(mcrypt.decrypt(user.getString("level"))).trim());
                        gc.setMyLevel(myTotalLevel);

                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a progress dialog, obtains the battle either from the server or from restored state,
     * and then sets up the buttons that drive every later round.
     */
    private class ProcessForestFight extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the view's context, not ctx; onPostExecute dismisses it on each
            // path, through StartNewBattle on a new fight or directly on resume, error and
            // exception.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String username;
            String version;
            GamePages gp = new GamePages();
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                version = user.get("equinoxVersion");

            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                String StackTrace = Log.getStackTraceString(e);
                cr.SendCrashReport(StackTrace);
                username = "";
                version = "";
            }

            if (myCharacter != null) // a restored fight goes on: the server has started it already
                return new JSONObject(Collections.singletonMap(KEY_SUCCESS, "1"));
            // The server reply is expected to hold a battledata object that StartNewBattle
            // unpacks.
            return gp.startBattle(version, username, "Forest Fight");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // alert is looked up once here and reused by every click listener to show Battle
                // messages.
                if(alert==null)
                alert = (TextView) rootView.findViewById(R.id.txtContent);

                // A non-numeric success value throws NumberFormatException and a null reply throws
                // NullPointerException; both reach the generic catch, which reports them and shows
                // the exception text.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {

                    // A fresh fight is built from the reply; a restored fight shows its last
                    // message and buttons that match its saved status.
                    if (myCharacter == null) {
                        StartNewBattle(json);
                        SetupAttackButtons();
                    } else
                    {
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain
                                || myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack)
                            SetupAttackButtons();
                        else // the fight was over, and sent to the server, before it was saved
                            ShowContinueOnlyButton();
                        pDialog.dismiss();
                    }
                } else {
                    alert.setText(Html.fromHtml("<b>Error !</b>"));
                    pDialog.dismiss();
                }
            } catch (JSONException e) {
                // Fires when a key is missing, for example a battledata field that StartNewBattle
                // needs; a crash report is sent and the error text replaces the fight message.
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                String StackTrace = Log.getStackTraceString(e);
                cr.SendCrashReport(StackTrace);
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());

            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                String StackTrace = Log.getStackTraceString(e);
                cr.SendCrashReport(StackTrace);
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());

            }
        }

        /**
         * Hides every attack control and shows Continue, plus Next Monster only while
         * myCharacter.ForestFights is above zero; with ForestFights 0, only Continue appears.
         */
        protected void ShowContinueOnlyButton() {
            rootView.findViewById(R.id.btnAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPowerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnStealAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPrayerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRun).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);

            if (myCharacter.ForestFights > 0)
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.btnNextMonster).setVisibility(View.GONE);

            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            Button buttonToContinue = (Button) rootView.findViewById(R.id.btnContinue);
            Button buttonNextMonster = (Button) rootView.findViewById(R.id.btnNextMonster);

            // Flip both buttons into view

            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            anim.setTarget(buttonToContinue);
            anim.setDuration(500);
            anim.start();

            // A separate animator is loaded for each button because one ObjectAnimator drives only
            // one target at a time.
            ObjectAnimator anim2 = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            anim2.setTarget(buttonNextMonster);
            anim2.setDuration(500);
            anim2.start();

            // Continue swaps this fragment for GreatForestFragment inside R.id.container.
            buttonToContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GreatForestFragment fragment = new GreatForestFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            });


            buttonNextMonster.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new ForestFightFragment has no saved state, so its myCharacter is null and
                    // it asks the server for a fresh battle.
                    ForestFightFragment fragment = new ForestFightFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            });

        }

        /**
         * Sets all listeners again on each call. The special buttons' labels and visibility follow
         * myCharacter's counts at the moment of the call, so calling it after each round picks up
         * whatever counts Battle has left; a count of 0 hides that button.
         */
        protected void SetupAttackButtons() {
            // Setup the Basic Attack button
            Button basicAttackButton = (Button) rootView.findViewById(R.id.btnAttack);
            basicAttackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A basic attack changes no special counts, so no
                    // ProcessUpdateSpecialAbilities is sent.
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });

            // Setup the Power Attack button, if necessary
            Button powerAttackButton = (Button) rootView.findViewById(R.id.btnPowerAttack);
            if (myCharacter.PowerAttacks > 0) {
                powerAttackButton.setVisibility(View.VISIBLE);
                powerAttackButton.setText("Power Attack(" + myCharacter.PowerAttacks + ")");
                powerAttackButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        // The update task is started before the screen changes; it reads the
                        // counts that PowerAttack has just left in myCharacter.
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();

                    }
                });
            } else
                powerAttackButton.setVisibility(View.GONE);

            // Setup the Steal Attack button, if necessary
            Button stealAttackButton = (Button) rootView.findViewById(R.id.btnStealAttack);
            if (myCharacter.StealAttacks > 0) {
                stealAttackButton.setVisibility(View.VISIBLE);
                stealAttackButton.setText("Steal Attack(" + myCharacter.StealAttacks + ")");
                stealAttackButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same flow as the power attack, using the steal count.
                        myAttackOptions = newBattle.StealAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();


                    }
                });
            } else
                stealAttackButton.setVisibility(View.GONE);

            // Setup the Prayer Attack button, if necessary
            Button prayerAttackButton = (Button) rootView.findViewById(R.id.btnPrayerAttack);
            if (myCharacter.PrayerAttacks > 0) {
                prayerAttackButton.setVisibility(View.VISIBLE);
                prayerAttackButton.setText("Prayer Attack(" + myCharacter.PrayerAttacks + ")");
                prayerAttackButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same flow as the power attack, using the prayer count.
                        myAttackOptions = newBattle.PrayerAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();

                    }
                });
            } else
                prayerAttackButton.setVisibility(View.GONE);

            // Setup the Spell Attack button, if necessary
            Button castSpellButton = (Button) rootView.findViewById(R.id.btnCast);
            // Spell rows and this listener both depend on mySpells, so the cast button is only
            // reachable when spells exist.
            if (!mySpells.isEmpty()) {
                castSpellButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Spinner mySpinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        String SpellName = mySpinner.getSelectedItem().toString();
                        // Spell cost, damage and stat type come from the local database, looked up
                        // by the name selected in the spinner.
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                        dbHelper.getWritableDatabase();

                        //Get spell type, mp cost and damage and stattype
                        try {
                            Cursor spell = dbHelper.getSpellInfo(SpellName);
                            // Only the first row is read; if the spell is missing, the cursor is
                            // empty and the column reads throw, which the catch below absorbs.
                            spell.moveToFirst();
                            int mpReq = spell.getInt(spell.getColumnIndex("MP_Required"));
                            int damage = spell.getInt(spell.getColumnIndex("Damage"));
                            int statType = spell.getInt(spell.getColumnIndex("statType"));
                            spell.close();

                            myAttackOptions = newBattle.SpellAttack(SpellName, mpReq, damage, statType);
                            new ProcessUpdateSpecialAbilities().execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));
                            // A message containing "you require", in any case, is taken as a cast
                            // that could not go ahead, so the buttons are set up for another try
                            // instead of going through ValidateButtons; the ability update above
                            // is still sent.
                            if (!myAttackOptions.Message.toLowerCase().contains("you require"))
                                ValidateButtons();
                            else
                                SetupAttackButtons();

                            pDialog.dismiss();

                        } catch (Exception e) {
                            // A failed lookup or cast is only printed, and the dialog is
                            // dismissed; the screen keeps its previous message.
                            e.printStackTrace();
                            pDialog.dismiss();


                        }
                    }
                });
            }


            // Setup the Run button
            Button btnRun = (Button) rootView.findViewById(R.id.btnRun);
            btnRun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Run goes through ValidateButtons like any attack, so a Ran status finishes
                    // the fight there.
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();

                }
            });
        }

        /**
         * myAttackOptions does not change between these checks, so at most one branch runs.
         * AttackAgain and StartAttack rewire the buttons; Ran, OPDied and IDied send the result to
         * the server and show only the continue buttons; any other status leaves the screen as it
         * is.
         */
        protected void ValidateButtons() {
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain)
                SetupAttackButtons();

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack)
                SetupAttackButtons();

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
         * Any missing battledata field makes getInt or getString throw JSONException, which
         * propagates to onPostExecute before any Character is assigned.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject battledata = json.getJSONObject("battledata");

            String meName = battledata.getString("myName");
            int meAHP = battledata.getInt("myAHP");
            int meTHP = battledata.getInt("myTHP");
            int meAtt = battledata.getInt("myAttack");
            int meDef = battledata.getInt("myDefense");
            int meAMP = battledata.getInt("myAMP");
            int meTMP = battledata.getInt("myTMP");
            int meGold = battledata.getInt("myGold");
            int meXP = battledata.getInt("myXP");
            int meLvl = battledata.getInt("myLevel");
            int mePowerAttacks = battledata.getInt("myPowerAttacks");
            int meStealAttacks = battledata.getInt("myStealAttacks");
            int mePrayerAttacks = battledata.getInt("myPrayerAttacks");

            String opName = battledata.getString("opName");
            int opAHP = battledata.getInt("opAHP");
            int opTHP = battledata.getInt("opTHP");
            int opAtt = battledata.getInt("opAttack");
            int opDef = battledata.getInt("opDefense");
            int opGold = battledata.getInt("opGold");
            int opXP = battledata.getInt("opXP");

            // The remaining forest fights count is stored in myCharacter and later decides whether
            // Next Monster is offered.
            int myForestFights = battledata.getInt("myFF");

            //Set my character object
            myCharacter = new Character(meName, meAHP, meTHP, meAtt, meDef, meAMP, meTMP, meGold, meXP, meLvl, mePowerAttacks, meStealAttacks, mePrayerAttacks, myForestFights);

            // Set their character object
            opCharacter = new Character(opName, opAHP, opTHP, opAtt, opDef, opGold, opXP);

            // Set up blank AttackOptions object and new battle
            myAttackOptions = new AttackOptions();
            // The Battle needs both characters and this options object, so they are built first;
            // the blank options object is then replaced by SetupAttack's result, whose message
            // opens the fight.
            myAttackOptions.BattleType = "Forest Fight";
            newBattle = new Battle(myCharacter, opCharacter, myAttackOptions, "Forest Fight");
            myAttackOptions = newBattle.SetupAttack();
            alert.setText(Html.fromHtml(myAttackOptions.Message));

            // Closing the dialog here ends the new-battle path; a JSONException thrown earlier is
            // left for onPostExecute's catch to dismiss it.
            pDialog.dismiss();
        }
    }
}
