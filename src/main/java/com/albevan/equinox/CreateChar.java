/*
 * Activity where the player creates a character. Continue starts ProcessCreateChar. In the
 * background it reads the username, password and version from the session, reads name, gender and
 * class from the form, encrypts and hex-encodes those three, and calls GamePages.createCharacter.
 * On a success reply it stores the returned name, class, weapon and armour in the GlobalClass
 * application object. It then rewrites the login session with the returned stats, opens
 * MainActivity and finishes. Other replies and exceptions show a message in txtWarning.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChar extends AppCompatActivity {

    /**
     * Created in onCreate; the background task builds its own MCrypt instance instead of using
     * this one.
     */
    MCrypt mcrypt;
    Context ctx;

    // Session Manager Class
	UserSessionManager session;
	
	TextView alert;
	
	

	
	private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
	    setContentView(R.layout.createchar);
	    mcrypt = new MCrypt();
        
	    final Button btnContinue = (Button) findViewById(R.id.btnContinue);
	    
	    
	    btnContinue.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// A new task object per tap, since an AsyncTask can be executed only once.
	        	new ProcessCreateChar().execute();

	        }
	    });

	}
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
    private class ProcessCreateChar extends AsyncTask<String, String, JSONObject> {



        private ProgressDialog pDialog;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(CreateChar.this, R.style.MyAlertDialogStyle);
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
            String password = "";
            // Falls back to "e1" both before the session is read and in the catch below if reading
            // fails.
            String equinoxVersion = "e1";
            String charactername = "";
            String gender = "";
            String charclass = "";
            
            MCrypt mcrypt = new MCrypt();
            
            try {
	            UserSessionManager session = new UserSessionManager(ctx);
	
		    	HashMap<String, String> userDataMap = session.getUserDetails();
				username = userDataMap.get("username");
				password = userDataMap.get("password");
				equinoxVersion = userDataMap.get("equinoxVersion");
            } catch (Exception e) {
                CrashReport report = new CrashReport(getApplicationContext());
                report.SendCrashReport(Log.getStackTraceString(e));
                password = "";
                equinoxVersion = "e1";
                username = "";
            }

            EditText txtCharactername = (EditText)findViewById(R.id.txtCharactername);
            charactername = txtCharactername.getText().toString();
            Spinner spnGender = (Spinner)findViewById(R.id.spnGender);
            gender = spnGender.getSelectedItem().toString();
            Spinner spnCharclass = (Spinner)findViewById(R.id.spnClass);
            charclass = spnCharclass.getSelectedItem().toString();
            
            try {
                
                // Each value is encrypted and then hex-encoded in turn. If one step throws, the
                // earlier ones keep their encoded form and the rest stay plain; for example, a
                // throw on gender leaves charactername encoded and gender and charclass as typed.
                charactername = MCrypt.bytesToHex( mcrypt.encrypt(charactername));
                gender = MCrypt.bytesToHex( mcrypt.encrypt(gender));
                charclass = MCrypt.bytesToHex( mcrypt.encrypt(charclass));
            } catch (Exception e) {
            	
            }
            
            

            // Username and password are passed exactly as they come from the session, with no
            // encoding step here.
            JSONObject json = gamePages.createCharacter(equinoxVersion, username, password, charactername, gender, charclass);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            
            try {
            	// The warning view is looked up the first time a reply is handled and reused
            	// afterwards.
            	if (alert==null) {
            		alert = (TextView) findViewById(R.id.txtWarning);
				}
                
                // getString throws JSONException when "success" is missing, so that case is
                // reported by the first catch below.
                if (json.getString(KEY_SUCCESS) != null) {

                    String res = json.getString(KEY_SUCCESS);



                    // Any success value other than 1, for example 0, is shown as a duplicate
                    // character name.
                    if(Integer.parseInt(res) == 1){
                        pDialog.dismiss();


                    	JSONObject json_user = json.getJSONObject("user");
                    	
                    	
                    	
                        MCrypt mcrypt = new MCrypt();
                        String uname = json_user.getString("uname");
                        
                        
                        // Works only when the application object is a GlobalClass. Otherwise the
                        // ClassCastException is reported by the generic catch.
                        GlobalClass globalClass = (GlobalClass) getApplicationContext();
                        
                        globalClass.setUsername(uname);
                        
                        String uclass = json_user.getString("class");
                        String uweapon = json_user.getString("weapon");
                        String uarmour = json_user.getString("armour");
                        // Attack, defense and level are not stored in GlobalClass; they are kept
                        // only in the session written below.
                        String uattack = json_user.getString("attack");
                        
                        String udefense = json_user.getString("defense");
                        String ulevel = json_user.getString("level");
                        
                        
                        globalClass.setUserClass(uclass);
                        globalClass.setUserWeapon(uweapon);
                        globalClass.setUserArmour(uarmour);
                        


                        Context context = getApplicationContext();
                        
                        
                        Intent i = new Intent(context, MainActivity.class);
                        
                        // CLEAR_TOP removes activities above an existing MainActivity instead of
                        // stacking a second copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        pDialog.dismiss();
                        	
                        UserSessionManager session = new UserSessionManager(context);
                        // get user data from session
                        HashMap<String, String> user = session.getUserDetails();
                                			
                        // Credentials and version are reread from the current session so the
                        // rewritten session keeps the same login.
                        String username = user.get("username");
                        String password = user.get("password");
                        String equinoxVersion = user.get("equinoxVersion");

                        // These starting values are fixed here, not taken from the reply: a new
                        // character gets XP "0", no team and rejoin hours "25".
                        String uXP = "0";
                        String uTeam = "";
                        String uRejoinHours = "25";

                        //create user session
                        session.createUserLoginSession(username, uclass, uweapon, uarmour, uattack, udefense, ulevel, password, uXP, equinoxVersion, uTeam, "", uRejoinHours);
                        startActivity(i);
                        // Finishing removes the creation screen, so back does not return to it.
                        finish();
                        
                    }
                    else{
                        pDialog.dismiss();
                        alert.setText("Charactername Already Exists!");

                    }
                }else{
                    pDialog.dismiss();
                    alert.setText("Charactername Already Exists!");
                }
            } catch (JSONException e) {
                CrashReport report = new CrashReport(getApplicationContext());
                report.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                // The exception text is shown to the player as well as sent in a crash report.
                alert.setText("JSON Expcetion: " + e.toString());

            } catch (Exception e) {
                CrashReport report = new CrashReport(getApplicationContext());
                report.SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
                pDialog.dismiss();
                alert.setText("Exception: " + e.toString() );

            }




        }

    }
}
