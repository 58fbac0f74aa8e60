/*
 * Screen with eight flirt buttons, each sending one flirt request to the server. Each button
 * stores its code in flirtType, "1" for Wink through "8" for Take Upstairs, and starts
 * ProcessFlirt. That task copies the code, sends it with the session username and version through
 * GamePages.flirt, and shows the reply in txtMessage. A reply whose error_msg is "Username Not
 * Found!" logs the player out and opens Login. A success reply has its user.msg decrypted and
 * rendered as HTML. Other errors map to fixed texts or to the server's error_msg.
 */
package com.albevan.equinox;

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
import android.widget.Button;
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

public class FlirtFragment extends BaseFragment {
	View rootView;
	Context ctx;
	
	TextView alert;
	
	/**
	 * Written by the click handlers just before each task is created; the task copies it when it
	 * is constructed.
	 */
	String flirtType;
	
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ctx = this.getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_flirt, container, false);
        alert = null; // a new view: its message view is looked up anew


        this.getActivity().setTitle("Flirt");

        Button btnWink = (Button) rootView.findViewById(R.id.btnWink);
        Button btnSmile = (Button) rootView.findViewById(R.id.btnSmile);
        Button btnCompliment = (Button) rootView.findViewById(R.id.btnCompliment);
        Button btnHug = (Button) rootView.findViewById(R.id.btnHug);
        Button btnKiss = (Button) rootView.findViewById(R.id.btnKiss);
        Button btnBackRub = (Button) rootView.findViewById(R.id.btnBackRub);
        Button btnPinch = (Button) rootView.findViewById(R.id.btnPinch);
        Button btnTakeUpstairs = (Button) rootView.findViewById(R.id.btnTakeUpstairs);



        btnWink.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Each handler differs only in this code: Wink "1", Smile "2", Compliment "3", Hug
                // "4", Kiss "5", Back Rub "6", Pinch "7", Take Upstairs "8".
                flirtType = "1";


                new ProcessFlirt().execute();


            }
        });
        btnSmile.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "2";


                new ProcessFlirt().execute();


            }
        });
        btnCompliment.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "3";


                new ProcessFlirt().execute();


            }
        });
        btnHug.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "4";


                new ProcessFlirt().execute();


            }
        });
        btnKiss.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "5";


                new ProcessFlirt().execute();
            }
        });
        btnBackRub.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "6";
                new ProcessFlirt().execute();


            }
        });
        btnPinch.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "7";
                new ProcessFlirt().execute();


            }
        });
        btnTakeUpstairs.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                flirtType = "8";
                new ProcessFlirt().execute();


            }
        });

        return rootView;

    }
    
    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Flirt");
    }
    
    private class ProcessFlirt extends AsyncTask<String, String, JSONObject> {



        private ProgressDialog pDialog;
        /**
         * The initializer runs in the click handler when the task is constructed, on the UI
         * thread. A later tap that changes flirtType therefore does not alter a request already in
         * flight.
         */
        private String type = flirtType; // the flirt tapped for this request



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built from the view's context rather than the application context stored in ctx.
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
            // Starts empty, and is reset to empty if the session read fails. The request is still
            // sent with these empty values.
            String equinoxVersion = "";
            
            try {
	            UserSessionManager session = new UserSessionManager(ctx);
	
		    	HashMap<String, String> userDataMap = session.getUserDetails();
				username = userDataMap.get("username");
				equinoxVersion = userDataMap.get("equinoxVersion");

            } catch (Exception e) {
                CrashReport report = new CrashReport(getActivity().getApplicationContext());
                report.SendCrashReport(Log.getStackTraceString(e));
                username = "";
                equinoxVersion = "";
            }

            JSONObject json = gamePages.flirt(equinoxVersion, username, type);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            
            try {
            	if (alert==null) {
            		alert = (TextView) rootView.findViewById(R.id.txtMessage);
				}
                
            	// getString throws when the reply has no "error" key. This inner catch swallows
            	// that, so replies without an error still reach the success handling below.
            	try {
            		//Lets check to see if username was not found and do a log out
            		if (json.getString(KEY_ERROR) != null ) {
            			// Only this exact message text triggers the logout. Login is started, but
            			// handling of the same reply continues below afterwards.
            			if (json.getString("error_msg").equals("Username Not Found!")) {
            				
                            pDialog.dismiss();
                            //Log out
                            AccountPages acctPages = new AccountPages();
                            // Both AccountPages.logoutUser and the session's logoutUser are called
                            // before Login starts.
                            acctPages.logoutUser(ctx);
                            
                            
                        	Intent i = new Intent(ctx.getApplicationContext(), Login.class);
                            
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            UserSessionManager session = new UserSessionManager(ctx);
                            session.logoutUser();
                            
                            startActivity(i);
                            
            			}
                	}
            	} catch (Exception e) {
				}
            	
                // A missing "success" key throws JSONException, which the handler below reports
                // and shows to the player.
                if (json.getString(KEY_SUCCESS) != null) {
                	alert.setText("");

                    String res = json.getString(KEY_SUCCESS); 
                    // Read before the success check, so a success reply without an "error" key
                    // throws here and its message is never shown.
                    String error = json.getString(KEY_ERROR);



                    if(Integer.parseInt(res) == 1){
                    	pDialog.setTitle("Getting Data");
        		        pDialog.setMessage("Loading Info");
                    	
                    	
                    	JSONObject json_user = json.getJSONObject("user");
                        
                        pDialog.dismiss();

                        //Decrypt the message and show it as HTML
                        MCrypt mcrypt = new MCrypt();
                        // The message arrives encrypted under user.msg. The decrypted bytes become
                        // a String and are rendered as HTML markup, not plain text.
                        String message = new String(mcrypt.decrypt(json_user.getString("msg")));
                        alert.setText(Html.fromHtml(message));
                        
                    }
                    else if(Integer.parseInt(error) == 2){
                        pDialog.dismiss();

                        alert.setText("User already exists");

                    }
                    else if(Integer.parseInt(error) == 3){
                        pDialog.dismiss();

                        alert.setText("Invalid Email id");

                    }
                    else {
                        pDialog.dismiss();
                        // Any other error code shows the server's own error_msg text unchanged.
                        alert.setText(json.getString("error_msg"));
                    }
                }else{
                    pDialog.dismiss();
                    alert.setText("Error occured in registration");
                }
            } catch (JSONException e) {
                // Crash reports here use the stored application context rather than calling
                // getActivity again.
                CrashReport report = new CrashReport(ctx);
                report.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("JSON Expcetion: " + e.toString());

            } catch (Exception e) {
                CrashReport report = new CrashReport(ctx);
                report.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString() );

            }




        }

    }

}
