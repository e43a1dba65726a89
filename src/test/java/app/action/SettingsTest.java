package app.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.entities.CheckedToggleSwitch;
import app.entities.StateButton;
import app.entities.ToggleSwitch;
import app.game.PlayerProgress;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The settings' switches run GUI commands that change the player's settings, which are kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    LevelManager menu;

    @Before
    public void setUp() {
        GameStart.begin();
        menu = Play.level();
        PlayerProgress.loadProgress();
    }

    void command(String command) {
        Action2.create("guiCommand", command, null).perform(menu, null);
    }

    /** A new start reads the settings back as GameController.initAds does. */
    void restart() {
        PlayerProgress.sfxMultiplier = PlayerProgress.musicMultiplier = 0.5f;
        PlayerProgress.loadProgress();
    }

    @Test
    public void soundSwitchTurnsEffectsOffUntilTurnedOn() {
        // a sound switch of the menu's map: its state follows soundStatus, and its sections name its commands;
        // the map (an engine scene) builds it on its own art and data
        StateButton soundButton = Play.bare(StateButton.class);
        CheckedToggleSwitch toggle = Play.bare(CheckedToggleSwitch.class);
        JsonValue state = new JsonReader().parse("{\"checkCondition\":\"soundStatus\",\"on\":{\"guiCommand\":\"soundOn\"},\"off\":{\"guiCommand\":\"soundOff\"}}");
        toggle.checkConditionKey = state.getString("checkCondition");
        toggle.onActions = toggle.parseActions(state.get("on"), soundButton);
        toggle.offActions = toggle.parseActions(state.get("off"), soundButton);
        soundButton.currentState = toggle;
        toggle.updateEntities(soundButton);
        assertTrue(toggle.active);

        soundButton.onReleasedAt(0, 0, 0);
        assertFalse(PlayerProgress.isSfxAudible());
        restart();
        toggle.updateEntities(soundButton);
        assertFalse(toggle.active);

        soundButton.onReleasedAt(0, 0, 0);
        restart();
        assertEquals(1f, PlayerProgress.getSfxVolume(), 0);
    }

    /** Volume steps stop at the ends of 0..1, and what is kept is what plays. */
    @Test
    public void volumeStepsStayWithinRangeAcrossAStart() {
        command("incSoundMultiplier");
        command("incMusicMultiplier");
        restart();
        assertEquals(1f, PlayerProgress.getSfxVolume(), 0);
        assertEquals(1f, PlayerProgress.getMusicVolume(), 0);

        command("soundOff");
        command("musicOff");
        command("decSoundMultiplier");
        command("decMusicMultiplier");
        restart();
        assertFalse(PlayerProgress.isSfxAudible());
        assertFalse(PlayerProgress.isMusicAudible());
    }

    /** A shop button's currency variant copies its switches, art and all; releasing the copy leaves the art drawn by the button. */
    @Test
    public void aReleasedCopyOfASwitchLeavesItsArt() {
        // the button's switch on its art from the level's map, as the map builds it
        ToggleSwitch source = Play.bare(ToggleSwitch.class);
        source.onBitmap = new Bitmap("Images/GUI/PC.png");
        new ToggleSwitch(source, 100, 0, null, 2).release();
        assertFalse(source.onBitmap.disposed);
    }
}
