/*
 * Builds the account requests that go to the game server. Login, register and change password each
 * assemble a form with an action name and the app key version from GamePages, post it to
 * GamePages.BASE_URL through one JSONParser, and hand back the parsed reply, which is null when
 * nothing usable came back. Login and register send the email encrypted as hex through MCrypt,
 * while chgPass sends its username exactly as given. logoutUser makes no request and only empties
 * the local database tables.
 */
package com.albevan.equinox.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountPages {

    private JSONParser jsonParser;

    public AccountPages() {
        jsonParser = new JSONParser();
    }


    public JSONObject loginUser(String inEquiVer, String inEmail, String inPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Login"));
        params.add(new BasicNameValuePair("key", GamePages.getAppKeyVersion()));
        params.add(new BasicNameValuePair("equinoxversion", inEquiVer));
        // The email travels encrypted as hex text; AccountTest decrypts the session username back
        // to the plain address.
        params.add(new BasicNameValuePair("username", encryptEmail(inEmail)));
        params.add(new BasicNameValuePair("password", inPassword));
        JSONObject json = jsonParser.getJSONFromUrl(GamePages.BASE_URL, params);

        return json;
     }


    public JSONObject registerUser(String inEmail, String inPassword) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Register"));
        params.add(new BasicNameValuePair("key", GamePages.getAppKeyVersion()));
        params.add(new BasicNameValuePair("username", encryptEmail(inEmail)));
        params.add(new BasicNameValuePair("password", inPassword));
        JSONObject json = jsonParser.getJSONFromUrl(GamePages.BASE_URL, params);

        return json;
     }


    /**
     * Unlike login and register, the username is placed in the form unchanged, so the caller must
     * pass it in whatever form the server expects.
     */
    public JSONObject chgPass(String inNewPassword, String inUsername) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "ChangePassword"));
        params.add(new BasicNameValuePair("key", GamePages.getAppKeyVersion()));
        params.add(new BasicNameValuePair("username", inUsername));
        params.add(new BasicNameValuePair("newpassword", inNewPassword));
        JSONObject json = jsonParser.getJSONFromUrl(GamePages.BASE_URL, params);

        return json;
     }


    /**
     * Empties the local login table.
     */
    public boolean logoutUser(Context context) {
        // Always reports true; any failure would surface as an exception from the database helper
        // instead.
        DatabaseHelper.getInstance(context).resetTables();
        return true;
    }


    /**
     * On any encryption failure the request is still built, with an empty username value instead
     * of an exception.
     */
    private String encryptEmail(String inEmail) {
        try {
            return MCrypt.bytesToHex(new MCrypt().encrypt(inEmail));
        } catch (Exception e) {
            return "";
        }
    }
}
