package enemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bullets.PlayerBullet;
import animation.entity.SkeletonAsset;
import app.core.GameModeConfig;
import app.game.EnemyEntity;
import collision.CollisionManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Enemies lose HP to hits and die once their HP runs out. */
@RunWith(RobolectricTestRunner.class)
public class EnemyDamageTest {

    @Before
    public void setUp() {
        GameStart.begin();
        Bitmap.setup();
        Play.gameplay();
        Play.level();
        PlayerBullet.pool = BaseBullet.createPool(PlayerBullet.class);
    }

    static EnemyCustomAnim enemy(String hp, String boss) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "enemy";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.attributes.put("HP", hp);
        info.attributes.put("isBoss", boss);
        return new EnemyCustomAnim(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info);
    }

    @Test
    public void bulletsWearEnemyDownUntilItDies() {
        EnemyCustomAnim enemy = enemy("15", "false");
        TrailSettings shot = new TrailSettings();
        shot.configure(0, 0, 1, 0, 1, 1, 0, 10, false, 0);
        shot.hp = 10;
        PlayerBullet.spawn(shot).onCollision(enemy);
        assertEquals(5, enemy.currentHP, 0);
        PlayerBullet.spawn(shot).onCollision(enemy);
        assertEquals(-5, enemy.currentHP, 0);
        assertEquals(1, GameStats.enemiesKilled);
        assertEquals(CollisionManager.getLayerIndex("ignoreCollisions"), enemy.collision.layer);
        enemy.takeDamage(null, 10);
        assertEquals(-5, enemy.currentHP, 0);
        assertEquals(1, GameStats.enemiesKilled);
    }

    @Test
    public void timeTrialKillsGiveBossesTheLargerMinimumBonus() {
        LevelManager.currentMode = new GameModeConfig(1009);
        EnemyEntity bomb = new EnemyEntity(115, null, null);
        enemy("10", "true").takeDamage(bomb, 10);
        assertEquals(5, GameStats.timeBonus, 0);
        enemy("10", "false").takeDamage(bomb, 10);
        assertEquals(6, GameStats.timeBonus, 0);
        enemy("10", "false").takeDamage(null, 10);
        assertEquals(6, GameStats.timeBonus, 0);
    }
}
