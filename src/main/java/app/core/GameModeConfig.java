/*
 * Describes one game mode chosen by its numeric id. The constructor calls configure, which fills
 * the name, cost, flags and default weapons from a switch. applyConfig is called later: for the
 * ids it lists it resolves the actual item, guns and special from ShopManager, falling back to the
 * defaults, and it then sets the shared maxCount.
 */
package app.core;

import com.taltavik.newgameproject.GameController;

import app.store.ShopManager;

public class GameModeConfig {

    public static void reset() {
    }

    public int modeId;
    public String modeName;
    public String specialDefault;
    public String primaryGunDefault;
    public String secondaryGunDefault;
    public int primaryItemId;
    public int secondaryItemId;
    public String itemDefault;
    public int cost;
    /**
     * Static, so it is shared by every mode; the last applyConfig call sets it for all of them.
     */
    public static int maxCount;
    public int extraCount;
    public String item;
    public String primaryGun;
    public String secondaryGun;
    public boolean timeLimited = false;
    public boolean locked = false;
    public String special;



    public GameModeConfig(int id) {
        modeId = id;
        configure();
    }

    public void configure() {
        // An id not listed leaves every field at its Java default, so modeName is null and the
        // cost is 0. Ids 1005, 1006 and 1007 are the time-limited modes; 1001 sets only a name.
        switch (modeId) {
            case 1002:
                modeName = "Saviour";
                specialDefault = "bat";
                primaryGunDefault = "laserGun";
                secondaryGunDefault = "plasmaGun";
                break;
            case 1001:
                modeName = "Story";
                break;
            case 1004:
                modeName = "Mercenary";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
            case 1006:
                modeName = "SURVIVE WAVE";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timeLimited = true;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
            case 1005:
                modeName = "BOSS FIGHT";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timeLimited = true;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
            case 1007:
                modeName = "TIME ATTACK";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timeLimited = true;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
            case 1008:
                modeName = "BossRush";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timeLimited = false;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
            case 1009:
                modeName = "TimeAttack";
                cost = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                specialDefault = "bat";
                primaryGunDefault = "wideGun";
                secondaryGunDefault = "machineGun5";
                break;
        }
    }

    /**
     * Item and special are looked up by the item ids, and both guns by cost. Each null answer from
     * ShopManager is replaced by the matching default from configure, so configure must have run
     * first.
     */
    public void resolveItems() {
        item = ShopManager.getItem(primaryItemId);
        if (item == null) item = itemDefault;
        primaryGun = ShopManager.getPrimaryGun(cost);
        if (primaryGun == null) primaryGun = primaryGunDefault;
        secondaryGun = ShopManager.getSecondaryGun(cost);
        if (secondaryGun == null) secondaryGun = secondaryGunDefault;
        special = ShopManager.getSpecial(secondaryItemId);
        if (special == null) special = specialDefault;
    }

    /**
     * Ids 1002 and 1004 to 1009 resolve their items; 1001 and unlisted ids keep whatever was
     * already set. maxCount is set for every id: 99999, or 3 in debug mode.
     */
    public void applyConfig() {
        switch (modeId) {
            case 1002:
                resolveItems();
                break;
            case 1001:
                break;
            case 1004:
                resolveItems();
                break;
            case 1009:
                resolveItems();
                break;
            case 1005:
                resolveItems();
                break;
            case 1006:
                resolveItems();
                break;
            case 1007:
                resolveItems();
                break;
            case 1008:
                resolveItems();
                break;
        }
        maxCount = 99999;
        if (GameController.isDebugMode) {
            maxCount = 3;
        }
    }

    @Override
    public String toString() {
        // Null for an id that configure doesn't recognise.
        return modeName;
    }

}
