package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.common.PrefsStore;
import app.currency.RankUpScreen;
import app.game.PlayerProgress;
import app.game.Wallet;
import com.taltavik.platform.SpineSkeleton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Pressing claim on the daily-reward panel grants the day's pair of rewards, marks the day and closes the panel. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardClaimTest {

    @Test
    public void claimGrantsTheDaysRewardsAndMarksTheDay() throws Exception {
        GameStart.begin();
        PlayerProgress.loadProgress();
        // The panel without its art: made-up skeletons with the animations it plays.
        DailyRewardPanel panel = Play.bare(DailyRewardPanel.class);
        DailyRewardPanel.panelSkeleton = new SpineSkeleton(panel, Play.skeleton(new String[0], "pannal_out"));
        DailyRewardPanel.collectSkeleton = new SpineSkeleton(panel, Play.skeleton(new String[0], "_powerUpBrk"));
        DailyRewardPanel.DayRewardSlot slot = Play.bare(DailyRewardPanel.DayRewardSlot.class);
        java.lang.reflect.Field outer = DailyRewardPanel.DayRewardSlot.class.getDeclaredField("this$0");
        outer.setAccessible(true);
        outer.set(slot, panel);
        DailyRewardPanel.todaySlot = slot;
        slot.day = DayRecord.firstEmptyDayIndex() + 1;
        slot.rewards = new DailyRewardPanel.RewardItem[] {panel.new RewardItem(), panel.new RewardItem()};
        slot.rewards[0].itemName = "RegularCurrency";
        slot.rewards[0].count = 150;
        slot.rewards[1].itemName = "EnergyDrink";
        slot.rewards[1].count = 1;
        slot.leftIndex = 0;
        slot.rightIndex = 1;

        float coins = Wallet.getBalance(1);
        int drinks = PlayerProgress.getEnergyDrinks();
        panel.animationStateCompleteOfSkeleton(RankUpScreen.claimPressAnimId);
        assertEquals(coins + 150, Wallet.getBalance(1), 0.01);
        assertEquals(drinks + 1, PlayerProgress.getEnergyDrinks());
        assertEquals("1000000", PrefsStore.getString("RECORD_OF_DAYS", null));
        assertFalse(DayRecord.flagDirty);
        assertEquals(RankUpScreen.panelOutAnimId, DailyRewardPanel.panelSkeleton.animationId);
    }
}
