/*
 * Tests two pause-overlay behaviours after a real launch. The vibration toggle flips its setting
 * and slot art when its animation ends, and the value is written to the app's shared preferences,
 * where loadSettings reads it back. The stamina test enters level 1 from the start, restarts it
 * once, then zeroes stamina and gives one drink before restarting again. The refused restart shows
 * a stamina pop-up whose drink button spends the drink and rebuilds the level. pauseAndTap
 * re-reads pauseScreen after each tap, so presses always target the overlay the current view
 * registered.
 */
package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.booster.BoosterManager;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameStart;
import testsupport.Play;

/** The pause overlay's vibration setting, and its stamina pop-up in a level restarted from the start path. */
@RunWith(RobolectricTestRunner.class)
public class PauseSettingsTest {
    GameStart game;
    GameplayScreen gameplay;
    PauseScreen pause;

    /** The pause screen over a gameplay view built as the loading screen registers it, from level select. */
    void pausedOnAView() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        gameplay = Play.gameplay();
        gameplay.overlays = new ObjectList();
        LevelManager.selectLevelById(0);
        // The pause screen is built directly over this view and made current, the way registration
        // at load would set it.
        GameplayScreen.pauseScreen = pause = new PauseScreen(401, gameplay);
        GameplayScreen.currentScreen = pause;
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
    public void theVibrationChoiceSurvivesARestart() throws Exception {
        pausedOnAView();
        // Vibration starts enabled, so the press must turn it off.
        PlayerProgress.setVibrationEnabled(true);
        press("vibration_box");
        Play.screenFrames(20);
        assertFalse(PlayerProgress.vibrationEnabled);
        assertEquals("VIBRATION_off", pause.screenSkeleton.skeleton.findSlot("vibration").getAttachment().getName());
        // The loop flushes the stores; the next start reads the stored settings afresh.
        PrefsStore.flushAndClear();
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).getString("storageVibration", null));
        PlayerProgress.vibrationEnabled = true;
        PlayerProgress.loadSettings();
        assertFalse(PlayerProgress.vibrationEnabled);
    }

    /**
     * Level 1 entered from the start and restarted once from the pause screen (the view left, its
     * art released, and built again); then a restart without the stamina opens the stamina pop-up,
     * which the loop draws, and its drink restarts the level.
     */
    @Test
    public void anEnergyDrinkUsedWhilePausedRestartsTheLevel() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        BaseScreen first = GameManager.currentCanvas;
        pauseAndTap("restart_box");
        Play.levelOne(game);
        gameplay = (GameplayScreen) GameManager.currentCanvas;
        // The restart must have built a new gameplay view, not reused the first one.
        assertNotSame(first, gameplay);
        // stamina is static, so it is saved here and restored in finally, even when an assertion
        // fails.
        int stamina = PlayerProgress.stamina;
        try {
            PlayerProgress.stamina = 0;
            PlayerProgress.energyDrinks = 1;
            pauseAndTap("restart_box");
            // Two frames after the refused restart, pause is still current and the stamina pop-up
            // is open.
            game.frames(2);
            assertSame(pause, GameplayScreen.currentScreen);
            assertNotNull(PauseScreen.activePopup);
            GameSprite drink = PauseScreen.activePopup.leftEnergyButton;
            game.tap(drink.getX(), drink.getY());
            // The tap spends the drink at once; rebuilding the level can take up to 60 frames.
            assertEquals(0, PlayerProgress.energyDrinks);
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof GameplayScreen && GameManager.currentCanvas != gameplay, 60));
            assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        } finally {
            PlayerProgress.stamina = stamina;
        }
    }

    /** The level's pause button tapped, then the pause screen's box of that name once it has come in. */
    void pauseAndTap(String box) throws Exception {
        game.tap(BoosterManager.pauseButton.getX(), BoosterManager.pauseButton.getY());
        // Read after the tap, so the helper uses the pause screen of the current view even after a
        // restart.
        pause = (PauseScreen) GameplayScreen.pauseScreen;
        // Thirty frames let the pause screen come in before its box is tapped.
        game.frames(30);
        game.tapBox(pause.hitTester.bounds, box);
    }
}
