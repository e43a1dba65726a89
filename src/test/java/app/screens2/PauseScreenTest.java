package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/**
 * The pause overlay as the loading screen registers it, on the shipped art: each button plays its
 * animation, and its end does the work.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseScreenTest {
    GameStart game;
    GameplayScreen gameplay;
    PauseScreen pause;

    @Before
    public void setUp() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        gameplay = Play.gameplay();
        LevelManager.currentLevel = new Level(0);
        GameplayScreen.pauseScreen = pause = new PauseScreen(401, gameplay);
        GameplayScreen.currentScreen = pause;
        frames(2);
    }

    @After
    public void stop() {
        game.stop();
    }

    /** Frames of the gameplay view while a screen is up, as its update runs them. */
    void frames(int count) {
        for (int i = 0; i < count && GameManager.currentCanvas == gameplay; i++) {
            GameplayScreen.applyPendingScreen();
            if (GameplayScreen.currentScreen == null) return;
            GameplayScreen.currentScreen.enter();
        }
    }

    /** Drags onto the middle of the pause skeleton's box of that name, as a press reaches it. */
    void press(String box) {
        for (int i = 0; i < pause.hitTester.bounds.getBoundingBoxes().size; i++) {
            if (pause.hitTester.bounds.getBoundingBoxes().get(i).getName().equals(box)) {
                FloatArray polygon = pause.hitTester.bounds.getPolygons().get(i);
                gameplay.onTouchUp(0, (int) (polygon.get(0) + polygon.get(4)) / 2, (int) (polygon.get(1) + polygon.get(5)) / 2);
                return;
            }
        }
        throw new AssertionError("no box " + box);
    }

    @Test
    public void resumeReturnsToPlayAfterTheCountdown() {
        press("resume_box");
        frames(20);
        assertTrue(GameplayScreen.currentScreen == pause);
        frames(60);
        assertNull(GameplayScreen.currentScreen);
    }

    @Test
    public void soundButtonTogglesEffectsWhenItsAnimationEnds() {
        PlayerProgress.setSfxEnabled(true);
        press("sound_box");
        assertTrue(PlayerProgress.isSfxAudible());
        frames(20);
        assertFalse(PlayerProgress.isSfxAudible());
        assertEquals("SOUND_off", pause.sk.skeleton.findSlot("sound").getAttachment().getName());
    }

    @Test
    public void restartLoadsTheLevelAgainAndKeepsTheProgress() {
        PlayerProgress.rank = 4;
        press("restart_box");
        frames(30);
        assertTrue(GameManager.currentCanvas instanceof GameplayScreen && GameManager.currentCanvas != gameplay);
        assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        assertEquals(4, PlayerProgress.rank);
    }

    @Test
    public void exitGoesToTheLevelMap() {
        press("exit_box");
        frames(30);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
    }
}
