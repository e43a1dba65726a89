package com.taltavik.newgameproject;

/**
 * Reports a named play result: sound id, instance id (-1 if nothing played) and a fixed -1 as the
 * third value.
 */
public class PlayNamedSoundIdRunnable implements Runnable {
    public final PlayNamedSoundRunnable parent;
    public final long instanceId;

    public PlayNamedSoundIdRunnable(PlayNamedSoundRunnable playSoundRunnable, long l) {
        this.parent = playSoundRunnable;
        this.instanceId = l;

    }

    @Override
    public void run() {
        SoundCallback soundCallback = this.parent.callback;
        int n = this.parent.soundId;
        long l = this.instanceId;
        float f2 = -1.0f;
        soundCallback.onEvent(n, l, f2);
    }
}
