package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Screen;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

/**
 * Plays a registered sound on the thread it runs on, then posts the resulting instance id to the
 * callback.
 */
public class PlaySoundRunnable implements Runnable {
    public final int soundId;
    public final float volume;
    public final float pitch;
    public final float pan;
    public final boolean loop;
    public final SoundCallback callback;

    public PlaySoundRunnable(int n, float f2, float f3, float f4, boolean bl, SoundCallback soundCallback) {
        this.soundId = n;
        this.volume = f2;
        this.pitch = f3;
        this.pan = f4;
        this.loop = bl;
        this.callback = soundCallback;
    }

    @Override
    public void run() {
        Screen screen = GameplayScreen.currentScreen;
        boolean bl = screen != null && screen.screenId == 400;
        if (SoundManager.getSoundCache() != null && !bl) {
            // the result is not used; the sound is played either way
            PlayerProgress.isSfxAudible();
        }
        SoundEffect soundEffect = SoundManager.findSound(this.soundId);
        // Stays -1 when the sound is not loaded, so the callback still fires and receives -1.
        long l = -1L;
        if (soundEffect != null) {
            l = soundEffect.play(this.volume, this.pitch, this.pan, this.loop, null);
        } else {
            DebugManager.log("tried to play sound: " + this.soundId + ", but it wasn't loaded", (short) 32);
        }
        final long ff = l;
        // The callback is posted through Gdx.app rather than called directly, so it runs on a
        // later frame after playback has started.
        Gdx.app.postRunnable(new PlaySoundIdRunnable(this, ff));
    }

}
