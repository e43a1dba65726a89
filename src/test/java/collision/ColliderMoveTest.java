/*
 * Launches the game, waits up to 900 frames for the loading screen, enters level 1 and picks the
 * floor collider by a point on it. It then moves the floor 1600 down and checks the spatial grid
 * three ways: point picks at the old and new places, each new cell mapping the floor's index to
 * the floor, and each cell it left no longer holding that index. The launched game is stopped in
 * finally, so a failed assertion still ends it.
 */
package collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A collider of level 1 moved through the grid. */
@RunWith(RobolectricTestRunner.class)
public class ColliderMoveTest {

    @Test
    public void aMovedColliderIsInItsNewCellsAndNoneOfItsOldOnes() throws Exception {
        GameStart game = GameStart.launch(0);
        try {
            game.framesUntil(() -> GameplayScreen.currentScreen instanceof LoadingScreen, 900);
            Play.levelOne(game);
            LevelManager level = LevelManager.getInstance();
            PolygonCollider floor = level.pickEntityAt(360, 700);
            assertEquals("floor", floor.name);
            // the grid's first cell is one of its cells, as the laser's wall lookup asks
            assertTrue(level.spatialGrid.isValidCell(0));
            // Saved before the move so the cells the floor occupied can be compared with those it
            // occupies afterwards.
            int[] old = floor.meshIndices;

            // the floor's top from y 690 down to 2290, a row of cells below
            floor.translateAndRefresh(0, 1600, level);

            // Worked numbers: the top moves from 690 to 2290, so y 700 no longer lies in the floor
            // and y 2300, 10 past the new top, does.
            assertNull(level.pickEntityAt(360, 700));
            assertSame(floor, level.pickEntityAt(360, 2300));
            for (int cell : floor.meshIndices) assertSame(floor, level.spatialGrid.getCell(cell).getColliders().get(floor.index));
            // Only cells outside the new footprint must be empty of the floor, because a cell in
            // both the old and new footprints rightly still holds it.
            for (int cell : old) {
                if (Arrays.stream(floor.meshIndices).noneMatch(c -> c == cell)) assertFalse(level.spatialGrid.getCell(cell).getColliders().containsKey(floor.index));
            }
        } finally {
            game.stop();
        }
    }
}
