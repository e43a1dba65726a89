package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.AnimationIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.GameStart;
import testsupport.Play;
import testsupport.ShadowAndroidGraphics;

/**
 * The pause overlay's ways out of a level in the started program: restart loads the level again,
 * exit goes to the level map, and the answer to the 2006 dialog goes to the cash shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PauseLeaveTest {
    GameStart game;
    GameplayScreen gameplay;
    PauseScreen pause;

    @Before
    public void setUp() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        gameplay = Play.gameplay();
        AnimationIds.pauseScreenSkeleton = Play.skeleton(new String[] {"restart_box", "exit_box", "music=MUSIC,MUSIC_off",
                "sound=SOUND,SOUND_off", "vibration=VIBRATION,VIBRATION_off"}, "pauseEnter", "restartClick", "pauseExit");
        pause = new PauseScreen(401, gameplay);
        GameplayScreen.currentScreen = pause;
        pause.enter();
        pause.enter();
    }

    @After
    public void stop() {
        game.stop();
    }

    void press(int box) {
        pause.onPointerDrag(0, GameManager.unusedCounterC / 2 + 200 * box, GameManager.unusedCounterB / 2);
    }

    /** Runs the pause screen's frames until the game leaves the level's view; tells whether it did. */
    boolean leaves() {
        for (int i = 0; i < 20 && GameManager.currentCanvas == gameplay; i++) pause.enter();
        return GameManager.currentCanvas != gameplay;
    }

    @Test
    public void restartLoadsTheLevelAgainAndKeepsTheProgress() {
        PlayerProgress.rank = 4;
        press(0);
        assertTrue(leaves());
        assertTrue(GameManager.currentCanvas instanceof GameplayScreen);
        assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        assertEquals(4, PlayerProgress.rank);
    }

    @Test
    public void exitGoesToTheLevelMap() {
        press(1);
        assertTrue(leaves());
        assertTrue(GameManager.currentCanvas instanceof LevelSelectScreen);
    }

    @Test
    public void dialog2006LeavesForTheCashShop() {
        gameplay.onDialogResult(2006, 0, null);
        // the shop is made at once; its art comes from asset bundles that this machine lacks
        assertThrows(GdxRuntimeException.class, this::leaves);
        assertEquals(517, GameManager.gameState);
    }
}
