package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.store.StoreStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.ShadowAndroidGraphics;

/** The stamina recharge deadline outlives a restart; an energy drink fills the bar and stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StaminaTimerTest {

    @Test
    public void rechargeSurvivesARestartAndADrinkEndsIt() {
        StoreStart.start();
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
