package com.taltavik.gamemanager;

import animation.entity.AnimationEntity;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * The map's global object: the entity that switches address as "currentCam". It draws nothing and
 * takes switch events like any entity.
 */
public class CameraEventHandler extends AnimationEntity {
    public static CameraEventHandler instance;

    public CameraEventHandler(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    /**
     * Each call replaces the instance that findCamera returns.
     */
    public static GameEntity create(EntityMapInfo entityMapInfo) {
        return instance = new CameraEventHandler(entityMapInfo);
    }

    /**
     * The key is not used: this returns the last handler created, or null before any create.
     */
    public static GameEntity findCamera(Object key) {
        return instance;
    }
}
