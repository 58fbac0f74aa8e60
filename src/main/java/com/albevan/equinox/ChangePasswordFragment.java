/*
 * Lets the player set a new password, running a connectivity check first. Tapping Change starts
 * nCheck; only when that reports success does ProcessChangePassword run. That task reads the new
 * password, sends it with the session username through AccountPages.chgPass off the main thread,
 * and writes the outcome into the alert text view. Both tasks reach back into the views bound in
 * onCreateView, so they expect this fragment's view to still exist when they finish. Cancel goes
 * back to SettingsFragment with a fade.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.AsynUserActionsTask;
import com.albevan.equinox.library.AsyncResponse;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {

	
	
	View rootView;

	
	EditText newpass;
	TextView alert;
	Button changepass;
	Button cancel;
	
	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
		rootView = inflater.inflate(R.layout.fragment_changepassword, container, false);

		
		View.OnClickListener listener = new View.OnClickListener(){

	        public void onClick(View currentButton) {
	            // Only the cancel button is given this listener; any other id falls through and
	            // does nothing.
	            switch(currentButton.getId()){
	                case R.id.btcancel:
	    		        SettingsFragment fragment = new SettingsFragment();
	    		        
	    		        getFragmentManager().beginTransaction().replace(R.id.container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	                	
	                	
	                    break;
	              
	            }
	        }
	    };
	    
	    
	    cancel= (Button) rootView.findViewById(R.id.btcancel);
		cancel.setOnClickListener(listener);
		
		newpass = (EditText) rootView.findViewById(R.id.newpass);
		alert = (TextView) rootView.findViewById(R.id.alertpass);
		
		changepass = (Button) rootView.findViewById(R.id.btchangepass);
		changepass.setOnClickListener(new View.OnClickListener() {
            
            
            
			public void onClick(View v) {
								
				Context contextPassed = rootView.getContext();
				// A fresh nCheck is built on each tap because an AsyncTask instance can be
				// executed only once.
				nCheck checkConnection = new nCheck(contextPassed);
				
				checkConnection.execute();

            }
        });
		
		
		return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Change Password");
    }

    private class ProcessChangePassword extends AsyncTask<String, String, JSONObject> {
        String newPassword;
        private ProgressDialog pDialog;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here because onPreExecute runs on the UI thread, so doInBackground never
            // touches the EditText.
            newPassword = newpass.getText().toString();
            
            pDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... args) {

            String username = "";
            // If reading the session fails, the stack trace is sent as a crash report and chgPass
            // is called with an empty username.
            try {
	            UserSessionManager session = new UserSessionManager(getActivity().getApplicationContext());
		    	HashMap<String, String> userDataMap = session.getUserDetails();
				username = userDataMap.get("username");
            } catch (Exception e) {
            	CrashReport report = new CrashReport(getActivity().getApplicationContext());
            	report.SendCrashReport(Log.getStackTraceString(e));	
            	username = "";
            }

            AccountPages AcctPages = new AccountPages();
            // Only the new password and the username are sent; no old password is collected by
            // this screen.
            JSONObject json = AcctPages.chgPass(newPassword, username);
           
            Log.d("Button", "Register");

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            
            try {
                // optString yields an empty string when "success" is absent, so such a reply falls
                // to the error branch instead of throwing here.
                if (json.optString(KEY_SUCCESS).equals("1")) {
                	alert.setText("");
                    String res = json.getString(KEY_SUCCESS); 



                    if(Integer.parseInt(res) == 1){
                        pDialog.dismiss();

                       	
                        alert.setText("Your Password is successfully changed.");
                        
                        
                    }
                    	
                }else if (json.getString(KEY_ERROR) != null) {
                    // getString throws if the reply has neither a success of "1" nor an "error"
                    // key. A non-numeric error throws too. Both cases end in the catch below.
                    int res = Integer.parseInt(json.getString(KEY_ERROR));

                    // Code 2 gets its own text; any other error code, for example 5, shows the
                    // generic failure message.
                    if(res == 2){
                        pDialog.dismiss();
     
                        alert.setText("Invalid old Password.");
                        

                    }
                        
                    else{
                        pDialog.dismiss();

                        alert.setText("Error occured in changing Password!");

                    }
                }
            } catch (Exception e) {
                // Also reached on a null reply, since optString on null throws. The dialog is
                // dismissed here so it does not stay open after a failure.
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Error occured in changing Password.");

            }




        }
    }
    
    
    /**
     * contextPassed, delegate and nDialog are inherited from AsynUserActionsTask. The constructor
     * makes the task its own delegate, so processFinish receives the check's Boolean result.
     */
    private class nCheck extends AsynUserActionsTask implements AsyncResponse{

		public nCheck(Context context) {
			this.contextPassed = context;
			this.delegate = this;
		}
		
		@Override
		public void processFinish(Boolean result) {

			if(result) {
				nDialog.dismiss();
				// The password request starts only after the check reports true. Otherwise the
				// alert reports a network error and nothing is sent.
				new ProcessChangePassword().execute();
			}
			else {
				nDialog.dismiss();
				alert.setText("Error in Network Connection");
			}
			
		}
		
	}


}
