/*
 * Exercises the Inn and the screens reached from it (rooms, flirting, the sponsor, gambling, the
 * bartender's player information and attacks on sleeping characters), checking each result both on
 * screen and in the server's Player records. Private helpers open the Inn only after the Great
 * Forest has shown gold, confirm dialogs, and add extra characters. Other helpers force awkward
 * timings: leaving a screen while its request is still out, recreating the activity, and remaking
 * a fragment's view. Handlers are replaced with server.on, or the server is stopped and restarted,
 * to drive the refusal and failure paths.
 */
package com.albevan.equinox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albevan.equinox.library.GamePages;

import gameserver.GameServer;
import gameserver.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InnTest extends GameTest {

    /** The Inn, opened from the drawer once the Great Forest has shown the player's gold. */
    private static MainActivity inn() {
        MainActivity main = startMain();
        // Waiting for the gold means the status request has finished before drawer item 1 replaces
        // the forest.
        waitUntil(() -> !text(main.findViewById(R.id.container), R.id.txtGoldHandValue).isEmpty());
        open(main, 1);
        return main;
    }

    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs all the follow-up work of the click, unlike yesAlone below,
        // which runs a single task.
        shadowOf(getMainLooper()).idle();
    }

    private static String shown(MainActivity main, int id) {
        // Every Inn screen is shown inside the container view, so ids are looked up there.
        return text(main.findViewById(R.id.container), id);
    }

    @Test
    public void aRoomCostsAHundredGoldALevelAndEndsTheSession() throws Exception {
        Player ann = loggedIn("ann@example.com", "Ann", "Mage");
        ann.level = 3;
        MainActivity main = inn();
        click(main, R.id.btnRoom);
        yes();
        // The flag is set by the server's handler, so it is polled before the gold is checked.
        waitUntil(() -> ann.stayingAtInn);
        // Level 3 at a hundred gold a level costs 300, and 500 less 300 leaves 200.
        assertEquals(200, ann.gold);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted(main)) != null);
        // Taking a room ends the session, so the app goes back to Login.
        assertEquals(Login.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void withoutTheGoldForARoomOnlyTheToastShows() throws Exception {
        Player bo = loggedIn("bo@example.com", "Bo", "Thief");
        // 99 is one short of the 100 the toast asks for, so the refusal happens before any
        // confirmation dialog.
        bo.gold = 99;
        MainActivity main = inn();
        click(main, R.id.btnRoom);
        assertEquals("You require 100 gold on hand to stay in the Inn.", ShadowToast.getTextOfLatestToast());
        // No AlertDialog was raised, so no request could have changed the gold or the inn flag.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(99, bo.gold);
        assertFalse(bo.stayingAtInn);
    }

    @Test
    public void aFlirtTheCharmAllowsRaisesItAndABolderOneIsTurnedAway() throws Exception {
        Player cy = loggedIn("cy@example.com", "Cy", "Priest");
        MainActivity main = inn();
        click(main, R.id.btnFlirt);
        click(main, R.id.btnWink);
        waitUntil(() -> shown(main, R.id.txtMessage).contains("You wink at the bard, who likes it."));
        // The wink's message ends with the new charm, raised from the character's starting value
        // to 1.
        assertTrue(shown(main, R.id.txtMessage).endsWith("Your charm is now 1."));

        click(main, R.id.btnKiss);
        waitUntil(() -> shown(main, R.id.txtMessage).contains("You kiss the bard, who turns away."));
        // A kiss needs a charm of 20, so at charm 1 it is refused and the charm stays 1.
        assertTrue(shown(main, R.id.txtMessage).endsWith("You need a charm of 20 for that."));
        assertEquals(1, cy.charm);
    }

    @Test
    public void aFlirtOrSponsorTheServerRefusesWithAnotherCodeIsToldAndEndsTheWait() throws Exception {
        loggedIn("jay@example.com", "Jay", "Priest");
        // Replacing the Flirt and Sponsor handlers with refusals under code 1 checks that such a
        // refusal still shows the server's message and closes the waiting dialog.
        server.on("Flirt", (form, player) -> GameServer.fail("1", "The bard has gone home."));
        server.on("Sponsor", (form, player) -> GameServer.fail("1", "The Inn has no sponsor."));
        MainActivity main = inn();
        click(main, R.id.btnFlirt);
        click(main, R.id.btnWink);
        waitUntil(() -> shown(main, R.id.txtMessage).equals("The bard has gone home."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back returns from the flirt screen to the Inn, so the Sponsor button can be clicked.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(main, R.id.btnSponsor);
        waitUntil(() -> shown(main, R.id.txtMessage).equals("The Inn has no sponsor."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Another character, a level 4 Fighter with a Long Sword. */
    private Player zed() throws Exception {
        Player zed = new Player("zed@example.com", "pw");
        zed.charactername = "Zed";
        zed.gender = "Male";
        zed.level = 4;
        zed.setClass("Fighter");
        zed.weapon = "Long Sword";
        server.players.put(zed.email, zed);
        return zed;
    }

    @Test
    public void theSponsorIsTheMostExperiencedCharacter() throws Exception {
        loggedIn("di@example.com", "Di", "Fighter").xp = 40;
        // The other character's 5000 XP outranks the player's 40, so Zed is named as sponsor.
        zed().xp = 5000;
        MainActivity main = inn();
        click(main, R.id.btnSponsor);
        waitUntil(() -> !shown(main, R.id.txtMessage).isEmpty());
        assertEquals("The Inn's sponsor is the most experienced character: Zed, level 4, with 5000 XP.", shown(main, R.id.txtMessage));
    }

    @Test
    public void aBetChangesTheGoldOnHandByTheGuessAndTheServerKeepsIt() throws Exception {
        Player gus = loggedIn("gus@example.com", "Gus", "Thief");
        MainActivity main = inn();
        click(main, R.id.btnGamble);
        // Opening the gamble screen fetches the gold on hand, which is 500 for this freshly
        // logged-in character.
        waitUntil(() -> shown(main, R.id.lblHandMessage).equals("Gold on Hand: 500"));
        ((EditText) main.findViewById(R.id.txtBidAmount)).setText("50");
        // With no number to guess, the click is refused on the screen and nothing is sent.
        click(main, R.id.btnGamble);
        assertEquals("Enter a number to guess and the gold to bid.", shown(main, R.id.lblMessage));

        ((EditText) main.findViewById(R.id.txtNumber)).setText("5");
        ((EditText) main.findViewById(R.id.txtBidAmount)).setText("-50");
        click(main, R.id.btnGamble);
        // Bids are bounded below by 0 and above by the gold on hand; 501 is the first amount over
        // 500.
        assertEquals("You can not bid less than 0 gold.", shown(main, R.id.lblMessage));
        ((EditText) main.findViewById(R.id.txtBidAmount)).setText("501");
        click(main, R.id.btnGamble);
        assertEquals("You do not have enough gold on hand.", shown(main, R.id.lblMessage));
        assertEquals("Gold on Hand: 500", shown(main, R.id.lblHandMessage));

        ((EditText) main.findViewById(R.id.txtBidAmount)).setText("50");
        click(main, R.id.btnGamble);
        // The outcome is random, so the expected gold follows the shown result: a correct guess
        // leaves 950 (500 plus 450), a wrong one leaves 450 (500 less the 50 bid).
        long left = shown(main, R.id.lblMessage).equals("Correct Guess!") ? 950 : 450;
        assertEquals("Gold on Hand: " + left, shown(main, R.id.lblHandMessage));
        // The server record reaches the same figure only after the update request, hence the poll.
        waitUntil(() -> gus.gold == left);
    }

    private static void askAbout(MainActivity main, String name) {
        click(main, R.id.btnBarTender);
        click(main, R.id.btnPlayerInfo);
        // The gold line appears once the screen has loaded, after which a name can be entered.
        waitUntil(() -> shown(main, R.id.lblHandMessage).startsWith("Gold on Hand"));
        ((EditText) main.findViewById(R.id.txtPlayerName)).setText(name);
        click(main, R.id.btnGetInfo);
    }

    private static DialogFragment askDialog(MainActivity main) {
        // The confirmation is a DialogFragment kept under this tag, which is why it can be found
        // again after recreation or a remade view.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Alert_Dialog");
    }

    @Test
    public void theBartenderTellsOfTheManticoreAndSellsWhatHeKnowsOfAPlayer() throws Exception {
        Player hal = loggedIn("hal@example.com", "Hal", "Mage");
        zed();
        MainActivity main = inn();
        click(main, R.id.btnBarTender);
        click(main, R.id.btnManticore);
        // The Manticore screen sets the action bar title; the two Back presses return from it and
        // from the bartender screen to the Inn.
        assertEquals("About Manticore", main.getSupportActionBar().getTitle());
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();

        askAbout(main, "Zed");
        waitUntil(() -> askDialog(main) != null);
        android.app.AlertDialog ask = (android.app.AlertDialog) askDialog(main).getDialog();
        // The information costs 400, leaving 100 of the 500 once yes is pressed.
        assertEquals("It will Cost you 400 gold.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(main, R.id.lblMessage).contains("Name: Zed"));
        assertTrue(shown(main, R.id.lblMessage).contains("Level: 4"));
        assertTrue(shown(main, R.id.lblMessage).contains("Weapon: Long Sword"));
        assertTrue(shown(main, R.id.lblMessage).endsWith("Status: Alive"));
        assertEquals("Gold on Hand: 100", shown(main, R.id.lblHandMessage));
        assertEquals(100, hal.gold);
    }

    @Test
    public void thePlayerInfoDialogOutlivesARotationAndItsYesStillBuysTheInfo() throws Exception {
        Player jo = loggedIn("jo@example.com", "Jo", "Thief");
        zed();
        // Keeping the controller allows recreate(), which destroys and rebuilds the activity as a
        // rotation would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !shown(controller.get(), R.id.txtGoldHandValue).isEmpty());
        open(controller.get(), 1);
        askAbout(controller.get(), "Zed");
        waitUntil(() -> askDialog(controller.get()) != null);

        // The fragment manager restores the tagged dialog in the new activity, so its yes must
        // still reach a live screen and charge the gold.
        MainActivity turned = controller.recreate().get();
        waitUntil(() -> shown(turned, R.id.lblHandMessage).startsWith("Gold on Hand"));
        android.app.AlertDialog ask = (android.app.AlertDialog) askDialog(turned).getDialog();
        assertEquals("It will Cost you 400 gold.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(turned, R.id.lblMessage).contains("Name: Zed"));
        assertEquals(100, jo.gold);
    }

    @Test
    public void playerInfoBeyondTheGoldOnHandOrOfNoSuchPlayerIsRefused() throws Exception {
        Player ida = loggedIn("ida@example.com", "Ida", "Priest");
        // 399 is one below the 400 price, so no dialog is offered and the gold is untouched.
        ida.gold = 399;
        zed();
        MainActivity main = inn();
        askAbout(main, "Zed");
        waitUntil(() -> shown(main, R.id.lblMessage).equals("You do not have enough gold on hand."));
        assertNull(askDialog(main));
        assertEquals(399, ida.gold);

        ((EditText) main.findViewById(R.id.txtPlayerName)).setText("Nobody");
        click(main, R.id.btnGetInfo);
        // The lookup shows a waiting dialog, which must be dismissed once the not-found answer is
        // in.
        Dialog asking = ShadowDialog.getLatestDialog();
        waitUntil(() -> !asking.isShowing());
        assertEquals("Player Not Found!", shown(main, R.id.lblMessage));
    }

    @Test
    public void playerInfoWhoseGoldUpdateFailsCostsNothingAndCanBeBoughtAgain() throws Exception {
        Player lou = loggedIn("lou@example.com", "Lou", "Mage");
        zed();
        MainActivity main = inn();
        askAbout(main, "Zed");
        waitUntil(() -> askDialog(main) != null);
        // With the server down, the purchase's gold update fails, so nothing may be charged.
        server.stop();
        ((android.app.AlertDialog) askDialog(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the confirmation and the waiting dialog must be gone before the unchanged 500 is
        // checked.
        waitUntil(() -> askDialog(main) == null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Gold on Hand: 500", shown(main, R.id.lblHandMessage));

        // The restarted server's address is written to BASE_URL, so the app's next requests reach
        // it.
        GamePages.BASE_URL = server.start();
        click(main, R.id.btnGetInfo);
        // Either outcome ends the wait; the empty message then shows it was the dialog, not a
        // refusal.
        waitUntil(() -> askDialog(main) != null || shown(main, R.id.lblMessage).startsWith("You do not"));
        assertEquals("", shown(main, R.id.lblMessage));
        ((android.app.AlertDialog) askDialog(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(main, R.id.lblMessage).contains("Name: Zed"));
        assertEquals("Gold on Hand: 100", shown(main, R.id.lblHandMessage));
        assertEquals(100, lou.gold);
    }

    /** A character staying at the Inn, easily beaten, and one out in the forest. */
    private Player sleeper() throws Exception {
        Player sam = new Player("sam@example.com", "pw");
        sam.charactername = "Sam";
        sam.gender = "Male";
        sam.setClass("Mage");
        // Attack and defense of 1 make this sleeper easy to beat, and its 1000 XP sets the attack
        // price at a tenth, 100 gold.
        sam.attack = sam.defense = 1;
        sam.xp = 1000;
        sam.gold = 300;
        sam.stayingAtInn = true;
        server.players.put(sam.email, sam);
        Player tom = new Player("tom@example.com", "pw");
        tom.charactername = "Tom";
        // This second character is not staying at the Inn, so it must be left out of the attack
        // list.
        server.players.put(tom.email, tom);
        return sam;
    }

    @Test
    public void aPlayerStayingAtTheInnIsPickedFromTheListFoughtAndRobbed() throws Exception {
        Player eli = loggedIn("eli@example.com", "Eli", "Fighter");
        // These stats make the fight one-sided, so the player wins.
        eli.attack = eli.defense = 5000;
        eli.hp = eli.maxHp = 100000;
        Player sam = sleeper();
        MainActivity main = inn();
        click(main, R.id.btnAttckPlayer);
        ListView list = main.findViewById(R.id.listview);
        // Only the sleeper is listed, so exactly one row is expected.
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Sam", text(row, R.id.column2));
        row.findViewById(R.id.btnAttack).performClick();
        // Idling lets the click raise its confirmation before yes() presses it.
        shadowOf(getMainLooper()).idle();
        yes();
        waitUntil(() -> shown(main, R.id.txtContent).contains("Sam has"));
        // Starting the attack costs a tenth of the sleeper's 1000 XP, so 500 less 100 leaves 400.
        assertEquals(400, eli.gold);

        fightToTheEnd(main);
        assertTrue(shown(main, R.id.txtContent).contains("You Received 100.0 XP"));
        waitUntil(() -> eli.playerKills == 1);
        // Winning takes the sleeper's 300 gold (400 plus 300 makes 700) and a tenth of its XP,
        // 100, which leaves the sleeper 900.
        assertEquals(700, eli.gold);
        assertEquals(100, eli.xp);
        assertEquals(0, sam.gold);
        assertEquals(900, sam.xp);
    }

    @Test
    public void anInnAttackNeedsATenthOfTheSleepersXpInGold() throws Exception {
        loggedIn("fox@example.com", "Fox", "Thief").gold = 99;
        sleeper();
        MainActivity main = inn();
        click(main, R.id.btnAttckPlayer);
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnAttack).performClick();
        // The 99 gold is one short of the 100 needed to attack a sleeper with 1000 XP.
        assertEquals("You require 100 gold to attack Sam", ShadowToast.getTextOfLatestToast());
    }

    /** Yes on the dialog shown, with only its click run: the request it starts is still out. */
    private static void yesAlone() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running one task performs the click but not the completion of its request, which stays
        // pending for leaveBeforeTheAnswer.
        shadowOf(getMainLooper()).runOneTask();
    }

    /** Leaves the screen just opened, by Back or else for a new Inn, before the server's answer is taken. */
    private static void leaveBeforeTheAnswer(MainActivity main, boolean back) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Pending transactions run first, so the screen that was just opened is the one that gets
        // left.
        fm.executePendingTransactions();
        if (back) {
            fm.popBackStackImmediate();
        } else {
            // Selecting drawer item 1 again replaces the current screen with a fresh Inn.
            main.onNavigationDrawerItemSelected(1);
            fm.executePendingTransactions();
        }
        // The waiting dialog must close even though its screen is gone.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAScreenBeforeTheAnswerOfAnUnreachableServerCrashesNothing() throws Exception {
        loggedIn("max@example.com", "Max", "Fighter");
        sleeper();
        MainActivity main = inn();
        click(main, R.id.btnAttckPlayer);
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // Every request from here on fails to connect, so each screen receives its failure after
        // it has been left.
        server.stop();
        list.getChildAt(0).findViewById(R.id.btnAttack).performClick();
        shadowOf(getMainLooper()).idle();
        yesAlone();
        leaveBeforeTheAnswer(main, false);
        click(main, R.id.btnRoom);
        yesAlone();
        leaveBeforeTheAnswer(main, false);
        // Each of these buttons opens a screen whose request starts at once; leaving by Back then
        // runs its failure path with no screen shown.
        for (int button : new int[] {R.id.btnAttckPlayer, R.id.btnSponsor, R.id.btnGamble}) {
            main.findViewById(button).performClick();
            leaveBeforeTheAnswer(main, true);
        }
        // The flirt screen sends its request only on a wink, so the screen is opened first.
        click(main, R.id.btnFlirt);
        main.findViewById(R.id.btnWink).performClick();
        leaveBeforeTheAnswer(main, true);
        click(main, R.id.btnBarTender);
        main.findViewById(R.id.btnPlayerInfo).performClick();
        leaveBeforeTheAnswer(main, true);
    }

    /** Detaches and attaches the screen shown, which makes its view anew. */
    private static void anew(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.container);
        // Detaching destroys the fragment's view and attaching builds a new one, while the same
        // fragment instance and its fields remain.
        fm.beginTransaction().detach(screen).commitNow();
        fm.beginTransaction().attach(screen).commitNow();
    }

    @Test
    public void theInnsScreensShowTheirMessagesInTheirViewMadeAnew() throws Exception {
        loggedIn("ned@example.com", "Ned", "Fighter");
        zed();
        MainActivity main = inn();
        click(main, R.id.btnSponsor);
        waitUntil(() -> !shown(main, R.id.txtMessage).isEmpty());
        anew(main);
        // The sponsor message, received before the view was remade, must reappear in the new view.
        waitUntil(() -> shown(main, R.id.txtMessage).startsWith("The Inn's sponsor"));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(main, R.id.btnFlirt);
        click(main, R.id.btnWink);
        waitUntil(() -> !shown(main, R.id.txtMessage).isEmpty());
        anew(main);
        // Buttons in the remade view must still send their requests.
        click(main, R.id.btnSmile);
        waitUntil(() -> shown(main, R.id.txtMessage).startsWith("You smile at"));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(main, R.id.btnGamble);
        waitUntil(() -> !shown(main, R.id.lblHandMessage).isEmpty());
        anew(main);
        waitUntil(() -> !shown(main, R.id.lblHandMessage).isEmpty());
        ((EditText) main.findViewById(R.id.txtNumber)).setText("5");
        ((EditText) main.findViewById(R.id.txtBidAmount)).setText("501");
        click(main, R.id.btnGamble);
        // The bid check uses the gold shown in the remade view, so 501 is still over the limit.
        assertEquals("You do not have enough gold on hand.", shown(main, R.id.lblMessage));
        main.getSupportFragmentManager().popBackStackImmediate();

        askAbout(main, "Zed");
        waitUntil(() -> askDialog(main) != null);
        anew(main);
        waitUntil(() -> !shown(main, R.id.lblHandMessage).isEmpty());
        ((android.app.AlertDialog) askDialog(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(main, R.id.lblMessage).contains("Name: Zed"));
    }
}
