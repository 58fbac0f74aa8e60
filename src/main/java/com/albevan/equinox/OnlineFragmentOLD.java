/*
 * Shows online players as a two-column table of name and xp, fetched once per view through
 * GamePages.getOnline on an AsyncTask. onCreateView starts a ProcessOnline task unless myAsyncTask
 * already holds one. onPostExecute either logs the user out on an unknown-username error, or
 * collects the players into a map, sorts it with MapSort.sortByValue and adds a row per entry
 * through createView. myAsyncTask is cleared when the task finishes and cancelled in onDestroy,
 * and that cancellation routes to onCancelled to close the progress dialog.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.MapSort;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists the online players in a table.
 */
public class OnlineFragmentOLD extends BaseFragment {

    Context ctx;
    View rootView;
    TableLayout tl;

    MCrypt mcrypt = new MCrypt();

    // Keys of JSON response
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    /**
     * The task of this fragment that is running, if any. A new view holds no table, so
     * onCreateView fetches whenever none is running.
     */
    private ProcessOnline myAsyncTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_online, container, false);

        // A task still running from an earlier view is not restarted; it reads rootView only when
        // it finishes, so it fills whichever view is current then.
        if (myAsyncTask == null) {
            myAsyncTask = new ProcessOnline();
            myAsyncTask.execute();
        }

        getActivity().setTitle("Online Players");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myAsyncTask != null) {
            // cancel(true) may interrupt the worker, and AsyncTask then calls onCancelled instead
            // of onPostExecute, so myAsyncTask is cleared here rather than by the task.
            myAsyncTask.cancel(true);
        }
        myAsyncTask = null;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast that follows requires the host to be a MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(7);
    }

    private class ProcessOnline extends AsyncTask<String, String, JSONObject> {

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
            GamePages gamePages = new GamePages();

            String equinoxUsername = "";
            String equinoxVersion = "";
            try {
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
                equinoxUsername = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception ex) {
                // Any failure reading the session is reported, and the request is sent with an
                // empty username and version.
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                equinoxUsername = "";
                equinoxVersion = "";
            }
            // A null return makes the first getString in onPostExecute throw, and the outer
            // Exception handler reports it.
            return gamePages.getOnline(equinoxVersion, equinoxUsername);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                //Check for any error, if the username is not found log user out
                try {
                    // getString throws when "error" is absent, which the empty catch absorbs so
                    // the success check still runs. On the unknown-username message, both session
                    // stores are logged out and Login opens with FLAG_ACTIVITY_CLEAR_TOP.
                    if (json.getString(KEY_ERROR) != null) {
                        if (json.getString("error_msg").equals("Username Not Found!")) {
                            pDialog.dismiss();
                            AccountPages accountPages = new AccountPages();
                            accountPages.logoutUser(ctx);
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager sesh = new UserSessionManager(ctx);
                            sesh.logoutUser();
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                }

                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The value is discarded, but the call throws when "error" is missing, so a
                    // success response must carry that key or it ends in the JSONException handler
                    // with no rows.
                    json.getString(KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();
                        JSONArray items = json.getJSONArray("usersonline");
                        // Keyed by character name, so if a name appears twice the later xp
                        // overwrites the earlier one. Rows follow the sorted map, highest xp first.
                        Map<String, Double> users = new HashMap<String, Double>();

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject onlineUser = items.getJSONObject(i);
                            String charactername = onlineUser.getString("charactername");
                            // A missing or non-numeric field sends the whole response to the
                            // JSONException handler. Because rows are built only after this loop,
                            // the table then stays empty.
                            double xp = onlineUser.getDouble("xp");
                            users.put(charactername, xp);
                        }
                        users = MapSort.sortByValue(users);
                        tl = (TableLayout) rootView.findViewById(R.id.tableLayout1);
                        tl.setPadding(5, 20, 5, 0);
                        for (Map.Entry<String, Double> entry : users.entrySet()) {
                            TableRow row = new TableRow(ctx);
                            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
                            TextView nameCell = new TextView(ctx);
                            TextView xpCell = new TextView(ctx);

                            String key = entry.getKey();
                            // Double.toString keeps a decimal part and switches to exponent form
                            // at ten million or more. For example, 1234.0 shows as "1234.0" and
                            // 12345678.0 as "1.2345678E7".
                            String value = entry.getValue().toString();

                            // With setWidth(0) in createView, these weights split the row width
                            // 40% for the name and 60% for the xp.
                            createView(row, nameCell, key, 0.4f);
                            createView(row, xpCell, value, 0.6f);

                            tl.addView(row);
                        }
                    } else {
                        pDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception ex) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }
            // Reached after success and after either catch.
            myAsyncTask = null;

        }

        @Override
        protected void onCancelled() {
            // Closes the dialog after onDestroy cancels the task, because onPostExecute then never
            // runs.
            pDialog.dismiss();
        }
    }

    public void createView(TableRow tr, TextView cell, String content, Float weight) {
        // Plain text, unlike the news table, and padding is horizontal only.
        cell.setText(content);
        cell.setWidth(0);
        cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, weight));
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(14);
        cell.setPadding(10, 0, 10, 0);
        // Set on the row, so with two cells per row the same background is applied twice.
        tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_light));
        tr.addView(cell);
    }


    @Override
    public void onResume() {
        // Runs after onCreateView on each resume, so this action bar title replaces the "Online
        // Players" title.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Online");
    }

}
