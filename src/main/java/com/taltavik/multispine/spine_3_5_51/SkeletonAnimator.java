/*
 * Wraps one Spine skeleton and its animation state, advances playback by a fixed 1/60 s step per
 * update, and reports interruptions, custom events and finished loop runs to a
 * SkeletonAnimationListener. The constructor registers a Spine listener that sends track events to
 * onSkeletonEvent and track completions to onLoopCompleted. Sound events from the loader's table
 * are played or stopped through SoundManager, and its onComplete callback records instance handles
 * in soundHandles. setAnimation or playAnimation must run before getAnimationTime. Every instance
 * draws through one static SkeletonRenderer.
 */
package com.taltavik.multispine.spine_3_5_51;

import skeleton.SkeletonLoader;

import app.common.KeyValueMap;

import app.util.Logger;

import app.core2.PlatformService2;
import app.core2.SkeletonAnimationListener;
import app.core2.SoundCompletionListener;
import app.core2.SoundManager;
import app.core2.Vec2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.AnimationStateData;

public class SkeletonAnimator implements SoundCompletionListener {
    public static boolean soundLoaded;
    /**
     * Static, so all instances share it; each constructor call goes through createRenderer, which
     * builds it only once.
     */
    public static SkeletonRenderer sharedRenderer;

    public TextureAtlas atlas;
    public Skeleton skeletonRenderer;
    public AnimationStateData skeleton;
    public AnimationState animationState;

    public float timeScale;
    /**
     * -1 means loop forever; any other value is the number of plays before completion is reported.
     */
    public int loopCount;
    public String ownerName;
    public int animationId;
    public boolean paused = false;
    public boolean finished;

    public boolean autoReset = false;
    /**
     * Set during advanceTime when the last loop ends, and cleared in the same update() call after
     * the listener is told.
     */
    public boolean completePending;
    public int loopsPlayed;
    public SkeletonAnimationListener listener;


    public float speed;
    public boolean active;
    public boolean updateSkeleton;
    public int frameCounter = 0;

    // spine sound
    public KeyValueMap soundIdTable;
    /**
     * Maps a sound id to the Long instance handle of a playing loop; created only when the loader
     * supplies a sound table.
     */
    public KeyValueMap soundHandles;
    public boolean soundEnabled = true;

    public String skeletonPath;
    public KeyValueMap eventData;

    public SkeletonLoader config;

    public SkeletonAnimator(SkeletonAnimationListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        sharedRenderer = createRenderer();
        this.atlas = atlas;
        skeletonRenderer = new Skeleton(skeletonData);
        // Y is flipped at creation, so skeleton coordinates are drawn with Y reversed.
        skeletonRenderer.setFlipY(true);

        skeleton = new AnimationStateData(skeletonRenderer.getData());

        animationState = new AnimationState(skeleton);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onSkeletonEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Passes -99 as a placeholder loop count; onLoopCompleted reads only the
                // animation id (the hash of its name) and its own fields.
                onLoopCompleted(PlatformService2.registerString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }
        });

        timeScale = 1;
        speed = 1;
        setListener(listener);
        active = true;
        updateSkeleton = true;
    }

    public SkeletonAnimator(SkeletonAnimationListener listener, SkeletonLoader skeletonLoader) {
        // soundHandles stays null if continueEvents is null, and the sound code in
        // handleSoundEvent and interruptAnimation then does nothing.
        this(listener, skeletonLoader.atlas, skeletonLoader.skeletonData);
        skeletonPath = skeletonLoader.path;
        this.soundIdTable = skeletonLoader.continueEvents;
        this.eventData = skeletonLoader.events;
        config = skeletonLoader;

        if (soundIdTable != null) {
            soundHandles = new KeyValueMap(soundIdTable.size());
        }
    }

    /**
     * Looks up the event data by the event's float value, which is also the key used by
     * isSlowMotionEvent; trackIndex and name are not read.
     */
    private void handleSoundEvent(int trackIndex, float time, String name) {
        if (!soundEnabled) return;

        SpineEventData sound = (SpineEventData) eventData.get(time);
        if (sound != null && sound.command == SpineEventData.Command.PLAY_SOUND && soundHandles != null) {
            // A chance of 1 always plays; otherwise a draw in [0, 1] must not exceed it, so 0.25
            // plays about one event in four.
            if (sound.chance == 1 || ((PlatformService2.randomLerp(0f, 1f) <= sound.chance))) {
                int index = 0;
                // With randomOnce the first sound id is always used; otherwise one of soundIds is
                // picked at random for each event.
                if (!sound.randomOnce) {
                    index = PlatformService2.randomInt(sound.soundIds.length);
                }
                int soundID = sound.soundIds[index];
                if (sound.playMode == 1) {
                    SoundManager.playSoundWithCallback(soundID, sound.volume, false, "ONCE SPINE SOUND from , path: ", this);
                } else if (sound.playMode == -1) {
                    Long loopMethod = (Long) soundHandles.get(soundID);
                    if (!(loopMethod != null && SoundManager.isPlaying(soundID, loopMethod))) {
                        SoundManager.playSoundWithCallback(soundID, sound.volume, true, null, this);
                    }
                }
            }
        } else if (sound != null && sound.command == SpineEventData.Command.STOP_SOUND && soundHandles != null) {
            // Each stopped handle is removed, so a later PLAY_SOUND with mode -1 can start the
            // loop again.
            int[] ids = sound.soundIds;
            for (int i = 0; i < ids.length; i++) {
                Long loopMethod = (Long) soundHandles.get(ids[i]);
                if (loopMethod != null) {
                    SoundManager.stopSound(ids[i], loopMethod);
                    soundHandles.remove(ids[i]);
                }
            }
        }
    }

    /**
     * Stops every looping sound whose id appears in the int[][] stored under key 1 of
     * soundIdTable, then tells the listener which animation replaced which.
     */
    private void interruptAnimation(int oldAnim, int newAnim) {
        if (soundIdTable != null && soundHandles != null) {
            int[][] ids = (int[][]) soundIdTable.get(1);
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < ids[i].length; j++) {
                    Long loopMethod = (Long) soundHandles.get(ids[i][j]);
                    if (loopMethod != null) {
                        SoundManager.stopSound(ids[i][j], loopMethod);
                        soundHandles.remove(ids[i][j]);
                    }
                }
            }
        }
        if (listener != null) {
            listener.animationInterruptedOfSkeleton(oldAnim, newAnim);
        }
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeletonRenderer) {
        renderWith(batch, skeletonRenderer, Vec2.DEFAULT, false);

    }

    /**
     * Draws the skeleton shifted by -pointPos (a camera offset, as in the debug polygons), with
     * flipr as the renderer's premultiplied-alpha setting for this draw.
     */
    public static void renderWith(PolygonSpriteBatch batch, Skeleton skeletonRenderer, Vec2 pointPos, boolean flipr) {
        // Works on a copy of the batch transform moved by -pointPos; for pointPos (10, 5) the
        // skeleton is drawn 10 left and 5 down of its position.
        Matrix4 transform = batch.getTransformMatrix().cpy().translate(-pointPos.x, -pointPos.y, 0);
        batch.setTransformMatrix(transform);
        sharedRenderer.setPremultipliedAlpha(flipr);
        sharedRenderer.draw(batch, skeletonRenderer);
        // Translating the same copy back by +pointPos restores the original offset before the next
        // draw uses the batch.
        batch.setTransformMatrix(transform.translate(pointPos.x, pointPos.y, 0));
    }

    @Override
    public void onComplete(int soundId, long instanceId) {

        if (instanceId != -1) {
            // Only handles other than -1 are kept; they are what the loop check in
            // handleSoundEvent and the stop loops look up later.
            soundHandles.put(soundId, instanceId);
        }

    }

    public void onLoopCompleted(int trackIndex, int loopCount) {

        // The first argument is the hashed animation name, so completions of other animations are
        // ignored, as are all completions when looping forever (-1).
        if (this.loopCount != -1 && trackIndex == animationId) {
            int newLoop = loopsPlayed + 1;
            loopsPlayed = newLoop;
            // With loopCount 3 the animation is restarted after plays 1 and 2 as a non-looping
            // track, and the third completion sets completePending and finished.
            if (newLoop < this.loopCount) {
                animationState.setAnimation(0, PlatformService2.lookupString(animationId), false);
            } else if (newLoop == this.loopCount) {
                completePending = true;
                finished = true;
            }
        }

    }

    public void onSkeletonEvent(int trackIndex, Event event) {

        // The event's float value works as its id here and as the key into eventData.
        float eventId = event.getFloat();

        // these event ids are not handled here
        if (eventId == 783 || eventId == 786 || eventId == 784 || eventId == 785) {
            return;
        }

        // this event id is skipped
        if (eventId == 787) {
            return;
        }

        // Sound handling runs before the slow-motion check, so an id mapped to slow motion still
        // reaches handleSoundEvent, which plays only PLAY_SOUND and STOP_SOUND data.
        if (soundIdTable != null && soundHandles != null && event.getFloat() != 0) {
            handleSoundEvent(event.getInt(), event.getFloat(), event.getString());
        }
        if (isSlowMotionEvent(eventId)) {
            // slow motion events are not passed to the listener
            return;
        }
        if (listener != null) {
            listener.animationEventOfSkeleton(event.getInt(), eventId, event.getString());
        }
    }

    public void updateAnimation() {

        animationState.apply(skeletonRenderer);

    }

    public final SkeletonRenderer createRenderer() {
        // Lazily builds the shared renderer; renderWith overwrites premultiplied alpha on every
        // draw anyway.
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    public float getAnimationTime() {
        AnimationState.TrackEntry track = animationState.getCurrent(0);
        if (track != null) {
            return track.getAnimationTime();
        }
        // Track 0 is the only track this class sets, so it is empty until setAnimation has been
        // called.
        throw new RuntimeException("Set animation needs to be called before getting time");
    }

    public void setAnimation(int animationId, int loopCount) {
        // The interrupt callback and loop-sound stop happen only when the id changes, so replaying
        // the same animation keeps its looping sounds.
        if (this.animationId != animationId) {
            interruptAnimation(this.animationId, animationId);
        }
        this.animationId = animationId;
        this.loopCount = loopCount;
        loopsPlayed = 0;
        try {
            finished = false;
            // A loopCount of -1 lets Spine loop the track itself; other counts play once and rely
            // on onLoopCompleted to restart.
            animationState.setAnimation(0, PlatformService2.lookupString(animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            Logger.log("ANIM: " + PlatformService2.lookupString(animationId) + " NOT FOUND IN entity:  , skeleton path: " + skeletonPath);
            throw new IllegalArgumentException("Animation not found: " + PlatformService2.lookupString(animationId) + " in " + skeletonRenderer);
        }
    }

    public void playAnimation(int animationId, boolean loop) {
        // A non-looping play is a count of 1, so its first completion already sets finished.
        setAnimation(animationId, loop ? -1 : 1);
    }

    public void setListener(SkeletonAnimationListener listener) {
        this.listener = listener;
        if (listener != null) {
            ownerName = listener.getClass().getSimpleName();
        }
    }

    public final boolean isSlowMotionEvent(float eventId) {
        if (eventData == null) return false;
        // True only for a nonzero id whose stored data has the START_SLOW_MOTION command.
        if (eventId != 0 && eventData.containsKey(eventId) && ((SpineEventData) eventData.get(eventId)).command == SpineEventData.Command.START_SLOW_MOTION) {
            return true;
        } else {
            return false;
        }
    }

    public void update() {

        if (updateSkeleton) {
            // The world transform is recomputed before this update's apply, so it reflects the
            // pose applied in the previous update.
            skeletonRenderer.updateWorldTransform();

        }
        advanceTime();
        updateAnimation();

        if (completePending) {
            completePending = false;
            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(animationId);
            }
        }

        frameCounter++;
        // The counter reaches 31 before resetting, so trimCache runs once every 31 updates.
        if (frameCounter > 30) {
            trimCache();
            frameCounter = 0;
        }

    }

    public final void trimCache() {
    }

    public void advanceTime() {

        // One update moves time by (1/60) × timeScale × speed seconds; with timeScale 1 and speed
        // 0.5 that is 1/120 s, regardless of the real frame time.
        animationState.update(timeScale * 0.016666668f * speed);

    }

}
