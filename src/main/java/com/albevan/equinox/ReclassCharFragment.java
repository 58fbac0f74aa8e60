/*
 * Lets the player pick a new class (Fighter, Mage, Priest or Thief) from a spinner and submits it
 * with the ProcessReclassChar AsyncTask. Pressing Continue starts a task that shows a progress
 * dialog and sends the session's version and encrypted username with the selected class through
 * GamePages. A reply with a success key switches the container to PlayerStatusFragment, while
 * errors leave a message in txtContent. Opening the view also reports Reclassing as the player's
 * location.
 */
package com.albevan.equinox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReclassCharFragment extends BaseFragment {

	View rootView;
	Context ctx;
	TextView alert;
	MCrypt mcrypt;

	private static String KEY_SUCCESS = "success";
	private static String KEY_ERROR = "error";

	public ReclassCharFragment() {
		this.mcrypt = new MCrypt();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		ctx = this.getActivity().getApplicationContext();
		rootView = inflater.inflate(R.layout.fragment_reclasschar, container, false);
		Spinner dropdown = (Spinner) rootView.findViewById(R.id.spnClass);


		// The selected entry's text is sent as-is as newClass in doInBackground.
		List<String> list = new ArrayList<String>();
		list.add("Fighter");
		list.add("Mage");
		list.add("Priest");
		list.add("Thief");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_item, list);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		dropdown.setAdapter(adapter);

		Button btnReclass = (Button) rootView.findViewById(R.id.btnContinue);
		btnReclass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press starts a separate task, so repeated presses send repeated requests.
				new ProcessReclassChar().execute();
			}
		});

		UserSessionManager session = new UserSessionManager(ctx);
		HashMap<String, String> user = session.getUserDetails();

		// get user data from session
		String encryptedUsername = user.get("username");

		// Failures decrypting the username are swallowed, so only the location report is skipped.
		try {
			MCrypt mcrypt = new MCrypt();
			String username = new String(mcrypt.decrypt(encryptedUsername));
			String version = user.get("equinoxVersion");

			new UpdateFirebaseUserLocation().setUserLocation(version, username, "Reclassing");
		}
		catch (Exception e) {
		}

		getActivity().setTitle("Reclassing Character");
		return rootView;

	}



	@Override
	public void onResume() {
		// Runs after onCreateView, so Reclassing replaces the Reclassing Character title on the
		// action bar.
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Reclassing");
	}

	private class ProcessReclassChar  extends AsyncTask<String, String, JSONObject> {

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

			String encryptedUsername;
			String version;

			// If the session cannot be read, the crash is reported and empty strings are sent as
			// the username and version.
			try {
				UserSessionManager session = new UserSessionManager(ctx);
				HashMap<String, String> user = session.getUserDetails();

				// get user data from session
				encryptedUsername = user.get("username");
				version = user.get("equinoxVersion");


			} catch (Exception ex) {
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
				encryptedUsername = "";
				version = "";
			}

			// The class is taken from the spinner's selection at the time the task runs, not at
			// the time the button was pressed.
			Spinner dropdown = (Spinner) rootView.findViewById(R.id.spnClass);
			String newClass = dropdown.getSelectedItem().toString();


			// Send the reclass request to the server
			JSONObject json = gamePages.reclassCharacter(version, encryptedUsername, newClass);

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			try {

				// txtContent is looked up once and kept in the fragment's alert field for later
				// replies.
				if (alert == null)
					alert = (TextView)rootView.findViewById(R.id.txtContent);

				// org.json's getString returns a value or throws JSONException. So any reply
				// carrying a success key, whatever its value, moves on to PlayerStatusFragment,
				// and a reply lacking it goes to the JSONException handler, which shows the
				// exception text in alert.
				if (json.getString(KEY_SUCCESS) != null) {
					pDialog.dismiss();
					PlayerStatusFragment fragment = new PlayerStatusFragment();
					getFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
				}

				else {
					alert.setText("<b>Reclass Failed!</b>");
					pDialog.dismiss();

				}

			}
			catch(JSONException e)
			{
                // Both handlers report the crash, close the dialog and show the exception text in
                // txtContent.
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
                e.printStackTrace();
				pDialog.dismiss();
				alert.setText("JSON Expcetion: " + e.toString());
			}
			catch(Exception ex)
			{
                new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
                ex.printStackTrace();
				pDialog.dismiss();
				alert.setText("Exception: " + ex.toString());
			}
		}
}
}
