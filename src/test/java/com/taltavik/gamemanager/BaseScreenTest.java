package com.taltavik.gamemanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PlatformService2;
import app.screens3.LevelSelectScreen;
import app.screens4.DialogScreen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.GameStart;
import testsupport.ShadowAndroidGraphics;

/**
 * Robolectric applies shadows only to instrumented classes, so the backend package is instrumented
 * for ShadowAndroidGraphics to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BaseScreenTest {
    private GameStart game;

    @After
    public void stop() {
        // game is null if launch failed.
        if (game != null) game.stop();
    }

    /** An ok dialog stays over the screen through its frames until it is dismissed. */
    @Test
    public void okDialogStaysUntilDismissed() throws Exception {
        game = GameStart.launch(1);
        // Waits up to 600 frames for level select.
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        PlatformService2.showOkDialog(77, "Title", "Message");
        // The new dialog is the last overlay added.
        DialogScreen dialog = (DialogScreen) GameManager.currentCanvas.overlays.get(GameManager.currentCanvas.overlays.size() - 1);
        // The dialog must survive several frames, not just the first.
        game.frames(3);
        assertTrue(GameManager.currentCanvas.overlays.contains(dialog));
        dialog.dismiss();
        assertFalse(GameManager.currentCanvas.overlays.contains(dialog));
    }
}
