package app.screens2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.EnemyEntity;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TutorialPrompt;
import com.taltavik.platform.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A level's tutorial prompt shows its tips on the gameplay view's pop-up when its switch turns it on. */
@RunWith(RobolectricTestRunner.class)
public class TutorialPopUpTest {
    @Test
    public void aSwitchShowsAndHidesThePromptInPlay() {
        GameStart.begin();
        // Progress is marked loaded before the view is built.
        PlayerProgress.loaded = true;
        GameplayScreen gameplay = new GameplayScreen();
        Play.level();
        GameplayScreen.gameWorld.addEntity(new EnemyEntity(100, null, null));
        TutorialPopUp popUp = (TutorialPopUp) GameplayScreen.overlayScreen;
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "tutorialPrompt";
        // The prompt gets a full four-component tint.
        info.tintColor = new float[] {1, 1, 1, 1};
        info.attributes.put("message", "Tap to fire");
        TutorialPrompt prompt = new TutorialPrompt(info);

        // A value of 1 turns the prompt on, and 0 turns it off.
        prompt.onSwitchEvent(null, "activate", 1);
        // The pop-up holds the prompt's own list, not a copy.
        assertSame(prompt.keyboardPromptItems, popUp.alternateTips);
        // A frame of the view updates the pop-up; play's draw draws it.
        gameplay.update();
        // Bitmap is set up again before the batch is made and the pop-up drawn.
        Bitmap.setup();
        PolygonSpriteBatch batch = new PolygonSpriteBatch();
        batch.begin();
        popUp.drawOverlay(batch);
        batch.end();
        // The tips exist only once a frame has updated and drawn the pop-up.
        assertNotNull(popUp.tips);

        prompt.onSwitchEvent(null, "activate", 0);
        assertNull(popUp.tips);
    }
}
