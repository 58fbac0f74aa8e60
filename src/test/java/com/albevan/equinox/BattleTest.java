/*
 * Robolectric tests of every battle screen, driven through MainActivity against the in-process
 * server, whose Player objects are set up and then read directly. The helpers make near-invincible
 * characters, open sections, and wait for the fight text in txtContent, because each screen fills
 * in only after its server call returns. The covered cases include forest fights, running away,
 * dying, special attacks and spells, losing the server mid-fight, drain spells, rotation, cave and
 * quest travels, the Manticore and attacking another player. Gold and XP are asserted on the
 * server's Player after waiting for the update to arrive.
 */
package com.albevan.equinox;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import gameserver.Player;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BattleTest extends GameTest {

    /** A character no monster can hurt much, who kills at the first blows. */
    private Player strong(String email, String name) throws Exception {
        // The returned Player is the server's own object, so later changes to it take effect on
        // the server.
        Player player = loggedIn(email, name, "Fighter");
        // Attack and defense of 5000 with 100000 HP let each monster fall to the first blows while
        // the character barely loses anything.
        player.attack = player.defense = 5000;
        player.hp = player.maxHp = 100000;
        return player;
    }

    private static boolean shown(MainActivity main, int id) {
        // Only VISIBLE counts; both GONE and INVISIBLE give false.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String content(MainActivity main) {
        // Reads txtContent from whichever fragment currently fills the container.
        return text(main.findViewById(R.id.container), R.id.txtContent);
    }

    private static void fightShown(MainActivity main) {
        // The fight text starts empty and fills in once the server answers, so non-empty text
        // means the fight is on screen.
        waitUntil(() -> !content(main).isEmpty());
    }

    /** The Great Forest with its status shown, then its Forest Fight button pressed. */
    private static MainActivity forestFight() {
        MainActivity main = startMain();
        // The Forest Fight button appears only after the player's status has loaded.
        waitUntil(() -> shown(main, R.id.btnFF));
        click(main, R.id.btnFF);
        fightShown(main);
        return main;
    }

    @Test
    public void wonForestFightsBringGoldAndXpShownInTheGreatForestUntilNoFightIsLeft() throws Exception {
        Player gil = strong("gil@example.com", "Gil");
        // Two fights, so exactly one remains after the first and none after Next Monster.
        gil.forestFights = 2;
        MainActivity main = forestFight();
        // Starting a fight already spends one of the fights.
        assertEquals(1, gil.forestFights);

        fightToTheEnd(main);
        assertTrue(content(main).contains("You have defeated"));
        waitUntil(() -> gil.monsterKills == 1);
        // Each forest kill at this level adds 25 gold and 15 XP, so a starting 500 gold becomes
        // 525.
        assertEquals(525, gil.gold);
        assertEquals(15, gil.xp);
        assertTrue(server.events.get(server.events.size() - 1).startsWith("Gil has won the Forest Fight against"));
        // Next Monster is offered while forest fights remain.
        assertTrue(shown(main, R.id.btnNextMonster));

        click(main, R.id.btnNextMonster);
        waitUntil(() -> gil.forestFights == 0 && !content(main).isEmpty());
        fightToTheEnd(main);
        waitUntil(() -> gil.monsterKills == 2);
        // With no fights left, Next Monster stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btnNextMonster).getVisibility());

        // Continue goes back to the Great Forest, which shows 500 + 2 × 25 = 550 gold and 2 × 15 =
        // 30 XP.
        click(main, R.id.btnContinue);
        View forest = main.findViewById(R.id.container);
        waitUntil(() -> !text(forest, R.id.txtGoldHandValue).isEmpty());
        assertEquals("550", text(forest, R.id.txtGoldHandValue));
        assertEquals("30", text(forest, R.id.txtXPValue));
        assertEquals("0", text(forest, R.id.txtFFValue));
        assertEquals("2", text(forest, R.id.txtMKValue));
    }

    @Test
    public void runningAwayEndsTheFightAndCostsTwoPercentOfTheXp() throws Exception {
        Player ivy = loggedIn("ivy@example.com", "Ivy", "Thief");
        ivy.xp = 1000;
        MainActivity main = forestFight();

        // Running away must end the fight on screen, leaving only Continue.
        click(main, R.id.btnRun);
        assertTrue(content(main).contains("You have run from a Forest Monster"));
        assertTrue(shown(main, R.id.btnContinue));
        assertEquals(View.GONE, main.findViewById(R.id.btnAttack).getVisibility());
        // Running away costs 2% of the XP: 1000 − 20 = 980.
        waitUntil(() -> ivy.xp == 980);
        assertEquals(0, ivy.monsterKills);
    }

    @Test
    public void dyingCostsFivePercentOfTheXpAndAllHitPoints() throws Exception {
        Player jo = loggedIn("jo@example.com", "Jo", "Mage");
        // With 1 attack, defense and HP, the monster must win.
        jo.attack = jo.defense = jo.hp = 1;
        jo.xp = 1000;
        MainActivity main = forestFight();

        fightToTheEnd(main);
        assertTrue(content(main).contains("You died in Battle"));
        // Dying costs 5% of the XP: 1000 − 50 = 950, and the HP go to 0.
        waitUntil(() -> jo.xp == 950);
        assertEquals(0, jo.hp);
        assertEquals(0, jo.monsterKills);
    }

    @Test
    public void specialAttacksAndSpellsSpendTheirCharges() throws Exception {
        Player kay = loggedIn("kay@example.com", "Kay", "Priest");
        kay.attack = 1;
        kay.hp = kay.maxHp = 1000;
        kay.mp = kay.maxMp = 7;
        kay.spells.put("Ice_Bolt_I", "Ice Bolt I");
        kay.spells.put("Flame_Arrow_I", "Flame Arrow I");
        MainActivity main = forestFight();
        ForestFightFragment fight = (ForestFightFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Spinner spells = main.findViewById(R.id.spinner_spells);

        spells.setSelection(0);
        click(main, R.id.btnCast);
        // A refused cast leaves the turn open, shown by the Attack button, and spends no MP.
        assertTrue(content(main).contains("You require 15 mp to cast Ice Bolt I"));
        assertTrue(shown(main, R.id.btnAttack));
        assertEquals(7, fight.myCharacter.AMP);

        // The button label shows the remaining charges, 3, which drop to 2 once used.
        assertEquals("Power Attack(3)", ((TextView) main.findViewById(R.id.btnPowerAttack)).getText().toString());
        click(main, R.id.btnPowerAttack);
        // Waits for the charge to be saved and for the server HP to match the fight's AHP.
        waitUntil(() -> kay.powerAttacks == 2 && kay.hp == fight.myCharacter.AHP);
        // Special attacks spend no MP.
        assertEquals(7, kay.mp);
        click(main, R.id.btnStealAttack);
        assertTrue(content(main).contains("You Stole"));
        click(main, R.id.btnPrayerAttack);
        assertTrue(content(main).contains("You restored"));
        waitUntil(() -> kay.stealAttacks == 2 && kay.prayerAttacks == 2);

        spells.setSelection(1);
        click(main, R.id.btnCast);
        assertTrue(content(main).contains("You cast Flame Arrow I"));
        assertTrue(content(main).contains("You have defeated"));
        waitUntil(() -> kay.monsterKills == 1);
        assertEquals(2, kay.mp);
    }

    @Test
    public void aFightGoesOnToItsEndWhenTheServerCanNoLongerBeReached() throws Exception {
        Player kit = strong("kit@example.com", "Kit");
        kit.mp = kit.maxMp = 100;
        kit.spells.put("Flame_Arrow_I", "Flame Arrow I");
        MainActivity main = forestFight();
        // Stopped only once the fight is on screen, so the rest of the fight runs locally.
        server.stop();
        click(main, R.id.btnCast);
        fightToTheEnd(main);
        // Lets the failed server calls finish before the checks.
        settle();
        assertTrue(content(main).contains("You have defeated"));
        // The kill never reaches the server, so it stays uncounted.
        assertEquals(0, kit.monsterKills);
    }

    /** Casts Steal, which drains 5 HP, and checks that the opponent of opHp lost them less its deflection. */
    private static void drains(MainActivity main, int opHp) {
        // The pattern captures the one-digit deflection and the HP remaining; with opHp 10 and a
        // deflection of 2, for example, 10 − (5 − 2) = 7 must remain.
        click(main, R.id.btnCast);
        Matcher drain = Pattern.compile("For 5 HP\\..*Deflects (\\d) HP\\..*has (\\d+) HP Remaining", Pattern.DOTALL)
                .matcher(content(main));
        // The fight text is the failure message, so a mismatch shows what was on screen.
        assertTrue(content(main), drain.find());
        assertEquals(opHp - (5 - Integer.parseInt(drain.group(1))), Integer.parseInt(drain.group(2)));
    }

    @Test
    public void aDrainSpellTakesItsHitLessTheDeflectionOffTheOpponentInTheForestAndTheCave() throws Exception {
        Player lea = loggedIn("lea@example.com", "Lea", "Priest");
        // At 995 of 1000 HP, the 5 drained HP fill the character up to exactly 1000.
        lea.hp = 995;
        lea.maxHp = 1000;
        lea.mp = lea.maxMp = 300;
        lea.spells.put("Steal", "Steal");
        // The forest opponent starts with 10 HP; after the cast the HP reach 1000 and all 300 MP
        // are spent.
        drains(forestFight(), 10);
        waitUntil(() -> lea.hp == 1000 && lea.mp == 0);

        lea.hp = 995;
        lea.mp = 300;
        MainActivity main = startMain();
        // Section 14 is the cave intro, whose first opponent starts with 12 HP.
        open(main, 14);
        click(main, R.id.btnContinue);
        fightShown(main);
        drains(main, 12);
    }

    /** Recreates the activity as a rotation does, and gives the new one once its fight is shown again. */
    private static MainActivity rotate() {
        // mainController comes from GameTest; recreate destroys and rebuilds the activity as a
        // configuration change does.
        MainActivity main = mainController.recreate().get();
        fightShown(main);
        return main;
    }

    /**
     * Rotates the fight on screen, casts Flame Arrow I, fights the monsters, rotating again as the last one comes, rotates the
     * fight won and opens the attack list, which is shown once all that was sent before it is answered.
     */
    private static MainActivity winRotated(int monsters) {
        // The first rotation happens while the fight is on screen, before any action is taken.
        MainActivity main = rotate();
        click(main, R.id.btnCast);
        assertTrue(content(main), content(main).contains("You cast Flame Arrow I"));
        fightToTheEnd(main);
        // For monsters greater than 1, each further monster is fought in turn, rotating just
        // before the last: with 3, the rotation comes before the third.
        for (int i = 1; i < monsters; i++) {
            click(main, R.id.btnNextMonster);
            main = i == monsters - 1 ? rotate() : main;
            fightToTheEnd(main);
        }
        main = rotate();
        // Section 11 is the attack list; its single row appears only once every earlier request
        // has been answered.
        open(main, 11);
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        return main;
    }

    @Test
    public void aFightRotatedCastsItsSpellsGoesOnAndIsStartedAndFinishedOnceOnEachBattleScreen() throws Exception {
        Player pia = loggedIn("pia@example.com", "Pia", "Mage");
        pia.gold = 300;
        Player rex = strong("rex@example.com", "Rex");
        rex.mp = rex.maxMp = 100;
        rex.spells.put("Flame_Arrow_I", "Flame Arrow I");
        rex.level = 25;
        // One forest fight is spent here, leaving 19.
        forestFight();
        MainActivity main = winRotated(1);
        assertEquals(19, rex.forestFights);
        // A forest win at level 25 pays 25 × 25 = 625 gold on top of the starting 500.
        assertEquals(500 + 25 * 25, rex.gold);

        // Each row holds the drawer section, its monster count and the base gold that is
        // multiplied by 25 for level 25: cave 150 × 25 = 3750 and quest 300 × 25 = 7500.
        int[][] travels = {{14, 3, 150}, {15, 5, 300}};
        for (int[] travel : travels) {
            open(main, travel[0]);
            click(main, R.id.btnContinue);
            fightShown(main);
            long gold = rex.gold;
            main = winRotated(travel[1]);
            assertEquals(gold + travel[2] * 25, rex.gold);
        }

        ((ListView) main.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.btnAttack).performClick();
        // Drains the main looper so the attack fragment replaces the list before waiting.
        shadowOf(getMainLooper()).idle();
        fightShown(main);
        long gold = rex.gold;
        main = winRotated(1);
        // Beating Pia takes all 300 of her gold.
        assertEquals(gold + 300, rex.gold);

        MainActivity forest = main;
        // Back in the Great Forest, the Manticore button appears at level 25, and its confirmation
        // is accepted with the positive button.
        open(forest, 0);
        waitUntil(() -> shown(forest, R.id.btnManticore));
        click(forest, R.id.btnManticore);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        fightShown(forest);
        winRotated(1);
        // The Manticore pays 25000 gold.
        assertEquals(gold + 300 + 25000, rex.gold);
        // The forest, the cave, the quest and the Manticore count as one monster kill each,
        // whatever the number of monsters, and Pia counts as the one player kill.
        assertEquals(4, rex.monsterKills);
        assertEquals(1, rex.playerKills);
    }

    /** Opens a drawer section's intro, goes on, and fights its monsters one after the other. */
    private MainActivity travel(int section, int monsters) {
        // The first fight appears once Continue is pressed on the section's intro.
        MainActivity main = startMain();
        open(main, section);
        click(main, R.id.btnContinue);
        fightShown(main);
        // The opening text states how many monsters are left.
        assertTrue(content(main).contains("You have " + monsters + " monsters left to kill"));
        for (int i = 0; i < monsters; i++) {
            if (i > 0) {
                click(main, R.id.btnNextMonster);
            }
            fightToTheEnd(main);
        }
        // After the last monster there is no further fight to go to.
        assertEquals(View.GONE, main.findViewById(R.id.btnNextMonster).getVisibility());
        return main;
    }

    @Test
    public void theCaveIsFoughtThroughItsThreeMonsters() throws Exception {
        Player lu = strong("lu@example.com", "Lu");
        MainActivity main = travel(14, 3);
        waitUntil(() -> content(main).contains("You have won the Cave! You received 60 XP and 150 Gold."));
        // The cave pays 150 gold, so 500 becomes 650, and the three monsters count as one kill.
        assertEquals(650, lu.gold);
        assertEquals(1, lu.monsterKills);
    }

    @Test
    public void theQuestIsFoughtThroughItsFiveMonsters() throws Exception {
        Player mo = strong("mo@example.com", "Mo");
        MainActivity main = travel(15, 5);
        waitUntil(() -> content(main).contains("You have won the Quest! You received 120 XP and 300 Gold."));
        // The quest pays 300 gold: 500 + 300 = 800.
        assertEquals(800, mo.gold);
    }

    @Test
    public void theManticoreIsFoughtAtLevelTwentyFive() throws Exception {
        Player ned = strong("ned@example.com", "Ned");
        // Level 25 is what makes the Manticore button appear.
        ned.level = 25;
        MainActivity main = startMain();
        waitUntil(() -> shown(main, R.id.btnManticore));
        click(main, R.id.btnManticore);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The Manticore always opens with 1000 HP.
        waitUntil(() -> content(main).contains("Manticore has 1000 HP."));

        fightToTheEnd(main);
        waitUntil(() -> ned.monsterKills == 1);
        // The Manticore win pays 25000 gold on top of the starting 500.
        assertEquals(500 + 25000, ned.gold);
        assertTrue(server.events.contains("Ned has won the Manticore against Manticore."));
    }

    @Test
    public void aPlayerPickedFromTheAttackListIsFoughtAndRobbed() throws Exception {
        Player pia = loggedIn("pia@example.com", "Pia", "Mage");
        Player oz = strong("oz@example.com", "Oz");
        pia.gold = 300;
        pia.xp = 1000;
        MainActivity main = startMain();
        open(main, 11);
        ListView list = main.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        // No close-guard error may come from getAttackListValues, meaning whatever it opens is
        // closed.
        for (Throwable opened : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(opened), Log.getStackTraceString(opened).contains("getAttackListValues"));
        }
        View row = list.getChildAt(0);
        // The row shows the other player's character name and XP.
        assertEquals("Pia", text(row, R.id.column2));
        assertEquals("1000", text(row, R.id.column3));
        // Tapping the name shows a toast that includes that player's class.
        row.findViewById(R.id.column2).performClick();
        assertTrue(text(ShadowToast.getLatestToast().getView(), R.id.txtBody).contains("Class: Mage"));

        row.findViewById(R.id.btnAttack).performClick();
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> content(main).contains("Pia has"));
        fightToTheEnd(main);
        // The winner takes 10% of the loser's 1000 XP, which is 100, and all 300 of her gold: Oz
        // goes 500 → 800, and Pia goes 1000 → 900 XP and 300 → 0 gold.
        assertTrue(content(main).contains("You Received 100.0 XP"));
        waitUntil(() -> oz.playerKills == 1);
        assertEquals(800, oz.gold);
        assertEquals(100, oz.xp);
        assertEquals(0, pia.gold);
        assertEquals(900, pia.xp);
    }

    @Test
    public void theAttackListSaysSoWhenNoOneElsePlays() throws Exception {
        loggedIn("quin@example.com", "Quin", "Thief");
        MainActivity main = startMain();
        open(main, 11);
        waitUntil(() -> shown(main, R.id.lblMessage));
        // With only the player logged in, the list shows a message instead of rows.
        assertEquals("There is no one to attack yet.", text(main.findViewById(R.id.container), R.id.lblMessage));
    }
}
