/*
 * Holds game state shared across the app's screens in one Application object: gold, level, attack
 * cost, character class, gear, names, and lists of spells and characters, each read and written
 * through plain getters and setters. Android creates this object once per process, and its
 * constructor saves it in a static field so getContext can hand it to code that has no Context of
 * its own. getMonsterValue is a separate lookup that turns a monster level into a new
 * MonsterLevelValues. None of this state is saved here, so it lasts only as long as the process.
 */
package com.albevan.equinox.library;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GlobalClass extends Application
{
    /**
     * A boxed Long, so getMyGoldOnHand returns null until setMyGoldOnHand has been called, and
     * unboxing that null into a long throws NullPointerException.
     */
    private Long myGoldOnHand;
    private int myLevel;
    private int opAttackCost;

    private String userClass;
    private String userWeapon;
    private String userArmour;
    private String opname;
    private String username;

    /**
     * Starts as an empty list, so callers get an empty list rather than null before setUserSpells
     * runs. The setter swaps in the caller's own list object and the getter returns that same
     * object, so a change made through either reference shows up in both.
     */
    private List<String> userSpells = new ArrayList<String>();

    /**
     * Follows the same rules as userSpells: it is empty until setCharacter replaces it, and
     * getCharacters returns the held list itself.
     */
    private List<String> characters = new ArrayList<String>();

    /**
     * Set by the constructor when Android creates the application, and null before then, so
     * getContext returns null if it is called that early.
     */
    private static GlobalClass instance;

    /**
     * Android calls this public no-argument constructor itself when the process starts, so it must
     * keep that shape. Each call overwrites instance.
     */
    public GlobalClass()
    {
        instance = this;
    }

    ApplicationModes currentApplicationMode = ApplicationModes.Online;

    private enum ApplicationModes
    {
        Online, Offline
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    public Long getMyGoldOnHand() {
        return myGoldOnHand;
    }

    public void setMyGoldOnHand(Long myGoldOnHand) {
        this.myGoldOnHand = myGoldOnHand;
    }

    public int getMyLevel() {
        return myLevel;
    }

    public void setMyLevel(int myLevel) {
        this.myLevel = myLevel;
    }

    public int getOpAttackCost() {
        return opAttackCost;
    }

    public void setOpAttackCost(int opAttackCost) {
        this.opAttackCost = opAttackCost;
    }

    /**
     * Returns the saved application object as a Context, which lives as long as the process rather
     * than as long as any one screen.
     */
    public static Context getContext(){
        return instance;
    }

    /**
     * Looks up a monster's stats for its level in a fixed table covering levels 1 to 25 and packs
     * them into a new MonsterLevelValues. In every row, hitpoints, gold and xp are equal, while
     * defense and attack grow more slowly. For example, level 7 gives hitpoints 12, defense 6,
     * attack 8, gold 12 and xp 12.
     */
    public MonsterLevelValues getMonsterValue(int level) {

        MonsterLevelValues myValues = new MonsterLevelValues();

        int hitpoints;
        int attack;
        int defense;
        int gold;
        int xp;

        switch (level) {
            case 1:
                hitpoints = 1;
                defense = 1;
                attack = 1;
                gold = 1;
                xp = 1;
                break;
            case 2:
                hitpoints = 1;
                defense = 1;
                attack = 1;
                gold = 1;
                xp = 1;
                break;
            case 3:
                hitpoints = 2;
                defense = 1;
                attack = 1;
                gold = 2;
                xp = 2;
                break;
            case 4:
                hitpoints = 5;
                defense = 1;
                attack = 2;
                gold = 5;
                xp = 5;
                break;
            case 5:
                hitpoints = 7;
                defense = 4;
                attack = 4;
                gold = 7;
                xp = 7;
                break;
            case 6:
                hitpoints = 9;
                defense = 4;
                attack = 6;
                gold = 9;
                xp = 9;
                break;
            case 7:
                hitpoints = 12;
                defense = 6;
                attack = 8;
                gold = 12;
                xp = 12;
                break;
            case 8:
                hitpoints = 15;
                defense = 9;
                attack = 10;
                gold = 15;
                xp = 15;
                break;
            case 9:
                hitpoints = 20;
                defense = 12;
                attack = 16;
                gold = 20;
                xp = 20;
                break;
            case 10:
                hitpoints = 25;
                defense = 17;
                attack = 20;
                gold = 25;
                xp = 25;
                break;
            case 11:
                hitpoints = 35;
                defense = 20;
                attack = 24;
                gold = 35;
                xp = 35;
                break;
            case 12:
                hitpoints = 40;
                defense = 26;
                attack = 30;
                gold = 40;
                xp = 40;
                break;
            case 13:
                hitpoints = 50;
                defense = 35;
                attack = 40;
                gold = 50;
                xp = 50;
                break;
            case 14:
                hitpoints = 65;
                defense = 45;
                attack = 50;
                gold = 65;
                xp = 65;
                break;
            case 15:
                hitpoints = 90;
                defense = 60;
                attack = 70;
                gold = 90;
                xp = 90;
                break;
            case 16:
                hitpoints = 110;
                defense = 65;
                attack = 80;
                gold = 110;
                xp = 110;
                break;
            case 17:
                hitpoints = 120;
                defense = 80;
                attack = 100;
                gold = 120;
                xp = 120;
                break;
            case 18:
                hitpoints = 130;
                defense = 115;
                attack = 120;
                gold = 130;
                xp = 130;
                break;
            case 19:
                hitpoints = 150;
                defense = 120;
                attack = 130;
                gold = 150;
                xp = 150;
                break;
            case 20:
                hitpoints = 180;
                defense = 125;
                attack = 140;
                gold = 180;
                xp = 180;
                break;
            case 21:
                hitpoints = 210;
                defense = 145;
                attack = 155;
                gold = 210;
                xp = 210;
                break;
            case 22:
                hitpoints = 240;
                defense = 165;
                attack = 170;
                gold = 240;
                xp = 240;
                break;
            case 23:
                hitpoints = 270;
                defense = 170;
                attack = 180;
                gold = 270;
                xp = 270;
                break;
            case 24:
                hitpoints = 300;
                defense = 195;
                attack = 200;
                gold = 300;
                xp = 300;
                break;
            case 25:
                hitpoints = 330;
                defense = 200;
                attack = 220;
                gold = 330;
                xp = 330;
                break;
            // Catches zero, negative levels and anything above 25. These get every value set to 1,
            // the same as levels 1 and 2, so a monster beyond the table is as weak as a level 1
            // one.
            default:
                hitpoints = 1;
                defense = 1;
                attack = 1;
                gold = 1;
                xp = 1;
                break;
        }

        // Every branch, including default, assigns all five locals, which is what lets the
        // compiler accept these reads. The defense value goes in through setDefensMulitpliere.
        myValues.setHitpointsMulitplier(hitpoints);
        myValues.setAttackMulitplier(attack);
        myValues.setDefensMulitpliere(defense);
        myValues.setGoldMulitplier(gold);
        myValues.setXpMulitplier(xp);

        return myValues;

    }

    public String getUserClass(){return userClass;}
    public void setUserClass(String userClass) {this.userClass = userClass;}

    public String getUserWeapon() {
        return userWeapon;
    }

    public void setUserWeapon(String userWeapon) {
        this.userWeapon = userWeapon;
    }

    public String getUserArmour() {
        return userArmour;
    }

    public void setUserArmour(String userArmour) {
        this.userArmour = userArmour;
    }

    public String getUsername(){return username;}
    public void setUsername(String username){this.username = username;}

    public String getOPName() {
        return opname;
    }
    public void setOPName(String opname) {
        this.opname = opname;
    }

    public void setUserSpells(List<String> userSpells){this.userSpells = userSpells;}
    public List<String> getUserSpells(){
        return userSpells;
    }

    public void setCharacter(List<String> characters){this.characters = characters;}
    public List<String> getCharacters(){return  characters;}
 }
