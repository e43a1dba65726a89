package com.taltavik.newgameproject;

import com.taltavik.localization.LocalizationManager;

/**
 * Localizes the result-screen captions once, when the class is first initialised, so later
 * language changes are not picked up. Only the purchased and equipped labels skip localization.
 */
public class ResultStrings {
    public static String victoryTitle = LocalizationManager.localize("VICTORY");
    public static String coinsCollectedLabel = LocalizationManager.localize("Coins Collected") + " ";
    public static String defeatedTitle = LocalizationManager.localize("DEFEATED");
    public static String purchasedLabel = "Purchased";
    public static String equippedLabel = "Equipped";
    public static String emptyText = "";
    public static String enemiesKilledLabel = LocalizationManager.localize("Enemies Killed") + " ";
}
