/*
 * Builds the team screen: buttons are shown or hidden by whether the session has a team, the join
 * button opens JoinTeamFragment on the back stack, and the leave button asks for confirmation
 * before ProcessLeaveTeam sends the request in the background. The view also reports the "Teams"
 * location for the session user, and onAttach tells the host MainActivity that section 1 is
 * showing. The ctx and rootView fields are set in onCreateView and read later by the task.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamsFragment extends BaseFragment {
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    View rootView;
    Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context, used for the session, toasts, crash reports and the Login intent.
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_teams, container, false);
        // onResume runs after this and sets the action bar title to "Teams".
        getActivity().setTitle("Inn");
        UserSessionManager session = new UserSessionManager(ctx);

        Button btnJoinTeam = (Button) rootView.findViewById(R.id.btnJoinTem);
        Button btnLeaveTeam = (Button) rootView.findViewById(R.id.btnLeaveTeam);
        Button btnChangeTeamPassword = (Button) rootView.findViewById(R.id.btnChangeTeamPassword);
        Button btnRemoveTeamMate = (Button) rootView.findViewById(R.id.btnRemoveTeamMate);
        Button btnTeamStatus = (Button) rootView.findViewById(R.id.btnTeamStatus);
        Button btnResignTownControl = (Button) rootView.findViewById(R.id.btnResignTownControl);
        Button btnAttackOtherTeam = (Button) rootView.findViewById(R.id.btnAttackOtherTeam);
        Button btnClaimTown = (Button) rootView.findViewById(R.id.btnClaimTown);
        Button btnMailTeamMates = (Button) rootView.findViewById(R.id.btnMailTeamMates);
        Button btnMailOtherTeam = (Button) rootView.findViewById(R.id.btnMailOtherTeam);
        Button btnTeamRankings = (Button) rootView.findViewById(R.id.btnTeamRankings);
        // An empty team string means no team: the ten team actions are hidden and only join
        // remains; with any team, only join is hidden. This is decided once per view creation.
        if (session.getUserTeam().equals("")){
            btnLeaveTeam.setVisibility(View.GONE);
            btnChangeTeamPassword.setVisibility(View.GONE);
            btnRemoveTeamMate.setVisibility(View.GONE);
            btnTeamStatus.setVisibility(View.GONE);
            btnResignTownControl.setVisibility(View.GONE);
            btnAttackOtherTeam.setVisibility(View.GONE);
            btnClaimTown.setVisibility(View.GONE);
            btnMailTeamMates.setVisibility(View.GONE);
            btnMailOtherTeam.setVisibility(View.GONE);
            btnTeamRankings.setVisibility(View.GONE);
        } else {
            btnJoinTeam.setVisibility(View.GONE);
        }
        btnLeaveTeam.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                GlobalClass globalValues = (GlobalClass)getActivity().getApplicationContext();
                // Built on the activity so the confirmation dialog can attach to its window; the
                // request is sent only on Yes.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Leave Team");
                alertDialogBuilder.setMessage("Are you Sure you want to Leave your Team?");
                alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ProcessLeaveTeam().execute();
                    }
                });
                // No does nothing beyond the dialog closing itself.
                alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }});
        btnJoinTeam.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                JoinTeamFragment newFragment = new JoinTeamFragment();
                // replace swaps this fragment out of R.id.container; with addToBackStack, back
                // returns here and onCreateView runs again, redoing the visibility check.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, newFragment)
                        .addToBackStack("Teams")
                        .commit();
            }});
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        // Failures in decrypting the username or reporting the location are swallowed, so the view
        // is still returned.
        try{
            MCrypt mcrypt = new MCrypt();
            String decryptedUsername = new String(mcrypt.decrypt(username));
            String version = user.get("equinoxVersion");
            UpdateFirebaseUserLocation userLocation = new UpdateFirebaseUserLocation();
            userLocation.setUserLocation(version, decryptedUsername, "Teams");
        } catch (Exception e){

        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, else the cast on the next line throws
        // ClassCastException as the fragment attaches.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(1);
    }

    public void onResume(){
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Teams");
    }
    /**
     * Sends the leave-team request and shows a toast on success, or the server's message on
     * failure.
     */
    private class ProcessLeaveTeam extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the view's context because a dialog needs an activity window; it is cancelable,
            // so back closes it but the task still runs to onPostExecute.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Runs off the UI thread; sends the session username as stored, not decrypted, and empty
         * strings if reading the session fails.
         */
        protected JSONObject doInBackground(String... args) {
            GamePages gamePages = new GamePages();
            String equinoxVersion="";
            String username="";
            try{
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e){
                //When error log crash
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
            }
            JSONObject json = gamePages.leaveTeam(equinoxVersion, username);
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            try {
                try{
                    // A missing "error" key or a null json throws here and the empty catch
                    // swallows it, so the logout check is just skipped.
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMsg = json.getString("error_msg");
                        // After Login starts, the method goes on to read success below from the
                        // same reply.
                        if (errorMsg.equals("Username Not Found!")){
                            pDialog.dismiss();
                            AccountPages accountpages = new AccountPages();
                            accountpages.logoutUser(ctx);
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            startActivity(intent);

                        }
                    }

                } catch (Exception e){

                }
                // A missing "success" or "error" key throws JSONException; both catches only send
                // a crash report and dismiss the dialog, so the user sees no message, and
                // non-numeric success text sends parseInt into the generic catch.
                String res = json.getString(KEY_SUCCESS);
                if (res != null) {
                    String error = json.getString(KEY_ERROR);
                    // Success 1 says so; any other shows the server's message. Button visibility
                    // is set only in onCreateView, so it changes the next time the view is created.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();

                        Toast.makeText(ctx, "You have left your Team!", Toast.LENGTH_SHORT).show();
                    } else {
                        pDialog.dismiss();
                        // If error_msg is missing, JSONException goes to the catch and no toast
                        // appears.
                        Toast.makeText(ctx, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (JSONException e) {
                //When error log crash
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception e) {
                //When error log crash
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            }
        }
    }

}
