package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.GameGDX;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.common.KeyValueMap;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

/**
 * Registry of sound effects: soundIdMap maps a game sound id to a path hash, and soundCache maps
 * that hash to one loaded SoundEffect.
 */
public class SoundManager {
    public static KeyValueMap soundCache;
    public static KeyValueMap soundIdMap;

    /**
     * Posts to the main thread; the runnable plays even when SFX are muted or the screen id is
     * 400, and always calls soundCallback, so the callback must not be null.
     */
    public static void playSoundWithParams(int n, boolean bl, float f2, float f3, float f4, SoundCallback soundCallback) {
        GameGDX.postToMainThread(new PlaySoundRunnable(n, f2, f3, f4, bl, soundCallback));
    }

    public static void playSoundWithCallback(int n, boolean bl, SoundCallback soundCallback) {
        SoundManager.playSoundWithParams(n, bl, 1.0f, 0.0f, 0.0f, soundCallback);
    }

    public static void playNamedSound(int n, float f2, boolean bl, String string, SoundCallback soundCallback) {
        SoundManager.postNamedSound(n, f2, bl, string, soundCallback);
    }

    /**
     * Zero volume returns at once, so the callback is never called for a silent delayed sound.
     */
    public static void playDelayedSound(int n, float f2, boolean bl, String string, SoundCallback soundCallback, float f3) {
        if (f2 == 0.0f) {
            return;
        }
        Screen screen = GameplayScreen.currentScreen;
        // Screen id 400 suppresses direct playback; the posted runnables do not repeat this check.
        boolean bl2 = screen != null && screen.screenId == 400;
        if (soundCache != null && !bl2) {
            if (!PlayerProgress.isSfxAudible()) {
                return;
            }
            SoundEffect soundEffect2 = SoundManager.findSound(n);
            if (soundEffect2 != null) {
                GameGDX.postToMainThread(new PlayDelayedSoundRunnable(soundEffect2, f2, bl, string, soundCallback, n, f3));
            }
        }
    }

    /**
     * Disposes every loaded effect and empties both maps, so every id must be registered again
     * before it can play.
     */
    public static void unloadAll() {
        if (soundCache == null) {
            return;
        }
        Object[] objectArray = soundCache.values();
        for (int i = 0; i < objectArray.length; ++i) {
            SoundEffect soundEffect = (SoundEffect) objectArray[i];
            soundEffect.dispose();
        }
        soundCache.clear();
        soundIdMap.clear();
    }

    /**
     * Despite the name, this resumes every effect.
     */
    public static void pauseAll() {
        if (soundCache == null) {
            return;
        }
        Object[] objectArray = soundCache.values();
        int n = objectArray.length;
        for (int i = 0; i < n; ++i) {
            Object object = objectArray[i];
            SoundEffect soundEffect = (SoundEffect) object;
            soundEffect.resumeAll();
        }
    }

    public static void resumeAll() {
        if (soundCache == null) {
            return;
        }
        for (Object object : soundCache.values()) {
            ((SoundEffect) object).resumeAll();
        }
    }

    public static void stopSound(int n) {
        if (soundCache == null) {
            return;
        }
        SoundEffect soundEffect = SoundManager.findSound(n);
        if (soundEffect != null) {
            soundEffect.stopAll();
        }
    }

    public static void setSoundPosition(int n, long l) {
        if (soundCache == null) {
            return;
        }
        SoundEffect soundEffect = SoundManager.findSound(n);
        if (soundEffect != null) {
            soundEffect.stop(l);
        }
    }

    /**
     * Stops every effect, but nothing is unloaded and both maps keep their entries.
     */
    public static void stopAll() {
        if (soundCache == null) {
            return;
        }
        Object[] objectArray = soundCache.values();
        for (int i = 0; i < objectArray.length; ++i) {
            SoundEffect soundEffect = (SoundEffect) objectArray[i];
            soundEffect.stopAll();
        }
    }

    /**
     * Replaces both maps without disposing what they held; call unloadAll first to free loaded
     * sounds.
     */
    public static void initialize() {
        soundCache = new KeyValueMap();
        soundIdMap = new KeyValueMap();
    }

    public static KeyValueMap getSoundCache() {
        return soundCache;
    }

    public static void loadSound(int n, String string) {
        SoundManager.registerSound(n, string, -1);
    }

    /**
     * Creates the maps if needed, so registering before initialize works.
     */
    public static void registerSound(int n, String string, int n2) {
        int n3;
        if (soundCache == null) {
            soundCache = new KeyValueMap();
        }
        if (soundIdMap == null) {
            soundIdMap = new KeyValueMap();
        }
        // Normalizes the path so that "\audio\x" and "audio/x.ogg" give the same path and hash:
        // backslashes become slashes, one leading and one trailing slash are dropped, and ".ogg"
        // is appended if absent.
        string = string.replace('\\', '/');
        if (string.startsWith("/")) {
            string = string.substring(1);
        }
        if (string.endsWith("/")) {
            string = string.substring(0, string.length() - 1);
        }
        if (!string.contains(".ogg")) {
            string = string + ".ogg";
        }
        // several ids may share one file; the loaded sound is keyed by the path hash
        n3 = PlatformService2.hashString(string);
        // The id is mapped before loading, so if loading fails the id still points to a hash with
        // no sound and findSound returns null.
        soundIdMap.put(n, n3);
        if (soundCache.containsKey(n3)) {
            return;
        }
        // Load failures are printed and swallowed; the caller gets no signal.
        try {
            soundCache.put(n3, new SoundEffect(string, n2));
        } catch (GdxRuntimeException gdxRuntimeException) {
            gdxRuntimeException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static SoundEffect getSound(int n) {
        return SoundManager.findSound(n);
    }

    /**
     * Throws if called before the maps exist; the callers that check soundCache first guard
     * against this.
     */
    public static SoundEffect findSound(int n) {
        return (SoundEffect) soundCache.get(soundIdMap.get(n));
    }

    public static boolean isSoundPlaying(int n, long l) {
        if (soundCache == null) {
            return false;
        }
        SoundEffect soundEffect = SoundManager.findSound(n);
        if (soundEffect != null) {
            return soundEffect.isPlaying(l);
        }
        return false;
    }

    public static void loadLoadingSounds() {
    }

    public static void loadGameOverSounds() {
        SoundManager.loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadPauseSounds() {
    }

    public static void loadUiSounds() {
        SoundManager.loadSound(152, "audio/gui/insufficient.ogg");
        SoundManager.loadSound(153, "audio/gui/itemBought.ogg");
        SoundManager.loadSound(156, "audio/gui/buttonBackward.ogg");
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
        SoundManager.loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadCounterSounds() {
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
    }

    public static void loadMainMenuSounds() {
    }

    public static void loadShopSounds() {
    }

    /**
     * 367 is also registered by loadCounterSounds; registering again only remaps the id, and the
     * loaded sound is not duplicated.
     */
    public static void loadResultSounds() {
        SoundManager.loadSound(367, "audio/gui/incrementing.ogg");
        SoundManager.loadSound(366, "audio/gui/letterImpact.ogg");
        SoundManager.loadSound(SpriteFactory.Sounds.victory, "audio/victory.ogg");
    }

    public static void loadBulletSounds() {
        SoundManager.loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadWorldSounds() {
    }

    public static void loadPowerUpSounds() {
        SoundManager.loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadHudSounds() {
    }

    public static void loadExplosionSounds() {
        // SMALL_BLAST and LAUNCHER_EXPLOSION share one file and therefore one SoundEffect, so
        // stopping either id stops both.
        SoundManager.loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    /**
     * Despite the name, this pauses every effect.
     */
    public static void updateAll() {
        if (soundCache == null) {
            return;
        }
        Object[] objectArray = soundCache.values();
        int n = objectArray.length;
        for (int i = 0; i < n; ++i) {
            Object object = objectArray[i];
            SoundEffect soundEffect = (SoundEffect) object;
            soundEffect.pauseAll();
        }
    }

    public static void playSoundWithVolume(int n, float f2, boolean bl) {
        SoundManager.playSoundAt(n, bl, f2, 0.0f, 0.0f);
    }

    public static void playSoundWithVolumeCallback(int n, float f2, boolean bl, SoundCallback soundCallback) {
        SoundManager.playSoundWithParams(n, bl, f2, 0.0f, 0.0f, soundCallback);
    }

    public static void postNamedSound(int n, float f2, boolean bl, String string, SoundCallback soundCallback) {
        GameGDX.postToMainThread(new PlayNamedSoundRunnable(f2, bl, n, string, soundCallback));
    }

    public static void playSoundBasic(int n, boolean bl) {
        SoundManager.playSoundAt(n, bl, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Fire-and-forget: skipped if the cache is missing, on screen 400, when SFX are not audible,
     * or when the id is unknown; no callback is made.
     */
    public static void playSoundAt(int n, boolean bl, final float f2, final float f3, final float f4) {
        Screen screen = GameplayScreen.currentScreen;
        boolean bl2 = screen != null && screen.screenId == 400;
        if (soundCache != null && !bl2) {
            if (!PlayerProgress.isSfxAudible()) {
                return;
            }
            SoundEffect soundEffect = SoundManager.findSound(n);
            if (soundEffect != null) {
                final boolean bl4 = bl;
                GameGDX.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        soundEffect.play(f2, f3, f4, bl4, null);

                    }
                });
            }
        }
    }
}
