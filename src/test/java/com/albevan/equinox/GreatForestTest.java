/*
 * Runs the login, character-creation and Great Forest status screens under Robolectric against a
 * game server whose Player records live in the same JVM. Each test seeds or edits `server.players`
 * before starting an activity, and reads those records back afterwards. Answers to requests arrive
 * in the background, so every check on a value that a request fills first polls with waitUntil
 * until the value appears, and only then asserts.
 */
package com.albevan.equinox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.OnlineList;

import gameserver.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GreatForestTest extends GameTest {

    @Test
    public void aNewAccountCreatesItsCharacterAndLandsInTheGreatForest() throws Exception {
        // The account exists on the server with no character yet, which is what sends MainActivity
        // on to CreateChar below.
        server.players.put("dee@example.com", new Player("dee@example.com", "pw"));
        Login login = logIn("dee@example.com", "pw");
        // Login finishes only after the server's answer, so the next started activity is read once
        // Login is finishing.
        waitUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // MainActivity is built fresh rather than from the intent Login started, and for this
        // characterless account it at once asks for CreateChar.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toCreate = shadowOf(first).getNextStartedActivity();
        assertEquals(CreateChar.class.getName(), toCreate.getComponent().getClassName());

        // The intent MainActivity produced is passed in, so CreateChar starts with whatever extras
        // it carries.
        CreateChar create = Robolectric.buildActivity(CreateChar.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.txtCharactername)).setText("Deirdre");
        ((Spinner) create.findViewById(R.id.spnClass)).setSelection(1);
        // Spinner index 1 is the class the server then records as Mage.
        create.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> create.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // The server-side record is checked, not just the screen, so the chosen class must have
        // reached the server.
        assertEquals("Mage", server.players.get("dee@example.com").userClass);

        View forest = startMain().findViewById(R.id.container);
        // The class field stays empty until the status answer arrives, which makes it the signal
        // that the status fields are filled.
        waitUntil(() -> !text(forest, R.id.txtClassValue).isEmpty());
        assertEquals("Your Status, Deirdre:", text(forest, R.id.txtHeadingLabel));
        assertEquals("Mage", text(forest, R.id.txtClassValue));
    }

    @Test
    public void aTakenCharacterNameIsRefused() throws Exception {
        // A first account already owns the name Eve, and the second account below tries "eve" in
        // lower case, so the refusal shows the name check ignores case here.
        loggedIn("eve@example.com", "Eve", "Fighter");
        server.players.put("fay@example.com", new Player("fay@example.com", "pw"));
        // The second account's session is written directly, so CreateChar can be built without a
        // Login round trip or a starting intent.
        new com.albevan.equinox.library.UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(
                gameserver.GameServer.encrypt("fay@example.com"), gameserver.GameServer.encrypt("None"), "", "", "0", "0", "1",
                "pw", "0", "e1", "", "2018-01-01 15:00:00", "25");

        CreateChar create = Robolectric.buildActivity(CreateChar.class).setup().get();
        ((EditText) create.findViewById(R.id.txtCharactername)).setText("eve");
        create.findViewById(R.id.btnContinue).performClick();
        // The warning is set only when the refusal arrives, hence the poll on its text.
        waitUntil(() -> !text(create.getWindow().getDecorView(), R.id.txtWarning).isEmpty());
        assertEquals("Charactername Already Exists!", text(create.getWindow().getDecorView(), R.id.txtWarning));
    }

    @Test
    public void showsTheStatusFromTheServerAndGoesOnline() throws Exception {
        Player gil = loggedIn("gil@example.com", "Gil", "Fighter");
        // These values are set on the live server record before MainActivity starts, so the status
        // request returns them.
        gil.level = 3;
        gil.xp = 150;
        gil.gold = 777;
        gil.bank = 42;
        gil.forestFights = 5;

        View forest = startMain().findViewById(R.id.container);
        waitUntil(() -> !text(forest, R.id.txtLevelValue).isEmpty());
        assertEquals("3", text(forest, R.id.txtLevelValue));
        assertEquals("150", text(forest, R.id.txtXPValue));
        assertEquals("Fighter", text(forest, R.id.txtClassValue));
        assertEquals("777", text(forest, R.id.txtGoldHandValue));
        assertEquals("42", text(forest, R.id.txtGoldBankValue));
        assertEquals("5", text(forest, R.id.txtFFValue));
        // With fights left the forest-fight button shows; the last test checks that it is gone at
        // zero.
        assertEquals(View.VISIBLE, forest.findViewById(R.id.btnFF).getVisibility());

        // Opening the Great Forest also puts the character in the online list, with its XP and the
        // location.
        OnlineList online = online("E1").get(0);
        assertEquals("Gil", online.getCharactername());
        assertEquals(150f, online.getXP(), 0f);
        assertEquals("Great Forest", online.getLocation());
    }

    @Test
    public void aStatusAnsweredAfterTheGreatForestWasLeftIsStillKept() throws Exception {
        loggedIn("ian@example.com", "Ian", "Mage").level = 4;
        // Holding the server's monitor while switching to drawer item 14 makes the status answer
        // arrive only after its screen has been replaced; the wait then proves level 4 still
        // reached GlobalClass.
        synchronized (server) { // the stand-in answers no one till the Great Forest is left
            open(startMain(), 14);
        }
        waitUntil(() -> ((GlobalClass) RuntimeEnvironment.getApplication()).getMyLevel() == 4);
    }

    @Test
    public void hidesTheForestFightButtonWhenNoFightsAreLeft() throws Exception {
        // Zero fights is the boundary at which the button is removed with GONE rather than hidden
        // with INVISIBLE.
        loggedIn("hal@example.com", "Hal", "Thief").forestFights = 0;

        View forest = startMain().findViewById(R.id.container);
        waitUntil(() -> !text(forest, R.id.txtFFValue).isEmpty());
        assertEquals("0", text(forest, R.id.txtFFValue));
        assertEquals(View.GONE, forest.findViewById(R.id.btnFF).getVisibility());
    }
}
