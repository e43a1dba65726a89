package app.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import iap.BagInventory;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A quick-shop booster is free on early levels, otherwise paid with coins, and then used. */
@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    EnemyEntity player;

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        Play.gameplay();
        Play.level();
        player = new EnemyEntity(100, null, null);
        player.maxHP = 100;
        player.currentHP = 20;
        GameplayScreen.gameWorld.objects.add(player);
        BagInventory.load();
        LevelManager.currentLevel = new Level(1);
        GameController.boosterCostTable = new KeyValueMap();
        GameController.boosterCostTable.put(2, new JSONObject("{\"health\":50}"));
        BoosterManager.boosters = new KeyValueMap();
        BoosterManager.cooldown = -1;
    }

    static BoosterManager.Booster health() {
        Bitmap icon = new Bitmap();
        icon.sprite = new Sprite();
        icon.sprite.setSize(80, 80);
        BoosterManager.Booster booster = new BoosterManager.Booster(105, "health", 200, 1200, icon);
        BoosterManager.boosters.put("health", booster);
        return booster;
    }

    static void tap(int x, int y) {
        BoosterManager.onTouchDown(0, x, y);
        BoosterManager.onTouchUp(0, x, y);
    }

    @Test
    public void coinsPayForABoosterThatIsThenUsed() {
        LevelManager.setLastLevelUnlocked(5);
        GameStats.setCoinCount(80);
        BoosterManager.Booster booster = health();
        assertEquals(50, booster.price);
        tap(200, 1195);
        assertEquals(30, GameStats.getCoinCount());
        assertEquals(100, player.currentHP, 0);
    }

    @Test
    public void earlyLevelsAreFreeAndADragOffCancels() {
        LevelManager.setLastLevelUnlocked(1);
        GameStats.setCoinCount(80);
        BoosterManager.Booster booster = health();
        BoosterManager.onTouchDown(0, 200, 1195);
        BoosterManager.onTouchUp(0, 400, 1195);
        assertEquals(20, player.currentHP, 0);
        tap(200, 1195);
        assertEquals(80, GameStats.getCoinCount());
        assertEquals(100, player.currentHP, 0);
        assertTrue(booster.active);
        assertFalse(booster.pressed);
    }
}
