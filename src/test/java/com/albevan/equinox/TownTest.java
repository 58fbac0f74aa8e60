/*
 * Exercises the town screens of MainActivity against the in-process game server: status,
 * reclassing, training, healer, bank, shops and magic shop, plus failure, late-answer and logout
 * paths. Each test seeds a Player through loggedIn, starts the activity, opens a drawer section by
 * number and waits for a label to fill before asserting, since answers come back after the click
 * returns. Assertions check the screen and also the Player object, whose fields the handled
 * requests change, and sometimes the session store or GlobalClass. The shop helpers read names and
 * rows from the list's adapter rather than from laid-out views.
 */
package com.albevan.equinox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevan.equinox.library.GlobalClass;
import com.albevan.equinox.library.MCrypt;
import com.albevan.equinox.library.UserSessionManager;

import gameserver.GameServer;
import gameserver.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TownTest extends GameTest {

    private static View screen(MainActivity main) {
        // The view the open section's fragment fills; text lookups are scoped to it.
        return main.findViewById(R.id.container);
    }

    /** The names the shop's list shows now. */
    private static List<String> rows(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.listview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to ShopStringPair, so this only works while the list holds shop
            // rows; the name is column one.
            names.add(((ShopStringPair) adapter.getItem(i)).getColumnOne());
        }
        return names;
    }

    /** The row of an item in the shop's list, as the list shows it. */
    private static View row(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // getView is given no recycled view, so a fresh row is built from the adapter each call;
        // indexOf gives -1 for a name not listed, so callers must pass a listed name.
        return list.getAdapter().getView(rows(main).indexOf(name), null, list);
    }

    /** Taps the row's BUY or SELL button and answers the dialog with Yes; gives the dialog's message. */
    private static String buyOrSell(MainActivity main, String name) {
        ((TextView) main.findViewById(R.id.lblMessage)).setText("");
        row(main, name).findViewById(R.id.btnBuy).performClick();
        // The dialog may appear only after the click returns, so the test waits until the latest
        // alert is showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Read before Yes is tapped, because that tap closes the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Works because lblMessage was emptied before the tap; otherwise the previous message
        // would end the wait at once.
        waitUntil(() -> !text(screen(main), R.id.lblMessage).isEmpty());
        return message;
    }

    /** Opens a section at once, handling no answer yet. */
    private static void show(MainActivity main, int section) {
        main.onNavigationDrawerItemSelected(section);
        // Commits the queued fragment change now, so the next call already sees the new fragment
        // in the container.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Session values are stored as hex cipher text, so tests decrypt them to compare with plain
     * names.
     */
    private static String decrypt(String hex) throws Exception {
        return new String(new MCrypt().decrypt(hex));
    }

    @Test
    public void playerStatusShowsTheCharacterFromTheServer() throws Exception {
        Player ida = loggedIn("ida@example.com", "Ida", "Mage");
        ida.level = 4;
        ida.xp = 3500;
        ida.gold = 321;
        ida.weapon = "Thorn Staff";
        // Spell keys use underscores and values the shown name; the spinner shows the value.
        ida.spells.put("Flame_Arrow_I", "Flame Arrow I");
        MainActivity main = startMain();

        assertTrue(open(main, 6) instanceof PlayerStatusFragment);
        // The class label serves as the sign that the server's answer has reached the screen.
        waitUntil(() -> !text(screen(main), R.id.txtClassValue).isEmpty());
        assertEquals("Your Status, Ida:", text(screen(main), R.id.txtHeadingLabel));
        assertEquals("4", text(screen(main), R.id.txtLevelValue));
        assertEquals("3500", text(screen(main), R.id.txtXPValue));
        assertEquals("Mage", text(screen(main), R.id.txtClassValue));
        assertEquals("Thorn Staff", text(screen(main), R.id.txtWeaponValue));
        assertEquals("321", text(screen(main), R.id.txtGoldHandValue));
        assertEquals("Flame Arrow I", ((Spinner) main.findViewById(R.id.spinner_spells)).getSelectedItem());
    }

    @Test
    public void aPlayerDueToReclassPicksANewClassAndPlayerStatusShowsIt() throws Exception {
        Player jon = loggedIn("jon@example.com", "Jon", "Fighter");
        jon.reclassing = true;
        MainActivity main = startMain();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReclassCharFragment);

        // Asking for status while reclassing still lands on the reclass screen.
        open(main, 6);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReclassCharFragment);
        ((Spinner) main.findViewById(R.id.spnClass)).setSelection(1);
        // Position 1 of the class spinner is Mage, as the asserts after the click show on screen
        // and on the Player.
        main.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlayerStatusFragment
                && !text(screen(main), R.id.txtClassValue).isEmpty());
        assertEquals("Mage", text(screen(main), R.id.txtClassValue));
        assertEquals("Mage", jon.userClass);
        assertFalse(jon.reclassing);
    }

    @Test
    public void trainingRaisesTheLevelOnlyWithTheExperienceForIt() throws Exception {
        Player kim = loggedIn("kim@example.com", "Kim", "Fighter");
        kim.xp = 150;
        MainActivity main = startMain();

        // Each opening of section 5 asks the server to train, so it is reopened after every change
        // to the Player.
        open(main, 5);
        waitUntil(() -> !text(screen(main), R.id.txtMessage).isEmpty());
        // 150 XP is 50 short, so level 2 needs 200 XP, which the second round supplies.
        assertEquals("You need 50 more experience to train for level 2.", text(screen(main), R.id.txtMessage));
        assertEquals(1, kim.level);

        kim.xp = 200;
        open(main, 5);
        waitUntil(() -> !text(screen(main), R.id.txtMessage).isEmpty());
        assertEquals("You trained hard and are now level 2!", text(screen(main), R.id.txtMessage));
        assertEquals(2, kim.level);
        assertEquals(40, kim.maxHp);

        // Level 25 counts as the top even with ample XP, so the level stays.
        kim.level = 25;
        kim.xp = 9999999;
        open(main, 5);
        waitUntil(() -> !text(screen(main), R.id.txtMessage).isEmpty());
        assertEquals("You have reached the highest level.", text(screen(main), R.id.txtMessage));
        assertEquals(25, kim.level);
    }

    @Test
    public void theHealerHealsForGoldAndRefusesWithoutEnough() throws Exception {
        Player lea = loggedIn("lea@example.com", "Lea", "Mage");
        lea.level = 2;
        lea.setClass("Mage");
        lea.hp = 10;
        lea.mp = 4;
        lea.gold = 30;
        MainActivity main = startMain();

        open(main, 3);
        waitUntil(() -> !text(screen(main), R.id.lblHPStats).isEmpty());
        assertEquals("Hitpoints: 10/24", text(screen(main), R.id.lblHPStats));
        assertEquals("Magic Points: 4/40", text(screen(main), R.id.lblMPStats));
        assertEquals("Gold on Hand: 30", text(screen(main), R.id.lblHandMessage));

        ((EditText) main.findViewById(R.id.txtHPHeal)).setText("5");
        main.findViewById(R.id.btnHealHP).performClick();
        waitUntil(() -> !text(screen(main), R.id.lblMessage).isEmpty());
        // Two gold per hitpoint: 5 HP cost 10, leaving 30 - 10 = 20 gold.
        assertEquals("You were healed 5 hitpoints for 10 gold.", text(screen(main), R.id.lblMessage));
        assertEquals("Hitpoints: 15/24", text(screen(main), R.id.lblHPStats));
        assertEquals("Gold on Hand: 20", text(screen(main), R.id.lblHandMessage));

        main.findViewById(R.id.btnHealAllMP).performClick();
        waitUntil(() -> text(screen(main), R.id.lblMessage).contains("36"));
        // Healing all MP asks for 40 - 4 = 36 points at 2 gold each, 72 gold, more than the 20 on
        // hand, so neither MP nor gold change.
        assertEquals("You do not have enough gold: 36 magic points cost 72 gold.", text(screen(main), R.id.lblMessage));
        assertEquals("Magic Points: 4/40", text(screen(main), R.id.lblMPStats));
        assertEquals(20, lea.gold);

        main.findViewById(R.id.btnHealAllHP).performClick();
        // Heal all HP fills the amount field with the missing 24 - 15 = 9 and costs 18 gold, which
        // the 20 on hand covers.
        waitUntil(() -> text(screen(main), R.id.lblMessage).contains("18 gold"));
        assertEquals("9", text(screen(main), R.id.txtHPHeal));
        assertEquals("Hitpoints: 24/24", text(screen(main), R.id.lblHPStats));
    }

    @Test
    public void theBankMovesGoldBothWaysButNoMoreThanThereIs() throws Exception {
        Player max = loggedIn("max@example.com", "Max", "Thief");
        max.gold = 500;
        max.bank = 40;
        MainActivity main = startMain();

        open(main, 4);
        waitUntil(() -> !text(screen(main), R.id.lblBankMessage).isEmpty());
        assertEquals("Gold in Bank: 40", text(screen(main), R.id.lblBankMessage));
        assertEquals("Gold on Hand: 500", text(screen(main), R.id.lblHandMessage));

        ((EditText) main.findViewById(R.id.txtDeposit)).setText("200");
        main.findViewById(R.id.btnDeposit).performClick();
        waitUntil(() -> !text(screen(main), R.id.lblMessage).isEmpty());
        assertEquals("You deposited 200 gold.", text(screen(main), R.id.lblMessage));
        assertEquals("Gold in Bank: 240", text(screen(main), R.id.lblBankMessage));
        assertEquals("Gold on Hand: 300", text(screen(main), R.id.lblHandMessage));

        ((EditText) main.findViewById(R.id.txtWithDraw)).setText("90");
        main.findViewById(R.id.btnWithdraw).performClick();
        // lblMessage is not cleared between clicks, so each wait looks for words of the new
        // message rather than any text.
        waitUntil(() -> text(screen(main), R.id.lblMessage).startsWith("You withdrew"));
        assertEquals("Gold in Bank: 150", text(screen(main), R.id.lblBankMessage));
        assertEquals("Gold on Hand: 390", text(screen(main), R.id.lblHandMessage));
        // The app's GlobalClass holds the new gold on hand as a Long, 300 + 90 = 390.
        assertEquals(Long.valueOf(390), ((GlobalClass) RuntimeEnvironment.getApplication()).getMyGoldOnHand());

        ((EditText) main.findViewById(R.id.txtWithDraw)).setText("151");
        // One more than the 150 in the bank, and below one more than the 390 on hand; both are
        // refused and the totals stay.
        main.findViewById(R.id.btnWithdraw).performClick();
        waitUntil(() -> text(screen(main), R.id.lblMessage).contains("bank"));
        assertEquals("You do not have that much gold in the bank.", text(screen(main), R.id.lblMessage));
        ((EditText) main.findViewById(R.id.txtDeposit)).setText("391");
        main.findViewById(R.id.btnDeposit).performClick();
        waitUntil(() -> text(screen(main), R.id.lblMessage).contains("on hand"));
        assertEquals("Gold in Bank: 150", text(screen(main), R.id.lblBankMessage));
        assertEquals("Gold on Hand: 390", text(screen(main), R.id.lblHandMessage));
    }

    @Test
    public void aFailedOrMissingAnswerClosesTheDialogAndSaysSo() throws Exception {
        loggedIn("uma@example.com", "Uma", "Fighter").gold = 1000;
        MainActivity main = startMain();

        // Replaces the server's answer to Train with a failure whose message the screen shows as
        // given.
        server.on("Train", (form, player) -> GameServer.fail("1", "The trainer is away."));
        open(main, 5);
        waitUntil(() -> !text(screen(main), R.id.txtMessage).isEmpty());
        assertEquals("The trainer is away.", text(screen(main), R.id.txtMessage));
        // The latest dialog must be closed even when the answer is a failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.on("BuyWeapon", (form, player) -> GameServer.fail("1", "The smith is away."));
        open(main, 2);
        buyOrSell(main, "Iron Mace");
        assertEquals("The smith is away.", text(screen(main), R.id.lblMessage));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        open(main, 3);
        waitUntil(() -> !text(screen(main), R.id.lblHPStats).isEmpty());
        // With the server stopped the request gets no answer at all; the screen must still fill
        // txtWarning and close its dialog.
        server.stop();
        main.findViewById(R.id.btnHealHP).performClick();
        waitUntil(() -> !text(screen(main), R.id.txtWarning).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftKeepTheGoldAndDoNotCrash() throws Exception {
        loggedIn("vic@example.com", "Vic", "Thief").gold = 500;
        MainActivity main = startMain();
        open(main, 4);
        waitUntil(() -> !text(screen(main), R.id.lblBankMessage).isEmpty());
        ((EditText) main.findViewById(R.id.txtDeposit)).setText("200");
        main.findViewById(R.id.btnDeposit).performClick();
        // Leaves the bank without waiting for the deposit answer; the gold on hand in GlobalClass
        // must still become 500 - 200 = 300.
        show(main, 2);
        waitUntil(() -> Long.valueOf(300).equals(((GlobalClass) RuntimeEnvironment.getApplication()).getMyGoldOnHand()));

        server.stop();
        // With the server down each section's request fails while later sections are already open,
        // so the failures land on fragments that are gone.
        for (int section : new int[] {5, 3, 4, 6, 13}) {
            show(main, section);
        }
        main.findViewById(R.id.btnJoinTem).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // Passes once every dialog any of those screens showed has been closed and nothing has
        // thrown.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aPlayerTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        loggedIn("ned@example.com", "Ned", "Thief");
        MainActivity main = startMain();
        // Removed after start, so the next request is for an account the server no longer has.
        server.players.remove("ned@example.com");

        open(main, 4);
        waitUntil(() -> !new UserSessionManager(main).isUserLoggedIn());
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theShopsListWhatTheClassMayBuy() throws Exception {
        loggedIn("oda@example.com", "Oda", "Mage");
        MainActivity main = startMain();

        open(main, 2);
        List<String> weapons = rows(main);
        // Only the first row is checked by position; the others only by presence.
        assertEquals("Wooden Dagger", weapons.get(0));
        assertTrue(weapons.contains("Thorn Staff"));
        assertFalse(weapons.contains("Iron Mace"));
        assertFalse(weapons.contains("Steel Short Sword"));

        // The armour and spell buttons change what the same list holds, so rows is read again
        // after each.
        main.findViewById(R.id.btnArmour).performClick();
        assertTrue(rows(main).contains("Banded Ring Mail"));
        assertFalse(rows(main).contains("Iron Plate"));

        main.findViewById(R.id.btnSpells).performClick();
        List<String> spells = rows(main);
        assertTrue(spells.contains("Flame Arrow I"));
        assertTrue(spells.contains("Cure 50"));
        assertFalse(spells.contains("Shield 10"));

        // Tapping the name column shows the item's details in a custom toast view, read through
        // txtBody.
        row(main, "Flame Arrow I").findViewById(R.id.column1).performClick();
        TextView info = ShadowToast.getLatestToast().getView().findViewById(R.id.txtBody);
        assertTrue(info.getText().toString().startsWith("Name: Flame Arrow I\nPower: 50\nMP Required: 5"));
    }

    @Test
    public void fightersAndPriestsSeeTheirOwnLists() throws Exception {
        loggedIn("pia@example.com", "Pia", "Fighter");
        MainActivity main = startMain();
        open(main, 2);
        assertTrue(rows(main).contains("Iron Mace"));
        assertEquals(View.GONE, main.findViewById(R.id.btnSpells).getVisibility());

        // The shop is reopened after the second loggedIn, and its lists follow the Priest class.
        loggedIn("ray@example.com", "Ray", "Priest");
        open(main, 2);
        assertFalse(rows(main).contains("Steel Short Sword"));
        main.findViewById(R.id.btnSpells).performClick();
        assertTrue(rows(main).contains("Cure 50"));
        assertFalse(rows(main).contains("Flame Arrow I"));
    }

    @Test
    public void buyingAndSellingChangeTheGearAndTheGold() throws Exception {
        Player quin = loggedIn("quin@example.com", "Quin", "Mage");
        quin.gold = 1000;
        MainActivity main = startMain();
        open(main, 2);

        buyOrSell(main, "Iron Dagger");
        assertEquals("You bought a Iron Dagger for 500 gold.", text(screen(main), R.id.lblMessage));
        assertEquals("Iron Dagger", quin.weapon);
        assertEquals(500, quin.gold);
        assertEquals("SELL", ((TextView) row(main, "Iron Dagger").findViewById(R.id.btnBuy)).getText().toString());
        assertEquals("Iron Dagger", decrypt(new UserSessionManager(main).getUserDetails().get("userWeapon")));

        // Selling pays 125 of the 500 price, a quarter, so gold goes from 500 to 500 + 125 = 625.
        assertTrue(buyOrSell(main, "Iron Dagger").contains("for 125 gold"));
        assertEquals("You sold your Iron Dagger for 125 gold.", text(screen(main), R.id.lblMessage));
        assertEquals("None", quin.weapon);
        assertEquals(625, quin.gold);
        assertEquals("BUY", ((TextView) row(main, "Iron Dagger").findViewById(R.id.btnBuy)).getText().toString());

        main.findViewById(R.id.btnSpells).performClick();
        buyOrSell(main, "Flame Arrow I");
        assertEquals("Flame Arrow I", quin.spells.get("Flame_Arrow_I"));
        // The spell costs 625 - 425 = 200, and a bought spell leaves the spell list instead of
        // turning to SELL.
        assertEquals(425, quin.gold);
        assertFalse(rows(main).contains("Flame Arrow I"));
    }

    @Test
    public void buyingSellsTheOldPieceFirstAndWithoutTheGoldLeavesNone() throws Exception {
        Player rae = loggedIn("rae@example.com", "Rae", "Thief");
        rae.armour = "Leather Tunic";
        rae.gold = 600;
        // The session's armour is seeded in encrypted form to match the server's Player, so the
        // app knows what is worn from the start.
        new UserSessionManager(RuntimeEnvironment.getApplication()).updateArmour(GameServer.encrypt("Leather Tunic"));
        MainActivity main = startMain();
        open(main, 2);
        main.findViewById(R.id.btnArmour).performClick();

        String asked = buyOrSell(main, "Padded Leather");
        // The worn piece is sold first: 62 gold for the tunic, then 500 paid, leaving 600 + 62 -
        // 500 = 162.
        assertTrue(asked, asked.contains("This will Sell your: Leather Tunic for 62 gold."));
        assertEquals("Padded Leather", rae.armour);
        assertEquals(600 + 62 - 500, rae.gold);

        buyOrSell(main, "Studded Leather");
        assertEquals("You do not have enough gold to buy a Studded Leather.", text(screen(main), R.id.lblMessage));
        assertEquals("None", rae.armour);
        // The Padded Leather is still sold for 125, so the player ends with 287 gold, too little
        // for Studded Leather, and no armour.
        assertEquals(600 + 62 - 500 + 125, rae.gold);
        assertEquals("BUY", ((TextView) row(main, "Padded Leather").findViewById(R.id.btnBuy)).getText().toString());
        assertEquals("None", decrypt(new UserSessionManager(main).getUserDetails().get("userArmour")));
    }

    @Test
    public void theMagicShopOpensFromTheDrawer() throws Exception {
        loggedIn("sal@example.com", "Sal", "Priest");
        MainActivity main = startMain();

        assertTrue(open(main, 16) instanceof MagicShopFragment);
        // The first entry online gives for E1 must now carry the location Magic Shop, so opening
        // the shop records where the player is.
        assertEquals("Magic Shop", online("E1").get(0).getLocation());
    }
}
