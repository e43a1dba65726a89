/*
 * Tests the stamina recharge deadline: loadProgress restores it from PrefsStore after resetTimer
 * clears the timer, so a restart keeps the same end time. An energy drink fills the bar, spends
 * the drink and stores "-1" under rechargeKey, which a later load reads as no recharge. Starting a
 * level spends its staminaRequired and begins a recharge, and moving staminaEndTime into the past
 * shows how passed deadlines refill the bar.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.action.GuiCommandAction;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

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
        // After a reset, the stored "-1" loads as no recharge.
        PlayerProgress.loadProgress();
        assertFalse(StaminaTimer.isRecharging());
    }

    @Test
    public void startingALevelSpendsStaminaAndAPassedDeadlineRefillsIt() {
        GameStart.begin();
        PlayerProgress.loadProgress();
        // The bar starts full and idle, so the spend below is the only thing that starts a
        // recharge.
        PlayerProgress.refillEnergyBar();
        assertFalse(StaminaTimer.isRecharging());
        LevelManager.currentMode = new GameModeConfig(1001);
        LevelManager.currentLevel = new Level(0);
        LevelManager.currentLevel.staminaRequired = 2;
        // The reducedStaminaForLevel command spends the current level's staminaRequired, 2, and
        // starts a deadline.
        new GuiCommandAction(null, "reducedStaminaForLevel").perform(Play.level(), null);
        assertEquals(PlayerProgress.maxStamina - 2, PlayerProgress.getStamina());
        assertTrue(StaminaTimer.isRecharging());

        // The player comes back after the deadline, and after one more.
        StaminaTimer.staminaEndTime = PlatformService2.getCurrentTimeMillis() - 1;
        assertTrue(PlayerProgress.hasEnoughStamina(PlayerProgress.maxStamina - 1));
        assertTrue(StaminaTimer.isRecharging());
        StaminaTimer.staminaEndTime -= 300_000L;
        assertFalse(StaminaTimer.isRecharging());
        assertEquals(PlayerProgress.maxStamina, PlayerProgress.getStamina());
    }

    /** A restart that finds the bar short and no deadline stored starts a new deadline. */
    @Test
    public void aShortBarWithNoStoredDeadlineStartsOneInsteadOfRefilling() {
        GameStart.begin();
        PlayerProgress.loadProgress();
        // Stored stamina is 2 short and the stored deadline is "-1"; the reload must keep max−2
        // and start a new deadline instead of refilling the bar.
        PrefsStore.putString("storageStamina", "" + (PlayerProgress.maxStamina - 2));
        PrefsStore.putString(StaminaTimer.rechargeKey, "-1");
        StaminaTimer.resetTimer();
        PlayerProgress.loadProgress();
        assertTrue(StaminaTimer.isRecharging());
        assertEquals(PlayerProgress.maxStamina - 2, PlayerProgress.getStamina());
    }
}
