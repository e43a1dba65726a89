package com.taltavik.newgameproject;

/**
 * A map marker that EntitySpawner keeps in the level's entity lists; it has no behaviour of its
 * own.
 */
public class ObjectSpawner extends SimpleGameObject {
    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(9990, entityMapInfo);
    }

    /**
     * Empty: there are no statics here to clear.
     */
    public static void _deallocateStatic() {
    }
}
