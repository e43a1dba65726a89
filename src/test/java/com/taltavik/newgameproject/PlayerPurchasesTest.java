package com.taltavik.newgameproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class PlayerPurchasesTest {

    /**
     * Early levels keep the starter boosters free; later ones take each card's price from the
     * level's row under the card's own booster, the x2 cards at twice the price.
     */
    @Test
    public void boosterCardsArePricedByTheirOwnBooster() throws Exception {
        GameStart.begin();
        GameController.enableQuickshop = true;
        GameController.boosterCostTable = new KeyValueMap();
        // Row 7 is the one Level(6) reads.
        GameController.boosterCostTable.put(7, new JSONObject("{\"magnet\":100,\"laser\":70,\"drone\":40}"));
        // Kept as a copy, so the starter costs can be put back at the end.
        int[] starting = PlayerPurchases.boosterCosts.clone();
        LevelManager.currentLevel = new Level(1);
        PlayerPurchases.loadBoosterCosts();
        // Level(1) is early: the costs stay as they were and booster 2 stays free.
        assertArrayEquals(starting, PlayerPurchases.boosterCosts);
        assertTrue(PlayerPurchases.purchasedBooster2);

        LevelManager.currentLevel = new Level(6);
        PlayerPurchases.loadBoosterCosts();
        // Magnet 100, laser 70 and drone 40 sit at 1, 3 and 4; their x2 cards at 6, 8 and 9 cost
        // 200, 140 and 80.
        assertArrayEquals(new int[] {0, 100, 0, 70, 40, 1000, 200, 1000, 140, 80}, PlayerPurchases.boosterCosts);
        // Booster 2 is no longer free from this level on.
        assertFalse(PlayerPurchases.purchasedBooster2);
        // The statics outlive the test: the starter state goes back for the next one.
        GameController.enableQuickshop = false;
        PlayerPurchases.boosterCosts = starting;
        PlayerPurchases.purchasedBooster1 = PlayerPurchases.purchasedBooster2 = PlayerPurchases.purchasedBooster3 = true;
        PlayerPurchases.purchasedBooster4 = PlayerPurchases.purchasedBooster5 = true;
    }
}
