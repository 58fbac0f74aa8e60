/*
 * Writes a character's online-list data to the Firebase Realtime Database along the path username,
 * then OnlineList, then character name. Both methods normalize the names the same way: the
 * username is uppercased, and the character name is trimmed and lowercased. A name typed in any
 * case therefore reaches the same node.
 */
package com.albevan.equinox.library;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class UpdateFirebaseUserLocation {

    FirebaseDatabase database;
    DatabaseReference mDatabaseReference;

    public UpdateFirebaseUserLocation(){
        database = FirebaseDatabase.getInstance();
        mDatabaseReference = database.getReference("");
    }

    /**
     * Sets only the location child and leaves the entry's other fields as they are. A null
     * username or charactername throws NullPointerException.
     */
    public void setUserLocation(String username, String charactername, String location ) {

        username = username.toUpperCase();
        charactername = charactername.trim().toLowerCase();

        mDatabaseReference.child(username).child("OnlineList").child(charactername).child("location").setValue(location);


    }

    public void InsertUpdate(String username, String charactername, OnlineList onlineList) {

        username = username.toUpperCase();
        charactername = charactername.trim().toLowerCase();

        // setValue replaces the entire entry node, including any location written earlier, with
        // the fields Firebase reads from the object's getters.
        mDatabaseReference.child(username).child("OnlineList").child(charactername).setValue(onlineList);

    }


}
