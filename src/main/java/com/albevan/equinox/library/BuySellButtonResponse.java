/*
 * Implemented by whoever receives a confirmed purchase or sale from BuySellAlertDialog: the
 * action, item name, sell amount and item cost.
 */
package com.albevan.equinox.library;

public interface BuySellButtonResponse {
    public void processButtonClick(String action, String itemname, int itemsellamount, int itemmincost);
}
