package cinematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import animation.entity.AnimatedEntity;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.SkeletonAsset;
import app.action.PlayCinematicAction;
import app.common.ObjectList;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.Bitmap;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A level's cinematic node plays its snippet (the level folder's Snippets) on its actors. */
@RunWith(RobolectricTestRunner.class)
public class CinematicTest {
    LevelManager level;
    AnimatedEntity actor;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        level = Play.level();
        Level mission = new Level(0);
        mission.version = mission.areaId = mission.mission = "1";
        com.taltavik.newgameproject.LevelManager.currentLevel = mission;
        CinematicManager.initialize();
        // The level's snippet is this test's fixture: the level folder's Snippets are read from
        // the test's resources, the rest of the files as the game reads them.
        Files files = Gdx.files;
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class}, (proxy, method, args) ->
                method.getName().equals("internal") && ((String) args[0]).contains("/Snippets/") ? files.classpath((String) args[0]) : method.invoke(files, args));
        actor = new AnimatedEntity(new SkeletonAsset("Images/GameObjects/enemies/helicopter", 1), info("Actor"));
        LevelManager.namedEntities.put("Actor", actor);
    }

    static EntityMapInfo info(String name) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = name;
        info.tintColor = new float[] {1, 1, 1, 1};
        info.bounds = new float[] {-50, -50, 50, 50};
        return info;
    }

    /** The node as the map loader makes it, once every object of the map exists. */
    Cinematic node(String name) {
        EntityMapInfo info = info(name);
        Cinematic cinematic = new Cinematic(name, info.position, info.bounds, info.attributes, level, info);
        CinematicManager.addCinematic(cinematic);
        LevelManager.namedEntities.put(name, cinematic);
        CinematicManager.notifyCreatedAllObjects();
        return cinematic;
    }

    @Test
    public void aPlayCinematicActionMovesTheActorsAlongTheSnippet() {
        Cinematic cinematic = node("Cinematic_Node.001");
        new PlayCinematicAction("Cinematic_Node.001").perform(level, null);
        assertTrue(cinematic.active);
        for (int i = 0; i < 100 && cinematic.active; i++) {
            CinematicManager.updateAll();
        }
        assertFalse(cinematic.active);
        assertEquals(100, actor.position.coordX, 0.01);
        assertEquals(50, actor.position.coordY, 0.01);
        assertTrue(actor.hide);
        assertFalse(actor.isCinematicPlaying);
        assertEquals(0, CinematicManager.activeCinematics.size());
    }

    /** A platform's mesh goes to the snippet's linear vertex key in even steps, one a frame. */
    @Test
    public void vertexKeysMoveThePlatformsMeshInEvenSteps() {
        EntityMapInfo info = info("Platform");
        info.vertices = new float[][][] {{{0, 0, 0}}};
        info.uvs = new float[][][] {{{0, 0}}};
        info.triangles = new int[][] {{0}};
        info.bitmaps = new Bitmap[1];
        ParallaxScrollPlatform platform = new ParallaxScrollPlatform(info);
        LevelManager.namedEntities.put("Platform", platform);
        node("Cinematic_Node.001");
        new PlayCinematicAction("Cinematic_Node.001").perform(level, null);
        for (int i = 0; i < 6; i++) {
            CinematicManager.updateAll();
        }
        assertEquals(50, platform.faces[0].vertices[0], 0.01);
    }

    /** An effect bound to a bone, set to ignore the bone's scale, keeps its own scale while a snippet drives it. */
    @Test
    public void anEffectIgnoringItsBonesScaleKeepsItsScaleInTheSnippet() {
        level.mapNames = new String[] {"maps/episode1/area01/mission1/mission1.map"};
        Play.player(level); // an enemy looks the player up once every object exists
        EntityMapInfo info = info("Actor");
        info.attributes.put("isTimelineFX", "true");
        info.attributes.put("parentBone", "MGGun");
        info.attributes.put("ignoreParentBoneScale", "true");
        CustomVFX effect = new CustomVFX(info);
        actor.addChild(effect);
        effect.createdAllObjects();
        effect.parentBone.setScale(2, 2); // as the parent's animation scales the bone
        LevelManager.namedEntities.put("Actor", effect);
        node("Cinematic_Node.001");
        new PlayCinematicAction("Cinematic_Node.001").perform(level, null);
        CinematicManager.updateAll();
        effect.updateEntity(); // as the level's frame updates each entity in view
        assertEquals(1, effect.getScaleX(), 0.01);
    }
}
