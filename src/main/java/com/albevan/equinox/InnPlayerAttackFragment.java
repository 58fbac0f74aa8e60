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
    Context ctx;

    TextView alert;
    View rootView;
    MCrypt mcrypt = new MCrypt();

    Battle newBattle;
    AttackOptions myAttackOptions;
    Character myCharacter;
    Character opCharacter;
    List<String> mySpells = new ArrayList<String>();
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";


    Character opInfo;
    Character meInfo;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("myCharacter", myCharacter);
        savedInstanceState.putSerializable("opCharacter", opCharacter);
        savedInstanceState.putSerializable("newBattle", newBattle);
        savedInstanceState.putSerializable("myAttackOptions", myAttackOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = this.getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_battle, container, false);

        if (savedInstanceState != null) {
            myCharacter = (Character) savedInstanceState.getSerializable("myCharacter");
            opCharacter = (Character) savedInstanceState.getSerializable("opCharacter");
            newBattle = (Battle) savedInstanceState.getSerializable("newBattle");
            myAttackOptions = (AttackOptions) savedInstanceState.getSerializable("myAttackOptions");
        } else {
            mySpells = ((GlobalClass) ctx).getUserSpells();

            if (!mySpells.isEmpty()) {
                Spinner rarityLevel = (Spinner) rootView.findViewById(R.id.spinner_spells);
                ArrayAdapter<String> rLevelArray = new ArrayAdapter<String>(ctx, R.layout.spinner_item);
                rLevelArray.setDropDownViewResource(R.layout.spinner_dropdown_item);

                for (String spell : mySpells) {
                    rLevelArray.add(spell);
                }

                rarityLevel.setAdapter(rLevelArray);
                rootView.findViewById(R.id.rowSpells).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
                rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);
            }
        }


        getActivity().setTitle("Player Attack");
        new ProcessPlayerAttack().execute();

        return rootView;
    }

    @Override public void onResume(){
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Player Attack");
    }

    private class ProcessPlayerAttack extends AsyncTask<String, String, JSONObject> {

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
            JSONObject json = null;
            GamePages jsonParser = new GamePages();

            String key_username;
            String key_equinoxVersion;
            String opName;
            String opAttackCost;

            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                key_username = user.get("username");
                key_equinoxVersion = user.get("equinoxVersion");

                GlobalClass gc = (GlobalClass) ctx;
                opName = gc.getOPName();
                opAttackCost = Integer.toString(gc.getOpAttackCost());

            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                key_username = "";
                key_equinoxVersion = "";
                opName = "";
                opAttackCost = "0";
            }

            json = jsonParser.startInnPlayerAttackBattle(key_equinoxVersion, key_username, opName, opAttackCost);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtContent);
                }

                String res = json.getString(KEY_SUCCESS);
                if (res != null) {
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

        protected void ShowContinueOnlyButton() {
            rootView.findViewById(R.id.btnAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPowerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnStealAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnPrayerAttack).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRun).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rowSpells).setVisibility(View.GONE);
            rootView.findViewById(R.id.rowSpellAttack).setVisibility(View.GONE);

            Button b8 = (Button) rootView.findViewById(R.id.btnContinue);

            ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flipping);
            anim.setTarget(b8);
            anim.setDuration(500);
            anim.start();

            b8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PlayerStatusFragment fragment;
                    fragment = new PlayerStatusFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                }
            });
        }

        protected void SetupAttackButtons() {
            Button b1 = (Button) rootView.findViewById(R.id.btnAttack);
            b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myAttackOptions = newBattle.Attack();
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });

            Button b2 = (Button) rootView.findViewById(R.id.btnPowerAttack);
            if (myCharacter.PowerAttacks > 0) {
                b2.setVisibility(View.VISIBLE);
                b2.setText("Power Attack(" + myCharacter.PowerAttacks + ")");

                b2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PowerAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                b2.setVisibility(View.GONE);
            }

            Button b3 = (Button) rootView.findViewById(R.id.btnStealAttack);
            if (myCharacter.StealAttacks > 0) {
                b3.setVisibility(View.VISIBLE);
                b3.setText("Steal Attack(" + myCharacter.StealAttacks + ")");

                b3.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        myAttackOptions = newBattle.StealAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                b3.setVisibility(View.GONE);
            }

            Button b4 = (Button) rootView.findViewById(R.id.btnPrayerAttack);
            if (myCharacter.PrayerAttacks > 0) {
                b4.setVisibility(View.VISIBLE);
                b4.setText("Prayer Attack(" + myCharacter.PrayerAttacks + ")");

                b4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAttackOptions = newBattle.PrayerAttack();
                        new ProcessUpdateSpecialAbilities().execute();
                        alert.setText(Html.fromHtml(myAttackOptions.Message));
                        ValidateButtons();
                        pDialog.dismiss();
                    }
                });
            } else {
                b4.setVisibility(View.GONE);
            }

            Button b5 = (Button) rootView.findViewById(R.id.btnCast);
            if (!mySpells.isEmpty()) {
                b5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_spells);
                        String spellName = spinner.getSelectedItem().toString();

                        try {
                            DatabaseHelper dbhelper = DatabaseHelper.getInstance(ctx);
                            dbhelper.getWritableDatabase();

                            Cursor cursor = dbhelper.getSpellInfo(spellName);
                            cursor.moveToFirst();

                            int MPRequired = 0;
                            int spellDamage = 0;
                            int statType = 0;

                            MPRequired = cursor.getInt(cursor.getColumnIndex("MP_Required"));
                            spellDamage = cursor.getInt(cursor.getColumnIndex("Damage"));
                            statType = cursor.getInt(cursor.getColumnIndex("statType"));
                            cursor.close();

                            myAttackOptions = newBattle.SpellAttack(spellName, MPRequired, spellDamage, statType);
                            new ProcessUpdateSpecialAbilities().execute();
                            alert.setText(Html.fromHtml(myAttackOptions.Message));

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

            Button b6 = (Button) rootView.findViewById(R.id.btnRun);
            b6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myAttackOptions = newBattle.Run("");
                    alert.setText(Html.fromHtml(myAttackOptions.Message));
                    ValidateButtons();
                    pDialog.dismiss();
                }
            });
        }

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

            myAttackOptions = new AttackOptions();
            myAttackOptions.BattleType = "Player Attack";

            newBattle = new Battle(myCharacter, opCharacter, myAttackOptions, "Inn Player Attack");
            myAttackOptions = newBattle.SetupAttack();
            alert.setText(Html.fromHtml(myAttackOptions.Message));
            pDialog.dismiss();
        }
    }

    private class ProcessUpdateServerStats extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            GamePages jsonParser = new GamePages();
            String key_username;
            String key_equinoxVersion;

            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                key_username = user.get("username");
                key_equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                key_equinoxVersion = "";
                key_username = "";
            }

            if (myAttackOptions.attackStatus == AttackStatusOptions.Ran) {
                json = jsonParser.finishRunBattle(key_equinoxVersion, key_username, "Player Attack", myCharacter.name, opCharacter.name);
            } else {
                if (myAttackOptions.attackStatus == AttackStatusOptions.IDied) {
                    json = jsonParser.finishDiedBattle(key_equinoxVersion, key_username, "Player Attack", myCharacter.name, opCharacter.name);
                } else {
                    json = jsonParser.finishDefeatedBattle(key_equinoxVersion, key_username, "Player Attack", opCharacter.name, myCharacter.AMP, myCharacter.AHP, opCharacter.Gold, opCharacter.XP, opCharacter.AHP, myCharacter.name);
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                String res = json.getString(KEY_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ProcessUpdateSpecialAbilities extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = null;
            GamePages jsonParser = new GamePages();

            String key_username;
            String key_equinoxVersion;

            try {
                UserSessionManager userSessionManager = new UserSessionManager(ctx);
                HashMap<String, String> user = userSessionManager.getUserDetails();
                // name
                key_username = user.get("username");
                key_equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                key_equinoxVersion = "";
                key_username = "";
            }

            json = jsonParser.updateSpecialAbilities(key_equinoxVersion, key_username, myCharacter.PowerAttacks, myCharacter.StealAttacks, myCharacter.PrayerAttacks, myCharacter.AHP, myCharacter.AMP);

            return json;
        }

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
