/*
 * Calls the named-sound callback with the parent's sound id, the instance id from playing (-1 if
 * the sound was not loaded) and a fixed extra of -1.0f.
 */
package com.taltavik.newgameproject;

public class PlayNamedSoundIdRunnable implements Runnable {
    public final PlayNamedSoundRunnable parent;
    public final long instanceId;

    public PlayNamedSoundIdRunnable(PlayNamedSoundRunnable parent, long instanceId) {
        this.parent = parent;
        this.instanceId = instanceId;

    }

    @Override
    public void run() {
        this.parent.callback.onEvent(this.parent.soundId, this.instanceId, -1.0f);
    }
}
