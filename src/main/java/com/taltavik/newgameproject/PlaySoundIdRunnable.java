package com.taltavik.newgameproject;

/**
 * Reports a play result: the callback gets the sound id, the instance id (-1 if nothing played)
 * and -1 as the third value.
 */
public class PlaySoundIdRunnable implements Runnable {
    public final PlaySoundRunnable parent;
    public final long instanceId;

    public PlaySoundIdRunnable(PlaySoundRunnable playSoundRunnable, long l) {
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
