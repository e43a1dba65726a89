package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import app.common.SoundEffect;

/**
 * Plays an already-resolved SoundEffect; the callback is optional here, unlike in the other play
 * runnables.
 */
public class PlayDelayedSoundRunnable implements Runnable {
    public final SoundEffect effect;
    public final float volume;
    public final boolean loop;
    public final String path;
    public final SoundCallback callback;
    public final int soundId;
    public final float extra;

    public PlayDelayedSoundRunnable(SoundEffect soundEffect, float volume, boolean loop, String path, SoundCallback callback, int soundId,float extra) {
        this.effect = soundEffect;
        this.volume = volume;
        this.loop = loop;
        this.path = path;
        this.callback = callback;
        this.soundId = soundId;
        this.extra=extra;
    }

    @Override
    public void run() {
        long l = this.effect.playSimple( this.volume , this.loop, this.path);
        if (callback != null) {
            long returnId = l;
            // Only a looping play at non-zero volume reports its real instance id; a one-shot play
            // reports -1, e.g. loop=false gives -1 whatever playSimple returned.
            if (this.volume == 0.0f) {
                returnId = -1L;
            }
            else {
                if (!this.loop) {
                    returnId = -1L;
                }
            }
            final long ff =returnId;
            Gdx.app.postRunnable(new PlayDelayedSoundIdRunnable(this, ff));
        }
    }
}
