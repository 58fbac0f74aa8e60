/*
 * Shows the daily news feed as rows of a table. onCreateView reports the user's location as "Daily
 * News" and then starts a ProcessNews task. That task's background step asks GamePages.getNews for
 * the list, using the session's version and username. Its onPostExecute, on the UI thread, either
 * logs the user out when the server reports an unknown username or adds one row per news item
 * through createView. The task reads the ctx and rootView fields that onCreateView sets, so it
 * must start after they are assigned.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the daily news list in a table.
 */
public class NewsFragment extends BaseFragment {

    Context ctx;
    View rootView;
    TableLayout tl;

    MCrypt mcrypt = new MCrypt();

    // Keys of JSON response
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
        String username = user.get("username");
        // Decrypting the username and reporting the location share one try with an empty catch, so
        // a failure in either still lets the news load; the location is set only if decryption
        // succeeds.
        try {
            MCrypt mcrypt = new MCrypt();
            username = new String(mcrypt.decrypt(username));
            String equinoxVersion = user.get("equinoxVersion");
            UpdateFirebaseUserLocation u = new UpdateFirebaseUserLocation();
            u.setUserLocation(equinoxVersion, username, "Daily News");
        } catch (Exception ex) {
        }

        // A new task starts on every onCreateView, so the list is fetched again whenever the view
        // is recreated.
        new ProcessNews().execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast that follows means this fragment can only attach to a MainActivity; any other
        // activity throws ClassCastException.
        super.onAttach(activity);
        ((com.albevan.equinox.MainActivity) activity).onSectionAttached(8);
    }

    /**
     * Loads the news list off the UI thread, then adds one table row per item. The dialog is shown
     * before the request and dismissed on the logout, success, failure and exception paths.
     */
    private class ProcessNews extends AsyncTask<String, String, JSONObject> {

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
                // Any exception while reading the session is reported, and the request goes out
                // with an empty username and version instead of failing the task.
                HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
                equinoxUsername = user.get("username");
                equinoxVersion = user.get("equinoxVersion");

            } catch (Exception ex) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                equinoxUsername = "";
                equinoxVersion = "";
            }
            // A null result reaches onPostExecute, where the first getString on it throws; the
            // outer Exception handler reports that and dismisses the dialog.
            return gamePages.getNews(equinoxVersion, equinoxUsername);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {

                //Check for any error, if the username is not found log user out
                try {
                    // getString throws when a key is absent, so a response without "error" skips
                    // to the empty catch and the success check runs. When error_msg is the
                    // unknown-username text, both AccountPages and UserSessionManager log out and
                    // Login opens with FLAG_ACTIVITY_CLEAR_TOP.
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

                // A missing "success" key throws rather than yielding null, so that response lands
                // in the JSONException handler; after a logout above, this check still runs on the
                // same response.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The value is discarded, but the call throws when "error" is missing, so a
                    // success response must carry an "error" key for any rows to be added.
                    json.getString(KEY_ERROR);
                    // "success" must parse as an integer. Only "1" builds the table; any other
                    // number adds nothing and closes the dialog.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();
                        JSONArray items = json.getJSONArray("news");
                        tl = (TableLayout) rootView.findViewById(R.id.tableLayout1);
                        tl.setPadding(5, 20, 5, 0);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject newsItem = items.getJSONObject(i);
                            // Each item needs both "user" and "message". If item 3 of 5 lacks one,
                            // rows 1 and 2 stay in the table and the JSONException handler reports
                            // the error.
                            String message = newsItem.getString("user") + " " + newsItem.getString("message");

                            TableRow row = new TableRow(ctx);
                            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
                            TextView cell = new TextView(ctx);

                            createView(row, cell, message, 1f);
                            tl.addView(row);
                        }
                    } else {
                        pDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                new CrashReport(ctx).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception ex) {
                new CrashReport(ctx).SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }

        }
    }

    /**
     * setWidth(0) together with weight makes column width come from weights rather than text
     * length. With a single cell of weight 1, the cell fills the row. The font is loaded from
     * assets on every call, once per row.
     */
    public void createView(TableRow tr, TextView cell, String content, Float weight) {
        // Html.fromHtml parses the joined text, so tags inside a news message change its
        // formatting.
        cell.setText(Html.fromHtml(content));
        cell.setWidth(0);
        cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, weight));
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(14);
        cell.setPadding(5, 10, 5, 10);
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/FiraCode-Regular.ttf");
        cell.setTypeface(font);
        tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.table_cell_bg));
        tr.addView(cell);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView each time the fragment returns to the foreground, and relies on
        // the activity being an AppCompatActivity with a support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("News");
    }

}
