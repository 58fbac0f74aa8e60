/*
 * Signs the user in with an email, a password and a version chosen in a spinner, then opens
 * MainActivity. If a session already exists when the screen starts, the user goes straight to
 * MainActivity. Pressing Login with both fields filled runs nCheck, and its success callback
 * starts ProcessLogin. That task sends the credentials through AccountPages on a worker thread and
 * reads the reply on the UI thread. A reply asking for a new character opens MainActivity with
 * default encrypted gear and 500 gold. A normal success decrypts gold and level into GlobalClass,
 * stores the session, records the player in the Firebase online list and opens MainActivity.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.AsynUserActionsTask;
import com.albevan.equinox.library.AsyncResponse;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.OnlineList;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of closing this screen. Returning
        // true stops the default back handling from running.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    /**
     * Key of the server's error text. Its value is compared with "Create New Character" to choose
     * the character-creation path.
     */
    private static String KEY_ERROR_MSG = "error_msg";
    private static String KEY_UID = "uid";
    private static String KEY_USERNAME = "uname";
    private static String KEY_FIRSTNAME = "fname";
    private static String KEY_LASTNAME = "lname";
    private static String KEY_EMAIL = "email";
    private static String KEY_CREATED_AT = "created_at";
    /**
     * Static copies of the entered email; username starts out equal to the email. The
     * character-creation path replaces username with the hex of its encrypted form, so its content
     * depends on which path ran last.
     */
    public static String email;
    public static String username;


    /**
     * Version selected in the spinner. It is read at click time and again before the new-character
     * session is created, passed to loginUser, and stored in the session.
     */
    public String _equnoxVersion;

    AsyncTask<Void, Void, Void> mRegisterTask;

    // UI references.
    Button passreset;
    EditText inputEmail;
    EditText inputPassword;
    Button Btnregister;
    Button btnLogin;
    /**
     * Session store, created in onCreate before any task can use it.
     */
    UserSessionManager session;
    private TextView loginErrorMsg;
    Spinner spnEquinoxVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Session Manager
        session = new UserSessionManager(getApplicationContext());

        /* switch to the main activity if the user is already logged in on this device */
        if(session.isUserLoggedIn()){
            // An existing session skips the login form. finish() does not return, so the rest of
            // onCreate still runs on the finishing activity.
            Intent i = new Intent(getApplicationContext(), MainActivity.class);

            startActivityForResult(i,0);
            finish();
        }

        // Set up the login form.
        spnEquinoxVersion = (Spinner)findViewById(R.id.spnEquinoxVersion);

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        Btnregister = (Button) findViewById(R.id.btnRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        loginErrorMsg = (TextView) findViewById(R.id.loginErrorMsg);


        // Listening to Register new account link
        Btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to Register screen
                Intent i = new Intent(view.getContext(), Register.class);
                // Login is finished so that the register screen replaces it.
                startActivityForResult(i, 0);
                finish();
            }
        });


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before validation, so the version reflects the spinner at the moment of the
                // click.
                _equnoxVersion = spnEquinoxVersion.getSelectedItem().toString();

                if ( !inputEmail.getText().toString().equals("") && !inputPassword.getText().toString().equals("") )
                {
                    /********** Check network before logging in ************************/
                    nCheck networkCheck = new nCheck(Login.this);
                    // The login request waits for the network check: nCheck.processFinish starts
                    // ProcessLogin only on a true result.
                    networkCheck.execute();
                    /***************** Ends here ***********************************/

                }
                else if ( !inputEmail.getText().toString().equals("")  )
                {
                    Toast.makeText(getApplicationContext(),
                            "Password field empty", Toast.LENGTH_SHORT).show();
                }
                else if ( !inputPassword.getText().toString().equals("") )
                {
                    Toast.makeText(getApplicationContext(),
                            "Email field empty", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            "Email and Password field are empty", Toast.LENGTH_SHORT).show();
                }

            }
        });



    }
    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class ProcessLogin extends AsyncTask<String, String, JSONObject> {

        /**
         * Defining Process dialog
         */
        private ProgressDialog pDialog;
        /**
         * The password is captured on the UI thread in onPreExecute, so doInBackground never reads
         * the view from the worker thread.
         */
        String password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are read here, on the UI thread before the background call, and the email
            // is copied into both statics.
            inputEmail = (EditText) findViewById(R.id.input_email);
            inputPassword = (EditText) findViewById(R.id.input_password);
            Login.email = inputEmail.getText().toString();
            Login.username = Login.email;

            password = inputPassword.getText().toString();

            pDialog = new ProgressDialog(Login.this, R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            // Closing the dialog does not stop the request, and the reply is still handled.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // return json
            JSONObject json = new AccountPages().loginUser(_equnoxVersion, Login.email, password);
            return json;

        }

        /**
         * Checks the json object returned from server for success or failure and initiates new activity if success, error message if failure
         * @param json
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // Set when the character-creation path runs, so that the normal success handling below
            // is skipped.
            Boolean created = false;
            try {
                /** if json object returned is error
                 * Display error message
                 **/
                try {
                    // getString throws when "error" is absent. The catch then only closes the
                    // dialog, and control moves on to the success check with created still false.
                    if (json.getString(KEY_ERROR) != null) {
                        String errorMsg = json.getString(KEY_ERROR_MSG);
                        //Character not created error
                        if (errorMsg.equals("Create New Character")) {
                            created = true;

                            /*Get Username and Log Them into the App with a Character Screen to be Created*/
                            inputEmail = (EditText) findViewById(R.id.input_email);
                            Login.email = inputEmail.getText().toString();
                            Login.username = Login.email;

                            // Use MCrypt to encrypt Username
                            MCrypt mcrypt = new MCrypt();
                            // This assigns the static Login.username, so from here on it holds the
                            // hex text of the encrypted email. That value is what GlobalClass and
                            // the session receive.
                            username = MCrypt.bytesToHex(mcrypt.encrypt(username));
                            //Dismiss Process
                            pDialog.dismiss();

                            GlobalClass globalClass = (GlobalClass) getApplicationContext();
                            globalClass.setUsername(username); //Set name to username
                            //Set Game variable defaults
                            String userClass = MCrypt.bytesToHex(mcrypt.encrypt("None"));
                            String userWeapon = MCrypt.bytesToHex(mcrypt.encrypt("None"));
                            String userArmour = MCrypt.bytesToHex(mcrypt.encrypt("None"));
                            Long userGold = 500L;
                            //Set Game variables defaults in GlobalClass
                            globalClass.setUserClass(userClass);
                            globalClass.setUserWeapon(userWeapon);
                            globalClass.setUserArmour(userArmour);
                            globalClass.setMyGoldOnHand(userGold);
                            //end Customize GlobalClass

                            //Launch Main Activity
                            Intent forcecharcreate = new Intent(getApplicationContext(), MainActivity.class);

                            //Clear all previous activities
                            forcecharcreate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Create the user session with default values
                            _equnoxVersion = spnEquinoxVersion.getSelectedItem().toString();
                            // The arguments follow the same order as the success path below:
                            // username, class, weapon and armour, then attack "0", defense "0",
                            // level "1", the password, XP "0", the version, an empty team, a fixed
                            // leave time and rejoin hours "25".
                            session.createUserLoginSession(username, userClass, userWeapon, userArmour, "0", "0", "1", password, "0", _equnoxVersion, "","2018-01-01 15:00:00", "25");

                            startActivity(forcecharcreate);
                            // Close Login Screen
                            finish();
                        }

                    }
                } catch (Exception e) {
                    // Also reached if the creation path fails partway through. created may already
                    // be true at that point, in which case the success check is skipped.
                    pDialog.dismiss();
                }
                if (!created) {

                    // A missing "success" key throws JSONException, which is caught at the bottom
                    // and shows the dotted retry message.
                    if (json.getString(KEY_SUCCESS) != null) {
                        String res = json.getString(KEY_SUCCESS);
                        // For example, "1" continues below, "0" falls through to the error_msg
                        // checks, and "yes" throws NumberFormatException, which shows the generic
                        // retry message.
                        if (Integer.parseInt(res) == 1) {
                            pDialog.setMessage("Loading User Space");
                            pDialog.setTitle("Getting Data");

                            JSONObject json_user = json.getJSONObject("user");

                            //Set Globalclass Info
                            GlobalClass globalClass = (GlobalClass) getApplicationContext();

                            //Set Username
                            globalClass.setUsername(json_user.getString("uname"));

                            //Get Game variables from the server response
                            String userClass = json_user.getString("userClass");
                            // Class, weapon and armour go into GlobalClass exactly as received,
                            // without decryption. Gold and level below are decrypted first.
                            String userWeapon = json_user.getString("userWeapon");
                            String userArmour = json_user.getString("userArmour");
                            String userLevel = json_user.getString("userLevel");
                            String userGold = json_user.getString("userGold");

                            MCrypt mcrypt = new MCrypt();
                            // Gold and level arrive encrypted. The decrypted text is trimmed and
                            // parsed, so " 1200 " becomes 1200, and non-numeric text aborts the
                            // login through the generic catch before any session is created.
                            Long myGoldOnHand = Long.valueOf(new String(mcrypt.decrypt(userGold)).trim());
                            Integer myLevel = Integer.valueOf(new String(mcrypt.decrypt(userLevel)).trim());

                            //Set Game variables in GlobalClass
                            globalClass.setUserClass(userClass);
                            globalClass.setUserWeapon(userWeapon);
                            globalClass.setUserArmour(userArmour);
                            globalClass.setMyGoldOnHand(myGoldOnHand);
                            globalClass.setMyLevel(myLevel);

                            //end Customize GlobalClass

                            String userTeam = json_user.getString("userTeam");
                            // Team, leave time and rejoin hours are stored in the session
                            // unchanged.
                            String userLeaveTime = json_user.getString("userLeaveTime");
                            String userRejoinHours = json_user.getString("userRejoinHours");
                            // fails on a non-numeric value
                            Integer.valueOf(userRejoinHours.trim());


                            // Launching the Page Intent
                            Intent main = new Intent(getApplicationContext(), MainActivity.class);
                            // If MainActivity is already in this task, the activities above it are
                            // closed.
                            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The dialog closes before the session is written and the Firebase
                            // update runs.
                            pDialog.dismiss();

                            //Create User Session
                            session.createUserLoginSession(json_user.getString("uname"),
                                    json_user.getString("userClass"),
                                    json_user.getString("userWeapon"),
                                    json_user.getString("userArmour"),
                                    json_user.getString("userAttack"),
                                    json_user.getString("userDefense"),
                                    json_user.getString("userLevel"),
                                    password, json_user.getString("userXP"), _equnoxVersion, userTeam, userLeaveTime, userRejoinHours);


                            //update firebase
                            UpdateFirebaseUserLocation firebase = new UpdateFirebaseUserLocation();
                            // The decrypted, trimmed character name goes to the online list, while
                            // the session receives the still-encrypted value.
                            String charname = new String(mcrypt.decrypt(json_user.getString("charactername"))).trim();

                            // XP is decrypted and parsed as a float, so "250" becomes 250.0.
                            float userXP = Float.valueOf( new String(mcrypt.decrypt( json_user.getString("userXP").trim() )) );

                            //update character name in session
                            session.setCharactername(json_user.getString("charactername").trim());
                            // Each login places the player at the fixed location "Great Forest".
                            OnlineList onlineList = new OnlineList(charname, userXP, "Great Forest");

                            // The entry is keyed by version and the static username, which on this
                            // path still holds the entered email.
                            firebase.InsertUpdate( _equnoxVersion,  username, onlineList);
                            // Staring MainActivity
                            startActivity(main);
                            // Login closes only after the Firebase call has been issued and
                            // MainActivity has been started.
                            finish();

                        } else if(json.getString(KEY_ERROR_MSG).equals("Create New Character")) {
                            // Shown when success is not 1 and error_msg asks for character
                            // creation.
                            pDialog.dismiss();
                            loginErrorMsg.setText("Create Character!");
                        }else {
                            // Error in login
                            pDialog.dismiss();
                            loginErrorMsg.setText("Error: Please Try Logging in Again!");
                        }
                    } else {
                        pDialog.dismiss();
                        loginErrorMsg.setText("Incorrect email/password!");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                // JSON errors, including a missing success key, show this variant of the message.
                loginErrorMsg.setText("Error: Please Try Logging in Again......!");
            } catch (Exception e) {
                pDialog.dismiss();
                // Any other failure, such as a number that fails to parse or a decryption error,
                // shows the generic message.
                loginErrorMsg.setText("Error: Please Try Logging in Again!");
            }

        }

    }



    /**
     * Establishes Network Check Before Loading Firebase
     * Must call the interface
     */
    private class nCheck extends AsynUserActionsTask implements AsyncResponse {

        //Create Constructor to Pass Context
        public nCheck(Context contextPassed) {
            // contextPassed and delegate belong to AsynUserActionsTask. Setting the delegate to
            // this object makes processFinish the callback for the check.
            this.contextPassed = contextPassed;
            nCheck.this.delegate = this;
        }

        //Must override this method.
        @Override
        public void processFinish(Boolean result) {
            // A true result closes the check dialog and starts ProcessLogin. A false result shows
            // a network error without contacting the login server.
            if (result) {
                /******* This Code goes to the next screen once done here *******************/
                nDialog.dismiss();
                ProcessLogin loginasync = new ProcessLogin();
                loginasync.execute();
                /****************** Ends Here ***************************************/
            } else {
                nDialog.dismiss();
                loginErrorMsg.setText("Error in Network Connection");
            }
        }

    }

}
