/*
 * Builds a gameplay view with the first mission's map, configs and general bitmaps loaded, spawns
 * the player from that level, and then drives it with input events and update frames. Key and drag
 * input move the player's position, and its left and right bounds move with it. An enemy shot
 * costs hit points, and a coin placed away from the player is pulled in and counted.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.booster.BoosterManager;
import app.core.GameModeConfig;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.platform.Bitmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The player built as a level map spawns it moves with keys and drags, and its bounds follow. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    GameplayScreen view;
    EnemyEntity player;

    @Before
    public void setUp() {
        GameStart.begin();
        Bitmap.setup();
        view = Play.gameplay();
        LevelManager level = Play.level();
        BoosterManager.init();
        // This LevelManager is the fully qualified class, not the imported one that Play.level()
        // returns; its currentMode is set before the configs load.
        com.taltavik.newgameproject.LevelManager.currentMode = new GameModeConfig(1001);
        level.mapNames = new String[] {"maps/episode1/area01/mission1/mission1.map"};
        GameplayScreen.loadConfigs();
        AnimationIds.loadGeneralBitmaps();
        player = Play.player(level);
    }

    @Test
    public void keysAndDragsMoveThePlayerAndItsBounds() {
        // The player spawns at x 360, which the movement checks below are measured from.
        assertEquals(360, player.position.coordX, 0);
        // Key 117 is held for ten updates and then released; one more update must leave the player
        // to the right of 360.
        InputManager.keyDown(117, player.playerId);
        for (int i = 0; i < 10; i++) view.update();
        InputManager.keyUp(117, player.playerId);
        view.update();
        assertTrue(player.position.coordX > 360);
        float x = player.position.coordX;
        // The midpoint of the bounds stays within 1 of the position, so the bounds moved with the
        // player.
        assertEquals(x, (player.left + player.right) / 2, 1);
        view.onTouchDown(0, 100, 100);
        // The drag goes from (100,100) to (110,80), 10 right and 20 up: x gains 20 and y stays at
        // 600, so only horizontal drag moves the player.
        view.onTouchDragged(0, 110, 80);
        view.update();
        assertEquals(x + 20, player.position.coordX, 0.01);
        assertEquals(600, player.position.coordY, 0.01);
        assertEquals(x + 20, (player.left + player.right) / 2, 1);
    }

    @Test
    public void anEnemyBulletHurtsThePlayerAndAPulledCoinIsCollected() {
        // The shot is placed at the player's spawn point; within five updates it hits, leaving 90
        // HP.
        Play.enemyShot(360, 600);
        for (int i = 0; i < 5; i++) view.update();
        assertEquals(90, player.currentHP, 0);

        // The coin is created at (600,900), away from the player, so having it collected within 20
        // frames shows it was pulled in; the count goes to 1.
        Coin coin = Coin.create(600, 900);
        for (int i = 0; i < 20; i++) view.update();
        assertTrue(coin.collected);
        assertEquals(1, GameStats.coinsCollected);
    }
}
