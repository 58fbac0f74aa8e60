/*
 * Shows the signed-in user's messages in a list and lets them compose, reply to and delete
 * messages. Each action works by replacing this fragment with a new instance whose "id", "action"
 * and "replymessage" arguments tell the background task which server call to make. onCreateView
 * reads those arguments, wires the compose button and starts ProcessMessages. In doInBackground
 * the task calls getMessages, getMessagesWithDelete or getMessagesWithReply on GamePages, and on
 * the UI thread it fills messageList and hands it to MessagesRecyclerViewAdapter. A response
 * reporting an unknown username logs the user out and opens Login.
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
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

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
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends BaseFragment {

    View rootView;
    List<GetMessagesDataAdapter> messageList;
    RecyclerView recyclerView;
    RecyclerView.Adapter recyclerViewadapter;
    RecyclerView.LayoutManager recyclerViewlayoutManager;

    TableLayout tl;
    Context ctx;
    MCrypt mcrypt = new MCrypt();
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    private Button btnCancel;
    private AutoCompleteTextView txtToUser;
    private EditText txtMessage;
    private Button btnSend;

    String action;
    String actionID;
    String replyMessage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The application context is kept in ctx and reused by the compose dialog's name lookup,
        // the background task, the logout path and the list adapter.
        ctx = getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        //send push notification location
        UserSessionManager sm = new UserSessionManager(ctx);
        // The stored username is passed through MCrypt.decrypt before it is reported with the
        // location "Mail". Any failure here is swallowed, so the message list still loads.
        HashMap<String, String> user = sm.getUserDetails();
        String username = user.get("username");

        try {
            MCrypt mcrypt = new MCrypt();
            username = new String(mcrypt.decrypt(username));
            new UpdateFirebaseUserLocation().setUserLocation(user.get("equinoxVersion"), username, "Mail");
        }catch (Exception ex) {}

        // A new empty list is made on each view creation, and onPostExecute appends the server's
        // messages to it.
        messageList = new ArrayList<>();

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);

        //get arguments
        try {
            // When the fragment is opened with no arguments, getArguments returns null and the
            // getString call throws. The catch then sets the defaults "0", "" and "", which make
            // the task fetch the plain list.
            Bundle arguments = this.getArguments();
            actionID = arguments.getString("id");
            action = arguments.getString("action");
            replyMessage = arguments.getString("replymessage");
        }catch(Exception ex) {
            // "0" is the value doInBackground checks to mean "no action, just list messages".
            actionID = "0";
            action = "";
            replyMessage = "";
        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Each click builds a fresh dialog, and the alertDialog, button and text fields are
        // reassigned to point at the newest one.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View alertDialoglayout = LayoutInflater.from(view.getContext()).inflate(
                        R.layout.message_dialog_layout, null);

                alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(alertDialoglayout);

                alertDialog = alertDialogBuilder.create();

                btnCancel = (Button)alertDialoglayout.findViewById(R.id.btnCancel);
                btnSend = (Button)alertDialoglayout.findViewById(R.id.btnSend);

                //form elements
                txtMessage = (EditText)alertDialoglayout.findViewById(R.id.txtMessage);
                txtToUser = (AutoCompleteTextView)alertDialoglayout.findViewById(R.id.txtToUser);

                //get user names
                ArrayList<String> nameList = new ArrayList<String>();
                // Recipient suggestions come from the "Name" column of
                // DatabaseHelper.getNameValues. The cursor is closed after reading, whether or not
                // it had rows.
                Cursor nameCursor = DatabaseHelper.getInstance(ctx).getNameValues();
                if (nameCursor != null && nameCursor.moveToFirst()) {
                    do {
                        String name = nameCursor.getString(nameCursor.getColumnIndex("Name"));
                        //add to the array list
                        nameList.add(name);
                    } while (nameCursor.moveToNext());
                }
                if (nameCursor != null) {
                    nameCursor.close();
                }

                //fill auto complete text view
                ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item, nameList);
                // A threshold of 1 shows suggestions as soon as the first character is typed.
                txtToUser.setThreshold(1);
                txtToUser.setAdapter(autoCompleteAdapter);
                txtToUser.setTextColor(Color.RED);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                btnSend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Send makes no server call itself. It replaces this fragment with a new
                        // MessagesFragment carrying the typed recipient as "id", "reply" as the
                        // action and the text as "replymessage". For example, recipient "bob" and
                        // text "hi" give id "bob" and action "reply", so the new fragment's task
                        // calls getMessagesWithReply and then shows the returned list.
                        alertDialog.dismiss();

                        AppCompatActivity activity = (AppCompatActivity) v.getContext();
                        Bundle args = new Bundle();
                        args.putString("id", txtToUser.getText().toString());
                        args.putString("action", "reply");
                        args.putString("replymessage", txtMessage.getText().toString());
                        Fragment myFragment = new MessagesFragment();
                        myFragment.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment).commit();

                    }
                });

                alertDialog.show();

            }
        });

        new ProcessMessages().execute();


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Passes the section number 8 to the host. The cast requires the host activity to be a
        // MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Messages");
    }

    /**
     * The progress dialog is shown in onPreExecute, the network call runs in doInBackground, and
     * the response is parsed in onPostExecute on the UI thread. Each parsing path, including the
     * exception handlers, dismisses pDialog.
     */
    private class ProcessMessages extends AsyncTask<String, String, JSONObject> {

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

            // Empty strings are sent to the server if the session details cannot be read.
            String username="";
            String equinoxVersion = "";

            try {
                //get user details
                UserSessionManager sm = new UserSessionManager(ctx);
                HashMap<String, String> user = sm.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            }catch (Exception ex){
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                username = "";
                equinoxVersion = "";
            }

            JSONObject json;
            // actionID "0" fetches the list. Otherwise the action "delete" treats actionID as a
            // message id, and any other action, such as "reply", treats it as the recipient name
            // for replyMessage. For example, deleting message 42 arrives as id "42" with action
            // "delete".
            if (actionID.equalsIgnoreCase("0"))
                json = gamePages.getMessages(equinoxVersion, username);
            else {
                if (action.equalsIgnoreCase("delete"))
                    json = gamePages.getMessagesWithDelete(equinoxVersion, username, actionID);
                else
                    json = gamePages.getMessagesWithReply(equinoxVersion, username, actionID, replyMessage);
            }

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                try {
                    // org.json's getString throws when the key is absent rather than returning
                    // null, so this works as a presence test, and a response without "error" goes
                    // to the empty catch.
                    if (json.getString(KEY_ERROR) != null) {
                        String error_msg = json.getString("error_msg");
                        // Only this exact text triggers logout; any other error text falls through
                        // to the success check below.
                        if (error_msg.equals("Username Not Found!")) {
                            pDialog.dismiss();

                            //logout because username not found
                            AccountPages accountPages = new AccountPages();
                            // The server-side account and the local session are both logged out
                            // before Login is started with CLEAR_TOP.
                            accountPages.logoutUser(ctx);

                            //logout
                            Intent intent = new Intent(ctx.getApplicationContext(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            //clear user session data
                            UserSessionManager sm = new UserSessionManager(ctx);
                            sm.logoutUser();
                            startActivity(intent);
                        }
                    }
                }catch (Exception ex) {

                }

                // getString throws if "success" is missing, which sends control to the
                // JSONException handler.
                if (json.getString(KEY_SUCCESS) != null) {
                    String res = json.getString(KEY_SUCCESS);
                    // The response must also carry an "error" key: if it is absent, getString
                    // throws here and the list is not filled.
                    json.getString(KEY_ERROR);
                    // A value of "1" means success. Text that is not a number throws
                    // NumberFormatException, which is caught by the general handler.
                    if(Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        pDialog.dismiss();

                        JSONArray messages = json.getJSONArray("messages");

                        // Each element must have an integer "id", a "fromuser" and a "message". A
                        // missing field stops the loop in the JSONException handler, and the
                        // adapter is not set.
                        for(int i=0; i<messages.length(); i++){
                            GetMessagesDataAdapter message = new GetMessagesDataAdapter();
                            JSONObject messageJson = messages.getJSONObject(i);

                            message.setID(messageJson.getInt("id"));
                            message.setFromUser(messageJson.getString("fromuser"));
                            message.setMessage(messageJson.getString("message"));

                            messageList.add(message);
                        }
                        // The adapter keeps a reference to messageList itself.
                        recyclerViewadapter = new MessagesRecyclerViewAdapter(messageList, ctx);

                        recyclerView.setAdapter(recyclerViewadapter);
                    }
                    else {
                        pDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
            }catch (Exception ex){
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
                pDialog.dismiss();
            }

        }
    }
}
