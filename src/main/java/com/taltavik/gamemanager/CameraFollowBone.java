package com.taltavik.gamemanager;

/**
 * Set while GameCamera shows its timed text, so the loop keeps drawing it.
 */
public class CameraFollowBone {
    /**
     * Set by renderText. Cleared by draw when the text's frames run out, and by GameCamera.reset.
     */
    public static boolean shaking;
}
