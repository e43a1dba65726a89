package com.taltavik.gamemanager;

import app.common.DeferredList;
import app.common.KeyValueMap;
import app.common.ObjectList;

/**
 * The current level's entity collections, set by LevelManager.initGrid, through which entities
 * find their parents.
 */
public class GameObjectRegistry {
    public static DeferredList allEntities;
    public static KeyValueMap namedEntities;
    public static ObjectList staticEntities;
    public static KeyValueMap objectMap;

    /**
     * All four are replaced together per level. clearAll leaves them null until the next level
     * sets them.
     */
    public static void setCollections(DeferredList all, KeyValueMap named, ObjectList statics, KeyValueMap objects) {
        allEntities = all;
        namedEntities = named;
        staticEntities = statics;
        objectMap = objects;
    }

    /**
     * The entity does its own lookup by parent name.
     */
    public static void attachToParent(GameEntity entity) {
        entity.attachToParentByName();
    }

    public static void clearAll() {
        setCollections(null, null, null, null);
    }
}
