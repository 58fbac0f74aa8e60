/*
 * Holds one fighter's stats as public fields, which TravelBattle reads and changes in place turn
 * by turn.
 */
package com.albevan.equinox;

import java.io.Serializable;

public class TravelCharacter implements Serializable {
    public String name;
    /**
     * AHP is lowered by hits and raised by heals, which cap it at THP; below 1 after a
     * counterattack means defeat.
     */
    public int AHP;
    public int THP;
    public int Attack;
    public int Defense;
    /**
     * AMP pays spell costs and is checked against them; TMP is only shown beside it.
     */
    public int AMP;
    public int TMP;
    public int Gold;
    public int XP;
    public int Level;
    /**
     * Charges that PowerAttack, StealAttack and PrayerAttack each spend; at 0 or below that attack
     * becomes a plain one.
     */
    public int PowerAttacks;
    public int StealAttacks;
    public int PrayerAttacks;
    public int MonstersLeft;

    /**
     * Leaves MonstersLeft at 0, so SetupNextAttack with this character reports nothing.
     */
    public TravelCharacter(String Name, int aHP, int tHP, int attack, int defense, int aMP, int tMP, int gold, int xP, int level, int savedpoweratts, int savedstealatts, int savedprayeratts)
    {
        this.name = Name;
        this.AHP = aHP;
        this.THP = tHP;
        this.Attack = attack;
        this.Defense = defense;
        this.AMP = aMP;
        this.TMP = tMP;
        this.Gold = gold;
        this.XP = xP;
        this.Level = level;
        this.PowerAttacks = savedpoweratts;
        this.StealAttacks = savedstealatts;
        this.PrayerAttacks = savedprayeratts;
    }

    public TravelCharacter(String Name, int aHP, int tHP, int attack, int defense, int aMP, int tMP, int gold, int xP, int level, int savedpoweratts, int savedstealatts, int savedprayeratts, int monstersLeft)
    {
        this.name = Name;
        this.AHP = aHP;
        this.THP = tHP;
        this.Attack = attack;
        this.Defense = defense;
        this.AMP = aMP;
        this.TMP = tMP;
        this.Gold = gold;
        this.XP = xP;
        this.Level = level;
        this.PowerAttacks = savedpoweratts;
        this.StealAttacks = savedstealatts;
        this.PrayerAttacks = savedprayeratts;
        this.MonstersLeft = monstersLeft;
    }
}
