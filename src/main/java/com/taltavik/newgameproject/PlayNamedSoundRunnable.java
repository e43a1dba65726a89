/*
 * Plays a registered sound by id with playSimple on whatever thread runs this, and logs the cached
 * string for that id and the label. It then always posts a PlayNamedSoundIdRunnable carrying the
 * instance id, or -1 when SoundManager has no effect for the id. The callback therefore hears back
 * once per run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.Screen;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

public class PlayNamedSoundRunnable implements Runnable {
    public final float volume;
    public final boolean loop;
    public final int soundId;
    public final String label;
    public final SoundCallback callback;

    public PlayNamedSoundRunnable(float volume, boolean loop, int soundId, String label, SoundCallback callback) {
        this.volume = volume;
        this.loop = loop;
        this.soundId = soundId;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public void run() {
        String soundName = PlatformService2.getCachedString(this.soundId);
        DebugManager.log("Play sound " + soundName + " String  : " + this.label, (short) 32);
        Screen screen = GameplayScreen.currentScreen;
        // The screen-400 check only decides whether isSfxAudible is called; it does not stop
        // playback here.
        boolean suppressed = screen != null && screen.screenId == 400;
        if (SoundManager.getSoundCache() != null && !suppressed) {
            // the result is not used; the sound is played either way
            PlayerProgress.isSfxAudible();
        }
        SoundEffect soundEffect = SoundManager.findSound(this.soundId);
        long instanceId=-1L;
        if (soundEffect != null) {
            instanceId= soundEffect.playSimple(this.volume, this.loop, this.label);
        } else {
            DebugManager.log("tried to play sound: " + this.soundId + ", but it wasn't loaded", (short) 32);
        }

        // This is posted even when nothing played, so callers can treat -1 as not played.
        Gdx.app.postRunnable(new PlayNamedSoundIdRunnable(this, instanceId));
    }

}
