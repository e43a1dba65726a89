/*
 * A map-placed platform that can follow a path, spin and drift toward the camera center. The map
 * constructor reads "speed" (default 2) and "angularVelocity" (default 0) attributes and builds
 * its bounds from the map rectangle offset by the position; an anonymous binding reports width and
 * height straight from those bounds. Each update moves along the path if one exists, integrates
 * rotation, flags the platform for removal when it has no children, and then applies camera
 * following. Switch events can change speed and angular velocity at run time.
 */
package com.taltavik.newgameproject;

import app.camera.CameraManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class PathPlatform extends AnimatedGameObject {
    /**
     * Reset and dropped in _deallocateClass.
     */
    public FrameTimer timer = new FrameTimer(3.0f);
    public boolean deallocating = false;
    public boolean lockX, lockY;
    /**
     * Added to rotation each update, scaled by deltaTime.
     */
    public float angularVelocity;

    public PathPlatform(float xPos, float yPos) {
        // Type id 8999 unless the caller passes its own.
        super(8999);
        position = new Vec3(xPos, yPos);
    }

    public PathPlatform(float xPos, float yPos, int tid) {
        super(tid);
        position = new Vec3(xPos, yPos);
    }

    public PathPlatform(EntityMapInfo e) {
        super(8999, e);
        // The attribute is parsed as text; a non-numeric value throws NumberFormatException.
        movementSpeed = Float.parseFloat((String) e.attributes.getOrDefault("speed", "2"));
        angularVelocity = (e.attributes.containsKey("angularVelocity")) ? Float.parseFloat((String) e.attributes.get("angularVelocity")) : 0.0f;
        // The binding below reads these fields on each call, so later bound changes show up in its
        // size.
        setBoundsFromMap(e);

        // bounds-only binding: the size comes from the map rectangle
        animation = new EntityBinding() {
            @Override
            public void release() {

            }

            @Override
            public int getHeight() {
                // Truncated to int, e.g. top 100.0 and bottom 164.7 give 64.
                return (int) (bottom - top);
            }

            @Override
            public int getWidth() {
                return (int) (right - left);
            }

            @Override
            public void setAnimation(int animIdx, boolean loop, int startTrack) {

            }

            @Override
            public void setFrame(int i) {

            }

            @Override
            public void updateTransform() {

            }
        };
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(int state, float timeInAnim, String event) {

    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch pbs, Vec3 cameraOffset) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Offsets are read as [left, top, right, bottom] relative to the position; position (100, 50)
     * with {-32, -8, 32, 8} gives left 68, right 132, top 42, bottom 58.
     */
    private void setBoundsFromMap(EntityMapInfo e) {
        left = position.coordX + e.bounds[0];
        right = position.coordX + e.bounds[2];
        top = position.coordY + e.bounds[1];
        bottom = position.coordY + e.bounds[3];
    }

    public void moveAlongPath() {
        // The path returns the new direction, which is then scaled by speed and frame time;
        // velocity (1, 0), speed 2, dt 0.5 moves x by 1.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        position.coordX += velocity.coordX * movementSpeed * deltaTime;
        position.coordY += velocity.coordY * movementSpeed * deltaTime;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the base class deallocates.
        if (deallocating) return;
        deallocating = true;
        if (timer != null)
            timer.resetFlag();
        timer = null;
        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void onSwitchEvent(Switch_v2 sw, String message, float value) {
        // Both checks are case-insensitive and independent; any other message is ignored.
        if (message.equalsIgnoreCase("speed")) {
            movementSpeed = value;
        }
        if (message.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbs, Vec3 cameraOffset) {

        if (pathWay != null) {
            pathWay.drawEdges(pbs, cameraOffset);
        }
        Bitmap.drawLine(pbs, left - cameraOffset.coordX, top - cameraOffset.coordY, left - cameraOffset.coordX, bottom - cameraOffset.coordY, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbs, left - cameraOffset.coordX, top - cameraOffset.coordY, right - cameraOffset.coordX, top - cameraOffset.coordY, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbs, left - cameraOffset.coordX, bottom - cameraOffset.coordY, right - cameraOffset.coordX, bottom - cameraOffset.coordY, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbs, right - cameraOffset.coordX, bottom - cameraOffset.coordY, right - cameraOffset.coordX, top - cameraOffset.coordY, 3, 255, 0, 255, 255);
    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Platforms flagged keepAlive stay in cinematic timelines.
        if (!keepAlive) {
            super.removeFromCinematicTimeLines();
        }

    }

    public boolean childrenStandalone = false;
    public float followFactor;

    @Override
    public void setKeepAlive() {
        // A missing attribute means true; any value other than "true" (case-insensitive) means
        // false.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect boundary) {
        boolean b = super.shouldUpdateObject(boundary);
        return b;
    }

    @Override
    public void update() {
        if (pathWay != null) {
            moveAlongPath();
        }
        rotation += angularVelocity * deltaTime;
        // With a null or empty child list the platform is flagged for removal on every update.
        if (childrenList == null || childrenList != null && childrenList.size() == 0) {
            setRemove(true);
        }

        if (moveWithPlayer) {
            // Moves a followFactor fraction of the gap to the camera center per update, with a
            // locked axis left unchanged; camera x 500, position 400, factor 0.1 adds 10.
            float offsetX = (CameraManager.getCenterX() - position.coordX) * ((lockX) ? 0 : followFactor);
            float offsetY = (CameraManager.getCenterY() - position.coordY) * ((lockY) ? 0 : followFactor);
            position.coordX += offsetX;
            position.coordY += offsetY;
        }
    }

    @Override
    public void updateChildren() {
        // Standalone children skip the base update and only get updateFromParentEmpty.
        if (!childrenStandalone) super.updateChildren();
        else {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).updateFromParentEmpty();
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // Recomputes bounds from the stored map data and the current position, so they follow path
        // movement.
        setBoundsFromMap(entityMapInfo);
    }
}
