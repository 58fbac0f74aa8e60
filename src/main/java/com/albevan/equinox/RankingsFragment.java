/*
 * Shows one page of player rankings in a table, fetched from the server by the ProcessRankings
 * AsyncTask. The fragment keeps the current page in pageNumber: onCreateView resets it and starts
 * a fetch, and the Previous and Next buttons step it and start a new fetch. Each successful reply
 * is written into the local name/value table through DatabaseHelper, read back through a cursor
 * and laid out as rows by createView. The buttons are then shown or hidden based on the page and
 * the reply's character count, and a reply saying the username is unknown logs the player out and
 * opens Login.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingsFragment extends BaseFragment {

	View rootView;
	Context ctx;
	TextView alert;
	TableLayout tl;
	String itemName;
    UserSessionManager session;
    /**
     * The fetch of this fragment that is running, if any. A new view holds no table, so
     * onCreateView fetches a page whenever none is running.
     */
	private ProcessRankings myAsyncTask = null;
	/**
	 * Current 1-based page, read by doInBackground when building the request and by onPostExecute
	 * to number rows and set button visibility.
	 */
	int pageNumber;

    String userClass;
    String userWeapon;
    String userArmour;


	
private static String KEY_SUCCESS = "success";
private static String KEY_ERROR = "error";

@Override
public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
      
   rootView = inflater.inflate(R.layout.fragment_rankings, container, false);
    ctx = this.getActivity().getApplicationContext();


	// The page always restarts at 1 on view creation.
	pageNumber = 1;

	 if (myAsyncTask == null) {
         myAsyncTask = new ProcessRankings();
         myAsyncTask.execute();
     }

	Button btnPrevious = (Button)rootView.findViewById(R.id.btnPrevious);
    btnPrevious.setVisibility(View.INVISIBLE);
	btnPrevious.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {


            // The page changes before the fetch runs, so doInBackground requests the new number;
            // Previous starts hidden, and onPostExecute only shows it when the rendered page is
            // above 1.
            pageNumber = pageNumber - 1;
			new ProcessRankings().execute();
		}
	}); 
	
	Button btnNext = (Button)rootView.findViewById(R.id.btnNext);
	btnNext.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

            pageNumber = pageNumber + 1;
			new ProcessRankings().execute();
		}
	}); 

    //Update Location
    UserSessionManager session = new UserSessionManager(ctx);
    HashMap<String, String> user = session.getUserDetails();

    // get user data from session
    String encryptedUsername = user.get("username");

    // Decrypting the stored username may fail, and the exception is swallowed so the view still
    // loads, just without reporting Player Rankings as the location.
    try {
        MCrypt mcrypt = new MCrypt();
        String username = new String(mcrypt.decrypt(encryptedUsername));
        String version = user.get("equinoxVersion");



        new UpdateFirebaseUserLocation().setUserLocation(version, username, "Player Rankings");
    }
    catch (Exception e) {
    }


    getActivity().setTitle("Player Rankings");
	return rootView;

}

@Override
public void onDestroy() {
    super.onDestroy();

    // Stop the task if it hasn't finished yet.
    if (myAsyncTask != null) {
        // cancel(true) may interrupt doInBackground, and a cancelled task gets onCancelled instead
        // of onPostExecute, which closes its dialog.
        myAsyncTask.cancel(true);
    }
    myAsyncTask = null;
}


@Override
public void onAttach(Activity activity){
  // The host must be a MainActivity or this cast throws ClassCastException; it is told that
  // section 10 has attached.
  super.onAttach(activity);
  ((MainActivity) activity).onSectionAttached(10);
}


/**
 * Adds one styled cell to a row. Width is forced to 0 so the layout weight alone sets the cell's
 * share; the calls here use .1, .4 and .5, which sum to 1. Header cells are always yellow on dark
 * blue, while body cells sit on dark green and take white, yellow or green for intColor 1, 2 or 3,
 * with any other value keeping the default text colour.
 */
public void createView(TableRow tr, TextView tv, String text, Float weight, Boolean isHeader, int intColor){

	tv.setText(text);
	tv.setWidth(0);
    tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
    tv.setTextSize(14);
	tv.setPadding(10, 0, 10, 0);
	
	if(isHeader){
		tv.setTextColor(Color.YELLOW);
		tr.setBackgroundColor(Color.rgb(0,0,102));
		tr.setMinimumHeight(30);
	}
	else{
		tr.setBackgroundColor(Color.rgb(0,64,0));
		
		if(intColor ==1){
			tv.setTextColor(Color.WHITE);
		}
		
		if(intColor ==2){
			tv.setTextColor(Color.YELLOW);
		}
		if(intColor ==3){
			tv.setTextColor(Color.rgb(0,255,0));
		}		
		
	}
	

	tr.addView(tv);
	
}

private class ProcessRankings  extends AsyncTask<String, String, JSONObject> {

	private ProgressDialog pDialog;
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is built from the view's context, because a dialog needs an activity window,
        // which the application context in ctx lacks.
        pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
  		pDialog.setTitle("Contacting Servers");
  		pDialog.setMessage("Registering ...");
  		pDialog.setIndeterminate(false);
  		pDialog.setCancelable(true);
  		pDialog.show();
  		
    }
	
	/**
	 * Reads the session and asks GamePages for the page held in pageNumber at the moment this
	 * runs. If reading the session fails, the crash is reported and empty strings are sent as the
	 * username and version.
	 */
	protected JSONObject doInBackground(String... args) {

		GamePages gamePages = new GamePages();

        String encryptedUsername;
        String version;

        try {
            UserSessionManager session = new UserSessionManager(ctx);
            HashMap<String, String> user = session.getUserDetails();

            // get user data from session
            encryptedUsername = user.get("username");
            version = user.get("equinoxVersion");

            userClass = user.get("userClass");
            userWeapon = user.get("userWeapon");
            userArmour = user.get("userArmour");

        } catch (Exception ex) {
            new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
            encryptedUsername = "";
            version = "";
        }

		String page = Integer.toString(pageNumber);
		
 		// Fetch the rankings page from the server
 		JSONObject json = gamePages.getRankings(version, encryptedUsername, page);
		
		return json;
	}

	@Override
    protected void onPostExecute(JSONObject json) {
        // This works in two phases. The inner try checks for an error reply and swallows any
        // exception, including a missing error key, so normal replies fall through; the outer part
        // then renders a success reply.
        try {
            try {
                String resError = json.getString(KEY_ERROR);
                if (resError != null) {
                    String error_msg = json.getString("error_msg");

                    // Only this exact message triggers logout: local account data and the session
                    // are cleared, and Login is started with FLAG_ACTIVITY_CLEAR_TOP. Processing
                    // then continues to the success check below.
                    if (error_msg.equals("Username Not Found!")) {
                        pDialog.dismiss();

                        AccountPages accountPages = new AccountPages();
                        accountPages.logoutUser(ctx);

                        Intent i = new Intent(ctx.getApplicationContext(), com.albevan.equinox.Login.class);
                        // Closing all the Activities from stack
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new UserSessionManager(ctx).logoutUser();

                        startActivity(i);
                    }
                }
            } catch (Exception e) {

            }
		
		
            // org.json's getString throws JSONException when a key is missing, so a reply without
            // success, error or charactercount goes to the JSONException handler, which reports it
            // and closes the dialog.
            if (json.getString(KEY_SUCCESS) != null) {
                String res = json.getString(KEY_SUCCESS);
                String err = json.getString(KEY_ERROR);
                Integer charCount = Integer.parseInt(json.getString("charactercount").trim());

                // Rows are drawn only when success parses to 1.
                if(Integer.parseInt(res) == 1){
			
                    pDialog.setTitle("Getting Data");
                    pDialog.setMessage("Loading Info");
                    pDialog.dismiss();
			
                    JSONArray rankingsArr = json.getJSONArray("rankings");
			
                    // Clears the stored rankings and stores this page's entries (name, XP and
                    // order) before reading them back through getNameValues.
                    DatabaseHelper dbhelp = DatabaseHelper.getInstance(ctx);
                    dbhelp.getWritableDatabase();
			
                    //Clear rankings
                    dbhelp.clearNameValues();
			
			
                    //Store names locally
                    for (int i = 0; i < rankingsArr.length(); i++) {
				
                        JSONObject ranking  = rankingsArr.getJSONObject(i);

                        String characterName = ranking.getString("charactername").trim();
                        String xp = ranking.getString("xp").trim();
                        int order = Integer.parseInt(ranking.getString("order").trim());
				
                        dbhelp.addNameValue(characterName, xp, order);
				
                    }
			
                    tl = (TableLayout) rootView.findViewById(R.id.tableLayout1);
                    // Old rows are removed first so that paging does not stack one page's rows
                    // under another's.
                    tl.removeAllViewsInLayout();
                    tl.setPadding(5, 20, 5, 0);
	
        			//Read the stored rankings back
        			Cursor mCursor = dbhelp.getNameValues();
                    // An empty result skips the header, the rows and the button updates entirely,
                    // leaving the table empty and the buttons as they were.
                    if (mCursor.moveToFirst()){

                        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);

                        //Create Table Header
                        TableRow tR = new TableRow(ctx);
                        tR.setLayoutParams(lp);

                        TextView counttv = new TextView(ctx);
                        TextView cntv = new TextView(ctx);
                        TextView xptv = new TextView(ctx);

                        createView(tR,counttv, "#", (float) .1, true, 1);
                        createView(tR,cntv, "Charactername", (float) .4, true, 2);
                        createView(tR,xptv, "XP", (float) .5, true, 3);



                        tl.addView(tR);



                        //Hide Previous Button on the 1st page
                        Button btnPrev = (Button)rootView.findViewById(R.id.btnPrevious);
                        if(pageNumber == 1) {
                            btnPrev.setVisibility(View.INVISIBLE);
                        }
                        else{
                            btnPrev.setVisibility(View.VISIBLE);
                        }

                        Button btnNext = (Button)rootView.findViewById(R.id.btnNext);
                        //For our display, we will show pages as increments of 25 (i.e. the page 2 results will start from row 26).
                        int count = ((pageNumber - 1) *25) + 1;
                        do{


                            //Row
                            TableRow tableRow = new TableRow(ctx);
                            tableRow.setLayoutParams(lp);

                            TextView iCount = new TextView(ctx);
                            TextView iName = new TextView(ctx);
                            TextView iValue = new TextView(ctx);

                            String name = mCursor.getString(mCursor.getColumnIndex("Name"));
                            String value = mCursor.getString(mCursor.getColumnIndex("Value"));


                            createView(tableRow, iCount, Integer.toString(count), (float) .1, false, 1);
                            createView(tableRow, iName, name, (float) .4, false, 2);
                            createView(tableRow, iValue, value, (float) .5, false,3);

                            tl.addView(tableRow);
                            count++;

                        }while(mCursor.moveToNext());

                        //Hide Next Button if no more pages needed
                        if (count > charCount) {
                            btnNext.setVisibility(View.INVISIBLE);
                        } else {
                            btnNext.setVisibility(View.VISIBLE);
                        }

                    }
                    // Closed whether or not the cursor had rows.
                    mCursor.close();

                }
            }
			
		}
		catch(JSONException e)
		{
            new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(e));
            e.printStackTrace();
			pDialog.dismiss();
		}
		catch(Exception ex)
		{
            new CrashReport(getActivity().getApplicationContext()).SendCrashReport(Log.getStackTraceString(ex));
            ex.printStackTrace();
			pDialog.dismiss();
		}

        // Cleared on every outcome, including errors.
        myAsyncTask = null;
    }

	@Override
	protected void onCancelled() {
		// Called instead of onPostExecute after cancel, so this is where the dialog closes when
		// onDestroy stops the fetch.
		pDialog.dismiss();
	}
}

	@Override
	public void onResume() {
		// Runs after onCreateView, so Rankings replaces the Player Rankings title set there on the
		// action bar.
		super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Rankings");
	}

}
