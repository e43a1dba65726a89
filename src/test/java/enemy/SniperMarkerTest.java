package enemy;

import static org.junit.Assert.assertEquals;

import app.camera.CameraManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.platform.Bitmap;
import enemy.bullets.SniperMissile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A sniper marker of the level's map fires a missile each time its fire animation completes. */
@RunWith(RobolectricTestRunner.class)
public class SniperMarkerTest {

    /** With the view scrolled right, its left edge (about 2000) lies past its bottom edge (about 1300). */
    @Test
    public void markerFiresWhenTheViewIsScrolledRight() {
        GameStart.begin();
        Bitmap.setup();
        Play.gameplay();
        LevelManager level = Play.level();
        AnimationIds.loadEnemyBullets(false);
        CameraManager.cameraRect = new ScalableRect(2000, 0, 720, 1280);
        level.updateAll();
        SniperMarker marker = (SniperMarker) Play.spawn(level, "SniperMarkerSingle", "(2360, 900, 0)");
        marker.animationStateComplete(AnimationNames.MarkerStates.fire);
        SniperMissile missile = (SniperMissile) level.getBullets().get(0);
        assertEquals(marker, missile.target);
    }
}
