package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.common.SpriteFrame;
import app.screens3.GameplayScreen;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/**
 * The gameplay objects' shipped skeletons load as the loading screen and the objects load them,
 * with the bones and animations their code plays, and the drones' attacks carry the events that
 * fire their shots.
 */
@RunWith(RobolectricTestRunner.class)
public class GameObjectArtTest {
    @Test
    public void gameObjectSkeletonsLoadWithTheNamesTheirCodePlays() throws Exception {
        GameStart.begin();
        // the atlas packages, as the start's StaticInitializer sets them up
        Bitmap.setup();
        GameplayScreen.loadConfigs();
        AnimationIds.loadGeneralBitmaps();
        AnimationIds.loadChaserDrone();
        AnimationIds.loadHeavyDrone();
        AnimationIds.loadMachineGunDrones();
        AnimationIds.loadPlayerSkeleton();

        assertTrue(has(AnimationIds.shieldSkeleton, id("shield")));
        assertTrue(has(AnimationIds.airStrikeSkeleton, AnimationNames.AirStrikePlane.fly, id("idle")));
        assertNotNull(AnimationIds.airStrikeSkeleton.skeletonData.findBone("explosionBone1"));
        assertTrue(has(AnimationIds.droneSkeleton, id("idle"), id("exit_left"), id("exit_right")));
        assertNotNull(AnimationIds.droneSkeleton.skeletonData.findBone("shoot"));
        assertTrue(has(AnimationIds.chaserDroneSkeleton, AnimationNames.ids.chaserStand, AnimationNames.ids.chaserDie));
        assertNotNull(AnimationIds.heavyDroneSkeleton.skeletonData.findBone("heavyBone"));
        assertEquals("[60, 10, 70]", events(AnimationIds.chaserDroneSkeleton, AnimationNames.ids.chaserUnlimitedAttack));
        assertEquals("[60, 10, 70]", events(AnimationIds.heavyDroneSkeleton, AnimationNames.ids.heavyAttack));
        assertEquals("[60, 9, 10, 70]", events(AnimationIds.machineGunAltDroneSkeleton, AnimationNames.States.ATTACK));
        assertTrue(has(AnimationIds.playerSkeleton, id("entry"), id("idle"), id("hurt"), id("death")));
        assertNotNull(AnimationIds.playerSkeleton.skeletonData.findBone("gunDiagonal"));
        // the laser booster's beam, from the booster assets
        AnimationIds.loadAssets();
        assertNotNull(AnimationIds.laserAnimations.get("thunder2"));

        // the air strike's explosion frames
        SpriteVFX.initVFXPool();
        for (String frames : new String[] {"/Images/Sprites/smallBlast/smallBlast1/", "/Images/Sprites/medium/medium2/"}) {
            SpriteVFX.loadSpriteFrame(frames);
            assertEquals(4, ((SpriteFrame[]) SpriteVFX.spriteFramesLoaded.get(id(GeometryUtil.resolvePath(frames)))).length);
        }
    }

    private static int id(String name) {
        return PlatformService2.hashString(name);
    }

    private static boolean has(SkeletonAsset asset, int... animations) {
        for (int animation : animations) {
            if (SpineSkeleton.findAnimation(asset.skeletonData, animation) == null) return false;
        }
        return true;
    }

    private static String events(SkeletonAsset asset, int animation) {
        StringBuilder ints = new StringBuilder();
        for (Object timeline : SpineSkeleton.findAnimation(asset.skeletonData, animation).getTimelines()) {
            if (timeline instanceof Animation.EventTimeline) {
                for (Event event : ((Animation.EventTimeline) timeline).getEvents()) ints.append(ints.length() > 0 ? ", " : "").append(event.getInt());
            }
        }
        return "[" + ints + "]";
    }
}
