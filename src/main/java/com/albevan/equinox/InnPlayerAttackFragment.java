/*
 * Runs one inn player-versus-player fight on screen and reports its outcome to the game server. On
 * view creation it may fill a spell spinner from the app-wide spell list, then starts
 * ProcessPlayerAttack. That task sends the session username, version, opponent name and attack
 * cost to the server, and on success builds both characters and a Battle from the returned data.
 * Each button calls a Battle method that returns an AttackOptions, and ValidateButtons reads its
 * status either to re-arm the buttons or to report the result and show only Continue. The
 * characters, battle and latest options are kept in the instance-state bundle, so a recreated view
 * shows the last message instead of starting again.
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

import com.albevan.equinox.AttackOptions.AttackStatusOptions;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InnPlayerAttackFragment extends BaseFragment {
    /**
     * Application context, set in onCreateView. It is cast to GlobalClass for spells, opponent
     * name and cost, and is also used for the session, the database and crash reports.
     */
    Context ctx;

    /**
     * Message area for every battle result; it is looked up lazily in
     * ProcessPlayerAttack.onPostExecute before first use.
     */
    TextView alert;
    View rootView;
    MCrypt mcrypt = new MCrypt();

    /**
     * Battle engine. Each of its attack methods returns the AttackOptions that becomes
     * myAttackOptions.
     */
    Battle newBattle;
    /**
     * Latest battle result. Its attackStatus drives ValidateButtons and chooses the server
     * endpoint in ProcessUpdateServerStats, and its Message is rendered as HTML.
     */
    AttackOptions myAttackOptions;
    /**
     * Player side of the fight. While it is null, no battle has been built yet, and
     * ProcessPlayerAttack uses that to choose between starting a battle and redisplaying one.
     */
    Character myCharacter;
    Character opCharacter;
    /**
     * Starts as an empty list, so the isEmpty checks work even when it is not loaded from
     * GlobalClass, as on a restored view.
     */
    List<String> mySpells = new ArrayList<String>();
    /**
     * Only key read from server responses; a response without it makes getString throw a
     * JSONException.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";


    Character opInfo;
    Character meInfo;

    /**
     * Stores all four battle objects as Serializable, so Character, Battle and AttackOptions must
     * be serializable for a restore to succeed.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("myCharacter", myCharacter);
        savedInstanceState.putSerializable("opCharacter", opCharacter);
        savedInstanceState.putSerializable("newBattle", newBattle);
        savedInstanceState.putSerializable("myAttackOptions", myAttackOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object must be a GlobalClass, because it is cast to one later.
        ctx = this.getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_battle, container, false);

        // A restored view takes its battle state from the bundle and skips the spell lookup and
        // the spinner setup.
        if (savedInstanceState != null) {
            myCharacter = (Character) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (Battle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        } else {
            mySpells = ((GlobalClass) ctx).getUserSpells();

            // The spell spinner row and the Cast row are shown only when at least one spell is
            // known; otherwise both are removed from the layout.
            if (!mySpells.isEmpty()) {
                Spinner spellSpinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                ArrayAdapter<String> spellAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
                spellAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                for (String spell : mySpells) {
                    spellAdapter.add(spell);
                }

                spellSpinner.setAdapter(spellAdapter);
                rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
            }
        }


        getActivity().setTitle("Player Attack");
        // Runs on every view creation, including restores. In a restore, onPostExecute sees a
        // non-null myCharacter and only redraws the last result.
        new ProcessPlayerAttack().execute();

        return rootView;
    }

    /**
     * Sets the title again through the support action bar, which requires the host activity to be
     * an AppCompatActivity.
     */
    @Override public void onResume(){
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Player Attack");
    }

    /**
     * Fetches the opening battle data from the server and then owns every button handler. Because
     * of that, the handlers can close this task's progress dialog.
     */
    private class ProcessPlayerAttack extends AsyncTask<String, String, JSONObject> {

        /**
         * Shown during the server call and dismissed either in StartNewBattle, on the restore or
         * error paths, or by the button handlers.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the view's context rather than ctx, because a dialog needs an activity
            // window to attach to.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            GamePages gamePages = new GamePages();

            String username;
            String equinoxVersion;
            String opName;
            String opAttackCost;

            // If the session or GlobalClass lookup throws, the crash is reported and the request
            // is still sent, with empty strings and a cost of "0".
            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

                GlobalClass gc = (GlobalClass) ctx;
                opName = gc.getOPName();
                // The integer cost is sent as text, so a cost of 25 goes out as "25".
                opAttackCost = Integer.toString(gc.getOpAttackCost());

            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                username = "";
                equinoxVersion = "";
                opName = "";
                opAttackCost = "0";
            }

            // Made after the try block, so the request runs on both the success path and the
            // fallback path.
            json = gamePages.startInnPlayerAttackBattle(equinoxVersion, username, opName, opAttackCost);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                // Looked up here and not in onCreateView, so that a restored view also has its
                // message target.
                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtContent);
                }

                String res = json.getString(KEY_SUCCESS);
                if (res != null) {
                    // Fresh start: build the battle and wire the buttons. Restored: redraw the
                    // saved message and let ValidateButtons decide which controls to show.
                    if (myCharacter == null) {
                        StartNewBattle(json);
                        SetupAttackButtons();
                    } else {
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                } else {
                    alert.setText("<b>Error !</b>");
                    pDialog.dismiss();
                }
            } catch (JSONException e) {
                CrashReport crashReport = new CrashReport(ctx);
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(ctx);
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString());
            }
        }

        /**
         * End-of-fight layout: hides every attack control and both spell rows, flips in the
         * Continue button over 500 ms, and makes Continue swap the container to
         * PlayerStatusFragment.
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

            Button btnContinue = (Button) rootView.findViewById(R.id.btnContinue);

            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            anim.setTarget(btnContinue);
            anim.setDuration(500);
            anim.start();

            btnContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PlayerStatusFragment fragment;
                    fragment = new PlayerStatusFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            });
        }

        /**
         * Wires every attack control for the current turn. It is called again after each non-final
         * result, so each special-ability label and its visibility reflect the counts on
         * myCharacter at the time of the call. For example, a PowerAttacks value of 2 gives "Power
         * Attack(2)", and 0 hides that button.
         */
        protected void SetupAttackButtons() {
            Button btnAttack = (Button) rootView.findViewById(R.id.btnAttack);
            btnAttack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    // Dismissing a dialog that is no longer showing has no further effect, so each
                    // handler can call dismiss on every click.
                    pDialog.dismiss();
                }
            });

            Button btnPowerAttack = (Button) rootView.findViewById(R.id.btnPowerAttack);
            if (myCharacter.PowerAttacks > 0) {
                btnPowerAttack.setVisibility(View.VISIBLE);
                btnPowerAttack.setText("Power Attack(" + myCharacter.PowerAttacks + ")");

                btnPowerAttack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        // Launched after the Battle call. The background task reads myCharacter's
                        // counts, HP and MP when it runs, which sends the values left after this
                        // attack.
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                btnPowerAttack.setVisibility(View.GONE);
            }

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

            // The listener is attached only when spells are known. Otherwise the Cast button stays
            // in the hidden rowSpellAttack row.
            Button btnCast = (Button) rootView.findViewById(R.id.btnCast);
            if (!mySpells.isEmpty()) {
                btnCast.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        String spellName = spinner.getSelectedItem().toString();

                        try {
                            DatabaseHelper dbhelper = DatabaseHelper.getInstance(ctx);
                            // Opens or creates the database before the spell query runs.
                            dbhelper.getWritableDatabase();

                            Cursor cursor = dbhelper.getSpellInfo(spellName);
                            // If the spell name has no row, moveToFirst fails and the getInt calls
                            // below throw. The catch block then only prints the error and closes
                            // the dialog.
                            cursor.moveToFirst();

                            int MPRequired = 0;
                            int spellDamage = 0;
                            int statType = 0;

                            MPRequired = cursor.getInt(cursor.getColumnIndex("MP_Required"));
                            spellDamage = cursor.getInt(cursor.getColumnIndex("Damage"));
                            statType = cursor.getInt(cursor.getColumnIndex("statType"));
                            cursor.close();

                            // Cost, damage and stat type come from the spell's database row, not
                            // from the spinner text.
                            myAttackOptions = newBattle.SpellAttack(spellName, MPRequired, spellDamage, statType);
                            new ProcessUpdateSpecialAbilities().execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));

                            // A message containing "you require", in any letter case, is treated
                            // as a refused cast. The buttons are re-armed directly instead of
                            // going through ValidateButtons.
                            if (myAttackOptions.Message.toLowerCase().contains("you require")) {
                                SetupAttackButtons();
                            } else {
                                ValidateButtons();
                            }

                            pDialog.dismiss();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            pDialog.dismiss();
                        }
                    }
                });
            }

            Button btnRun = (Button) rootView.findViewById(R.id.btnRun);
            btnRun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Run is called with an empty string as its argument.
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });
        }

        /**
         * Maps the latest status to the screen. AttackAgain and StartAttack re-arm the buttons.
         * Ran, OPDied and IDied each send the outcome to the server and leave only Continue. Any
         * other status changes nothing, so the current listeners stay attached.
         */
        protected void ValidateButtons() {

            if (myAttackOptions.attackStatus == AttackStatusOptions.AttackAgain) {
                SetupAttackButtons();
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.StartAttack) {
                SetupAttackButtons();
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.Ran) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.OPDied) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.IDied) {
                new ProcessUpdateServerStats().execute();
                ShowContinueOnlyButton();
            }
        }

        /**
         * Builds the fight from the "battledata" object. Any missing key throws a JSONException up
         * to onPostExecute before any character is created. The player gets a 13-argument
         * Character with MP and ability counts, while the opponent gets a 7-argument one without
         * them.
         */
        protected void StartNewBattle(JSONObject json) throws JSONException {
            JSONObject battleData = json.getJSONObject("battledata");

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

            String opName = battleData.getString("opName");
            int opAHP = battleData.getInt("opAHP");
            int opTHP = battleData.getInt("opTHP");
            int opAttack = battleData.getInt("opAttack");
            int opDefense = battleData.getInt("opDefense");
            int opGold = battleData.getInt("opGold");
            int opXP = battleData.getInt("opXP");

            myCharacter = new Character(myName, myAHP, myTHP, myAttack, myDefense, myAMP, myTMP, myGold, myXP, myLevel, myPowerAttacks, myStealAttacks, myPrayerAttacks);
            opCharacter = new Character(opName, opAHP, opTHP, opAttack, opDefense, opGold, opXP);

            // BattleType is set before the options go into the Battle constructor.
            myAttackOptions = new AttackOptions();
            myAttackOptions.BattleType = "Player Attack";

            newBattle = new Battle(myCharacter, opCharacter, myAttackOptions, "Inn Player Attack");
            // Replaces the options passed to the constructor with the opening result, whose
            // Message is shown right away.
            myAttackOptions = newBattle.SetupAttack();
            alert.setText(Html.fromHtml(myAttackOptions.Message));
            // Closes the dialog on the fresh-start path; the restore and error paths close it in
            // onPostExecute.
            pDialog.dismiss();
        }
    }

    /**
     * Reports a finished fight. The endpoint is chosen from myAttackOptions as read on the
     * background thread: Ran goes to finishRunBattle, IDied to finishDiedBattle, and any other
     * status, which from ValidateButtons means OPDied, to finishDefeatedBattle.
     */
    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {

        /**
         * Never created or shown, so this report runs with no progress dialog.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            GamePages gamePages = new GamePages();
            String username;
            String equinoxVersion;

            // If the session lookup throws, the crash is reported and the outcome is still sent,
            // with an empty username and version.
            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                equinoxVersion = "";
                username = "";
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.Ran) {
                json = gamePages.finishRunBattle(equinoxVersion, username, "Player Attack", myCharacter.name, opCharacter.name);
            } else {
                if (myAttackOptions.attackStatus == AttackStatusOptions.IDied) {
                    json = gamePages.finishDiedBattle(equinoxVersion, username, "Player Attack", myCharacter.name, opCharacter.name);
                } else {
                    // The win report carries the player's current MP and HP plus the opponent's
                    // gold, XP and remaining HP, in this argument order.
                    json = gamePages.finishDefeatedBattle(equinoxVersion, username, "Player Attack", opCharacter.name, myCharacter.AMP, myCharacter.AHP, opCharacter.Gold, opCharacter.XP, opCharacter.AHP, myCharacter.name);
                }
            }

            return json;
        }

        /**
         * The reply is only probed for the success key. A failure or a missing key is printed to
         * the log and never shown to the player.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                String res = json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the player's remaining power, steal and prayer counts together with current HP and MP
     * after each special attack or spell. Like the outcome report, it shows no dialog.
     */
    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            GamePages gamePages = new GamePages();

            String username;
            String equinoxVersion;

            // If the session lookup throws, the crash is reported and the update is still sent,
            // with an empty username and version.
            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                equinoxVersion = "";
                username = "";
            }

            // Reads myCharacter on the background thread when the task runs, not when the button
            // was pressed.
            json = gamePages.updateSpecialAbilities(equinoxVersion, username, myCharacter.PowerAttacks, myCharacter.StealAttacks, myCharacter.PrayerAttacks, myCharacter.AHP, myCharacter.AMP);

            return json;
        }

        /**
         * As with the outcome report, the result is only checked for the success key, and errors
         * are only printed.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                String res = json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
