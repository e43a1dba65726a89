package com.taltavik.gamemanager;

import animation.entity.AnimationEntity;

/**
 * The shared placeholder parent of entities without a real one (ID -1, at the origin); it does
 * nothing. While it is being made, get() returns null, so its own parent stays null.
 */
public class DefaultEntity extends AnimationEntity {
    private static DefaultEntity instance;
    /**
     * If get() is reached again while the instance is being built, it returns null instead of
     * building a second instance.
     */
    private static boolean creating;

    public static GameEntity get() {
        if (instance == null && !creating) {
            creating = true;
            instance = new DefaultEntity();
            creating = false;
        }
        return instance;
    }

    private DefaultEntity() {
        // -1 marks the placeholder.
        ID = -1;
    }
}
