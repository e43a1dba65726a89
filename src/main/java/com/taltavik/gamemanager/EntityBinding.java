package com.taltavik.gamemanager;

import app.common.SpriteFrame;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineSkeleton;

/**
 * An entity's animation: frame tracks (FrameAnimation) or a Spine skeleton (BoneBoundEntity).
 * animationId is the playing track or animation, loopCount the frame index within a track and
 * frame the play-throughs left (-1 for endless).
 */
public abstract class EntityBinding {
    public SpriteFrame[][] frames;
    public int frame, animationId, loopCount;
    public GameEntity entity;
    public SpineSkeleton platformObject;
    public ParticleEffect particleEntity;
    public float left, top, right, bottom;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void setAnimation(int animationId, boolean restart, int playCount);

    public abstract void setFrame(int frame);

    public abstract void updateTransform();

    public abstract void release();

    /**
     * The default update, the flag variant and the skip-frames variant all do one plain
     * updateTransform. Their arguments are ignored here.
     */
    public void update() {
        updateTransform();
    }

    public void updateTransformFlag(boolean flag) {
        updateTransform();
    }

    public void updateTransformSkipFrames(int frames) {
        updateTransform();
    }

    public void setFrames(SpriteFrame[] frames, int durationMillis) {
    }

    /**
     * Here the play-throughs left are stored in frame. BoneBoundEntity overrides this to set the
     * skeleton's loop total instead.
     */
    public void setLoopCount(int playCount) {
        frame = playCount;
    }

    /**
     * Steps to the next frame of the track, wrapping round.
     */
    public void nextFrame() {
        // Does nothing when there are no tracks or the current track is null. Example: in a
        // 4-frame track, index 3 steps to 0. The track must hold at least one frame, or the modulo
        // divides by zero.
        if (frames != null && frames[animationId] != null) loopCount = (loopCount + 1) % frames[animationId].length;
    }

    public void deallocate() {
        dispose();
    }

    public int getFrameWidth() {
        return getWidth();
    }

    public int getFrameHeight() {
        return getHeight();
    }

    /**
     * Moves the bounds by dx, dy.
     */
    public void translateBounds(float dx, float dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * The skeleton is disposed and nulled, so a second call skips it. release() then clears the
     * subclass's links.
     */
    public void dispose() {
        if (platformObject != null) platformObject.dispose();
        platformObject = null;
        release();
    }
}
