package com.taltavik.newgameproject;

/**
 * Sound ids and screen map lists under the names the sound manager and the crate screen use.
 */
public class SpriteFactory {
    public static class Sounds {
        /**
         * Must match the id the sound manager holds for this sound.
         */
        public static final int victory = 368;
    }

    public static class ScreenSprites {
        public static String[] forScreen(int screenId) {
            // The same list as that screen's cinematic maps.
            return AnimationNames.CinematicNames.getCinematicMaps(screenId);
        }
    }
}
