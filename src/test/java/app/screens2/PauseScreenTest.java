package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import com.taltavik.newgameproject.AnimationIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The pause overlay's buttons: each press plays its animation, and its end does the work. */
@RunWith(RobolectricTestRunner.class)
public class PauseScreenTest {
    PauseScreen pause;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.gameplay();
        GameplayScreen.screenSwitchPending = false;
        AnimationIds.pauseScreenSkeleton = Play.skeleton(new String[] {"resume_box", "sound_box", "music=MUSIC,MUSIC_off",
                "sound=SOUND,SOUND_off", "vibration=VIBRATION,VIBRATION_off"}, "pauseEnter", "resumeClick", "countdown", "sound_off", "sound_on", "settingIdle");
        pause = new PauseScreen(401, GameplayScreen.instance);
        GameplayScreen.queuedScreen = pause;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) pause.enter();
    }

    @Test
    public void resumeReturnsToPlayAfterTheCountdown() {
        frames(2);
        pause.onPointerDrag(0, 360, 640);
        frames(8);
        assertFalse(GameplayScreen.screenSwitchPending);
        frames(8);
        assertTrue(GameplayScreen.screenSwitchPending);
        assertNull(GameplayScreen.queuedScreen);
    }

    @Test
    public void soundButtonTogglesEffectsWhenItsAnimationEnds() {
        PlayerProgress.setSfxEnabled(true);
        frames(2);
        pause.onPointerDrag(0, 560, 640);
        assertTrue(PlayerProgress.isSfxAudible());
        frames(8);
        assertFalse(PlayerProgress.isSfxAudible());
        assertEquals("SOUND_off", pause.sk.skeleton.findSlot("sound").getAttachment().getName());
    }
}
