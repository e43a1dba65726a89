/*
 * Plays pooled Spine animations as one-shot effects placed at a point or on a bone, with an
 * optional tint, scale, rotation and flip. Every createVFX overload fills in defaults and ends in
 * the full overload. That overload takes an instance from the static ObjectPool, resets it through
 * the private initialize and adds it to the LevelManager. Each update follows an optional bone,
 * applies horizontal velocity and cancels camera movement. When the animation state completes, the
 * caller is notified and the effect is flagged for removal, and onDestroy returns it to the pool.
 * initVFXPool must run before any createVFX call, because pool is read without a null check.
 */
package com.taltavik.newgameproject;

import game.collision.BaseBullet;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;
import app.debug.DebugManager;
import app.common.ObjectList;
import app.common.PlatformService2;

public class VFX extends AnimatedGameObject {

    /**
     * Shared by all effects; it is null until initVFXPool runs and again after deallocateVFXPool
     * or _deallocateStatic.
     */
    public static ObjectPool pool;
    /**
     * Animation ids: each one is the hash of a Spine animation name and is passed as type to
     * animation.setAnimation in initialize.
     */
    public static final int BLOOD_BIG = PlatformService2.hashString("blood_big");
    public static final int BLOOD_SPLASH_BIG = PlatformService2.hashString("blood_splash_big");
    public static final int BULLET_HEAVY_GUN_1 = PlatformService2.hashString("bullet_heavyGun_1");
    public static final int BULLET_HEAVY_GUN_2 = PlatformService2.hashString("bullet_heavyGun_2");
    public static final int BULLET_HEAVY_GUN_3 = PlatformService2.hashString("bullet_heavyGun_3");
    public static final int BULLET_HEAVY_GUN_4 = PlatformService2.hashString("bullet_heavyGun_4");
    public static final int BULLET_MACHINE_GUN_1 = PlatformService2.hashString("bullet_machineGun_1");
    public static final int BULLET_MACHINE_GUN_2 = PlatformService2.hashString("bullet_machineGun_2");
    public static final int BULLET_MACHINE_GUN_3 = PlatformService2.hashString("bullet_machineGun_3");
    public static final int BULLET_MACHINE_GUN_4 = PlatformService2.hashString("bullet_machineGun_4");
    public static final int BULLET_PISTOL_GUN_1 = PlatformService2.hashString("bullet_pistolGun_1");
    public static final int BULLET_PISTOL_GUN_2 = PlatformService2.hashString("bullet_pistolGun_2");
    public static final int BULLET_PISTOL_GUN_3 = PlatformService2.hashString("bullet_pistolGun_3");
    public static final int BULLET_PISTOL_GUN_4 = PlatformService2.hashString("bullet_pistolGun_4");
    public static final int GRENADE = PlatformService2.hashString("grenade");
    public static final int GROUND_EXPLOSION = PlatformService2.hashString("groundExplosion");
    public static final int IN_AIR_EXPLOSION = PlatformService2.hashString("inAirExplosionBIG");
    public static final int LAUNCHER_EXPLOSION = PlatformService2.hashString("launcherExplosion");
    public static final int NORMAL_EXPLOSION_1 = PlatformService2.hashString("normalExplosion1");
    public static final int SMALL_BLAST = PlatformService2.hashString("smallBlast");
    public static final int SMOKEY = PlatformService2.hashString("smokey");
    public static final int GRENADE_2 = PlatformService2.hashString("grenade2");
    public static final int PLAYER_JUMP_STAND = PlatformService2.hashString("playerJumpStand");
    public static final int PLAYER_JUMP_FORWARD = PlatformService2.hashString("playerJumpForward");
    public static final int PLAYER_LAND = PlatformService2.hashString("playerLand");
    public static final int POD_LAND = PlatformService2.hashString("podLand");
    public static final int PLAYER_RUN_1 = PlatformService2.hashString("playerRunParticle1");
    public static final int PLAYER_RUN_2 = PlatformService2.hashString("playerRunParticle2");
    public static final int PLAYER_RUN_3 = PlatformService2.hashString("playerRunParticle3");
    public static final int PLAYER_RUN_4 = PlatformService2.hashString("playerRunParticle4");
    public static final int PLAYER_RUN_5 = PlatformService2.hashString("playerRunParticle5");
    public static final int SMASHER_IMPACT = PlatformService2.hashString("smasher_Impact");
    public static final int SMOKEY_1 = PlatformService2.hashString("smokey1");
    public static final int BLOOD_BIG_GUY = PlatformService2.hashString("blood_bigGuy");
    public static final int BLOOD_FAT_GUY = PlatformService2.hashString("blood_fatGuy");
    public static final int BLOOD_SMALL_GUY_1 = PlatformService2.hashString("blood_smallGuy1");
    public static final int BLOOD_SMALL_GUY_2 = PlatformService2.hashString("blood_smallGuy2");
    public static final int PLAYER_IN = PlatformService2.hashString("in");
    public static final int PLAYER_OUT = PlatformService2.hashString("out");

    public static final int GO = PlatformService2.hashString("go");


    /**
     * Unlike the ids above these are not final, so they can be reassigned at run time.
     */
    public static int SPAWN_EFFECT_X = PlatformService2.hashString("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService2.hashString("ray_horizontal");

    /**
     * Built once per instance in the constructor and kept across pool reuses; initialize points
     * animation at it each time.
     */
    private BoneBoundEntity vfxAnimation;

    private float offset;
    private GameEntity caller;
    private boolean moveWithBone;
    private boolean flipX;
    private Bone bone;

    public boolean isImpVFX = false;
    /**
     * Re-entry guard for _deallocateClass, reset to false when that method finishes.
     */
    boolean blockDeallocation = false;

    public VFX() {
        // The constructor runs only when the pool allocates, as for the 20 instances preallocated
        // in initVFXPool; reuse goes through the private initialize instead.
        super(422);
        initialize();
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // The pool's lists are copied to an array. Each non-null instance in each list is
            // deallocated and the list is emptied, and only then is the pool disposed.
            Object[] vfx = pool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = ((ObjectList) vfx[i]);
                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.get(j) != null) ((VFX) objectList.get(j))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }


    public static VFX createVFX(int vfxType, float x, float y, boolean moveWithBone, int state, float rotation, float scale, boolean flipX, float colorR, float colorG, float colorB, float colorA, GameEntity caller) {
        return createVFX(vfxType, x, y, moveWithBone, state, rotation, scale, flipX, colorR, colorG, colorB, colorA, null, caller, true, false);
    }

    public static VFX createVFX(int vfxType, float x, float y, int state, GameEntity caller) {
        return createVFX(vfxType, x, y, false, state, 0.0f, 1.0f, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int vfxType, float x, float y, int state, float scale, GameEntity caller) {
        return createVFX(vfxType, x, y, false, state, 0.0f, scale, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int aboveBoss, Vec3 pos, boolean b, int i, GameEntity boss) {
        return createVFX(aboveBoss, pos.coordX, pos.coordY, b, i, 0, 1, false, 1, 1, 1, 1, boss);
    }

    public static VFX createVFX(int aboveBoss, Vec3 pos, boolean b, int i, float rotation, float scale, GameEntity boss) {
        return createVFX(aboveBoss, pos.coordX, pos.coordY, b, i, rotation, scale, false, 1, 1, 1, 1, boss);
    }

    public static VFX createVFX(int aboveBoss, Vec3 pos, boolean b, int i, float rotation, float scale, boolean flipX, GameEntity boss) {
        return createVFX(aboveBoss, pos.coordX, pos.coordY, b, i, rotation, scale, flipX, 1, 1, 1, 1, boss);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int state, float rotation, float scale, boolean flipX, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, state, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int state, float rotation, float scale, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, state, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int state, GameEntity caller) {
        return createVFX(type, x, y, moveWithBone, state, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int vfxType, float x, float y, boolean moveWithBone, int state, float rotation, float scale, int a, int b, int c, int d, GameEntity caller) {
        // Color components arrive as 0 to 255 and are scaled to 0 to 1, so 255 becomes 1.0 and 51
        // becomes 0.2. flipX is fixed to false on this path.
        return createVFX(vfxType, x, y, moveWithBone, state, rotation, scale, false, a / 255f, b / 255f, c / 255f, d / 255f, caller);
    }

    public static VFX createVFX(int vfxType, float x, float y, boolean moveWithBone, int state, float rotation, float scale, Color color, GameEntity caller) {
        // Takes the components of a libGDX Color directly, which are already in the 0 to 1 range.
        return createVFX(vfxType, x, y, moveWithBone, state, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    public static VFX createVFX(int vfxType, Bone bone, boolean moveWithBone, int state, GameEntity caller) {
        // The coordinates are passed as 0 because a non-null bone replaces them with its world
        // position in initialize.
        return createVFX(vfxType, 0, 0, moveWithBone, state, 0, 1, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int vfxType, Bone bone, boolean moveWithBone, int state, boolean flipX, GameEntity caller) {
        return createVFX(vfxType, 0, 0, moveWithBone, state, 0, 1, flipX, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int vfxType, Bone bone, boolean moveWithBone, int state, float scale, GameEntity caller) {
        return createVFX(vfxType, 0, 0, moveWithBone, state, 0, scale, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int vfxType, Bone bone, boolean moveWithBone, int state, GameEntity caller, boolean ignoreMirroring) {
        return createVFX(vfxType, 0, 0, moveWithBone, state, 0, 1, false, 1, 1, 1, 1, bone, caller, true, ignoreMirroring);
    }


    public static VFX createVFX(int vfxType, float x, float y, boolean moveWithBone, int state, float rotation, float scale, boolean flipX, float colorR, float colorG, float colorB, float colorA, Bone bone, GameEntity caller, boolean flipCalc, boolean ignoreMirroring) {
        // Returns null and logs a message when the pool yields no instance, so callers must handle
        // a null effect.
        VFX vfx = (VFX) pool.obtain(VFX.class);
        if (vfx != null) {
            vfx.initialize(vfxType, x, y, moveWithBone, state, rotation, scale, flipX, colorR, colorG, colorB, colorA, bone, caller, flipCalc, ignoreMirroring);
            vfx.gameObject = null;
            // Added to the level only after initialize, so the level receives the instance in its
            // new state.
            LevelManager.getInstance().addEntity(vfx);
            return vfx;
        } else {
            DebugManager.logInfo("VFX Pool Empty");
            return null;
        }
    }

    public static void deallocateVFXPool() {
        // Hands the pool and the VFX class to BaseBullet.registerPoolClass and then drops the
        // reference here. _deallocateStatic is the path that deallocates each instance and
        // disposes the pool.
        BaseBullet.registerPoolClass(pool, VFX.class);
        pool = null;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Creates 20 instances up front. Any exception is logged with its stack trace instead
            // of propagating to the caller.
            pool.preallocate(VFX.class, 20);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public void initialize() {

        vfxAnimation = new BoneBoundEntity(this, AnimationIds.vfxBaseSkeleton);
    }

    private void initialize(int type, float x, float y, boolean moveWithBone, int state, float rotation, float scale, boolean flipX, float colorR, float colorG, float colorB, float colorA, Bone bone, GameEntity caller, boolean flipCalc, boolean ignoreMirroring) {

        // A bone takes priority over x and y for the starting position.
        if (bone != null) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        } else {
            position.coordX = x;
            position.coordY = y;
        }

        velocity.setXY(0, 0);

        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // caller must be non-null because its drawOrder is read here; the effect takes the draw
        // order right after its caller's.
        drawOrder = caller.drawOrder + 1;
        animation = vfxAnimation;
        // Resets to the setup pose first, so bone transforms left over from a previous use do not
        // carry into the new animation.
        animation.platformObject.skeleton.setToSetupPose();
        animation.setAnimation(type, true, state);

        // The tint is stored and pushed to the skeleton on every reuse, so an earlier color does
        // not carry over.
        tintColor.set(colorR, colorG, colorB, colorA);
        animation.platformObject.skeleton.setColor(tintColor);
        updateObjectBounds();
        setVolume();

        animation.updateTransform();
        animation.updateTransform();
        // Clears a removal flag left by a previous use in removeVFX, so the recycled instance
        // stays in the level.
        setRemove(false);

        int screenNum = GameManager.currentCanvas.screenId;
        // isGUIEntity is true on every screen except the ones with ids 500 and 524.
        isGUIEntity = screenNum != 500 && screenNum != 524;
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void _deallocateClass() {
        // If the caller's own deallocation reaches this instance again, the flag returns early
        // instead of recursing. The flag is cleared at the end, so a later call still runs.
        if (blockDeallocation) return;
        blockDeallocation = true;
        // Deallocation spreads to the caller, not only to this effect.
        if (caller != null) caller._deallocateClass();
        caller = null;
        bone = null;

        if (vfxAnimation != null) vfxAnimation.release();
        vfxAnimation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalTime, String eventName) {
        // Forwarded together with this instance, so a caller that spawned several effects can tell
        // which one fired the event.
        if (caller != null) caller.onVFXEvent(this, trackIndex, totalTime, eventName);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The caller is told about completion first; then the effect is flagged for removal, which
        // makes every effect one-shot.
        if (caller != null) caller.onVFXComplete(this, trackIndex);
        removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect theRect) {
        // Always true, so visibility checks never cull an effect, while the sound check below
        // tests only the position point.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect theRect) {
        return theRect.contains(position);
    }

    @Override
    public void deallocate() {
        // Only drops the caller reference; the animation is kept for reuse from the pool.
        caller = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool, where the next createVFX can obtain it, so pool must
        // still be set at this point.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraPos) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, cameraPos);
    }

    @Override
    public void resetGameObject() {
        // Only velocity is reset here; the rest of the state is set again by the private
        // initialize on the next createVFX.
        velocity.setXY(0, 0);
    }

    public void setVelocity(float x, float y) {
        velocity.coordX = x;
        velocity.coordY = y;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect theRect) {
        // Effects update even when they lie outside the given rect.
        return true;
    }

    @Override
    public void update() {
        // With moveWithBone the position is read from the bone every frame; otherwise the bone
        // only sets the starting position.
        if (moveWithBone && bone != null) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        }

        // Horizontal velocity is integrated here: 60 units per second over a 0.5 second frame
        // moves the effect 30 units right.
        position.coordX += velocity.coordX * deltaTime;

        // Flip and scale are pushed to the skeleton every frame before updateTransform, so changes
        // made with setScale or flipX show on the next update.
        animation.platformObject.skeleton.setFlipX(flipX);

        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.updateTransform();

        // Compensate for the camera's own movement
        if (CameraTrackingObject.getInstance() != null) {
            // Subtracts the camera's displacement for this frame: a camera speed of 120 with
            // deltaTime 0.25 shifts the effect 30 units left. A bone-following effect is moved
            // back onto its bone at the start of the next update.
            position.coordX -= CameraTrackingObject.getInstance().speed.coordX * deltaTime;
            position.coordY -= CameraTrackingObject.getInstance().speed.coordY * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around position, independent of scale or animation size; initialize
        // calls this right after placing the effect.
        left = position.coordX - 10;
        right = position.coordX + 10;
        top = position.coordY - 10;
        bottom = position.coordY + 10;
    }
}
