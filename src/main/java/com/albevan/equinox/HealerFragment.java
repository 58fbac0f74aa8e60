/*
 * Shows the player's gold, hitpoints and magic points fetched from the game server and lets them
 * buy healing. onCreateView starts ProcessHealer, which loads the values, fills the labels, keeps
 * ahp, thp, amp and tmp in fields and only then wires the four heal buttons. Each button click
 * starts a ProcessHealAction for "HP" or "MP". That task sends the amount in the matching text
 * field and refreshes the labels, including a server message, from the reply. Every value in a
 * reply arrives as an encrypted string that MCrypt decrypts. Both tasks log the user out and open
 * Login when the server answers "Username Not Found!".
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HealerFragment extends BaseFragment {
    /**
     * Keys read from every server reply by both tasks; "success" carries the result code and
     * "error" marks a failure reply.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    View rootView;
    TextView alert;
    MCrypt mcrypt = new MCrypt();
    /**
     * Application context set in onCreateView; the tasks use it for the session, crash reports,
     * the keyboard service and the Login intent.
     */
    Context ctx;
    /**
     * Last heal type chosen by a click, "HP" or "MP"; each click sets it just before starting its
     * task.
     */
    String buttonAction;
    int amount;
    /** The hitpoints and magic points as the last answer gave them; heal-all heals what is missing. */
    String ahp, thp, amp, tmp;

    public HealerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the load task starts, because that task's doInBackground reads ctx
        // for the session.
        ctx = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_healer, container, false);

        // Stored in the field because both tasks find their views through rootView after this
        // method has returned.
        this.rootView = rootView;

        // A new load runs each time the view is created, so coming back to the healer screen
        // fetches fresh values.
        ProcessHealer healer = new ProcessHealer();
        healer.execute();

        return rootView;
    }

    /**
     * Reports section 3 to MainActivity; the cast requires the host activity to be a MainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                3);
    }

    /**
     * Sets the action bar title every time the fragment resumes; the cast requires an
     * AppCompatActivity host.
     */
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Healer");
    }

    /**
     * Loads the healer screen once: fetches the player's data off the main thread, then fills the
     * labels and attaches the button listeners on the main thread.
     */
    private class ProcessHealer extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         **/
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the view's context rather than ctx, and kept open until onPostExecute
            // handles the reply.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            // Cancelable, so the user can close it with back; the task keeps running and
            // onPostExecute still runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            JSONObject json = null;
            String username = "";
            String equinoxVersion = "";
            // If the session read fails, username and version stay "" and the request is still
            // sent with those empty values after the crash report.
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                cr.SendCrashReport(Log.getStackTraceString(e));
            }
            // A null result reaches onPostExecute, where the first getString outside the inner try
            // throws and lands in the generic catch.
            json = gamePages.getHealerInfo(equinoxVersion, username);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Looked up once and kept in the field shared with ProcessHealAction, which reuses
                // it.
                if (alert == null) {
                    alert = (TextView) rootView.findViewById(R.id.txtWarning);
                }

                // Any reply without "error" or "error_msg" makes getString throw JSONException
                // here; the empty catch ignores it so normal replies go on to the success check.
                try {
                    // On "Username Not Found!" the dialog closes, the account and session are both
                    // logged out, and Login starts with CLEAR_TOP; the code below still runs
                    // afterward.
                    if (json.getString(KEY_ERROR) != null && json.getString("error_msg").equals("Username Not Found!")) {

                        pDialog.dismiss();

                        AccountPages accountPages = new AccountPages();
                        accountPages.logoutUser(ctx);

                        Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();
                        startActivity(login);
                    }
                } catch (Exception ex) {

                }

                // A reply without "success" throws JSONException into the catch below; otherwise
                // the value is parsed as an integer, so "1" loads the screen and "0" only closes
                // the dialog.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        // The "user" object holds each value as an encrypted string, decrypted and
                        // trimmed before it is shown.
                        JSONObject json_user = json.getJSONObject("user");

                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();

                        new String(mcrypt.decrypt(json_user.getString("charactername")));

                        TextView bankText = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView handText = (TextView) rootView.findViewById(R.id.lblHandMessage);
                        TextView hpText = (TextView) rootView.findViewById(R.id.lblHPStats);
                        TextView mpText = (TextView) rootView.findViewById(R.id.lblMPStats);

                        String decBank = new String(mcrypt.decrypt(json_user.getString("bank"))).trim();
                        String decHand = new String(mcrypt.decrypt(json_user.getString("hand"))).trim();
                        // The point values are trimmed and kept in fields because the heal-all
                        // buttons parse them with Integer.valueOf later.
                        ahp = new String(mcrypt.decrypt(json_user.getString("ahp"))).trim();
                        thp = new String(mcrypt.decrypt(json_user.getString("thp"))).trim();
                        String hpStats = "Hitpoints: " + ahp + "/" + thp;

                        amp =  new String(mcrypt.decrypt(json_user.getString("amp"))).trim();
                        tmp =  new String(mcrypt.decrypt(json_user.getString("tmp"))).trim();
                        String mpStats = "Magic Points: " + amp + "/" + tmp;

                        bankText.setText("Gold in Bank: " + decBank.toString().trim());
                        handText.setText("Gold on Hand: " + decHand.toString().trim());
                        hpText.setText(hpStats);
                        mpText.setText(mpStats);

                        // Listeners are attached only after a successful load, so ahp, thp, amp
                        // and tmp are always set before any click can read them.
                        Button btnHeal = (Button) rootView.findViewById(R.id.btnHealHP);
                        btnHeal.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // buttonAction is handed to the task as it is at this click, to
                                // choose the field and the heal type.
                                buttonAction = "HP";
                                HealerFragment.ProcessHealAction healAction = new HealerFragment.ProcessHealAction();
                                healAction.execute(buttonAction);
                            }
                        });

                        EditText txtMPHeal = (EditText)rootView.findViewById(R.id.txtMPHeal);
                        EditText txtHPHeal = (EditText)rootView.findViewById(R.id.txtHPHeal);

                        Button btnHealAllMP = (Button) rootView.findViewById(R.id.btnHealAllMP);
                        Button btnHealAllHP = (Button) rootView.findViewById(R.id.btnHealAllHP);


                        Button btnHealMP = (Button) rootView.findViewById(R.id.btnHealMP);
                        btnHealMP.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                buttonAction = "MP";
                                HealerFragment.ProcessHealAction healAction = new HealerFragment.ProcessHealAction();
                                healAction.execute(buttonAction);
                            }
                        });

                        btnHealAllMP.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EditText txtMPHeal = (EditText)rootView.findViewById(R.id.txtMPHeal);

                                // Heal-all asks for exactly the missing points, for example tmp
                                // "40" and amp "25" give 15.
                                int amount = Integer.valueOf(tmp) - Integer.valueOf(amp);

                                // The amount has to be written into the text field before the task
                                // starts, because ProcessHealAction reads that field, not this
                                // local value.
                                txtMPHeal.setText(String.valueOf(amount));

                                buttonAction = "MP";
                                HealerFragment.ProcessHealAction healAction = new HealerFragment.ProcessHealAction();
                                healAction.execute(buttonAction);
                            }
                        });
                        btnHealAllHP.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EditText txtHPHeal = (EditText)rootView.findViewById(R.id.txtHPHeal);

                                // Same as for magic points, for example thp "120" and ahp "90" put
                                // 30 into txtHPHeal.
                                int amount = Integer.valueOf(thp) - Integer.valueOf(ahp);

                                txtHPHeal.setText(String.valueOf(amount));

                                buttonAction = "HP";
                                HealerFragment.ProcessHealAction healAction = new HealerFragment.ProcessHealAction();
                                healAction.execute(buttonAction);
                            }
                        });


                    } else {
                        // A reply whose success value is not 1 only closes the dialog; nothing is
                        // shown to the user.
                        pDialog.dismiss();
                    }
                } else {
                    pDialog.dismiss();
                }
            } catch (JSONException e) {
                // JSON errors go to a crash report with the stack trace, and the dialog is closed
                // so it does not stay on screen.
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception ex) {
                // Any other failure, such as a null reply, is handled the same way.
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }

        }

    }

    /**
     * Sends one heal request for the type it is handed and refreshes the labels from the
     * server's result.
     */
    private class ProcessHealAction extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         **/
        private ProgressDialog pDialog;

        /**
         * Each click creates a new task and a new dialog, so several heal requests can be open at
         * once.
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
            GamePages gamePages = new GamePages();
            JSONObject json = null;
            String username = "";
            String equinoxVersion = "";
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                cr.SendCrashReport(Log.getStackTraceString(e));
            }

            // The type is compared ignoring case, and any value other than "HP" is sent as an "MP"
            // heal.
            if (args[0].equalsIgnoreCase("HP")) {
                EditText txtHPHeal = (EditText) rootView.findViewById(R.id.txtHPHeal);

                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtHPHeal.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The amount goes to the server as the field's raw text; no number check happens
                // here.
                json = gamePages.heal(equinoxVersion, username, txtHPHeal.getText().toString(), "HP");
            } else {
                EditText txtMPHeal = (EditText)rootView.findViewById(R.id.txtMPHeal);

                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtMPHeal.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                json = gamePages.heal(equinoxVersion, username, txtMPHeal.getText().toString(), "MP");
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Reuses the warning label shared with ProcessHealer and finds it only if no load has
            // found it yet.
            if (alert == null) {
                alert = (TextView) rootView.findViewById(R.id.txtWarning);
            }

            try {
                // Same logout-on-"Username Not Found!" check as the load task; replies without
                // these keys throw and the exception is ignored.
                if (json.getString(KEY_ERROR) != null && json.getString("error_msg").equals("Username Not Found!")) {

                    pDialog.dismiss();

                    AccountPages accountPages = new AccountPages();
                    accountPages.logoutUser(ctx);

                    Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UserSessionManager session = new UserSessionManager(ctx);
                    session.logoutUser();
                    startActivity(login);
                }
            } catch (Exception ex) {

            }

            try {
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);
                    // There is no else branch: a failure reply leaves the labels unchanged, and
                    // the finally block below still closes the dialog.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        JSONObject json_user = json.getJSONObject("user");

                        pDialog.dismiss();

                        MCrypt mcrypt = new MCrypt();

                        TextView bankText = (TextView) rootView.findViewById(R.id.lblBankMessage);
                        TextView handText = (TextView) rootView.findViewById(R.id.lblHandMessage);
                        TextView message = (TextView) rootView.findViewById(R.id.lblMessage);
                        TextView hpText = (TextView) rootView.findViewById(R.id.lblHPStats);
                        TextView mpText = (TextView) rootView.findViewById(R.id.lblMPStats);

                        // Unlike the load task, bank and hand are shown untrimmed, and msg is
                        // rendered as HTML in lblMessage.
                        String bank = new String(mcrypt.decrypt(json_user.getString("bank")));
                        String hand = new String(mcrypt.decrypt(json_user.getString("hand")));
                        String msg = new String(mcrypt.decrypt(json_user.getString("msg")));
                        // The fields are refreshed so the next heal-all starts from the new
                        // values; if the reply gives amp "40" with tmp "40", the next MP heal-all
                        // writes 0.
                        ahp = new String(mcrypt.decrypt(json_user.getString("ahp"))).trim();
                        thp = new String(mcrypt.decrypt(json_user.getString("thp"))).trim();
                        amp = new String(mcrypt.decrypt(json_user.getString("amp"))).trim();
                        tmp = new String(mcrypt.decrypt(json_user.getString("tmp"))).trim();
                        String hpStats = "Hitpoints: " + ahp + "/" + thp;
                        String mpStats = "Magic Points: " + amp + "/" + tmp;

                        bankText.setText("Gold in Bank: " + bank.toString());
                        handText.setText("Gold on Hand: " + hand.toString());
                        message.setText(Html.fromHtml(msg));
                        hpText.setText(hpStats);
                        mpText.setText(mpStats);
                    }
                }
            } catch (NumberFormatException e) {
                // In this task errors are shown as text in the warning label instead of being sent
                // as crash reports.
                e.printStackTrace();
                alert.setText("Exception: " + e.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                alert.setText("Exception: " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                alert.setText("Exception: " + e.toString());
            } finally {
                // Runs on every path, including a success value other than 1, so the dialog never
                // stays open; dismissing it a second time after an earlier dismiss is harmless.
                pDialog.dismiss();
            }
        }

    }
}
