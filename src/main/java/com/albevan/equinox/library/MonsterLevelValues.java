/*
 * A plain holder for the five per-level monster multipliers that GlobalClass.getMonsterValue fills
 * from its table. The fields are public and also have getters and setters, so they can be read
 * either way.
 */
package com.albevan.equinox.library;

public class MonsterLevelValues {
    /**
     * All five are 0 until set. The defense pair is named getDefensMulitplier and
     * setDefensMulitpliere.
     */
    public int hitpointsMulitplier;
    public int attackMulitplier;
    public int defenseMulitplier;
    public int goldMulitplier;
    public int xpMulitplier;

    public int getHitpointsMulitplier() {
        return hitpointsMulitplier;
    }

    public void setHitpointsMulitplier(int hitpoints) {
        this.hitpointsMulitplier = hitpoints;
    }

    public int getAttackMulitplier() {
        return attackMulitplier;
    }

    public void setAttackMulitplier(int attack) {
        this.attackMulitplier = attack;
    }

    public int getDefensMulitplier() {
        return defenseMulitplier;
    }

    public void setDefensMulitpliere(int defense) {
        this.defenseMulitplier = defense;
    }

    public int getGoldMulitplier() {
        return goldMulitplier;
    }

    public void setGoldMulitplier(int gold) {
        this.goldMulitplier = gold;
    }

    public int getXpMulitplier() {
        return xpMulitplier;
    }

    public void setXpMulitplier(int xp) {
        this.xpMulitplier = xp;
    }

}
