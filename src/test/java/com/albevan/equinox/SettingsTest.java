package com.albevan.equinox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.albevan.equinox.library.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends GameTest {

    /** Settings opened from the drawer once the Great Forest has shown. */
    private Fragment settings(MainActivity main) {
        View forest = main.findViewById(R.id.container);
        waitUntil(() -> !text(forest, R.id.txtClassValue).isEmpty());
        return open(main, 17);
    }

    private static Fragment click(MainActivity main, View button) {
        button.performClick();
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void aChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        loggedIn("gil@example.com", "Gil", "Fighter");
        MainActivity main = startMain();
        View settings = settings(main).getView();
        View change = click(main, settings.findViewById(R.id.btchangepassword)).getView();
        ((EditText) change.findViewById(R.id.newpass)).setText("newer");
        change.findViewById(R.id.btchangepass).performClick();
        waitUntil(() -> text(change, R.id.alertpass).equals("Your Password is successfully changed."));
        assertEquals("newer", server.players.get("gil@example.com").password);

        View back = click(main, change.findViewById(R.id.btcancel)).getView();
        click(main, back.findViewById(R.id.btlogout));

        Login old = logIn("gil@example.com", "secret");
        waitUntil(() -> !text(old.getWindow().getDecorView(), R.id.loginErrorMsg).isEmpty());
        assertEquals("Error: Please Try Logging in Again!", text(old.getWindow().getDecorView(), R.id.loginErrorMsg));
        Login fresh = logIn("gil@example.com", "newer");
        waitUntil(() -> fresh.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(fresh).getComponent().getClassName());
    }

    @Test
    public void loggingOutReturnsToLoginAndTheNextStartShowsLogin() throws Exception {
        loggedIn("hal@example.com", "Hal", "Mage");
        MainActivity main = startMain();
        Fragment settings = settings(main);
        assertTrue(settings instanceof SettingsFragment);
        assertEquals("Settings", main.getSupportActionBar().getTitle());

        click(main, settings.getView().findViewById(R.id.btlogout));
        assertEquals(Login.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new UserSessionManager(main).isUserLoggedIn());

        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(next.isFinishing());
        assertNull(nextStarted(next));
    }
}
