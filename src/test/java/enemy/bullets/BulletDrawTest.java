package enemy.bullets;

import static org.junit.Assert.assertTrue;

import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import com.taltavik.newgameproject.PlayerPurchases;
import game.collision.CollisionGrid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Enemy bullets and the drone booster's bullets in level 1 draw from the mesh the first of their animation leaves. */
@RunWith(RobolectricTestRunner.class)
public class BulletDrawTest {
    GameStart game;

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void enemyAndDroneBulletsDrawFor120Frames() throws Exception {
        game = GameStart.launch(0);
        PlayerPurchases.equippedBooster5 = true;
        PlayerPurchases.droneCount = 1;
        Play.levelOne(game);
        game.tap(50, 800);
        assertTrue(GameplayScreen.instance.boosterActive);
        for (int i = 0; i < 6; i++) {
            Play.enemyShot(200 + 20 * i, 100);
            game.frames(20);
        }
        assertTrue(CollisionGrid.getInstance().objectMap.containsKey(PlatformService2.hashString("enemyBullet02")));
        assertTrue(CollisionGrid.getInstance().objectMap.containsKey(PlatformService2.hashString("playerBullet11")));
    }
}
