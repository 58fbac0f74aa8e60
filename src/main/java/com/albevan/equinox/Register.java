/*
 * Registration screen: the Register button first rejects an empty email or password with a toast,
 * otherwise it starts ProcessRegister. That task copies both fields on the UI thread, posts them
 * through AccountPages.registerUser on a worker thread, and back on the UI thread reads the JSON
 * reply. A success of 1 returns to Login and closes this screen; any other reply, or no usable
 * reply, shows a message in registerErrorMsg.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;

import org.json.JSONObject;

public class Register extends AppCompatActivity {

    /**
     * Names of the fields in the server's JSON reply.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";

    EditText inputEmail;
    EditText inputPassword;
    Button btnRegister;
    TextView registerErrorMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        registerErrorMsg = (TextView) findViewById(R.id.registerErrorMsg);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fully empty fields are refused here; a value of spaces passes and is sent.
                if (inputEmail.getText().toString().equals("") || inputPassword.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Email and Password are both needed", Toast.LENGTH_SHORT).show();
                } else {
                    new ProcessRegister().execute();
                }
            }
        });
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so views are only touched in the first and last.
     */
    private class ProcessRegister extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        String email, password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fields are read here rather than in doInBackground, because views must not be
            // touched off the UI thread.
            email = inputEmail.getText().toString();
            password = inputPassword.getText().toString();

            pDialog = new ProgressDialog(Register.this, R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            // Cancelling only dismisses the dialog; the request still runs and onPostExecute still
            // handles its reply.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new AccountPages().registerUser(email, password);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            try {
                // JSONParser returns null when the server can't be reached, and a missing or
                // non-numeric success field throws too; both land in the catch below with the
                // generic message.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    Toast.makeText(getApplicationContext(), "Registered, please log in", Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(getApplicationContext(), Login.class);
                    // With CLEAR_TOP, an existing Login lower in the back stack is brought forward
                    // and the activities above it are dropped, and finish removes this screen as
                    // well.
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    finish();
                } else {
                    // The server's own reason is shown as given, for example "User already
                    // existed" for an address already registered.
                    registerErrorMsg.setText(json.getString(KEY_ERROR_MSG));
                }
            } catch (Exception e) {
                registerErrorMsg.setText("Error occured in registration");
            }
        }
    }
}
