/*
 * Keeps the game's loaded sound effects and starts, stops and queries them by integer sound id.
 * registerSound normalizes and hashes a file path, maps the id to that hash in soundIdMap and
 * loads one SoundEffect per distinct hash into soundCache, so findSound resolves id to hash to
 * effect. The play methods post their work through GameGDX.postToMainThread. The callback variants
 * later post a second runnable that delivers the instance id.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.GameGDX;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.common.KeyValueMap;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

public class SoundManager {
    /**
     * Loaded effects keyed by path hash. It is null until initialize or the first registerSound,
     * and most methods return early while it is null.
     */
    public static KeyValueMap soundCache;
    /**
     * Maps sound id to path hash, and several ids can point at one hash. Both maps are created and
     * cleared together.
     */
    public static KeyValueMap soundIdMap;

    /**
     * Only queues the work: the lookup, the play and the callback all happen later in
     * PlaySoundRunnable, which plays whatever the audibility check returns.
     */
    public static void playSoundWithParams(int soundId, boolean loop, float volume, float pitch, float pan, SoundCallback soundCallback) {
        GameGDX.postToMainThread(new PlaySoundRunnable(soundId, volume, pitch, pan, loop, soundCallback));
    }

    public static void playSoundWithCallback(int soundId, boolean loop, SoundCallback soundCallback) {
        SoundManager.playSoundWithParams(soundId, loop, 1.0f, 0.0f, 0.0f, soundCallback);
    }

    public static void playNamedSound(int soundId, float volume, boolean loop, String label, SoundCallback soundCallback) {
        SoundManager.postNamedSound(soundId, volume, loop, label, soundCallback);
    }

    /**
     * Filters on the caller's thread before queuing. Zero volume, a null cache, the screen with id
     * 400, sfx that is not audible or an unloaded id each drop the request without calling the
     * callback. The extra value passes through unchanged.
     */
    public static void playDelayedSound(int soundId, float volume, boolean loop, String label, SoundCallback soundCallback, float extra) {
        if (volume == 0.0f) {
            return;
        }
        Screen screen = GameplayScreen.currentScreen;
        boolean suppressed = screen != null && screen.screenId == 400;
        if (soundCache != null && !suppressed) {
            if (!PlayerProgress.isSfxAudible()) {
                return;
            }
            SoundEffect soundEffect = SoundManager.findSound(soundId);
            if (soundEffect != null) {
                GameGDX.postToMainThread(new PlayDelayedSoundRunnable(soundEffect, volume, loop, label, soundCallback, soundId, extra));
            }
        }
    }

    /**
     * Disposes each cached effect and then empties both maps, so sounds must be registered again
     * before they can be played.
     */
    public static void unloadAll() {
        if (soundCache == null) {
            return;
        }
        Object[] effects = soundCache.values();
        for (int i = 0; i < effects.length; ++i) {
            SoundEffect soundEffect = (SoundEffect) effects[i];
            soundEffect.dispose();
        }
        soundCache.clear();
        soundIdMap.clear();
    }

    public static void pauseAll() {
        if (soundCache == null) {
            return;
        }
        Object[] effects = soundCache.values();
        int count = effects.length;
        for (int i = 0; i < count; ++i) {
            SoundEffect soundEffect = (SoundEffect) effects[i];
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

    /**
     * Stops every instance of the effect behind the id. Ids that share a file share one effect, so
     * this also stops sounds started through those other ids.
     */
    public static void stopSound(int soundId) {
        if (soundCache == null) {
            return;
        }
        SoundEffect soundEffect = SoundManager.findSound(soundId);
        if (soundEffect != null) {
            soundEffect.stopAll();
        }
    }

    /**
     * instanceId is the value a play callback received; a -1 from such a callback reaches
     * SoundEffect.stop unchanged.
     */
    public static void stopSoundInstance(int soundId, long instanceId) {
        if (soundCache == null) {
            return;
        }
        SoundEffect soundEffect = SoundManager.findSound(soundId);
        if (soundEffect != null) {
            soundEffect.stop(instanceId);
        }
    }

    public static void stopAll() {
        if (soundCache == null) {
            return;
        }
        Object[] effects = soundCache.values();
        for (int i = 0; i < effects.length; ++i) {
            SoundEffect soundEffect = (SoundEffect) effects[i];
            soundEffect.stopAll();
        }
    }

    public static void initialize() {
        soundCache = new KeyValueMap();
        soundIdMap = new KeyValueMap();
    }

    public static KeyValueMap getSoundCache() {
        return soundCache;
    }

    public static void loadSound(int soundId, String path) {
        SoundManager.registerSound(soundId, path, -1);
    }

    public static void registerSound(int soundId, String path, int maxInstances) {
        int pathHash;
        if (soundCache == null) {
            soundCache = new KeyValueMap();
        }
        if (soundIdMap == null) {
            soundIdMap = new KeyValueMap();
        }
        // Normalizes the path so that equal spellings hash alike. For example, "\audio\gui\popUp"
        // becomes "audio/gui/popUp" and then "audio/gui/popUp.ogg". A path that contains ".ogg"
        // anywhere gets no suffix.
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (!path.contains(".ogg")) {
            path = path + ".ogg";
        }
        // several ids may share one file; the loaded sound is keyed by the path hash
        pathHash = PlatformService2.hashString(path);
        // The id is mapped before loading, so a second id for a path already cached returns early
        // and reuses that effect, and its maxInstances is not applied.
        soundIdMap.put(soundId, pathHash);
        if (soundCache.containsKey(pathHash)) {
            return;
        }
        // A failed load is only printed. The id stays mapped to a hash with no cached effect, and
        // a later registerSound of the same path tries to load it again.
        try {
            soundCache.put(pathHash, new SoundEffect(path, maxInstances));
        } catch (GdxRuntimeException gdxRuntimeException) {
            gdxRuntimeException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static SoundEffect getSound(int soundId) {
        return SoundManager.findSound(soundId);
    }

    /**
     * A two-step lookup with no null check on either map. Callers that test soundCache first rely
     * on initialize and registerSound creating both maps together.
     */
    public static SoundEffect findSound(int soundId) {
        return (SoundEffect) soundCache.get(soundIdMap.get(soundId));
    }

    /**
     * Reports false when nothing is registered or the id has no effect; otherwise the effect
     * answers for that instance id.
     */
    public static boolean isSoundPlaying(int soundId, long instanceId) {
        if (soundCache == null) {
            return false;
        }
        SoundEffect soundEffect = SoundManager.findSound(soundId);
        if (soundEffect != null) {
            return soundEffect.isPlaying(instanceId);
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

    public static void loadResultSounds() {
        // Id 367 is also registered by loadCounterSounds; registering it again only maps the id to
        // the same cached effect.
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
        // SMALL_BLAST and LAUNCHER_EXPLOSION share one file and therefore one SoundEffect.
        SoundManager.loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        SoundManager.loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    public static void updateAll() {
        if (soundCache == null) {
            return;
        }
        Object[] effects = soundCache.values();
        int count = effects.length;
        for (int i = 0; i < count; ++i) {
            SoundEffect soundEffect = (SoundEffect) effects[i];
            soundEffect.pauseAll();
        }
    }

    public static void playSoundWithVolume(int soundId, float volume, boolean loop) {
        SoundManager.playSoundAt(soundId, loop, volume, 0.0f, 0.0f);
    }

    public static void playSoundWithVolumeCallback(int soundId, float volume, boolean loop, SoundCallback soundCallback) {
        SoundManager.playSoundWithParams(soundId, loop, volume, 0.0f, 0.0f, soundCallback);
    }

    public static void postNamedSound(int soundId, float volume, boolean loop, String label, SoundCallback soundCallback) {
        GameGDX.postToMainThread(new PlayNamedSoundRunnable(volume, loop, soundId, label, soundCallback));
    }

    public static void playSoundBasic(int soundId, boolean loop) {
        SoundManager.playSoundAt(soundId, loop, 1.0f, 0.0f, 0.0f);
    }

    /**
     * Resolves the effect on the caller's thread and posts only the play call. With no cache, on
     * the screen with id 400, with sfx not audible or with an unknown id, nothing is posted or
     * reported.
     */
    public static void playSoundAt(int soundId, boolean loop, final float volume, final float pitch, final float pan) {
        Screen screen = GameplayScreen.currentScreen;
        boolean suppressed = screen != null && screen.screenId == 400;
        if (soundCache != null && !suppressed) {
            if (!PlayerProgress.isSfxAudible()) {
                return;
            }
            SoundEffect soundEffect = SoundManager.findSound(soundId);
            if (soundEffect != null) {
                GameGDX.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        soundEffect.play(volume, pitch, pan, loop, null);

                    }
                });
            }
        }
    }
}
