/*
 * A callback through which PlayerInfoAlertDialog passes the chosen player's details back when Yes
 * is pressed.
 */
package com.albevan.equinox.library;

public interface PlayerInfoButtonResponse {
    public void processButtonClick(String charactername, String level, String weapon, String armour, String attack, String defense, String msg);
}
