/*
 * Holds one attack-list row and loads every row from the local database table that the fragment
 * fills from the server. columnOne carries the sort order, columnTwo the character name and
 * columnThree the XP, with class and level kept separately for the info toast.
 */
package com.albevan.equinox;

import android.content.Context;
import android.database.Cursor;

import com.albevan.equinox.library.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class InnPlayerAttackListStringPair {
    private String columnOne;
    private String columnTwo;
    private String columnThree;
    private String characterClass;
    private String characterLevel;

    public InnPlayerAttackListStringPair(String col1, String col2, String col3, String charclass, String charlevel) {
        this.columnOne = col1;
        this.columnTwo = col2;
        this.columnThree = col3;
        this.characterClass = charclass;
        this.characterLevel = charlevel;
    }

    /**
     * Joins name, class and level with colons, for example "Name:Mage:12"; the adapter splits this
     * on ':' and takes parts 0 to 2.
     */
    public String getButtonValue() { return this.getColumnTwo() + ":" + this.characterClass + ":" + this.characterLevel; }

    public String getColumnOne() {
        return columnOne;
    }

    public void setColumnOne(String columnOne) {
        this.columnOne = columnOne;
    }

    public String getColumnTwo() {
        return columnTwo;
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

    /**
     * Reads the rows in the cursor's order. Any exception is printed and swallowed, so the result
     * may be partial or empty but is never null.
     */
    public static List<InnPlayerAttackListStringPair> getListData(Context ctx) {
        List<InnPlayerAttackListStringPair> list = new ArrayList<>();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
            dbHelper.getWritableDatabase();
            String SortOrder;
            String Charactername;
            String XP;
            String characterClass;
            String CharacterLevel;

            //get attack list entries
            Cursor cursor = dbHelper.getAttackListValues();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SortOrder = cursor.getString(cursor.getColumnIndex("SortOrder"));
                        Charactername = cursor.getString(cursor.getColumnIndex("Charactername"));
                        XP = cursor.getString(cursor.getColumnIndex("XP"));
                        characterClass = cursor.getString(cursor.getColumnIndex("Class"));
                        CharacterLevel = cursor.getString(cursor.getColumnIndex("Level"));
                        // The argument order fixes what the adapter relies on: the third value
                        // must be an XP string that it parses as an int.
                        list.add(new InnPlayerAttackListStringPair(SortOrder, Charactername, XP, characterClass, CharacterLevel));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
}
