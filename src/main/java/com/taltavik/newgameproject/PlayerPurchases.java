/*
 * Keeps the player's skin and booster ownership and equip flags, booster counters and shop price
 * tables in static fields, and mirrors them to the string-keyed PrefsStore. Writes go through
 * saveValue, which skips any key listed in saveData. Reads in restoreAllState, loadStateFromPrefs
 * and loadPurchases fall back to the current field value when a key is missing. saveData is null
 * until resetSaveData runs, so that call has to come before any save and before loadPurchases.
 * Booster grants and count refreshes also update and persist BagInventory, while loadBoosterCosts
 * rebuilds boosterCosts from a per-level JSON table held by GameController.
 */
package com.taltavik.newgameproject;

import iap.BagInventory;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import org.json.JSONObject;

/**
 * All state is static, so every caller shares one copy, and none of it outlives the process unless
 * it is written through saveValue and read back by one of the load methods.
 */
public class PlayerPurchases {
    /**
     * Only slot 1 starts equipped. These initial values act as the defaults whenever the store has
     * no entry, because every load passes the current field value as the fallback.
     */
    public static boolean equippedBooster1 = true;
    public static boolean equippedBooster2 = false;
    public static boolean equippedBooster3 = false;
    public static boolean equippedBooster4 = false;
    public static boolean equippedBooster5 = false;
    public static boolean equippedBooster6 = false;
    public static boolean equippedBooster7 = false;
    public static boolean equippedBooster8 = false;
    public static boolean equippedBooster9 = false;
    public static boolean equippedBooster10 = false;


    /**
     * Slots 1 to 5 start owned, but loadBoosterCosts clears them once the level reaches the
     * free-booster cap. Slots 6 to 10 are set by grantBooster and can be cleared by
     * refreshBoosterCount, with slot 6 airstrike, 7 magnet, 8 shield, 9 laser and 10 drone.
     */
    public static boolean purchasedBooster1 = true;
    public static boolean purchasedBooster2 = true;
    public static boolean purchasedBooster3 = true;
    public static boolean purchasedBooster4 = true;
    public static boolean purchasedBooster5 = true;
    public static boolean purchasedBooster6 = false;
    public static boolean purchasedBooster7 = false;
    public static boolean purchasedBooster8 = false;
    public static boolean purchasedBooster9 = false;
    public static boolean purchasedBooster10 = false;


    /**
     * Stored under MagnetCount, AirstrikeCount, ShieldCount, DroneCount and LaserCount.
     * grantBooster and refreshBoosterCount change BagInventory rather than these fields.
     */
    public static int magnetCount = 0;
    public static int airstrikeCount = 0;
    public static int shieldCount = 0;
    public static int droneCount = 0;
    public static int laserCount = 0;


    /**
     * Skin 1 is the only skin owned from the start. grantSkin and revokeSkin change these flags in
     * memory only, so a later saveAllState is what makes a change stick.
     */
    public static boolean purchasedSkin1 = true;
    public static boolean purchasedSkin2 = false;
    public static boolean purchasedSkin3 = false;
    public static boolean purchasedSkin4 = false;
    public static boolean purchasedSkin5 = false;
    public static boolean purchasedSkin6 = false;
    public static boolean purchasedSkin7 = false;
    public static boolean purchasedSkin8 = false;
    public static boolean purchasedSkin9 = false;
    public static boolean purchasedSkin10 = false;
    public static boolean purchasedSkin11 = false;
    public static boolean purchasedSkin12 = false;
    public static boolean purchasedSkin13 = false;



    /**
     * Skin 1 starts equipped. These flags are stored under their own keys, separate from
     * currentSkin, which holds the profile id.
     */
    public static boolean equippedSkin1 = true;
    public static boolean equippedSkin2 = false;
    public static boolean equippedSkin3 = false;
    public static boolean equippedSkin4 = false;
    public static boolean equippedSkin5 = false;
    public static boolean equippedSkin6 = false;
    public static boolean equippedSkin7 = false;
    public static boolean equippedSkin8 = false;
    public static boolean equippedSkin9 = false;
    public static boolean equippedSkin10 = false;
    public static boolean equippedSkin11 = false;
    public static boolean equippedSkin12 = false;
    public static boolean equippedSkin13 = false;



    // Keys listed here are never written to the prefs store
    public static ObjectList saveData;



    /**
     * Replacing the list drops every earlier exclusion. This must run before saveValue,
     * saveValueIfAllowed or loadPurchases, because they call methods on saveData and would throw
     * NullPointerException while it is still null.
     */
    public static void resetSaveData() {

        saveData = new ObjectList();
    }

    /**
     * Only adds key to the exclusion list, so later saveValue and saveValueIfAllowed calls skip
     * it. Any value already in the prefs store is left in place and is still returned by reads.
     */
    public static void deleteSavedValue(String key) {

        saveData.add(key);
    }



    /**
     * Matches name case-insensitively, stores that slot's purchase flag as "true" and adds count
     * items to BagInventory under the lowercase name. Any other name changes nothing but still
     * reaches BagInventory.saveAll. A null name throws NullPointerException at the first
     * equalsIgnoreCase.
     */
    public static void grantBooster(String name, int count) {
        // Airstrike is tested on its own, ahead of the else-if chain. Because the names differ, at
        // most one branch runs for any input.
        if (name.equalsIgnoreCase("airstrike")){
            purchasedBooster6 = true;
            saveValue("PlayerBooster6Purchased", "true");
            BagInventory.addItems("airstrike", count);
        }
        if (name.equalsIgnoreCase("magnet")) {
            purchasedBooster7 = true;
            saveValue("PlayerBooster7Purchased", "true");
            BagInventory.addItems("magnet", count);
        } else if (name.equalsIgnoreCase("shield")) {
            purchasedBooster8 = true;
            saveValue("PlayerBooster8Purchased", "true");
            BagInventory.addItems("shield", count);
        } else if (name.equalsIgnoreCase("drone")) {
            purchasedBooster10 = true;
            saveValue("PlayerBooster10Purchased", "true");
            BagInventory.addItems("drone", count);
        } else if (name.equalsIgnoreCase("laser")) {
            purchasedBooster9 = true;
            saveValue("PlayerBooster9Purchased", "true");
            BagInventory.addItems("laser", count);
        }
        // Runs even when no name matched, so BagInventory is persisted after every call.
        BagInventory.saveAll();
    }


    /**
     * Shared write path for saveAllState, grantBooster and refreshBoosterCount. Values go in as
     * strings, so booleans come back through Boolean.parseBoolean and counts through
     * Integer.parseInt.
     */
    public static void saveValue(String key, String value) {

        if (!saveData.contains(key)) PrefsStore.putString(key, value);
    }

    /**
     * IDs outside 1 to 13 fall through the switch and change nothing. Nothing is written to the
     * prefs store here.
     */
    public static void revokeSkin(int skinID){
        switch (skinID) {
            case 1: purchasedSkin1 = false; break;
            case 2: purchasedSkin2 = false; break;
            case 3: purchasedSkin3 = false; break;
            case 4: purchasedSkin4 = false; break;
            case 5: purchasedSkin5 = false; break;
            case 6: purchasedSkin6 = false; break;
            case 7: purchasedSkin7 = false; break;
            case 8: purchasedSkin8 = false; break;
            case 9: purchasedSkin9 = false; break;
            case 10: purchasedSkin10 = false; break;
            case 11: purchasedSkin11 = false; break;
            case 12: purchasedSkin12 = false; break;
            case 13: purchasedSkin13 = false; break;
        }


    }

    /**
     * Sets the flag for IDs 1 to 13 and ignores others, leaving persistence to a later
     * saveAllState.
     */
    public static void grantSkin(int skinID){
        switch (skinID) {
            case 1: purchasedSkin1 = true; break;
            case 2: purchasedSkin2 = true; break;
            case 3: purchasedSkin3 = true; break;
            case 4: purchasedSkin4 = true; break;
            case 5: purchasedSkin5 = true; break;
            case 6: purchasedSkin6 = true; break;
            case 7: purchasedSkin7 = true; break;
            case 8: purchasedSkin8 = true; break;
            case 9: purchasedSkin9 = true; break;
            case 10: purchasedSkin10 = true; break;
            case 11: purchasedSkin11 = true; break;
            case 12: purchasedSkin12 = true; break;
            case 13: purchasedSkin13 = true; break;
        }
    }

    /**
     * Writes only when the key is not excluded and canSave is false. With canSave true the call
     * returns without writing.
     */
    public static void saveValueIfAllowed(String key, String value, boolean canSave) {

        if (!saveData.contains(key) && !canSave) PrefsStore.putString(key, value);
    }

    public static int defaultSkinIndex = 3;

    /**
     * Maps a 1-based slot id to the name used as a JSON key in loadBoosterCosts. The pairs 2/7,
     * 3/8, 4/9 and 5/10 give magnet, shield, laser and drone. Every other id, including 1, 6, 0
     * and anything above 10, falls through to airstrike. Example: id 9 gives laser, the same
     * booster purchasedBooster9 tracks.
     */
    public static String boosterIdToName(int id)
    {

        if (id == 2 || id == 7)
        {
            return "magnet";
        }

        if (id == 3 || id == 8)
        {
            return "shield";
        }

        if (id == 4 || id == 9)
        {
            return "laser";
        }

        if (id == 5 || id== 10)
        {
            return "drone";
        }

        return "airstrike";
    }



    /**
     * Each price is a base amount scaled by 0.3f and truncated by the int cast: 100 becomes 30,
     * 1000 becomes 300, 4500 becomes 1350. Thirteen entries, the same count as the skin flags.
     */
    public static int[] skinPrices = new int[] {(int) (100 * .3f) , (int) (1000 * .3f), (int) (3000 * .3f), (int) (4500 * .3f), (int) (5000 * .3f), (int) (6500 * .3f), (int) (7000 * .3f), (int) (8500 * .3f), (int) (9000 * .3f), (int) (10500 * .3f), (int) (12000 * .3f), (int) (13500 * .3f), (int) (14000 * .3f)};

    /**
     * Ten costs in slot order. Slots 1 to 5 cost 0 and slots 6 to 10 cost (int)(1000 * 0.3f) = 300
     * until loadBoosterCosts replaces the array.
     */
    public static int[] boosterCosts = new int[] {0, 0, 0, 0, 0, (int) (1 * 1000 * .3f), (int) (1 * 1000 * .3f), (int) (1 * 1000 * .3f), (int) (1 * 1000 * .3f), (int) (1 * 1000 * .3f)};

    public static int[] boosterCounts = new int[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,10,10,10,10,10,10};
    public static int[] boosterCaps = new int[] {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,10,10,10,10,10,10};


    /**
     * Rebuilds boosterCosts for the current level from GameController.boosterCostTable. Entry
     * levelIndex + 1 holds that level's prices and entry 0 holds the defaults, so at level index 0
     * the lookup reads entry 1. With the quick shop off, or below freeBoosterLevelCap, the method
     * returns at once, and slots 1 to 5 stay owned with their costs untouched.
     */
    public static void loadBoosterCosts()
    {
        if (!GameController.enableQuickshop || LevelManager.getCurrentLevel().getLevelIndex() < GameController.freeBoosterLevelCap)
        {
            return;
        }

        //Default
        purchasedBooster1 = false;
        purchasedBooster2 = false;
        purchasedBooster3 = false;
        purchasedBooster4 = false;
        purchasedBooster5 = false;

        // Slots 1 to 5 are already cleared in memory when this returns. A missing table therefore
        // leaves them unowned, with boosterCosts unchanged.
        if (GameController.boosterCostTable == null)
        {
            return;
        }

        // A null entry for this level sends the first slot to the default-entry branch below.
        JSONObject json = (JSONObject) GameController.boosterCostTable.get(LevelManager.getCurrentLevel().getLevelIndex() + 1);
        // Starting values before any JSON override: 0 for slots 1 to 5 and 1000 for slots 6 to 10,
        // without the 0.3f factor used in the field initializer. A slot whose key is never found
        // keeps these values.
        boosterCosts = new int[]{0, 0, 0, 0, 0, (int) (1 * 1000 ), (int) (1 * 1000 ), (int) (1 * 1000 ), (int) (1 * 1000 ), (int) (1 * 1000)};

        //If json has cost for this level
        for (int i = 0; i < 10; i++)
        {

            // Example: i = 5 is slot 6, which boosterIdToName calls airstrike, so a level value of
            // 150 is stored as 300.
            int multiplier = (i > 4) ? 2 : 1;   //purchased boosters priced twice as much

            if (json != null)
            {
                // A level entry that lacks the key keeps the reset value for that slot, and entry
                // 0 is not consulted in that case.
                if (json.has(boosterIdToName(i + 1)))
                {
                    try {
                        // Because names repeat across slots via boosterIdToName, one JSON key
                        // prices two slots. For example, "magnet" sets slot 1 at x1 and slot 6 at
                        // x2. A non-integer value leaves the previous cost and only prints the
                        // stack trace.
                        boosterCosts[i] = json.getInt(boosterIdToName(i + 1)) * multiplier;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            else
            {
                //Get default cost from json
                json = (JSONObject) GameController.boosterCostTable.get(0);
                // Values from entry 0 are stored as they are, without the multiplier. A null entry
                // or missing key keeps the reset value.
                if (json != null && json.has(boosterIdToName(i + 1))) {
                    try {
                        boosterCosts[i] = json.getInt(boosterIdToName(i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }




    }



    /**
     * If the stored skin-1 flag reads as anything other than true, the current in-memory state is
     * first written out with saveAllState(false). The fallback for that check is purchasedSkin1,
     * so an empty store with the default true flag skips the write. Unlike loadStateFromPrefs,
     * purchasedSkin1 itself is not read back, and currentSkin is applied without checking that the
     * skin is owned.
     */
    public static void restoreAllState() {

        if (!Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Purchased", purchasedSkin1 + "")))
            saveAllState(false);


        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
        // text reads as false, while a missing key keeps the field's current value.
        purchasedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Purchased", purchasedSkin2 + ""));
        purchasedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Purchased", purchasedSkin3 + ""));
        purchasedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Purchased", purchasedSkin4 + ""));
        purchasedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Purchased", purchasedSkin5 + ""));
        purchasedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Purchased", purchasedSkin6 + ""));
        purchasedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Purchased", purchasedSkin7 + ""));
        purchasedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Purchased", purchasedSkin8 + ""));
        purchasedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Purchased", purchasedSkin9 + ""));
        purchasedSkin10 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin10Purchased", purchasedSkin10 + ""));
        purchasedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Purchased", purchasedSkin11 + ""));
        purchasedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Purchased", purchasedSkin12 + ""));
        purchasedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Purchased", purchasedSkin13 + ""));


        equippedSkin1 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Equipped", equippedSkin1 + ""));
        equippedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Equipped", equippedSkin2 + ""));
        equippedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Equipped", equippedSkin3 + ""));
        equippedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Equipped", equippedSkin4 + ""));
        equippedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Equipped", equippedSkin5 + ""));
        equippedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Equipped", equippedSkin6 + ""));
        equippedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Equipped", equippedSkin7 + ""));
        equippedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Equipped", equippedSkin8 + ""));
        equippedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Equipped", equippedSkin9 + ""));
        equippedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Equipped", equippedSkin11 + ""));
        equippedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Equipped", equippedSkin12 + ""));
        equippedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Equipped", equippedSkin13 + ""));


        // All ten equip flags are read, but purchases are read only for slots 6 to 10, so slots 1
        // to 5 keep whatever ownership is in memory.
        equippedBooster1 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster1Equipped", equippedBooster1 + ""));
        equippedBooster2 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster2Equipped", equippedBooster2 + ""));
        equippedBooster3 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster3Equipped", equippedBooster3 + ""));
        equippedBooster4 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster4Equipped", equippedBooster4 + ""));
        equippedBooster5 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster5Equipped", equippedBooster5 + ""));
        equippedBooster6 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster6Equipped", equippedBooster6 + ""));
        equippedBooster7 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster7Equipped", equippedBooster7 + ""));
        equippedBooster8 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster8Equipped", equippedBooster8 + ""));
        equippedBooster9 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster9Equipped", equippedBooster9 + ""));
        equippedBooster10 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster10Equipped", equippedBooster10 + ""));


        purchasedBooster6 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster6Purchased", purchasedBooster6 + ""));
        purchasedBooster7 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster7Purchased", purchasedBooster7 + ""));
        purchasedBooster8 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster8Purchased", purchasedBooster8 + ""));
        purchasedBooster9 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster9Purchased", purchasedBooster9 + ""));
        purchasedBooster10 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster10Purchased", purchasedBooster10 + ""));


        // Integer.parseInt throws NumberFormatException if a stored count is not a plain integer.
        // That stops the load before the profile id and coins are read.
        magnetCount = Integer.parseInt(PrefsStore.getString("MagnetCount", magnetCount + ""));
        airstrikeCount = Integer.parseInt(PrefsStore.getString("AirstrikeCount", airstrikeCount + ""));
        shieldCount = Integer.parseInt(PrefsStore.getString("ShieldCount", shieldCount + ""));
        droneCount = Integer.parseInt(PrefsStore.getString("DroneCount", droneCount + ""));
        laserCount = Integer.parseInt(PrefsStore.getString("LaserCount", laserCount + ""));


        // The stored profile id wins when present. Otherwise the current id is set again
        // unchanged.
        PlayerProgress.setProfileId(PrefsStore.getString("currentSkin", PlayerProgress.getProfileId()));

        // The coin total is stored under CoinsCollected and pushed into GameStats.
        GameStats.setCoinCount(Integer.parseInt((PrefsStore.getString("CoinsCollected", GameStats.getCoinCount() + ""))));
    }
    /**
     * Case-insensitive lookup using the same name-to-slot pairing as grantBooster. Unknown names
     * return false, and a null id throws NullPointerException.
     */
    public static boolean isBoosterPurchased(String id)
    {
        if (id.equalsIgnoreCase("airstrike"))
        {
            return purchasedBooster6;
        }
        if (id.equalsIgnoreCase("magnet"))
        {
            return purchasedBooster7;
        }
        if (id.equalsIgnoreCase("shield"))
        {
            return purchasedBooster8;
        }
        if (id.equalsIgnoreCase("laser"))
        {
            return purchasedBooster9;
        }
        if (id.equalsIgnoreCase("drone"))
        {
            return purchasedBooster10;
        }

        return false;
    }
    /**
     * Reads skin, booster and counter state from the store, each with the current field as
     * fallback, then chooses the active profile. loadPurchases calls this on every run.
     */
    public static void loadStateFromPrefs() {

        purchasedSkin1 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Purchased", purchasedSkin1 + ""));
        purchasedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Purchased", purchasedSkin2 + ""));
        purchasedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Purchased", purchasedSkin3 + ""));
        purchasedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Purchased", purchasedSkin4 + ""));
        purchasedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Purchased", purchasedSkin5 + ""));
        purchasedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Purchased", purchasedSkin6 + ""));
        purchasedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Purchased", purchasedSkin7 + ""));
        purchasedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Purchased", purchasedSkin8 + ""));
        purchasedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Purchased", purchasedSkin9 + ""));
        purchasedSkin10 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin10Purchased", purchasedSkin10 + ""));
        purchasedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Purchased", purchasedSkin11 + ""));
        purchasedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Purchased", purchasedSkin12 + ""));
        purchasedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Purchased", purchasedSkin13 + ""));

        equippedSkin1 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Equipped", equippedSkin1 + ""));
        equippedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Equipped", equippedSkin2 + ""));
        equippedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Equipped", equippedSkin3 + ""));
        equippedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Equipped", equippedSkin4 + ""));
        equippedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Equipped", equippedSkin5 + ""));
        equippedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Equipped", equippedSkin6 + ""));
        equippedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Equipped", equippedSkin7 + ""));
        equippedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Equipped", equippedSkin8 + ""));
        equippedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Equipped", equippedSkin9 + ""));
        equippedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Equipped", equippedSkin11 + ""));
        equippedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Equipped", equippedSkin12 + ""));
        equippedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Equipped", equippedSkin13 + ""));


        equippedBooster1 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster1Equipped", equippedBooster1 + ""));
        equippedBooster2 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster2Equipped", equippedBooster2 + ""));
        equippedBooster3 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster3Equipped", equippedBooster3 + ""));
        equippedBooster4 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster4Equipped", equippedBooster4 + ""));
        equippedBooster5 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster5Equipped", equippedBooster5 + ""));
        equippedBooster6 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster6Equipped", equippedBooster6 + ""));
        equippedBooster7 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster7Equipped", equippedBooster7 + ""));
        equippedBooster8 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster8Equipped", equippedBooster8 + ""));
        equippedBooster9 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster9Equipped", equippedBooster9 + ""));
        equippedBooster10 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster10Equipped", equippedBooster10 + ""));


        purchasedBooster6 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster6Purchased", purchasedBooster6 + ""));
        purchasedBooster7 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster7Purchased", purchasedBooster7 + ""));
        purchasedBooster8 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster8Purchased", purchasedBooster8 + ""));
        purchasedBooster9 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster9Purchased", purchasedBooster9 + ""));
        purchasedBooster10 = Boolean.parseBoolean(PrefsStore.getString("PlayerBooster10Purchased", purchasedBooster10 + ""));


        magnetCount = Integer.parseInt(PrefsStore.getString("MagnetCount", magnetCount + ""));
        airstrikeCount = Integer.parseInt(PrefsStore.getString("AirstrikeCount", airstrikeCount + ""));
        shieldCount = Integer.parseInt(PrefsStore.getString("ShieldCount", shieldCount + ""));
        droneCount = Integer.parseInt(PrefsStore.getString("DroneCount", droneCount + ""));
        laserCount = Integer.parseInt(PrefsStore.getString("LaserCount", laserCount + ""));


        // Strips every "P" from the profile id and parses the rest, so "P4" checks
        // PlayerSkin4Purchased. A remainder that is not an integer throws NumberFormatException.
        int skinToCheck = Integer.parseInt(PlayerProgress.getProfileId().replace("P", ""));
        // This check reads the store rather than the in-memory flag and defaults to "false". A
        // skin whose purchase key was never written therefore counts as unowned, and the profile
        // falls back to P1. Otherwise the saved currentSkin is used, with the current id as
        // fallback.
        if (!Boolean.parseBoolean(PrefsStore.getString("PlayerSkin" + skinToCheck + "Purchased", "false"))) {
            PlayerProgress.setProfileId("P1");
        } else {
            PlayerProgress.setProfileId(PrefsStore.getString("currentSkin", PlayerProgress.getProfileId()));
        }
    }

    /**
     * Writes every flag, the five counters and the coin total as strings through saveValue, so
     * keys in saveData are skipped. currentSkin is written only when saveCurrentSkin is true.
     * restoreAllState and loadPurchases pass false, so the stored currentSkin they read afterwards
     * is not overwritten first.
     */
    public static void saveAllState(boolean saveCurrentSkin) {

        saveValue("PlayerSkin1Purchased", purchasedSkin1 + "");
        saveValue("PlayerSkin2Purchased", purchasedSkin2 + "");
        saveValue("PlayerSkin3Purchased", purchasedSkin3 + "");
        saveValue("PlayerSkin4Purchased", purchasedSkin4 + "");
        saveValue("PlayerSkin5Purchased", purchasedSkin5 + "");
        saveValue("PlayerSkin6Purchased", purchasedSkin6 + "");
        saveValue("PlayerSkin7Purchased", purchasedSkin7 + "");
        saveValue("PlayerSkin8Purchased", purchasedSkin8 + "");
        saveValue("PlayerSkin9Purchased", purchasedSkin9 + "");
        saveValue("PlayerSkin10Purchased", purchasedSkin10 + "");
        saveValue("PlayerSkin11Purchased", purchasedSkin11 + "");
        saveValue("PlayerSkin12Purchased", purchasedSkin12 + "");
        saveValue("PlayerSkin13Purchased", purchasedSkin13 + "");




        saveValue("PlayerSkin1Equipped", equippedSkin1 + "");
        saveValue("PlayerSkin2Equipped", equippedSkin2 + "");
        saveValue("PlayerSkin3Equipped", equippedSkin3 + "");
        saveValue("PlayerSkin4Equipped", equippedSkin4 + "");
        saveValue("PlayerSkin5Equipped", equippedSkin5 + "");
        saveValue("PlayerSkin6Equipped", equippedSkin6 + "");
        saveValue("PlayerSkin7Equipped", equippedSkin7 + "");
        saveValue("PlayerSkin8Equipped", equippedSkin8 + "");
        saveValue("PlayerSkin9Equipped", equippedSkin9 + "");
        saveValue("PlayerSkin10Equipped", equippedSkin10 + "");
        saveValue("PlayerSkin11Equipped", equippedSkin11 + "");
        saveValue("PlayerSkin12Equipped", equippedSkin12 + "");
        saveValue("PlayerSkin13Equipped", equippedSkin13 + "");



        saveValue("PlayerBooster1Equipped", equippedBooster1 + "");
        saveValue("PlayerBooster2Equipped", equippedBooster2 + "");
        saveValue("PlayerBooster3Equipped", equippedBooster3 + "");
        saveValue("PlayerBooster4Equipped", equippedBooster4 + "");
        saveValue("PlayerBooster5Equipped", equippedBooster5 + "");
        saveValue("PlayerBooster6Equipped", equippedBooster6 + "");
        saveValue("PlayerBooster7Equipped", equippedBooster7 + "");
        saveValue("PlayerBooster8Equipped", equippedBooster8 + "");
        saveValue("PlayerBooster9Equipped", equippedBooster9 + "");
        saveValue("PlayerBooster10Equipped", equippedBooster10 + "");

        saveValue("PlayerBooster1Purchased", purchasedBooster1 + "");
        saveValue("PlayerBooster2Purchased", purchasedBooster2 + "");
        saveValue("PlayerBooster3Purchased", purchasedBooster3 + "");
        saveValue("PlayerBooster4Purchased", purchasedBooster4 + "");
        saveValue("PlayerBooster5Purchased", purchasedBooster5 + "");
        saveValue("PlayerBooster6Purchased", purchasedBooster6 + "");
        saveValue("PlayerBooster7Purchased", purchasedBooster7 + "");
        saveValue("PlayerBooster8Purchased", purchasedBooster8 + "");
        saveValue("PlayerBooster9Purchased", purchasedBooster9 + "");
        saveValue("PlayerBooster10Purchased", purchasedBooster10 + "");

        saveValue("MagnetCount", magnetCount + "");
        saveValue("AirstrikeCount", airstrikeCount + "");
        saveValue("ShieldCount", shieldCount + "");
        saveValue("DroneCount", droneCount + "");
        saveValue("LaserCount", laserCount + "");

        if (saveCurrentSkin) saveValue("currentSkin", PlayerProgress.getProfileId() + "");
        saveValue("CoinsCollected", GameStats.getCoinCount() + "");
    }

    /**
     * Covers only the thirteen skin purchase flags, each passed to saveValueIfAllowed with canSave
     * set to true.
     */
    public static void saveSkinPurchases() {

        saveValueIfAllowed("PlayerSkin1Purchased", purchasedSkin1 + "", true);
        saveValueIfAllowed("PlayerSkin2Purchased", purchasedSkin2 + "", true);
        saveValueIfAllowed("PlayerSkin3Purchased", purchasedSkin3 + "", true);
        saveValueIfAllowed("PlayerSkin4Purchased", purchasedSkin4 + "", true);
        saveValueIfAllowed("PlayerSkin5Purchased", purchasedSkin5 + "", true);
        saveValueIfAllowed("PlayerSkin6Purchased", purchasedSkin6 + "", true);
        saveValueIfAllowed("PlayerSkin7Purchased", purchasedSkin7 + "", true);
        saveValueIfAllowed("PlayerSkin8Purchased", purchasedSkin8 + "", true);
        saveValueIfAllowed("PlayerSkin9Purchased", purchasedSkin9 + "", true);
        saveValueIfAllowed("PlayerSkin10Purchased", purchasedSkin10 + "", true);
        saveValueIfAllowed("PlayerSkin11Purchased", purchasedSkin11 + "", true);
        saveValueIfAllowed("PlayerSkin12Purchased", purchasedSkin12 + "", true);
        saveValueIfAllowed("PlayerSkin13Purchased", purchasedSkin13 + "", true);
    }

    /**
     * When exclusions are pending, the skin flags are synced first. If the stored skin-1 flag is
     * not true, saveAllState(false) writes the current state while the exclusions still block
     * their keys. The skin purchase and equip flags are then read back and saveData is emptied.
     * loadStateFromPrefs runs in every case.
     */
    public static void loadPurchases() {

        if (saveData.size() > 0) {
            if(!Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Purchased", purchasedSkin1+"")))
                saveAllState(false);
            purchasedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Purchased", purchasedSkin2+""));
            purchasedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Purchased", purchasedSkin3+""));
            purchasedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Purchased", purchasedSkin4+""));
            purchasedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Purchased", purchasedSkin5+""));
            purchasedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Purchased", purchasedSkin6+""));
            purchasedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Purchased", purchasedSkin7+""));
            purchasedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Purchased", purchasedSkin8+""));
            purchasedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Purchased", purchasedSkin9+""));
            purchasedSkin10 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin10Purchased", purchasedSkin10+""));
            purchasedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Purchased", purchasedSkin11+""));
            purchasedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Purchased", purchasedSkin12+""));
            purchasedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Purchased", purchasedSkin13+""));


            equippedSkin1 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin1Equipped", equippedSkin1 + ""));
            equippedSkin2 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin2Equipped", equippedSkin2 + ""));
            equippedSkin3 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin3Equipped", equippedSkin3 + ""));
            equippedSkin4 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin4Equipped", equippedSkin4 + ""));
            equippedSkin5 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin5Equipped", equippedSkin5 + ""));
            equippedSkin6 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin6Equipped", equippedSkin6 + ""));
            equippedSkin7 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin7Equipped", equippedSkin7 + ""));
            equippedSkin8 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin8Equipped", equippedSkin8 + ""));
            equippedSkin9 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin9Equipped", equippedSkin9 + ""));
            equippedSkin10 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin10Equipped", equippedSkin10 + ""));
            equippedSkin11 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin11Equipped", equippedSkin11 + ""));
            equippedSkin12 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin12Equipped", equippedSkin12 + ""));
            equippedSkin13 = Boolean.parseBoolean(PrefsStore.getString("PlayerSkin13Equipped", equippedSkin13 + ""));



            // Clearing lifts every exclusion, so from here on saveValue writes all keys again.
            saveData.clear();
        }


        // Re-reads the skin flags above together with boosters, counters and the active profile.
        loadStateFromPrefs();
    }



    /**
     * Reads the stored count under id + "_DynamicIapBoosterCount", defaulting to "0", and sets it
     * in BagInventory for the matching name. The prefs keys use id exactly as passed, while
     * matching ignores case, so "Magnet" reads Magnet_DynamicIapBoosterCount but updates magnet. A
     * non-numeric stored count throws NumberFormatException before anything changes.
     */
    public static void refreshBoosterCount(String id) {

        int count = Integer.parseInt(PrefsStore.getString(id + "_DynamicIapBoosterCount", "0"));
        if (id.equalsIgnoreCase("airstrike")){
            BagInventory.setCount("airstrike", count);
            // Ownership is revoked, and stored as "false", only when the count is 0 or less and
            // the subscription marker equals "true" exactly, case included. Without that marker
            // the flag stays set even at zero count.
            if (count <= 0 && PrefsStore.getString(id + "_purchaseWithSubscription", "false").equals("true")) {
                purchasedBooster6 = false;
                saveValue("PlayerBooster6Purchased", "false");
            }
        }

        if (id.equalsIgnoreCase("magnet")) {
            BagInventory.setCount("magnet", count);
            if (count <= 0 && PrefsStore.getString(id + "_purchaseWithSubscription", "false").equals("true")) {
                purchasedBooster7 = false;
                saveValue("PlayerBooster7Purchased", "false");
            }
        }

        if (id.equalsIgnoreCase("shield")) {
            BagInventory.setCount("shield", count);
            if (count <= 0 && PrefsStore.getString(id + "_purchaseWithSubscription", "false").equals("true")) {
                purchasedBooster8 = false;
                saveValue("PlayerBooster8Purchased", "false");
            }
        }

        if (id.equalsIgnoreCase("laser")) {
            BagInventory.setCount("laser", count);
            if (count <= 0 && PrefsStore.getString(id + "_purchaseWithSubscription", "false").equals("true")) {
                purchasedBooster9 = false;
                saveValue("PlayerBooster9Purchased", "false");
            }
        }

        if (id.equalsIgnoreCase("drone")) {
            BagInventory.setCount("drone", count);
            if (count <= 0 && PrefsStore.getString(id + "_purchaseWithSubscription", "false").equals("true")) {
                purchasedBooster10 = false;
                saveValue("PlayerBooster10Purchased", "false");
            }
        }
        // Persists BagInventory on every call, even when id matches none of the five names.
        BagInventory.saveAll();
    }
}
