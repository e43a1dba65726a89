package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.GameModeConfig;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The game-over screen records the run's best wave and starts a retry from its button. */
@RunWith(RobolectricTestRunner.class)
public class GameOverScreenTest {

    @Test
    public void retryFromTheResumeButtonLoadsTheLevelAgain() throws Exception {
        GameStart game = GameStart.launch(1);
        try {
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            GameplayScreen gameplay = Play.withScreens();
            GameOverScreen gameOver = (GameOverScreen) GameplayScreen.nextLevelScreen;
            // Round 7 beats the best of 3, so game over must raise the best wave to 7.
            PlayerProgress.roundCounter = 7;
            PlayerProgress.bestWave = 3;
            gameplay.goToNextScreen();
            // Two screen frames apply the switch to the registered game-over screen.
            Play.screenFrames(2);
            assertEquals(gameOver, GameplayScreen.currentScreen);
            assertEquals(7, PlayerProgress.bestWave);

            // pendingState rises by one when the resume box is pressed.
            int attempts = GameplayScreen.pendingState;
            int[] resume = Play.box(gameOver.buttonMenu.bounds, "resume_box");
            // The touch goes through the gameplay screen, inside the resume box.
            gameplay.onTouchDown(0, resume[0], resume[1]);
            assertEquals(attempts + 1, GameplayScreen.pendingState);
            Play.screenFrames(30);
            // A new gameplay screen replaces this one and opens on its loading screen.
            assertTrue(GameManager.currentCanvas instanceof GameplayScreen && GameManager.currentCanvas != gameplay);
            assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        } finally {
            game.stop();
        }
    }

    @Test
    public void eachModeKeepsItsOwnBestWave() {
        GameStart.begin();
        PlayerProgress.bestWave = PlayerProgress.bestWaveMercenary = 3;
        PlayerProgress.roundCounter = 5;
        // Mode 1004 raises bestWaveMercenary; bestWave stays at 3.
        LevelManager.currentMode = new GameModeConfig(1004);
        PlayerProgress.onGameOver();
        assertEquals(5, PlayerProgress.bestWaveMercenary);
        assertEquals(3, PlayerProgress.bestWave);
        // Mode 1008 changes neither best wave, even at 9 rounds.
        LevelManager.currentMode = new GameModeConfig(1008);
        PlayerProgress.roundCounter = 9;
        PlayerProgress.onGameOver();
        assertEquals(5, PlayerProgress.bestWaveMercenary);
        assertEquals(3, PlayerProgress.bestWave);
    }
}
