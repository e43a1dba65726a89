/*
 * Turns one player's keyboard and gamepad events into key-down and key-up calls on a GameManager
 * (keySink), using a KeyboardMapping and an XboxMapping for custom bindings. The event names are
 * inverted: InputRouter's key-down arrives as onKeyReleased and goes either through
 * KeyboardMapping.keyReleased and releaseAction or through releaseDefaultKey. It ends as
 * keySink.onKeyDown, and key-up takes the mirror path. The static active flag, shared by all
 * mappers, switches gamepad handling. While it is true, sticks set axis values that tick turns
 * into repeated direction keys, and only buttons A and Start act. While it is false, gamepad
 * events go to gamepadMapping.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;

import app.common.KeyValueMap;
import app.entities.ActionSwitch;

public class PlayerInputMapper implements InputActionListener{
    public GameManager keySink;
    /**
     * Shared by every mapper, so setActive affects all players at once;
     * KeyboardMapping.cancelRemap sets it to true.
     */
    public static boolean active;

    public float verticalAxis;
    public float horizontalAxis;
    /**
     * Game key codes derived from the stick on each tick, with -999 meaning no direction.
     */
    public int verticalKey;
    public int horizontalKey;
    /**
     * Last tick's codes, used to detect a newly pushed direction.
     */
    public int previousVerticalKey;
    public int previousHorizontalKey;

    /**
     * Counts ticks since the last repeat, which fires once the count exceeds 30. Starting at 30
     * makes the first active tick fire, which sends nothing while both keys are -999.
     */
    public int holdFrames = 30;
    public InputMappingBase gamepadMapping;
    public InputMappingBase keyboardMapping;
    /**
     * AG2Action to the game key code sent for it. The codes match what releaseDefaultKey sends for
     * each action's default key, e.g. SHOOT 150 for A, so a default binding and the fallback give
     * the same game code.
     */
    public KeyValueMap actionKeys;
    /** Whether startRemap changes the gamepad bindings rather than the keyboard's. */
    public boolean remapGamepad;

    /**
     * Device that last moved an axis; repeatAxisKeys reports stick keys under this index.
     */
    public Integer controllerIndex;

    public PlayerInputMapper(){
        this.actionKeys = new KeyValueMap();
        actionKeys.put(AG2Action.DOWN, 115);
        actionKeys.put(AG2Action.UP, 114);
        actionKeys.put(AG2Action.LEFT, 116);
        actionKeys.put(AG2Action.RIGHT, 117);

        actionKeys.put(AG2Action.SHOOT, 150);
        actionKeys.put(AG2Action.JUMP, 176);
        actionKeys.put(AG2Action.THROW, 155);
        actionKeys.put(AG2Action.STOP_PLAYER, 179);
        actionKeys.put(AG2Action.CHARGE_GUN, 125);
        actionKeys.put(AG2Action.CYCLE_GUNS, 175);

        actionKeys.put(AG2Action.PAUSE, 111);


        this.gamepadMapping = new XboxMapping();
        gamepadMapping.setOwner(this);
        this.keyboardMapping = new KeyboardMapping();
        keyboardMapping.setOwner(this);
    }
    public static void setActive(boolean readyToInput) {
        active = readyToInput;
    }

    public final void updateAxisKeys(){
        this.verticalKey = -999;
        this.horizontalKey = -999;

        // The threshold is 0.5 each way. Vertical above 0.5 gives 114, the code the UP key sends,
        // and below -0.5 gives 115 (DOWN). Horizontal above 0.5 gives 117 (RIGHT), and below -0.5
        // gives 116 (LEFT). A value of exactly 0.5 gives no direction.
        if (verticalAxis > 0.5f){
            verticalKey = 114;
        } else if (verticalAxis < -0.5f){
            verticalKey = 115;
        }

        if (horizontalAxis > 0.5f){
            horizontalKey = 117;
        } else if (horizontalAxis < -0.5f){
            horizontalKey = 116;
        }

        // a newly pushed direction is repeated on the next tick
        if (horizontalKey != -999 && horizontalKey != previousHorizontalKey) holdFrames = 31;
        if (verticalKey != -999 && verticalKey != previousVerticalKey) holdFrames = 31;

        // Because -999 is stored when the stick is centred, pushing the same direction again
        // counts as new and fires at once.
        previousHorizontalKey = horizontalKey;
        previousVerticalKey = verticalKey;
    }
    // axis 1 is vertical, axis 0 is horizontal
    public final void setAxisValue(int axis, float value, Integer controllerIndex) {
        // Axes other than 0 and 1 change no value, but controllerIndex is still overwritten.
        if(axis == 1) verticalAxis = value;
        if(axis == 0) horizontalAxis = value;
        this.controllerIndex = controllerIndex;
    }

    @Override
    public void pressAction(AG2Action action, int deviceIndex) {
        // An action pressed, which is the physical key-up, becomes the game's key-up, and a
        // release becomes a key-down, matching the inverted naming.
        keySink.onKeyUp((Integer) actionKeys.get(action), deviceIndex);
    }

    @Override
    public void releaseAction(AG2Action action, int deviceIndex) {
        keySink.onKeyDown((Integer) actionKeys.get(action), deviceIndex);
    }
    /**
     * Fallback translation of keys without a custom binding to game key codes.
     */
    public final void releaseDefaultKey(int keycode, int controllerIndex){
        // Called when a key goes down

        switch (keycode) {
            case Input.Keys.SHIFT_LEFT: keySink.onKeyDown(179, controllerIndex); break; //Stop all the player stuff
            case Input.Keys.FORWARD_DEL: keySink.onKeyDown(177, controllerIndex); break;
            case Input.Keys.CONTROL_LEFT: keySink.onKeyDown(125, controllerIndex); break; //charge gun
            case Input.Keys.TAB: keySink.onKeyDown(178, controllerIndex); break;
            case Input.Keys.SPACE: keySink.onKeyDown(176, controllerIndex); break; //JUMP
            case Input.Keys.ENTER: keySink.onKeyDown(118, controllerIndex); break;
            case Input.Keys.DEL: keySink.onKeyDown(122, controllerIndex); break;
            case Input.Keys.PAGE_UP: keySink.onKeyDown(123, controllerIndex); break;
            case Input.Keys.PAGE_DOWN: keySink.onKeyDown(124, controllerIndex); break;

            case Input.Keys.NUM_0: keySink.onKeyDown(113, controllerIndex); break;
            case Input.Keys.NUM_1: keySink.onKeyDown(104, controllerIndex); break;
            case Input.Keys.NUM_2: keySink.onKeyDown(105, controllerIndex); break;
            case Input.Keys.NUM_3: keySink.onKeyDown(106, controllerIndex); break;
            case Input.Keys.NUM_4: keySink.onKeyDown(107, controllerIndex); break;
            case Input.Keys.NUM_5: keySink.onKeyDown(108, controllerIndex); break;
            case Input.Keys.NUM_6: keySink.onKeyDown(109, controllerIndex); break;
            case Input.Keys.NUM_7: keySink.onKeyDown(110, controllerIndex); break;
            case Input.Keys.NUM_8: keySink.onKeyDown(111, controllerIndex); break;
            case Input.Keys.NUM_9: keySink.onKeyDown(112, controllerIndex); break;

            case Input.Keys.UP: keySink.onKeyDown(114, controllerIndex); break;
            case Input.Keys.DOWN: keySink.onKeyDown(115, controllerIndex); break;
            case Input.Keys.LEFT: keySink.onKeyDown(116, controllerIndex); break;
            case Input.Keys.RIGHT: keySink.onKeyDown(117, controllerIndex); break;

            case Input.Keys.A: keySink.onKeyDown(150, controllerIndex); break; //SHOOT
            case Input.Keys.B: keySink.onKeyDown(151, controllerIndex); break;
            case Input.Keys.C: keySink.onKeyDown(152, controllerIndex); break;
            case Input.Keys.D: keySink.onKeyDown(153, controllerIndex); break;
            case Input.Keys.E: keySink.onKeyDown(154, controllerIndex); break;
            case Input.Keys.F: keySink.onKeyDown(155, controllerIndex); break; //THROW
            case Input.Keys.G: keySink.onKeyDown(156, controllerIndex); break;
            case Input.Keys.H: keySink.onKeyDown(157, controllerIndex); break;
            case Input.Keys.I: keySink.onKeyDown(158, controllerIndex); break;
            case Input.Keys.J: keySink.onKeyDown(159, controllerIndex); break;
            case Input.Keys.K: keySink.onKeyDown(160, controllerIndex); break;
            case Input.Keys.L: keySink.onKeyDown(161, controllerIndex); break;
            case Input.Keys.M: keySink.onKeyDown(162, controllerIndex); break;
            case Input.Keys.N: keySink.onKeyDown(163, controllerIndex); break;

            case Input.Keys.P: keySink.onKeyDown(165, controllerIndex); break;
            case Input.Keys.Q: keySink.onKeyDown(166, controllerIndex); break;
            case Input.Keys.R: keySink.onKeyDown(167, controllerIndex); break;
            case Input.Keys.S: keySink.onKeyDown(168, controllerIndex); break;
            case Input.Keys.T: keySink.onKeyDown(169, controllerIndex); break;
            case Input.Keys.U: keySink.onKeyDown(170, controllerIndex); break;

            case Input.Keys.W: keySink.onKeyDown(172, controllerIndex); break;
            case Input.Keys.X: keySink.onKeyDown(173, controllerIndex); break;
            case Input.Keys.Y: keySink.onKeyDown(174, controllerIndex); break;
            case Input.Keys.Z: keySink.onKeyDown(175, controllerIndex); break; //Cycle gun
        }
    }
    /**
     * The same table as releaseDefaultKey sent through onKeyUp; keys absent from this switch send
     * no key-up.
     */
    public final void pressDefaultKey(int keycode, int controllerIndex){
        // Called when a key goes up
        switch (keycode) {
            case Input.Keys.A: keySink.onKeyUp(150, controllerIndex); break; //SHOOT
            case Input.Keys.B: keySink.onKeyUp(151, controllerIndex); break;
            case Input.Keys.W: keySink.onKeyUp(172, controllerIndex); break;
            case Input.Keys.SHIFT_LEFT: keySink.onKeyUp(179, controllerIndex); break; //Stop all the player stuff
            case Input.Keys.FORWARD_DEL: keySink.onKeyUp(177, controllerIndex); break;
            case Input.Keys.CONTROL_LEFT: keySink.onKeyUp(125, controllerIndex); break; //charge gun
            case Input.Keys.Y: keySink.onKeyUp(174, controllerIndex); break;
            case Input.Keys.Z: keySink.onKeyUp(175, controllerIndex); break; //Cycle gun
            case Input.Keys.TAB: keySink.onKeyUp(178, controllerIndex); break;
            case Input.Keys.SPACE: keySink.onKeyUp(176, controllerIndex); break; //JUMP
            case Input.Keys.ENTER: keySink.onKeyUp(118, controllerIndex); break;
            case Input.Keys.DEL: keySink.onKeyUp(122, controllerIndex); break;
            case Input.Keys.PAGE_UP: keySink.onKeyUp(123, controllerIndex); break;
            case Input.Keys.PAGE_DOWN: keySink.onKeyUp(124, controllerIndex); break;

            case Input.Keys.NUM_0: keySink.onKeyUp(113, controllerIndex); break;
            case Input.Keys.NUM_1: keySink.onKeyUp(104, controllerIndex); break;
            case Input.Keys.NUM_2: keySink.onKeyUp(105, controllerIndex); break;
            case Input.Keys.NUM_3: keySink.onKeyUp(106, controllerIndex); break;
            case Input.Keys.NUM_4: keySink.onKeyUp(107, controllerIndex); break;
            case Input.Keys.NUM_5: keySink.onKeyUp(108, controllerIndex); break;
            case Input.Keys.NUM_6: keySink.onKeyUp(109, controllerIndex); break;
            case Input.Keys.NUM_7: keySink.onKeyUp(110, controllerIndex); break;
            case Input.Keys.NUM_8: keySink.onKeyUp(111, controllerIndex); break;
            case Input.Keys.NUM_9: keySink.onKeyUp(112, controllerIndex); break;

            case Input.Keys.UP: keySink.onKeyUp(114, controllerIndex); break;
            case Input.Keys.DOWN: keySink.onKeyUp(115, controllerIndex); break;
            case Input.Keys.LEFT: keySink.onKeyUp(116, controllerIndex); break;
            case Input.Keys.RIGHT: keySink.onKeyUp(117, controllerIndex); break;

            case Input.Keys.D: keySink.onKeyUp(153, controllerIndex); break;
            case Input.Keys.E: keySink.onKeyUp(154, controllerIndex); break;
            case Input.Keys.F: keySink.onKeyUp(155, controllerIndex); break; //THROW
            case Input.Keys.G: keySink.onKeyUp(156, controllerIndex); break;
            case Input.Keys.H: keySink.onKeyUp(157, controllerIndex); break;
            case Input.Keys.I: keySink.onKeyUp(158, controllerIndex); break;
            case Input.Keys.J: keySink.onKeyUp(159, controllerIndex); break;
            case Input.Keys.K: keySink.onKeyUp(160, controllerIndex); break;
            case Input.Keys.L: keySink.onKeyUp(161, controllerIndex); break;
            case Input.Keys.M: keySink.onKeyUp(162, controllerIndex); break;
            case Input.Keys.N: keySink.onKeyUp(163, controllerIndex); break;

            case Input.Keys.P: keySink.onKeyUp(165, controllerIndex); break;
            case Input.Keys.Q: keySink.onKeyUp(166, controllerIndex); break;
            case Input.Keys.R: keySink.onKeyUp(167, controllerIndex); break;
            case Input.Keys.S: keySink.onKeyUp(168, controllerIndex); break;
            case Input.Keys.T: keySink.onKeyUp(169, controllerIndex); break;
            case Input.Keys.U: keySink.onKeyUp(170, controllerIndex); break;
        }
    }

    public void onAxisMoved(Controller controller, int axis, float value, Integer deviceIndex) {
        // While active, the stick only updates the stored values that tick acts on. Otherwise the
        // raw axis goes to gamepadMapping, unless a keyboard remap is pending.
        if(active) setAxisValue(axis, value, deviceIndex);
        else {
            if (keyboardMapping.isRemapping()) return;
            gamepadMapping.onAxisMoved(controller, axis, value, deviceIndex);
        }
    }

    public void onButtonPressed(Controller controller, int idx, Integer deviceIndex) {
        if (active) {
            // Button A sends 118, the same code ENTER sends, so it acts like the Enter key; other
            // buttons do nothing while active.
            if (idx == ControllerButtons.buttonA) keySink.onKeyDown(118, deviceIndex);
        }else if (!keyboardMapping.isRemapping()) gamepadMapping.onButtonPressed(controller, idx, deviceIndex);
    }

    /**
     *
     * @param idx buttonID
     * @param deviceIndex index of the controller that sent the event
     */
    public void onButtonReleased(Controller controller, int idx, Integer deviceIndex) {
        // A pending gamepad remap gets the release first, whatever the active flag, so releasing
        // the button being bound is not also taken as A or Start.
        if (gamepadMapping.isRemapping()) {
            gamepadMapping.onButtonReleased(controller, idx, deviceIndex);
            return;
        }

        if (active) {
            if (idx == ControllerButtons.buttonA) keySink.onKeyUp(118, deviceIndex);
            if (idx == ControllerButtons.buttonStart) keySink.onBackPressed();
            return;
        }

        // Start always triggers back and never reaches gamepadMapping or a pending keyboard remap.
        if (idx == ControllerButtons.buttonStart) {
            keySink.onBackPressed();
            return;
        }

        // Releasing any other gamepad button aborts a keyboard remap.
        if (keyboardMapping.isRemapping()) {
            keyboardMapping.cancelRemap();
            return;
        }

        gamepadMapping.onButtonReleased(controller, idx, deviceIndex);
    }

    public void applyMapping(KeyValueMap data) {

    }

    public void storeMapping(KeyValueMap dst) {

    }

    public String getGamepadLabel(AG2Action action) {
        return gamepadMapping.getLabel(action);
    }

    public KeyValueMap getActionKeys() {
        return null;
    }

    public String getKeyboardLabel(AG2Action action) {
        return keyboardMapping.getLabel(action);
    }

    public KeyValueMap getGamepadMapping() {
        return null;
    }

    public boolean isAnyRemapping() {
        return gamepadMapping.isRemapping() || keyboardMapping.isRemapping();
    }

    /**
     * Runs on the physical key-down. During a keyboard remap, ESC or ENTER cancels it here and
     * other keys fall through. Keys with no keyboard binding use the fixed table in
     * releaseDefaultKey.
     */
    public void onKeyReleased(int keycode, int controllerIndex) {
        if(keyboardMapping.isRemapping()) {
            if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.ENTER){
                keyboardMapping.cancelRemap();
                return;
            }
            // the new binding is taken when the key goes up
        }
        // A pending gamepad remap swallows key-downs; the matching key-up in onKeyPressed cancels
        // it.
        if(gamepadMapping.isRemapping()) return;

        if (keyboardMapping.getMapping().get(keycode) == null) releaseDefaultKey(keycode, controllerIndex);
        else keyboardMapping.keyReleased(keycode, controllerIndex);
    }

    /**
     * Runs on the physical key-up.
     */
    public void onKeyPressed(int keycode, int controllerIndex) {
        if(keyboardMapping.isRemapping()) {
            if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.ENTER){
                keyboardMapping.cancelRemap();
                return;
            }
        }
        // Letting go of any key during a gamepad remap aborts it.
        if(gamepadMapping.isRemapping()){
            gamepadMapping.cancelRemap();
            return;
        }
        // ESC is checked before the binding lookup, so it always triggers back, even if bound to
        // an action.
        if (keycode == Input.Keys.ESCAPE){
            keySink.onBackPressed();
            return;
        }

        // While remapping, any key goes to keyboardMapping, which binds it.
        if (keyboardMapping.getMapping().get(keycode) == null && !keyboardMapping.isRemapping()) pressDefaultKey(keycode, controllerIndex);
        else keyboardMapping.keyPressed(keycode, controllerIndex);
    }

    public void resetGamepad() {
        gamepadMapping.resetToDefaults();
    }

    public void resetKeyboard() {
        keyboardMapping.resetToDefaults();
    }

    public void saveGamepadMapping() {
        gamepadMapping.saveMapping();
    }

    public void saveKeyboardMapping() {
        keyboardMapping.saveMapping();
    }

    public void setKeySink(GameManager keySink) {
        this.keySink = keySink;
    }

    /**
     * remapGamepad is set through InputRouter's selectPrimaryMode and selectSecondaryMode.
     */
    public void startRemap(AG2Action action, ActionSwitch actionSwitch) {
        (remapGamepad ? gamepadMapping : keyboardMapping).startRemap(action, actionSwitch);
    }


    public void cancelRemap() {
        // Both cancels run in full every time, whether or not that mapping was remapping.
        gamepadMapping.cancelRemap();
        keyboardMapping.cancelRemap();
    }
    public void tick(){
        if (active) {
            // holdFrames is raised before updateAxisKeys, which may set it to 31, so a newly
            // pushed direction fires in this same tick. After a repeat it restarts at 0, so a held
            // direction fires again on the 31st tick after, when the count first exceeds 30.
            holdFrames++;
            updateAxisKeys();

            // While a stick direction is held, send a down/up pair every 30 ticks,
            // like keyboard auto-repeat
            if (holdFrames > 30) {
                repeatAxisKeys();
                holdFrames = 0;
            }
        }
    }
    public final void repeatAxisKeys() {
        // The vertical direction takes priority over the horizontal one
        if (verticalKey != -999){
            // A down and an up are sent together, so each repeat is a full tap of the key.
            keySink.onKeyDown(verticalKey, controllerIndex);
            keySink.onKeyUp(verticalKey, controllerIndex);
        }else if (horizontalKey != -999){
            keySink.onKeyDown(horizontalKey, controllerIndex);
            keySink.onKeyUp(horizontalKey, controllerIndex);
        }
    }
}
