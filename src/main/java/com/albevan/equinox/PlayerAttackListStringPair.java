/*
 * Row model for the attack list, plus the loader that builds the rows from the local attack list
 * table filled by PlayerAttackListFragment. Each row holds the sort order, character name and XP
 * shown in the three columns, and class and level used for the info toast.
 */
package com.albevan.equinox;

import android.content.Context;
import android.database.Cursor;

import com.albevan.equinox.library.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerAttackListStringPair {
    private String columnOne;
    private String columnTwo;
    private String columnThree;
    private String characterClass;
    private String characterLevel;


    public PlayerAttackListStringPair(String columnOne, String columnTwo, String columnThree, String characterClass, String characterLevel) {
        this.columnOne = columnOne;
        this.columnTwo = columnTwo;
        this.columnThree = columnThree;
        this.characterClass = characterClass;
        this.characterLevel = characterLevel;

    }

    /**
     * Joins name, class and level with colons, e.g. "Rook:Mage:12"; the adapter splits this on ":"
     * and reads exactly three parts.
     */
    public String getButtonValue(){
        return getColumnTwo() + ":" + characterClass +":"+ characterLevel;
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
     * Reads every stored row in cursor order. It returns an empty list when the table is empty and
     * a partial or empty list if reading fails, since the exception is printed but not thrown. The
     * cursor is closed in finally on every path.
     */
    public static List<PlayerAttackListStringPair> getListData(Context ctx) {
        List<PlayerAttackListStringPair> list = new ArrayList<PlayerAttackListStringPair>();
        Cursor cursor = null;

        try{
            DatabaseHelper db = DatabaseHelper.getInstance(ctx);
            db.getWritableDatabase();
            cursor = db.getAttackListValues();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    //Get Values from cursor
                    String sortOrder = cursor.getString(cursor.getColumnIndex("SortOrder"));
                    String characterName = cursor.getString(cursor.getColumnIndex("Charactername"));
                    String xp = cursor.getString(cursor.getColumnIndex("XP"));
                    String characterclass = cursor.getString(cursor.getColumnIndex("Class"));
                    String characterLevel = cursor.getString(cursor.getColumnIndex("Level"));

                    // Argument order sets the columns: sort order as column one, name as column
                    // two, XP as column three.
                    PlayerAttackListStringPair ma = new PlayerAttackListStringPair(sortOrder, characterName, xp, characterclass, characterLevel);

                    list.add(ma);

                } while (cursor.moveToNext());
            }

        }catch(Exception ex){

             ex.printStackTrace();

        }finally{
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
