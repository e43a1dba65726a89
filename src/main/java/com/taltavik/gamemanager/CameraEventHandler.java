package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * The map's global object: the entity that switches address as "currentCam". It draws nothing and
 * takes switch events like any entity.
 */
public class CameraEventHandler extends GameEntity {
    public static CameraEventHandler instance;

    public CameraEventHandler(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    public static GameEntity create(EntityMapInfo entityMapInfo) {
        return instance = new CameraEventHandler(entityMapInfo);
    }

    public static GameEntity findCamera(Object key) {
        return instance;
    }

    @Override
    public void update() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Vec3 cam) {
    }
}
