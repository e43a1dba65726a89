package com.taltavik.gamemanager;

/**
 * Set while GameCamera animates its scale, so the loop keeps updating the camera.
 */
public class CameraShake {
    /**
     * Set by applyScale and cleared by update once the last step is taken.
     */
    public static boolean shaking;

    public static void reset() {
        shaking = false;
    }
}
