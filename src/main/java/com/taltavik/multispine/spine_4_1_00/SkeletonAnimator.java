/*
 * Drives one Spine skeleton: it builds the skeleton and its AnimationState, advances them at a
 * fixed step in update, and turns Spine callbacks into calls on a SkeletonAnimationListener.
 * Animations are chosen by integer ids that PlatformService2 resolves to names. A finite loop
 * count is counted here, and the animation is restarted on each completion until the count is
 * reached. Custom event entries, looked up by the event's float value, can play or stop sounds
 * through SoundManager. SoundManager's completion callback stores each playing instance per sound
 * id in soundInstances, so later events and interruptions can find and stop it. A static
 * SkeletonRenderer is shared by all instances for drawing.
 */
package com.taltavik.multispine.spine_4_1_00;

import sprite.SkeletonAsset;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonRenderer;

import app.common.KeyValueMap;

import app.core2.PlatformService2;
import app.core2.SkeletonAnimationListener;
import app.core2.SoundCompletionListener;
import app.core2.SoundManager;
import app.util.Logger;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationState;

public class SkeletonAnimator implements SoundCompletionListener {

    public String skeletonPath;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public TextureAtlas atlas;
    public SkeletonAnimationListener listener;
    public String listenerName;
    /**
     * Static, so all animators draw through one renderer; only getSharedRenderer creates it, and
     * each constructor calls that.
     */
    public static SkeletonRenderer sharedRenderer;
    public int animationIndex;
    /**
     * -1 means loop forever through Spine's own loop flag; any other value is the number of plays,
     * counted in loopCounter.
     */
    public int loopCount;
    public int loopCounter;

    /**
     * Animation id to start, looped, once the current finite loop finishes; 0 means none, and
     * setAnimation clears it.
     */
    public int queuedAnimation;
    public float timeScale;
    /**
     * Multiplied with timeScale in updateState to give the size of each step.
     */
    public float globalTimeScale;
    /**
     * Set when the loop count is reached and cleared by update after it notifies the listener;
     * loopComplete stays set until the next setAnimation.
     */
    public boolean loopFinished;
    public boolean autoUpdate;
    public boolean ready;
    public boolean ignoreAnimEvents = false;
    public boolean loopComplete;

    public KeyValueMap eventTimeline;
    public KeyValueMap slotAttachments;

    public boolean paused = false;
    public boolean soundEnabled = true;

    /**
     * Maps a sound id to the instance id last reported by onComplete. It is only created when the
     * asset has primaryEvents, and handleEventData handles no sound events without it.
     */
    public KeyValueMap soundInstances;
    public SkeletonAsset skeletonData;
    public boolean animationNotFound;

    public SkeletonAnimator(SkeletonAnimationListener listener, SkeletonAsset data) {
        // Runs the other constructor first, so the skeleton, state and listener exist before the
        // asset's event maps are attached.
        this(listener, data.atlas, data.skeleton);
        this.skeletonPath = data.path;
        this.slotAttachments = data.primaryEvents;
        this.eventTimeline = data.secondaryEvents;
        this.skeletonData = data;
        if (slotAttachments != null) {
            this.soundInstances = new KeyValueMap(slotAttachments.size());
        }
    }

    public SkeletonAnimator(SkeletonAnimationListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        sharedRenderer = getSharedRenderer();
        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);
        // Flips the skeleton vertically.
        skeleton.setScaleY(-1);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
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

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Passing -99 has no effect, since the loop count argument is ignored in favour of
                // the field. The animation's id is the hash of its name.
                onAnimationEnd(PlatformService2.registerString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onAnimationEvent(entry.getTrackIndex(), event);
            }

        });
        this.timeScale = 1;
        this.globalTimeScale = 1;
        setListener(listener);
        ready = true;
        autoUpdate = true;
    }

    /**
     * Needs a SkeletonAnimator to have been constructed first, since sharedRenderer is only
     * assigned during construction.
     */
    public static void draw(PolygonSpriteBatch batch, Skeleton r) {
        sharedRenderer.draw(batch, r);
    }

    /**
     * True when the event value has a START_SLOW_MOTION entry in eventTimeline; a value of 0 never
     * matches.
     */
    private boolean isSlowMotionAt(float time) {
        return eventTimeline != null
                && time != 0
                && eventTimeline.containsKey(time)
                && ((SpineEventData) eventTimeline.get(time)).command == SpineEventData.Command.START_SLOW_MOTION;
    }
    
    /**
     * Called by SoundManager for a sound started from handleEvent. An instance id of -1 is not
     * stored, so that sound cannot later be found to stop it or to block a repeat.
     */
    @Override
    public void onComplete(int id, long instanceID) {
        if (instanceID != -1) {
            soundInstances.put(id, instanceID);
        }
    }

    /**
     * The loopCount argument is unused; the field decides. With loopCount 3, the first two
     * completions raise loopCounter to 1 and 2 and restart the animation without looping. The
     * third makes it 3 and sets the flags that update reports. trackIndex here is the registered
     * id of the completed animation's name, so it only counts when that id equals animationIndex.
     */
    public void onAnimationEnd(int trackIndex, int loopCount) {
        if (this.loopCount == -1) {
            return;
        }
        if (trackIndex == animationIndex) {
            if (++loopCounter < this.loopCount) {
                animationState.setAnimation(0, PlatformService2.lookupString(animationIndex), false);
            } else if (loopCounter == this.loopCount) {
                loopFinished = true;
                loopComplete = true;
            }
        }
    }

    public void onAnimationEvent(int trackIndex, Event event) {
        // The event's float value doubles as the key into eventTimeline.
        float eventTime = event.getFloat();

        if (eventTime == 783 || eventTime == 786 || eventTime == 784 || eventTime == 785) {
            return; // Reserved event values, ignored.
        }
   
        if (eventTime == 787) {
            return; // Reserved event value, ignored.
        }

        // handleEventData returns true for a stop-sound event and for a play-sound event that was
        // skipped or is already playing. A sound that actually starts returns false, so that event
        // still reaches the checks below and the listener.
        if (handleEventData(event)) {
            return;
        }

        // Slow motion events are not forwarded to animationEventOfSkeleton
        if (isSlowMotionAt(eventTime)) {
            return;
        }

        if (listener != null) {
            listener.animationEventOfSkeleton(event.getInt(), eventTime, event.getString());
        }
    }

    /**
     * Writes the current animation state onto the skeleton's bones and slots; update calls it
     * after advancing the state.
     */
    public void resetSkeleton() {
        animationState.apply(skeleton);
    }

    /**
     * eventIndex and eventName are not read; the entry is found by time alone. A true result means
     * the event needs no further forwarding.
     */
    public final boolean handleEvent(int eventIndex, float time, String eventName) {
        SpineEventData eventData = (SpineEventData) eventTimeline.get(time);
        boolean isEventHandled = false;

        if (eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && soundInstances != null) {

            if (!soundEnabled) {
                return true;
            }

            // volume works as a play chance: with volume 0.25 the sound is skipped whenever
            // randomLerp(0, 1) returns more than 0.25. It is never passed to SoundManager.
            if (eventData.volume != 1 && PlatformService2.randomLerp(0, 1) > eventData.volume) {
                return true;
            }

            // randomOnce always takes the first id; otherwise one id is drawn with randomInt over
            // the array length.
            int sample = (eventData.randomOnce) ? 0 : PlatformService2.randomInt(eventData.soundIds.length);
            int soundId = eventData.soundIds[sample];

            // Mode 1 plays once. Mode -1 loops, but starts only if the stored instance is not
            // still playing. Any other mode plays nothing and returns false.
            if (eventData.playMode == 1) {
                SoundManager.playSoundWithCallback(soundId, eventData.pitch, false, "ONCE SPINE SOUND from " + skeletonPath + ", path: ", this);
            } else {
                if (eventData.playMode == -1) {
                    Long s = (Long) soundInstances.get(soundId);

                    if (s != null && SoundManager.isPlaying(soundId, s)) {
                        // This sound is already playing
                        return true;
                    } else {
                        SoundManager.playSoundWithCallback(soundId, eventData.pitch, true, null, this);
                    }
                }
            }

        } else if (eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && soundInstances != null) {

            // Stop this kind of sound
            int[] allSounds = eventData.soundIds;
            // Each listed id with a stored instance is stopped and removed, so a later mode -1
            // event can start it again.
            for (int soundId = 0; soundId < allSounds.length; soundId++) {
                Long s = (Long) soundInstances.get(allSounds[soundId]);
                if (s != null) {
                    SoundManager.stopSound(allSounds[soundId], s);
                    soundInstances.remove(allSounds[soundId]);
                }
            }

            isEventHandled = true;
        }

        return isEventHandled;
    }

    /**
     * An instance method that fills the static field on first use. Premultiplied alpha is off, so
     * textures are treated as not premultiplied.
     */
    public final SkeletonRenderer getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }

        return sharedRenderer;
    }

    public float getTime() {

        AnimationState.TrackEntry e = animationState.getCurrent(0);
        if (e == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return e.getAnimationTime();
    }

    /**
     * Stops every sound whose id appears in the int[][] stored under key 1 of slotAttachments and
     * that has a stored instance. It then tells the listener which animation is replacing which.
     */
    public void onAnimationInterrupted(int currentAnim, int queuedAnim) {

        if (slotAttachments != null && soundInstances != null) {
            int[][] timestamps = (int[][]) slotAttachments.get(1);

            for (int frame = 0; frame < timestamps.length; frame++) {
                for (int slotIndex = 0; slotIndex < timestamps[frame].length; slotIndex++) {
                    Long s = (Long) soundInstances.get(timestamps[frame][slotIndex]);
                    if (s != null) {
                        SoundManager.stopSound(timestamps[frame][slotIndex], s);
                        soundInstances.remove(timestamps[frame][slotIndex]);
                    }
                }
            }
        }

        if (listener != null) {
            listener.animationInterruptedOfSkeleton(currentAnim, queuedAnim);
        }
    }

    /**
     * Clears any queued animation, so a queue has to be set after this call. Interruption handling
     * runs only when the id changes; restarting the same id keeps its sounds. A loopCount of -1
     * makes Spine loop the track itself, and onAnimationEnd then ignores completions.
     */
    public void setAnimation(int animationIndex, int loopCount) {
        queuedAnimation = 0;
        if (this.animationIndex != animationIndex) { // The previous animation is being replaced

            onAnimationInterrupted(this.animationIndex, animationIndex);

        }

        this.animationIndex = animationIndex;
        this.loopCount = loopCount;
        loopCounter = 0;
        try {
            animationNotFound = false;
            loopComplete = false;
            animationState.setAnimation(0, PlatformService2.lookupString(animationIndex), loopCount == -1);
        } catch (IllegalArgumentException e) {
            animationNotFound = true;
            Logger.log("ANIM: " + PlatformService2.lookupString(animationIndex) + " NOT FOUND  , skeleton path: " + skeletonPath);
        }
    }

    /**
     * Looping maps to -1, and not looping to a single play.
     */
    public void setAnimationLooped(int animationIndex, boolean loop) {
        setAnimation(animationIndex, loop ? -1 : 1);
    }

    public void setListener(SkeletonAnimationListener listener) {
        this.listener = listener;
        if (listener != null) {
            this.listenerName = listener.getClass().getSimpleName();
        }
    }

    /**
     * Needs both slotAttachments and soundInstances. Events with a float value of 0, or with no
     * eventTimeline, are not handled here and go on to the listener.
     */
    public final boolean handleEventData(Event e) {

        if (slotAttachments == null || soundInstances == null) {
            return false;
        }

        if (eventTimeline != null && slotAttachments != null && soundInstances != null && e.getFloat() != 0) {

            return handleEvent(e.getInt(), e.getFloat(), e.getString());

        }

        return false;
    }

    /**
     * Order matters. The world transform is computed from the pose applied on the previous call.
     * The state then advances one step and is applied. Only after that is a finished loop reported
     * and the queued animation started looped.
     */
    public void update() {
        if (autoUpdate) {
            skeleton.updateWorldTransform();
        }

        updateState();

        resetSkeleton();

        if (loopFinished) {
            loopFinished = false;
            if (listener != null) {
                listener.animationStateCompleteOfSkeleton(animationIndex);
            }

            if (queuedAnimation != 0) {
                setAnimationLooped(queuedAnimation, true);
                queuedAnimation = 0;
            }
        }
    }

    /**
     * Advances by a fixed step whatever the real frame time; with timeScale 0.5 and
     * globalTimeScale 2 the step stays 1/60 second.
     */
    public void updateState() {
        // Fixed step of 1/60 second
        animationState.update(0.016666668f * timeScale * globalTimeScale);
    }
}
