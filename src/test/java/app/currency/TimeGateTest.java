package app.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.AnimationState;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntitySpawner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

@RunWith(RobolectricTestRunner.class)
public class TimeGateTest {
    GameStart game;

    @After
    public void stop() {
        // Stops the game the test launched; runs even when an assertion fails.
        game.stop();
    }

    /** Area 1's time gate made from its map entry by a map read in level 1, entered from the start; its clock plays in the frames. */
    @Test
    public void theTimeGateIsBuiltFromItsMapEntryAndRunsFrames() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // the level-select map's lists of areas and gates, as that map's screen sets them up (nothing in the start builds it)
        levelselect.LevelSelectScreen.initLevelSelect();
        // The entry gives the gate's name, position (360, 400), a 120-wide square of bounds and
        // its properties: area 1, game mode 1007.
        LevelManager.getInstance().createEntityFromMap(new EntitySpawner(), Play.entry("sideMissionSpot", "gameObject", "(360, 400, 0)", "bounds", "(-60, -60, 60, 60)", "area=1;gameMode=1007"));
        EnergyGate gate = (EnergyGate) LevelManager.namedEntities.get("sideMissionSpot");
        AnimationState.TrackEntry clock = gate.skeletonAnimator.animationState.getCurrent(0);
        // Track time taken before the frames, so its growth shows the clock animation plays.
        float start = clock.getTrackTime();
        game.frames(60);
        assertEquals(EnergyGate.clockState, gate.config.challengeId);
        assertEquals("clock", clock.getAnimation().getName());
        assertTrue(clock.getTrackTime() > start);
    }
}
