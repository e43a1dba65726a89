/*
 * Plays a registered sound by id through SoundEffect.play with the given volume, pitch, pan and
 * loop, then posts a PlaySoundIdRunnable through Gdx.app.postRunnable to report the outcome.
 * SoundManager.playSoundWithParams creates this runnable and hands it to GameGDX.postToMainThread.
 * The lookup and the play therefore happen on that thread, not on the caller's.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Screen;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

public class PlaySoundRunnable implements Runnable {
    public final int soundId;
    public final float volume;
    public final float pitch;
    public final float pan;
    public final boolean loop;
    public final SoundCallback callback;

    public PlaySoundRunnable(int soundId, float volume, float pitch, float pan, boolean loop, SoundCallback callback) {
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
        this.pan = pan;
        this.loop = loop;
        this.callback = callback;
    }

    @Override
    public void run() {
        Screen screen = GameplayScreen.currentScreen;
        boolean suppressed = screen != null && screen.screenId == 400;
        if (SoundManager.getSoundCache() != null && !suppressed) {
            // the result is not used; the sound is played either way
            PlayerProgress.isSfxAudible();
        }
        SoundEffect soundEffect = SoundManager.findSound(this.soundId);
        // Stays -1 when the id has no loaded effect, and the callback then receives that value.
        long instanceId = -1L;
        if (soundEffect != null) {
            instanceId = soundEffect.play(this.volume, this.pitch, this.pan, this.loop, null);
        } else {
            DebugManager.log("tried to play sound: " + this.soundId + ", but it wasn't loaded", (short) 32);
        }
        Gdx.app.postRunnable(new PlaySoundIdRunnable(this, instanceId));
    }

}
