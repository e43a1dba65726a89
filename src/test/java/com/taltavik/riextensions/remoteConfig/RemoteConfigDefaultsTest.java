package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.GameController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigDefaultsTest {
    private GameStart game;

    @After
    public void stop() {
        // game stays null if launch threw before assigning it.
        if (game != null) game.stop();
    }

    /** With no server answering, the first start applies the shipped defaults, down to the last value of the booster settings. */
    @Test
    public void offlineFirstStartAppliesTheShippedDefaults() throws Exception {
        // The flag is cleared so the wait below sees this launch's load, not an earlier one.
        GameController.isRemoteConfigLoaded = false;
        game = GameStart.launch(0);
        assertTrue(game.framesUntil(() -> GameController.isRemoteConfigLoaded, 600));
        // The booster values keep strings, so the value is compared as "30".
        assertEquals("30", GameController.boosterValuesJson.getString("AirStrikeVelocityY"));
        assertEquals(300, GameController.boosterCostJson.getJSONObject("0").getInt("shield"));
        assertEquals(3, GameController.freeBoosterLevelCap);
        assertEquals("5", GameController.leaderboardValuesJson.getString("leaderboardLevelThreshold"));
    }
}
