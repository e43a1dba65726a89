package com.taltavik.newgameproject;

/**
 * Reports a named play result: sound id, instance id (-1 if nothing played) and a fixed -1 as the
 * third value.
 */
public class PlayNamedSoundIdRunnable implements Runnable {
    public final PlayNamedSoundRunnable parent;
    public final long instanceId;

    public PlayNamedSoundIdRunnable(PlayNamedSoundRunnable parent, long instanceId) {
        this.parent = parent;
        this.instanceId = instanceId;

    }

    @Override
    public void run() {
        SoundCallback soundCallback = this.parent.callback;
        int soundId = this.parent.soundId;
        long instanceId = this.instanceId;
        float extra = -1.0f;
        soundCallback.onEvent(soundId, instanceId, extra);
    }
}
