package com.taltavik.gamemanager;

import animation.entity.SkeletonAsset;
import app.common.SkeletonListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity's Spine animation: the skeleton follows the entity's position and plays animations
 * by id, a play count of -1 looping endlessly.
 */
public class BoneBoundEntity extends EntityBinding {
    /**
     * entity is set only when the owner is a GameEntity. Otherwise it stays null, and
     * updateTransform advances the animation without moving the skeleton.
     */
    public BoneBoundEntity(SkeletonListener owner, SpineSkeleton skeleton) {
        platformObject = skeleton;
        if (owner instanceof GameEntity) entity = (GameEntity) owner;
    }

    public BoneBoundEntity(SkeletonListener owner, SkeletonAsset asset) {
        this(owner, new SpineSkeleton(owner, asset));
    }

    public BoneBoundEntity(SkeletonListener owner, SkeletonAsset asset, boolean hackFix) {
        this(owner, new SpineSkeleton(owner, asset, hackFix));
    }

    @Override
    public int getWidth() {
        return (int) platformObject.skeleton.getData().getWidth();
    }

    @Override
    public int getHeight() {
        return (int) platformObject.skeleton.getData().getHeight();
    }

    /**
     * Starts the animation unless it already plays and restart is false.
     */
    @Override
    public void setAnimation(int animationId, boolean restart, int playCount) {
        // The animation restarts when asked to, when another id is requested, or when the current
        // one's loops have finished. Otherwise the running animation keeps its time.
        if (restart || platformObject.animationId != animationId || platformObject.loopFinished) {
            platformObject.setAnimation(animationId, playCount);
        }
        // The id is recorded even when the skeleton was not restarted.
        this.animationId = animationId;
    }

    @Override
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setLoopCount(int playCount) {
        platformObject.loopTotal = playCount;
    }

    /**
     * Also advances the animation a frame: a ride's gun and a crate's stars play only through this
     * call (or applyTransform) each frame.
     */
    public void setPosition(float x, float y, float rotation) {
        platformObject.skeleton.setPosition(x, y);
        platformObject.skeleton.getRootBone().setRotation(rotation);
        platformObject.update();
    }

    /**
     * Places the skeleton as setPosition does and poses its bones there at once, so their world
     * positions can be read straight after.
     */
    public void applyTransform(float x, float y, float rotation) {
        setPosition(x, y, rotation);
        // Runs after setPosition's update, so bones are posed with this frame's animation applied.
        platformObject.skeleton.updateWorldTransform();
    }

    @Override
    public void updateTransform() {
        // With no entity (a non-GameEntity owner, or after release) the skeleton stays where it
        // was last placed.
        if (entity != null) platformObject.skeleton.setPosition(entity.position.coordX, entity.position.coordY);
        platformObject.update();
    }

    public void updateTransformSkipFrames(int frames) {
        if (entity != null) platformObject.skeleton.setPosition(entity.position.coordX, entity.position.coordY);
        platformObject.updateWithInterval(frames);
    }

    @Override
    public void release() {
        // Only the entity link is dropped here. EntityBinding.dispose disposes the skeleton first.
        entity = null;
    }
}
