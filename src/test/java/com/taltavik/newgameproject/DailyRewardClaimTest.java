package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.currency.GameScreen2;
import app.currency.RankUpController;
import app.currency.RankUpScreen;
import app.currency.Selector;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.scene.MenuScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The daily-reward panel: collect opens the day's claim, and claim grants its rewards, marks the day and closes the panel. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardClaimTest {

    @Test
    public void claimGrantsTheDaysRewardsAndMarksTheDay() throws Exception {
        GameStart.begin();
        PlayerProgress.loadProgress();
        // On a fresh profile today is unclaimed, so the dirty flag is set.
        assertTrue(DayRecord.flagDirty);
        // The menu view pushes the panel when the day is unclaimed; the panel shares the rank-up
        // panel's skeleton, which the menu view builds, and the world art's break effects. The
        // view itself stops at its menu map, an engine scene.
        AnimationIds.loadAdditiveVfx(false);
        MenuScreen menu = Play.bare(MenuScreen.class);
        menu.sceneManager = new Selector();
        // Only built for what it sets up on the menu; the instance itself is never kept.
        new RankUpController(2010, null, menu);
        GameScreen2 daily = new GameScreen2(20000, null, menu);
        menu.setScreen(daily);
        DailyRewardPanel panel = daily.gameManager;

        // The touch lands on the collect button's own position.
        daily.onTouchDown(0, (int) DailyRewardPanel.collectButton.getX(), (int) DailyRewardPanel.collectButton.getY());
        // Runs up to 100 frames until the panel reaches its claim idle animation.
        for (int i = 0; i < 100 && DailyRewardPanel.panelSkeleton.animationId != RankUpScreen.claimIdleAnimId; i++) daily.onEnter();
        assertEquals(RankUpScreen.claimIdleAnimId, DailyRewardPanel.panelSkeleton.animationId);

        float coins = Wallet.getBalance(1);
        // The claim touch goes to the point that Play.box gives for the hit detector's
        // "boundingbox".
        int[] claim = Play.box(DailyRewardPanel.hitDetector.bounds, "boundingbox");
        daily.onTouchDown(0, claim[0], claim[1]);
        // The dirty flag clears once the claim is processed; 20 frames at most.
        for (int i = 0; i < 20 && DayRecord.flagDirty; i++) daily.onEnter();
        // The first day's reward is 100 of currency 1.
        assertEquals(coins + 100, Wallet.getBalance(1), 0.01);
        // Only the first of the seven days is marked.
        assertEquals("1000000", PrefsStore.getString("RECORD_OF_DAYS", null));
        assertFalse(DayRecord.flagDirty);
        // After a claim the panel plays its out animation and hides its slots.
        assertEquals(RankUpScreen.panelOutAnimId, DailyRewardPanel.panelSkeleton.animationId);
        assertTrue(panel.slotsHidden);
    }
}
