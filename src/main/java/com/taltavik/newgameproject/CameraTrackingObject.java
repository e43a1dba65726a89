/*
 * Positions an object either at a fixed, zoom-scaled offset from the camera or by moving it along
 * its own velocity. When it is built from map data with followCamera true, it registers as a
 * camera listener. On its first update with no camera override active, it records the camera
 * rectangle's size and its own distance from the camera center. After that, both update and
 * onCameraUpdate place it at that distance multiplied by how much the rectangle has grown or
 * shrunk. Otherwise update moves it by a velocity that switch events set, and those events also
 * push the horizontal speed to every enemy.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.CameraListener;
import app.camera.CameraManager;
import collision.PolygonShape;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import app.common.ObjectCursor;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;

public class CameraTrackingObject extends AnimatedGameObject implements CameraListener {
    /**
     * Only the map-data constructor assigns this, so it holds the last instance built that way.
     */
    public static CameraTrackingObject instance;
    /**
     * Re-entry guard for _deallocateClass; it is set on entry and cleared on exit.
     */
    public boolean isDeallocating = false;

    /**
     * Holds the first nonzero value each axis receives from a switch event; only removeSpeed
     * resets it.
     */
    public Vec3 speed;

    public static CameraTrackingObject getInstance() {
        return instance;
    }

    public boolean followCamera;
    /**
     * Zero means "not yet captured", so each axis is captured once. For example, camera center X
     * 500 and position X 300 give offsetX 200. If the camera width read here is itself 0, the
     * capture repeats on the next call.
     */
    private void captureCameraOffsets() {
        if (initialHeight==0) {
            initialHeight = CameraManager.getRectHeight();
            offsetY = CameraManager.getCenterY() - position.coordY ;
        }
        if (initialWidth ==0) {
            initialWidth  = CameraManager.getRectWidth();
            offsetX = CameraManager.getCenterX() - position.coordX;
        }

    }

    /**
     * Unlike the map-data constructor, this one does not set instance, speed or followCamera, and
     * does not register with the camera.
     */
    public CameraTrackingObject(float x, float y) {
        super(9999);
        this.position = new Vec3(x,y);
    }
    public CameraTrackingObject(EntityMapInfo entityMapInfo) {
        super(9999, entityMapInfo);

        velocity = new Vec3(0.0f,0.0f);
        speed = new Vec3(0.0f,0.0f);
        movementSpeed = 0.0f;

        instance = this;

        // A missing attribute reads as "false"; parseBoolean yields true only for "true", ignoring
        // case.
        followCamera = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("followCamera", "false"));

        collision = new PolygonShape(this, entityMapInfo.bounds);

        // Registration is what makes the camera call onCameraUpdate; _deallocateClass removes it
        // again.
        if(followCamera) CameraManager.addListener(this);
    }
    public float initialWidth;
    public float offsetX;
    public float initialHeight;
    public float offsetY;

    @Override
    public void deallocate() {
    }

    /**
     * Clears the static reference after tearing down the current instance, if there is one.
     */
    public static void _deallocateStatic() {
        if (instance != null) instance._deallocateClass();
        instance = null;
    }

    public static void _initStatic(){
        instance = null;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        // The listener is removed before the superclass teardown, so the camera stops calling back
        // into a half-released object.
        if (CameraManager.listeners != null) CameraManager.listeners.remove(this);

        // speed is nulled after disposal, so onSwitchEvent must not run on a deallocated object.
        if (speed != null)  speed.dispose();
        speed = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateObjectBounds() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect objectRect)
    {
        // Always reports being inside the rect, so view culling never skips this object.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect objectRect)
    {
        // Always updates regardless of the view rect, so its position keeps tracking while off
        // screen.
        return true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchEntity, String type, float value) {

        // velocity X always takes the new value, but speed X changes only while it is still zero.
        // Every enemy in the game world is then given the new horizontal velocity.
        if (type.equals("speedX")) {
            velocity.coordX = value;
            if (speed.coordX == 0)
                speed.coordX = value;
            ObjectCursor enemyCursor = GameplayScreen.gameWorld.getEnemies().iterator();
            while (enemyCursor.next()) {
                EnemyEntity enemy = (EnemyEntity)enemyCursor.current();
                enemy.setSpeedX(velocity.coordX, false);
            }
        }
        // Unlike speedX, a vertical speed change is not passed on to enemies.
        if (type.equals("speedY")) {
            velocity.coordY = value;
            if (speed.coordY == 0)
                speed.coordY = value;
        }
        if (type.equals("removeSpeed")) {
            velocity.zero();
            speed.zero();
        }
    }

    @Override public void resetGameObject() {
    	
    }
    
    @Override
    public void animationEvent(int eventType, float trackTime, String animationEventName) {
    }
    
    @Override
    public void animationStateComplete(int event) {
    }
    
    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
        collision.draw(polyBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Vec3 cameraOffset) {
        super.drawPosition(ex, cameraOffset);
        // The debug label shows "stopped" when velocity is zero and "moving" otherwise.
        super.drawString(ex, "simpleObj:" + (this.velocity.isZero() ? "stopped" : "moving"), 0, cameraOffset);
    }

    @Override
    public void update() {

        if (this.followCamera)
        {
            // While a camera override is active, the position freezes and no offsets are captured.
            if (!CameraManager.isOverrideActive()) {
                captureCameraOffsets();

                // Example: initialWidth 1000 with offsetX 200, then a camera width of 1500, gives
                // scaleX 1.5 and dx 300; with the center at 800, X becomes 500.
                float scaleX = CameraManager.getRectWidth() / initialWidth;
                float dx = offsetX * scaleX;
                position.coordX = CameraManager.getCenterX() - dx;
                float scaleY = CameraManager.getRectHeight() / initialHeight;

                float dy = offsetY * scaleY;
                position.coordY = CameraManager.getCenterY() - dy;
            }
        } else
        {
            // Velocity is applied only when not following the camera.
            position.coordX += velocity.coordX * deltaTime;
            position.coordY += velocity.coordY * deltaTime;
        }
        // Runs in both modes, so the collision shape follows the new position.
        collision.updatePosition();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCameraUpdate() {
        // Unlike update(), this never captures offsets. If it runs before the first capture,
        // it does nothing.
        if (this.followCamera && initialWidth != 0 && initialHeight != 0)
        {
            float scaleX = CameraManager.getRectWidth() / initialWidth;
            float dx = offsetX * scaleX;
            // Creates a position if none exists yet, so the writes below cannot fail on a null
            // reference.
            if(position == null) position = new Vec3();
            position.coordX = CameraManager.getCenterX() - dx;
            float scaleY = CameraManager.getRectHeight() / initialHeight;
            float dy = offsetY * scaleY;
            position.coordY = CameraManager.getCenterY() - dy;

            // Bounds are a fixed 100-unit square around the position and are set only here,
            // because updateObjectBounds is empty.
            top = position.coordY - 50;
            bottom = position.coordY + 50;
            right = position.coordX + 50;
            left = position.coordX - 50;
        }
    }
}
