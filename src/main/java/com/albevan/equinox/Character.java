/*
 * Serializable holder of one character's stats, filled by one of three constructors that set
 * different subsets of fields. Fields a constructor does not assign keep Java defaults: 0 for
 * numbers and null for nothing here, since every constructor sets name. Gold and XP are floats;
 * all other stats are ints.
 */
package com.albevan.equinox;

import java.io.Serializable;

public class Character implements Serializable  {
    public String name;
    public int AHP;
    public int THP;
    public int Attack;
    public int Defense;
    public float Gold;
    public float XP;
    public int AMP;
    public int TMP;
    public int Level;
    public int PowerAttacks;
    public int StealAttacks;
    public int PrayerAttacks;
    public int ForestFights;

    /**
     * Sets everything except ForestFights, which stays 0.
     */
    public Character(String name, int AHP, int THP, int Attack, int Defense, int AMP, int TMP, float Gold, float XP, int Level, int PowerAttacks, int StealAttacks, int PrayerAttacks) {
        this.name = name;
        this.AHP = AHP;
        this.THP = THP;
        this.Attack = Attack;
        this.Defense = Defense;
        this.AMP = AMP;
        this.TMP = TMP;
        this.Gold = Gold;
        this.XP = XP;
        this.Level = Level;
        this.PowerAttacks = PowerAttacks;
        this.StealAttacks = StealAttacks;
        this.PrayerAttacks = PrayerAttacks;
    }

    /**
     * Same as the previous constructor, with ForestFights also assigned.
     */
    public Character(String name, int AHP, int THP, int Attack, int Defense, int AMP, int TMP, float Gold, float XP, int Level, int PowerAttacks, int StealAttacks, int PrayerAttacks, int ForestFights) {
        this.name = name;
        this.AHP = AHP;
        this.THP = THP;
        this.Attack = Attack;
        this.Defense = Defense;
        this.AMP = AMP;
        this.TMP = TMP;
        this.Gold = Gold;
        this.XP = XP;
        this.Level = Level;
        this.PowerAttacks = PowerAttacks;
        this.StealAttacks = StealAttacks;
        this.PrayerAttacks = PrayerAttacks;
        this.ForestFights = ForestFights;
    }

    /**
     * Sets only name, hit points, attack, defense, gold and XP. AMP, TMP, Level, the three attack
     * counts and ForestFights stay 0.
     */
    public Character(String name, int AHP, int THP, int Attack, int Defense, float Gold, float XP) {
        this.name = name;
        this.AHP = AHP;
        this.THP = THP;
        this.Attack = Attack;
        this.Defense = Defense;
        this.Gold = Gold;
        this.XP = XP;
    }

}
