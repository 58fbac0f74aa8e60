/*
 * Builds and holds the rows of a game shop list: each row carries an item name, a cost text, a
 * stat text, a BUY or SELL action, and the power and MP values that the info tap needs. Four
 * static loaders each read one cursor from the shared DatabaseHelper, turn each row into a
 * ShopStringPair and return the list. The spell loaders drop spells whose cost rounds to zero and
 * spells already known, while the gear loaders mark the item matching the current one SELL and all
 * others BUY. Any exception is printed and the rows built so far are returned, so callers never
 * get null.
 */
package com.albevan.equinox;

import android.content.Context;
import android.database.Cursor;

import com.albevan.equinox.library.DatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopStringPair {
    /**
     * Item name shown as the row's link text; it is also the first part of both adapter tags.
     */
    private String columnOne;
    /**
     * Cost text; the adapter parses it with Integer.parseInt when the action button is tapped, so
     * it must be whole-number text.
     */
    private String columnTwo;
    /**
     * Stat text (damage, attack or defense); every loader also copies the same value into power.
     */
    private String columnThree;
    /**
     * Action label, "BUY" or "SELL" in every loader; it is shown on the row's button and passed
     * back on tap.
     */
    private String BuySell;
    private String power;
    /**
     * Spell MP cost as text; the gear loaders always set "0".
     */
    private String mpRequired;

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getMpRequired() {
        return mpRequired;
    }

    public void setMpRequired(String mpRequired) {
        this.mpRequired = mpRequired;
    }

    public ShopStringPair(String columnOne, String columnTwo, String columnThree, String BuySell, String power, String mpRequired) {
        this.columnOne = columnOne;
        this.columnTwo = columnTwo;
        this.columnThree = columnThree;
        this.BuySell = BuySell;
        this.power = power;
        this.mpRequired = mpRequired;
    }
    public String getColumnOne() {
        return columnOne;
    }

    public void setColumnOne(String columnOne) {
        this.columnOne = columnOne;
    }

    public String getColumnTwo() {
        return columnTwo;
    }
    /**
     * Joins name, power and MP with colons, e.g. "Fire Ball", "12" and "5" give "Fire Ball:12:5";
     * the adapter splits this on ":" and reads three parts, so none of the values may contain a
     * colon.
     */
    public String getButtonValue(){
        String btnValue = (columnOne + ":"+power + ":"+mpRequired);
        return btnValue;
    }

    public void setColumnTwo(String columnTwo) {
        this.columnTwo = columnTwo;
    }

    public String getColumnThree() {
        return columnThree;
    }

    public void setColumnThree(String columnThree) {
        this.columnThree = columnThree;
    }

    public String getBuySell() {
        return BuySell;
    }

    public void setBuySell(String BuySell) {
        this.BuySell = BuySell;
    }

    public static List<ShopStringPair> getPriestListData(Context con, String className, List<String> currentMagicSpells) {
        List<ShopStringPair> shopStringPairList = new ArrayList<ShopStringPair>();
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(con);
            db.getWritableDatabase();
            // The cursor is closed in the finally block below whether or not a row fails.
            Cursor spells = db.getPriestList();
            try {
                if (spells != null) {
                    if (spells.moveToFirst()) {
                        do {
                            String name = spells.getString(spells.getColumnIndex("Name"));
                            Double cost = spells.getDouble(spells.getColumnIndex("Cost"));
                            String damage = spells.getString(spells.getColumnIndex("Damage"));
                            String mp_required = spells.getString(spells.getColumnIndex("MP_Required"));
                            // Underscores in stored names become spaces, e.g. "Fire_Ball" becomes
                            // "Fire Ball"; the known-spell check below compares this spaced form
                            // case-sensitively, since List.contains uses equals.
                            String spellName = name.replace("_", " ");
                            // "##0" formats the cost as a whole number with no decimals or
                            // grouping, using DecimalFormat's default half-even rounding: 150.0
                            // gives "150", 0.4 and 0.5 both give "0", and 2.5 gives "2".
                            DecimalFormat df = new DecimalFormat("##0");
                            String cost_formatted = df.format(cost);
                            // A spell whose cost rounds to "0" is never offered, nor is one the
                            // player already has.
                            if (!(cost_formatted.equalsIgnoreCase("0")) && !(currentMagicSpells.contains(spellName))) {
                                // Damage fills both the stat column and power; the cost is the
                                // rounded text, so it parses as an int at tap time.
                                shopStringPairList.add(new ShopStringPair(spellName, cost_formatted, damage, "BUY", damage, mp_required));
                            }
                        } while (spells.moveToNext());
                    }
                }
            } catch (Exception e) {
                // The rows gathered before the failure are kept and still returned.
                e.printStackTrace();
            } finally {
                if (spells != null) {
                    spells.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopStringPairList;
    }

    /**
     * Same steps as the priest loader, read from db.getMageList().
     */
    public static List<ShopStringPair> getMageListData(Context con, String className, List<String> currentMagicSpells) {
        List<ShopStringPair> shopStringPairList = new ArrayList<ShopStringPair>();
        try{
            DatabaseHelper db = DatabaseHelper.getInstance(con);
            db.getWritableDatabase();
            Cursor spells = db.getMageList();
            try {
                if (spells != null) {
                    if (spells.moveToFirst()) {
                        do {
                            String name = spells.getString(spells.getColumnIndex("Name"));
                            Double cost = spells.getDouble(spells.getColumnIndex("Cost"));
                            String damage = spells.getString(spells.getColumnIndex("Damage"));
                            String mp_required = spells.getString(spells.getColumnIndex("MP_Required"));
                            String spellName = name.replace("_", " ");
                            DecimalFormat df = new DecimalFormat("##0");
                            String cost_formatted = df.format(cost);
                            if(!(cost_formatted.equalsIgnoreCase("0")) && !(currentMagicSpells.contains(spellName))){
                                shopStringPairList.add(new ShopStringPair(spellName, cost_formatted, damage, "BUY",damage, mp_required));
                            }
                        } while (spells.moveToNext());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (spells != null) {
                    spells.close();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return shopStringPairList;
    }

    /**
     * Every weapon row for the class is kept; the one whose name matches currentWeapon ignoring
     * case gets SELL, the rest BUY, and MP is fixed at "0".
     */
    public static List<ShopStringPair> getWeaponsListData(Context con, String className, String currentWeapon) {
        List<ShopStringPair> shopStringPairList = new ArrayList<ShopStringPair>();
        try{
            DatabaseHelper db = DatabaseHelper.getInstance(con);
            db.getWritableDatabase();
            Cursor weapons = db.getWeaponsList(className);
            try {
                if (weapons != null) {
                    if (weapons.moveToFirst()) {
                        do {
                            String name = weapons.getString(weapons.getColumnIndex("Name"));
                            // Cost is taken as stored text with no rounding, unlike the spell
                            // loaders.
                            String cost = weapons.getString(weapons.getColumnIndex("Cost"));
                            String attack = weapons.getString(weapons.getColumnIndex("Attack"));
                            // Case-insensitive match, so "sword" equals "Sword"; a null
                            // currentWeapon matches nothing, and if two rows share the name both
                            // get SELL.
                            if (name.equalsIgnoreCase(currentWeapon)){
                                shopStringPairList.add(new ShopStringPair(name, cost, attack, "SELL", attack, "0"));
                            } else {
                                shopStringPairList.add(new ShopStringPair(name, cost, attack, "BUY", attack, "0"));
                            }
                        } while (weapons.moveToNext());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return shopStringPairList;
    }

    /**
     * Same steps as the weapons loader over db.getArmoursList(className), with Defense as the
     * stat.
     */
    public static List<ShopStringPair> getArmoursListData(Context con, String className, String currentArmour) {
        List<ShopStringPair> shopStringPairList = new ArrayList<ShopStringPair>();
        try{
            DatabaseHelper db = DatabaseHelper.getInstance(con);
            db.getWritableDatabase();
            Cursor armours = db.getArmoursList(className);
            try {
                if (armours != null) {
                    if (armours.moveToFirst()) {
                        do {
                            String name = armours.getString(armours.getColumnIndex("Name"));
                            String cost = armours.getString(armours.getColumnIndex("Cost"));
                            String defense = armours.getString(armours.getColumnIndex("Defense"));
                            if (name.equalsIgnoreCase(currentArmour)){
                                shopStringPairList.add(new ShopStringPair(name, cost, defense, "SELL",defense, "0"));
                            } else {
                                shopStringPairList.add(new ShopStringPair(name, cost, defense, "BUY", defense, "0"));
                            }
                        } while (armours.moveToNext());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return shopStringPairList;
    }
}
