/*
 * Runs turn-based fights between a player's TravelCharacter and an opponent Character. Each turn's
 * result goes into one shared AttackOptions as an HTML Message plus an attackStatus. A setup call
 * (SetupNextAttack or SetupAttack) caps both Defense values, reports stats, uses up one of
 * MonstersLeft and sets StartAttack. Each later turn calls Attack, PowerAttack, PrayerAttack,
 * StealAttack or SpellAttack, which hits the opponent and mostly hands off to AttackPart2 for the
 * counterattack and the AttackAgain, IDied or OPDied outcome. The stat objects are changed in
 * place, so HP, MP, Defense and charges carry over from call to call until Run sets Ran.
 */
package com.albevan.equinox;

import java.io.Serializable;
import java.util.Random;

/**
 * Default Java serialization of an instance also writes the AttackOptions and Character objects it
 * holds, so those types must be Serializable too or writing throws NotSerializableException.
 */
public class TravelBattle implements Serializable {

    private String username;
    private String currentAction = "Start";
    private TravelCharacter myStats;
    private Character opStats;
    private String battleType;
    /**
     * The one result object every method fills in and returns; callers get the same instance back
     * each turn, so a call that does not set Message or attackStatus leaves the previous turn's
     * value in place.
     */
    private AttackOptions myAttackOptions;

/**
 * Leaves myAttackOptions and both stat fields null; every turn method dereferences them, so a
 * battle built this way must not run turns before they are set.
 */
public TravelBattle(){}

/**
 * Stores references, not copies, so every turn's changes to HP, MP, Defense and charges show up in
 * the caller's objects as well.
 */
public TravelBattle(TravelCharacter myStats, Character opStats, AttackOptions attackOptions, String battleType)
{
    this.myStats = myStats;
    this.opStats = opStats;
    this.battleType = battleType;
    this.myAttackOptions = attackOptions;
}

    //Sets up the next fight while monsters are left (MonstersLeft > 0)
    public AttackOptions SetupNextAttack(TravelCharacter myStats, Character opStats){

        // The fighters are replaced before the MonstersLeft check, so even when no monsters are
        // left the battle now points at these objects and the Defense caps below are still written
        // into them.
        this.myStats = myStats;
        this.opStats = opStats;



        // Capping the opponent's Defense at the player's Attack keeps its deflect roll,
        // nextInt(Defense), at most Attack - 1; for example Defense 15 against Attack 10 becomes
        // 10, so the roll is 0..9. The cap stays in the object for later turns.
        if (opStats.Defense > myStats.Attack)
            opStats.Defense = myStats.Attack;

        // The mirror cap: the player's deflect roll is kept below the opponent's Attack.
        if (myStats.Defense > opStats.Attack)
            myStats.Defense = opStats.Attack;

        // Random.nextInt throws IllegalArgumentException for a bound of zero or less, so both
        // fighters need Attack and Defense of at least 1 here and in every turn method.
        Random randNum = new Random();
        int uAttack = randNum.nextInt(myStats.Attack);
        int uDeflect = randNum.nextInt(myStats.Defense);
        int uopAttack = randNum.nextInt(opStats.Attack);
        int uopDeflect = randNum.nextInt(opStats.Defense);

        String resText = "";

        // With MonstersLeft at 0 or below nothing is reported, and the AttackOptions comes back
        // holding the previous call's Message and status.
        if (myStats.MonstersLeft > 0) {
            resText = resText + "<p>You have <font color=Yellow>" + myStats.MonstersLeft + "</font> monsters left to kill.</p>";
            resText = resText + "<h5>";
            resText = resText + "You have <font color=Yellow>" + myStats.AHP + "</font>/<font color=yellow>" + myStats.THP + "</font> HP and <font color=yellow>" + myStats.AMP + "</font>/<font color=yellow>" + myStats.TMP + "</font> MP.";
            resText = resText + "</h5>";
            resText = resText + "<h5>";
            resText = resText + opStats.name + " has <font color=Yellow>" + opStats.AHP + "</font> HP.";
            resText = resText + "</h5>";
            // The count drops when a fight is set up, not when the opponent dies, so a report of 3
            // left stores 2 while that fight runs.
            myStats.MonstersLeft -= 1;
            myAttackOptions.Message = resText;
            myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.StartAttack;
        }

        return myAttackOptions;

    }

    /**
     * Gives the same caps and report as SetupNextAttack for the fighters already stored, but with
     * no MonstersLeft check, so a count of 0 drops to -1.
     */
    public AttackOptions SetupAttack(){

        if (opStats.Defense > myStats.Attack)
            opStats.Defense = myStats.Attack;

        if (myStats.Defense > opStats.Attack)
            myStats.Defense = opStats.Attack;

        String resText = "";

        resText = resText + "<p>You have <font color=Yellow>" + myStats.MonstersLeft + "</font> monsters left to kill.</p>";
        resText = resText + "<h5>";
        resText = resText + "You have <font color=Yellow>" + myStats.AHP + "</font>/<font color=yellow>" + myStats.THP + "</font> HP and <font color=yellow>" + myStats.AMP + "</font>/<font color=yellow>" + myStats.TMP + "</font> MP.";
        resText = resText + "</h5>";
        resText = resText + "<h5>";
        resText = resText + opStats.name + " has <font color=Yellow>" + opStats.AHP + "</font> HP.";
        resText = resText + "</h5>";
        myStats.MonstersLeft -= 1;
        myAttackOptions.Message = resText;
        myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.StartAttack;

        return myAttackOptions;
    }

    /**
     * One plain turn. Each roll falls in 0..stat-1, so with Attack 10 the hit is 0..9; a hit of 6
     * against a deflect roll of 4 takes 2, and the opponent goes from 20 to 18 HP before
     * AttackPart2 handles the reply.
     */
    public AttackOptions Attack(){


        Random randNum = new Random();
        int uAttack = randNum.nextInt(myStats.Attack);
        int uDeflect = randNum.nextInt(myStats.Defense);
        int uopAttack = randNum.nextInt(opStats.Attack);
        int uopDeflect = randNum.nextInt(opStats.Defense);

        // The deflect is the smaller of the two rolls, so the damage uAttack - opDeflected is never
        // negative. Example: uAttack 7 and uopDeflect 9 gives opDeflected 7 and 0 damage.
        int opDeflected = 0;
        if (uopDeflect <= uAttack)
            opDeflected = uopDeflect;
        else
            opDeflected = uAttack;

        // The same rule protects the player: the opponent's hit minus myDeflected is never below zero.
        int myDeflected = 0;
        if (uDeflect <= uopAttack)
            myDeflected = uDeflect;
        else
            myDeflected = uopAttack;


        // The player's half of the report is built here and passed on, so AttackPart2 appends the
        // reply to it rather than starting a new message.
        String aText = "";
        aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uAttack + "</font> HP.</h5>";
        aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

        //update op HP amount:
        opStats.AHP -= uAttack - opDeflected;

        //Display Monster Action - And Checks:
        return AttackPart2(aText, myDeflected, uAttack, opDeflected, uopAttack);

    }

    /**
     * Shared second half of a turn. It reads the opponent's HP after the player's hit, so callers
     * must apply that hit first; an opponent already at 0 or below makes no reply.
     */
    public AttackOptions AttackPart2(String aText, int myDeflected, int uAttack, int opDeflected, int uopAttack){

        // Zero counts as defeated: an opponent at 2 HP that takes 2 damage ends the fight with
        // OPDied.
        if (opStats.AHP > 0) {
            aText = aText + "<br/><h5>" + opStats.name + " Attacks you for <font color=Yellow>" + uopAttack + "</font> HP.</h5>" +
                    "<h5>You Deflect <font color=Yellow>" + myDeflected + "</font> HP.</h5>";
            // For example, a reply of 5 with a deflect of 2 takes 3 HP; the deflect rule keeps
            // this at 0 or more, so the player never gains HP here.
            myStats.AHP -= uopAttack - myDeflected;

            // AHP of 0 or below ends the fight with IDied, and the stats line is not added to the
            // message.
            if (myStats.AHP < 1) {
                aText = aText + "<br/><h5><font color=white>You died in Battle, you lost 2% of your xp.</font></h5>";
                myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.IDied;
            }
            else {
                aText = aText + "<br/><h5>You have <font color=yellow>" + myStats.AHP + "</font>/<font color=yellow>" + myStats.THP + "</font> HP";
                aText = aText + " and <font color=yellow>" + myStats.AMP + "</font>/<font color=yellow>" + myStats.TMP + "</font> MP.";
                aText = aText + "</h5>";
                aText = aText + "<h5>";
                aText = aText + opStats.name + " has <font color=yellow>" + opStats.AHP + "</font> HP Remaining.";
                aText = aText + "</h5>";
                myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.AttackAgain;
            }
            myAttackOptions.Message = aText;
        }
        else {
            aText = aText + "<br/><h5><font color=#FFFFFF>You have defeated " + opStats.name + " !</font></h5>";
            myAttackOptions.Message = aText;
            myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.OPDied;
        }
        return myAttackOptions;
    }

    /**
     * Spends one PowerAttacks charge for a hit of exactly Attack instead of a 0..Attack-1 roll.
     * With no charges left (0 or below) it runs a plain Attack and no charge is used.
     */
    public AttackOptions PowerAttack() {

        if (myStats.PowerAttacks > 0) {
            // Once the Defense cap has run, the opponent's deflect roll is at most Attack - 1, so
            // opDeflected equals uopDeflect and at least 1 damage lands.
            int uPowerAttack = myStats.Attack;


            Random randNum = new Random();
            int uDeflect = randNum.nextInt(myStats.Defense);
            int uopAttack = randNum.nextInt(opStats.Attack);
            int uopDeflect = randNum.nextInt(opStats.Defense);

            int opDeflected = 0;
            if (uopDeflect <= uPowerAttack)
                opDeflected = uopDeflect;
            else
                opDeflected = uPowerAttack;

            int myDeflected = 0;
            if (uDeflect <= uopAttack)
                myDeflected = uDeflect;
            else
                myDeflected = uopAttack;


            String aText = "";
            aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uPowerAttack + "</font> HP.</h5>";
            aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

            //update op HP amount:
            opStats.AHP -= uPowerAttack - opDeflected;
            myStats.PowerAttacks -= 1;
            //Display Monster Action - And Checks:
            return AttackPart2(aText, myDeflected, uPowerAttack, opDeflected, uopAttack);

        } else{
            return Attack();
        }

    }

    /**
     * Spends one PrayerAttacks charge to heal half of Attack and then strike for that same amount.
     * For example, Attack 7 gives 3, so 18/20 HP becomes 20/20 after the cap, and the opponent
     * takes 3 less its deflect.
     */
    public AttackOptions PrayerAttack() {
        if (myStats.PrayerAttacks > 0) {
            // The cast truncates, so with Attack 1 the amount is 0 and neither healing nor damage
            // happens.
            int uHeal = (int) (myStats.Attack * .5);
            String aText = "";
            aText = aText + "<h5>You restored <font color=yellow>" + uHeal + "</font> HP.</h5>";
            myStats.AHP += uHeal;

            // Healing never lifts AHP above THP; any excess is simply lost.
            if (myStats.AHP > myStats.THP)
                myStats.AHP = myStats.THP;

            Random randNum = new Random();
            int uDeflect = randNum.nextInt(myStats.Defense);
            int uopAttack = randNum.nextInt(opStats.Attack);
            int uopDeflect = randNum.nextInt(opStats.Defense);

            int opDeflected = 0;
            // The hit here is only half of Attack, while the capped opponent Defense can reach
            // Attack, so the deflect roll can exceed the hit and the min rule then cuts damage to
            // 0.
            if (uopDeflect <= uHeal)
                opDeflected = uopDeflect;
            else
                opDeflected = uHeal;

            int myDeflected = 0;
            if (uDeflect <= uopAttack)
                myDeflected = uDeflect;
            else
                myDeflected = uopAttack;


            aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uHeal + "</font> HP.</h5>";
            aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

            //update op HP amount:
            opStats.AHP -= uHeal - opDeflected;
            myStats.PrayerAttacks -= 1;
            //Display Monster Action - And Checks:
            return  AttackPart2(aText, myDeflected, uHeal, opDeflected, uopAttack);
        } else {
            return Attack();
        }

    }

    public AttackOptions StealAttack() {
        if (myStats.StealAttacks > 0) {
            String aText = "";

            //Steal Attacks can steal either gold or experience points. (50% chance)
            Random randNum = new Random();
            // nextInt(2) gives 0 or 1, so stealOptions is 1 or 2 with equal odds, and 1 takes the
            // XP branch.
            int stealOptions = randNum.nextInt(2) + 1;
            // The hit is the full Attack, as in PowerAttack, rather than a roll.
            int uStealAttack = myStats.Attack;
            // The amount grows with the square of Level and does not depend on the opponent: Level
            // 3 gives 3*3*100 = 900, Level 0 gives 0.
            int uStealAmount = myStats.Level * myStats.Level * 100;

            if (stealOptions == 1) {
                //steal xp
                myStats.XP += uStealAmount;
                aText = aText + "<center><h5>You Stole <font color=yellow>" + uStealAmount + " </font>XP.</center></h5>";

            } else {
                //steal gold
                myStats.Gold += uStealAmount;
                aText = aText + "<center><h5>You Stole <font color=yellow>" + uStealAmount + " </font>Gold.</center></h5>";
            }

            int uDeflect = randNum.nextInt(myStats.Defense);
            int uopAttack = randNum.nextInt(opStats.Attack);
            int uopDeflect = randNum.nextInt(opStats.Defense);

            int opDeflected = 0;
            if (uopDeflect <= uStealAttack)
                opDeflected = uopDeflect;
            else
                opDeflected = uStealAttack;

            int myDeflected = 0;
            if (uDeflect <= uopAttack)
                myDeflected = uDeflect;
            else
                myDeflected = uopAttack;


            aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uStealAttack + "</font> HP.</h5>";
            aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

            //update op HP amount:
            opStats.AHP -= uStealAttack - opDeflected;
            myStats.StealAttacks -= 1;
            //Display Monster Action - And Checks:
            return  AttackPart2(aText, myDeflected, uStealAttack, opDeflected, uopAttack);

        } else {
            // With no StealAttacks charges left nothing is stolen and a plain Attack runs instead.
            return Attack();
        }
    }

    /**
     * Picks the spell effect by mySpellID from 1 to 4. Any other ID matches no case, so no MP is
     * spent, nothing changes and the previous Message and status are returned.
     */
    public AttackOptions SpellAttack(String mySpellName, int MPCost, int uSpellAmount ,int mySpellID){

        // Passes when AMP is at least MPCost; for example, 5 MP can pay a cost of 5 but not 6.
        if (myStats.AMP > MPCost - 1)
        {
            //You have enough MP often continue

            switch (mySpellID)
            {
                case 1:
                {
                    String aText = "";
                        //Restore HP/Attack

                        String restoredText = "";

                        // An amount of 0 means a full restore to THP, reported as the word all
                        // instead of a number.
                        if (uSpellAmount == 0)
                        {
                            myStats.AHP = myStats.THP;
                            restoredText = " all ";
                        }
                        else
                        {
                            myStats.AHP += uSpellAmount;
                            restoredText = Integer.toString(uSpellAmount);
                        }

                        if (myStats.AHP > myStats.THP)
                            myStats.AHP = myStats.THP;

                        Random randNum = new Random();
                        // After healing, the turn continues exactly like a plain rolled Attack,
                        // counterattack included.
                        int uAttack = randNum.nextInt(myStats.Attack);
                        int uDeflect = randNum.nextInt(myStats.Defense);
                        int uopAttack = randNum.nextInt(opStats.Attack);
                        int uopDeflect = randNum.nextInt(opStats.Defense);

                        int opDeflected = 0;
                        if (uopDeflect <= uAttack)
                            opDeflected = uopDeflect;
                        else
                            opDeflected = uAttack;

                        int myDeflected = 0;
                        if (uDeflect <= uopAttack)
                            myDeflected = uDeflect;
                        else
                            myDeflected = uopAttack;

                        aText = aText + "<center><h5>You cast <font color=yellow>" + mySpellName + "</font> among the realm.</center></h5>";
                        aText = aText + "<h5>You restored <font color=yellow>" + restoredText + "</font> hitpoints.</h5>";
                        aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uAttack + "</font> HP.</h5>";
                        aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

                        //update op HP amount:
                        opStats.AHP -= uAttack - opDeflected;

                        //Use MP:
                        myStats.AMP -= MPCost;

                        //Display Monster Action - And Checks:
                        myAttackOptions = AttackPart2(aText, myDeflected, uAttack, opDeflected, uopAttack);
                    break;
                }
                case 2:
                {
                    String aText = "";

                        //Increase Defense


                        myStats.Defense += uSpellAmount;

                        // The raised Defense is already part of this roll's bound. It stays raised
                        // on the stats object until a later setup call caps it at the opponent's
                        // Attack.
                        Random randNum = new Random();
                        int uAttack = randNum.nextInt(myStats.Attack);
                        int uDeflect = randNum.nextInt(myStats.Defense);
                        int uopAttack = randNum.nextInt(opStats.Attack);
                        int uopDeflect = randNum.nextInt(opStats.Defense);

                        int opDeflected = 0;
                        if (uopDeflect <= uAttack)
                            opDeflected = uopDeflect;
                        else
                            opDeflected = uAttack;

                        int myDeflected = 0;
                        if (uDeflect <= uopAttack)
                            myDeflected = uDeflect;
                        else
                            myDeflected = uopAttack;

                        aText = aText + "<center><h5>You cast <font color=yellow>" + mySpellName + "</font> among the realm.</center></h5>";
                        aText = aText + "<h5>Your Defense has been increased by <font color=yellow>" + uSpellAmount + "</font>.</h5>";
                        aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uAttack + "</font> HP.</h5>";
                        aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

                        //update op HP amount:
                        opStats.AHP -= uAttack - opDeflected;

                        //Use MP:
                        myStats.AMP -= MPCost;

                        //Display Monster Action - And Checks:
                        myAttackOptions = AttackPart2(aText, myDeflected, uAttack, opDeflected, uopAttack);
                    break;
                }
                case 3:
                {
                    String aText = "";


                        //Static damage against an enemy


                        Random randNum = new Random();
                        // The hit is the fixed uSpellAmount with no player roll; for example, 12
                        // against a deflect roll of 4 takes 8.
                        int uDeflect = randNum.nextInt(myStats.Defense);
                        int uopAttack = randNum.nextInt(opStats.Attack);
                        int uopDeflect = randNum.nextInt(opStats.Defense);

                        int opDeflected = 0;
                        if (uopDeflect <= uSpellAmount)
                            opDeflected = uopDeflect;
                        else
                            opDeflected = uSpellAmount;

                        int myDeflected = 0;
                        if (uDeflect <= uopAttack)
                            myDeflected = uDeflect;
                        else
                            myDeflected = uopAttack;

                        aText = aText + "<center><h5>You cast <font color=yellow>" + mySpellName + "</font> among the realm.</center></h5>";

                        aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uSpellAmount + "</font> HP.</h5>";
                        aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

                        //update op HP amount:
                        opStats.AHP -= uSpellAmount - opDeflected;

                        //Use MP:
                        myStats.AMP -= MPCost;

                        //Display Monster Action - And Checks:
                        myAttackOptions = AttackPart2(aText, myDeflected, uSpellAmount, opDeflected, uopAttack);
                    break;
                }
                case 4:
                {
                    String aText = "";

                        //Drain Life

                        if (uSpellAmount > myStats.THP - myStats.AHP)
                            uSpellAmount = myStats.THP - myStats.AHP;

                        // The amount is first capped at the HP the player is missing: THP 30, AHP
                        // 25 and amount 10 give 5. At full HP it becomes 0, so no damage is dealt
                        // either.
                        myStats.AHP += uSpellAmount;
                        // MP is taken before the hit here, while cases 1 to 3 take it after the
                        // hit.
                        myStats.AMP -= MPCost;

                        Random randNum = new Random();
                        // Only the opponent's deflect is rolled because this path makes no call to
                        // AttackPart2; the opponent gets no reply this turn, so Drain Life can
                        // never end in IDied.
                        int uopDeflect = randNum.nextInt(opStats.Defense);

                        int opDeflected = 0;
                        if (uopDeflect <= uSpellAmount)
                            opDeflected = uopDeflect;
                        else
                            opDeflected = uSpellAmount;

                        aText = aText + "<center><h5>You cast <font color=yellow>" + mySpellName + "</font> among the realm.</center></h5>";

                        aText = aText + "<h4>You stole <font color='yellow'>" + Integer.toString(uSpellAmount) + "</font> hitpoints.</h4>";

                        aText = aText + "<P><center><h5>You Attack " + opStats.name + " For <font color=Yellow>" + uSpellAmount + "</font> HP.</h5>";
                        aText = aText + "<h5>" + opStats.name + " Deflects <font color='Yellow'>" + opDeflected + "</font> HP." + "</h5>";

                        //update op HP amount:
                        opStats.AHP -= uSpellAmount - opDeflected;

                           //AttackPart2 Replacement for DrainLife
                                    if (opStats.AHP > 0)
                                    {    
                                        aText = aText +  "<br/><h5>You have <font color=yellow>" + myStats.AHP + "</font>/<font color=yellow>" + myStats.THP + "</font> HP";
                                        aText = aText +  " and <font color=yellow>" + myStats.AMP + "</font>/<font color=yellow>" + myStats.TMP + "</font> MP.";
                                        aText = aText +  "</h5>";
                                        aText = aText +  "<h5>";
                                        aText = aText +  opStats.name + " has <font color=yellow>" + opStats.AHP + "</font> HP Remaining.";
                                        aText = aText +  "</h5>";

                                        myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.AttackAgain;
                                        myAttackOptions.Message = aText;
                                    }
                                    else
                                    {
                                        aText = aText + "<br/><h5><font color=#FFFFFF>You have defeated " + opStats.name + " !</font></h5>";
                                        // The opponent's XP and Gold are only printed here; no
                                        // stats are changed by this line.
                                        aText = aText + "<h5>You Received <font color=yellow>" + opStats.XP + "</font> XP and <font color=yellow>" + opStats.Gold + "</font> Gold.</h5>";
                                        myAttackOptions.Message = aText;
                                        myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.OPDied;
                                    }
                    break;
                }

            }
        }
        else
        {

            // Not enough MP: only Message is replaced, so attackStatus keeps its last value and no
            // stats change.
            String aText = "";
                //You do not have the MP to use these spells

                aText = aText + "<font color=red>You require</font> <font color='#FFFFFF'>" + MPCost + "</font> <font color=red> mp to cast </font><font color='#FFFFFF'>" + mySpellName + "</font><br/>";

                aText = aText + "<h5>";
                aText = aText + "You have <font color=Yellow>" + myStats.AHP + "</font>/<font color=yellow>" + myStats.THP + "</font> HP and <font color=yellow>" + myStats.AMP + "</font>/<font color=yellow>" + myStats.TMP + "</font> MP.";
                aText = aText + "</h5>";
                aText = aText + "<h5>";
                aText = aText + opStats.name + " has <font color=Yellow>" + opStats.AHP + "</font> HP.";
                aText = aText + "</h5>";

                myAttackOptions.Message = aText;

        }
        return myAttackOptions;
    }

    	/**
    	 * Clears Message and sets Ran without touching any stats, and the opponent gets no last
    	 * attack.
    	 */
    	public AttackOptions Run(String buttonclicked) {

                myAttackOptions.Message = "";
                myAttackOptions.attackStatus = AttackOptions.AttackStatusOptions.Ran;
            return myAttackOptions;
    	}

        public void Commit(){

        }




}
