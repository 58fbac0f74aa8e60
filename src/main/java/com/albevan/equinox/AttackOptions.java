/*
 * A Serializable holder that pairs a battle status from AttackStatusOptions with a message and a
 * battle type string.
 */
package com.albevan.equinox;

import java.io.Serializable;

public class AttackOptions implements Serializable {

    public enum AttackStatusOptions {
        AttackAgain,
        OPDied,
        IDied,
        StartAttack,
        Ran,
    }

    public AttackStatusOptions attackStatus;
    public String Message;
    public String BattleType;

}
