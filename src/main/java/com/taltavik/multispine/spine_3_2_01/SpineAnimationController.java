/*
 * Drives one skeleton: it owns the skeleton, its animation state and a hit tester, steps them in
 * update, and forwards animation events to a listener. Events that match the loader's event table
 * start or stop sounds. Each handle reported back through onComplete is kept in playingSoundTable,
 * so sounds can be stopped when the animation changes. setAnimation must come before
 * getAnimationTime. A controller must be built before the static render is used, since only the
 * constructor sets the shared renderer.
 */
package com.taltavik.multispine.spine_3_2_01;

import app.spine.SkeletonLoader;

import skeleton.AreaRegistry;
import skeleton.CreditGroup;
import skeleton.Glyph;
import skeleton.SkeletonData;
import skeleton.SkeletonHitTester;
import skeleton.SkeletonHost;
import skeleton.SpineEvent;

import app.common.KeyValueMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core2.PlatformService2;
import app.core2.SkeletonAnimationListener;
import app.core2.SoundCompletionListener;
import app.core2.SoundManager;

public class SpineAnimationController implements SoundCompletionListener {

    public CreditGroup animationState;
    public TextureAtlas atlas;
    public SkeletonHost skeleton;
    public AreaRegistry animationStateData;
    public SkeletonHitTester hitTester = new SkeletonHitTester();

    public boolean loop;
    public boolean animationComplete;
    public static Glyph sharedRenderer;
    public SkeletonAnimationListener listener;

    public boolean soundEnabled = true;
    public KeyValueMap soundIdTable;
    public KeyValueMap playingSoundTable;
    public KeyValueMap eventDataTable;
    public SkeletonLoader skeletonLoader;
    public String skinName;
    public String name;
    public int currentAnimationId;

    public SpineAnimationController(SkeletonAnimationListener listener, SkeletonLoader loader) {
        this(listener, loader.atlas, loader.skeletonData);
        this.skinName = loader.path;
        this.soundIdTable = loader.stopFlagEvents;
        this.eventDataTable = loader.eventTimelines;
        this.skeletonLoader = loader;
        // The playing table exists only when the loader has a sound table, and each sound path
        // checks both before use.
        if (soundIdTable != null)
            this.playingSoundTable = new KeyValueMap(soundIdTable.size());
    }

    public SpineAnimationController(SkeletonAnimationListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        // The renderer is created on first use, and later controllers reuse the same static
        // instance.
        this.sharedRenderer = getSharedRenderer();
        this.atlas = atlas;
        this.skeleton = new SkeletonHost(skeletonData);
        this.skeleton.setFlipY(true);
        this.animationStateData = new AreaRegistry(this.skeleton.getData());
        this.animationState = new CreditGroup(animationStateData);
        // Only the event and end callbacks do work. An end only sets a flag that update checks
        // after stepping the state, so the listener hears of completion from update.
        this.animationState.addListener(new CreditGroup.Listener() {

                                                  @Override
                                                  public void onComplete(int trackIndex) {
                                                  }
                                                  @Override
                                                  public void onStart(int trackIndex) {
                                                  }
                                                  @Override
                                                  public void onEvent(int trackIndex, SpineEvent event) {
                                                      SpineAnimationController.this.onAnimationEvent(trackIndex, event);
                                                  }
                                                  @Override
                                                  public void onEnd(int trackIndex, int loopCount) {
                                                      SpineAnimationController.this.onAnimationEnded(trackIndex, loopCount);
                                                  }
        });
        setListener(listener);
        animationComplete = false;
        this.name = "";
    }

    public void onAnimationEnded(int trackIndex, int loopCount) {
        animationComplete = true;
    }

    private void onAnimationInterrupted(int oldAnimationID, int newAnimationID) {
        if (soundIdTable != null && playingSoundTable != null) {
            // Entry 1 of the sound table holds groups of sound ids. Each id with a recorded handle
            // is stopped and forgotten, so looping sounds do not outlive the animation that
            // started them.
            int[][] soundIds = (int[][]) soundIdTable.get(1);
            Long id = null;

            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    id = (Long) playingSoundTable.get(soundIds[i][j]);

                    if (id != null) {
                        SoundManager.stopSound(soundIds[i][j], id);
                        playingSoundTable.remove(soundIds[i][j]);
                    }
                }
            }
        }

        if (listener != null) {
            listener.animationInterruptedOfSkeleton(oldAnimationID, newAnimationID);
        }
    }

    public void onAnimationEvent(int trackIndex, SpineEvent event) {
        float trackTime = event.getKind();
        // Events of these two kinds go neither to sounds nor to the listener.
        if (trackTime == 783 || trackTime == 786)
        {
            return;
        }
        // Kind 0 still reaches the listener but never triggers a sound.
        if (soundIdTable != null && playingSoundTable != null && event.getKind() != 0)
            playSoundEvent(event.getId(), event.getKind(), event.getStringValue());
        if (listener != null)
            listener.animationEventOfSkeleton(event.getId(), event.getKind(), event.getStringValue());
    }

    @Override
    public void onComplete(int soundId, long elapsedTimeID) {
        // -1 means no handle came back, so nothing is recorded. Otherwise the handle is kept so
        // that a stop event or an interruption can stop the sound.
        if (elapsedTimeID != -1) {
            playingSoundTable.put(soundId, elapsedTimeID);
        }
    }

    public final void playSoundEvent(int trackId, float trackTime, String eventName) {

        if (!soundEnabled )
            return;

        Long id = null;

        // The event's kind, passed in as trackTime, is the key into the loader's event table, and
        // a kind with no entry plays nothing.
        SpineEventData data = (SpineEventData) eventDataTable.get(trackTime);

        if (data != null) {
            if (data.command == SpineEventData.Command.PLAY_SOUND && playingSoundTable != null) {
                // A probability other than 1 rolls a value from 0 to 1 and skips the sound when
                // the roll is higher, so 0.25 plays only on rolls up to 0.25.
                if (data.probability != 1) {
                    float prob = PlatformService2.randomLerp(0, 1);
                    if (prob > data.probability)
                        return;
                }
                // randomOnce always uses the first id. Otherwise randomInt picks an index over the
                // array length.
                int randomIndex = data.randomOnce ? 0 : PlatformService2.randomInt(data.soundIds.length);
                int soundId = data.soundIds[randomIndex];

                if (data.playMode == 1) {
                    SoundManager.playSoundWithCallback(soundId, data.volume, false, "ONCE SPINE SOUND from , path: ", this);
                } else if (data.playMode == -1) {       //loop this sound till an update
                    // A looping sound is not restarted while its recorded handle still plays. Play
                    // modes other than 1 and -1 play nothing.
                    id = (Long) playingSoundTable.get(soundId);

                    if (id != null && SoundManager.isPlaying(soundId, id)) {
                        return;
                    } else {
                        SoundManager.playSoundWithCallback(soundId, data.volume, true, null, this);
                    }
                }
            } else if (data.command == SpineEventData.Command.STOP_SOUND && playingSoundTable != null) {

                int[] soundArray = data.soundIds;
                // Each listed id with a recorded handle is stopped and dropped, so a later loop
                // event can start it again.
                for (int i = 0; i < soundArray.length; i++) {
                    id = (Long) playingSoundTable.get(soundArray[i]);
                    if (id != null) {
                        SoundManager.stopSound(soundArray[i], id);
                        playingSoundTable.remove(soundArray[i]);
                    }
                }
            }
        }
    }

    public final Glyph getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new Glyph();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    public static void render(PolygonSpriteBatch batch, SkeletonHost skeleton) {
        sharedRenderer.draw(batch, skeleton);
    }

    public float getAnimationTime() {
        CreditGroup.TrackEntry state = animationState.getTrack(0);
        // Track 0 stays empty until setAnimation runs.
        if (state == null) throw new RuntimeException("Set animation needs to be called before getting time");
        return state.getTime();
    }

    public void setAnimation(int animationId, boolean loop) {
        // Switching to a different id stops tracked sounds first. Since currentAnimationId starts
        // at 0, a first call with id 0 does not count as an interruption.
        if (currentAnimationId != animationId) {
            onAnimationInterrupted(currentAnimationId, animationId);
        }
        this.loop = loop;
        this.currentAnimationId = animationId;
        animationState.setAnimation(0, animationId, loop);

    }

    public void setListener(SkeletonAnimationListener listener) {
        this.listener = listener;
    }


    public boolean update() {
        skeleton.updateTransform();
        // The state advances by a fixed 1/60 step on every call, whatever the real frame time, so
        // animation speed follows how often update runs.
        animationState.update(0.016666668f);
        animationState.apply(skeleton);
        hitTester.update(skeleton, true);
        // The flag is cleared after reporting, so each end is announced once and only that call
        // returns true.
        if (animationComplete) {
            if (listener != null)
                listener.animationStateCompleteOfSkeleton(currentAnimationId);
            animationComplete = false;
            return true;
        }
        return false;
    }
}
