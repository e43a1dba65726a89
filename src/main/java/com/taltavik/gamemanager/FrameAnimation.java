/*
 * Drives time-based sprite animation for an entity. setFrames appends tracks of SpriteFrames with
 * per-frame durations in milliseconds, and setAnimation picks a track index and a play count. Each
 * updateTransform call moves loopCount, the index within the track, forward once its duration has
 * passed. At the end of a track the index wraps and frame drops by one, and reaching zero halts
 * playback and notifies the entity. A negative count, such as the initial -1, never reaches zero,
 * so the track repeats.
 */
package com.taltavik.gamemanager;

import app.common.SpriteFrame;
import com.taltavik.platform.Bitmap;

/**
 * Sprite frame animation driver.
 */
public class FrameAnimation extends EntityBinding {
    public int[][] frameDurations;
    public long lastFrameTime = System.currentTimeMillis();

    public FrameAnimation(com.taltavik.gamemanager.GameEntity gameEntity) {
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        frame = -1;
        entity = gameEntity;
    }
    public boolean isReleasing = false;
    /**
     * isReleasing guards against re-entry while the parent dispose runs.
     */
    public void dispose() {
        if (isReleasing)
            return;
        isReleasing = true;

        frameDurations = null;

        super.dispose();
        isReleasing = false;
    }

    /**
     * The first call fills the empty slot made by the constructor, and later calls extend both
     * arrays by one slot first. The duration is split evenly with integer division, e.g. 1000 ms
     * over 3 frames gives 333 ms each, and an empty frame array gets an empty duration array.
     */
    public void setFrames(SpriteFrame[] frames_, int durationMillis) {
        if (frames[frames.length - 1] != null) {
            frames = GeometryUtil.expandFrames(frames, 1);
            frameDurations = GeometryUtil.growIntMatrix(frameDurations, 1);
        }
        frames[frames.length - 1] = frames_;

        int[] durs = new int[frames_.length];
        for (int i = 0; i < frames_.length; i++) {
            durs[i] = durationMillis / frames_.length;
        }
        frameDurations[frameDurations.length - 1] = durs;
    }

    public void setFrames(Bitmap[] framesBitmaps, int duration) {
        if (frames[frames.length - 1] != null) {
            frames = GeometryUtil.expandFrames(frames, 1);
            frameDurations = GeometryUtil.growIntMatrix(frameDurations, 1);
        }
        frames[frames.length - 1] = createFrames(framesBitmaps);

        int[] durs = new int[framesBitmaps.length];
        for (int i = 0; i < framesBitmaps.length; i++) {
            durs[i] = duration / framesBitmaps.length;
        }
        frameDurations[frameDurations.length - 1] = durs;
    }

    /**
     * Each frame spans its whole bitmap: the trim origin is 0,0 and the trim size equals the
     * bitmap size.
     */
    public final SpriteFrame[] createFrames(Bitmap[] framesBitmaps) {
        SpriteFrame[] temp = new SpriteFrame[framesBitmaps.length];
        for (int i = 0; i < framesBitmaps.length; i++) {
            temp[i] = new SpriteFrame();
            temp[i].image = framesBitmaps[i];
            temp[i].trimX = 0;
            temp[i].trimY = 0;
            temp[i].trimWidth = framesBitmaps[i].getWidth();
            temp[i].trimHeight = framesBitmaps[i].getHeight();
        }
        return temp;
    }

    /**
     * Reads the current frame of the selected track, so a track must be set before sizes are
     * queried.
     */
    public int getHeight() {
        return frames[animationId][loopCount].trimHeight;
    }

    public int getWidth() {
        return frames[animationId][loopCount].trimWidth;
    }

    /**
     * Switching tracks always restarts at index 0 with the new count. Reselecting the current
     * track restarts only when isLoop is true and otherwise just continues.
     */
    public void setAnimation(int tracksCount, boolean isLoop, int frame_) {
        if ((animationId == tracksCount && isLoop) || animationId != tracksCount) {
            this.loopCount = 0;
            this.frame = frame_;
            lastFrameTime = System.currentTimeMillis();
        }
        animationId = tracksCount;
    }

    public void setFrame(int frame_) {
        this.frame = frame_;
    }

    /**
     * The argument is ignored, and both overloads just advance the animation.
     */
    public void updateTransform(int s) {
        updateTransform();
    }

    public void updateTransformFlag(boolean s) {
        updateTransform();
    }

    public void updateTransform() {
        if(frame == 0) return;

        long currentTime = System.currentTimeMillis();
        // Without an entity, dt is 1. The wait is duration divided by dt, e.g. 100 ms at dt 2
        // advances after 50 ms, and a duration of -1 holds the frame indefinitely.
        float dt = 1f;
        if(entity != null) dt = entity.deltaTime;
        int duration = frameDurations[animationId][loopCount];

        if (duration != -1 && (currentTime - lastFrameTime > duration * (1.0f / dt))) {
            loopCount++;
            lastFrameTime = currentTime;

            if (loopCount >= frames[animationId].length) {
                loopCount = 0;
                // Completion fires only on the wrap that brings the count exactly to zero.
                frame--;

                if(entity != null && frame == 0)
                    entity.animationStateComplete(animationId);
            }
        }
    }

    /**
     * Unlike dispose, this only clears references and skips the parent dispose.
     */
    public void release() {
        frames = null;
        entity = null;
        frameDurations = null;
    }
}
