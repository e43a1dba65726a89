package app.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.game.RankTable;
import app.game.Wallet;
import app.scene.MenuScreen;
import com.taltavik.newgameproject.AnimationIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** XP that reaches the next rank leaves it pending; claiming on the rank-up screen grants its rewards and clears it. */
@RunWith(RobolectricTestRunner.class)
public class RankUpTest {

    @Test
    public void claimingAPendingRankGrantsItsRewards() {
        GameStart.begin();
        RankTable.loadRanks();
        PlayerProgress.loadProgress();
        // 1200 XP reaches rank 2 and records it as pending.
        PlayerProgress.addXp(1200);
        assertEquals(2, PlayerProgress.rank);
        // Pending ranks are stored as a comma-ended list, so one pending rank reads "2,".
        assertEquals("2,", PrefsStore.getString("rankRewardsPending", ""));

        // The menu view's constructor loads the world art (the panel's break effects among it),
        // then builds the rank-up panel and, with a rank pending, shows it; the view itself stops
        // at its menu map, an engine scene.
        AnimationIds.loadAdditiveVfx(false);
        MenuScreen menu = Play.bare(MenuScreen.class);
        menu.sceneManager = new Selector();
        RankUpController rankUp = new RankUpController(2010, null, menu);
        menu.setScreen(rankUp);
        RankUpScreen screen = rankUp.rankUpScreen;
        // The panel's frames, as the controller's update runs them over the menu's world.
        for (int i = 0; i < 600 && RankUpScreen.rankUpAnim.animationId != RankUpScreen.claimIdleAnimId; i++) screen.update();
        assertEquals(RankUpScreen.claimIdleAnimId, RankUpScreen.rankUpAnim.animationId);
        assertEquals(2, screen.currentLevel);

        float coins = Wallet.getBalance(1);
        int drinks = PlayerProgress.getEnergyDrinks();
        int[] claim = Play.box(screen.skeletonCollider.bounds, "boundingbox");
        // The claim acts on touch down, at the middle of the collider's "boundingbox".
        rankUp.onTouchDown(0, claim[0], claim[1]);
        for (int i = 0; i < 30 && RankUpScreen.rankUpAnim.animationId != RankUpScreen.panelOutAnimId; i++) screen.update();
        // Rewards are checked as deltas from the balances read before the claim: 500 coins and one
        // energy drink for rank 2.
        assertEquals(coins + 500, Wallet.getBalance(1), 0.01);
        assertEquals(drinks + 1, PlayerProgress.getEnergyDrinks());
        // Nothing left to claim: the screen closes and the rank is no longer pending.
        assertEquals("", PrefsStore.getString("rankRewardsPending", null));
        assertTrue(RankUpScreen.rankUpAnim.animationId == RankUpScreen.panelOutAnimId);
    }
}
