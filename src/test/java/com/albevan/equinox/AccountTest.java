/*
 * Robolectric tests of registration, login and the SQL script parser, run against the in-process
 * game server that GameTest provides, whose players map is read and filled directly. Requests
 * complete asynchronously, so each check waits on a visible result, such as a finishing activity
 * or an error text, before asserting.
 */
package com.albevan.equinox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.SqlParser;
import com.albevan.equinox.library.UserSessionManager;

import gameserver.Player;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends GameTest {

    /**
     * Returns as soon as the click has started the request; callers wait for its outcome
     * themselves.
     */
    private Register register(String email, String password) {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.input_email)).setText(email);
        ((EditText) register.findViewById(R.id.input_password)).setText(password);
        // Fields are filled before the click, because ProcessRegister reads them in onPreExecute.
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    @Test
    public void registersOnceAndGoesBackToLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        assertEquals(Register.class.getName(), nextStarted(login).getComponent().getClassName());

        Register first = register("ann@example.com", "pw1");
        // Success finishes Register, so waiting on isFinishing is waiting for the reply.
        waitUntil(() -> first.isFinishing());
        assertEquals(Login.class.getName(), nextStarted(first).getComponent().getClassName());
        // The player is stored under the plain address, so the hex-encrypted username was decoded
        // by the server.
        assertEquals("pw1", server.players.get("ann@example.com").password);

        // The same address in different case must be refused with the server's error_msg and must
        // leave the first password in place.
        Register again = register("Ann@example.com", "pw2");
        waitUntil(() -> !text(again.getWindow().getDecorView(), R.id.registerErrorMsg).isEmpty());
        assertEquals("User already existed", text(again.getWindow().getDecorView(), R.id.registerErrorMsg));
        assertEquals("pw1", server.players.get("ann@example.com").password);
    }

    @Test
    public void logsInWithGoodCredentialsAndFillsTheSession() throws Exception {
        Player bob = new Player("bob@example.com", "pw");
        bob.charactername = "Bobbin";
        bob.setClass("Thief");
        bob.gold = 1234;
        server.players.put(bob.email, bob);

        Login login = logIn("bob@example.com", "pw");
        waitUntil(() -> login.isFinishing());

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        HashMap<String, String> user = new UserSessionManager(login).getUserDetails();
        MCrypt mcrypt = new MCrypt();
        // The session keeps these values encrypted; decrypt turns the hex back into the plain
        // text.
        assertEquals("bob@example.com", new String(mcrypt.decrypt(user.get("username"))));
        assertEquals("Thief", new String(mcrypt.decrypt(user.get("userClass"))));
        assertEquals("Bobbin", new String(mcrypt.decrypt(user.get("charactername"))));
        assertTrue(new UserSessionManager(login).isUserLoggedIn());
        // The plain password must not appear anywhere in the stored preferences.
        assertFalse(login.getSharedPreferences("EquinoxPrefsV3_0_0", 0).getAll().containsValue("pw"));
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        server.players.put("cy@example.com", new Player("cy@example.com", "right"));

        // Each empty-field case is refused by a toast before any request is made, with a distinct
        // message for each combination.
        logIn("", "");
        assertEquals("Email and Password field are empty", ShadowToast.getTextOfLatestToast());
        logIn("cy@example.com", "");
        assertEquals("Password field empty", ShadowToast.getTextOfLatestToast());
        logIn("", "right");
        assertEquals("Email field empty", ShadowToast.getTextOfLatestToast());

        Login login = logIn("cy@example.com", "wrong");
        waitUntil(() -> !text(login.getWindow().getDecorView(), R.id.loginErrorMsg).isEmpty());
        assertEquals("Error: Please Try Logging in Again!", text(login.getWindow().getDecorView(), R.id.loginErrorMsg));
        // A refused login starts no activity.
        assertNull(nextStarted(login));
    }

    @Test
    public void aSqlScriptOfStatementsOverSeveralLinesRunsWhole() throws Exception {
        // Statements split over several lines, plus a lone semicolon, must come back as runnable
        // statements; the single row counted afterwards proves both the CREATE and the INSERT ran.
        String script = "CREATE TABLE a\n(x INTEGER);\n;\nINSERT INTO a\nVALUES (1);\n";
        // A null path creates an in-memory database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String statement : SqlParser.parseSqlFile(new ByteArrayInputStream(script.getBytes()))) {
            db.execSQL(statement);
        }
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "a"));
    }
}
