/*
 * Plays a sound effect that SoundManager.playDelayedSound has already resolved. When a callback is
 * present, it then posts a PlayDelayedSoundIdRunnable so that the callback runs later through
 * Gdx.app.postRunnable.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import app.common.SoundEffect;

public class PlayDelayedSoundRunnable implements Runnable {
    public final SoundEffect effect;
    public final float volume;
    public final boolean loop;
    public final String label;
    public final SoundCallback callback;
    public final int soundId;
    public final float extra;

    public PlayDelayedSoundRunnable(SoundEffect soundEffect, float volume, boolean loop, String label, SoundCallback callback, int soundId,float extra) {
        this.effect = soundEffect;
        this.volume = volume;
        this.loop = loop;
        this.label = label;
        this.callback = callback;
        this.soundId = soundId;
        this.extra=extra;
    }

    @Override
    public void run() {
        long instanceId = this.effect.playSimple( this.volume , this.loop, this.label);
        if (callback != null) {
            long returnId = instanceId;
            // Only a looping play at a nonzero volume reports its real instance id. For example,
            // volume 0.5 with loop false reports -1, and so does any play at zero volume.
            if (this.volume == 0.0f) {
                returnId = -1L;
            }
            else {
                if (!this.loop) {
                    returnId = -1L;
                }
            }
            Gdx.app.postRunnable(new PlayDelayedSoundIdRunnable(this, returnId));
        }
    }
}
