/*
 * Loads one map of player gun entities, keeps those whose name contains "BulletSpawner", and
 * groups them into lists keyed by their "namespace" attribute. Each spawner that has a namespace
 * is also stored in LevelManager.reservedEntities under its name plus namespace before
 * createAllObjects runs. Afterwards entityIndex hands out namespace keys through a RandomBag, and
 * getSpawnersByNamespace returns the list for a key, so loadBulletSpawners must run before either
 * of them.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.ObjectList;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RandomBag;

public class BulletSpawnerRegistry {
    public static LevelManager mapLoader;
    public static RandomBag entityIndex ;
    public static KeyValueMap namespaceMap ;

    public static ObjectList getSpawnersByNamespace(String name_) {
        return (ObjectList) namespaceMap.get(name_);
    }

    public static String getNextKey() {
        return (String)entityIndex.next();
    }

    public static void loadBulletSpawners() {

        // Cleared first so the reserved table holds only spawners from this load; it is created
        // again lazily once the first namespaced spawner is found.
        LevelManager.reservedEntities = null;

        mapLoader = LevelManager.createInstance();
        mapLoader.load(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntitySpawner());

        //collecting all bullet spawners
        ObjectList bulletSpawners = new ObjectList();

        for (int i = 0; i < mapLoader.gameObjects.count(); i++) {
            AnimatedGameObject entity = (AnimatedGameObject) mapLoader.gameObjects.get(i);
            if (entity.name.contains("BulletSpawner")) bulletSpawners.add(entity);
        }


        namespaceMap = new KeyValueMap();

        for (int i = 0; i < bulletSpawners.size(); i++) {
            final BulletSpawner entity = (BulletSpawner) bulletSpawners.get(i);
            final String namespace = (String)entity.entityMapInfo.attributes.get("namespace");
            // Spawners without a namespace are skipped, so they are neither grouped nor reserved.
            if (namespace != null) {
                ObjectList list = (ObjectList) namespaceMap.get(namespace);
                if (list == null) list = new ObjectList();
                list.add(entity);

                namespaceMap.put(namespace, list);

                if(LevelManager.reservedEntities==null)LevelManager.reservedEntities = new KeyValueMap();
                LevelManager.reservedEntities.put(entity.name+namespace,entity);
            }
        }

        mapLoader.createAllObjects();

        entityIndex = new RandomBag(namespaceMap.keys());
        // The loader reference is dropped once its objects are created, so mapLoader is null
        // outside this method.
        mapLoader = null;
    }
}
