/*
 * Wraps a named particle effect as a level entity. create builds an instance, copies the owner's
 * volume, runs setup and can add it to the level; onDestroy hands it back to the static pool.
 * setup places the effect at a bone's world position or at given coordinates, loads the effect
 * folder into a SoundParticleEntity, and gives the effect a RectShape renderer whose extent later
 * drives the bounds. Each update can follow the bone, moves along X by velocity, pushes the
 * position into the effect and offsets it against the camera tracker's speed. On completion the
 * effect optionally removes itself and forwards the event to the owner's game object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.debug.DebugManager;
import collision.RectShape;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.SoundParticleEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

public class ParticleVFX extends AnimatedGameObject {

    public Bone bone;
    public GameEntity owner;
    public String particleName;
    /**
     * initVFXPool fills it with 75 preallocated instances; onDestroy releases instances into it.
     */
    public static ObjectPool pool;
    public float scale = 1f;

    /**
     * Acts as the effect's renderer; once it has extent, updateObjectBounds uses its min and max
     * instead of a fixed box.
     */
    public RectShape shape;

    public boolean active = false;
    public boolean removeOnComplete;
    /**
     * When set, update copies the bone's world position every frame, so the bone must not be null.
     */
    public boolean followsBone;
    public ParticleVFX() {
        super(354);
        this.initialize();
    }

    public static void initVFXPool() {
        try {
            (pool = new ObjectPool()).preallocate(ParticleVFX.class, 75);
        } catch (Exception e) {
            DebugManager.logError("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public final void setup(String particleName, float posX, float posY, boolean followsBone, int loopCount, float rotation, float scale, boolean removeOnComplete, float r, float g, float b, float a, Bone bone, GameEntity owner, boolean loopTimes, boolean loopInfinitely) {
        // A bone overrides posX and posY for the starting position.
        if (bone != null) {
            this.position.coordX = bone.getWorldX();
            this.position.coordY = bone.getWorldY();
        } else {
            this.position.coordX = posX;
            this.position.coordY = posY;
        }
        this.velocity.setXY(0, 0);
        this.followsBone = followsBone;
        this.removeOnComplete = removeOnComplete;

        this.bone = bone;

        this.setScale(scale);
        this.rotation = rotation;
        this.owner = owner;
        // Draws just above its owner; without an owner, the draw order is left as it was.
        if (owner != null) this.drawOrder = owner.drawOrder + 1;

        this.particleName = particleName;
        String folder = "Images/GameObjects/particleEffects/" + particleName + "/";

        // If the effect cannot be loaded, the RuntimeException is logged as a missing effect and
        // neither animation nor shape is set here; update then removes the entity if animation is
        // null.
        try {
            this.animation = new SoundParticleEntity(folder, particleName, this);
            animation.particleEntity.play();
            shape = new RectShape(null);
            animation.particleEntity.setRenderer(shape);
        } catch (RuntimeException ex) {
            try {
                DebugManager.log("ParticleFX Effect Missing: " + particleName + " From  " + owner, (short) 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        this.tintColor.set(r, g, b, a);
        this.updateObjectBounds();
        setVolume();
        // Clears any removal flag left from an earlier use.
        this.setRemove(false);

        int i6 = GameManager.currentCanvas.screenId;
        // Marked as a GUI entity unless the current canvas's screen id is 500 or 524.
        isGUIEntity = !(i6 == 500 || i6 == 524);
    }

    public void setBone(Bone bone) {
        this.bone = bone;
    }


    public static ParticleVFX create(String particleKey, float posX, float posY, boolean followsBone, int loopCount, float rotation, float scale, boolean removeOnComplete, float r, float g, float b, float a, Bone bone, GameEntity owner, boolean loopTimes, boolean loopInfinitely, boolean addToEngine) {


        ParticleVFX particle = new ParticleVFX();
        // Volume comes from the owner, or is 1.0 without one, and is set before setup, which calls
        // setVolume.
        particle.volume = owner == null ? 1.0f : owner.volume;
        particle.setup(particleKey, posX, posY, followsBone, loopCount, rotation, scale, removeOnComplete, r, g, b, a, bone, owner, loopTimes, loopInfinitely);
        particle.gameObject = null;
        if (addToEngine) {
            LevelManager.getInstance().addEntity(particle);
        }
        return particle;
    }

    public void setTimeScale(float timeScale) {
        if (animation != null && animation.particleEntity != null) {
            animation.particleEntity.setTimeScale(timeScale);
        }
    }

    public void markRemoveOnComplete() {
        removeOnComplete = true;
    }

    public void restart() {
        if (animation != null && animation.particleEntity != null) {
            animation.particleEntity.reset();
        }
    }

    public boolean deallocating = false;

    public void _deallocateClass() {
        // The guard stops a loop when the owner's deallocation reaches this effect again; owner
        // and bone are then dropped before the superclass teardown.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (owner != null) {
            owner._deallocateClass();
        }

        owner = null;
        bone = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect rect) {
        return rect.contains(position);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPoint) {
        // Effects with an owner draw only while the owner's showTimelineVFX is on; ownerless
        // effects always draw.
        if (owner != null) {
            if (!owner.showTimelineVFX) {
                return;
            }
        }
        if(animation != null && animation.particleEntity != null) {
            animation.particleEntity.draw(polygonSpriteBatch, cameraPoint);
        }
        if(shape != null) {
            shape.draw(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        super.particleEffectComplete(effect);
        // Removal is opt-in through removeOnComplete or markRemoveOnComplete; either way, the
        // owner's game object is told the effect finished.
        if (removeOnComplete) {
            removeVFX();
        }

        if (owner != null && owner.gameObject != null) {
            owner.gameObject.particleEffectComplete(effect);
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    public final void removeVFX() {
        this.setRemove(true);
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0f, 0f);
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + ": " + particleName + "]";
    }

    public void update() {
        if (followsBone) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();
        }
        // Only X velocity is applied. A bone-following effect is first snapped to the bone, so
        // velocity moves it off the bone for the current frame only.
        position.coordX += (velocity.coordX * deltaTime);
        if (animation != null) {

            // The effect receives the position before the camera compensation below, so that shift
            // shows up in the next update.
            animation.particleEntity.setPosition(position.coordX, position.coordY);

            animation.updateTransform();

        } else {
            setRemove(true);
        }
        if (CameraTrackingObject.getInstance() != null) {
            // Moves opposite the tracker's speed scaled by deltaTime: with speed.coordX 100 and
            // deltaTime 0.5, X shifts by -50.
            position.coordX -= (CameraTrackingObject.getInstance().speed.coordX * deltaTime);
            position.coordY -= (CameraTrackingObject.getInstance().speed.coordY * deltaTime);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Without a shape that has extent, the box reaches 10 * scale each way; scale 2 gives a
        // 40-by-40 box.
        if (shape == null || shape.isEmpty()) {
            this.left = (position.coordX) - (10.0F * scale);
            this.right = (position.coordX) + (10.0F * scale);
            this.top = (position.coordY) - (10.0F * scale);
            this.bottom = (position.coordY) + (10.0F * scale);
        } else {
            this.left = shape.getMinX();
            this.right = shape.getMaxX();
            this.top = shape.getMinY();
            this.bottom = shape.getMaxY();

            // Oversized effect bounds are limited to a box around the position
            if(right - left > 800.0f) {
                // An effect 1000 wide becomes position ± 400, 800 wide in all; an extent of
                // exactly 800 is kept.
                left = position.coordX - 400f;
                right = position.coordX + 400f;
            }
            if(bottom - top > 800.0f) {
                top = position.coordY - 400f;
                bottom = position.coordY + 400f;
            }
        }
    }
}
