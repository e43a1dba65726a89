package app.debug;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import app.screens2.DebugMenu;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

@RunWith(RobolectricTestRunner.class)
public class SelectionToolTest {

    /**
     * Level 1 from the level map with the debug suite on (ads off): the Entity Selector, turned on
     * in the debug menu, takes the player under a finger from the grid cell there, whose floor
     * collider it passes by, and keeps it while a second finger lands on empty space.
     */
    @Test
    public void aTouchOverThePlayerSelectsIt() throws Exception {
        GameController.isAdsEnabled = false;
        GameStart game = GameStart.launch(1);
        try {
            // Up to 600 frames for the level map to come up.
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
            game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
            // The skin select screen's "play_box" enters the level.
            game.tapBox(((ViewSkinSelect) GameManager.currentCanvas).menuHitArea.bounds, "play_box");
            EnemyEntity player = Play.levelOne(game);
            DebugMenu menu = (DebugMenu) DebugManager.debugViews.get("DebugConfigView");
            // The menu is opened, the Entity Selector turned on, and the menu closed, so the next
            // touches reach the level.
            DebugOptionsTest.tap(game, menu.debugButton);
            for (int i = 0; i < menu.optionList.size(); i++) {
                GameSprite option = (GameSprite) menu.optionList.get(i);
                if (option.text.equals("Entity Selector")) DebugOptionsTest.tap(game, option);
            }
            DebugOptionsTest.tap(game, menu.closeButton);
            // A first finger over the player selects it.
            touchDown(game, 0, 360, 640);
            assertSame(player, SelectionTool.selectedEntity);
            assertTrue(player.isSelected);
            // A second finger on empty space leaves the selection as it was.
            touchDown(game, 1, 360, 100);
            assertSame(player, SelectionTool.selectedEntity);
        } finally {
            game.stop();
        }
    }

    /** A finger put down at a point of the game's UI, through the game's input processor. */
    static void touchDown(GameStart game, int pointer, float x, float y) throws InterruptedException {
        // UI coordinates are projected to the screen, whose origin is bottom left, then y is
        // flipped for libGDX touch input, whose origin is top left.
        Vector2 screen = GameManager.gameCamera.uiViewport.project(new Vector2(x, y));
        game.launcher.gameGdx.touchDown((int) screen.x, Gdx.graphics.getHeight() - (int) screen.y, pointer, 0);
        // Two frames for the touch to be handled before the caller checks.
        game.frames(2);
    }
}
