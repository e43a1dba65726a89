/*
 * Builds a moving map polygon by hand, hands it to EntitySpawner.onEntityCreated as a level would,
 * and checks the SoundPathEntity that then sits under the polygon's name in
 * LevelManager.namedEntities. Each test first starts the game and enters gameplay through the test
 * support helpers, so there is a level to spawn into. The shared movingPolygon helper supplies
 * one-vertex geometry and the "moving" subType, and each test adds only the attributes it
 * examines.
 */
package animation.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.CameraManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.platform.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A moving platform of the map, made from its polygon when the level creates it. */
@RunWith(RobolectricTestRunner.class)
public class SoundPathEntityTest {

    @Test
    public void aReleasedLevelsCameraFollowingPlatformLeavesTheCamera() {
        GameStart.begin();
        Play.gameplay();
        LevelManager level = Play.level();
        ParallaxScrollPlatform polygon = movingPolygon();
        // Angular velocity 0 keeps the platform from rotating; followCamera=true is what the first
        // assertion expects to put the spawned platform among CameraManager's listeners.
        polygon.entityMapInfo.attributes.put("angularVelocity", "0");
        polygon.entityMapInfo.attributes.put("followCamera", "true");
        new EntitySpawner().onEntityCreated(level, polygon);
        Object platform = LevelManager.namedEntities.get("platform");
        assertTrue(platform instanceof SoundPathEntity && CameraManager.listeners.contains(platform));
        // Releasing the level's static resources must also empty the platform out of the static
        // listener list, or that list would keep holding it after its level is gone.
        LevelManager.releaseStaticResources();
        assertFalse(CameraManager.listeners.contains(platform));
    }

    /** A platform that only moves, and names no angular velocity, is made and keeps its speed. */
    @Test
    public void aPlatformThatOnlyMovesIsMadeWithoutAnAngularVelocity() {
        GameStart.begin();
        Play.gameplay();
        ParallaxScrollPlatform polygon = movingPolygon();
        // Only speed is given, so the spawner has to fall back to 0 for the missing
        // angularVelocity, as the second assertion checks.
        polygon.entityMapInfo.attributes.put("speed", "3");
        new EntitySpawner().onEntityCreated(Play.level(), polygon);
        SoundPathEntity platform = (SoundPathEntity) LevelManager.namedEntities.get("platform");
        assertEquals(3f, platform.movementSpeed, 0f);
        assertEquals(0f, platform.angularVelocity, 0f);
    }

    private static ParallaxScrollPlatform movingPolygon() {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "platform";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.bounds = new float[] {-50, -50, 50, 50};
        // Each array holds one part: one vertex of three coordinates, one UV pair and one triangle
        // index, matching the single bitmap slot below.
        info.vertices = new float[][][] {{{0, 0, 0}}};
        info.uvs = new float[][][] {{{0, 0}}};
        info.triangles = new int[][] {{0}};
        info.bitmaps = new Bitmap[1];
        // Both tests cast or test the spawned entity as a SoundPathEntity, so this subType is what
        // selects that type.
        info.attributes.put("subType", "moving");
        ParallaxScrollPlatform polygon = new ParallaxScrollPlatform(info);
        // The name is set on the polygon as well as on its info, so whichever one the spawner
        // reads gives the key "platform" the tests look up.
        polygon.name = info.name;
        return polygon;
    }
}
