/*
 * A movable debug marker that the keyboard steers through the game world. Static key flags are set
 * by onKeyPressed and cleared by onKeyReleased. Every instance reads them in update and moves its
 * position by a fixed step. paint draws a white cross, corner brackets and a blue dot around that
 * position, offset by the camera. Most game-object callbacks do nothing here, and the bounds and
 * update checks always return true, so the marker is never culled.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class KeyboardNudger extends AnimatedGameObject {
    /**
     * Set while _deallocateClass runs, so a nested call returns at once instead of deallocating
     * twice.
     */
    public boolean deallocating = false;
    /**
     * These flags are static, so every instance follows the same keys, and they persist until the
     * matching release arrives.
     */
    public static boolean keyDownHeld, keyUpHeld, keyRightHeld, keyLeftHeld;

    public KeyboardNudger(float x, float y) {
        super(-1);
        // A Vec3 is built from only x and y. Position is stored in world units, and paint converts
        // it to screen space.
        this.position = new Vec3(x,y);
        // The step is 80 units per update call on each axis, so the speed depends on how often
        // update is called, not on elapsed time.
        this.velocity = new Vec3(80,80);
    }

    public static void onKeyPressed(int keyCode) {
        // Each key code sets only its own flag, and codes outside these four are ignored.
        if (keyCode == 114) keyDownHeld = true;
        else if (keyCode == 115) keyUpHeld = true;
        else if (keyCode == 117) keyRightHeld = true;
        else if (keyCode == 116) keyLeftHeld = true;
    }

    public static void onKeyReleased(int keyCode) {
        // Releasing a key clears only its own flag, so the other held directions stay active.
        if (keyCode == 114) keyDownHeld = false;
        else if (keyCode == 115) keyUpHeld = false;
        else if (keyCode == 117) keyRightHeld = false;
        else if (keyCode == 116) keyLeftHeld = false;
    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void _deallocateClass() {
        // The flag is cleared again afterwards, so a later deallocation is still possible.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject entity) {
        // Returning false means the marker takes no part in collision responses.
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // Always reports itself as inside any rectangle.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect cameraRect) {
        // Always updated, whatever the camera rectangle.
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String name) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onExternalEvent(int eventFlag, GameEntity caller) {

    }

    @Override
    public void update() {
        // Only one direction is applied per update, in the order down, up, left, right. Holding
        // down and left together moves the marker down only.
        if (keyDownHeld) {
            position.coordY -= velocity.coordY;
        } else if (keyUpHeld) {
            position.coordY += velocity.coordY;
        } else if (keyLeftHeld) {
            position.coordX -= velocity.coordX;
        } else if (keyRightHeld) {
            position.coordX += velocity.coordY;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 moveWithCollisionLayer) {
        //white cross at the position
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX - 20f, position.coordY - moveWithCollisionLayer.coordY, 45, 5, 255, 255, 255, 255);
        // Every shape subtracts the camera offset moveWithCollisionLayer from the world position.
        // A marker at x 500 with the camera at x 300 is drawn at screen x 200.
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX, position.coordY - moveWithCollisionLayer.coordY - 20f, 5, 45, 255, 255, 255, 255);

        //top left
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX - 150f, position.coordY - moveWithCollisionLayer.coordY - 150f, 5, 45, 255, 255, 255, 255);
        // Each corner bracket sits 150 units from the centre and is made of a 5-wide vertical bar
        // and a 45-wide horizontal bar.
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX - 150f, position.coordY - moveWithCollisionLayer.coordY - 150f, 45, 5, 255, 255, 255, 255);

        //right down
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX + 150f, position.coordY - moveWithCollisionLayer.coordY + 150f, 5, -45, 255, 255, 255, 255);
        // A negative height draws the bar in the opposite direction from the anchor.
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX + 150f - 40, position.coordY - moveWithCollisionLayer.coordY + 150f, 45, 5, 255, 255, 255, 255);

        //bottom left
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX - 150f, position.coordY - moveWithCollisionLayer.coordY + 150f, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX - 150f, position.coordY - moveWithCollisionLayer.coordY + 150f, 45, 5, 255, 255, 255, 255);

        //top right
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX + 150f, position.coordY - moveWithCollisionLayer.coordY - 150f + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX + 150f - 40, position.coordY - moveWithCollisionLayer.coordY - 150f + 5, 45, 5, 255, 255, 255, 255);

        //dot marking the position
        Bitmap.drawPixel(polygonSpriteBatch, position.coordX - moveWithCollisionLayer.coordX, position.coordY - moveWithCollisionLayer.coordY, 5, 5, 0, 0, 255, 255);
    }
}
