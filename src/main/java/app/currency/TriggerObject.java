/*
 * A map entity that hands its placement to ItemMenu. The constructor initialises the menu at the
 * object's coordinates, each update calls ItemMenu.disposeItems, and paint draws the menu relative
 * to the parent position. The bounds and update checks return true for any rect, collisions return
 * false, and the animation and reset callbacks do nothing.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import app.store.ItemMenu;

public class TriggerObject extends AnimatedGameObject {
    public TriggerObject(EntityMapInfo entity){
        super(-1, entity);
        ItemMenu.init(position.coordX, position.coordY);
    }

    @Override
    public void update() {
        // Runs on every update call, not once, so ItemMenu.disposeItems is invoked each time this
        // object updates.
        ItemMenu.disposeItems();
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
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 parentPosition) {
        ItemMenu.render(spriteBatch,parentPosition);
    }
}
