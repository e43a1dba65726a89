package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.screens2.DebugMenu;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.GameController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.GameStart;

/**
 * The debug suite as GameController starts it when ads are off: the options saved in an earlier
 * session come back on, its views run with the frames, its menu opens at its button, two options
 * toggle and are stored as debug_<name>, key 9 turns it off and on again, and a mistyped code
 * entered does no harm.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugOptionsTest {

    @Test
    public void debugSuiteRunsFromTheStart() throws Exception {
        GameController.isAdsEnabled = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).edit().putString("debug_Infinite HP", "true").commit();
        GameStart game = GameStart.launch(3);
        try {
            game.frames(30);
            assertTrue(DebugManager.infiniteHp);
            assertFalse(DebugManager.infiniteLives);
            DebugMenu menu = (DebugMenu) DebugManager.debugViews.get("DebugConfigView");
            tap(game, menu.debugButton);
            assertTrue(DebugMenu.debugOpen);
            for (int i = 0; i < menu.optionList.size(); i++) {
                GameSprite option = (GameSprite) menu.optionList.get(i);
                if (option.text.equals("FPS") || option.text.equals("Infinite Ammo"))
                    tap(game, option);
            }
            assertTrue(DebugOverlay.showFps && DebugManager.infiniteAmmo);
            assertEquals("true", PrefsStore.getString("debug_FPS", ""));
            assertEquals("true", PrefsStore.getString("debug_Infinite Ammo", ""));
            for (boolean on : new boolean[] {false, true}) {
                game.launcher.gameGdx.keyDown(Input.Keys.NUM_9);
                game.launcher.gameGdx.keyUp(Input.Keys.NUM_9);
                game.frames(3);
                assertEquals(on, DebugManager.topLevelDebug);
            }
            // Mistyped codes from the Enter Code dialog: a non-hex one is ignored, and one bit too
            // long sets the options it has room for (all off).
            game.launcher.gameGdx.forwardMessage(123, "1g");
            game.launcher.gameGdx.forwardMessage(123, "20000000");
            assertFalse(DebugManager.infiniteAmmo);
        } finally {
            game.stop();
        }
    }

    static void tap(GameStart game, GameSprite sprite) throws InterruptedException {
        game.tap((sprite.left + sprite.right) / 2, (sprite.top + sprite.bottom) / 2);
    }
}
