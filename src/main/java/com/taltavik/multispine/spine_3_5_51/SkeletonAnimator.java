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
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.c;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.h;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.k_2;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.m_2;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.a_2;

/**
 * Drives one Spine skeleton and its animation state. It turns skeleton events into sound playback
 * and listener callbacks, and counts loops for a finite loopCount.
 */
public class SkeletonAnimator implements SoundCompletionListener {
    public static boolean soundLoaded;
    /**
     * Static and shared by every instance, and created only once by createRenderer.
     */
    public static m_2 sharedRenderer;

    public TextureAtlas atlas;
    public h skeletonRenderer;
    public a_2 skeleton;
    public AnimationState animationState;

    public float timeScale;
    public int loopCount;
    public String ownerName;
    public int animationId;
    public boolean paused = false;
    public boolean finished;

    public boolean autoReset = false;
    public boolean completePending;
    public int loopsPlayed;
    public SkeletonAnimationListener listener;


    public float speed;
    public boolean active;
    public boolean updateSkeleton;
    public int frameCounter = 0;

    // spine sound
    public KeyValueMap soundIdTable;
    public KeyValueMap soundHandles;
    public boolean soundEnabled = true;

    public String skeletonPath;
    public KeyValueMap eventData;

    public SkeletonLoader config;

    public SkeletonAnimator(SkeletonAnimationListener listener, TextureAtlas atlas, k_2 skeletonData) {
        sharedRenderer = createRenderer();
        this.atlas = atlas;
        skeletonRenderer = new h(skeletonData);
        skeletonRenderer.n(true);

        skeleton = new a_2(skeletonRenderer.h());

        animationState = new AnimationState(skeleton);
        animationState.a(new AnimationState.c() {
            @Override
            public void a(AnimationState.e entry) {

            }

            @Override
            public void b(AnimationState.e entry, c event) {
                onSkeletonEvent(entry.c(), event);
            }

            @Override
            public void c(AnimationState.e entry) {
                // Passes -99 as a placeholder loop count; onLoopCompleted reads only the track
                // index and its own fields.
                onLoopCompleted(entry.a().c, -99);
            }

            @Override
            public void d(AnimationState.e entry) {

            }

            @Override
            public void e(AnimationState.e entry) {

            }

            @Override
            public void f(AnimationState.e entry) {

            }
        });

        timeScale = 1;
        speed = 1;
        setListener(listener);
        active = true;
        updateSkeleton = true;
    }

    public SkeletonAnimator(SkeletonAnimationListener listener, SkeletonLoader skeletonLoader) {
        this(listener, skeletonLoader.atlas, skeletonLoader.skeletonData);
        skeletonPath = skeletonLoader.path;
        this.soundIdTable = skeletonLoader.continueEvents;
        this.eventData = skeletonLoader.events;
        config = skeletonLoader;

        if (soundIdTable != null) {
            // soundHandles maps a sound id to its looping play handle, so a loop can be detected
            // or stopped later.
            soundHandles = new KeyValueMap(soundIdTable.size());
        }
    }

    private void handleSoundEvent(int trackIndex, float time, String name) {
        if (!soundEnabled) return;

        SpineEventData sound = (SpineEventData) eventData.get(time);
        if (sound != null && sound.command == SpineEventData.Command.PLAY_SOUND && soundHandles != null) {
            // The random draw is skipped when chance is exactly 1.
            if (sound.chance == 1 || ((PlatformService2.randomLerp(0f, 1f) <= sound.chance))) {
                int index = 0;
                if (!sound.randomOnce) {
                    index = PlatformService2.randomInt(sound.soundIds.length);
                }
                int soundID = sound.soundIds[index];
                if (sound.playMode == 1) {
                    SoundManager.playSoundWithCallback(soundID, sound.volume, false, "ONCE SPINE SOUND from , path: ", this);
                } else if (sound.playMode == -1) {
                    // A looping sound is restarted only when no recorded handle is still playing.
                    // This stops repeated events from stacking copies of the same loop.
                    Long loopMethod = (Long) soundHandles.get(soundID);
                    if (!(loopMethod != null && SoundManager.isPlaying(soundID, loopMethod))) {
                        SoundManager.playSoundWithCallback(soundID, sound.volume, true, null, this);
                    }
                }
            }
        } else if (sound != null && sound.command == SpineEventData.Command.STOP_SOUND && soundHandles != null) {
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

    private void interruptAnimation(int oldAnim, int newAnim) {
        if (soundIdTable != null && soundHandles != null) {
            // Every looping sound listed under key 1 of the table is stopped whenever the
            // animation changes, so no loop outlives its animation.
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

    public static void render(PolygonSpriteBatch batch, h skeletonRenderer) {
        renderWith(batch, skeletonRenderer, Vec2.DEFAULT, false);

    }

    public static void renderWith(PolygonSpriteBatch batch, h skeletonRenderer, Vec2 pointPos, boolean flipr) {
        sharedRenderer.a(batch, skeletonRenderer, pointPos, flipr);
    }

    @Override
    public void onComplete(int soundId, long instanceId) {

        if (instanceId != -1) {
            // Stores the handle of a sound that just started; -1 means no instance, so nothing is
            // recorded.
            soundHandles.put(soundId, instanceId);
        }

    }

    public void onLoopCompleted(int trackIndex, int loopCount) {

        // A loopCount of -1 means endless looping, so no loops are counted. With a finite count,
        // the animation is restarted until loopsPlayed reaches loopCount, and completion is then
        // flagged for update().
        if (this.loopCount != -1 && trackIndex == animationId) {
            int newLoop = loopsPlayed + 1;
            loopsPlayed = newLoop;
            if (newLoop < this.loopCount) {
                animationState.l(0, animationId, false, skeletonRenderer);
            } else if (newLoop == this.loopCount) {
                completePending = true;
                finished = true;
            }
        }

    }

    public void onSkeletonEvent(int trackIndex, c event) {

        float eventId = event.a();

        // these event ids are not handled here
        if (eventId == 783 || eventId == 786 || eventId == 784 || eventId == 785) {
            return;
        }

        // this event id is skipped
        if (eventId == 787) {
            return;
        }

        // An event id of 0 never triggers a sound lookup.
        if (soundIdTable != null && soundHandles != null && event.a() != 0) {
            handleSoundEvent(event.b(), event.a(), event.c());
        }
        if (isSlowMotionEvent(eventId)) {
            // slow motion events are not passed to the listener
            return;
        }
        if (listener != null) {
            listener.animationEventOfSkeleton(event.b(), eventId, event.c());
        }
    }

    public void updateAnimation() {

        animationState.c(skeletonRenderer);

    }

    public final m_2 createRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new m_2();
            sharedRenderer.b(false);
        }
        return sharedRenderer;
    }

    public float getAnimationTime() {
        AnimationState.e track = animationState.j(0);
        if (track != null) {
            return track.b();
        }
        // Track 0 exists only after setAnimation, so calling this any earlier throws.
        throw new RuntimeException("Set animation needs to be called before getting time");
    }

    public void setAnimation(int animationId, int loopCount) {
        // Sounds are interrupted only when the id changes. Replaying the same animation keeps its
        // loops running.
        if (this.animationId != animationId) {
            interruptAnimation(this.animationId, animationId);
        }
        this.animationId = animationId;
        this.loopCount = loopCount;
        loopsPlayed = 0;
        try {
            finished = false;
            // Only a loopCount of -1 loops natively; finite counts are replayed by
            // onLoopCompleted.
            animationState.l(0, animationId, loopCount == -1, skeletonRenderer);
        } catch (IllegalArgumentException e) {
            Logger.log("ANIM: " + PlatformService2.lookupString(animationId) + " NOT FOUND IN entity:  , skeleton path: " + skeletonPath);
            throw new IllegalArgumentException("Animation not found: " + PlatformService2.lookupString(animationId) + " in " + skeletonRenderer);
        }
    }

    public void playAnimation(int animationId, boolean loop) {
        setAnimation(animationId, loop ? -1 : 1);
    }

    public void setListener(SkeletonAnimationListener listener) {
        this.listener = listener;
        if (listener != null) {
            ownerName = listener.getClass().getSimpleName();
        }
    }

    /**
     * True only when the id maps to a START_SLOW_MOTION entry in the event table.
     */
    public final boolean isSlowMotionEvent(float eventId) {
        if (eventData == null) return false;
        if (eventId != 0 && eventData.containsKey(eventId) && ((SpineEventData) eventData.get(eventId)).command == SpineEventData.Command.START_SLOW_MOTION) {
            return true;
        } else {
            return false;
        }
    }

    public void update() {

        if (updateSkeleton) {
            skeletonRenderer.y();

        }
        advanceTime();
        updateAnimation();

        // Completion is reported here, after the animation state has been updated, rather than
        // inside the state callback.
        if (completePending) {
            completePending = false;
            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(animationId);
            }
        }

        frameCounter++;
        if (frameCounter > 30) {
            trimCache();
            frameCounter = 0;
        }

    }

    public final void trimCache() {
    }

    public void advanceTime() {

        // Advances a fixed 1/60 s per call, scaled by timeScale and speed, so playback speed
        // follows the call rate rather than real time.
        animationState.q(timeScale * 0.016666668f * speed);

    }

}
