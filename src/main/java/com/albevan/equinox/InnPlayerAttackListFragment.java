/*
 * Shows one page of the inn's player attack list, moves between pages 24 entries at a time, and
 * starts an attack or shows a player's details when a row is tapped. Each page load runs
 * ProcessInnAttackList, which sends the session user, the version and startNumber to the server.
 * On success it clears the local attack-list table, refills it from the JSON, and then
 * getListViewData rebuilds the ListView from that table. The list adapter reports taps back
 * through btnClicked and btnInfoClicked. startNumber is shared between the paging buttons and the
 * task, and the task reads it when it runs.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnPlayerAttackListFragment extends BaseFragment implements InnPlayerAttackListStringPairAdapter.OnBTNClicked, InnPlayerAttackListStringPairAdapter.OnInfoBTNClicked {
    Context ctx;
    TableLayout tl;
    TextView alert;
    String userWeapon;
    String userClass;
    String userArmour;
    /**
     * Zero-based offset of the first entry requested from the server; the paging buttons move it
     * in steps of 24, and doInBackground sends it as a string.
     */
    int startNumber;
    View rootView;
    UserSessionManager session;
    boolean isFirstPage = true;
    boolean isLastPage = false;

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_innattacklist, container, false);
        ctx = getActivity().getApplicationContext();
        startNumber = 0;
        getActivity().setTitle("Inn Player Attack List");
        // The first load starts at offset 0; the task's onPostExecute fills the list and sets
        // whether the paging buttons are visible.
        new ProcessInnAttackList().execute();

        Button btnPreviousPage = (Button) rootView.findViewById(R.id.btnPrevious);
        // The previous button starts hidden because the first load is at offset 0; onPostExecute
        // shows it again once startNumber is above zero.
        btnPreviousPage.setVisibility(View.INVISIBLE);
        btnPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //move attack list back by 24 entries
                startNumber -= 24;
                // Clamps the offset: from offset 10, subtracting 24 gives -14, which is reset to
                // 0, so the request never carries a negative start.
                if (startNumber < 0) {
                    startNumber = 0;
                }
                if (startNumber == 0) {
                    isLastPage = false;
                    isFirstPage = true;
                }
                new ProcessInnAttackList().execute();
            }
        });

        Button btnNextPage = (Button) rootView.findViewById(R.id.btnNext);
        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //move attack list along by 24 entries
                startNumber += 24;
                // Each click starts a new task with its own progress dialog, and the local table
                // is cleared and refilled when that response arrives.
                new ProcessInnAttackList().execute();
                if (startNumber > 0) {
                    isFirstPage = false;
                    isLastPage = false;
                }
            }
        });

        //Report changes to Firebase
        UserSessionManager session = new UserSessionManager(ctx);
        HashMap<String, String> user = session.getUserDetails();
        String equinoxVersion;
        String encryptedUsername = user.get("username");
        // Decrypts the stored username only for the location report; any failure in decrypting or
        // reporting is swallowed, so the view is still returned.
        try {
            MCrypt mcrypt = new MCrypt();
            String userName = new String(mcrypt.decrypt(encryptedUsername));
            equinoxVersion = user.get("equinoxVersion");
            UpdateFirebaseUserLocation updateLocation = new UpdateFirebaseUserLocation();
            updateLocation.setUserLocation(equinoxVersion, userName, "Inn Player Attack List");
        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * The host must be MainActivity, because the cast in this method throws ClassCastException for
     * any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(11);
    }

    /**
     * Builds the rows from the local attack-list table, not from the JSON, so it must run after
     * onPostExecute has cleared and refilled that table. Both row callbacks are sent to this
     * fragment.
     */
    public void getListViewData() {
        ListView lv = (ListView) rootView.findViewById(R.id.listview);
        List<InnPlayerAttackListStringPair> list = InnPlayerAttackListStringPair.getListData(ctx);
        InnPlayerAttackListStringPairAdapter adapter = new InnPlayerAttackListStringPairAdapter(getActivity(), list);
        adapter.setOnBTNClickListener(this);
        adapter.setOnInfoBTNClickListener(this);
        lv.setAdapter(adapter);
    }

    @Override
    public void btnClicked(String attackuser, int attackcostamount) {
        final String attackUser = attackuser;
        final int attackCostAmount = attackcostamount;
        // ctx is the application context, so this cast requires the app's Application class to be
        // GlobalClass.
        final GlobalClass globalValues = (GlobalClass) ctx;

        //check have enough gold to attack this player
        long myGold = globalValues.getMyGoldOnHand();
        // The comparison is strict, so a player holding exactly the cost still gets the
        // confirmation dialog; for example, 123 gold on hand for a cost of 123.
        if (myGold < attackCostAmount) {
            Toast notEnoughGoldToast =
                    Toast.makeText(getActivity().getApplicationContext(),
                            "You require " + attackCostAmount + " gold to attack " + attackUser, Toast.LENGTH_SHORT);
            notEnoughGoldToast.show();
        } else {
            //ask the user to confirm the attack
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Inn Attack");
            alertDialogBuilder.setMessage("Do you want to attack " + attackUser + " for " + attackcostamount + " gold?");

            // set positive button: Yes message
            alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    //start attack against the selected player
                    globalValues.setOPName(attackUser);
                    globalValues.setOpAttackCost(attackCostAmount);
                    InnPlayerAttackFragment nextFrag= new InnPlayerAttackFragment();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, nextFrag)
                            .commit();
                }
            });

            // set negative button
            alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    //just cancel the message
                }
            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    @Override
    public void btnInfoClicked(String charactername, String characterclass, String characterlevel) {
        // The text is built as HTML so that Html.fromHtml renders bold labels and lime-coloured
        // values inside a centred custom toast.
        LayoutInflater inflater = getLayoutInflater();
        View toastRoot = inflater.inflate(R.layout.custom_toast, null);
        Toast customtoast = new Toast(getActivity().getBaseContext());
        TextView txtBody = (TextView) toastRoot.findViewById(R.id.txtBody);
        StringBuilder sb = new StringBuilder();
        sb.append("<b>").append("Name: ").append("</b>")
                .append("<font color='lime'>").append(charactername).append("</font>");
        sb.append("<br/>");
        sb.append("<b>").append("Level: ").append("</b>")
                .append("<font color='lime'>").append(characterlevel).append("</font>");
        sb.append("<br/>");
        sb.append("<b>").append("Class: ").append("</b>")
                .append("<font color='lime'>").append(characterclass).append("</font>");
        txtBody.setText(Html.fromHtml(sb.toString()));
        customtoast.setView(toastRoot);
        customtoast.setGravity(Gravity.CENTER, 0, 0);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inn Attack List");
    }

    private class ProcessInnAttackList extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, so the user can dismiss it with back, but the AsyncTask
            // keeps running and onPostExecute still dismisses it later.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread and sends the session's stored username value unchanged, not
            // the decrypted form used in onCreateView.
            GamePages gamePages = new GamePages();

            String username = "";
            String equinoxVersion = "";
            try {
                //check if there is a username provided by session
                UserSessionManager session = new UserSessionManager(ctx);
                // get user data from session
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                // If reading the session fails, the error is reported and both values fall back to
                // empty strings, and the request is still sent.
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                username = "";
                equinoxVersion = "";
            }

            // startNumber is read here when the task runs, so the request uses the offset as it
            // stands at that moment.
            JSONObject json = gamePages.getInnPlayerAttackList(equinoxVersion, username, Integer.toString(startNumber));

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                try {
                    // org.json's getString throws when the key is absent instead of returning
                    // null. A response with no "error" key therefore ends in the empty catch
                    // below, and processing goes on to the success check.
                    if (json.getString(KEY_ERROR) != null) {
                        // Only this exact message logs the user out, through both AccountPages and
                        // the session manager, and then opens the login screen with CLEAR_TOP.
                        if (json.getString("error_msg").equals("Username Not Found!")) {
                            pDialog.dismiss();
                            //User not recognised log them out
                            AccountPages accountPages = new AccountPages();
                            accountPages.logoutUser(ctx);
                            //Go to login page
                            Intent loginPage = new Intent(ctx.getApplicationContext(), Login.class);
                            //Clear any activities above the login screen
                            loginPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            //Log user out
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            //Go to login screen
                            startActivity(loginPage);
                        }
                    }
                } catch (Exception ignored) {

                }

                // A missing "success" key throws JSONException into the first catch below. A null
                // json is swallowed by the inner catch above, then throws NullPointerException
                // here into the second catch.
                if (json.getString(KEY_SUCCESS) != null) {
                    int success = Integer.parseInt(json.getString(KEY_SUCCESS));
                    //success
                    if (success == 1) {
                        String userCount = json.getString("usercount").trim();
                        // Total number of players on the server's list; it is compared below with
                        // the last row's sortorder to decide whether a next page exists.
                        Integer iUserCount = Integer.parseInt(userCount);

                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();

                        JSONArray userArray = json.getJSONArray("attacklist");
                        int sortOrder = 0;

                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
                        // The table is cleared before inserting, so it holds only the current
                        // page's rows.
                        dbHelper.getWritableDatabase();
                        //clear table and reload
                        dbHelper.clearAttackListValues();

                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject attackListEntry = userArray.getJSONObject(i);
                            String charactername = attackListEntry.getString("charactername").trim();
                            String team = attackListEntry.getString("team").trim();
                            String userclass = attackListEntry.getString("userclass").trim();
                            String gender = attackListEntry.getString("gender").trim();
                            String level = attackListEntry.getString("level").trim();
                            String xp = attackListEntry.getString("xp").trim();
                            String location = attackListEntry.getString("location").trim();
                            // After the loop, sortOrder holds the last row's value; with an empty
                            // array it stays 0.
                            sortOrder = Integer.parseInt(attackListEntry.getString("sortorder").trim());

                            dbHelper.addAttackListValue(charactername, team, userclass, gender, level, xp, location, sortOrder);

                        }

                        // Runs after all inserts so that the adapter reads the complete new page.
                        getListViewData();

                        //Check to see if this is the first page of results
                        Button previousPage = (Button) rootView.findViewById(R.id.btnPrevious);
                        if (startNumber == 0) {
                            previousPage.setVisibility(View.INVISIBLE);
                        } else {
                            previousPage.setVisibility(View.VISIBLE);
                        }

                        //Check to see if this is the last page of results
                        Button nextPage = (Button) rootView.findViewById(R.id.btnNext);
                        // The next button is hidden when the last row's position equals the total.
                        // For example, with a usercount of 50, a page ending at sortorder 50 hides
                        // it, while a page ending at 48 keeps it visible. An empty page leaves
                        // sortOrder at 0, so the button is hidden only if usercount is also 0.
                        if (iUserCount == sortOrder) {
                            nextPage.setVisibility(View.INVISIBLE);
                        } else {
                            nextPage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any success value other than 1 hides the list area and the next button
                        // and shows the server's HTML message from user.msg.
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();

                        TableLayout messageLayout = (TableLayout) rootView.findViewById(R.id.tblMessage);
                        messageLayout.setVisibility(View.VISIBLE);

                        LinearLayout innPlayerAttackListLayout = (LinearLayout) rootView.findViewById(R.id.linMain);
                        innPlayerAttackListLayout.setVisibility(View.INVISIBLE);

                        ListView listView = (ListView) rootView.findViewById(R.id.listview);
                        listView.setVisibility(View.INVISIBLE);

                        Button nextPage = (Button) rootView.findViewById(R.id.btnNext);
                        nextPage.setVisibility(View.INVISIBLE);

                        TextView message = (TextView) rootView.findViewById(R.id.lblMessage);
                        message.setVisibility(View.VISIBLE);
                        JSONObject msgJSON = json.getJSONObject("user");
                        String msg = msgJSON.getString("msg").trim();
                        message.setText(Html.fromHtml(msg));
                    }
                }
            } catch (JSONException e) {
                // Both catches report the stack trace and dismiss the dialog, so it does not stay
                // on screen after a failure.
                CrashReport crashReport = new CrashReport(ctx);
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception e) {
                CrashReport crashReport = new CrashReport(ctx);
                String stackTrace = Log.getStackTraceString(e);
                crashReport.SendCrashReport(stackTrace);
                e.printStackTrace();
                pDialog.dismiss();
            }
        }
    }
}
