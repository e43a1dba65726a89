/*
 * Keeps the player's equipped weapons in three static slot lists: primaries and pistols as Gun
 * objects, and melee as a plain name string. equipGun sorts a weapon by its shop item type (1
 * primary, 7 pistol, anything else melee). Primaries and pistols go to equipInSlot, which hands
 * the previous occupant to ShopManager.upgradeItemNow, places the new gun and passes its name to
 * ShopManager.collectItem. When isHQ is set, slot choices are written to prefs as comma-separated
 * names, and loadSavedList replays them. loadArmoury rebuilds the loadout and shop settings for a
 * game mode from a bundled JSON file. init or resetLoadout must run first, because the lists stay
 * null until one of them assigns them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GeometryUtil;
import app.store.ShopManager;
import app.store.GunWeapon;
import app.store.UpgradeStats;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.gun.Gun;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.currency.ItemAssets;
import app.currency.SideMissionManager;

public class ArmoryLoadout {

    /**
     * Gun per primary slot, with null marking an empty slot; resetLoadout sizes it to two slots.
     */
    public static ObjectList primaryGuns;
    /**
     * Gun per pistol slot; resetLoadout gives it a single null slot.
     */
    public static ObjectList pistolGuns;

    /**
     * Unlike the other two lists, this holds weapon names as String, and only index 0 is read.
     */
    public static ObjectList meleeGuns;

    /**
     * Every path that takes a weapon out of a slot routes its name through here.
     */
    public static void unloadGun(String gunName) {
        ShopManager.upgradeItemNow(gunName);
    }

    /**
     * Creates the lists with no slots at all, whereas resetLoadout pre-fills them with null slots.
     */
    public static void init() {
        primaryGuns = new ObjectList();
        pistolGuns = new ObjectList();
        meleeGuns = new ObjectList();
    }

    /**
     * Restores only primaries and pistols; resetLoadout reads the melee name from its own prefs
     * key.
     */
    public static void onLoadHook() {
        loadSavedList("savedPrimaryGunList1", primaryGuns);
        loadSavedList("savedPistolGun1", pistolGuns);
    }

    /**
     * Equips each gun named in the comma-separated prefs entry into the slot of its field, with
     * isHQ false so the entry is not written again. A blank field leaves its slot empty.
     */
    public static void loadSavedList(String savedList, ObjectList appropriateList) {
        // The field index becomes the slot number. The default " , " holds only blank fields, so
        // nothing is equipped when no loadout was saved.
        String[] itemsArray = GeometryUtil.split(PrefsStore.getString(savedList, " , "), ",");
        for (int i = 0; i < itemsArray.length; i++) {
            if (itemsArray[i].trim().length() > 0)
                equipInSlot(itemsArray[i], i, appropriateList, false);
        }
    }


    /**
     * Nothing happens when the list already reports containing the created gun. Otherwise the slot
     * is emptied, the new gun is stored through updateSavedList, and the new name is passed to
     * releaseGun.
     */
    public static void equipInSlot(String newGun, int slot, ObjectList appropriateList, boolean isHQ) {
        Gun gun = GunWeapon.createWeapon(newGun);
        if (!appropriateList.contains(gun)) {
            // The previous occupant is nulled out of its slot before its name is unloaded.
            if (appropriateList.get(slot) != null) {
                Gun onSlot = (Gun) appropriateList.get(slot);
                appropriateList.removeAt(slot);
                appropriateList.insert(slot, null);
                unloadGun(onSlot.gunName);
            }
            // The slot is cleared again on both paths, so updateSavedList always starts from a
            // null slot and the list size does not change.
            appropriateList.removeAt(slot);
            appropriateList.insert(slot, null);
            updateSavedList(slot, appropriateList, gun, isHQ);
            releaseGun(newGun);

        }
    }

    // Pistols always go into the first slot and are saved only when isHQ is set.
    public static void equipPistol(String newGun, int slot, boolean isHQ) {
        // The slot argument is ignored here: slot 0 is always passed on.
        equipInSlot(newGun, 0, pistolGuns, isHQ);
    }

    /**
     * The slot passes through unchanged, so it is also the field index rewritten in the saved
     * primary list.
     */
    public static void equipPrimary(String newGun, int slot, boolean isHQ) {
        equipInSlot(newGun, slot, primaryGuns, isHQ);
    }


    /**
     * Replaces the whole melee list with the one name and does not unload the previous melee;
     * equipGun does that before calling here.
     */
    public static void equipMelee(String newGun, boolean isHQ) {
        meleeGuns.clear();
        meleeGuns.add(newGun);

        releaseGun(newGun);

        if (isHQ)
            PrefsStore.putString("savedMeleeGunList1", newGun);
    }

    public static void equipGun(String newGun, int slot, boolean isHQ) {


        // Type 1 is a primary, type 7 a pistol, and any other type is treated as melee.
        int type = ShopManager.getItemType(newGun);

        if (type == 1) {
            equipPrimary(newGun, slot, isHQ);
        } else if (type == 7) {
            equipPistol(newGun, slot, isHQ);
        } else {

            // Both the melee name held by GadgetManager for the current player and the name in
            // melee slot 0 are unloaded before the new one replaces them. This needs
            // GameplayScreen.gameWorld to be set.
            ShopManager.upgradeItemNow(GadgetManager.getSavedMeleeGunList(GameplayScreen.gameWorld.getPlayer()));


            if (meleeGuns != null && meleeGuns.get(0) != null) {
                String onSlot = (String) meleeGuns.get(0);
                ShopManager.upgradeItemNow(onSlot);
            }


            equipMelee(newGun, isHQ);
        }

    }

    /**
     * Stores the melee name through GadgetManager, not under the savedMeleeGunList1 prefs key that
     * equipMelee writes.
     */
    public static void saveMeleeGun() {
        GadgetManager.saveMeleeGunList((String) meleeGuns.get(0), GameplayScreen.gameWorld.getPlayer());
    }

    /**
     * The prefs key follows the gun's item type: type 1 selects the primary key, and every other
     * type selects the pistol key.
     */
    public static void updateSavedList(int slot, ObjectList appropriateList, Gun gun, boolean isHQ) {
        String savedList = "savedPrimaryGunList1";

        if (ShopManager.getItemType(gun.gunName) != 1) {
            savedList = "savedPistolGun1";
        }

        // Each removeAt/insert pair keeps the list size and the later indexes fixed; the second
        // pair leaves the gun in the slot.
        appropriateList.removeAt(slot);
        appropriateList.insert(slot, null);

        appropriateList.removeAt(slot);
        appropriateList.insert(slot, gun);

        if (!isHQ)
            return;

        // Only the field at slot is replaced, and the fields are joined back with commas. With the
        // default " , " and slot 0 set to "m4", the stored value becomes "m4, ". The slot must
        // index an existing field.
        String savedLoadout = PrefsStore.getString(savedList, " , ");

        String[] itemsArray = GeometryUtil.split(savedLoadout, ",");
        itemsArray[slot] = "" + gun.gunName;

        String joined = "";
        for (int i = 0; i < itemsArray.length; i++) {
            joined += itemsArray[i];

            if (i != itemsArray.length - 1)
                joined += ",";
        }

        PrefsStore.putString(savedList, joined);
    }

    /**
     * The counter is compared with a limit that depends on the gun type and the current mode. Mode
     * 1001 uses the current level's power fields, and time-limited modes use the side-mission
     * config. Other modes use currentMode fields: secondaryItemId for pistols, cost for type 1,
     * and primaryItemId otherwise.
     */
    public static String getAmmoStatus(String gunName) {
        float current = ShopManager.getItemCounter(gunName);
        float limitNormal;


        if (ShopManager.getItemType(gunName) == 7) {
            if (LevelManager.currentMode.modeId == 1001) {
                int limitInteger = LevelManager.getCurrentLevel().pistolPower;
                limitNormal = limitInteger;
            } else if (LevelManager.currentMode.timeLimited) {
                limitNormal = SideMissionManager.unlockInfo.config.pistolPower;
            } else {
                int limitInteger = LevelManager.currentMode.secondaryItemId;
                limitNormal = limitInteger;
            }


        } else if (ShopManager.getItemType(gunName) == 1) {
            if (LevelManager.currentMode.modeId == 1001) {
                int limitInteger = LevelManager.getCurrentLevel().riflePower;
                limitNormal = limitInteger;
            } else if (LevelManager.currentMode.timeLimited) {
                limitNormal = SideMissionManager.unlockInfo.config.riflePower;
            } else {
                int limitInteger = LevelManager.currentMode.cost;
                limitNormal = limitInteger;
            }
        } else {
            if (LevelManager.currentMode.modeId == 1001) {
                int limitInteger = LevelManager.getCurrentLevel().meleePower;
                limitNormal = limitInteger;
            } else if (LevelManager.currentMode.timeLimited) {
                limitNormal = SideMissionManager.unlockInfo.config.meleePower;
            } else {
                int limitInteger = LevelManager.currentMode.primaryItemId;
                limitNormal = limitInteger;
            }
        }


        // With a limit of 16, counters up to 10 are "veryLow", up to about 14.5 are "low", and
        // higher counters are "ok".
        if (current <= limitNormal / 1.6f) {
            return "veryLow";
        } else if (current <= limitNormal / 1.1) {
            return "low";
        } else {
            return "ok";
        }
    }

    public static void releaseGun(String name) {
        ShopManager.collectItem(name);
    }

    /**
     * Returns null both for a slot past the end of the list and for an empty slot.
     */
    public static Gun getItemAt(ObjectList appropriateList, int slotNumber) {
        if (appropriateList.size() <= slotNumber)
            return null;
        return (Gun) appropriateList.get(slotNumber);
    }

    public static Gun getPistolAt(int slotNumber) {
        if (pistolGuns.size() <= slotNumber)
            return null;
        return (Gun) pistolGuns.get(slotNumber);
    }

    public static Gun getPrimaryAt(int slotNumber) {
        if (primaryGuns.size() <= slotNumber)
            return null;
        return (Gun) primaryGuns.get(slotNumber);
    }

    /**
     * The bitmap is loaded through ItemAssets by gun name on every call.
     */
    public static Bitmap getPistolBitmap(int slotNumber) {
        if (pistolGuns.size() <= slotNumber)
            return null;
        Gun gun = getItemAt(pistolGuns, slotNumber);
        if (gun != null)
            return ItemAssets.loadBitmap(gun.gunName);

        return null;
    }

    public static Bitmap getPrimaryBitmap(int slotNumber) {
        if (primaryGuns.size() <= slotNumber)
            return null;
        Gun gun = getItemAt(primaryGuns, slotNumber);
        if (gun != null)
            return ItemAssets.loadBitmap(gun.gunName);

        return null;
    }

    /**
     * Checks primary 0, primary 1, pistol 0, then melee, and returns the first weapon whose status
     * is "veryLow", or null when none is.
     */
    public static String getWeakestGun() {
        if (getPrimaryAt(0) != null && getAmmoStatus(getPrimaryAt(0).gunName).equals("veryLow"))
            return getPrimaryAt(0).gunName;
        else if (getPrimaryAt(1) != null && getAmmoStatus(getPrimaryAt(1).gunName).equals("veryLow"))
            return getPrimaryAt(1).gunName;
        else if (getPistolAt(0) != null && getAmmoStatus(getPistolAt(0).gunName).equals("veryLow"))
            return getPistolAt(0).gunName;
        else if (getMeleeGun() != null && getAmmoStatus(getMeleeGun()).equals("veryLow"))
            return getMeleeGun();
        else
            return null;
    }


    /**
     * There is no size check here, so the melee list must hold at least one entry.
     */
    public static String getMeleeGun() {
        return (String) meleeGuns.get(0);
    }

    /**
     * An empty pistol slot yields "", while getPrimaryName falls back to the text "Primary Gun".
     */
    public static String getPistolName(int slot) {
        if (pistolGuns.size() <= slot)
            return "";

        Gun gun = getItemAt(pistolGuns, slot);
        if (gun != null)
            return ShopManager.getItemName(gun.gunName);

        return "";
    }

    public static String getPrimaryName(int slot) {
        if (primaryGuns.size() <= slot)
            return "Primary Gun";

        Gun gun = getItemAt(primaryGuns, slot);
        if (gun != null)
            return ShopManager.getItemName(gun.gunName);

        return "Primary Gun";

    }

    /**
     * Releases every gun that was equipped before the lists are replaced. Two null placeholders are
     * added for the primary slots and one for the pistol slot, and the melee slot holds the saved name, which
     * defaults to "knife".
     */
    public static void resetLoadout() {
        releaseAll();

        primaryGuns = new ObjectList();
        pistolGuns = new ObjectList();
        meleeGuns = new ObjectList();

        primaryGuns.add(null);
        primaryGuns.add(null);
        pistolGuns.add(null);

        meleeGuns.add(PrefsStore.getString("savedMeleeGunList1", "knife"));

    }

    /**
     * For a melee type, only the name that GadgetManager holds for the player is unloaded;
     * meleeGuns itself is left as it was.
     */
    public static void removeGun(String gun) {
        int type = ShopManager.getItemType(gun);

        if (type == 1) {
            removeFromList(primaryGuns, gun);
        } else if (type == 7) {
            removeFromList(pistolGuns, gun);
        } else {

            ShopManager.upgradeItemNow(GadgetManager.getSavedMeleeGunList(GameplayScreen.gameWorld.getPlayer()));
        }
    }

    /**
     * The slot is found by indexOf on a freshly created weapon, then cleared, and the name is
     * unloaded.
     */
    public static void removeFromList(ObjectList appropriateList, String gun) {
        Gun weapon = GunWeapon.createWeapon(gun);
        if (weapon != null) {
            clearSlot(appropriateList, appropriateList.indexOf(weapon));
            ShopManager.upgradeItemNow(gun);
        }
    }


    /**
     * Removing and then inserting null empties the slot without shifting the other slots.
     */
    public static void clearSlot(ObjectList appropriateList, int slot) {
        appropriateList.removeAt(slot);
        appropriateList.insert(slot, null);
    }

    /**
     * Mode 1001 and time-limited modes only reset usable items. Modes 1004, 1008 and 1009 reset
     * usable items and then take the melee weapon, prices and lives from JSON. Every other mode
     * also rebuilds primaries and pistols from JSON.
     */
    public static void loadArmoury(int modeID) {
        if (modeID == 1001 || LevelManager.getSurvivalModeById(modeID).timeLimited) {
            LevelManager.resetUsableItemsWithAirstrike();
        } else {

            // The JSON entry is chosen by the mode's name.
            JsonValue armoury = (new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"))).get(LevelManager.getSurvivalModeName(modeID));

            if (modeID == 1004 || modeID == 1008 || modeID == 1009) {
                LevelManager.resetUsableItems();
            } else {

                JsonValue primaryGuns = armoury.get("primaryGun");
                JsonValue pistolGuns = armoury.get("pistolGun");

                resetLoadout();
                String gun;
                // Gun names are the JSON children's names (their keys), and the child index is
                // used as the slot. Pistols still land in slot 0 through equipPistol. Because isHQ
                // is false, the saved prefs lists are left untouched.
                for (int i = 0; i < primaryGuns.size; i++) {
                    gun = primaryGuns.get(i).name;
                    equipGun(gun, i, false);
                }

                for (int i = 0; i < pistolGuns.size; i++) {
                    gun = pistolGuns.get(i).name;
                    equipGun(gun, i, false);
                }
            }

            // The melee weapon is the name of the first child under "melee".
            equipMelee(armoury.get("melee").get(0).name, false);


            GadgetManager.clearPurchases(GameplayScreen.gameWorld.getPlayer());

            // Each multiplier is stored in JSON as a string and parsed here, so every one of these
            // keys must be present with a numeric value.
            ShopManager.setItemMultiplier("airstrike", Float.parseFloat(armoury.get("priceMultipliers").getString("airstrike")));
            ShopManager.setItemMultiplier("adrenaline", Float.parseFloat(armoury.get("priceMultipliers").getString("adrenaline")));

            ShopManager.setItemMultiplier(UpgradeStats.Pickups.lifeKey, Float.parseFloat(armoury.get("priceMultipliers").getString(UpgradeStats.Pickups.lifeKey)));
            ShopManager.setItemMultiplier(UpgradeStats.Pickups.bulletsKey, Float.parseFloat(armoury.get("priceMultipliers").getString(UpgradeStats.Pickups.bulletsKey)));

            ShopManager.setItemMultiplier("machineGunDrone", Float.parseFloat(armoury.get("priceMultipliers").getString("machineGunDrone")));
            ShopManager.setItemMultiplier("chaserDrone", Float.parseFloat(armoury.get("priceMultipliers").getString("chaserDrone")));
            ShopManager.setItemMultiplier("heavyDrone", Float.parseFloat(armoury.get("priceMultipliers").getString("heavyDrone")));

            // currentMode.extraCount is copied from PlayerProgress after the lives are set, so the
            // two match.
            PlayerProgress.setLives(Integer.parseInt(armoury.getString("defaultLives")));
            LevelManager.currentMode.extraCount = PlayerProgress.getLives();

        }
    }


    /**
     * Returns early before any list exists. Otherwise it unloads every non-null entry in all three
     * lists.
     */
    public static void releaseAll() {
        if (primaryGuns == null)
            return;

        for (int i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null)
                unloadGun(((Gun) primaryGuns.get(i)).gunName);
        }
        for (int i = 0; i < pistolGuns.size(); i++) {
            if (pistolGuns.get(i) != null)
                unloadGun(((Gun) pistolGuns.get(i)).gunName);
        }
        for (int i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null)
                unloadGun((String) meleeGuns.get(i));
        }
    }
}
