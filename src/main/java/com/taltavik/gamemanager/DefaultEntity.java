package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The shared placeholder parent of entities without a real one (ID -1, at the origin); it does
 * nothing. While it is being made, get() returns null, so its own parent stays null.
 */
public class DefaultEntity extends GameEntity {
    private static DefaultEntity instance;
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
        ID = -1;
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
