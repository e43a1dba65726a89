/*
 * Checks quick-shop boosters during level one. setUp lowers the player to 20 HP so that a heal
 * shows as maxHP, loads the bag, sets level 1 and resets BoosterManager.cooldown. health builds
 * the boosters the way the quick shop does and returns the "health" entry. tap presses and
 * releases at one point. Coin counts are set just above the booster price so the charge can be
 * read from what is left.
 */
package app.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import iap.BagInventory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A quick-shop booster is free on early levels, otherwise paid with coins, and then used. */
@RunWith(RobolectricTestRunner.class)
public class BoosterTest {
    GameStart game;
    EnemyEntity player;

    @Before
    public void setUp() throws Exception {
        game = GameStart.launch(0);
        player = Play.levelOne(game);
        // Twenty HP sits below maxHP, so a heal is visible as currentHP reaching maxHP.
        player.currentHP = 20;
        BagInventory.load();
        LevelManager.currentLevel = new Level(1);
        BoosterManager.cooldown = -1;
    }

    @After
    public void stop() {
        game.stop();
    }

    /** The quick shop's health booster, as the loading screen's booster stage builds it. */
    static BoosterManager.Booster health() {
        // The flag is turned on only for init and then turned off, so the rest of the test runs
        // with it off.
        GameController.enableQuickshop = true;
        BoosterManager.init();
        GameController.enableQuickshop = false;
        return (BoosterManager.Booster) BoosterManager.boosters.get("health");
    }

    static void tap(float x, float y) {
        // The float position is cut to int, and down and up at the same point count as one tap.
        BoosterManager.onTouchDown(0, (int) x, (int) y);
        BoosterManager.onTouchUp(0, (int) x, (int) y);
    }

    /** The free early level first, then a later level that is paid, in one entry of level 1. */
    @Test
    public void earlyLevelsAreFreeAndADragOffCancelsLaterLevelsArePaidWithCoins() {
        // With only level 1 unlocked, the booster is free: the 80 coins must stay at 80 after the
        // tap.
        LevelManager.setLastLevelUnlocked(1);
        GameStats.setCoinCount(80);
        BoosterManager.Booster booster = health();
        BoosterManager.onTouchDown(0, (int) booster.x, (int) booster.y);
        // Releasing 200 pixels away from the press cancels it, so HP stays at 20.
        BoosterManager.onTouchUp(0, (int) booster.x + 200, (int) booster.y);
        assertEquals(20, player.currentHP, 0);
        tap(booster.x, booster.y);
        assertEquals(80, GameStats.getCoinCount());
        assertEquals(player.maxHP, player.currentHP, 0);
        assertTrue(booster.active);
        assertFalse(booster.pressed);

        player.currentHP = 20;
        LevelManager.setLastLevelUnlocked(5);
        // The boosters are built again after level 5 is unlocked, so the price now read is the
        // paid one.
        booster = health();
        // at the shipped cost table's price
        GameStats.setCoinCount(booster.price + 30);
        tap(booster.x, booster.y);
        assertEquals(30, GameStats.getCoinCount());
        assertEquals(player.maxHP, player.currentHP, 0);
    }

    /** A magnet bought with coins starts its cooldown; tapped again while it runs, it takes no coins. */
    @Test
    public void aBoosterTappedDuringItsCooldownKeepsTheCoins() {
        LevelManager.setLastLevelUnlocked(5);
        GameController.enableQuickshop = true;
        BoosterManager.init();
        GameController.enableQuickshop = false;
        BoosterManager.Booster magnet = (BoosterManager.Booster) BoosterManager.boosters.get("magnet");
        // Enough coins for two purchases plus 30. After the first tap, price plus 30 remain, and
        // the second tap during the cooldown must leave that amount unchanged.
        GameStats.setCoinCount(2 * magnet.price + 30);
        tap(magnet.x, magnet.y);
        assertEquals(magnet.price + 30, GameStats.getCoinCount());
        assertFalse(magnet.active);
        tap(magnet.x, magnet.y);
        assertEquals(magnet.price + 30, GameStats.getCoinCount());
    }
}
