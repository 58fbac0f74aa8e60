/*
 * Drives MainActivity's community screens under Robolectric against the GameServer that GameTest
 * starts for each test: messages, news, the online list, rankings and teams. Each test seeds
 * players into server.players, starts the activity through main(), opens a drawer section and
 * waits until the shown lists fill. It then compares the rows as text, read through rows and
 * texts, with what the server should have answered. Some tests take the server's monitor around a
 * screen change so that the answer comes only after the screen is left. Tests that recreate the
 * activity check that the last chosen view comes back.
 */
package com.albevan.equinox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.albevan.equinox.library.OnlineList;
import com.albevan.equinox.library.UpdateFirebaseUserLocation;
import com.albevan.equinox.library.UserSessionManager;

import gameserver.GameServer;
import gameserver.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every helper that waits goes through GameTest.waitUntil, which gives up after 400 rounds of 25
 * ms, about ten seconds.
 */
public class CommunityTest extends GameTest {

    /**
     * Registers a Fighter under its e-mail with the password "pw", which logIn in the first test
     * types back in; name, team and XP vary per test.
     */
    private Player character(String email, String name, String team, long xp) {
        Player player = new Player(email, "pw");
        player.charactername = name;
        player.setClass("Fighter");
        player.team = team;
        player.xp = xp;
        // Keyed by e-mail, so a second call with the same e-mail replaces the earlier player.
        server.players.put(email, player);
        return player;
    }

    /** The texts of each row of a view list, top to bottom, the row's texts joined by "|". */
    private static List<String> rows(ViewGroup list) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        // Child order in a ViewGroup need not match screen order, for instance after a
        // RecyclerView lays out or recycles rows, so the rows are ordered by their top edge;
        // List.sort is stable, so rows at equal height keep child order.
        children.sort(Comparator.comparingInt(View::getTop));
        List<String> rows = new ArrayList<>();
        for (View child : children) {
            rows.add(texts(child));
        }
        return rows;
    }

    /**
     * Gathers the texts of one row depth-first, skipping inputs and buttons, so a row holding
     * TextViews "1", "Bob", "50" and a Button gives "1|Bob|50".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // EditText and Button both extend TextView, so they must be ruled out here or their
            // text would join the row.
            return view instanceof EditText || view instanceof android.widget.Button ? "" : ((TextView) view).getText().toString();
        }
        if (!(view instanceof ViewGroup)) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts add nothing, so blank labels never produce a doubled "||".
            if (!text.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "|").append(text);
            }
        }
        return joined.toString();
    }

    private static View screen(MainActivity main) {
        // The fragment now in the container; after a replace this is the new screen, which is why
        // callers look it up again instead of keeping it.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The Messages screen now in the container, once its list has come. */
    private static RecyclerView messages(MainActivity main) {
        // Waits until the adapter is set and every item has a laid-out child, so rows() sees all
        // messages and not just part of them.
        waitUntil(() -> {
            RecyclerView list = (RecyclerView) screen(main).findViewById(R.id.rv);
            return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
        });
        // Looked up again after the wait because the screen in the container may have been
        // replaced while waiting.
        return (RecyclerView) screen(main).findViewById(R.id.rv);
    }

    /** Fills the message dialog now shown, the "to" field only when given, and sends. */
    private static void send(String to, String message) {
        // The dialog is whichever was shown last, so a caller must click the button that opens it
        // first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        // A reply dialog comes with the recipient already filled in (the first test checks this),
        // so passing null keeps that name.
        if (to != null) {
            ((TextView) dialog.findViewById(R.id.txtToUser)).setText(to);
        }
        dialog.findViewById(R.id.btnSend).performClick();
    }

    /** MainActivity once the Great Forest has its answer, so no request of it is left in flight. */
    private MainActivity main() {
        MainActivity main = startMain();
        // Waiting for the XP value means the first screen's request has been answered, so no
        // earlier answer can land on a screen a test opens later.
        waitUntil(() -> !text(screen(main), R.id.txtXPValue).isEmpty());
        return main;
    }

    /** The table of the screen shown after the activity is made again, as a rotation does. */
    private TableLayout rotatedTable() {
        // recreate() builds a new activity from the saved state; the fragment shown there is the
        // restored one, not the one the test clicked on.
        return (TableLayout) screen(mainController.recreate().get()).findViewById(R.id.tableLayout1);
    }

    @Test
    public void messagesAreSentReadRepliedToAndDeleted() throws Exception {
        // Bob is only registered, not logged in; Ann's session is the one on the device.
        character("bob@example.com", "Bob", "", 0);
        loggedIn("ann@example.com", "Ann", "Mage");
        MainActivity annMain = main();
        open(annMain, 8);
        assertEquals(0, messages(annMain).getAdapter().getItemCount());

        screen(annMain).findViewById(R.id.fab).performClick();
        send("bob", "Meet me at the <b>Inn</b>");
        // Done once the server holds the message in Bob's inbox, before any screen of Bob's is
        // opened.
        waitUntil(() -> !server.players.get("bob@example.com").messages.isEmpty());

        // Ann's session still stands, so Login finishes at once: wait for Bob's to replace it.
        Login login = logIn("bob@example.com", "pw");
        // The session stores the user name encrypted, so it is compared with the encrypted e-mail.
        String bob = GameServer.encrypt("bob@example.com");
        waitUntil(() -> bob.equals(new UserSessionManager(login).getUserDetails().get("username")));
        MainActivity bobMain = main();
        open(bobMain, 8);
        RecyclerView inbox = messages(bobMain);
        // The HTML markup sent in the message shows as plain styled text, so the tags are gone
        // from the row.
        assertEquals(Arrays.asList("From: Ann|Meet me at the Inn"), rows(inbox));

        inbox.getChildAt(0).findViewById(R.id.btnReply).performClick();
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ann", ((TextView) reply.findViewById(R.id.txtToUser)).getText().toString());
        send(null, "On my way");
        waitUntil(() -> !server.players.get("ann@example.com").messages.isEmpty());
        // The sender is recorded by character name, not by e-mail.
        assertEquals("Bob", server.players.get("ann@example.com").messages.get(0).getString("fromuser"));

        messages(bobMain).getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // The list is read again on each round because deleting may put a new list on the screen.
        waitUntil(() -> messages(bobMain).getAdapter().getItemCount() == 0);
        assertTrue(server.players.get("bob@example.com").messages.isEmpty());
    }

    @Test
    public void aMessageToNoSuchPlayerReachesNobody() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage");
        MainActivity main = main();
        open(main, 8);
        messages(main);
        screen(main).findViewById(R.id.fab).performClick();
        send("Nobody", "hello?");
        // Done once the send's progress dialog has closed, so the server has answered before the
        // inboxes are checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ((RecyclerView) screen(main).findViewById(R.id.rv)).getAdapter());
        // No inbox changes at all, including the sender's own.
        for (Player player : server.players.values()) {
            assertTrue(player.messages.isEmpty());
        }
    }

    @Test
    public void newsListsWhatHappened() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage");
        server.events.add("Ann the Mage has come to the Great Forest.");
        server.events.add("Bob has slain a Dragon!");
        MainActivity main = main();
        open(main, 12);
        TableLayout table = (TableLayout) screen(main).findViewById(R.id.tableLayout1);
        // Two events give two rows, and they appear in the order they were added.
        waitUntil(() -> table.getChildCount() == 2);
        assertEquals(Arrays.asList("Ann the Mage has come to the Great Forest.", "Bob has slain a Dragon!"), rows(table));
    }

    @Test
    public void newsLetsGoOfItsDialogWhenLeftBeforeItsAnswerAndOnAFailure() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage");
        server.events.add("Bob has slain a Dragon!");
        MainActivity main = main();
        Dialog left;
        // While the test holds the server's monitor, the news request stays unanswered; leaving
        // for another section inside the block means the answer can only come to a screen that is
        // gone.
        synchronized (server) {
            open(main, 12);
            left = ShadowDialog.getLatestDialog();
            open(main, 7);
        }
        // The dialog the left screen opened must still close.
        waitUntil(() -> !left.isShowing());

        // From here on every news request gets a failure answer, and the progress dialog must
        // close on that path too.
        server.on("GetNews", (form, player) -> GameServer.fail("2", "The news is late"));
        open(main, 12);
        Dialog failed = ShadowDialog.getLatestDialog();
        waitUntil(() -> !failed.isShowing());
    }

    @Test
    public void aScreenLogsOutWhenTheServerNoLongerKnowsThePlayer() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage");
        MainActivity main = main();
        // With no players left, the server can no longer find Ann when the next screen asks.
        server.players.clear();
        open(main, 12);
        waitUntil(() -> !new UserSessionManager(main).isUserLoggedIn());
        // Logging out clears the session and starts Login as the next activity.
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void onlineListsPlayersByXpAndFollowsChanges() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage").xp = 150;
        MainActivity main = main();
        UpdateFirebaseUserLocation online = new UpdateFirebaseUserLocation();
        // Bob is written into the online list under the same version key, "e1", that loggedIn
        // stores in the session.
        online.InsertUpdate("e1", "bob@example.com", new OnlineList("Bob", 900, "Inn"));
        OnlineFragment first = (OnlineFragment) open(main, 7);
        RecyclerView list = (RecyclerView) screen(main).findViewById(R.id.my_recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        // Rows go by XP, highest first: Bob 900 above Ann 150; Ann's row is not written by the
        // test, and its location shows as "Online".
        assertEquals(Arrays.asList("Bob|900|Inn", "Ann|150|Online"), rows(list));

        online.InsertUpdate("e1", "cy@example.com", new OnlineList("Cy", 400, "Bank"));
        online.setUserLocation("e1", "bob@example.com", "Healer");
        waitUntil(() -> list.getChildCount() == 3);
        // Cy at 400 falls between Bob and Ann, and Bob's row changes its location in place instead
        // of being added again.
        assertEquals(Arrays.asList("Bob|900|Healer", "Cy|400|Bank", "Ann|150|Online"), rows(list));

        // Opened again, the screen is a new one: the first no longer follows the list.
        open(main, 7);
        AtomicInteger changes = new AtomicInteger();
        // Registered on the screen that was replaced; onChanged counts notifyDataSetChanged calls
        // made on its adapter.
        first.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { changes.incrementAndGet(); }
        });
        online.setUserLocation("e1", "bob@example.com", "Bank");
        // Zero changes after Bob's move means the replaced screen no longer reacts to the online
        // list.
        assertEquals(0, changes.get());
    }

    @Test
    public void theOldOnlineScreenFetchesForEachNewViewAndClosesTheDialogOfAFetchItLeft() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage");
        AtomicInteger fetches = new AtomicInteger();
        // Each GetOnline request bumps the counter and gets an empty list, so only the number of
        // fetches matters.
        server.on("GetOnline", (form, player) -> {
            fetches.incrementAndGet();
            return GameServer.ok().put("usersonline", new JSONArray());
        });
        MainActivity main = main();
        Dialog left;
        // Holding the monitor keeps the first screen's fetch unanswered while a second screen
        // replaces it, so the first dialog must close with its screen gone.
        synchronized (server) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new OnlineFragmentOLD()).commitNow();
            left = ShadowDialog.getLatestDialog();
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new OnlineFragmentOLD()).commitNow();
        }
        waitUntil(() -> !left.isShowing() && !ShadowDialog.getLatestDialog().isShowing());

        int before = fetches.get();
        mainController.recreate();
        // Recreating the activity makes a new view of the screen, which must fetch exactly once
        // more.
        waitUntil(() -> fetches.get() == before + 1);
    }

    @Test
    public void top25RanksPlayersTeamsAndOverall() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage").team = "Owls";
        character("bob@example.com", "Bob", "Wolves", 0).attack = 50;
        character("cy@example.com", "Cy", "Owls", 0).attack = 7;
        character("dee@example.com", "Dee", "", 0).gold = 5000;
        MainActivity main = main();
        open(main, 9);
        TableLayout table = (TableLayout) screen(main).findViewById(R.id.tableLayout1);
        waitUntil(() -> table.getChildCount() == 5);
        // Ranked by attack, highest first; Dee's 10 and Ann's 6 are not set by the test, and the
        // first row is the header.
        assertEquals(Arrays.asList("#|Character|Attack", "1|Bob|50", "2|Dee|10", "3|Cy|7", "4|Ann|6"), rows(table));

        screen(main).findViewById(R.id.btnTeams).performClick();
        waitUntil(() -> table.getChildCount() == 3);
        // Team rows add up their members: Owls is Ann 6 plus Cy 7, 13; Dee has no team and forms
        // no row.
        assertEquals(Arrays.asList("#|Team|Attack", "1|Wolves|50", "2|Owls|13"), rows(table));

        screen(main).findViewById(R.id.btnOverall).performClick();
        waitUntil(() -> table.getChildCount() == 5);
        // Only the data rows are compared, leaving out the header, whose wording the test does not
        // pin down here.
        assertEquals(Arrays.asList("1|Dee|5043", "2|Bob|583", "3|Ann|543", "4|Cy|540"), rows(table).subList(1, 5));

        TableLayout rotated = rotatedTable();
        waitUntil(() -> rotated.getChildCount() == 5);
        // After the rebuild the table shows Bob at 50 first again, so it is back on the attack
        // ranking.
        assertEquals("1|Bob|50", rows(rotated).get(1));
    }

    @Test
    public void rankingsGoPageByPage() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage").xp = 1000;
        // With Ann that makes 30 players, each P-number's XP equal to its number, so Ann at 1000
        // ranks first and P1 last.
        for (int i = 1; i <= 29; i++) {
            character("p" + i + "@example.com", "P" + i, "", i);
        }
        MainActivity main = main();
        open(main, 10);
        View screen = screen(main);
        TableLayout table = (TableLayout) screen.findViewById(R.id.tableLayout1);
        // 26 children are the header plus one page of 25 players.
        waitUntil(() -> table.getChildCount() == 26);
        assertEquals(Arrays.asList("#|Charactername|XP", "1|Ann|1000", "2|P29|29"), rows(table).subList(0, 3));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnPrevious).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnNext).getVisibility());

        screen.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> table.getChildCount() == 6);
        // The second page holds the remaining 5, ranks 26 to 30, after the header, so the rank
        // goes on counting from the first page.
        assertEquals(Arrays.asList("#|Charactername|XP", "26|P5|5", "27|P4|4", "28|P3|3", "29|P2|2", "30|P1|1"), rows(table));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnPrevious).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnNext).getVisibility());

        screen.findViewById(R.id.btnPrevious).performClick();
        waitUntil(() -> table.getChildCount() == 26);
        // Going back shows the first page again, starting from rank 1.
        assertEquals("1|Ann|1000", rows(table).get(1));

        TableLayout rotated = rotatedTable();
        waitUntil(() -> rotated.getChildCount() == 26);
        // A rebuilt activity shows the first page again.
        assertEquals("1|Ann|1000", rows(rotated).get(1));
    }

    @Test
    public void aPlayerLeavesTheTeamAndIsToldSoAfterLeavingTheScreen() throws Exception {
        loggedIn("ann@example.com", "Ann", "Mage").team = "Owls";
        // The session must hold the team as well, as the screen decides from it whether to offer
        // joining or leaving.
        new UserSessionManager(RuntimeEnvironment.getApplication()).setUserTeam("Owls");
        MainActivity main = main();
        open(main, 13);
        View teams = screen(main);
        assertEquals(View.GONE, teams.findViewById(R.id.btnJoinTem).getVisibility());

        teams.findViewById(R.id.btnLeaveTeam).performClick();
        // Confirming and leaving the screen inside the monitor means the answer can only come
        // after the teams screen has gone, and the toast must still appear.
        synchronized (server) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            open(main, 7);
        }
        waitUntil(() -> "You have left your Team!".equals(ShadowToast.getTextOfLatestToast()));
        // The server has cleared the team to an empty string.
        assertEquals("", server.players.get("ann@example.com").team);
    }

    @Test
    public void joinTeamOpensFromTeamsAndMovesGold() throws Exception {
        Player ann = loggedIn("ann@example.com", "Ann", "Mage");
        ann.gold = 300;
        ann.bank = 50;
        MainActivity main = main();
        open(main, 13);
        assertEquals(View.GONE, screen(main).findViewById(R.id.btnLeaveTeam).getVisibility());
        screen(main).findViewById(R.id.btnJoinTem).performClick();
        // The wait also needs the label to exist, because until the join screen has replaced the
        // teams screen it has no such view.
        waitUntil(() -> screen(main).findViewById(R.id.lblHandMessage) != null
                && !text(screen(main), R.id.lblHandMessage).isEmpty());
        View join = screen(main);
        assertEquals("Gold in Bank: 50", text(join, R.id.lblBankMessage));
        assertEquals("Gold on Hand: 300", text(join, R.id.lblHandMessage));

        ((EditText) join.findViewById(R.id.txtDeposit)).setText("100");
        // 100 moves from hand to bank: hand 300 to 200, bank 50 to 150, as the next lines check.
        join.findViewById(R.id.btnDeposit).performClick();
        waitUntil(() -> !text(join, R.id.lblMessage).isEmpty());
        assertEquals("You deposited 100 gold.", text(join, R.id.lblMessage));
        assertEquals("Gold in Bank: 150", text(join, R.id.lblBankMessage));
        assertEquals(200, ann.gold);
    }
}
