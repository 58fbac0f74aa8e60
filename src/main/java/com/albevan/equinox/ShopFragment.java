/*
 * Runs the in-game shop screen, where the player browses, buys and sells weapons and armour, and
 * buys spells if their class is Priest or Mage. Equipment and class values come from
 * UserSessionManager in the form MCrypt produces, and getListViewDataEncrypted decrypts them to
 * fill the list. A row's buy or sell button opens a BuySellAlertDialog. Its confirmation comes
 * back through processButtonClick, which runs ProcessYesButtonAction to call the GamePages server
 * methods off the UI thread. The result updates the fields, GlobalClass and the session with the
 * new equipment and spells, and then reloads the list.
 */
package com.albevan.equinox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albevan.equinox.library.AccountPages;
import com.albevan.equinox.library.BaseFragment;
import com.albevan.equinox.library.BuySellAlertDialog;
import com.albevan.equinox.library.BuySellButtonResponse;
import com.albevan.equinox.library.CrashReport;
import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;
import com.albevan.equinox.library.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list adapter's button listener and info listener, and as the dialog's
 * BuySellButtonResponse, so all shop events come back into this fragment.
 */
public class ShopFragment extends BaseFragment
        implements ShopStringPairAdapter.OnBTNClicked, BuySellButtonResponse, ShopStringPairAdapter.OnBTNInfoClicked {
    /**
     * Kept so the list, the message label and the progress dialog's context can be looked up after
     * onCreateView has returned.
     */
    View rootView;

    /**
     * userWeapon, userArmour and userClass keep the session's MCrypt form, not plain text, because
     * getListViewDataEncrypted decrypts them each time it runs.
     */
    String userWeapon;
    String userArmour;
    String userClass;
    /**
     * Plain-text equipment names, written only by getListViewDataEncrypted and read later by
     * btnClicked to find what a purchase would replace.
     */
    String currentWeapon;
    String currentArmour;
    /**
     * Tab currently shown: "Weapon", "Armour" or "Spells". Each button handler sets it before the
     * list loads, and both the dialog text and the server request branch on it.
     */
    String itemType;
    String buttonAction;
    String itemName;
    /**
     * Set by processButtonClick from the dialog's answer. btnClicked also writes sellAmount, but
     * the dialog's value replaces it before the request is sent.
     */
    int itemCost;
    int sellAmount;
    Context ctx;
    UserSessionManager session;
    TextView alert;

    /**
     * JSON keys read in onPostExecute from the server reply.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR = "error";

    /**
     * Names of the spells the player owns, passed to the priest and mage list builders. It is
     * replaced when a reply includes a non-empty spell list.
     */
    List<String> mySpells = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shared state is read from the application context, which is cast to GlobalClass here and
        // again in onPostExecute.
        rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        ctx = this.getActivity().getApplicationContext();
        session = new UserSessionManager(ctx);
        HashMap<String, String> user = session.getUserDetails();
        MCrypt mcrypt = new MCrypt();

        // The session values are only trimmed here, not decrypted, and stay in MCrypt form in the
        // fields.
        String eClass = user.get("userClass").trim();
        String eWeapon = user.get("userWeapon").trim();
        String eArmour = user.get("userArmour").trim();

        userClass = eClass;
        userWeapon = eWeapon;
        userArmour = eArmour;
        mySpells = ((GlobalClass)ctx).getUserSpells();

        // set column headers
        TextView txtColumnHeader1 = (TextView) rootView.findViewById(R.id.column_header1);
        TextView txtColumnHeader2 = (TextView) rootView.findViewById(R.id.column_header2);
        txtColumnHeader1.setText("Name");
        txtColumnHeader2.setText("Cost");

        itemType = "Weapon";

        // The Weapon tab is loaded first, so itemType starts as "Weapon" to match it.
        getListViewDataEncrypted(itemType, eWeapon, eArmour, eClass);

        Button btnWeapon = (Button) rootView.findViewById(R.id.btnWeapon);
        btnWeapon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemType = "Weapon";
                getListViewDataEncrypted("Weapon", userWeapon, userArmour, userClass);
            }
        });

        Button btnArmour = (Button) rootView.findViewById(R.id.btnArmour);
        btnArmour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemType = "Armour";
                getListViewDataEncrypted("Armour", userWeapon, userArmour, userClass);
            }
        });

        // The class is decrypted here only to choose whether the spells button appears. If
        // decryption throws, the raw session value is compared instead.
        String sClass = "";
        try {
            sClass = new String(mcrypt.decrypt(user.get("userClass"))).trim();
        }
        catch (Exception e) {
            sClass = userClass;
        }
        // The spells button stays in its layout state unless the class is Priest or Mage, whatever
        // the letter case.
        if (sClass.equalsIgnoreCase("Priest") || sClass.equalsIgnoreCase("Mage") ) {
            Button btnSpells = (Button) rootView.findViewById(R.id.btnSpells);
            btnSpells.setVisibility(View.VISIBLE);
            btnSpells.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemType = "Spells";
                    getListViewDataEncrypted("Spells", userWeapon, userArmour, userClass);
                }
            });
        }

        // Reports that the player is in the shop. Any failure to decrypt the username or to send
        // the update is ignored, so the screen still loads.
        String encryptedUsername = new UserSessionManager(ctx).getUserDetails().get("username");

        try {
            MCrypt crypt = new MCrypt();
            String username = new String(crypt.decrypt(encryptedUsername));

            UpdateFirebaseUserLocation updateFirebaseUserLocation = new UpdateFirebaseUserLocation();
            updateFirebaseUserLocation.setUserLocation(user.get("equinoxVersion"), username, "Shops");
        }
        catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Section 2 tells MainActivity which drawer entry belongs to this screen. This assumes the
        // host activity is always a MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(2);
    }

    /**
     * Decrypts the class and the current equipment, then chooses a list builder by item type and
     * attaches a new ShopStringPairAdapter. The adapter gets the item now held in that slot, and
     * both of its button callbacks point back here.
     */
    public void getListViewDataEncrypted(String itemtype, String eWeapon, String eArmour, String eUserclass)
    {
        ListView lstView = (ListView) rootView.findViewById(R.id.listview);
        MCrypt crypt = new MCrypt();

        // get users class
        String sClass = "";
        // All three values are decrypted in one try block. currentWeapon and currentArmour are
        // left as plain text for btnClicked to read later.
        try {
            sClass = new String(crypt.decrypt(eUserclass)).trim();
            currentWeapon = new String(crypt.decrypt(eWeapon)).trim();
            currentArmour = new String(crypt.decrypt(eArmour)).trim();
        }
        catch (Exception e) {
            // If decryption fails, the type, class and equipment are blanked. The code then
            // reaches the spells branch, where neither class matches, so the list keeps its
            // previous adapter.
            sClass = "";
            itemtype = "";
            currentWeapon = "";
            currentArmour = "";
        }

        // itemtype is always one of the literals the button handlers assign, or the itemType field
        // that holds one of them.
        if (itemtype == "Weapon") {
            List<ShopStringPair> pair = ShopStringPair.getWeaponsListData(ctx, sClass, currentWeapon);

            ShopStringPairAdapter adapter = new ShopStringPairAdapter(getActivity(), pair, currentWeapon);
            adapter.setOnBTNClickListener(this);
            adapter.setOnBTNInfoClickListener(this);

            lstView.setAdapter(adapter);
        }
        else if (itemtype == "Armour") {
            List<ShopStringPair> pair = ShopStringPair.getArmoursListData(ctx, sClass, currentArmour);

            ShopStringPairAdapter adapter = new ShopStringPairAdapter(getActivity(), pair, currentArmour);
            adapter.setOnBTNClickListener(this);
            adapter.setOnBTNInfoClickListener(this);

            lstView.setAdapter(adapter);
        }
        else {
            // Spell lists depend on the class and the spells already owned. currentWeapon is given
            // to the adapter here only to fill its third argument.
            if (sClass.equalsIgnoreCase("Priest")) {
                List<ShopStringPair> pair = ShopStringPair.getPriestListData(ctx, sClass, mySpells);

                ShopStringPairAdapter adapter = new ShopStringPairAdapter(getActivity(), pair, currentWeapon);
                adapter.setOnBTNClickListener(this);
                adapter.setOnBTNInfoClickListener(this);

                lstView.setAdapter(adapter);
            }

            if (sClass.equalsIgnoreCase("Mage")) {
                List<ShopStringPair> pair = ShopStringPair.getMageListData(ctx, sClass, mySpells);

                ShopStringPairAdapter adapter = new ShopStringPairAdapter(getActivity(), pair, currentWeapon);
                adapter.setOnBTNClickListener(this);
                adapter.setOnBTNInfoClickListener(this);

                lstView.setAdapter(adapter);
            }
        }

    }

    @Override
    public void btnClicked(String itemName, int itemMinCost, String action) {
        // Builds the confirmation dialog text from the tapped row. The real purchase or sale waits
        // until the dialog calls processButtonClick.
        FragmentManager fragmentManager = getFragmentManager();
        BuySellAlertDialog myAlert = BuySellAlertDialog.newInstance(itemName, itemMinCost, action);

        // Any action other than "Buy" is treated as a sell.
        if (action.equalsIgnoreCase("Buy")){
            myAlert.title = "<i>Make Purchase?</i>";
            // A warning that the current item will be sold is built only when the slot being
            // shopped is not already "None".
            Boolean showSellMessage = true;
            if (itemType.equalsIgnoreCase("Weapon")) {
                if (userWeapon.equalsIgnoreCase("None"))
                    showSellMessage = false;
            }
            if (itemType.equalsIgnoreCase("Armour")) {
                if (userArmour.equalsIgnoreCase("None"))
                    showSellMessage = false;
            }

            // Looks up what the held item would sell for. If the lookup fails, or the slot holds
            // "None", sellAmount is 0 and the warning line is left out.
            if (showSellMessage) {
                String itemBeingSold = "";
                try {
                    DatabaseHelper db = DatabaseHelper.getInstance(ctx);
                    db.getWritableDatabase();
                    if (itemType.equalsIgnoreCase("Weapon")) {
                        if (!currentWeapon.equalsIgnoreCase("None")){
                            itemBeingSold = currentWeapon;
                            sellAmount = db.getSellValue(itemBeingSold, itemType);
                        }
                        else {
                            sellAmount = 0;
                        }
                    }

                    if (itemType.equalsIgnoreCase("Armour")) {
                        if (!currentArmour.equalsIgnoreCase("None")){
                            itemBeingSold = currentArmour;
                            sellAmount = db.getSellValue(itemBeingSold, itemType);
                        }
                        else {
                            sellAmount = 0;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    sellAmount = 0;
                }

                myAlert.message = "Do you wish to Buy a <b><font color='yellow'>" + itemName + "</font></b> for <font color='yellow'>" + itemMinCost + "</font> gold?";

                // Spells never replace anything, so the sell warning is skipped for them even if
                // sellAmount still holds a value from an earlier tap.
                if ((sellAmount > 0) && (!itemType.equalsIgnoreCase("Spells"))) {
                    myAlert.message = myAlert.message + "<br/><br/><font color='red'>This will Sell your: </font>" +
                       "<font color=white>" + itemBeingSold + "</font> for <font color=yellow>" + sellAmount + "</font> gold.";
                }
            }
            else {
                myAlert.message = "Do you wish to Buy a <b><font color='yellow'>" + itemName + "</font></b> for <font color='yellow'>" + itemMinCost + "</font> gold?";
            }
        }
        else {
            myAlert.title = "<i>Sell Item?</i>";
            // A sale offers a quarter of the item's minimum cost, truncated to a whole number. For
            // example, 150 × 0.25 = 37.5, so 37 gold is shown.
            double sellValue = itemMinCost * 0.25;
            myAlert.message = "Do you wish to Sell a <b><font color='yellow'>" + itemName + "</font></b> for <font color='yellow'>" + ((int) sellValue) + "</font> gold?";
        }

        // The target fragment and the delegate let the dialog call processButtonClick on this
        // fragment when the player confirms.
        myAlert.delegate = this;
        myAlert.setTargetFragment(this, 0);
        // Show Alert DialogFragment
        myAlert.show(fragmentManager, "Alert_Dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Shops");
    }

    @Override
    public void btnInfoClicked(String infoName, String infoPower, String infoMp) {
        // Shows the item's name and power in a custom centered toast.
        final LayoutInflater inflater = getLayoutInflater();
        final View customToastLayout = inflater.inflate(R.layout.custom_toast, null);
        Toast customToast = new Toast(getActivity().getBaseContext());

        TextView text = (TextView) customToastLayout.findViewById(R.id.txtBody);
        String toastMessage = "";
        toastMessage = "<b>Name: </b><font color='lime'>" + infoName + "</font>";
        toastMessage = toastMessage + "<br/>";
        toastMessage = toastMessage + "<b>Power: </b><font color='lime'>" + infoPower + "</font>";

        // The MP line is left out when the value is the string "0", which keeps weapon and armour
        // info shorter than spell info.
        if (!infoMp.equalsIgnoreCase("0")) {
            toastMessage = toastMessage + "<br/>";
            toastMessage = toastMessage + "<b>MP Required: </b><font color='lime'>" + infoMp + "</font>";
        }
        text.setText(Html.fromHtml(toastMessage));

        customToast.setView(customToastLayout);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.show();
    }

    @Override
    public void processButtonClick(String action, String itemname, int itemsellamount, int itemmincost){

        // Copies the confirmed values into fields, because the AsyncTask reads them from the
        // fragment and takes no execute arguments.
        buttonAction = action;
        itemName = itemname;
        itemCost = itemmincost;
        sellAmount = itemsellamount;

        // A new task is created for every confirmation, since an AsyncTask instance can only be
        // executed once.
        new ProcessYesButtonAction().execute();
    }

    /**
     * Sends the confirmed buy or sell to the server in the background. The reply is then applied
     * to this fragment's fields, the session and GlobalClass on the UI thread.
     */
    private class ProcessYesButtonAction extends AsyncTask<String, String, JSONObject> {
        /**
         * Defining Process dialog
         * */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled, but cancelling does not stop the request.
            // onPostExecute's finally block always dismisses it.
            pDialog = new ProgressDialog(rootView.getContext(), R.style.MyAlertDialogStyle);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Registering ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The username and version are passed exactly as stored in the session. If reading
            // them fails, a crash report is sent and empty strings are used.
            GamePages gamePages = new GamePages();

            String username= "";
            String equinoxVersion = "";
            try {
                UserSessionManager userSession = new UserSessionManager(ctx);
                HashMap<String, String> user = userSession.getUserDetails();
                username = user.get("username");
                equinoxVersion = user.get("equinoxVersion");
            }
            catch (Exception e) {
                CrashReport crashReport = new CrashReport(getActivity().getApplicationContext());
                crashReport.SendCrashReport(Log.getStackTraceString(e));
                username = "";
                equinoxVersion = "";
            }

            JSONObject json = null;
            // A sale sends the slot's stored item and the sale money, encrypted and hex-encoded.
            // Any itemType other than "Weapon" goes to sellArmour.
            if (buttonAction.equalsIgnoreCase("Sell")) {
                MCrypt crypt = new MCrypt();
                String encodedMoney;
                try {
                    encodedMoney = MCrypt.bytesToHex(crypt.encrypt(Integer.toString(sellAmount)));
                    if (itemType.equalsIgnoreCase("Weapon")) {
                        json = gamePages.sellWeapon(equinoxVersion, username, userWeapon, encodedMoney);
                    }
                    else {
                        json = gamePages.sellArmour(equinoxVersion, username, userArmour, encodedMoney);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    return null;
                }
            }
            else { // Buy
                MCrypt crypt = new MCrypt();
                String encodedMoney;
                String encodedItemName;
                String encodedItemCost;
                try {
                    // Every purchase path encrypts the money, but only weapon and armour purchases
                    // send it. A spell purchase sends just the item name.
                    encodedMoney = MCrypt.bytesToHex(crypt.encrypt(Integer.toString(sellAmount)));

                    if (itemType.equalsIgnoreCase("Weapon")) {
                        encodedItemName = MCrypt.bytesToHex(crypt.encrypt(itemName));
                        encodedItemCost = MCrypt.bytesToHex(crypt.encrypt(Integer.toString(itemCost)));

                        json = gamePages.buyWeapon(equinoxVersion, username, encodedItemName, encodedMoney, encodedItemCost);
                    }
                    else if (itemType.equalsIgnoreCase("Armour")) {
                        encodedItemName = MCrypt.bytesToHex(crypt.encrypt(itemName));
                        encodedItemCost = MCrypt.bytesToHex(crypt.encrypt(Integer.toString(itemCost)));

                        json = gamePages.buyArmour(equinoxVersion, username, encodedItemName, encodedMoney, encodedItemCost);
                    }
                    else {
                        encodedItemName = MCrypt.bytesToHex(crypt.encrypt(itemName));
                        json = gamePages.buySpell(equinoxVersion, username, encodedItemName);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // Any encryption or network failure returns null. onPostExecute then fails on
                    // the null reply, and its catch block shows the exception text in the label.
                    return null;
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // The message label is looked up once and then reused by later tasks.
            if (alert == null){
                alert = (TextView) rootView.findViewById(R.id.lblMessage);
            }

            try {
                // An error reply with "Username Not Found!" logs the player out and opens Login,
                // with the back stack cleared above it. A missing "error" key throws, and the
                // empty catch ignores it.
                if (json.getString(KEY_ERROR) != null) {

                    String errorMsg = json.getString("error_msg");
                    if (errorMsg.equals("Username Not Found!")) {
                        pDialog.dismiss();

                        AccountPages accountPages = new AccountPages();
                        accountPages.logoutUser(ctx);

                        Intent login = new Intent(ctx.getApplicationContext(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Close all views before launching Login
                        UserSessionManager session = new UserSessionManager(ctx);
                        session.logoutUser();

                        startActivity(login);
                    }
                }
            }
            catch(Exception e) {}

            try {
                // The reply counts as success only when "success" parses to 1. Other values show
                // error_msg, and a value that is not a number shows the exception.
                String res = json.getString(KEY_SUCCESS);
                if (res != null) {
                    if(Integer.parseInt(res) == 1){
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");
                        JSONObject json_user = json.getJSONObject("user");

                        pDialog.dismiss();
                        MCrypt crypt = new MCrypt();
                        // The server's "msg" field is decrypted and shown as HTML in the label.
                        String message = new String(crypt.decrypt(json_user.getString("msg")));

                        alert.setText(Html.fromHtml(message));

                        // After a sale, the slot becomes "None" in MCrypt hex form in three
                        // places: the field, GlobalClass and the session. This keeps the three
                        // copies in step.
                        if (buttonAction.equalsIgnoreCase("Sell")) {
                            if (itemType.equalsIgnoreCase("Weapon")) {
                                userWeapon = MCrypt.bytesToHex(crypt.encrypt("None"));
                                ((GlobalClass)ctx).setUserWeapon(MCrypt.bytesToHex(crypt.encrypt("None")));
                                session.updateWeapon(MCrypt.bytesToHex(crypt.encrypt("None")));
                            }
                            if (itemType.equalsIgnoreCase("Armour")) {
                                userArmour = MCrypt.bytesToHex(crypt.encrypt("None"));
                                ((GlobalClass)ctx).setUserArmour(MCrypt.bytesToHex(crypt.encrypt("None")));
                                session.updateArmour(MCrypt.bytesToHex(crypt.encrypt("None")));
                            }
                        }
                        else {
                            // If you don't have enough Gold you must remove weapon/armour
                            if (message.trim().toLowerCase().contains("you do not have enough gold")) {
                                // Check for weapon or armour
                                if (itemType.equalsIgnoreCase("Weapon")) {
                                    userWeapon = MCrypt.bytesToHex(crypt.encrypt("None"));
                                    ((GlobalClass)ctx).setUserWeapon(MCrypt.bytesToHex(crypt.encrypt("None")));
                                    session.updateWeapon(MCrypt.bytesToHex(crypt.encrypt("None")));
                                }
                                if (itemType.equalsIgnoreCase("Armour")) {
                                    userArmour = MCrypt.bytesToHex(crypt.encrypt("None"));
                                    ((GlobalClass)ctx).setUserArmour(MCrypt.bytesToHex(crypt.encrypt("None")));
                                    session.updateArmour(MCrypt.bytesToHex(crypt.encrypt("None")));
                                }
                            }
                            else {
                                // Check for weapon or armour
                                if (itemType.equalsIgnoreCase("Weapon")) {
                                    // A successful purchase returns the new item. It is decrypted
                                    // and trimmed, then encrypted again and stored, so userWeapon
                                    // and userArmour go back to the same form the session holds.
                                    userWeapon = new String(crypt.decrypt(json_user.getString("weapon")));
                                    userWeapon = userWeapon.trim();

                                    ((GlobalClass) ctx).setUserWeapon(MCrypt.bytesToHex(crypt.encrypt(userWeapon)));
                                    session.updateWeapon(MCrypt.bytesToHex(crypt.encrypt(userWeapon)));
                                    userWeapon = MCrypt.bytesToHex(crypt.encrypt(userWeapon));
                                }
                                if (itemType.equalsIgnoreCase("Armour")) {
                                    userArmour = new String(crypt.decrypt(json_user.getString("armour")));
                                    userArmour = userArmour.trim();

                                    ((GlobalClass) ctx).setUserArmour(MCrypt.bytesToHex(crypt.encrypt(userArmour)));
                                    session.updateArmour(MCrypt.bytesToHex(crypt.encrypt(userArmour)));
                                    userArmour = MCrypt.bytesToHex(crypt.encrypt(userArmour));
                                }
                            }
                        }

                        // get users spells
                        JSONObject json_userSpells = json.getJSONObject("userspells");

                        // Each spell entry is split on "#" and the second part is kept. For
                        // example, "x#Fireball" keeps "Fireball". An entry with no "#" throws, and
                        // the generic catch shows it.
                        List<String> allSpells = Utils.getSpellsList(json_userSpells);
                        List<String> dbSpells = new ArrayList<String>();
                        if (allSpells.size() > 0) {
                            for (String s: allSpells) {
                                String[] valuesArray = s.split("#");
                                dbSpells.add(valuesArray[1]);
                            }
                            // Store users spells
                            ((GlobalClass)ctx).setUserSpells(dbSpells);
                            // An empty spell list leaves both GlobalClass and mySpells as they
                            // were.
                            mySpells = dbSpells;
                        }

                        // refresh listView
                        getListViewDataEncrypted(itemType, userWeapon, userArmour, userClass);
                    }
                    else {
                        // A failed reply shows the server's error_msg. The list is not reloaded in
                        // this case.
                        alert.setText(json.getString("error_msg"));
                    }
                }
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
                alert.setText("Exception: " + e.toString());
            }
            catch(JSONException e) {
                e.printStackTrace();
                alert.setText("Exception: " + e.toString());
            }
            catch (Exception e) { e.printStackTrace(); alert.setText("Exception: " + e.toString()); }
            finally {
                // The dialog is dismissed whatever happened, including replies that were null or
                // could not be read.
                pDialog.dismiss();
            }
        }
    }
}
