/*
 * One character's entry in an online list, holding a name, XP and a location.
 * UpdateFirebaseUserLocation writes instances of it whole under a character's node.
 */
package com.albevan.equinox.library;

public class OnlineList {

    private String Charactername;
    private float XP;
    private String Location;

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getCharactername() {
        return Charactername;
    }

    public void setCharactername(String charactername) {
        Charactername = charactername;
    }

    public float getXP() {
        return XP;
    }

    public void setXP(float XP) {
        this.XP = XP;
    }

    public OnlineList(String charactername, float XP, String location) {
        this.Charactername = charactername;
        this.XP = XP;
        this.Location = location;
    }

    /**
     * Firebase's object mapping needs a public no-argument constructor to rebuild an instance when
     * it reads one back.
     */
    public OnlineList() {
    }
}
