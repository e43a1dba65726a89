/*
 * A map entity that drives HudOverlay from its own position. The constructor initialises the
 * overlay at the object's coordinates, each update lays it out again at the current coordinates,
 * and paint renders it relative to the parent position. The bounds and update checks return true
 * for any rect, collisions return false, and the animation and reset callbacks do nothing.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import app.store.HudOverlay;

public class ZoneObject extends AnimatedGameObject {
    public ZoneObject(EntityMapInfo entity){
        super(-1, entity);
    HudOverlay.init(position.coordX, position.coordY);
}

    @Override
    public void update() {
        // Passing the position on every update keeps the overlay's layout following the object if
        // it moves.
        HudOverlay.layout(position.coordX, position.coordY);
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect objectBounds) {
        return true;
    }

    @Override
    public void animationStateComplete(int stateIndex) {
    }

    @Override
    public void animationEvent(int trackId, float type, String event) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect objectBounds) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect objectBounds) {
        return true;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidedObject) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 parentPosition) {
    HudOverlay.render(spriteBatch,parentPosition);
}
}
