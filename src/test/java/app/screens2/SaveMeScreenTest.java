package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import collision.SkeletonCollider;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineSkeleton;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** After a death the save-me overlay sells one more life for coins, or times out to game over. */
@RunWith(RobolectricTestRunner.class)
public class SaveMeScreenTest {
    SaveMeScreen saveMe;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        LevelManager.currentLevel = new Level(3);
        // The constructor loads the overlay's skeletons from files; these have the same boxes.
        saveMe = Play.bare(SaveMeScreen.class);
        saveMe.saveMeAnim = new SpineSkeleton(saveMe, Play.skeleton(new String[] {"freeAd", "cost", "back"}, "_idle", "_fruits", "_idle01", "_backPress"));
        saveMe.saveMeAnim.skeleton.setPosition(360, 640);
        saveMe.timerAnim = new SpineSkeleton(saveMe, Play.skeleton(new String[0], "timer:1"));
        saveMe.touchOverlay = new SkeletonCollider(saveMe.saveMeAnim.skeleton);
        SaveMeScreen.configure(100, false);
        saveMe.onPause();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) saveMe.enter();
    }

    @Test
    public void coinsBuyALifeAndPlayGoesOn() {
        GameStats.setCoinCount(150);
        int lives = PlayerProgress.getLives();
        GameplayScreen.queuedScreen = saveMe;
        frames(2);
        saveMe.onPointerUp(0, 560, 640);
        frames(8);
        assertEquals(50, GameStats.getCoinCount());
        assertEquals(lives + 1, PlayerProgress.getLives());
        assertNull(GameplayScreen.queuedScreen);
    }

    @Test
    public void timerRunningOutLeadsToGameOver() {
        GameController.interstitialLevelCap = 99;
        GameplayScreen.nextLevelScreen = Play.bare(GameOverScreen.class);
        frames(70);
        assertSame(GameplayScreen.nextLevelScreen, GameplayScreen.queuedScreen);
    }
}
