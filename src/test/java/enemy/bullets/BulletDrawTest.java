/*
 * Runs level 1 in the launched game and checks three bullet behaviours. Every mesh cached for a
 * painted bullet's animation must be drawn each frame, a bouncy ball must move sideways by its
 * bounce speed per update, and a 12-point trail must hold the last 12 positions. The first test
 * reaches gameplay by tapping through the level map and pre-flight screen, then swaps in a
 * counting batch. Each test keeps its GameStart in a field so @After can stop it.
 */
package enemy.bullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bullets.PlayerBullet;
import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import game.collision.CollisionGrid;
import game.collision.TrailAssets;
import game.collision.TrailData;
import game.collision.TrailEffect;
import game.collision.TrailSettings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/**
 * Bullets in level 1: enemy bullets and the drone booster's bullets draw from the mesh the first of
 * their animation leaves, a bouncy ball hops at its bounce speed and a bullet's trail keeps its
 * last positions.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletDrawTest {
    GameStart game;

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void enemyAndDroneBulletsDrawFor120Frames() throws Exception {
        // the drone booster bought with coins on the pre-flight screen of level 1, which its play button starts
        game = GameStart.launch(1);
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        // Taps the first level button at its own position; tap projects that point from UI
        // coordinates to screen pixels.
        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        ViewSkinSelect preFlight = (ViewSkinSelect) GameManager.currentCanvas;
        // The coins are set before the taps, so the coin_box tap has a balance to buy the booster
        // with.
        GameStats.setCoinCount(5000);
        // Order matters: select booster 5 in the menu, buy it from its own hit area with coins,
        // then start the level with play.
        game.tapBox(preFlight.menuHitArea.bounds, "booster05_box");
        game.tapBox(preFlight.boosterHitAreas[4].bounds, "coin_box");
        game.tapBox(preFlight.menuHitArea.bounds, "play_box");
        Play.levelOne(game);
        // A tap on the gameplay screen that the test expects to turn the booster on.
        game.tap(50, 800);
        assertTrue(GameplayScreen.instance.boosterActive);
        // the game's batch, counting the meshes drawn from a bullet animation's cache
        int[] drawn = {0};
        // Replaces the batch the game draws with. The override counts only calls whose vertex
        // array is CustomBullet.vertexBuffer itself, compared by identity, then draws as usual.
        game.launcher.gameGdx.batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles, int triangleOffset, int triangleCount) {
                if (vertices == CustomBullet.vertexBuffer) drawn[0]++;
                super.draw(texture, vertices, offset, count, triangles, triangleOffset, triangleCount);
            }
        };
        // each frame, every cached mesh of each bullet the grid paints is drawn, for both animations
        int enemy = PlatformService2.hashString("enemyBullet02"), drone = PlatformService2.hashString("playerBullet11");
        int[] painted = new int[2];
        for (int frame = 0; frame < 120; frame++) {
            // An enemy shot every 20 frames, six in all (frames 0 to 100), each from an x a little
            // further right.
            if (frame % 20 == 0) Play.enemyShot(200 + frame, 100);
            // Reset before each frame so drawn holds only that frame's draws.
            drawn[0] = 0;
            game.frames(1);
            int meshes = 0;
            for (Object object : CollisionGrid.getInstance().paintList.items) {
                // Only bullets whose isVisible is false and that are not being removed are
                // counted; all other objects are passed over.
                if (!(object instanceof CustomBullet) || ((CustomBullet) object).isVisible || ((CustomBullet) object).shouldRemove()) continue;
                int animation = ((CustomBullet) object).animation.animationId;
                // The grid's objectMap holds, per animation id, the map of that animation's cached
                // meshes; its size is the number of draws the bullet should make.
                meshes += ((KeyValueMap) CollisionGrid.getInstance().objectMap.get(animation)).size();
                painted[0] += animation == enemy ? 1 : 0;
                painted[1] += animation == drone ? 1 : 0;
            }
            assertEquals(meshes, drawn[0]);
        }
        // Both kinds must have been painted at least once, or the equality above could hold with
        // no meshes at all.
        assertTrue(painted[0] > 0 && painted[1] > 0);
    }

    @Test
    public void bouncyBallHopsAlongTheFloorAtItsBounceSpeed() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        LevelManager level = LevelManager.getInstance();
        // as the ball tank fires it from its muzzle, facing right, above the level's floor
        TrailSettings shot = new TrailSettings();
        shot.configure(100, 610, 1, 1, 1, 1, 0, 1, false, 0);
        BouncyBallBullet ball = BouncyBallBullet.spawn(shot);
        // Stops after at most 60 updates, or sooner once the vertical velocity is no longer above
        // -maxVelocityY.
        for (int i = 0; i < 60 && ball.velocity.coordY > -ball.maxVelocityY; i++) level.updateAll();
        // on screen, just off the floor on its first hop
        assertFalse(ball.shouldRemove());
        float x = ball.position.coordX;
        level.updateAll();
        // One update later x has grown by exactly bounceSpeed, to within 0.001.
        assertEquals(ball.bounceSpeed, ball.position.coordX - x, 0.001);
    }

    @Test
    public void sampledTrailKeepsEachOfTheBulletsLastPositions() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        TrailSettings shot = new TrailSettings();
        shot.configure(0, 0, 1, 0, 1, 1, 0, 10, false, 0);
        shot.hp = 10;
        PlayerBullet bullet = PlayerBullet.spawn(shot);
        // Type 12 samples the bullet into a ring of 12 points, one a frame.
        TrailEffect trail = TrailAssets.obtain(new TrailData("trail1", bullet, 12, 0, null, 6, 255), bullet);
        for (int frame = 1; frame <= 30; frame++) {
            // Frame n puts the bullet at x = n * 10, so after 30 frames it sits at 300.
            bullet.position.coordX = frame * 10;
            trail.update();
        }
        for (int i = 0; i < 12; i++) {
            // points[0] is the newest sample: 300, then 290, down to 190 at index 11. The 18 older
            // positions have been overwritten.
            assertEquals(300 - i * 10, trail.points[i].coordX, 0);
        }
    }
}
