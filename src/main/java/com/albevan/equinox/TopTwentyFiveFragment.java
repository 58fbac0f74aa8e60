/*
 * Shows a table of entries ranked by one chosen statistic, for players, teams or an overall list.
 * onCreateView fills the spinner choices, wires three buttons and the spinner, and starts a
 * ProcessTop25 task. Each button swaps the spinner's list, sets itemType and starts a new task,
 * and the spinner starts one when its position changes. The task reads the selected stat in the
 * background and asks GamePages for the matching list. onPostExecute then stores the rows through
 * DatabaseHelper, reads them back by cursor and builds the table with createView. myAsyncTask
 * holds the latest task and is cleared when a result is handled or the fragment is destroyed.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopTwentyFiveFragment extends BaseFragment{
    TextView alert;

    Context ctx;
    View rootView;
    TableLayout tl;
    /**
     * Last spinner position the listener has seen; a selection callback at that same position does
     * not start a reload.
     */
    int iCurrentStatSelection;
    Spinner spnStatsType;
    ArrayAdapter<String> dataAdapter;
    /**
     * Picks which list the task requests. It is only ever set from the literals "Players", "Teams"
     * or "Overall", and the task compares it with == against those same literals, so it must keep
     * being assigned from literals.
     */
    String itemType;
    /**
     * Label for the third column header. doInBackground overwrites it with the spinner's selection
     * when each request is built, so the header names the stat of the latest request.
     */
    String _statType = "Attack";

    /**
     * Spinner choices for the Players and Teams buttons; both build their adapters over this same
     * list.
     */
    List stdStatList = new ArrayList();
    /**
     * Spinner choices for the Overall button. The selected entry is sent as the stat type, so an
     * overall request carries "Players" or "Teams" in place of a stat name.
     */
    List overallStatList = new ArrayList();

    UserSessionManager session;
    String userClass;
    String itemName;
    String userWeapon;
    String userArmour;

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    /**
     * The load of this fragment that is running, if any. A new view holds no table, so
     * onCreateView loads whenever none is running.
     */
    private ProcessTop25 myAsyncTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_top25, container, false);

        // The application context is used for the session, the adapters, the table views and the
        // database, while the progress dialog takes the view's own context.
        ctx = this.getActivity().getApplicationContext();

        // The first entry must stay "Attack" so the spinner's default matches the initial
        // _statType. A view made again for this fragment starts from empty lists.
        stdStatList.clear();
        overallStatList.clear();
        stdStatList.add("Attack");
        stdStatList.add("Defense");
        stdStatList.add("Hit Points");
        stdStatList.add("Magic Points");
        stdStatList.add("Gold");
        stdStatList.add("Experience");
        stdStatList.add("Monster Kills");
        stdStatList.add("Player Kills");
        stdStatList.add("Hero Points");
        stdStatList.add("Flirt");

        overallStatList.add("Players");
        overallStatList.add("Teams");

        spnStatsType = (Spinner) rootView.findViewById(R.id.spnStatType);
        dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, stdStatList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnStatsType.setAdapter(dataAdapter);

        session = new UserSessionManager(ctx);
        // This map also supplies equinoxVersion for the location update further down.
        HashMap<String, String> user = session.getUserDetails();
        userClass = user.get("userClass");
        userWeapon = user.get("userWeapon");
        userArmour = user.get("userArmour");

        // A new view starts on the Players list, matching the stdStatList adapter set just above.
        itemType = "Players";

        // If a task from an earlier view is still running, no second one starts here; its result
        // is drawn into whatever view rootView then holds.
        if (myAsyncTask == null) {
            myAsyncTask = new ProcessTop25();
            myAsyncTask.execute();
        }

        Button btnPlayers = (Button)rootView.findViewById(R.id.btnPlayers);
        btnPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the adapter again gives the spinner the standard stats back after
                // Overall had swapped in overallStatList, and the new task reads whatever entry
                // the spinner then shows.
                dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, stdStatList);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spnStatsType.setAdapter(dataAdapter);
                itemType = "Players";
                myAsyncTask = new ProcessTop25();
                myAsyncTask.execute();
            }
        });

        Button btnTeams = (Button)rootView.findViewById(R.id.btnTeams);
        btnTeams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teams uses the same stat list as Players; only itemType differs, so
                // getTop25Teams receives the same stat names.
                dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, stdStatList);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spnStatsType.setAdapter(dataAdapter);
                itemType = "Teams";
                myAsyncTask = new ProcessTop25();
                myAsyncTask.execute();
            }
        });

        Button btnOverall = (Button)rootView.findViewById(R.id.btnOverall);
        btnOverall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overall view offers only "Players" and "Teams", which become the statType
                // sent to getTop25Overall.
                dataAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, overallStatList);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spnStatsType.setAdapter(dataAdapter);
                itemType = "Overall";
                myAsyncTask = new ProcessTop25();
                myAsyncTask.execute();
            }
        });

        // Captures the position shown right after the adapter is set, so a first callback at that
        // same position does not start a second load beside the one already started.
        iCurrentStatSelection = spnStatsType.getSelectedItemPosition();
        spnStatsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Moving from Attack (0) to Gold (4) starts a task; a repeated callback at 4 does
                // not.
                if(iCurrentStatSelection != position) {
                    myAsyncTask = new ProcessTop25();
                    myAsyncTask.execute();
                }

                // Stored even when unchanged, so the next comparison is always against the last
                // reported position.
                iCurrentStatSelection = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        //Firebase User Location
        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> userDetails = session.getUserDetails();
        // The session keeps the username encrypted; it is decrypted here only for the location
        // update.
        String encryptedUsername = userDetails.get("username");
        // Any failure in decrypting or reporting the location is swallowed, so the screen still
        // builds.
        try {
            MCrypt mcrypt = new MCrypt();
            String decryptedUsername = new String(mcrypt.decrypt(encryptedUsername));

            String equinoxVersion = user.get("equinoxVersion");
            String sPage = "Top 25 Rankings";
            new UpdateFirebaseUserLocation().setUserLocation(equinoxVersion, decryptedUsername, sPage);
        }
        catch (Exception ex){
        }

        getActivity().setTitle("Top 25 Rankings");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which closes the
        // dialog. Clearing the field lets a later onCreateView on this instance start a fresh
        // load.
        if(myAsyncTask!=null)
        {
            myAsyncTask.cancel(true);
        }
        myAsyncTask = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(9);
    }

    /**
     * One request for the current itemType and spinner selection. onPreExecute and onPostExecute
     * run on the UI thread and own the progress dialog, while doInBackground makes the GamePages
     * call.
     */
    private class ProcessTop25 extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built from the view's context, not ctx. Being cancelable lets the user
            // close it, which does not stop the task.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String equinoxUsername;
            String equinoxVersion;
            GamePages gamePages = new GamePages();
            JSONObject json;
            try {
               // If reading the session fails, a crash report is sent and empty strings are used
               // for username and version.
               UserSessionManager session = new UserSessionManager(ctx);
               HashMap<String, String> userDetails = session.getUserDetails();
               equinoxUsername = userDetails.get("username");
               equinoxVersion = userDetails.get("equinoxVersion");
            }
            catch (Exception ex){
               new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
               equinoxUsername = "";
               equinoxVersion = "";
            }
            // Both stat lists are non-empty, so the spinner always has a selected item to read.
            Spinner spnStatsType = (Spinner) rootView.findViewById(R.id.spnStatType);
            String statType = spnStatsType.getSelectedItem().toString();
            // Recorded here so that the header drawn in onPostExecute names the stat this request
            // used.
            _statType = statType;

            // For example, itemType "Teams" with "Gold" selected calls getTop25Teams(version,
            // username, "Gold"). Any value other than Players or Teams falls to the overall call.
            if(itemType == "Players")
                json = gamePages.getTop25Players(equinoxVersion, equinoxUsername, statType);
            else if(itemType == "Teams")
                json = gamePages.getTop25Teams(equinoxVersion, equinoxUsername, statType);
            else
                json = gamePages.getTop25Overall(equinoxVersion, equinoxUsername, statType);
            return json;
        }
        @Override


        protected void onPostExecute(JSONObject json) {
            // Any exception in handling the reply, including a null json, ends in the outer catch,
            // which sends a crash report and dismisses the dialog.
            try {
                try {
                    // getString throws when a key is missing, so a reply without "error" lands in
                    // the empty catch below and moves on to the success check. For "Username Not
                    // Found!" both AccountPages and UserSessionManager log out and Login opens
                    // with FLAG_ACTIVITY_CLEAR_TOP; handling then carries on to the success check.
                    if(json.getString(KEY_ERROR) != null) {
                        if(json.getString("error_msg").equals("Username Not Found!"))
                        {
                            pDialog.dismiss();
                            AccountPages accountPages = new AccountPages();
                            accountPages.logoutUser(ctx);
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager sess = new UserSessionManager(ctx);
                            sess.logoutUser();

                            startActivity(intent);
                        }
                    }
                }
                catch(Exception ex) {
                }

                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The result is not used, but the call requires an "error" key; without one
                    // the JSONException skips to the crash report.
                    json.getString(KEY_ERROR);

                    // "success" must parse as an integer. "1" builds the table, any other number
                    // only dismisses the dialog, and a non-number throws to the outer catch.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        pDialog.dismiss();

                        // Fill the table with the top 25 stats

                        JSONArray results = json.getJSONArray("top25stats");
                        // The table is rebuilt from the database, not from the JSON array.
                        // Clearing first drops the previous list, so only this reply's rows are
                        // read back. Each "order" must be an integer string or the parse throws.
                        DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                        db.clearNameValues();
                        for(int i = 0; i < results.length(); i++) {
                            JSONObject oneresult = results.getJSONObject(i);
                            db.addNameValue(
                                    oneresult.getString("charactername").trim(),
                                    oneresult.getString("stat").trim(),
                                    Integer.parseInt(oneresult.getString("order").trim()));
                        }

                        tl = (TableLayout)rootView.findViewById(R.id.tableLayout1);
                        // Removes the previous header and rows before the new ones are added.
                        tl.removeAllViewsInLayout();

                        tl.setPadding(5,20,5,0);

                        Cursor nameValues = db.getNameValues();
                        // An empty cursor adds neither header nor rows, leaving the table blank.
                        if (nameValues.moveToFirst())
                        {
                            TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                            TableRow row;
                            TextView Rank, Name, Stat;
                            row = new TableRow(ctx);
                            row.setLayoutParams(rowLayout);

                            Rank = new TextView(ctx);
                            Name = new TextView(ctx);
                            Stat = new TextView(ctx);

                            String name  = "";
                            String value = "";

                            // Teams overrides the label chosen just above, and Overall keeps the
                            // non-Players label.
                            if(itemType == "Players") name   = "Character";
                            else                      name   = "Characer";

                            if(itemType == "Teams")   name  = "Team";

                            // Header cells use the same weights as the data cells, so the columns
                            // line up.
                            createView(row, Rank, "#", 0.10f, true, 1);
                            createView(row, Name, name, 0.25f, true, 2);
                            createView(row, Stat, _statType, 0.45f, true, 3);

                            tl.addView(row);
                            // The rank shown is the row's position in the cursor counting from 1,
                            // not the stored order value; the third row read shows "3".
                            int rowCount = 0;
                            do
                            {
                                rowCount++;
                                row = new TableRow(ctx);
                                row.setLayoutParams(rowLayout);
                                row.setPadding(5, 5, 5, 5);

                                Rank = new TextView(ctx);
                                Name = new TextView(ctx);
                                Stat = new TextView(ctx);

                                // Columns are looked up by name on every row, so the cursor must
                                // expose "Name" and "Value".
                                name   = nameValues.getString(nameValues.getColumnIndex("Name"));
                                value  = nameValues.getString(nameValues.getColumnIndex("Value"));

                                String szrankCount = Integer.toString(rowCount);

                                createView(row, Rank, szrankCount, 0.10f, false, 1);
                                createView(row, Name, name, 0.25f, false, 2);
                                createView(row, Stat, value, 0.45f, false, 3);

                                tl.addView(row);


                            }
                            while (nameValues.moveToNext());
                        }
                        // Closed whether or not any rows were read.
                        nameValues.close();
                     } else {
                        pDialog.dismiss();
                     }
                }

            } catch (Exception ex) {
                // The crash report uses the activity's context, so this handler expects the
                // fragment to be attached when the result arrives.
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }

            // Runs after both success and failure.
            myAsyncTask = null;
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute after onDestroy cancels the task; myAsyncTask is
            // already null by then.
            pDialog.dismiss();
        }

    }

    /**
     * Adds one cell to a row. Width 0 plus a weight splits the row by weight. With 0.10, 0.25 and
     * 0.45 (total 0.80), the columns take 12.5%, 31.25% and 56.25%. isHeader marks a header cell:
     * yellow text on a dark blue row. Data rows get a green background, with the text colour
     * chosen by col 1 to 3. The row background is reset on every cell call.
     */
    public void createView(TableRow row, TextView cell, String text, Float weight, Boolean isHeader, int col )
    {
        cell.setText(text);
        cell.setWidth(0);
        cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, weight));
        // The size is in scaled pixels, which is what TextView.setTextSize(float) uses.
        cell.setTextSize(14);
        cell.setPadding(10, 0, 10, 0);

        if(isHeader == true) {
            cell.setTextColor(Color.YELLOW);
            row.setBackgroundColor(Color.rgb(0,0,102));
            row.setMinimumHeight(30);
        }
        else {
            row.setBackgroundColor(Color.rgb(0,64,0));
            if(col == 1) cell.setTextColor(Color.WHITE);
            if(col == 2) cell.setTextColor(Color.YELLOW);
            if(col == 3) cell.setTextColor(Color.rgb(0,255,0));
        }

        row.addView(cell);
    }

    @Override
    public void onResume(){
        // onResume runs after onCreateView, so this shorter title replaces the one set there each
        // time the fragment resumes.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Top 25");
    }
}
