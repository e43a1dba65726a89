package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.game.EnemyEntity;
import app.screens2.DroneIntroScene;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.FontRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A tutorial panel in a level shows its scene over gameplay when the player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTriggerTest {
    EnemyEntity player;

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        Play.gameplay();
        Play.level();
        GameController.font2 = new FontRenderer("fonts/2/fonts");
        GameplayScreen.boosterScreen = new DroneIntroScene(412, GameplayScreen.instance);
        // Nothing is over gameplay yet, so the trigger's scene has nothing to replace.
        GameplayScreen.currentScreen = null;
        // The showing count is kept in prefs beyond a single test; removing it makes the first
        // collision show the scene.
        PrefsStore.remove("AG2_TutorialActivationCount_airStrike");
        player = new EnemyEntity(100, null, null);
        GameplayScreen.gameWorld.addEntity(player);
    }

    /** A trigger as the level map places one, with the map's attributes. */
    static TutorialTrigger trigger(String activationType, String countType) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "tutorial";
        info.tintColor = new float[] {1, 1, 1, 1};
        info.attributes.put("activationType", activationType);
        info.attributes.put("activationCountType", countType);
        return new TutorialTrigger(info);
    }

    @Test
    public void thePlayerReachingATriggerShowsItsSceneUntilTappedAway() {
        TutorialTrigger trigger = trigger("collision", "lifetime");
        trigger.onCollision(player);
        // The collision only queues the scene; applying the pending screen puts it up.
        GameplayScreen.applyPendingScreen();
        assertSame(GameplayScreen.boosterScreen, GameplayScreen.currentScreen);
        assertSame(trigger, DroneIntroScene.backdrop);
        // The count is stored as a string and reads "1" after the first showing.
        assertEquals("1", PrefsStore.getString("AG2_TutorialActivationCount_airStrike", null));

        // The scene plays its minimum loops, then a tap on the screen takes it away.
        for (int i = 0; i < 300 && GameplayScreen.currentScreen != null; i++) {
            GameplayScreen.currentScreen.onEnter();
            GameplayScreen.currentScreen.onPointerUp(0, 0, 0);
            GameplayScreen.applyPendingScreen();
        }
        assertNull(GameplayScreen.currentScreen);
        // Once the scene has gone, the trigger winds down over its own frames.
        for (int i = 0; i < 100 && trigger.isActive; i++) {
            trigger.update();
        }
        assertFalse(trigger.isActive);
        assertTrue(trigger.shouldRemove());

        // Its one lifetime showing is spent: a trigger of the same scene in the next level stays quiet.
        TutorialTrigger next = trigger("collision", "lifetime");
        // The count saved in prefs is what keeps this trigger from activating.
        next.onCollision(player);
        assertFalse(next.isActive);
    }
}
