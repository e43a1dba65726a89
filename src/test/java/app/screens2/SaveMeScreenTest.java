package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** After a death the save-me overlay sells one more life for coins, or times out to game over. */
@RunWith(RobolectricTestRunner.class)
public class SaveMeScreenTest {
    GameplayScreen gameplay;
    SaveMeScreen saveMe;

    @Before
    public void setUp() {
        GameStart.begin();
        gameplay = Play.withScreens();
        saveMe = (SaveMeScreen) GameplayScreen.reviveScreen;
        // A life costs 100 coins here, so 150 coins leave 50 in the first test.
        SaveMeScreen.configure(100, false);
        GameplayScreen.showReviveScreen();
        Play.screenFrames(2);
    }

    @Test
    public void coinsBuyALifeAndPlayGoesOn() {
        GameStats.setCoinCount(150);
        int lives = PlayerProgress.getLives();
        int[] cost = Play.box(saveMe.touchOverlay.bounds, "cost");
        // The cost box takes the tap on touch down.
        gameplay.onTouchDown(0, cost[0], cost[1]);
        Play.screenFrames(20);
        assertEquals(50, GameStats.getCoinCount());
        assertEquals(lives + 1, PlayerProgress.getLives());
        assertNull(GameplayScreen.currentScreen);
    }

    @Test
    public void timerRunningOutLeadsToGameOver() {
        GameController.interstitialLevelCap = 99;
        // After 170 frames the timer is still running. Within 20 more frames it ends on the
        // next-level screen, which stands for game over.
        Play.screenFrames(170);
        assertSame(saveMe, GameplayScreen.currentScreen);
        Play.screenFrames(20);
        assertSame(GameplayScreen.nextLevelScreen, GameplayScreen.currentScreen);
    }
}
