package app.currency;

import static org.junit.Assert.assertEquals;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.game.RankTable;
import app.game.Wallet;
import com.taltavik.platform.SpineSkeleton;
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
        PlayerProgress.addXp(1200);
        assertEquals(2, PlayerProgress.rank);
        assertEquals("2,", PrefsStore.getString("rankRewardsPending", ""));

        // The screen without its art: its skeletons are made-up ones with the animations it plays.
        RankUpScreen screen = Play.bare(RankUpScreen.class);
        RankUpScreen.rankUpAnim = new SpineSkeleton(screen, Play.skeleton(new String[] {"fill", "vfx", "claim"}, "claim_press", "claim_out", "pannal_out"));
        RankUpScreen.rewardAnimLeft = new SpineSkeleton(screen, Play.skeleton(new String[0], "_powerUpBrk"));
        RankUpScreen.rewardAnimRight = new SpineSkeleton(screen, Play.skeleton(new String[0], "_powerUpBrk"));
        RankUpScreen.glowAssets = Play.skeleton(new String[0], "stars");
        screen.fillBone = RankUpScreen.rankUpAnim.skeleton.findBone("fill");
        screen.vfxBone = RankUpScreen.rankUpAnim.skeleton.findBone("vfx");
        screen.claimBone = RankUpScreen.rankUpAnim.skeleton.findBone("claim");
        screen.pendingRanks = new ObjectList();
        screen.rewardList = new ObjectList();
        screen.pendingRanks.add(2);
        screen.currentLevel = 2;
        screen.loadRewards();

        float coins = Wallet.getBalance(1);
        int drinks = PlayerProgress.getEnergyDrinks();
        screen.animationStateComplete(RankUpScreen.claimPressAnimId);
        assertEquals(coins + 500, Wallet.getBalance(1), 0.01);
        assertEquals(drinks + 1, PlayerProgress.getEnergyDrinks());
        // Nothing left to claim: the screen closes and the rank is no longer pending.
        assertEquals("", PrefsStore.getString("rankRewardsPending", null));
        assertEquals(RankUpScreen.panelOutAnimId, RankUpScreen.rankUpAnim.animationId);
    }
}
