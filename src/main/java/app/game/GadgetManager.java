/*
 * Keeps each player's gadget counts and held guns in static per-player state, keyed by player id,
 * with a shared default state used for a null owner and handed to the first player that initPlayer
 * registers. The static methods look the state up through getState and forward to
 * PlayerGadgetState. That state holds the held and previous gun plus three gun lists (primary,
 * secondary, tertiary), which pushObject and setHeld keep to one gun each. Gadget counts are keyed
 * by hashed gadget names, raised through addGadgetCount, spent by purchaseGadget and mirrored to
 * PrefsStore by saveGadgetCount. initPlayer registers a player's state, and the per-player methods
 * expect it to have run.
 */
package app.game;

import animation.entity.SkeletonAsset;
import app.common.KeyValueMap;
import app.common.LinkedKeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.drone.ChaserDrone;
import app.drone.HeavyDrone;
import app.drone.MachineGunDrone;
import app.gun.Gun;
import app.gun.MachineGun;
import app.screens3.GameplayScreen;
import app.store.GunWeapon;
import app.store.PackManager;
import app.store.PurchaseHelper;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GadgetManager {

    /**
     * Bitmap icons per type, filled by loadIcons from paths under the player images folder.
     */
    public static KeyValueMap bitmapCache = new KeyValueMap();
    /**
     * Serves calls with a null owner and becomes the first registered player's state; resetAll and
     * clearAllState act only on it.
     */
    public static PlayerGadgetState defaultState;
    /**
     * Player id to PlayerGadgetState. initialize replaces the whole map, dropping every earlier
     * player's state.
     */
    public static KeyValueMap statesByPlayerId;
    /**
     * WeaponEntity per type, built by loadIcons from a skeleton drawn at scale 0.13.
     */
    public static KeyValueMap iconCache = new KeyValueMap();

    // The shared state exists from the start, before menus or the first level read it.
    static {
        initialize();
    }

    /**
     * Ends the use of the held gun and switches back to previousObject through swapHeld.
     * previousObject is dereferenced unchecked, so setCurrentObject or initPlayer must have set
     * it.
     */
    public static void dropHeldObject(EnemyEntity playerOwner) {
        if (getState(playerOwner).heldObject != null) getState(playerOwner).heldObject.onRemove();
        Gun previous = getState(playerOwner).previousObject;
        previous.syncDamage();
        setActiveObject(previous, playerOwner);
    }

    /**
     * Goes through setHeld, which also files the gun into a free list slot; setActiveObject only
     * switches to it.
     */
    public static void equipObject(Gun weapon, EnemyEntity playerOwner) {
        getState(playerOwner).setHeld(weapon, playerOwner);
    }

    /**
     * Empties the in-memory counts only; the values stored in PrefsStore stay.
     */
    public static void clearPurchases(EnemyEntity playerOwner) {
        getState(playerOwner).counts.clear();
    }

    /**
     * Maps the five known gadget ids to preference keys. Modes other than 1001 that are not
     * time-limited get the mode id appended, so each keeps its own count. Example: Airstrike with
     * count 2 in untimed mode 3 stores "2" under current_airstrike_3; in mode 1001 or a timed mode
     * it goes under current_airstrike. loadGadgetCounts reads only the unsuffixed keys.
     */
    public static void saveGadgetCount(int gadgetID, int count) {
        String key = null;
        String value = count + "";

        if (gadgetID == UpgradeStats.Pickups.Adrenaline.typeId) {
            key = "current_adrenaline";
        } else if (gadgetID == UpgradeStats.Pickups.Airstrike.typeId) {
            key = "current_airstrike";
        } else if (gadgetID == UpgradeStats.Pickups.MachineGunDrone.typeId) {
            key = "current_MachineGunDrone";
        } else if (gadgetID == UpgradeStats.Pickups.ChaserDrone.typeId) {
            key = "current_ChaserDrone";
        } else if (gadgetID == UpgradeStats.Pickups.HeavyDrone.typeId) {
            key = "current_HeavyDrone";
        }

        if (LevelManager.currentMode != null && 1001 != LevelManager.currentMode.modeId && !LevelManager.currentMode.timeLimited) {
            key = key + "_" + LevelManager.currentMode.modeId; // mode-specific key, e.g. current_adrenaline_3
        }

        PrefsStore.putString(key, value);
    }

    /**
     * The preference key is the same for every owner, so the last call wins on disk while each
     * state keeps its own copy.
     */
    public static void saveMeleeGunList(String list, EnemyEntity playerOwner) {
        getState(playerOwner).savedMeleeList = list;
        PrefsStore.putString("savedMeleeGunList1", list);
    }

    /**
     * Sets only the gun that dropHeldObject returns to; the held gun does not change.
     */
    public static void setCurrentObject(Gun weapon, EnemyEntity playerOwner) {
        getState(playerOwner).previousObject = weapon;
    }

    /**
     * The three select methods forward to selectPrimary, selectSecondary and selectTertiary, which
     * choose the target list.
     */
    public static void selectNextHeld(EnemyEntity playerOwner) {
        getState(playerOwner).selectPrimary(playerOwner);
    }

    public static void selectPreviousHeld(EnemyEntity playerOwner) {
        getState(playerOwner).selectSecondary(playerOwner);
    }

    public static void selectAlternateHeld(EnemyEntity playerOwner) {
        getState(playerOwner).selectTertiary(playerOwner);
    }

    /**
     * Switches without touching the lists, unlike equipObject; the state must already hold a gun.
     */
    public static void setActiveObject(Gun weapon, EnemyEntity playerOwner) {
        getState(playerOwner).swapHeld(weapon, playerOwner);
    }


    /**
     * The new default state is not put in the map here; initPlayer does that for the first player.
     */
    public static void initialize() {
        statesByPlayerId = new KeyValueMap();
        defaultState = new PlayerGadgetState();
    }

    /**
     * Spends one use of a gadget when the owner has any. It raises the lifetime total, spawns the
     * gadget's effect, and lowers the count only when that spawn succeeds, then stores and
     * persists the count. With no stock it asks PurchaseHelper for a cost instead, except in mode
     * 1001 on the level whose index equals Level.instanceCount.
     */
    public static void purchaseGadget(int gadgetID, EnemyEntity playerOwner) {
        int count = 0;
        if (getState(playerOwner).counts.containsKey(gadgetID)) {
            count = (int) getState(playerOwner).counts.get((gadgetID));
        }
        if (count > 0) {
            // The total grows on every use attempt with stock, even when the spawn below fails and
            // the count stays.
            PlayerProgress.gadgetsPurchased++;
            PrefsStore.putString("total_gadgets_purchased", PlayerProgress.gadgetsPurchased + "");

            // Equality, not a threshold, so the pack event fires at the twelfth use only.
            if (PlayerProgress.gadgetsPurchased == 12) {
                PackManager.triggerEvent("EVENT_UTILITY_PACK");
            }

            if (gadgetID == UpgradeStats.Pickups.Adrenaline.typeId) {
                // Adrenaline is spent only when useAdrenaline reports true.
                if (playerOwner.useAdrenaline()) count--;
            } else if (gadgetID == UpgradeStats.Pickups.Airstrike.typeId) {
                long currentTimeMillis = PlatformService2.getCurrentTimeMillis();
                // A plane spawns when the screen id is 500 and over 1300 ms passed since the last
                // attempt, or, on any screen, when no attempt is recorded yet (lastUseTime 0).
                // Example: last attempt at 10000 ms and now 11000 ms gives 1000, so no plane.
                if ((GameManager.currentCanvas.screenId == 500) && (currentTimeMillis - getState(playerOwner).lastUseTime > 1300) || getState(playerOwner).lastUseTime == 0) {
                    AirStrikePlane p = new AirStrikePlane(GameplayScreen.gameWorld.getActivePlayer());
                    EntitySpawner.addEntityNamed(com.taltavik.gamemanager.LevelManager.getInstance(), p, null);
                    count--;
                }
                // Every attempt moves the timestamp, spawned or not, so repeated presses inside
                // 1300 ms keep restarting the wait.
                getState(playerOwner).lastUseTime = currentTimeMillis;
            } else if (gadgetID == UpgradeStats.Pickups.ChaserDrone.typeId) {
                // Each drone is spent only when its spawn reports success: true, or a non-null
                // drone.
                if (ChaserDrone.spawnChaser(GameplayScreen.gameWorld.getActivePlayer())) count--;
            } else if (gadgetID == UpgradeStats.Pickups.MachineGunDrone.typeId) {
                if (MachineGunDrone.create(GameplayScreen.gameWorld.getActivePlayer()) != null) count--;
            } else if (gadgetID == UpgradeStats.Pickups.HeavyDrone.typeId) {
                if (HeavyDrone.spawnHeavy(GameplayScreen.gameWorld.getActivePlayer())) count--;
            }
            // Written back and persisted even when the count did not change.
            getState(playerOwner).counts.put(gadgetID, count);
            saveGadgetCount(gadgetID, count);
        } else {
            if (LevelManager.currentMode.modeId == 1001 && LevelManager.getCurrentLevel().getLevelIndex() == Level.instanceCount) {
                // no purchase call here
            } else {
                // The gadget's cached name picks the product; life, adrenaline and airstrike
                // switch to an in-game variant, e.g. "airstrike" becomes "airstrikeInGame".
                String gadget = PlatformService2.getCachedString(gadgetID);
                if (gadget.equals(UpgradeStats.Pickups.lifeKey) || gadget.equals("adrenaline") || gadget.equals("airstrike")) {
                    gadget = gadget + "InGame";
                }
                PurchaseHelper.getCost(gadget, 100, 0);
            }
        }
    }

    /**
     * Each add wrapper gives a fixed name to addGadgetByName, which hashes it into the id that
     * keys the counts; getGadgetCountByName uses the same hash.
     */
    public static void addAdrenaline(int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetByName("adrenaline", count, saveToDisk, playerOwner);
    }

    public static void addAirstrike(int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetByName("airstrike", count, saveToDisk, playerOwner);
    }

    public static void addChaserDrone(int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetByName("chaserDrone", count, saveToDisk, playerOwner);
    }

    public static void addHeavyDrone(int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetByName("heavyDrone", count, saveToDisk, playerOwner);
    }

    public static void addMachineGunDrone(int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetByName("machineGunDrone", count, saveToDisk, playerOwner);
    }

    public static void addToInventory(Gun weapon, EnemyEntity playerOwner) {
        getState(playerOwner).pushObject(weapon);
    }

    /**
     * Adds to the existing count (0 when absent), stores the sum and persists it. Example:
     * existing 2 and count 3 leave 5 in the map and "5" in PrefsStore; a negative count lowers it.
     */
    public static void addGadgetCount(int gadgetID, int count, boolean saveToDisk, EnemyEntity playerOwner) {
        PlayerGadgetState state = getState(playerOwner);
        int existing = 0;
        if (state.counts.containsKey(gadgetID)) {
            existing = (int) state.counts.get(gadgetID);
        }
        int newCount = existing + count;
        state.counts.put(gadgetID, newCount);
        saveGadgetCount(gadgetID, newCount);
    }

    public static void addGadgetByName(String gadgetName, int count, boolean saveToDisk, EnemyEntity playerOwner) {
        addGadgetCount(PlatformService2.hashString(gadgetName), count, saveToDisk, playerOwner);
    }

    /**
     * Empties the three gun lists; the held and previous guns stay set.
     */
    public static void clearQueues(EnemyEntity playerOwner) {
        getState(playerOwner).clearLists();
    }

    /**
     * Picks the gun that follows the held one in the list cycle; see updateSelection.
     */
    public static void resolveActiveObject(EnemyEntity playerOwner) {
        getState(playerOwner).updateSelection(playerOwner);
    }

    /**
     * Yields 0 for a gadget that has no entry yet.
     */
    public static int getGadgetCount(int gadgetID, EnemyEntity playerOwner) {
        int count = 0;
        if (getState(playerOwner).counts.containsKey(gadgetID))
            count = ((int) getState(playerOwner).counts.get((gadgetID)));
        return count;
    }

    public static int getGadgetCountByName(String gadgetName, EnemyEntity playerOwner) {
        return getGadgetCount(PlatformService2.hashString(gadgetName), playerOwner);
    }

    public static Gun getCurrentObject(EnemyEntity playerOwner) {
        return getState(playerOwner).heldObject;
    }

    public static String getSavedMeleeGunList(EnemyEntity playerOwner) {
        return getState(playerOwner).savedMeleeList;
    }

    /**
     * Returns the gun under the first key of the given map.
     */
    public static Gun findObject(KeyValueMap weaponMap, EnemyEntity playerOwner) {
        return getState(playerOwner).findObject(weaponMap);
    }

    /**
     * A null owner maps to defaultState; any other owner is looked up by playerId in the map
     * initPlayer fills.
     */
    public static PlayerGadgetState getState(EnemyEntity playerOwner) {
        if (playerOwner == null) return defaultState;
        return (PlayerGadgetState) statesByPlayerId.get((playerOwner.playerId));
    }

    /**
     * Returns the live primary map, so changes to it change the state; resetLists later swaps in a
     * new map.
     */
    public static LinkedKeyValueMap getHeldList(EnemyEntity playerOwner) {
        return getState(playerOwner).primaryList;
    }

    /**
     * Rebuilds counts from the unsuffixed preference keys, each defaulting to "1", so a fresh
     * install starts with one of every gadget. addGadgetCount persists again, so the loaded values
     * are written straight back. Integer.parseInt throws NumberFormatException on a non-numeric
     * stored value.
     */
    public static void loadGadgetCounts(EnemyEntity playerOwner) {
        clearPurchases(playerOwner);
        addAdrenaline(Integer.parseInt(PrefsStore.getString("current_adrenaline", "1")), true, playerOwner);
        addChaserDrone(Integer.parseInt(PrefsStore.getString("current_ChaserDrone", "1")), true, playerOwner);
        addHeavyDrone(Integer.parseInt(PrefsStore.getString("current_HeavyDrone", "1")), false, playerOwner);
        addMachineGunDrone(Integer.parseInt(PrefsStore.getString("current_MachineGunDrone", "1")), true, playerOwner);
        addAirstrike(Integer.parseInt(PrefsStore.getString("current_airstrike", "1")), true, playerOwner);
    }

    /**
     * Either path may be null to skip filling that cache.
     */
    public static void loadIcons(int type, String skeletonPath, String bitmapPath) {
        if (skeletonPath != null)
            iconCache.put(type, new WeaponEntity(new SkeletonAsset(skeletonPath, 0.13f)));
        if (bitmapPath != null) {
            Bitmap icon = new Bitmap("Images/GameObjects/Player/" + bitmapPath);
            bitmapCache.put(type, icon);
        }
    }

    /**
     * The player holds its equipped gun from the start: the loadout's first primary gun, else its
     * pistol, else the machine gun every player starts with; the gun's bullet pool is made first.
     * The loadout names the guns; the player holds the live ones of those names, as a view change
     * drops the shared instances. The first is the primary held list's; the loadout's other guns,
     * their pools made too, fill the secondary and tertiary lists, so the player can change to them.
     */
    public static void onSpawn(EnemyEntity playerOwner) {
        Gun gun = ArmoryLoadout.primaryGuns == null ? null : ArmoryLoadout.getPrimaryAt(0);
        if (gun == null && ArmoryLoadout.pistolGuns != null) gun = ArmoryLoadout.getPistolAt(0);
        Gun held = gun;
        // held keeps the loadout instance so the loop can skip it by identity; the player holds a
        // fresh instance made by name.
        gun = gun == null ? MachineGun.create(playerOwner) : GunWeapon.createWeapon(gun.gunName);
        // Putting the gun in the primary list first makes setHeld find its gunId there, so it is
        // not filed again in the secondary slot.
        addToInventory(gun, playerOwner);
        // Each other loadout gun is made fresh and goes through equipObject, which fills the
        // secondary and then the tertiary slot and briefly holds it.
        for (ObjectList guns : new ObjectList[] {ArmoryLoadout.primaryGuns, ArmoryLoadout.pistolGuns}) {
            for (int i = 0; guns != null && i < guns.size(); i++) {
                Gun other = (Gun) guns.get(i);
                if (other == null || other == held) continue;
                other = GunWeapon.createWeapon(other.gunName);
                GunWeapon.playWeaponSfx(other.gunName);
                equipObject(other, playerOwner);
            }
        }
        // Equipped last so the chosen gun, not one of the loop's guns, ends up held.
        GunWeapon.playWeaponSfx(gun.gunName);
        equipObject(gun, playerOwner);
    }

    /**
     * Adding 0 to an absent gadget creates its entry and persists "0"; a gadget with stock is left
     * alone.
     */
    public static void grantStarterGadgets(EnemyEntity playerOwner) {
        if (getGadgetCount(UpgradeStats.Pickups.Adrenaline.typeId, playerOwner) == 0) {
            addAdrenaline(0, true, playerOwner);
        }
        if (getGadgetCount(UpgradeStats.Pickups.Airstrike.typeId, playerOwner) == 0) {
            addAirstrike(0, true, playerOwner);
        }
    }

    /**
     * Gives the default state new lists and counts, then reloads its counts from PrefsStore.
     */
    public static void resetAll() {
        defaultState.resetLists();
        loadGadgetCounts(null);
    }

    /**
     * Clears only the default state's lists.
     */
    public static void clearAllState() {
        clearQueues(null);
    }

    /**
     * The first player takes over the shared default state with whatever it already holds. Each
     * later player gets a fresh state, a new machine gun, a primary gun and starter gadgets;
     * counts come from PrefsStore only in mode 1001, so other modes start from empty counts plus
     * the 0 entries that grantStarterGadgets adds. Both paths end in onSpawn.
     */
    public static void initPlayer(EnemyEntity playerOwner) {
        if (statesByPlayerId.size() == 0) {
            statesByPlayerId.put(playerOwner.playerId, defaultState);
        } else {
            PlayerGadgetState state = new PlayerGadgetState();
            state.resetLists();

            statesByPlayerId.put(playerOwner.playerId, state);
            clearQueues(playerOwner);
            // The state must be in the map before these calls, since each looks it up by the
            // owner's playerId.
            Gun gun = MachineGun.create(playerOwner);
            Gun.initGun(gun, playerOwner);
            addToInventory(getState(playerOwner).previousObject, playerOwner);
            ArmoryLoadout.saveMeleeGun();

            if (LevelManager.currentMode != null && LevelManager.currentMode.modeId == 1001) {
                loadGadgetCounts(playerOwner);
            }

            grantStarterGadgets(playerOwner);
        }
        getState(playerOwner);
        onSpawn(playerOwner);
    }

    /**
     * Gun lists and gadget counts of one player.
     */
    public static class PlayerGadgetState {
        public Gun heldObject = null;
        public Gun previousObject = null;
        public String savedMeleeList;
        /**
         * Time in ms of the last airstrike attempt; 0 means none yet.
         */
        public long lastUseTime;
        /**
         * Gadget id (a name hash) to its count.
         */
        public LinkedKeyValueMap counts = new LinkedKeyValueMap();

        public LinkedKeyValueMap primaryList = new LinkedKeyValueMap();
        public LinkedKeyValueMap secondaryList = new LinkedKeyValueMap();
        public LinkedKeyValueMap tertiaryList = new LinkedKeyValueMap();

        public ObjectList primaryQueue = new ObjectList();
        public ObjectList secondaryQueue = new ObjectList();

        /**
         * Drops the first key before adding, so the primary list keeps one gun. Example: primary
         * {A}, push B, giving {B}.
         */
        public void pushObject(Gun weapon) {
            if (primaryList.size() >= 1) {
                ObjectCursor entrySet = primaryList.keyIterator();
                entrySet.next();
                primaryList.remove(entrySet.current());
            }
            primaryList.put(weapon.gunId, weapon);
        }

        public void clearLists() {
            secondaryList.clear();
            primaryList.clear();
            tertiaryList.clear();
        }

        /**
         * Chooses the next gun by where the held gun sits, cycling primary, secondary, tertiary,
         * primary. playerInventory is primaryList reversed, last entry first. Later checks
         * override earlier picks; with nothing chosen it falls back to the first primary gun.
         * Example: primary {P}, secondary {S}, tertiary {T}, held S, giving T.
         */
        public void updateSelection(EnemyEntity playerOwner) {
            Object[] tempList = primaryList.toArray();
            Gun[] playerInventory = new Gun[tempList.length];
            for (int i = tempList.length - 1; i >= 0; --i) {
                playerInventory[tempList.length - i - 1] = (Gun) tempList[i];
            }

            int inventorySize = playerInventory.length;
            Gun correctWeaponToEquip = null;
            if (inventorySize > 0 && playerInventory[0] != null && playerInventory[0].equals(heldObject))
            {
                if (inventorySize == 2)
                    correctWeaponToEquip = playerInventory[1];

                // try to equip something in the alternate inventory
                if (correctWeaponToEquip == null)
                    correctWeaponToEquip = findObject(secondaryList);

                if (correctWeaponToEquip == null)
                    correctWeaponToEquip = findObject(tertiaryList);
            } else if (inventorySize > 0 && playerInventory[0] == null)
            {
                correctWeaponToEquip = findObject(secondaryList);
                if (correctWeaponToEquip == null)
                    correctWeaponToEquip = findObject(tertiaryList);
            }

            // This check runs after the block above and replaces its pick when it matches.
            if (inventorySize == 2 && playerInventory[1] != null && playerInventory[1].equals(heldObject)) {
                correctWeaponToEquip = findObject(secondaryList); //equip weapon in the 2nd alternate inventory

                if (correctWeaponToEquip == null)
                    correctWeaponToEquip = findObject(tertiaryList);
            } else if (findObject(secondaryList) != null && findObject(secondaryList).equals(heldObject))
            {
                correctWeaponToEquip = findObject(tertiaryList);
            }
            // Held gun in tertiary wraps back to the primary gun, or to secondary when primary is
            // empty.
            if (findObject(tertiaryList) != null && findObject(tertiaryList).equals(heldObject)) {
                if (inventorySize > 0)
                    correctWeaponToEquip = playerInventory[0];
                else
                    correctWeaponToEquip = findObject(secondaryList);
            }
            if (correctWeaponToEquip == null)
                correctWeaponToEquip = findObject(primaryList); // fall back to the first weapon in the primary list
            swapHeld(correctWeaponToEquip, playerOwner);
        }

        /**
         * Takes the first key the cursor yields and returns its gun.
         */
        public Gun findObject(KeyValueMap inList) {
            ObjectCursor it = inList.keyIterator();
            it.next();

            return (Gun) inList.get(it.current());
        }

        /**
         * Makes new maps rather than clearing, so a map fetched earlier through getHeldList keeps
         * its old contents; counts are reset too, unlike clearLists.
         */
        public void resetLists() {
            primaryList = new LinkedKeyValueMap();
            secondaryList = new LinkedKeyValueMap();
            tertiaryList = new LinkedKeyValueMap();
            counts = new LinkedKeyValueMap();
        }

        /**
         * Makes newObject the held gun and files it in the lists. A gun whose gunId is already in
         * a list is not filed again; otherwise it takes an empty secondary, then an empty tertiary
         * slot. With all three full it replaces the primary gun when the held or previous gun sits
         * in primary, else the gun of the list holding the held gun. The old held gun is then
         * detached and the new one loads its stats.
         */
        public void setHeld(Gun newObject, EnemyEntity playerOwner) {
            newObject.tick();

            if ((playerOwner != null))
                playerOwner.onGunEquipped(newObject);


            if (primaryList.containsKey(newObject.gunId) || secondaryList.containsKey(newObject.gunId) || tertiaryList.containsKey(newObject.gunId)) {
                //newWeapon already added
            } else if (secondaryList.size() == 0) {
                secondaryList.put(newObject.gunId, newObject);
            } else if (tertiaryList.size() == 0) {
                tertiaryList.put(newObject.gunId, newObject);
            } else {
                // Reached only with all three lists full; heldObject and previousObject must both
                // be set here.
                if (primaryList.containsKey((heldObject.gunId)) || primaryList.containsKey((previousObject.gunId))) {
                    //if the previous or current weapon in the said sequence is from the primary list, replace the primary list's weapon
                    primaryList.clear();
                    primaryList.put(newObject.gunId, newObject);
                } else {
                    //otherwise replace the weapon of the list holding the current weapon
                    if (secondaryList.containsKey((heldObject.gunId))) {
                        secondaryList.clear();
                        secondaryList.put(newObject.gunId, newObject);
                    } else if (tertiaryList.containsKey((heldObject.gunId))) {
                        tertiaryList.clear();
                        tertiaryList.put(newObject.gunId, newObject);
                    }
                }
            }
            if (heldObject != null) {
                heldObject.onDetach(newObject);
                heldObject.releaseTrack();
                heldObject.isFiring = false;
                heldObject = null;
            }
            heldObject = newObject;
            heldObject.loadStats(heldObject.gunName);
            heldObject.isFiring = true;
        }

        /**
         * With a tertiary gun it goes to tertiary, with only a secondary gun to secondary, and
         * with neither it does nothing.
         */
        public void selectPrimary(EnemyEntity playerOwner) {
            if (tertiaryList.size() == 0) {
                if (secondaryList.size() != 0) {
                    swapHeld((Gun) secondaryList.toArray()[0], playerOwner);
                }
            } else {
                swapHeld((Gun) tertiaryList.toArray()[0], playerOwner);
            }
        }

        /**
         * With a tertiary gun it goes to secondary; with only a secondary gun, back to primary.
         */
        public void selectSecondary(EnemyEntity playerOwner) {
            if (tertiaryList.size() == 0) {
                if (secondaryList.size() != 0) {
                    swapHeld((Gun) primaryList.toArray()[0], playerOwner);
                }
            } else {
                swapHeld((Gun) secondaryList.toArray()[0], playerOwner);
            }
        }

        /**
         * Goes to the primary gun whenever secondary or tertiary holds a gun.
         */
        public void selectTertiary(EnemyEntity playerOwner) {
            if (tertiaryList.size() == 0) {
                if (secondaryList.size() != 0) {
                    swapHeld((Gun) primaryList.toArray()[0], playerOwner);
                }
            } else {
                swapHeld((Gun) primaryList.toArray()[0], playerOwner);
            }
        }

        /**
         * Needs a held gun and a non-null owner. The old gun stops firing and detaches before the
         * new one attaches, and each is told of the other. Unlike setHeld it neither files the gun
         * nor loads its stats. Sound 155 plays only for owners that are not GUI entities.
         */
        public void swapHeld(Gun weapon, EnemyEntity playerOwner) {
            heldObject.releaseTrack();
            heldObject.isFiring = false;
            heldObject.onDetach(weapon);
            weapon.onAttach(heldObject);
            heldObject = weapon;
            heldObject.isFiring = true;

            if (!playerOwner.isGUIEntity) SoundManager.playSoundBasic(155, false);
            playerOwner.onGunEquipped(heldObject);
        }
    }
}
