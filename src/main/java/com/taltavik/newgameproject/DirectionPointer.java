/*
 * Spine arrow pointer that plays go_right or go_left for a configured number of cycles, then stays
 * hidden for invisTime before playing again. Cycle count and invisible time come from a CSV config
 * loaded once into a shared static. Switch messages containing "activate" show or hide the
 * pointer. While a map-placed pointer is active it sets the static globallyHidden, which stops
 * update and paint of pointers created at runtime (those with no map info) until a map pointer's
 * onSleep clears it.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class DirectionPointer extends AnimatedGameObject {

    /**
     * Shared by all pointers; loaded lazily by loadConfig and released by _deallocateStatic.
     */
    public static EnemyConfig config;
    public static int goRightId = PlatformService2.hashString("go_right");
    public static int goLeftId = PlatformService2.hashString("go_left");
    public static boolean globallyHidden = false;
    public boolean active;
    public int invisTime;
    public int cycleCount;
    public FrameTimer timer;
    public float baseRotation;

    public DirectionPointer(EntityMapInfo entityMapInfo) {
        super(340, entityMapInfo);

        AnimationIds.loadDirection();

        loadConfig();
        readConfig(entityMapInfo.attributes);

        // Created after readConfig because its duration is invisTime.
        timer = new FrameTimer(invisTime);

        this.animation = new BoneBoundEntity(this, AnimationIds.directionSkeleton, true);
        // The map rotation is kept here because updateAnimation overwrites rotation and must
        // always start again from the original.
        baseRotation = rotation;
        updateAnimation(true);
    }

    public DirectionPointer(float x, float y, float z) {

        super(340);
        this.position.setXYZ(x, y, z);
        this.drawOrder = this.position.coordZ;

        AnimationIds.loadDirection();

        loadConfig();
        // Runtime pointers read no attributes, so active stays false until show is called.
        readConfig(null);

        timer = new FrameTimer(invisTime);

        this.animation = new BoneBoundEntity(this, AnimationIds.directionSkeleton, true);
        baseRotation = rotation;
        updateAnimation(true);
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/directionPointer.csv");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    private void readConfig(KeyValueMap attributes) {
        // Both config keys must be present; a missing value makes the parse throw
        // NumberFormatException.
        this.invisTime = Integer.parseInt((String) config.properties.get("invisTime"));
        this.cycleCount = Integer.parseInt((String) config.properties.get("numberOfCyclesToPlay"));
        if (attributes != null) this.active = Boolean.parseBoolean((String) attributes.getOrDefault("activate", "false"));
    }

    public void show() {
        // Calling show on an active pointer does nothing.
        if (isActive()) return;

        active = true;

        hide = false;
        updateAnimation(true);
        // Stopping the timer cancels any pending invisible phase so the pointer appears at once.
        timer.stop();
    }

    public void hide() {
        if (!isActive()) return;

        active = false;

        timer.stop();
        hide = true;
    }

    public boolean isActive() {
        return active;
    }

    public final void updateAnimation(boolean appendSelf) {
        // go_right is set first and replaced by go_left only when the pointer faces left.
        animation.setAnimation(goRightId, appendSelf, cycleCount);
        // If the normalized angle is 200, it lies between 90 and 270, so go_left is played and
        // rotation becomes 380, then 20 after the modulo, keeping the arrow upright; an angle of
        // 45 stays 45 with go_right.
        this.rotation = GeometryUtil.normalizeAngle(baseRotation % 360f);
        if (this.rotation > 90f && this.rotation < 270f) {
            animation.setAnimation(goLeftId, appendSelf, cycleCount);
            rotation = rotation + 180f;
        }
        rotation %= 360f;
    }

    @Override
    public void update() {
        // while a map-placed pointer is active, pointers created at runtime stay hidden
        if (this.entityMapInfo != null && active) {
            globallyHidden = true;
        }
        if (entityMapInfo == null && globallyHidden) return;
        if (!isActive()) return;
        // While the countdown runs the pointer stays hidden; this is the gap between animation
        // runs.
        this.hide = this.timer.isRunning();

        // When the invisible time has passed, the pointer is shown and the cycles are replayed.
        if (this.timer.advance(deltaTime)) {
            hide = false;
            this.timer.stop();
            updateAnimation(true);
        }
        if (!this.hide) {
            // The scale is applied again every visible frame before the bone transform is updated.
            this.animation.platformObject.skeleton.getRootBone().setScale(AnimationIds.directionPointerScale);
            this.animation.updateTransform();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        if (entityMapInfo == null && globallyHidden) return;
        if (this.hide) return;
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);
    }

    @Override
    public void animationEvent(int _animID, float _time, String _event) {
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Only a map-placed pointer going to sleep clears the global hide, letting runtime
        // pointers draw again.
        if (this.entityMapInfo != null) {
            globallyHidden = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String message, float value) {
        // Any message containing the substring, including "deactivate", is handled; the value
        // alone decides: nonzero shows, zero hides.
        if (message.contains("activate")) {
            if (value != 0f) {
                show();
            } else {
                hide();
            }
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Pointers are never added to the spatial cells.
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject collider) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (timer != null) timer.resetFlag();
        timer = null;

        super._deallocateClass();
        disposing = false;
    }


    @Override
    public void animationStateComplete(int animationId) {
        // The end of the played cycles starts the invisible countdown, which update later ends by
        // replaying the animation.
        timer.start();
        hide = true;
    }

    public boolean disposing = false;

}
