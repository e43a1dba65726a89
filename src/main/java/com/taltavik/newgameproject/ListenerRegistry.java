package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.game.EnemyEntity;
import app.gun.BeamGun;
import app.gun.BurstGun;
import app.gun.ChargeBase;
import app.gun.FireGun;
import app.gun.Gun;
import app.gun.HammerGun;
import app.gun.LaserGun;
import app.gun.MachineGun;
import app.gun.NuclearBlaster;
import app.gun.PlasmaGun;
import app.gun.ShockGun;
import app.gun.SpreadGun;
import app.gun.TurretGun;
import app.gun.WideGun;

/**
 * The guns of each player, by the slot each gun class reads: the first registered player gets the
 * shared list; every later one gets its own.
 */
public class ListenerRegistry {

    public static KeyValueMap objectLists;
    public static KeyValueMap sharedList;

    // The shared guns exist from the start, before the armory equips one outside play.
    static {
        init();
    }


    public static void addEntry(EnemyEntity ent) {
        registerEntry(ent);
    }

    /**
     * An empty map means objectLists is empty only before the first entry, so after clearAll the
     * next enemy gets the shared list again.
     */
    public static void registerEntry(EnemyEntity ent) {
        if (objectLists.size() == 0) {
          objectLists.put(ent.instanceId, sharedList);
        } else {
            KeyValueMap newList = createList();
            objectLists.put(ent.instanceId, newList);
        }
    }

    public static KeyValueMap createList() {
        KeyValueMap guns = new KeyValueMap();
        guns.put(4, new HammerGun(4, "hammerGun", 0, null, null));
        guns.put(5, new LaserGun(5, "laserGun", 0, null, null));
        guns.put(6, new BeamGun());
        guns.put(7, new ShockGun());
        guns.put(8, new ChargeBase());
        guns.put(10, new WideGun(10, "wideGun", 0, null, null));
        guns.put(12, new SpreadGun());
        guns.put(13, new FireGun(13, "fireGun", 0, null, null));
        guns.put(17, new PlasmaGun(17, "plasmaGun", 0, null, null));
        guns.put(22, new MachineGun(22, "machineGun5", 0, null, null));
        guns.put(27, new TurretGun());
        guns.put(31, new BurstGun());
        guns.put(48, new NuclearBlaster(48, "nuclearBlaster", 0, null, null));
        return guns;
    }

    public static void clearAll() {
        if(objectLists != null) {
            objectLists.clear();
        }
        // Checks objectLists but refills sharedList: the armory equips from it between levels.
        if(objectLists != null) {
            sharedList = createList();
        }
    }

    public static void addEntryTo(EnemyEntity enemyEntity) {
        addEntry(enemyEntity);
    }

    /**
     * A null enemy reads the shared list; an enemy that is not registered gives a null list and
     * throws.
     */
    public static Gun getEntry(EnemyEntity enemyEntity, int key) {
        if (enemyEntity == null) {
            return (Gun) sharedList.get(key);
        } else {
            KeyValueMap list = (KeyValueMap) objectLists.get(enemyEntity.instanceId);
            return (Gun) list.get(key);
        }
    }

    /**
     * Must run before any other call, since the maps start null.
     */
    public static void init() {
        objectLists = new KeyValueMap();
        sharedList = createList();
    }
}
