/*
 * Launches the whole program, waits up to 600 frames for level select, enters gameplay with its
 * screens registered, and opens the pause overlay. A press lifts a touch at the center of a named
 * box in the pause skeleton's bounds. Each button only starts its animation, so the tests run
 * frames before they check an effect. The tests cover resume's countdown, the sound toggle and its
 * slot art, restart building a new gameplay view while progress is kept, and exit to the level
 * map.
 */
package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/**
 * The pause overlay in the started program, as the loading screen registers it on the shipped
 * art: each button plays its animation, and its end does the work.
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
        gameplay = Play.withScreens();
        pause = (PauseScreen) GameplayScreen.pauseScreen;
        GameplayScreen.showPauseScreen();
        // Two frames let the overlay settle before any press.
        Play.screenFrames(2);
    }

    @After
    public void stop() {
        game.stop();
    }

    /** A touch lifted on the middle of the pause skeleton's box of that name. */
    void press(String box) {
        int[] at = Play.box(pause.hitTester.bounds, box);
        gameplay.onTouchUp(0, at[0], at[1]);
    }

    @Test
    public void resumeReturnsToPlayAfterTheCountdown() {
        assertSame(pause, GameplayScreen.currentScreen);
        press("resume_box");
        // After 20 frames the countdown is still running and pause stays current; 60 frames more
        // clear it.
        Play.screenFrames(20);
        assertSame(pause, GameplayScreen.currentScreen);
        Play.screenFrames(60);
        assertNull(GameplayScreen.currentScreen);
    }

    @Test
    public void soundButtonTogglesEffectsWhenItsAnimationEnds() {
        PlayerProgress.setSfxEnabled(true);
        press("sound_box");
        // Sound is still audible right after the press, because the toggle waits for the animation
        // to end.
        assertTrue(PlayerProgress.isSfxAudible());
        Play.screenFrames(20);
        assertFalse(PlayerProgress.isSfxAudible());
        // The slot's attachment switches to SOUND_off along with the setting.
        assertEquals("SOUND_off", pause.screenSkeleton.skeleton.findSlot("sound").getAttachment().getName());
    }

    @Test
    public void restartLoadsTheLevelAgainAndKeepsTheProgress() {
        // rank is set to 4 so the test can check that restart leaves progress alone.
        PlayerProgress.rank = 4;
        press("restart_box");
        Play.screenFrames(30);
        // The canvas must be a new GameplayScreen, not the paused one, with a LoadingScreen over
        // it.
        assertTrue(GameManager.currentCanvas instanceof GameplayScreen && GameManager.currentCanvas != gameplay);
        assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        assertEquals(4, PlayerProgress.rank);
    }

    @Test
    public void exitGoesToTheLevelMap() {
        press("exit_box");
        Play.screenFrames(30);
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
    }
}
