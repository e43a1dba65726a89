package app.screens2;

import static org.junit.Assert.assertEquals;

import app.core.GameModeConfig;
import app.currency.Selector;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineSkeleton;
import collision.SkeletonCollider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The game-over screen records the run's best wave and starts a retry from its button. */
@RunWith(RobolectricTestRunner.class)
public class GameOverScreenTest {
    GameOverScreen gameOver;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        Level level = new Level(0);
        level.areaId = "1";
        LevelManager.currentLevel = level;
        LevelManager.currentMode = null;
        // The constructor loads the screen's skeletons and art from files; these have their boxes.
        gameOver = Play.bare(GameOverScreen.class);
        gameOver.mainSkeleton = new SpineSkeleton(gameOver, Play.skeleton(new String[] {"resume_box", "LevelSelect_box", "watchAds_box", "watchAdsBone", "upgrade"}, "levelFailedIdle", "resumeClick"));
        gameOver.buttonMenu = new SkeletonCollider(gameOver.mainSkeleton.skeleton);
        gameOver.victorySkeleton = new SpineSkeleton(gameOver, Play.skeleton(new String[0], "defeatStarIdle"));
        gameOver.victoryButtons = new SkeletonCollider(gameOver.victorySkeleton.skeleton);
        gameOver.transition = new Selector();
        gameOver.transition.addBoundingBoxes(gameOver.buttonMenu, true);
    }

    @Test
    public void retryStartsFromTheResumeButton() {
        PlayerProgress.roundCounter = 7;
        PlayerProgress.bestWave = 3;
        int attempts = GameplayScreen.pendingState;
        gameOver.onPause();
        assertEquals(7, PlayerProgress.bestWave);
        gameOver.enter();
        gameOver.enter();
        gameOver.onPointerUp(0, 360, 640);
        assertEquals(attempts + 1, GameplayScreen.pendingState);
        gameOver.enter();
        assertEquals(AnimationNames.GameOverAnim.resumeOut, gameOver.mainSkeleton.animationId);
    }

    @Test
    public void eachModeKeepsItsOwnBestWave() {
        PlayerProgress.bestWave = PlayerProgress.bestWaveMercenary = 3;
        PlayerProgress.roundCounter = 5;
        LevelManager.currentMode = new GameModeConfig(1004);
        PlayerProgress.onGameOver();
        assertEquals(5, PlayerProgress.bestWaveMercenary);
        assertEquals(3, PlayerProgress.bestWave);
        LevelManager.currentMode = new GameModeConfig(1008);
        PlayerProgress.roundCounter = 9;
        PlayerProgress.onGameOver();
        assertEquals(5, PlayerProgress.bestWaveMercenary);
        assertEquals(3, PlayerProgress.bestWave);
    }
}
