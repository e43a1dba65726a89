/*
 * Holds static icons and on-flags for the magnet, shield, laser and drone effects, plus dispose
 * and reset hooks; setEnabled, onStart, drawBack and drawFront have empty bodies, so calls to them
 * have no effect.
 */
package app.booster;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class BoosterResources {
    public static Bitmap magnetIcon;
    public static boolean shieldActive;
    public static boolean laserActive;
    public static boolean magnetActive;

    public static Bitmap shieldIcon;
    public static Bitmap droneIcon;
    public static Bitmap laserIcon;

    /**
     * Disposes each loaded icon and nulls it, so a repeat call skips them.
     */
    public static void dispose() {
        setEnabled(false);

        if(shieldIcon!=null) shieldIcon.dispose();
        shieldIcon =null;

        if(magnetIcon!=null) magnetIcon.dispose();
        magnetIcon = null;

        if(droneIcon!=null) droneIcon.dispose();
        droneIcon = null;

        if(laserIcon!=null) laserIcon.dispose();
        laserIcon = null;
    }

    public boolean active = false;

    public static void setEnabled(boolean current) {

    }


    public static void resetMagnet() {
        magnetActive = false;
    }
    public static void resetShield() {
        shieldActive = false;
    }
    public static void resetLaser() {
        laserActive = false;
    }

    public static void drawBack(PolygonSpriteBatch g, Vec3 cameraOffset) {
    }

    public static void onStart() {

    }

    /**
     * Clears only the magnet flag; shield and laser keep their state until resetShield or
     * resetLaser is called.
     */
    public static void reset() {
        setEnabled(true);

        resetMagnet();
        BoosterResources.onStart();
    }

    public static void drawFront(PolygonSpriteBatch g, Vec3 cameraOffset) {
    }


}
