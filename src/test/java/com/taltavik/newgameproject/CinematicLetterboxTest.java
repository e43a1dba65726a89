package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.camera.CameraManager;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.ScalableRect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A level's camera object takes the camera and slides the letterbox bars in for a cut-scene, then lets go. */
@RunWith(RobolectricTestRunner.class)
public class CinematicLetterboxTest {

    @Test
    public void manualControlSlidesTheBarsInAndOutAgain() {
        GameStart.begin();
        Play.gameplay();
        Play.level();
        // Gives the camera manager a fresh view rect to override.
        CameraManager.viewRect = new ScalableRect(); // as the level's camera start leaves it
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "CameraObject";
        info.tintColor = new float[] {1, 1, 1, 1};
        // A 720 by 1280 box centred on the origin.
        info.bounds = new float[] {-360, -640, 360, 640};
        CinematicLetterbox camera = new CinematicLetterbox(info);
        camera.onCreatedAllObjects();

        // Neither event takes arguments: an empty array and null.
        camera.onCinematicEvent("manualControlOn", new String[0], null);
        assertTrue(CameraManager.isOverrideActive());
        assertSame(camera, GameplayScreen.paintOverlay);
        // 200 frames is enough for both bars to slide in and settle at 0.07.
        for (int i = 0; i < 200; i++) camera.update();
        assertEquals(0.07f, camera.topBar, 0.001f);
        assertEquals(0.07f, camera.bottomBar, 0.001f);

        camera.onCinematicEvent("manualControlOff", new String[0], null);
        // The camera is released at once, but the overlay stays up while the bars slide out.
        assertFalse(CameraManager.isOverrideActive());
        // Stops as soon as the overlay lets go, with 200 frames at most.
        for (int i = 0; i < 200 && GameplayScreen.paintOverlay != null; i++) camera.update();
        assertNull(GameplayScreen.paintOverlay);
        assertTrue(camera.topBar < 0.01f);
    }
}
