package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameStart;
import testsupport.Play;

/** The pause overlay's vibration setting and its stamina pop-up, on the screen as the loading screen registers it. */
@RunWith(RobolectricTestRunner.class)
public class PauseSettingsTest {
    GameStart game;
    GameplayScreen gameplay;
    PauseScreen pause;

    @Before
    public void setUp() throws Exception {
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        gameplay = Play.gameplay();
        gameplay.overlays = new ObjectList();
        LevelManager.selectLevelById(0);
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
    public void theVibrationChoiceSurvivesARestart() {
        PlayerProgress.setVibrationEnabled(true);
        press("vibration_box");
        Play.screenFrames(20);
        assertFalse(PlayerProgress.vibrationEnabled);
        assertEquals("VIBRATION_off", pause.sk.skeleton.findSlot("vibration").getAttachment().getName());
        // The loop flushes the stores; the next start reads the stored settings afresh.
        PrefsStore.flushAndClear();
        assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).getString("storageVibration", null));
        PlayerProgress.vibrationEnabled = true;
        PlayerProgress.loadSettings();
        assertFalse(PlayerProgress.vibrationEnabled);
    }

    @Test
    public void anEnergyDrinkUsedWhilePausedRestartsTheLevel() {
        int stamina = PlayerProgress.stamina;
        try {
            PlayerProgress.stamina = 0;
            PlayerProgress.energyDrinks = 1;
            press("restart_box");
            Play.screenFrames(30);
            assertTrue(GameManager.currentCanvas == gameplay);
            assertNotNull(PauseScreen.activePopup);
            PolygonSpriteBatch batch = new PolygonSpriteBatch();
            batch.begin();
            pause.drawOverlay(batch);
            batch.end();
            GameSprite drink = PauseScreen.activePopup.leftEnergyButton;
            gameplay.onTouchUp(0, (int) drink.getX(), (int) drink.getY());
            Play.screenFrames(30);
            assertEquals(0, PlayerProgress.energyDrinks);
            assertTrue(GameManager.currentCanvas instanceof GameplayScreen && GameManager.currentCanvas != gameplay);
            assertTrue(GameplayScreen.currentScreen instanceof LoadingScreen);
        } finally {
            PlayerProgress.stamina = stamina;
        }
    }
}
