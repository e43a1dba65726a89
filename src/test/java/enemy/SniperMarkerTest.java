/*
 * Checks that a sniper marker created from a map entry in level 1 fires a SniperMissile aimed back
 * at itself when its fire animation state completes. The camera is moved and the level updated
 * before the marker is created, and @After stops the game each test launched.
 */
package enemy;

import static org.junit.Assert.assertEquals;

import app.camera.CameraManager;
import app.common.ObjectList;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntitySpawner;
import enemy.bullets.SniperMissile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A sniper marker of the level's map fires a missile each time its fire animation completes. */
@RunWith(RobolectricTestRunner.class)
public class SniperMarkerTest {
    GameStart game;

    @After
    public void stop() {
        game.stop();
    }

    /** In level 1 entered from the start, with the view scrolled right: its left edge (about 2000) lies past its bottom edge (about 1300). */
    @Test
    public void markerFiresWhenTheViewIsScrolledRight() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        LevelManager level = LevelManager.getInstance();
        // The camera rectangle starts at x 2000, so the marker at x 2360 falls inside a view 720
        // wide; updateAll applies the move before the marker is created.
        CameraManager.cameraRect = new ScalableRect(2000, 0, 720, 1280);
        level.updateAll();
        level.createEntityFromMap(new EntitySpawner(), Play.entry("SniperMarkerSingle", "gameObject", "(2360, 900, 0)", "rotation", "(0, 0, 0)", ""));
        SniperMarker marker = (SniperMarker) LevelManager.namedEntities.get("SniperMarkerSingle");
        marker.animationStateComplete(AnimationNames.MarkerStates.fire);
        ObjectList bullets = level.getBullets();
        // The newest bullet is last in the list, so it is the missile this fire produced.
        SniperMissile missile = (SniperMissile) bullets.get(bullets.size() - 1);
        assertEquals(marker, missile.target);
    }
}
