/*
 * Tests rebinding a key from the controls screen. A "mappingButton" action puts the jump switch
 * into listening mode, the next key or gamepad button is added to JUMP's binding and shown on the
 * switch's label, and "controlScreenAccept" saves it. During play, keys go through GameGDX to the
 * InputManager listener, which records one entry per down and one per up. Building a new
 * InputRouter from GameManager.instance reloads the saved bindings, which stands for a restart.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;

import animation.entity.TextLabelEntity;
import app.action.Action2;
import app.common.ObjectList;
import app.entities.ActionSwitch;
import app.input.ActionListener2;
import app.input.InputManager;
import app.scene.MainScreen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.GameGDX;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** The controls screen rebinds a key to an action; the binding is saved and holds in play and after a restart. */
@RunWith(RobolectricTestRunner.class)
public class RebindKeyTest {
    GameGDX gdx;
    LevelManager controlScreen;
    ActionSwitch jumpButton;
    final List<AG2Action> actions = new ArrayList<>();

    @Before
    public void setUp() {
        gdx = GameStart.begin().gameGdx;
        // as GameGDX.initGame makes it
        GameGDX.inputHandler = new InputRouter(new GameManager());
        // the controls screen with its map's switches, here the jump switch; its constructor stops at
        // its map (maps/GUI/controlsMapping, an engine scene), which builds the switches on its art
        MainScreen screen = Play.bare(MainScreen.class);
        // Both fields point to one list, so events and overlays raised during the test land in the
        // same place.
        screen.pendingEvents = screen.overlays = new ObjectList();
        GameManager.currentCanvas = screen;
        controlScreen = Play.level();
        jumpButton = Play.bare(ActionSwitch.class);
        // The tag links this switch to the JUMP action. The label starts empty so the text set by
        // the mapping can be checked.
        jumpButton.tag = "JUMP";
        jumpButton.onText = new TextLabelEntity("");
        controlScreen.allEntities.add(jumpButton);
    }

    void command(String data, String command) {
        // Runs a screen command against the control screen's level, without a source entity.
        Action2.create(data, command, null).perform(controlScreen, null);
    }

    void press(int key) {
        gdx.keyDown(key);
        gdx.keyUp(key);
    }

    /** In play, the game's keys reach the player's controls as actions. */
    void play() {
        Play.gameplay().overlays = new ObjectList();
        InputManager.setListener(new ActionListener2() {
            public void onActionDown(AG2Action action) { actions.add(action); }
            // Key-up adds null, so one press and release leaves exactly two entries in the list.
            public void onActionUp(AG2Action action) { actions.add(null); }
            public void onReset() { }
        }, 1);
    }

    @Test
    public void reboundKeyJumpsAndIsKeptAcrossARestart() {
        command("setCurrentControlMapping", "keyboard");
        assertEquals("Space", jumpButton.onText.text);
        Action2.create("mappingButton", "", jumpButton).perform(controlScreen, jumpButton);
        assertEquals("Press Any Key", jumpButton.onText.text);
        press(Keys.X);
        // The new key is listed before the default Space binding.
        assertEquals("X,Space", jumpButton.onText.text);
        command("guiCommand", "controlScreenAccept");

        play();
        gdx.keyDown(Keys.X);
        assertEquals(AG2Action.JUMP, actions.get(0));
        gdx.keyUp(Keys.X);
        assertEquals(2, actions.size());

        GameGDX.inputHandler = new InputRouter(GameManager.instance);
        // The router rebuilt from GameManager.instance still reads the saved binding.
        assertEquals("X,Space", GameGDX.inputHandler.getKeyboardBinding(AG2Action.JUMP));
    }

    /** Rebinding jump to A, the shoot key, takes A from shoot; shoot's label still reads, also after a restart. */
    @Test
    public void rebindingAnotherActionsKeyTakesItFromThatAction() {
        command("setCurrentControlMapping", "keyboard");
        Action2.create("mappingButton", "", jumpButton).perform(controlScreen, jumpButton);
        press(Keys.A);
        assertEquals("A,Space", jumpButton.onText.text);
        // A was the shoot key. Taking it for jump leaves shoot with an empty binding, both now and
        // after the reload.
        assertEquals("", GameGDX.inputHandler.getKeyboardBinding(AG2Action.SHOOT));
        command("guiCommand", "controlScreenAccept");

        GameGDX.inputHandler = new InputRouter(GameManager.instance);
        assertEquals("", GameGDX.inputHandler.getKeyboardBinding(AG2Action.SHOOT));
        assertEquals("A,Space", GameGDX.inputHandler.getKeyboardBinding(AG2Action.JUMP));
    }

    /** In the controller's mode the switch shows and rebinds gamepad buttons; in play a button press is the action's key-down. */
    @Test
    public void controllerModeRebindsAGamepadButton() {
        // This proxy is a minimal gamepad. hashCode is always 1 and equals compares identity, so
        // it can be used as a map key, and every other method returns null.
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] {Controller.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null);
        command("setCurrentControlMapping", "controller");
        assertEquals("A", jumpButton.onText.text);
        Action2.create("mappingButton", "", jumpButton).perform(controlScreen, jumpButton);
        gdx.buttonDown(pad, ControllerButtons.buttonY);
        gdx.buttonUp(pad, ControllerButtons.buttonY);
        // In controller mode the new button is added after the existing A.
        assertEquals("A,Y", jumpButton.onText.text);

        play();
        // the level's start hands the gamepad to the mapping
        PlayerInputMapper.setActive(false);
        gdx.buttonDown(pad, ControllerButtons.buttonY);
        assertEquals(AG2Action.JUMP, actions.get(0));
        gdx.buttonUp(pad, ControllerButtons.buttonY);
        assertEquals(2, actions.size());
    }
}
