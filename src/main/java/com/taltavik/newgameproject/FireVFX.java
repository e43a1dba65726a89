/*
 * Pooled fire and smoke animation that stays at a point or follows a Spine bone, and flags itself
 * for removal when its animation completes. Every createFireVFX overload fills in defaults and
 * calls the full one, which takes an instance from the static pool, configures it through the
 * private initialize and adds it to the level's entity list. initFireVFXPool must run first. Each
 * update copies the bone position, flip and scale into the skeleton, paint only queues the object
 * with DrawOrderObject, and animation events go to the caller. onDestroy returns the instance to
 * the pool.
 */
package com.taltavik.newgameproject;

import collision.CollisionShape;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.debug.GameLog;
import game.collision.BaseBullet;

public class FireVFX extends AnimatedGameObject {

    //Fire Animation IDs
    public static final int FIRE_SMOKE_BIG = PlatformService2.hashString("fireSmoke_big");
    /**
     * Each id is the hash of an animation name, computed once when the class loads.
     */
    public static final int FIRE_SMOKE_SMALL = PlatformService2.hashString("fireSmoke_small");
    public static final int FIRE_BIG = PlatformService2.hashString("fire_big");
    public static final int FIRE_SMALL = PlatformService2.hashString("fire_small");
    public static final int FIRE_BIG_END = PlatformService2.hashString("fire_big_end");
    public static final int FIRE_BIG_LOOP = PlatformService2.hashString("fire_big_loop");
    public static final int FIRE_BIG_START = PlatformService2.hashString("fire_big_start");

    //Pool Info
    public static ObjectPool pool;

    //Helper Fields
    boolean blockDeallocation = false;

    //Lifecycle
    public FireVFX() {
        super(424);
        // The skeleton is built once per pooled instance; on reuse, initialize only changes its
        // animation, colour and transform.
        this.animation = new BoneBoundEntity(this, AnimationIds.fireVfxSkeleton);
    }


    /**
     * Receives animation events and completion callbacks. It is nulled on deallocation, which is
     * why the callbacks check for null.
     */
    private GameEntity caller;
    /**
     * The slot passed to DrawOrderObject in paint; the shorter overloads set it to 1.
     */
    private int VFXManagerIndex;
    private boolean moveWithBone;
    private Bone bone;
    /**
     * Stored by initialize and pushed to the skeleton on every update.
     */
    private boolean flipX;

    public void initialize() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        if (caller != null)
            caller.onFireVFXEvent(this, trackIndex, time, eventName);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completion on any track ends the effect, and the caller is told before the removal flag
        // is set.
        if (caller != null)
            caller.onFireVFXComplete(this, trackIndex);
        removeFireVFX();
    }


    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the pool. A later createFireVFX can hand it out again, and
        // initialize then clears the removal flag.
        pool.release(this);
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        // Always true, so the effect keeps updating and counts as in bounds whatever the view
        // rectangle is.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }

    @Override
    public void deallocate() {
        if (animation != null) {
            animation.deallocate();
        }
        CollisionShape collision = this.collision;
        if (collision != null) {
            collision.dispose();
        }
        // Clearing caller stops any later animation callback from reaching it.
        caller = null;
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj1) {
        return false;
    }

    //Actual Methods
    public void removeFireVFX() {
        setRemove(true);
    }

    @Override
    public void update() {
        // With moveWithBone set but no bone (every Vec3/px-py overload passes null), the effect
        // keeps its spawn position.
        if (moveWithBone && bone != null) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        }
        animation.platformObject.skeleton.setFlipX(flipX);
        // Scale goes on the skeleton's root bone, so the scale set in initialize resizes the whole
        // animation.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateTransform();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Drawing is deferred here; the object is only registered with DrawOrderObject under its
        // VFXManagerIndex slot.
        DrawOrderObject.addObject(VFXManagerIndex, this);
    }

    @Override
    public void resetGameObject() {

    }

    private void initialize(int animationID, float px, float py, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Bone bone, GameEntity caller) {
        // A bone overrides px and py, which is why the bone overload passes 0, 0.
        if (bone != null) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        } else {
            position.coordX = px;
            position.coordY = py;
        }
        this.moveWithBone = moveWithBone;
        animation.setAnimation(animationID, true, loop);
        this.rotation = rotation;
        setScale(scale);
        this.flipX = flipX;
        // A new Color is made for each spawn; the int overload has already scaled its 0 to 255
        // channels down to 0 to 1.
        tintColor = new Color(r, g, b, a);
        animation.platformObject.skeleton.setColor(tintColor);
        this.bone = bone;
        this.caller = caller;
        // Draws one step above the caller, so caller must be non-null here or a
        // NullPointerException is thrown.
        this.drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        animation.updateTransform();
        animation.updateTransform();
        // A reused pool instance still carries the removal flag set by removeFireVFX, so the flag
        // is cleared last.
        setRemove(false);
    }


    //Static Methods

    public static void initFireVFXPool() {
        try {
            pool = new ObjectPool();
            // Ten instances are made up front. If preallocation throws, the error is logged and
            // the pool object already created is kept.
            pool.preallocate(FireVFX.class, 10);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    public static void deallocatePool() {
        BaseBullet.registerPoolClass(pool, FireVFX.class);
        pool = null;
    }

    /**
     * The overloads differ only in which defaults they fill: rotation 0, scale 1, no flip, opaque
     * white tint, slot 1 and no bone unless one is given.
     */
    public static FireVFX createFireVFX(int animationID, Vec3 pos, boolean moveWithBone, int loop, GameEntity caller) {
        return createFireVFX(animationID, pos.coordX,
                pos.coordY, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Vec3 pos, boolean moveWithBone, int loop, float rotation, float scale, GameEntity caller) {
        return createFireVFX(animationID, pos.coordX,
                pos.coordY, moveWithBone, loop, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Vec3 pos, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createFireVFX(animationID, pos.coordX,
                pos.coordY, moveWithBone, loop, rotation, scale, flipX, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, Bone pos, boolean moveWithBone, int loop, GameEntity caller) {
        // Only this overload attaches a bone, so only it lets moveWithBone follow one.
        return createFireVFX(animationID, 0, 0, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, 1, pos, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, boolean moveWithBone, int loop, GameEntity caller) {
        return createFireVFX(animationID, px, py, moveWithBone, loop, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, boolean moveWithBone, int loop, float rotation, float scale, GameEntity caller) {
        return createFireVFX(animationID, px, py, moveWithBone, loop, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, int loop, GameEntity caller) {
        return createFireVFX(animationID, px, py, false, loop, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, int loop, int VFXManagerIndex, GameEntity caller) {
        // Same as the px, py overload but with an explicit draw slot.
        return createFireVFX(animationID, px, py, false, loop, 0, 1, false, 1, 1, 1, 1, VFXManagerIndex, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, int loop, boolean moveWithBone, float rotation, float scale, int r, int g, int b, int a, GameEntity caller) {
        // Here the loop count comes before moveWithBone. Channels are divided by 255, so 255, 128,
        // 0, 255 becomes about 1, 0.502, 0, 1.
        return createFireVFX(animationID, px, py, moveWithBone, loop, rotation, scale, false, r / 255f, g / 255f, b / 255f, a / 255f, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, boolean moveWithBone, int loop, float rotation, float scale, Color color, GameEntity caller) {
        return createFireVFX(animationID, px, py, moveWithBone, loop, rotation, scale, false, color.r, color.g, color.b, color.a, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animationID, float px, float py, boolean moveWithBone, int loop, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Bone bone, GameEntity caller) {
        // A null return means no instance was available, and callers must handle it.
        FireVFX fireVFX = (FireVFX) pool.obtain(FireVFX.class);

        if (fireVFX == null) {
            GameLog.logError("Fire VFX Pool is Empty");
            return null;
        }
        fireVFX.initialize(animationID, px, py, moveWithBone, loop, rotation, scale, flipX, r, g, b, a, VFXManagerIndex, bone, caller);
        // Each effect is added to the level's entity list only after it is fully initialized.
        LevelManager.getInstance().allEntities.add(fireVFX);
        return fireVFX;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Each entry of pool.pools is a list of instances. Every non-null instance is torn
            // down before its list is cleared and the pool is disposed.
            Object objectArray[] = pool.pools.toArray();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList b = (ObjectList) objectArray[k];
                for (int i = 0; i < b.size(); i++) {
                    if (b.get(i) != null) {
                        ((FireVFX) b.get(i))._deallocateClass();
                    }
                }
                b.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entrancy guard: if the caller's teardown reaches this object again, the nested call
        // returns at once instead of recursing.
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        super._deallocateClass();
        // Reset so that a pooled instance can be torn down again later.
        blockDeallocation = false;
    }

    public static void _initStatic() {
        // After this, createFireVFX needs initFireVFXPool again, since calling obtain on a null
        // pool throws NullPointerException.
        pool = null;
    }
}
