/*
 * Shows a paged list of characters fetched from the game server, 24 entries per step, starting at
 * the offset held in startNumber. Each page load runs a new ProcessAttackList: the background step
 * reads the session username and version and requests the page, then the UI-thread step refills
 * the local attack list table and rebuilds the list view from it through getListViewData. The
 * Previous and Next buttons change startNumber before starting a task, and each successful
 * response decides which of the two buttons is visible. Tapping a row's Attack button stores that
 * name in the application object and swaps in PlayerAttackFragment, and tapping a name shows a
 * toast with the character's name, level and class.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerAttackListFragment extends BaseFragment implements
        PlayerAttackListStringPairAdapter.OnBTNClicked,
        PlayerAttackListStringPairAdapter.OnInfoBTNClicked{

    View rootView;
    Context ctx;
    UserSessionManager session;
    TextView alert;
    TableLayout tl;
    String userClass, userWeapon, userArmour;
    /**
     * JSON keys checked in every server response; each is read with getString, which throws when
     * the key is absent.
     */
    private static  String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";
    /**
     * Offset of the first entry of the current page, sent to the server as text; it moves in steps
     * of 24 and Previous keeps it at 0 or above.
     */
    int startNumber;
    boolean isFirstPage =true, isLastPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attacklist, container, false);
        ctx = getActivity().getApplicationContext();
        // Reset on every view creation, so coming back to this fragment always starts at the first
        // page.
        startNumber = 0;

        getActivity().setTitle("Player Attack List");
        // Started only after rootView is inflated, because onPreExecute builds its progress dialog
        // from rootView's context.
        ProcessAttackList pal = new ProcessAttackList();
        pal.execute();

        Button btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);
        // Hidden for the first page; onPostExecute shows it again once a page loads with
        // startNumber above 0.
        btnPrevious.setVisibility(View.INVISIBLE);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page and clamps at zero, e.g. 12 - 24 = -12 becomes 0.
                startNumber -=24;

                if(startNumber < 0){
                    startNumber = 0;
                }

                if(startNumber==0){
                    isLastPage = false;
                    isFirstPage = true;
                }

                ProcessAttackList pal = new ProcessAttackList();
                pal.execute();
            }
        });

        Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increased before the task starts, so the request uses the new offset, e.g. 0
                // becomes 24 on the first tap and 48 on the second.
                startNumber +=24;

                ProcessAttackList pal = new ProcessAttackList();
                pal.execute();

                if(startNumber > 0){
                    isFirstPage = false;
                    isLastPage = false;
                }
            }
        });

        // The stored username goes through MCrypt.decrypt only for the location update below;
        // ProcessAttackList sends the session value as stored.
        HashMap<String, String> user = new UserSessionManager(ctx).getUserDetails();
        String strUsername =  user.get("username");

        // A failure in decrypting or in the location update is ignored, so the list still loads.
        try{
            MCrypt mcrypt = new MCrypt();

            String username = new String(mcrypt.decrypt( strUsername ));
            String equinoxVersion = user.get("equinoxVersion");
            String pageName = "Player Attack List";

            UpdateFirebaseUserLocation location = new UpdateFirebaseUserLocation();
            location.setUserLocation(equinoxVersion, username, pageName);
        }catch (Exception ex){

        }


        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        // The host activity must be MainActivity, or the cast throws ClassCastException.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(11);
    }

    /**
     * Builds a new adapter from whatever rows the local table holds right now, so it must run
     * after the table is refilled; this fragment is registered for both row callbacks before the
     * adapter is attached.
     */
    public void getListViewData(){

        ListView lv = (ListView) rootView.findViewById(R.id.listview);
        // Reading all values from the database and storing into a list
        List<PlayerAttackListStringPair> stringPairList = PlayerAttackListStringPair.getListData(ctx);
        PlayerAttackListStringPairAdapter adapter = new PlayerAttackListStringPairAdapter(getActivity(), stringPairList);
        adapter.setOnBTNClickListener(this);
        adapter.setOnInfoBTNClickListener(this);
        lv.setAdapter(adapter);

    }



  /**
   * An AsyncTask instance runs only once, so every page request creates a new one.
   */
  private class ProcessAttackList extends AsyncTask<String, String, JSONObject> {

      private ProgressDialog pDialog;

      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
          pDialog.setTitle("Contacting Servers");
          pDialog.setMessage("Registering ...");
          pDialog.setIndeterminate(false);
          // Cancelable, so the user can close the dialog while the request keeps running.
          pDialog.setCancelable(true);
          pDialog.show();
      }

      @Override
      protected JSONObject doInBackground(String... args) {
          // Empty strings are sent if the session can't be read; the exception is also sent as a
          // crash report.
          String username = "";
          String equinoxVersion ="";

          GamePages gamePages = new GamePages();
          try {
              UserSessionManager session = new UserSessionManager(ctx);

              HashMap<String, String> user = session.getUserDetails();
              username = user.get("username");
              equinoxVersion = user.get("equinoxVersion");

          }catch(Exception ex){

              CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
              crashReport.SendCrashReport(Log.getStackTraceString(ex));

              username = "";
              equinoxVersion = "";
          }

          // The offset is sent as a decimal string, e.g. "48" for the third page.
          JSONObject json = gamePages.getPlayerAttackList(equinoxVersion,username, Integer.toString(startNumber));

          return json;
      }

      @Override
      protected void onPostExecute(JSONObject json) {
          try{
              // Because getString throws when "error" is missing, a normal response lands in the
              // empty catch below and goes on to the success handling.
              if (json.getString(KEY_ERROR) != null) {
                  String error_msg = json.getString("error_msg");
                  // Only this exact message logs the user out: the account and the session are
                  // cleared, and Login is opened with CLEAR_TOP. Any other error message falls
                  // through.
                  if(error_msg.equals("Username Not Found!")){
                      pDialog.dismiss();
                      AccountPages logout = new AccountPages();
                      logout.logoutUser(ctx);
                      Intent intent = new Intent(ctx.getApplicationContext(), Login.class);

                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                      new UserSessionManager(ctx).logoutUser();

                      startActivity(intent);
                  }
              }

          }catch (Exception ex){

          }



          try{
              // Runs even after the logout path; if "success" is missing, getString throws and the
              // catch at the end reports it and dismisses the dialog.
              if (json.getString(KEY_SUCCESS) != null) {
                  // A value of 1 means a page of entries; any other value shows the server's
                  // message in place of the list.
                  if (Integer.parseInt(json.getString(KEY_SUCCESS))==1) {

                      // Total entry count; it is compared below with the last entry's sortorder to
                      // decide whether Next stays visible.
                      Integer userCount = Integer.parseInt(json.getString("usercount").trim());



                      pDialog.setTitle("Getting Data");
                      pDialog.setMessage("Loading Info");
                      pDialog.dismiss();

                      JSONArray attackListJSON = json.getJSONArray("attacklist");

                      DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                      db.getWritableDatabase();
                      // Cleared before the inserts, so the table holds only the current page when
                      // getListViewData reads it.
                      db.clearAttackListValues();

                      // After the loop this holds the last entry's sortorder, e.g. 48 for a page
                      // ending at the 48th entry; it stays 0 when the array is empty.
                      int sortOrder = 0;
                      // looping through all rows and storing them in the database
                      for (int i = 0; i < attackListJSON.length(); i++) {
                          JSONObject attackListEntry = attackListJSON.getJSONObject(i);


                          String character = attackListEntry.getString("charactername").trim();
                          String team = attackListEntry.getString("team").trim();
                          String userclass = attackListEntry.getString("userclass").trim();
                          String gender = attackListEntry.getString("gender").trim();
                          String level = attackListEntry.getString("level").trim();
                          String xp = attackListEntry.getString("xp").trim();
                          String location = attackListEntry.getString("location").trim();
                          sortOrder = Integer.parseInt(attackListEntry.getString("sortorder").trim());


                          db.addAttackListValue(character, team, userclass, gender, level, xp, location, sortOrder);



                      }

                      // Called after all inserts so the new adapter sees the whole page.
                      getListViewData();

                      //Enable/Disable Buttons
                      Button btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);
                      if(startNumber ==  0){
                          btnPrevious.setVisibility(View.INVISIBLE);
                      }else{
                          btnPrevious.setVisibility(View.VISIBLE);
                      }

                      Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
                      // userCount is unboxed and compared by value: with usercount 50, a page
                      // whose last sortorder is 50 hides Next.
                      if(userCount == sortOrder){
                          btnNext.setVisibility(View.INVISIBLE);
                      }else{
                          btnNext.setVisibility(View.VISIBLE);
                      }


                  } else {
                      pDialog.setTitle("Getting Data");
                      pDialog.setMessage("Loading Info");
                      pDialog.dismiss();

                      // Non-success view: the message table and label are shown, while the main
                      // layout, list and Previous button are hidden.
                      TableLayout tlMsg = (TableLayout) rootView.findViewById(R.id.tblMessage);
                      tlMsg.setVisibility(View.VISIBLE);

                      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linMain);
                      linearLayout.setVisibility(View.INVISIBLE);

                      ListView listview = (ListView) rootView.findViewById(R.id.listview);
                      listview.setVisibility(View.INVISIBLE);

                      Button btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);
                      btnPrevious.setVisibility(View.INVISIBLE);

                      TextView lblMessage = (TextView) rootView.findViewById(R.id.lblMessage);
                      lblMessage.setVisibility(View.VISIBLE);

                      // The message comes from "msg" inside the "user" object and is rendered as
                      // HTML.
                      JSONObject json_user = json.getJSONObject("user");
                      String msg = json_user.getString("msg").trim();

                      lblMessage.setText(Html.fromHtml(msg));


                  }
              }

          }catch (Exception ex){
              // Any parse failure is reported and the dialog is dismissed; the list keeps showing
              // its previous contents.
              CrashReport crashReport = new CrashReport(ctx);
              crashReport.SendCrashReport(Log.getStackTraceString(ex));

              ex.printStackTrace();
              pDialog.dismiss();
          }

      }

  }


    @Override
    public void btnClicked(String tagValue) {
        // ctx is the application context from onCreateView, which must be a GlobalClass for this
        // cast to work.
        GlobalClass globalValues = (GlobalClass) ctx;
        globalValues.setOPName(tagValue);

        PlayerAttackFragment newFragment = new PlayerAttackFragment();

        // Not added to the back stack, so Back does not come back to this list.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, newFragment)
                .commit();
    }

    @Override
    public void btnInfoClicked(String characterName, String characterClass, String characterLevel) {

        LayoutInflater inflater = getLayoutInflater();
        // Custom toast layout; the three values from the tapped row are put into it as HTML below.
        View customToastroot = inflater.inflate(R.layout.custom_toast, null);
        Toast customtoast = new Toast(getActivity().getBaseContext());

        TextView txtMsg = (TextView) customToastroot.findViewById(R.id.txtBody);
        String msg = "";
        // Values are inserted into the markup as they are, each behind a bold label and coloured
        // lime.
        msg += "<b>" + "Name: "+ "</b>"+"<font color='lime'>" + characterName+ "</font>";
        msg += "<br/>";
        msg += "<b>" + "Level: "+ "</b>"+"<font color='lime'>" + characterLevel+ "</font>";
        msg += "<br/>";
        msg += "<b>" + "Class: "+ "</b>"+"<font color='lime'>" + characterClass+ "</font>";


        txtMsg.setText(Html.fromHtml(msg));

        customtoast.setView(customToastroot);

        customtoast.setGravity(Gravity.CENTER, 0, 0);
        customtoast.setDuration(Toast.LENGTH_SHORT);
        customtoast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and expects the host to be an AppCompatActivity with a support
        // action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Attack List");
    }

}
