/*
 * Static viewport state: initViewport sets the zoom level to 5 and centres the view on the screen.
 */
package com.taltavik.gamemanager;

public abstract class ViewportState {
    public static int zoomLevel;
    public static Vec3 viewCenter;

    public static boolean viewportReady;

    public static void initViewport() {
        zoomLevel = 5;
        viewCenter = new Vec3(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
}
