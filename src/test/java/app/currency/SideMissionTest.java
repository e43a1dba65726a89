/*
 * Checks SideMissionManager's per-area challenge picks. Each area selects two missions, and the
 * selection is stored in prefs and comes back unchanged on another load. replaceMission swaps a
 * done mission for the unselected one. Finishing a side mission through the level-clear flow
 * credits its cash and gold rewards. setUp starts the game, clears the stored selections and
 * replaces the level list with four area-1 levels, so every test's first load chooses afresh over
 * known levels.
 */
package app.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import app.core2.Bitmap2;
import app.game.Wallet;
import app.screens2.LevelClearScreen;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameStats;
import levelselect.BaseEntity;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Each area offers two of its three challenges; the choice is kept and a done one is replaced. */
@RunWith(RobolectricTestRunner.class)
public class SideMissionTest {

    @Before
    public void setUp() {
        GameStart.begin();
        // Keys 1_SELECTED_MISSIONS to 10_SELECTED_MISSIONS hold each area's stored picks; removing
        // them stops a test from reusing an earlier test's choice.
        for (int i = 1; i <= 10; i++) PrefsStore.remove(i + "_SELECTED_MISSIONS");
        LevelManager.levels = new ObjectList();
        for (int i = 0; i < 4; i++) {
            // All four levels are tagged area 1; area 1's set is then expected to list 2 of them.
            Level level = new Level(i);
            level.areaId = "1";
            LevelManager.levels.add(level);
        }
    }

    /**
     * Flattens every selected mission of areas 1 to 10 into one string of type, wave index and
     * goal text, so two loads can be compared as a whole.
     */
    static String chosen() {
        StringBuilder text = new StringBuilder();
        for (int area = 1; area <= 10; area++) {
            ObjectList selected = SideMissionManager.getSideMission(area).selectedMissions;
            for (int i = 0; i < selected.size(); i++) {
                SideMissionSet.SideMission mission = (SideMissionSet.SideMission) selected.get(i);
                text.append(mission.typeName).append(mission.waveIndex).append(mission.getGoalText()).append(' ');
            }
        }
        return text.toString();
    }

    @Test
    public void eachAreaKeepsItsTwoChallengesAcrossLoads() {
        SideMissionManager.load();
        SideMissionSet area = SideMissionManager.getSideMission(1);
        assertEquals(2, area.selectedMissions.size());
        assertEquals(2, area.levels.size());
        assertEquals(1, SideMissionManager.getStaminaCost(1, 1005));
        String first = chosen();
        // A second load must read the stored picks back rather than choose new ones, so both
        // strings match.
        SideMissionManager.load();
        assertEquals(first, chosen());
    }

    @Test
    public void aDoneChallengeIsSwappedForTheUnselectedOne() {
        SideMissionManager.load();
        SideMissionSet area = SideMissionManager.getSideMission(2);
        SideMissionSet.SideMission done = (SideMissionSet.SideMission) area.selectedMissions.get(0);
        SideMissionSet.SideMission kept = (SideMissionSet.SideMission) area.selectedMissions.get(1);
        // After the swap the mission at index 1 is the new one, and it must be neither of the two
        // earlier missions.
        area.replaceMission(done);
        assertFalse(area.isChallengeSelected(done.challengeId));
        assertTrue(area.isChallengeSelected(kept.challengeId));
        SideMissionSet.SideMission added = (SideMissionSet.SideMission) area.selectedMissions.get(1);
        assertNotSame(done, added);
        assertNotSame(kept, added);

        // Reloading must still show the new mission, so the swap was written to the stored picks.
        SideMissionManager.load();
        assertSame(2, SideMissionManager.getSideMission(2).selectedMissions.size());
        assertTrue(SideMissionManager.getSideMission(2).isChallengeSelected(added.challengeId));
    }

    @Test
    public void aCompletedSideMissionPaysItsReward() {
        SideMissionManager.load();
        // the level-select map's area as its side-mission gate leaves it when tapped; the map is an engine scene
        BaseEntity area = Play.bare(BaseEntity.class);
        area.animationSet = SideMissionManager.getSideMission(1);
        area.config = (SideMissionSet.SideMission) area.animationSet.selectedMissions.get(0);
        area.requiredProgress = 0;
        // The reward assertions below read area.config, the mission this gate carries.
        SideMissionManager.unlockInfo = area;
        LevelManager.currentMode = new GameModeConfig(1005);
        LevelManager.currentLevel = (Level) LevelManager.levels.get(0);
        LevelManager.currentLevel.displayName = "Mission 1";
        Play.gameplay();
        // The level-clear screen is queued as confirmScreen with nothing current, so
        // applyPendingScreen has to make it current.
        GameplayScreen.confirmScreen = new LevelClearScreen(407, GameplayScreen.instance);
        GameplayScreen.currentScreen = null;
        float cash = Wallet.getBalance(1), gold = Wallet.getBalance(0);

        // The reward is paid by this end-of-level handling, before the screen switch is applied.
        GameStats.handleRetry();
        GameplayScreen.applyPendingScreen();
        assertSame(GameplayScreen.confirmScreen, GameplayScreen.currentScreen);
        // Balance 1 is compared with cashReward and balance 0 with goldReward.
        assertEquals(cash + area.config.cashReward, Wallet.getBalance(1), 0);
        assertEquals(gold + area.config.goldReward, Wallet.getBalance(0), 0);

        // While the clear animation plays, the black band over it is still transparent.
        Bitmap2.setup();
        // The band is drawn with Bitmap2.pixel, so only draws with its texture are tracked.
        Texture pixel = Bitmap2.pixel.sprite.getTexture();
        // Starts below any real alpha: a band drawn at alpha 0 raises it to 0, while no draw at
        // all leaves -1 and fails the check.
        float[] alpha = {-1};
        // Overrides draw to record the highest alpha the pixel sprite has at each draw, drawing
        // nothing itself.
        PolygonSpriteBatch batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                if (texture == pixel) alpha[0] = Math.max(alpha[0], Bitmap2.pixel.sprite.getColor().a);
            }
        };
        GameplayScreen.confirmScreen.drawOverlay(batch);
        assertEquals(0, alpha[0], 0);
    }
}
