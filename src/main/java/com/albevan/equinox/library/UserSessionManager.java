/*
 * Keeps the signed-in user's session in a private SharedPreferences file: a login flag plus
 * profile fields such as class, gear, team, stats, level, XP and app version, all stored as
 * strings. createUserLoginSession writes the full set at login, the small setters each change one
 * field, and getUserDetails reads everything back into one map. checkLogin and logoutUser send the
 * user to the Login screen, and logoutUser first wipes every stored value.
 */
package com.albevan.equinox.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.albevan.equinox.Login;

import java.util.HashMap;

public class UserSessionManager {

    /**
     * One editor is created in the constructor and reused for every write. Each method ends with
     * commit, which writes synchronously on the calling thread.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * The value 0 equals Context.MODE_PRIVATE, so only this app can open the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREFER_NAME = "EquinoxPrefsV3_0_0";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    public static final String KEY_CHARNAME = "charactername";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERCLASS = "userClass";
    public static final String KEY_USERWEAPON = "userWeapon";
    public static final String KEY_USERARMOUR = "userArmour";
    public static final String KEY_USERTEAM = "userTeam";
    public static final String KEY_USERTEAMLEAVETIME = "userTeamLeaveTime";
    public static final String KEY_USERATTACK = "userAttack";
    public static final String KEY_USERDEFENSE = "userDefense";
    public static final String KEY_USERLEVEL = "userLevel";
    public static final String KEY_USERXP = "userXP";
    public static final String KEY_EQUINOXVERSION = "equinoxVersion";
    public static final String KEY_OPNAME = "opname";
    public static final String KEY_USERTOTALHOURSTOREJOINTEAM = "userTotalHoursToRejoinTeam";
    // The password is kept in memory only, never in the preferences that backups and rooted devices can read.
    private static String password;

    public UserSessionManager(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();

    }

    public void setEquinoxVersion(String version ){
        editor.putString(KEY_EQUINOXVERSION, version);
        editor.commit();
    }

    public void setCharactername(String charactername ){
        editor.putString(KEY_CHARNAME, charactername);
        editor.commit();
    }

    public void updateWeapon(String userWeapon) {
        editor.putString(KEY_USERWEAPON, userWeapon);
        editor.commit();
    }

    public void updateArmour(String userArmour) {
        editor.putString(KEY_USERARMOUR, userArmour);
        editor.commit();
    }

    public void setUserTeam(String userTeam){
        editor.putString(KEY_USERTEAM, userTeam);
        editor.commit();
    }

    public void setUserTeamLeaveTime(String userTeamLeaveTime) {
        editor.putString(KEY_USERTEAMLEAVETIME, userTeamLeaveTime);
        editor.commit();
    }

    public void setTotalHoursToRejoinTeam(String totalHoursToRejoinTeam) {
        editor.putString(KEY_USERTOTALHOURSTOREJOINTEAM, totalHoursToRejoinTeam);
        editor.commit();
    }

    public String getUserTeam(){return pref.getString(KEY_USERTEAM, "");}

    public String getUserTeamLeaveTime(){return pref.getString(KEY_USERTEAMLEAVETIME, "2018-01-01 15:00:00");}

    public String getTotalHoursToRejoinTeam(){return pref.getString(KEY_USERTOTALHOURSTOREJOINTEAM, "25");}

    /**
     * Stores only the login flag and the version. The charactername argument is not written here.
     */
    public void createCharUserLoginSession(String charactername, String version){
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_EQUINOXVERSION, version);
        editor.commit();
    }

    /**
     * Writes all the profile fields in a single commit, so they land together. The password goes
     * only to the static field, and any value already stored under KEY_PASSWORD is removed. The
     * character name is not part of this call.
     */
    public void createUserLoginSession(String username, String userClass, String userWeapon, String userArmour, String userAttack, String userDefense, String userLevel, String password, String userXP, String equinoxVersion, String userTeam, String userTeamLeaveTime, String userTotalHoursToRejoinTeam){

        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_USERNAME, username);
        editor.remove(KEY_PASSWORD);
        UserSessionManager.password = password;
        editor.putString(KEY_USERCLASS, userClass);
        editor.putString(KEY_USERWEAPON, userWeapon);
        editor.putString(KEY_USERARMOUR, userArmour);
        editor.putString(KEY_USERTEAM, userTeam);
        editor.putString(KEY_USERTEAMLEAVETIME, userTeamLeaveTime);
        editor.putString(KEY_USERTOTALHOURSTOREJOINTEAM, userTotalHoursToRejoinTeam);
        editor.putString(KEY_USERATTACK, userAttack);
        editor.putString(KEY_USERDEFENSE, userDefense);
        editor.putString(KEY_USERLEVEL, userLevel);
        editor.putString(KEY_USERXP, userXP);
        editor.putString(KEY_EQUINOXVERSION, equinoxVersion);

        editor.commit();
    }

    /**
     * Returns true when the user was not logged in and the Login screen has been started, and
     * false when the user is logged in and nothing happened. NEW_TASK lets the intent start from a
     * non-Activity context, and CLEAR_TASK empties the current task so Back cannot return to the
     * screen that was open.
     */
    public boolean checkLogin() {

        if (!this.isUserLoggedIn()) {
            Intent i = new Intent(_context, Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            _context.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Any key never saved maps to null, except the rejoin hours, which fall back to the same
     * default as getTotalHoursToRejoinTeam. The password entry is null after logout or a process
     * restart, since it is held only in memory.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_CHARNAME, pref.getString(KEY_CHARNAME, null));
        user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
        user.put(KEY_PASSWORD, password);
        user.put(KEY_USERCLASS, pref.getString(KEY_USERCLASS, null));
        user.put(KEY_USERWEAPON, pref.getString(KEY_USERWEAPON, null));
        user.put(KEY_USERARMOUR, pref.getString(KEY_USERARMOUR, null));
        user.put(KEY_USERTEAM, pref.getString(KEY_USERTEAM, null));
        user.put(KEY_USERTEAMLEAVETIME, pref.getString(KEY_USERTEAMLEAVETIME, null));
        user.put(KEY_USERTOTALHOURSTOREJOINTEAM, pref.getString(KEY_USERTOTALHOURSTOREJOINTEAM, "25"));
        user.put(KEY_USERATTACK, pref.getString(KEY_USERATTACK, null));
        user.put(KEY_USERDEFENSE, pref.getString(KEY_USERDEFENSE, null));
        user.put(KEY_USERLEVEL, pref.getString(KEY_USERLEVEL, null));
        user.put(KEY_USERXP, pref.getString(KEY_USERXP, null));
        user.put(KEY_EQUINOXVERSION, pref.getString(KEY_EQUINOXVERSION, null));

        return user;
    }

    /**
     * clear followed by commit removes every key in the file, including the login flag and the
     * character name. The Login screen then opens with the same task-clearing flags as checkLogin.
     */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
        password = null;
        Intent i = new Intent(_context, Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
    }

    /**
     * Within this class, the flag becomes true through either create...Session method and false
     * again only when logoutUser clears the file.
     */
    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }


}
