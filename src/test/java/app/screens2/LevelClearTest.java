package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.quaviren.QuaviRenManager;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Winning a level records its stars and unlocks the next one before the results show. */
@RunWith(RobolectricTestRunner.class)
public class LevelClearTest {

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        LevelManager.levels = new ObjectList();
        for (int i = 0; i < 3; i++) {
            Level level = new Level(i);
            level.levelName = "Mission " + (i + 1);
            level.version = level.areaId = level.mission = "1";
            LevelManager.levels.add(level);
        }
        LevelSelectScreen.unlockedLevels = 3;
        LevelManager.setLastLevelUnlocked(0);
        LevelManager.currentLevel = (Level) LevelManager.levels.get(0);
        PrefsStore.remove("LevelStarInfo_Level1");
        GameController.interstitialLevelCap = 99;
        QuaviRenManager.initialize();
        // the results screen as the loading screen registers it
        GameplayScreen.resultScreen = new ScreenLevelClear(404, GameplayScreen.instance);
    }

    static void clear(int destroyed, int of) {
        GameStats.unmatchedCount = destroyed;
        GameStats.powerupCount = of;
        // The gameplay screen's goToResults runs this first, then shows the results screen.
        GameplayScreen.resultScreen.onLevelClearFinish();
    }

    @Test
    public void clearingALevelRecordsStarsAndUnlocksTheNext() {
        clear(3, 4);
        assertTrue(LevelManager.getCurrentLevel().completed);
        assertEquals(2, LevelManager.getLastLevelUnlocked());
        assertEquals("2", PrefsStore.getString("lastLevelUnlocked_NEW", null));
        assertEquals("3", PrefsStore.getString("LevelStarInfo_Level1", null));
    }

    @Test
    public void aWorseReplayKeepsTheBestStarsAndTheLastLevelUnlocksNothing() {
        clear(3, 4);
        clear(1, 4);
        assertEquals("3", PrefsStore.getString("LevelStarInfo_Level1", null));
        assertEquals("1", PrefsStore.getString("LevelStarInfo_LevelCurrent1", null));

        LevelManager.currentLevel = (Level) LevelManager.levels.get(2);
        clear(4, 4);
        assertEquals(2, LevelManager.getLastLevelUnlocked());
    }
}
