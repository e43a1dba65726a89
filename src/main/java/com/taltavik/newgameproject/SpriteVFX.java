/*
 * Pooled, short-lived frame-animated sprite effects, placed at a point or on a Spine bone.
 * initVFXPool must run before any createVFX: it builds the pool of 20 instances and the per-id
 * tables (animation time, offsets, rotation flag, scale), and loadSpriteFrame fills the frame
 * cache keyed by the hash of the resolved sprite path. Every createVFX overload fills in defaults
 * and ends in one of the two full overloads, which take an instance from the pool, set it up from
 * those shared static tables and add it to the LevelManager. Each update can follow a bone,
 * applies velocity and shifts against camera speed. When the animation completes, the caller is
 * notified and the effect is flagged for removal, and onDestroy hands it back to the pool.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SpriteFrame;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import game.collision.BaseBullet;

import java.io.IOException;

public class SpriteVFX extends AnimatedGameObject
{
    public static ObjectPool pool; //The pool that contains SpriteVFX
    /**
     * Animation duration in milliseconds, keyed by sprite id; read only when a caller passes -1 as
     * the time.
     */
    public static KeyValueMap animTime;
    /**
     * Per-id scale multiplier applied on top of the scale passed to createVFX; an id with no entry
     * uses 1.
     */
    public static KeyValueMap scaleTable;
    /**
     * Only the presence of an id matters: listed ids keep the rotation passed in, all others get a
     * random rotation.
     */
    public static KeyValueMap regularRotation;
    /**
     * Loaded SpriteFrame arrays keyed by the hash of the resolved path, which is the id that
     * createVFX expects.
     */
    public static KeyValueMap spriteFramesLoaded;
    /**
     * Unlike the other tables, both offset maps are created at class load, and _deallocateStatic
     * does not clear them.
     */
    private static KeyValueMap offsetArrY = new KeyValueMap();
    private static KeyValueMap offsetArrX = new KeyValueMap();
    private Bone bone;
    private boolean moveWithBone; //This is used to represent if the bone position is used or not
    private GameEntity caller; //Notified once the vfx animation completes
    private float offsetX;
    private float offsetY;
    private float offset;
    public boolean isImpVFX = false;
    /**
     * Copy of the loop count given at initialization.
     */
    public int loopCount;
    /**
     * Re-entry guard for _deallocateClass, which also deallocates the caller.
     */
    boolean blockDeallocation = false;
    private boolean flipX;

    /**
     * Per-use state is not set here; the private initialize overload does that each time createVFX
     * takes the instance from the pool.
     */
    public SpriteVFX() {
        super(433);
        initialize();
    }

    /**
     * Tears down all shared state: deallocates every non-null pooled instance, clears each list,
     * disposes the pool, empties the frame cache and nulls pool, so initVFXPool must run again
     * before the next createVFX.
     */
    public static void _deallocateStatic() {
        ObjectPool objectPool = pool;
        if (objectPool != null) {
            Object[] values = objectPool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList fromPool = (ObjectList) values[i];
                for (int j = 0; j < fromPool.size(); j++) {
                    if (fromPool.get(j) != null) {
                        ((SpriteVFX) fromPool.get(j))._deallocateClass();
                    }
                }
                fromPool.clear();
            }
            pool.dispose();
        }
        KeyValueMap keyValueMap = spriteFramesLoaded;
        if (keyValueMap != null) {
            keyValueMap.clear();
        }
        pool = null;
    }

    /** Creates an instance of the SpriteVFX object, initialize it and return it to the caller */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, GameEntity caller, int timeOfAnimationInMS)
    {
        // obtain yields null when no instance is free; the null is then returned, so callers must
        // check for it.
        SpriteVFX sprite = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (sprite == null) {
            DebugManager.logInfo("Sprite Pool Empty");
            return null;
        }
        // This overload reads caller.drawOrder, so caller must be non-null here.
        sprite.initialize(id, x, y, moveWithBone, loopCount, rotation, scale, flipX, tintR, tintG, tintB, tintA, bone, caller, timeOfAnimationInMS, caller.drawOrder);
        sprite.gameObject = null;
        // Registering with the level is what makes the effect take part in update and paint.
        LevelManager.getInstance().addEntity(sprite);
        return sprite;
    }

    /** Same as the other full createVFX but with an explicit draw order instead of the caller's */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, GameEntity caller, int timeOfAnimationInMS, float drawOrder)
    {
        SpriteVFX sprite = (SpriteVFX) pool.obtain(SpriteVFX.class);
        if (sprite == null) {
            DebugManager.logInfo("Sprite Pool Empty");
            return null;
        }
        // Here only the explicit drawOrder is used, so caller is never dereferenced and may be
        // null.
        sprite.initialize(id, x, y, moveWithBone, loopCount, rotation, scale, flipX, tintR, tintG, tintB, tintA, bone, caller, timeOfAnimationInMS, drawOrder);
        sprite.gameObject = null;
        LevelManager.getInstance().addEntity(sprite);
        return sprite;
    }

    /**
     * Returns the stored integer offset as a float, or 0 when the id has no entry; for example,
     * fire_smoke gives X 0 and Y -55, and every other id gives 0 and 0.
     */
    private float getOffsetX(int id) {
        return (offsetArrX == null || offsetArrX.get(id) == null) ? 0.0f : ((Integer) offsetArrX.get(id)).intValue();
    }

    /** The same as getOffsetX but for Y*/
    private float getOffsetY(int id) {
        return (offsetArrY == null || offsetArrY.get(id) == null) ? 0.0f : ((Integer) offsetArrY.get(id)).intValue();
    }

    /**
     * Any value other than -1 is returned unchanged, so an explicit 500 gives 500. With -1, the id
     * is looked up first; a missing entry makes the unboxing throw, and the lookup is retried with
     * the hash of "Images/Sprites/" plus the cached string for the id. If both fail, the first
     * exception is printed and -1 is returned.
     */
    private int getAnimationTime(int id, int timeOfAnimationInMS) {
        if (timeOfAnimationInMS == -1) {
            try {
                return ((Integer) animTime.get(Integer.valueOf(id))).intValue();
            } catch (Exception e) {
                try {
                    return ((Integer) animTime.get(Integer.valueOf(PlatformService2.hashString("Images/Sprites/" + PlatformService2.getCachedString(id))))).intValue();
                } catch (Exception e2) {
                    e.printStackTrace();
                }
            }
        }
        return timeOfAnimationInMS;
    }

    @Override
    public void _deallocateClass() {
        // Setting the flag before calling into the caller makes any nested call back into this
        // instance return at once; the flag is cleared at the end so a later deallocation still
        // works.
        if (this.blockDeallocation) {
            return;
        }
        this.blockDeallocation = true;
        if (this.caller != null) {
            // Deallocation cascades to the owning caller as well.
            this.caller._deallocateClass();
        }
        this.caller = null;
        this.bone = null;
        if (this.animation != null) {
            this.animation.release();
        }
        this.animation = null;
        this.animation = null;
        super._deallocateClass();
        this.blockDeallocation = false;
    }

    public static void deallocateVFXPool() {
        // Hands the pool to BaseBullet's registry and drops the static reference; the lookup
        // tables stay filled.
        BaseBullet.registerPoolClass(pool, SpriteVFX.class);
        pool = null;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect rect) {
        // Sound audibility uses only the centre point, not the bounding box.
        if (rect.contains(this.position)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // Always true, so the effect is never culled by bounds checks.
        return true;
    }

    /** Notifies the caller that the animation completed and removes this object from the level */
    @Override
    public void animationStateComplete(int animType) {
        // The caller is notified before the effect is flagged, so the callback still sees a live
        // effect.
        if (this.caller != null) {
            this.caller.onSpriteVFXComplete(this, animType);
        }
        removeVFX();
    }

    @Override
    public void animationEvent(int trackIndex, float event, String animType) {
    }

    @Override
    public void deallocate() {
        // Only drops the caller reference; the animation is released in _deallocateClass.
        this.caller = null;
    }

    @Override
    public void delayedUpdate() {
    }

    public void initialize() {
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool so a later createVFX can reuse it.
        pool.release(this);
    }

    /** Paints the VFX relative to cameras position */
    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Vec3 cameraEntity) {
        // The frame is centred on position and offset by the camera. For example, position X 300,
        // width 64 and camera X 100 give 300 - 32 - 100 = 168. The pivot is half the width and
        // height, so rotation turns about the centre, and the angle is negated before drawing.
        Bitmap.drawRegionRotated(polySpriteBatch, this.animation.frames[this.animation.animationId][this.animation.loopCount], (this.position.coordX - ((float) (this.animation.getWidth() / 2))) - cameraEntity.coordX, (this.position.coordY - ((float) (this.animation.getHeight() / 2))) - cameraEntity.coordY, (float) (this.animation.getWidth() / 2), (float) (this.animation.getHeight() / 2), getScaleX(), getScaleY(), -this.rotation);
        if (DebugManager.topLevelDebug) {
            // In top-level debug mode, the frame's image path is drawn at the frame's top-left
            // corner.
            Bitmap.drawString(polySpriteBatch, this.animation.frames[this.animation.animationId][this.animation.loopCount].image.path, (this.position.coordX - ((float) (this.animation.getWidth() / 2))) - cameraEntity.coordX, (this.position.coordY - ((float) (this.animation.getHeight() / 2))) - cameraEntity.coordY);
        }
    }

    /** Sets the velocity of the VFX to 0 */
    @Override
    public void resetGameObject() {
        // Only velocity is reset; position, animation and tint stay as they were.
        this.velocity.setXY(0.0f, 0.0f);
    }

    /** Sets the velocity of the VFX */
    public void setVelocity(float velX, float velY) {
        this.velocity.coordX = velX;
        this.velocity.coordY = velY;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // The effect is kept out of the spatial cells, which fits with onCollision never reacting.
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        // Updated every frame whatever the visible rect is, so the animation can always finish and
        // trigger removal.
        return true;
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    /** Updates the VFX position relative to camera and bone*/
    @Override
    public void update() {
        // Following a bone overwrites position with the bone's world position each frame, and the
        // per-id offset added in initialize is not added again here.
        if (this.moveWithBone && this.bone != null) {
            this.position.coordX = this.bone.getWorldX();
            this.position.coordY = this.bone.getWorldY();
        }
        // Only the X part of velocity moves the effect, scaled by deltaTime.
        this.position.coordX += this.velocity.coordX * this.deltaTime;
        this.animation.updateTransform();
        // Position is shifted against the camera's speed; for example, speed X 120 with deltaTime
        // 0.5 moves it 60 units left.
        if (CameraTrackingObject.getInstance() != null) {
            Vec3 vec3 = this.position;
            vec3.coordX -= CameraTrackingObject.getInstance().speed.coordX * this.deltaTime;
            Vec3 vec32 = this.position;
            vec32.coordY -= CameraTrackingObject.getInstance().speed.coordY * this.deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around position whatever the sprite's size; position (100, 50)
        // gives left 90, right 110, top 40, bottom 60.
        this.left = this.position.coordX - 10.0f;
        this.right = this.position.coordX + 10.0f;
        this.top = this.position.coordY - 10.0f;
        this.bottom = this.position.coordY + 10.0f;
    }

    /** This method initialize the VFX and sets its properties*/
    private void initialize(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, GameEntity caller, int timeOfAnimationInMS, float drawOrder) {
        // With a bone, the start position is the bone's world position and x, y are ignored; the
        // per-id offset is added in both cases.
        if (bone != null) {
            this.position.coordX = bone.getWorldX() + getOffsetX(id);
            this.position.coordY = bone.getWorldY() + getOffsetY(id);
        } else {
            this.position.coordX = getOffsetX(id) + x;
            this.position.coordY = getOffsetY(id) + y;
        }
        this.velocity.setXY(0.0f, 0.0f);
        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = id;
        // Ids listed in regularRotation keep the given rotation; any other id gets
        // randomIntBelow(360), so a rotation passed for it is discarded.
        if (((Integer) regularRotation.get(id)) != null) {
            this.rotation = rotation;
        } else {
            this.rotation = (float) PlatformService2.randomIntBelow(360);
        }
        // Final scale is the table value times the argument; with no entry, 1.0 is used, so a
        // scale of 2 stays 2.
        Float tempScale = (Float) scaleTable.get(id);
        setScale((tempScale != null ? tempScale.floatValue() : 1.0f) * scale);
        this.flipX = flipX;
        this.caller = caller;
        this.drawOrder = drawOrder;
        SpriteFrame[] tempPack = (SpriteFrame[]) spriteFramesLoaded.get(id);
        // A missing frame set is only logged, and the null array is still passed to setFrames.
        if (tempPack == null) {
            DebugManager.logInfo("SPRITE NOT LOADED: " + PlatformService2.getCachedString(id));
        }
        // Each use gets a new FrameAnimation, which _deallocateClass later releases.
        this.animation = new FrameAnimation(this);
        this.animation.setFrames(tempPack, getAnimationTime(id, timeOfAnimationInMS));
        // Plays animation index 0 looping for the given loop count; completion arrives through
        // animationStateComplete.
        this.animation.setAnimation(0, true, loopCount);
        this.tintColor.set(tintR, tintG, tintB, tintA);
        updateObjectBounds();
        setVolume();
        // Clears the remove flag that removeVFX set while this pooled instance was last used.
        setRemove(false);
        int canvasId = GameManager.currentCanvas.screenId;
        // The effect is marked as a GUI entity unless the current screen id is 500 or 524.
        this.isGUIEntity = canvasId != 500 && canvasId != 524;
        this.loopCount = loopCount;
    }

    private void removeVFX() {
        setRemove(true);
    }

    /** Initialize the pool with 20 elements and set the animation times, offsets, rotations and scales*/
    public static void initVFXPool() {
        try {
            // The null check makes repeated calls do nothing until the pool is dropped by
            // _deallocateStatic or deallocateVFXPool.
            if (pool == null) {
                pool = new ObjectPool();
                pool.preallocate(SpriteVFX.class, 20);
                spriteFramesLoaded = new KeyValueMap();
                animTime = new KeyValueMap();
                regularRotation = new KeyValueMap();
                scaleTable = new KeyValueMap();
                // Every listed sprite is given 700 ms; the keys are hashes of resolved paths, the
                // same form that loadSpriteFrame produces.
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/smallBlast/smallBlast"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/smallBlast/smallBlast1"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/smallBlast/smallBlast2"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/smallBlast/smallBlast3"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium1"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium2"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium3"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/big/big1"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/gaint/gaint1"))), Integer.valueOf(700));
                animTime.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/fire_smoke/fire_smoke"))), Integer.valueOf(700));
                // Only fire_smoke has an offset, (0, -55), applied at creation.
                offsetArrX.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/fire_smoke/fire_smoke"))), Integer.valueOf(0));
                offsetArrY.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/fire_smoke/fire_smoke"))), Integer.valueOf(-55));
                // Only gaint1 and fire_smoke keep the caller's rotation; all other sprites are
                // spun randomly.
                regularRotation.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/gaint/gaint1"))), 1);
                regularRotation.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/fire_smoke/fire_smoke"))), 1);
                // All listed scales are 1.0, so they leave the passed scale unchanged.
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium1"))), Float.valueOf(1.0f));
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium2"))), Float.valueOf(1.0f));
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/medium/medium3"))), Float.valueOf(1.0f));
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/big/big1"))), Float.valueOf(1.0f));
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/gaint/gaint1"))), Float.valueOf(1.0f));
                scaleTable.put(Integer.valueOf(PlatformService2.hashString(GeometryUtil.resolvePath("Images/Sprites/fire_smoke/fire_smoke"))), Float.valueOf(1.0f));
            }
        } catch (Exception e) {
            // If a step throws, the error is logged and the pool may be left partly set up.
            DebugManager.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    /** Caches the SpriteFrames for the given path if not loaded yet*/
    public static void loadSpriteFrame(String path) {
        // The hash of the resolved path is the id to pass to createVFX for this sprite.
        String spath = GeometryUtil.resolvePath(path);
        int pathToHash = PlatformService2.hashString(spath);
        // Nothing is loaded before initVFXPool creates the cache, and an already cached path is
        // not loaded again.
        if (spriteFramesLoaded != null && spriteFramesLoaded.get(pathToHash) == null) {
            try {
                spriteFramesLoaded.put(pathToHash, SpriteFrame.loadSprites(spath));
            } catch (IOException e) {
                // On a read failure the trace is printed and nothing is cached, so createVFX for
                // this id will log it as not loaded.
                e.printStackTrace();
            }
        }
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, GameEntity caller) {
        // Passes no bone and -1 as the time, so the duration comes from animTime.
        return createVFX(id, x, y, moveWithBone, loopCount, rotation, scale, flipX, tintR, tintG, tintB, tintA, (Bone) null, caller, -1);
    }

    public static SpriteVFX createVFX(int id, float x, float y, int loopCount, GameEntity caller) {
        // Defaults: no bone following, rotation 0, scale 1, no flip, white opaque tint.
        return createVFX(id, x, y, false, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int id, float x, float y, int loopCount, float scale, GameEntity caller) {
        // Same defaults as above, but with a custom scale.
        return createVFX(id, x, y, false, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int id, Vec3 vec, boolean relative, int loopCount, GameEntity caller) {
        // The relative flag becomes moveWithBone, but with no bone attached, update never follows
        // one.
        return createVFX(id, vec.coordX, vec.coordY, relative, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /** Creates a VFX using a vector Vec3 for position X and Y*/
    public static SpriteVFX createVFX(int id, Vec3 vec, boolean relative, int loopCount, float rotation, float scale, GameEntity caller) {
        // Uses the vector's X and Y; the tint stays white and opaque.
        return createVFX(id, vec.coordX, vec.coordY, relative, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int id, Vec3 vec, boolean relative, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        // Like the overload above, but the flip flag is passed through.
        return createVFX(id, vec.coordX, vec.coordY, relative, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, boolean flipX, GameEntity caller) {
        // Tint defaults to white and opaque.
        return createVFX(id, x, y, moveWithBone, loopCount, rotation, scale, flipX, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, GameEntity caller) {
        // Rotation 0, scale 1, no flip and a white tint.
        return createVFX(id, x, y, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /** Creates a VFX at x, y without flipping and without tint */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, GameEntity caller) {
        // Passes flip false and a white tint on to the tint overload.
        return createVFX(id, x, y, moveWithBone, loopCount, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, caller);
    }

    /** Creates a VFX tinted with the given 0-255 r, g, b, a components */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, int r, int g, int b, int a, GameEntity caller) {
        // Each 0 to 255 component is divided by 255, so 255 becomes 1.0 and 128 about 0.502.
        return createVFX(id, x, y, moveWithBone, loopCount, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, caller);
    }

    /** Creates a VFX tinted with the given color */
    public static SpriteVFX createVFX(int id, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scale, Color color, GameEntity caller) {
        // The Color's components are passed directly, already in the 0 to 1 range.
        return createVFX(id, x, y, moveWithBone, loopCount, rotation, scale, false, color.r, color.g, color.b, color.a, caller);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller) {
        // Bone overloads pass 0, 0 as the point, so the position comes only from the bone plus the
        // per-id offset.
        return createVFX(id, 0.0f, 0.0f, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, GameEntity caller) {
        // Same as above, with the flip flag passed through.
        return createVFX(id, 0.0f, 0.0f, moveWithBone, loopCount, 0.0f, 1.0f, flipX, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, float scale, GameEntity caller) {
        // Same as the bone overload above, with a custom scale.
        return createVFX(id, 0.0f, 0.0f, moveWithBone, loopCount, 0.0f, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, -1);
    }

    public static SpriteVFX createVFX(int id, Bone bone, boolean moveWithBone, int loopCount, GameEntity caller, int timeOfAnimationInMS) {
        // Uses the given duration unless it is -1, which falls back to animTime.
        return createVFX(id, 0.0f, 0.0f, moveWithBone, loopCount, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, bone, caller, timeOfAnimationInMS);
    }
}
