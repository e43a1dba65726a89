package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** The stamina recharge deadline outlives a restart; an energy drink fills the bar and stops it. */
@RunWith(RobolectricTestRunner.class)
public class StaminaTimerTest {

    @Test
    public void rechargeSurvivesARestartAndADrinkEndsIt() {
        GameStart.begin();
        PlayerProgress.loadProgress();
        assertTrue(StaminaTimer.isRecharging());
        long end = StaminaTimer.getEndTime();
        // restart
        StaminaTimer.resetTimer();
        PlayerProgress.loadProgress();
        assertTrue(StaminaTimer.isRecharging());
        assertEquals(end, StaminaTimer.getEndTime());
        // the recharge screen's energy-drink button
        PlayerProgress.useEnergyDrinkOrRetry(null);
        assertEquals(PlayerProgress.maxStamina, PlayerProgress.getStamina());
        assertEquals(0, PlayerProgress.getEnergyDrinks());
        assertEquals("-1", PrefsStore.getString(StaminaTimer.rechargeKey, null));
        StaminaTimer.resetTimer();
        PlayerProgress.loadProgress();
        assertFalse(StaminaTimer.isRecharging());
    }
}
