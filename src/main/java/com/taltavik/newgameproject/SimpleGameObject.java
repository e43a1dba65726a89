package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vec3;

/**
 * A bare animated object whose callbacks are all empty; it never paints, updates or reacts to
 * collision. Subclasses override only what they need.
 */
public class SimpleGameObject extends AnimatedGameObject {

    public SimpleGameObject(int ID, EntityMapInfo parameters) {
        super(ID, parameters);
    }


    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }


    @Override
    public void paint(PolygonSpriteBatch g, Vec3 cameraPos) {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

    }

    /**
     * Ends the booster early; each booster subclass overrides it (stop its timer, remove itself).
     * BoosterFactory.deactivateCurrent calls it on the current booster.
     */
    public void deactivate() {

    }

    @Override
    public void delayedUpdate() {

    }

}
