/*
 * Pooled, short-lived smoke effect that plays one Spine animation, either at a fixed point or on a
 * skeleton bone, and marks itself for removal when the animation completes. initVFXPool must run
 * first to fill the static pool with 20 instances. spawn then takes one, sets it up through the
 * long initialize and adds it to the LevelManager, returning null when the pool has none left.
 * Each update can pin the effect to its bone, moves it by its x velocity, applies flip and scale
 * to the skeleton and shifts it against the camera's speed. onDestroy hands the instance back to
 * the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.common.PlatformService2;
import app.debug.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class SmokeVFX extends AnimatedGameObject {
    public static final int inAnimId = PlatformService2.hashString("in");
    public static final int trailAnimId = PlatformService2.hashString("trail1");
    /**
     * Shared by all instances and null until initVFXPool runs, so calling spawn earlier throws
     * NullPointerException.
     */
    public static ObjectPool pool;
    public boolean active = false;
    public GameEntity parent;
    public boolean flipped;
    public boolean followBone;
    public Bone bone;

    public SmokeVFX() {
        super(434);

        this.animation = new BoneBoundEntity(this, AnimationIds.smokeVfxSkeleton);
        this.initialize();
    }

    public static SmokeVFX spawn(int id, float x, float y, boolean headOnly, int loop, float angle, float scale, boolean setAnimationRandomly, float r, float g, float b, float alpha, Bone bone, GameEntity parent, boolean calledFromTracer, boolean calledFromPowerup) {
        // obtain returns null once all pooled instances are in use; spawn then logs and returns
        // null, so callers must check the result.
        SmokeVFX vfx = (SmokeVFX) SmokeVFX.pool.obtain(SmokeVFX.class);

        if (vfx == null) {
            DebugManager.logInfo("SmokeVFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, headOnly, loop, angle, scale, setAnimationRandomly, r, g, b, alpha, bone, parent, calledFromTracer, calledFromPowerup);
        vfx.gameObject = null;
        LevelManager.getInstance().addEntity(vfx);
        return vfx;
    }

    /**
     * Places the effect at the bone's world position with rotation 0, scale 1 and an opaque white
     * tint. headOnly decides whether it keeps tracking the bone afterwards.
     */
    public static SmokeVFX spawnOnBone(int vfxId, Bone bone, boolean headOnly, int loop, GameEntity parent) {
        return SmokeVFX.spawn(vfxId, 0, 0, headOnly, loop, 0, 1, false, 1, 1, 1, 1, bone, parent, true, false);
    }

    public static void initVFXPool() {
        try {
            SmokeVFX.pool = new ObjectPool();
            // Any exception here is logged and not rethrown, so callers are not told of the
            // failure and later spawns may find the pool empty or unset.
            SmokeVFX.pool.preallocate(SmokeVFX.class, 20);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating Smoke Pool");
            e.printStackTrace();
        }
    }

    public void initialize() {

    }

    private void removeVFX() {
        this.setRemove(true);
    }

    public boolean _deallocating = false;

    @Override
    public void _deallocateClass() {
        // The _deallocating flag stops re-entry, for instance if the parent's teardown leads back
        // here. It is cleared at the end so a pooled instance can be torn down again after reuse.
        if (_deallocating) return;
        _deallocating = true;

        if (parent != null) {
            parent._deallocateClass();
        }
        parent = null;
        bone = null;
        super._deallocateClass();
        _deallocating = false;
    }

    @Override
    public void deallocate() {
        // Only the parent link is dropped here; bone keeps its reference until initialize or
        // _deallocateClass replaces it.
        parent = null;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool so a later spawn can reuse it.
        SmokeVFX.pool.release(this);
    }

    //region AnimatedGameObject Methods
    @Override
    public void animationEvent(int type, float eventTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int type) {
        // Marks the effect for removal as soon as its animation finishes playing.
        removeVFX();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraCord) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, cameraCord);
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 20 by 20 box centred on the position: at (100, 200) it gives left 90, right 110,
        // top 190 and bottom 210.
        left = position.coordX - 10;
        right = position.coordX + 10;
        top = position.coordY - 10;
        bottom = position.coordY + 10;
    }

    @Override
    public void update() {
        if (followBone) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        }

        // Only the x velocity is applied. initialize and resetGameObject zero the velocity, so
        // this moves the effect only if other code sets it.
        position.coordX = position.coordX + velocity.coordX * deltaTime;

        this.animation.platformObject.skeleton.setFlipX(flipped);
        this.animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        this.animation.updateTransform();
        // Offsets the effect against camera motion: with a camera speed x of 100 and deltaTime
        // 0.02, x drops by 2 this frame.
        if (CameraTrackingObject.getInstance() != null) {
            position.coordX -= CameraTrackingObject.getInstance().speed.coordX * deltaTime;
            position.coordY -= CameraTrackingObject.getInstance().speed.coordY * deltaTime;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect scalableRect) {
        // Always reports inside, so the effect is never left out by this rect test; the sound
        // check below uses the position instead.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect scalableRect) {
        return scalableRect.contains(position);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        return true;
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }
//endregion

    /**
     * Function to setup instance variables
     *
     * @param id                   animation type of the vfx
     * @param x                    x position of vfx, used when no bone is given
     * @param y                    y position of vfx, used when no bone is given
     * @param headOnly             keep following the bone on every update
     * @param loop                 number of times to play the animation
     * @param rotation             rotation of the vfx
     * @param scale                scale of the vfx
     * @param setAnimationRandomly flip the skeleton
     * @param r                    red
     * @param g                    green
     * @param b                    blue
     * @param alpha                alpha
     * @param bone                 bone on which the vfx could be attached to
     * @param parent               parent which spawned the vfx
     */
    public final void initialize(int id, float x, float y, boolean headOnly, int loop, float rotation, float scale, boolean setAnimationRandomly, final float r, final float g, final float b, final float alpha, Bone bone, GameEntity parent, boolean calledFromTracer, boolean calledFromPowerup) {
        // A bone takes precedence over x and y for the starting position.
        if (bone != null) {
            this.position.coordX = bone.getWorldX();
            this.position.coordY = bone.getWorldY();
        } else {
            this.position.coordX = x;
            this.position.coordY = y;
        }
        this.velocity.setXY(0, 0);
        this.followBone = headOnly;
        this.bone = bone;
        this.type = id;
        this.setScale(scale);
        this.rotation = rotation;
        this.flipped = setAnimationRandomly;
        this.parent = parent;
        // parent must be non-null here, since its drawOrder is read; the effect draws one step
        // above its parent.
        drawOrder = parent.drawOrder + 1;

        // Resets the skeleton so nothing left over from this instance's previous use carries into
        // the new animation.
        this.animation.platformObject.skeleton.setToSetupPose();

        this.animation.setAnimation(id, true, loop);
        tintColor.set(r, g, b, alpha);
        this.animation.platformObject.skeleton.setColor(tintColor);

        updateObjectBounds();
        setVolume();

        this.animation.updateTransform();
        this.animation.updateTransform();
        // Clears the remove flag that a reused instance may still carry, so it is not removed
        // straight away.
        this.setRemove(false);
        // isGUIEntity is false only while the current screen id is 500 or 524.
        isGUIEntity = GameManager.currentCanvas.screenId != 500 && GameManager.currentCanvas.screenId != 524;

    }
}
