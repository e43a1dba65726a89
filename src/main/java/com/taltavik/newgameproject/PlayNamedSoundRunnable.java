package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Screen;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

/**
 * Plays a registered sound by id with an extra path argument and reports the instance id to the
 * callback.
 */
public class PlayNamedSoundRunnable implements Runnable {
    public final float volume;
    public final boolean loop;
    public final int soundId;
    public final String path;
    public final SoundCallback callback;

    public PlayNamedSoundRunnable(float f2, boolean bl, int n, String string, SoundCallback soundCallback) {
        this.volume = f2;
        this.loop = bl;
        this.soundId = n;
        this.path = string;
        this.callback = soundCallback;
    }

    @Override
    public void run() {
        // The cached string is used only for the log message below.
        String string = PlatformService2.getCachedString(this.soundId);
        DebugManager.log("Play sound " + string + " String  : " + this.path, (short) 32);
        Screen screen = GameplayScreen.currentScreen;
        boolean bl = screen != null && screen.screenId == 400;
        if (SoundManager.getSoundCache() != null && !bl) {
            // the result is not used; the sound is played either way
            PlayerProgress.isSfxAudible();
        }
        SoundEffect soundEffect = SoundManager.findSound(this.soundId);
        // Stays -1 when the id is not loaded, so the callback is still called with -1.
        long ll=-1L;
        if (soundEffect != null) {
            ll= soundEffect.playSimple(this.volume, this.loop, this.path);
        } else {
            DebugManager.log("tried to play sound: " + this.soundId + ", but it wasn't loaded", (short) 32);
        }

        final long ff = ll;
        Gdx.app.postRunnable(new PlayNamedSoundIdRunnable(this, ff));
    }

}
