package com.albevan.equinox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevan.equinox.library.DatabaseHelper;
import com.albevan.equinox.library.GamePages;
import com.albevan.equinox.library.UserSessionManager;
import com.albevan.equinox.library.OnlineList;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import gameserver.GameServer;
import gameserver.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs each test against a fresh game-server stand-in, an empty online list and local database. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected GameServer server;
    /** The controller of the MainActivity startMain gave last, which recreates it as a rotation does. */
    protected static ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
        GamePages.BASE_URL = server.start();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        DatabaseHelper.clearInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets the background tasks started so far end, and their answers be taken on the main looper. */
    protected static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        shadowOf(getMainLooper()).idle();
    }

    /** A player whose character is made, logged in on this device as Login leaves the session. */
    protected Player loggedIn(String email, String charactername, String userClass) throws Exception {
        Player player = new Player(email, "secret");
        player.charactername = charactername;
        player.gender = "Female";
        player.setClass(userClass);
        player.forestFights = 20;
        server.players.put(email, player);
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(GameServer.encrypt(email),
                GameServer.encrypt(userClass), GameServer.encrypt(player.weapon), GameServer.encrypt(player.armour),
                GameServer.encrypt(player.attack), GameServer.encrypt(player.defense), GameServer.encrypt(player.level),
                player.password, GameServer.encrypt(player.xp), "e1", "", "2018-01-01 15:00:00", "25");
        return player;
    }

    /** Login with the e-mail and password typed in and its button pressed. */
    protected static Login logIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** MainActivity on its first screen, with that screen's answer from the server shown. */
    protected static MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        waitUntil(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        return main;
    }

    /** Opens a section of the drawer and gives its screen once shown. */
    protected static Fragment open(MainActivity main, int section) {
        main.onNavigationDrawerItemSelected(section);
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The online list of a version, as the database holds it now, lowest XP first. */
    protected static List<OnlineList> online(String version) {
        final List<OnlineList> rows = new ArrayList<>();
        ChildEventListener reader = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previous) { rows.add(snapshot.getValue(OnlineList.class)); }
            public void onChildChanged(DataSnapshot snapshot, String previous) { }
            public void onChildRemoved(DataSnapshot snapshot) { }
            public void onChildMoved(DataSnapshot snapshot, String previous) { }
            public void onCancelled(DatabaseError error) { }
        };
        Query list = FirebaseDatabase.getInstance().getReference().child(version).child("OnlineList").orderByChild("xp");
        list.addChildEventListener(reader);
        list.removeEventListener(reader);
        return rows;
    }

    /** Clicks the view and lets the main looper run what the click posts. */
    protected static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Attacks until the fight on screen is over. */
    protected static void fightToTheEnd(MainActivity main) {
        for (int i = 0; i < 2000 && main.findViewById(R.id.btnAttack).getVisibility() == View.VISIBLE; i++) {
            click(main, R.id.btnAttack);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
