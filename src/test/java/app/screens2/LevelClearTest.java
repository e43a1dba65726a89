/*
 * Sets up three levels in area 1 with level 0 current and nothing unlocked yet, then drives the
 * results screen. There are two ways in: clear() calls onLevelClearFinish directly, and
 * clearLevel() goes through goToResults and applyPendingScreen as gameplay does. Stars come from
 * GameStats.unmatchedCount and powerupCount; the best result and the latest result are stored
 * under separate keys. With rateMeLevel set to 3, the prompt appears when index 2 is cleared, and
 * rate() taps a star and then the submit button. The rating is stored as "rated", and the number
 * of overlays and the next started activity show whether the thanks or the store page followed.
 */
package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.quaviren.QuaviRenManager;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import app.screens4.UiAssets;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import testsupport.GameStart;
import testsupport.Play;

/**
 * Winning a level records its stars and unlocks the next one before the results show; from
 * rateMeLevel on, the results bring up the rating prompt: five stars open the store page, fewer
 * only thank the player.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelClearTest {
    ScreenLevelClear screen;

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        Play.gameplay();
        // as the start loads them
        GameController.font2 = new FontRenderer("fonts/2/fonts");
        UiAssets.loadAssets();
        // rateApp is removed so the prompt is not suppressed by a rating left over from an earlier
        // test.
        PrefsStore.remove("rateApp");
        LevelManager.levels = new ObjectList();
        for (int i = 0; i < 3; i++) {
            Level level = new Level(i);
            level.levelName = "Mission " + (i + 1);
            level.version = level.areaId = level.mission = "1";
            LevelManager.levels.add(level);
        }
        LevelSelectScreen.unlockedLevels = 3;
        // The last unlocked level starts at 0, so the unlock in the first test can be seen as a
        // change.
        LevelManager.setLastLevelUnlocked(0);
        LevelManager.currentLevel = (Level) LevelManager.levels.get(0);
        PrefsStore.remove("LevelStarInfo_Level1");
        GameController.interstitialLevelCap = 99;
        // rateMeLevel counts levels from 1, so the prompt belongs to index 2, the third level.
        GameController.rateMeLevel = 3;
        QuaviRenManager.initialize();
        // the results screen as the loading screen registers it
        screen = GameplayScreen.resultScreen = new ScreenLevelClear(404, GameplayScreen.instance);
        // clearRatingPending is static and is called on every setUp, so no rating state from an
        // earlier test carries over.
        ScreenLevelClear.clearRatingPending();
    }

    @After
    public void restore() {
        // The field is static and setUp lowers it to 3, so it is set to 12 after each test.
        GameController.rateMeLevel = 12;
    }

    static void clear(int destroyed, int of) {
        // Stars follow these counts in the tests: clear(3,4) stores 3 and clear(1,4) stores 1.
        GameStats.unmatchedCount = destroyed;
        GameStats.powerupCount = of;
        // The gameplay screen's goToResults runs this first, then shows the results screen.
        GameplayScreen.resultScreen.onLevelClearFinish();
    }

    /** Clears the level at that index; the results come up. */
    void clearLevel(int index) {
        GameStats.powerupCount = 1;
        LevelManager.currentLevel = (Level) LevelManager.levels.get(index);
        // goToResults only queues the results screen; applyPendingScreen makes it current, and the
        // prompt comes up then.
        GameplayScreen.instance.goToResults();
        GameplayScreen.applyPendingScreen();
    }

    @Test
    public void clearingALevelRecordsStarsAndUnlocksTheNext() {
        clear(3, 4);
        assertTrue(LevelManager.getCurrentLevel().completed);
        // After clearing index 0, the last unlocked level reads 2, and "2" is also stored under
        // lastLevelUnlocked_NEW.
        assertEquals(2, LevelManager.getLastLevelUnlocked());
        assertEquals("2", PrefsStore.getString("lastLevelUnlocked_NEW", null));
        assertEquals("3", PrefsStore.getString("LevelStarInfo_Level1", null));
    }

    @Test
    public void aWorseReplayKeepsTheBestStarsAndTheLastLevelUnlocksNothing() {
        clear(3, 4);
        clear(1, 4);
        // The best result stays "3" under LevelStarInfo_Level1, while LevelStarInfo_LevelCurrent1
        // holds the latest, "1".
        assertEquals("3", PrefsStore.getString("LevelStarInfo_Level1", null));
        assertEquals("1", PrefsStore.getString("LevelStarInfo_LevelCurrent1", null));

        // Index 2 is the last of the three levels, so clearing it leaves the last unlocked level
        // at 2.
        LevelManager.currentLevel = (Level) LevelManager.levels.get(2);
        clear(4, 4);
        assertEquals(2, LevelManager.getLastLevelUnlocked());
    }

    /** Taps a star, then presses and releases the submit button. */
    void rate(Vec3 star) {
        // The tap lands 2 pixels right of the star's position; the coordinates are cut to int.
        screen.onPointerUp(0, (int) star.coordX + 2, (int) star.coordY);
        screen.onPointerUp(0, 358, 816);
        screen.onPointerDrag(0, 358, 816);
        // Idling the main looper runs the work the submit posted before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clearing the level numbered rateMeLevel brings the prompt up over the results; fewer than
     * five stars are recorded without the store, and a rated game sees the prompt no more.
     */
    @Test
    public void aLevelClearAtRateMeLevelShowsThePrompt() {
        // Index 1 is level 2, below rateMeLevel, so no prompt appears; index 2 is level 3, so it
        // does.
        clearLevel(1);
        assertFalse(screen.ratingShowing);
        clearLevel(2);
        assertTrue(GameplayScreen.currentScreen == screen && screen.ratingShowing);

        int overlays = GameplayScreen.instance.overlays.size();
        rate(screen.starPosition3);
        assertEquals(3, screen.userRating);
        assertEquals("rated", PrefsStore.getString("rateApp", null));
        assertFalse(screen.ratingShowing);
        // A 3-star rating adds exactly one overlay and starts no activity.
        assertEquals(overlays + 1, GameplayScreen.instance.overlays.size());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With rateApp stored as "rated", clearing level 3 again brings no prompt.
        clearLevel(2);
        assertFalse(screen.ratingShowing);
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        clearLevel(2);
        int overlays = GameplayScreen.instance.overlays.size();
        rate(screen.starPosition5);
        assertEquals("rated", PrefsStore.getString("rateApp", null));
        assertFalse(screen.ratingShowing);
        // Five stars add no overlay; instead an activity starts with the store URI for this app's
        // package.
        assertEquals(overlays, GameplayScreen.instance.overlays.size());
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
    }
}
