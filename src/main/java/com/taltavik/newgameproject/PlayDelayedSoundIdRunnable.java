package com.taltavik.newgameproject;

/**
 * Delivers a delayed play result: the third callback value is the caller's extra value, not a
 * fixed -1.
 */
public class PlayDelayedSoundIdRunnable implements Runnable {
    public final PlayDelayedSoundRunnable parent;
    public final long instanceId;

    public PlayDelayedSoundIdRunnable(PlayDelayedSoundRunnable playSoundRunnable, long l) {
        this.parent = playSoundRunnable;
        this.instanceId = l;

    }

    @Override
    public void run() {
        SoundCallback soundCallback = this.parent.callback;
        int n = this.parent.soundId;
        long l = this.instanceId;
        float f2 = this.parent.extra;
        soundCallback.onEvent(n, l, f2);
    }
}
