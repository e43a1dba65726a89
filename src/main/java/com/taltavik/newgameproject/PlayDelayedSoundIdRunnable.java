/*
 * Delivers a delayed-play result by calling the parent's callback with its sound id, the reported
 * instance id and the parent's extra value.
 */
package com.taltavik.newgameproject;

public class PlayDelayedSoundIdRunnable implements Runnable {
    public final PlayDelayedSoundRunnable parent;
    public final long instanceId;

    public PlayDelayedSoundIdRunnable(PlayDelayedSoundRunnable parent, long instanceId) {
        this.parent = parent;
        this.instanceId = instanceId;

    }

    @Override
    public void run() {
        this.parent.callback.onEvent(this.parent.soundId, this.instanceId, this.parent.extra);
    }
}
