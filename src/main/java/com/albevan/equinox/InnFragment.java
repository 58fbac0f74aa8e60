/*
 * Acts as the inn menu: five buttons open other screens by replacing the container fragment and
 * adding a back-stack entry named "Inn", and one offers a paid room. The room button checks the
 * cached gold against a price based on the player's level, asks for confirmation, and on yes runs
 * ProcessGetRoom, which sends the request to the server. If the server refuses, its error_msg is
 * shown in a toast. Creating the view also records the player's location as "Inn" through
 * UpdateFirebaseUserLocation, using the decrypted session username.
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

public class InnFragment extends BaseFragment {
    View rootView;
    /**
     * Application context set in onCreateView; ProcessGetRoom uses it for the session, toasts,
     * crash reports and the Login intent.
     */
    Context ctx;
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    public InnFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_inn, container, false);

        this.rootView = rootView;

        // The title is set here and again in onResume, so it is correct both on first display and
        // on return from the back stack.
        getActivity().setTitle("Inn");

        Button btnGamble = (Button) rootView.findViewById(R.id.btnGamble);
        Button btnFlirt = (Button) rootView.findViewById(R.id.btnFlirt);
        Button btnSponsor = (Button) rootView.findViewById(R.id.btnSponsor);
        Button btnRoom = (Button) rootView.findViewById(R.id.btnRoom);
        Button btnAttckPlayer = (Button) rootView.findViewById(R.id.btnAttckPlayer);
        Button btnBarTender = (Button) rootView.findViewById(R.id.btnBarTender);

        btnGamble.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GambleFragment fragment = new GambleFragment();
                // The "Inn" back-stack entry makes the back button return to this screen; the
                // other navigation buttons do the same.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Inn").commit();
            }
        });

        btnFlirt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlirtFragment fragment = new FlirtFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Inn").commit();
            }
        });

        btnSponsor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SponsorFragment fragment = new SponsorFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Inn").commit();
            }
        });

        btnRoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The application context is cast to GlobalClass, which holds the cached gold on
                // hand and level used for pricing.
                GlobalClass globalClass = (GlobalClass) getActivity().getApplicationContext();

                Long myGoldOnHand = globalClass.getMyGoldOnHand();
                int myLevel = globalClass.getMyLevel();
                // The price is level times 100, for example level 7 costs 700: with 650 gold the
                // toast shows, and with exactly 700 the dialog shows, because the check below is a
                // strict less-than.
                int cost = myLevel * 100;

                if(myGoldOnHand < cost) {
                    Toast.makeText(getActivity().getApplicationContext(), "You require " + cost + " gold on hand to stay in the Inn.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Only "Yes" sends the request; "No" has an empty handler and just closes the
                    // dialog.
                    final AlertDialog.Builder popDialog = new AlertDialog.Builder(getActivity());
                    popDialog.setTitle("Inn Attack");
                    popDialog.setMessage("Do you want to stay in the Inn for " + cost + " gold?");
                    popDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new task is made for each confirmation because an AsyncTask can be
                            // executed only once.
                            ProcessGetRoom getRoom = new ProcessGetRoom();
                            getRoom.execute();
                        }
                    });

                    // Button Two
                    popDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    popDialog.create().show();
                }

            }
        });

        btnAttckPlayer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InnPlayerAttackListFragment fragment = new InnPlayerAttackListFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Inn").commit();
            }
        });

        btnBarTender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BartenderFragment fragment = new BartenderFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("Inn").commit();
            }
        });


        // Update Firebase User Location
        UserSessionManager session = new UserSessionManager(ctx);
        // The session keeps the username in encrypted form, so it is decrypted before being sent
        // as the location owner.
        HashMap<String, String> user = session.getUserDetails();
        String username = user.get("username");
        // Any failure while decrypting or updating the location is swallowed, so the screen is
        // still returned.
        try {
            MCrypt mcrypt = new MCrypt();
            String decUser = new String(mcrypt.decrypt(username));
            UpdateFirebaseUserLocation userLocation = new UpdateFirebaseUserLocation();
            userLocation.setUserLocation(user.get("equinoxVersion"), decUser, "Inn");
        }
        catch (Exception e) {
        }

        return rootView;
    }

    /**
     * Reports section 1 to MainActivity; the healer screen reports 3.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                1);
    }

    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Inn");
    }

    /**
     * Sends the room request off the main thread and handles the reply on the main thread with a
     * progress dialog.
     */
    private class ProcessGetRoom extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         **/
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
            String username = "";
            String equinoxVersion = "";
            // If the session cannot be read, the request is still sent with empty username and
            // version, after a crash report.
            try {
                UserSessionManager session = new UserSessionManager(ctx);
                HashMap<String, String> user = session.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport cr = new CrashReport(getActivity().getApplicationContext());
                cr.SendCrashReport(Log.getStackTraceString(e));
            }

            return gamePages.getRoom(equinoxVersion, username);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                try {
                    // Logs the user out and opens Login on "Username Not Found!"; replies without
                    // "error" throw here and the exception is ignored.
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

                // A reply without "success" throws JSONException and ends in a crash report; a
                // value that does not parse as an integer ends in the generic catch.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    json.getString(KEY_ERROR);
                    if (Integer.parseInt(res) == 1) {

                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");


                        pDialog.dismiss();

                        AccountPages accountPages = new AccountPages();
                        accountPages.logoutUser(ctx);

                        Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();
                        startActivity(login);


                    } else {
                        // For a refused stay the server's error_msg is shown in a toast; if that
                        // key is missing, the JSONException goes to the catch below.
                        pDialog.dismiss();
                        Toast.makeText(ctx, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Both catch blocks send the stack trace as a crash report and close the dialog,
                // so it never stays open after a failure.
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            } catch (Exception ex) {
                CrashReport cr = new CrashReport(ctx);
                cr.SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }
        }
    }
}
