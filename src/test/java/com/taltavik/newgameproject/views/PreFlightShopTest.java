package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.PlayerPurchases;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PreFlightShopTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /**
     * Used on first entry and again after going back, so it starts from the level map and taps
     * level 1 each time.
     */
    private ViewSkinSelect openPreFlight() throws Exception {
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        return (ViewSkinSelect) GameManager.currentCanvas;
    }

    /**
     * On the pre-flight screen a locked plane's card opens, its coin button buys and equips the
     * plane, and a booster is bought the same way; both are stored, and the plane is still the
     * chosen one when the player comes back to the screen.
     */
    @Test
    public void coinsBuyAndEquipAPlaneAndABooster() throws Exception {
        game = GameStart.launch(1);
        ViewSkinSelect preFlight = openPreFlight();
        // Coins are set after the screen opens, so every price below is taken from 5000.
        GameStats.setCoinCount(5000);

        game.tapBox(preFlight.menuHitArea.bounds, "plane07_box");
        // Card numbers start at 1 and arrays at 0. So plane07 is index 6 in planeHitAreas and
        // skinPrices, and is stored as PlayerSkin7Purchased with profile P7.
        game.tapBox(preFlight.planeHitAreas[6].bounds, "coin_box");
        assertEquals(5000 - PlayerPurchases.skinPrices[6], GameStats.getCoinCount());
        assertEquals("true", PrefsStore.getString("PlayerSkin7Purchased", ""));
        assertEquals("P7", PlayerProgress.getProfileId());
        assertTrue(PlayerPurchases.equippedSkin7);

        game.tapBox(preFlight.menuHitArea.bounds, "booster07_box");
        game.tapBox(preFlight.boosterHitAreas[6].bounds, "coin_box");
        // The booster's cost comes off what is left after the plane.
        assertEquals(5000 - PlayerPurchases.skinPrices[6] - PlayerPurchases.boosterCosts[6], GameStats.getCoinCount());
        assertEquals("true", PrefsStore.getString("PlayerBooster7Purchased", ""));
        assertTrue(PlayerPurchases.equippedBooster7);
        assertEquals(2, PlayerPurchases.magnetCount);

        game.tapBox(preFlight.menuHitArea.bounds, "back_box");
        // Back leaves the screen. Opening it again must still select plane index 6 and keep
        // profile P7.
        ViewSkinSelect again = openPreFlight();
        assertEquals(6, again.selectedPlaneIndex);
        assertEquals("P7", PlayerProgress.getProfileId());
    }
}
