package com.taltavik.newgameproject;

/**
 * Plays the impact sound registered under a laser type id.
 */
public class ImpactSounds {
    public static ImpactSounds instance = new ImpactSounds();

    public void play(int soundId) {
        // Never loops; each call plays the sound once.
        SoundManager.playSoundBasic(soundId, false);
    }
}
