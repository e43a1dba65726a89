package enemy.bullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.views.ViewSkinSelect;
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
        // Assumes launch set game. A failed launch leaves it null here.
        game.stop();
    }

    @Test
    public void enemyAndDroneBulletsDrawFor120Frames() throws Exception {
        // the drone booster bought with coins on the pre-flight screen of level 1, which its play button starts
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        ViewSkinSelect preFlight = (ViewSkinSelect) GameManager.currentCanvas;
        // Coins are set before buying, so the booster is affordable whatever the save held.
        GameStats.setCoinCount(5000);
        // The order matters: open the booster menu, buy the fifth booster (index 4) with coins,
        // then press play.
        game.tapBox(preFlight.menuHitArea.bounds, "booster05_box");
        game.tapBox(preFlight.boosterHitAreas[4].bounds, "coin_box");
        game.tapBox(preFlight.menuHitArea.bounds, "play_box");
        Play.levelOne(game);
        // The boosterActive assertion shows this tap sets off the bought booster.
        game.tap(50, 800);
        assertTrue(GameplayScreen.instance.boosterActive);
        // the game's batch, counting the meshes drawn from a bullet animation's cache
        int[] drawn = {0};
        // The batch is replaced after the level has started, so only gameplay frames are counted.
        game.launcher.gameGdx.batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles, int triangleOffset, int triangleCount) {
                // Compared by reference. Only draws passing the shared bullet vertex buffer count.
                if (vertices == CustomBullet.vertexBuffer) drawn[0]++;
                super.draw(texture, vertices, offset, count, triangles, triangleOffset, triangleCount);
            }
        };
        // each frame, every cached mesh of each bullet the grid paints is drawn, for both animations
        int enemy = PlatformService2.hashString("enemyBullet02"), drone = PlatformService2.hashString("playerBullet11");
        int[] painted = new int[2];
        for (int frame = 0; frame < 120; frame++) {
            // An enemy shot every 20 frames, six in all, at x 200, 220 … 300.
            if (frame % 20 == 0) Play.enemyShot(200 + frame, 100);
            // Reset each frame, so the count is compared frame by frame.
            drawn[0] = 0;
            game.frames(1);
            int meshes = 0;
            for (Object object : CollisionGrid.getInstance().paintList.items) {
                if (!(object instanceof CustomBullet) || ((CustomBullet) object).isVisible || ((CustomBullet) object).shouldRemove()) continue;
                int animation = ((CustomBullet) object).animation.animationId;
                // The expected draws add the size of each counted bullet's animation cache in the
                // grid's object map.
                meshes += ((KeyValueMap) CollisionGrid.getInstance().objectMap.get(animation)).size();
                painted[0] += animation == enemy ? 1 : 0;
                painted[1] += animation == drone ? 1 : 0;
            }
            assertEquals(meshes, drawn[0]);
        }
        // Both animations must have been painted at least once. Otherwise the per-frame equality
        // could hold with nothing drawn.
        assertTrue(painted[0] > 0 && painted[1] > 0);
    }
}
