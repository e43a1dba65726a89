package app.skeleton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.core2.SkeletonAnimationListener;
import com.badlogic.gdx.Gdx;
import com.taltavik.platform.SpineSkeleton;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** A skeleton folder (json + atlas) is loaded as the game does and an animation is played by its id. */
@RunWith(RobolectricTestRunner.class)
public class SpineSkeletonTest implements SkeletonListener, SkeletonAnimationListener {
    final List<Integer> completed = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        GameStart.begin();
        // A downloaded bundle's folder, where the game looks for files the apk lacks: here the
        // shipped drone skeleton under a name the apk does not hold.
        for (String name : new String[] {"skeleton.json", "skeleton.atlas", "skeleton.png"})
            Gdx.files.internal("Images/GameObjects/Drone/" + name).copyTo(Gdx.files.local("assets_bundles_extracted/Images/Test/" + name));
    }

    @Test
    public void gameSkeletonPlaysAnimationById() {
        SpineSkeleton spine = new SpineSkeleton(this, new SkeletonAsset("Images/Test", 1f, true));
        int idle = PlatformService2.hashString("idle");
        spine.setAnimation(idle, 2);
        for (int i = 0; i < 62; i++) spine.update();
        assertEquals(List.of(idle), completed);
        spine.setAnimation(PlatformService2.hashString("missing"), 1); // only logged
    }

    @Test
    public void loaderReadsVersionAndFacadePlaysById() {
        SpineSkeletonFacade facade = new SpineSkeletonFacade(this, new SkeletonLoader("Images/Test", 1f));
        int shoot = app.core2.PlatformService2.registerString("machineGunDroneShoot");
        facade.setAnimation(shoot, true);
        for (int i = 0; i < 15; i++) facade.resetAnimation();
        assertEquals(shoot, facade.getSkeletonIndex());
        assertEquals(0.25f, facade.getAnimationTime(), 0.01f);
        assertNotNull(facade.renderData.findBone("shoot1"));
    }

    /** A stop-sound event whose name has no extension stops the sound that the play event of that name loads. */
    @Test
    public void stopSoundEventWithoutExtensionNamesThePlayedSound() {
        assertArrayEquals(com.taltavik.multispine.spine_3_5_51.SpineEventData.createSound(new String[] {"sfx/hit"}, "Images/Test", null).soundIds,
                com.taltavik.multispine.spine_3_5_51.SpineEventData.createStopSound("sfx/hit").soundIds);
        assertArrayEquals(com.taltavik.multispine.spine_3_2_01.SpineEventData.createSound(new String[] {"sfx/hit"}, "Images/Test", null).soundIds,
                com.taltavik.multispine.spine_3_2_01.SpineEventData.createStopSound("sfx/hit").soundIds);
    }

    /** A VFX event on a slot whose name holds a dash but no number range is kept, under the slot its stop event names. */
    @Test
    public void vfxEventOnDashedSlotIsKept() {
        String vfx = "muzzle,gun-muzzle,muzzleFlash";
        String[] parts = app.core2.MathUtils2.split(vfx, ",");
        assertEquals(com.taltavik.multispine.spine_4_1_00.SpineEventData.createStopVfx(parts).slotName,
                com.taltavik.multispine.spine_4_1_00.SpineEventData.createVfx(vfx, parts, "Images/Test/skeleton", null, "Test").slotName);
    }

    public void animationEventOfSkeleton(int id, float time, String name) {
    }

    public void animationInterruptedOfSkeleton(int id, int newId) {
    }

    public void animationStateCompleteOfSkeleton(int id) {
        completed.add(id);
    }
}
