/*
 * Turns JSON from the server into plain string lists for the app's adapters: spell objects become
 * id#name entries, and character arrays become their elements in order.
 */
package com.albevan.equinox.library;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * The player's spells as "id#name" entries, one for each key of the server's object.
     */
    public static List<String> getSpellsList(JSONObject spells) throws JSONException {
        List<String> list = new ArrayList<String>();
        // Entries follow the JSONObject's key order, which need not match the server's order; for
        // example {"Ice_Bolt_I":"Ice Bolt I"} gives "Ice_Bolt_I#Ice Bolt I".
        Iterator<String> keys = spells.keys();
        while (keys.hasNext()) {
            String id = keys.next();
            list.add(id + "#" + spells.getString(id));
        }
        return list;
    }

    public static List<String> getCharactersList(JSONArray characters) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < characters.length(); i++) {
            // One entry per array element, in array order.
            list.add(characters.getString(i));
        }
        return list;
    }
}
