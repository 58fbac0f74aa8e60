/*
 * Runs one fight against the Manticore. On creation it either restores the two characters, the
 * battle and the last attack result from saved state, or asks the server to start a battle and
 * builds them from the returned battledata. Each button click calls one Battle method, stores the
 * AttackOptions it returns, shows its Message and calls ValidateButtons. That either rewires the
 * attack buttons or, once the status is Ran, OPDied or IDied, reports the outcome to the server
 * and leaves only a Continue button. Power, steal, prayer and spell attacks also send the
 * character's special-attack counts, HP and MP to the server. The fields myCharacter, opCharacter,
 * newBattle and myAttackOptions are shared by the fragment and its three AsyncTask classes and are
 * saved across recreation.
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
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManticoreFragment extends BaseFragment {

    /**
     * myCharacter being non-null is what marks a restored fight, and ProcessManticoreFight then
     * skips the server request.
     */
    Character myCharacter, opCharacter;
    AttackOptions myAttackOptions;
    /**
     * Built in StartNewBattle from both characters and the seeded AttackOptions; every attack,
     * spell and run click goes through it.
     */
    Battle newBattle;

    View rootView;
    Character meInfo;
    Character opInfo;
    /**
     * Looked up once in ProcessManticoreFight.onPostExecute; every click handler writes the latest
     * battle message into it.
     */
    TextView alert;
    Context ctx;

    MCrypt mcrypt = new MCrypt();

    /**
     * The server response field whose value, parsed as an integer, must equal 1 for the fight to
     * go on.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    /**
     * Replaced in onCreateView by the list from GlobalClass; an empty list hides the spell rows
     * and leaves the cast button without a listener.
     */
    List<String> mySpells = new ArrayList<>();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The four battle fields must be Serializable and are written under the same keys
        // onCreateView reads back, so renaming a key on one side silently loses the fight on
        // recreation.
        savedInstanceState.putSerializable("myCharacter", myCharacter);
        savedInstanceState.putSerializable("opCharacter", opCharacter);
        savedInstanceState.putSerializable("newBattle", newBattle);
        savedInstanceState.putSerializable("myAttackOptions", myAttackOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ctx = this.getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_battle, container, false);


        // Probably this screen has been rotated so we should populate everything from the bundle
        if (savedInstanceState != null) {
            // All four fields are restored together; ProcessManticoreFight relies on
            // myAttackOptions being set whenever myCharacter is non-null.
            myCharacter = (Character) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (Battle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        }
        // Setup the Spells
        mySpells = ((GlobalClass) ctx).getUserSpells();
        // With no spells both spell rows stay hidden for the whole fight, since later code only
        // hides them again.
        if(mySpells.isEmpty()) {
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
        } else {
            // Normal flow

            Spinner dropdown = (Spinner)rootView.findViewById(R.id.spinner_spells);
            // One entry per spell in list order; the selected entry's text is later the lookup key
            // for that spell's database row.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.ctx, R.layout.spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            for (String spell : mySpells) {
                adapter.add(spell);
            }
            dropdown.setAdapter(adapter);
            rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
        }

        // The stored username is passed through MCrypt.decrypt before the location "Manticore" is
        // sent; any failure in this block is swallowed, so it never stops the fight from loading.
        UserSessionManager session = new UserSessionManager(this.ctx);
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        try {
            String equinoxVersion = user.get("equinoxVersion");
            MCrypt mcrypt = new MCrypt();
            username = new String(mcrypt.decrypt(username));
            UpdateFirebaseUserLocation firebaseUserLocation = new UpdateFirebaseUserLocation();
            firebaseUserLocation.setUserLocation(equinoxVersion, username, "Manticore");
        } catch (Exception ex) {

        }

        this.getActivity().setTitle("Manticore");
        // Runs on every view creation, including after rotation; with restored state it returns a
        // built success response instead of calling the server.
        ProcessManticoreFight processFight = new ProcessManticoreFight();
        processFight.execute();

        return rootView;
    }

    @Override
    public void onResume() {
        // Sets the title again on the support action bar each time the fragment resumes; the host
        // must be an AppCompatActivity with an action bar, or the cast or the call fails.
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Manticore");
    }

    /**
     * Fetches the start-of-battle response in the background and, on the UI thread, builds or
     * restores the battle and wires the buttons. Its pDialog is the dialog that every click
     * handler below dismisses.
     */
    private class ProcessManticoreFight extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        String equinoxVersion, username;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request; it is dismissed on each path of onPostExecute, inside
            // StartNewBattle for a new fight.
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

            try {
                // If the session cannot be read, the crash is reported and empty strings are sent
                // to the server instead.
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(ex));
                equinoxVersion = "";
                username = "";
            }

            if (myCharacter != null) // a restored fight goes on: the server has started it already
                return new JSONObject(Collections.singletonMap(KEY_SUCCESS, "1"));
            // A new fight: the response is expected to carry success and a battledata object,
            // which StartNewBattle reads.
            JSONObject json = gamePages.startBattle(equinoxVersion, username, "Manticore");
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // Looked up on the first result only and kept, so the click handlers can write to
                // it without searching the view again.
                if (alert == null)
                    alert = (TextView) rootView.findViewById(R.id.txtContent);

                // success must parse as the integer 1; a non-numeric value throws
                // NumberFormatException, which the generic catch reports and shows as text.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    // No character means a new fight; StartNewBattle dismisses the dialog itself,
                    // which is why this branch has no dismiss call.
                    if (myCharacter == null) {
                        StartNewBattle(json);
                        SetupAttackButtons();
                    } else {
                        // A restored fight shows the last saved message again instead of the
                        // server's opening message.
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain
                                || myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                            SetupAttackButtons();
                        } else { // the fight was over, and sent to the server, before it was saved
                            ShowContinueOnlyButton();
                        }
                        pDialog.dismiss();
                    }

                } else {
                    // Any success value other than 1 ends here with only an error message and no
                    // buttons wired.
                    alert.setText(Html.fromHtml("<b>Error !</b>"));
                    pDialog.dismiss();
                }


            } catch (JSONException e) {
                // Raised, for example, when battledata or any of its keys is missing;
                // StartNewBattle reads every key before creating a character, so myCharacter stays
                // null.
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }

        /**
         * Ends the fight's UI: hides the attack, run and spell controls, then shows Continue with
         * the flipping animation set to 500 ms.
         */
        protected void ShowContinueOnlyButton() {
            Button attackButton = (Button) rootView.findViewById(R.id.btnAttack);
            attackButton.setVisibility(View.GONE);

            attackButton = (Button) rootView.findViewById(R.id.btnPowerAttack);
            attackButton.setVisibility(View.GONE);
            attackButton = (Button) rootView.findViewById(R.id.btnStealAttack);
            attackButton.setVisibility(View.GONE);
            attackButton = (Button) rootView.findViewById(R.id.btnPrayerAttack);
            attackButton.setVisibility(View.GONE);

            attackButton = (Button) rootView.findViewById(R.id.btnRun);
            attackButton.setVisibility(View.GONE);

            attackButton = (Button) rootView.findViewById(R.id.btnContinue);
            attackButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            Button continueButton = (Button) rootView.findViewById(R.id.btnContinue);
            // The flipping animator resource must inflate to an ObjectAnimator, or this cast
            // throws.
            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            anim.setTarget(continueButton);
            anim.setDuration(500);
            anim.start();
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerStatusFragment fragment = new PlayerStatusFragment();
                    // The replacement is not added to the back stack, so Back does not undo the
                    // switch to PlayerStatusFragment.
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            });
        }

        /**
         * Rewires every button and is called again after each AttackAgain or StartAttack result,
         * so the special-attack labels show the current counts. For example, with PowerAttacks at
         * 2 the label reads "Power Attack(2)"; if the count reads 1 on the next call it becomes
         * "Power Attack(1)", and at 0 the button is hidden.
         */
        protected void SetupAttackButtons() {
            Button attackButton = (Button) rootView.findViewById(R.id.btnAttack);
            attackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A basic attack sends no ability update; only the status it returns decides
                    // what happens next.
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });

            Button PowerAttack = (Button) rootView.findViewById(R.id.btnPowerAttack);
            // Only a positive count shows the button; zero or a negative count hides it and leaves
            // its old listener unused.
            if (myCharacter.PowerAttacks > 0) {
                PowerAttack.setVisibility(View.VISIBLE);
                PowerAttack.setText("Power Attack(" + myCharacter.PowerAttacks + ")");
                PowerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        // The update starts after the Battle call, so it sends the counts, HP and
                        // MP as they stand after this attack.
                        ProcessUpdateSpecialAbilities updateSpecialAbilities = new ProcessUpdateSpecialAbilities();
                        updateSpecialAbilities.execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                PowerAttack.setVisibility(View.GONE);
            }

            Button StealAttack = (Button) rootView.findViewById(R.id.btnStealAttack);
            if (myCharacter.StealAttacks > 0) {
                StealAttack.setVisibility(View.VISIBLE);
                StealAttack.setText("Steal Attack(" + myCharacter.StealAttacks + ")");
                StealAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.StealAttack();
                        ProcessUpdateSpecialAbilities updateSpecialAbilities = new ProcessUpdateSpecialAbilities();
                        updateSpecialAbilities.execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                StealAttack.setVisibility(View.GONE);
            }

            Button PrayerAttack = (Button) rootView.findViewById(R.id.btnPrayerAttack);
            if (myCharacter.PrayerAttacks > 0) {
                PrayerAttack.setVisibility(View.VISIBLE);
                PrayerAttack.setText("Prayer Attack(" + myCharacter.PrayerAttacks + ")");

                PrayerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PrayerAttack();
                        ProcessUpdateSpecialAbilities updateSpecialAbilities = new ProcessUpdateSpecialAbilities();
                        updateSpecialAbilities.execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                PrayerAttack.setVisibility(View.GONE);
            }

            Button CastSpellButton = (Button)rootView.findViewById(R.id.btnCast);
            // The listener is only attached when spells exist, so the spinner read below always
            // has items to select from.
            if(!mySpells.isEmpty()) {
                CastSpellButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String selectedSpell =
                                ((Spinner)rootView.findViewById(R.id.spinner_spells))
                                        .getSelectedItem().toString();

                        try {
                            // Reads three columns from the first row for the selected spell; an
                            // empty cursor makes moveToFirst return false, and the getInt calls
                            // then throw into the catch below.
                            DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                            // Open the database for writing
                            dbHelper.getWritableDatabase();
                            Cursor cursor =  dbHelper.getSpellInfo(selectedSpell);
                            cursor.moveToFirst();

                            // Column names must match the spell table exactly; getColumnIndex
                            // returns -1 for a missing column, and getInt then throws.
                            int mpRequired = cursor.getInt(cursor.getColumnIndex("MP_Required"));
                            int spellDamage = cursor.getInt(cursor.getColumnIndex("Damage"));
                            int statType = cursor.getInt(cursor.getColumnIndex("statType"));
                            cursor.close();
                            myAttackOptions = newBattle.SpellAttack(selectedSpell, mpRequired, spellDamage, statType);
                            ProcessUpdateSpecialAbilities updateSpecialAbilities = new ProcessUpdateSpecialAbilities();
                            updateSpecialAbilities.execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));
                            // make sure this isn't an insufficient MP error spellcasting
                            if (myAttackOptions.Message.toLowerCase().contains("you require")) {
                                // A message containing "you require", in any case, marks a refused
                                // spell, so the buttons are rewired directly instead of acting on
                                // the status.
                                SetupAttackButtons();
                            } else {
                                ValidateButtons();
                            }
                            pDialog.dismiss();
                        }catch (Exception e){
                            // Any database or battle failure here is only logged; no message is
                            // shown and the buttons keep their current state.
                            e.printStackTrace();
                            pDialog.dismiss();
                        }

                    }
                });
            }

            Button runButton = (Button) rootView.findViewById(R.id.btnRun);
            runButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Run is called with an empty string; the status it returns, such as Ran, is
                    // then handled by ValidateButtons.
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });
        }

        /**
         * Maps the latest status to the next UI. Statuses other than the five checked here change
         * nothing. Each of the three ending statuses starts one ProcessUpdateServerStats, which
         * reads myAttackOptions in the background to choose the server call.
         */
        protected void ValidateButtons() {
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.AttackAgain) {
                SetupAttackButtons();
            }
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.StartAttack) {
                SetupAttackButtons();
            }
            // The battle is over: report it to the server and only allow continuing
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                ProcessUpdateServerStats updateStats = new ProcessUpdateServerStats();
                updateStats.execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.OPDied) {
                ProcessUpdateServerStats updateStats = new ProcessUpdateServerStats();
                updateStats.execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                ProcessUpdateServerStats updateStats = new ProcessUpdateServerStats();
                updateStats.execute();
                ShowContinueOnlyButton();
            }
        }

        /**
         * Every key read below must be present in battledata with a convertible value; getInt and
         * getString throw JSONException otherwise, before any field of the fragment is changed.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject battledata = json.getJSONObject("battledata");

            // Get all my data
            String myName = battledata.getString("myName");
            int myAHP = battledata.getInt("myAHP");
            int myTHP = battledata.getInt("myTHP");
            int myAttack = battledata.getInt("myAttack");
            int myDefense = battledata.getInt("myDefense");
            int myAMP = battledata.getInt("myAMP");
            int myTMP = battledata.getInt("myTMP");
            int myGold = battledata.getInt("myGold");
            int myXP = battledata.getInt("myXP");
            int myLevel = battledata.getInt("myLevel");
            int myPowerAttacks = battledata.getInt("myPowerAttacks");
            int myStealAttacks = battledata.getInt("myStealAttacks");
            int myPrayerAttacks = battledata.getInt("myPrayerAttacks");

            // Get all my opponent data
            String opName = battledata.getString("opName");
            int opAHP = battledata.getInt("opAHP");
            int opTHP = battledata.getInt("opTHP");
            int opAttack = battledata.getInt("opAttack");
            int opDefense = battledata.getInt("opDefense");
            int opGold = battledata.getInt("opGold");
            int opXP = battledata.getInt("opXP");

            // Create my character object
            myCharacter = new Character(myName, myAHP, myTHP, myAttack,
                    myDefense, myAMP, myTMP, myGold, myXP, myLevel, myPowerAttacks, myStealAttacks, myPrayerAttacks);

            // Create my opponent
            opCharacter = new Character(opName, opAHP, opTHP, opAttack, opDefense, opGold, opXP);

            // This AttackOptions, seeded with BattleType, is handed to Battle and then replaced by
            // the one SetupAttack returns, which supplies the opening message.
            myAttackOptions = new AttackOptions();
            myAttackOptions.BattleType = "Manticore";

            newBattle = new Battle(myCharacter, opCharacter, myAttackOptions,"Manticore");
            myAttackOptions = newBattle.SetupAttack();
            alert.setText(Html.fromHtml(myAttackOptions.Message));
            // Dismissed here rather than in onPostExecute, because this is the last step of a new
            // fight's setup.
            pDialog.dismiss();
        }
    }

    /**
     * Reports how the fight ended. The server call is chosen from the status at the time
     * doInBackground runs: Ran calls finishRunBattle, IDied calls finishDiedBattle, and any other
     * status calls finishDefeatedBattle. In practice only OPDied reaches that last call from
     * ValidateButtons.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            // Start empty so that, if reading the session fails, empty strings are sent instead of
            // null.
            String equinoxVersion = "";
            String username = "";

            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(ex));
                equinoxVersion = "";
                username = "";
            }

            JSONObject json = null;
            if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.Ran) {
                json = gamePages.finishRunBattle(equinoxVersion, username, "Manticore",
                        myCharacter.name, opCharacter.name);
            } else {
                if (myAttackOptions.attackStatus == AttackOptions.AttackStatusOptions.IDied) {
                    json = gamePages.finishDiedBattle(equinoxVersion, username, "Manticore",
                            myCharacter.name, opCharacter.name);
                } else {
                    // A win sends the character's remaining MP and HP along with the opponent's
                    // gold, XP and HP to the server.
                    json = gamePages.finishDefeatedBattle(equinoxVersion, username, "Manticore",
                            "Manticore", myCharacter.AMP, myCharacter.AHP, opCharacter.Gold,
                            opCharacter.XP, opCharacter.AHP, myCharacter.name);
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // The response is only probed for success; a missing key or a null response is
                // printed and ignored, and the UI is not touched.
                json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the three special-attack counts plus current HP and MP after any power, steal, prayer
     * or spell attack, so the server's values track the client's.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            String equinoxVersion = "";
            String username = "";

            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(ex));
                equinoxVersion = "";
                username = "";
            }

            // Reads myCharacter from the background thread; the values sent are whatever the
            // fields hold when this line runs.
            JSONObject json = gamePages.updateSpecialAbilities(equinoxVersion, username,
                    myCharacter.PowerAttacks, myCharacter.StealAttacks, myCharacter.PrayerAttacks,
                    myCharacter.AHP, myCharacter.AMP);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // As with the stats update, only the presence of success is probed, and failures
                // are printed without affecting the fight.
                json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
