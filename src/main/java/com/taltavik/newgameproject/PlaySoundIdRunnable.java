/*
 * Passes a PlaySoundRunnable result to its callback: the sound id, the instance id from play (-1
 * if the sound was not loaded) and -1.0f as extra.
 */
package com.taltavik.newgameproject;

public class PlaySoundIdRunnable implements Runnable {
    public final PlaySoundRunnable parent;
    public final long instanceId;

    public PlaySoundIdRunnable(PlaySoundRunnable parent, long instanceId) {
        this.parent = parent;
        this.instanceId = instanceId;

    }

    @Override
    public void run() {
        this.parent.callback.onEvent(this.parent.soundId, this.instanceId, -1.0f);
    }
}
