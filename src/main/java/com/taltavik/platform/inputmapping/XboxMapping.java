package com.taltavik.platform.inputmapping;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.entities.ActionSwitch;
import app.scene.MainScreen;
import com.badlogic.gdx.controllers.Controller;

/**
 * Gamepad side of remapping: gamepadMap goes from a button code, or an AxisInput id for a stick
 * direction or trigger, to an AG2Action. A remap binds the next button released or axis pushed.
 */
public class XboxMapping extends InputMappingBase {
    /**
     * Stick directions and triggers, bound like buttons under ids from 1000 up.
     */
    public enum AxisInput {
        LS_UP, LS_DOWN, LS_LEFT, LS_RIGHT, LT, RT;

        public int getId() {
            // Ids start at 1000 to stay clear of button codes: LS_UP is 1000 and RT is 1005.
            // getLabel relies on the same split.
            return 1000 + ordinal();
        }

        public static int getID(String name) {
            for (AxisInput input : values()) {
                if (input.name().equals(name)) return input.getId();
            }
            // -1 when no name matches; the match is case-sensitive, unlike parseAction.
            return -1;
        }

        /**
         * The input that axisCode pushed past half way gives, or null.
         */
        public static AxisInput of(int axisCode, float value) {
            // The threshold is strict, so exactly 0.5 counts as centred. Negative Y gives up, and
            // triggers only count positive values.
            if (axisCode == ControllerButtons.axisLeftY && Math.abs(value) > 0.5f) return value < 0 ? LS_UP : LS_DOWN;
            if (axisCode == ControllerButtons.axisLeftX && Math.abs(value) > 0.5f) return value < 0 ? LS_LEFT : LS_RIGHT;
            if (axisCode == ControllerButtons.triggerLeft && value > 0.5f) return LT;
            if (axisCode == ControllerButtons.triggerRight && value > 0.5f) return RT;
            return null;
        }
    }

    public static String gamepadMapPrefix = "gamepadMap_";
    public final KeyValueMap defaultMap = new KeyValueMap();
    public KeyValueMap gamepadMap = new KeyValueMap();
    public KeyValueMap heldAxes = new KeyValueMap();
    public boolean remapping;
    public AG2Action remapAction;
    public ActionSwitch remapCallback;

    public XboxMapping() {
        priority = 2;
        defaultMap.put(ControllerButtons.dpadUp, AG2Action.UP);
        defaultMap.put(ControllerButtons.dpadDown, AG2Action.DOWN);
        defaultMap.put(ControllerButtons.dpadLeft, AG2Action.LEFT);
        defaultMap.put(ControllerButtons.dpadRight, AG2Action.RIGHT);
        defaultMap.put(AxisInput.LS_UP.getId(), AG2Action.UP);
        defaultMap.put(AxisInput.LS_DOWN.getId(), AG2Action.DOWN);
        defaultMap.put(AxisInput.LS_LEFT.getId(), AG2Action.LEFT);
        defaultMap.put(AxisInput.LS_RIGHT.getId(), AG2Action.RIGHT);
        defaultMap.put(ControllerButtons.buttonX, AG2Action.SHOOT);
        defaultMap.put(ControllerButtons.buttonA, AG2Action.JUMP);
        defaultMap.put(ControllerButtons.buttonB, AG2Action.THROW);
        defaultMap.put(ControllerButtons.buttonLB, AG2Action.STOP_PLAYER);
        defaultMap.put(ControllerButtons.buttonRB, AG2Action.CHARGE_GUN);
        defaultMap.put(ControllerButtons.buttonY, AG2Action.CYCLE_GUNS);
        // Defaults come first, then any saved bindings replace them.
        resetToDefaults();
        loadMapping(gamepadMapPrefix);
    }

    /**
     * A pushed stick direction or trigger presses its action once; going back releases it. As in
     * KeyboardMapping, the listener's releaseAction sends the game's key-down and pressAction its
     * key-up.
     */
    @Override
    public void onAxisMoved(Controller controller, int axisCode, float value, Integer controllerIndex) {
        AxisInput input = AxisInput.of(axisCode, value);
        // heldAxes keeps the direction each axis is currently pushed past the threshold, so each
        // crossing fires once rather than on every axis event.
        AxisInput held = (AxisInput) heldAxes.get(axisCode);
        // The state is unchanged, including still centred, so there is nothing to send.
        if (input == held) return;
        // The old direction is ended first, so flipping the stick from left to right ends LEFT
        // before starting RIGHT.
        if (held != null && gamepadMap.containsKey(held.getId())) {
            listener.pressAction((AG2Action) gamepadMap.get(held.getId()), controllerIndex);
        }
        if (input == null) {
            heldAxes.remove(axisCode);
            return;
        }
        heldAxes.put(axisCode, input);
        // During a remap the push binds and ends the remap; it is not sent to the listener.
        if (remapping) {
            bind(input.getId());
            cancelRemap();
        } else if (gamepadMap.containsKey(input.getId())) {
            listener.releaseAction((AG2Action) gamepadMap.get(input.getId()), controllerIndex);
        }
    }

    @Override
    public void onButtonPressed(Controller controller, int buttonCode, Integer controllerIndex) {
        // Presses are ignored while remapping, so the button picked for a remap does not also fire
        // its old action.
        if (!remapping && gamepadMap.containsKey(buttonCode)) {
            listener.releaseAction((AG2Action) gamepadMap.get(buttonCode), controllerIndex);
        }
    }

    @Override
    public void onButtonReleased(Controller controller, int buttonCode, Integer controllerIndex) {
        // The released button takes the action, and cancelRemap then ends remapping and notifies.
        if (remapping) {
            bind(buttonCode);
            cancelRemap();
        } else if (gamepadMap.containsKey(buttonCode)) {
            listener.pressAction((AG2Action) gamepadMap.get(buttonCode), controllerIndex);
        }
    }

    /**
     * Keyboard events do not apply to a gamepad mapping.
     */
    @Override
    public void keyPressed(int keyCode, int controllerIndex) {
    }

    @Override
    public void keyReleased(int keyCode, int controllerIndex) {
    }

    /**
     * The bound inputs' names joined with commas, e.g. "A,LS_UP"; "" when unbound.
     */
    @Override
    public String getLabel(AG2Action action) {
        String label = "";
        for (Object code : getCodes(gamepadMap, action).items.toArray()) {
            int id = (Integer) code;
            // Codes from 1000 up are AxisInput ids, so 1002 gives LS_LEFT.
            String name = id >= 1000 ? AxisInput.values()[id - 1000].name() : ControllerButtons.buttonNameFromCode(id);
            // Button codes with no name are left out of the label.
            if (name == null) continue;
            label += (label.isEmpty() ? "" : ",") + name;
        }
        return label;
    }

    /**
     * Reverse lookup: every code bound to action, in the map's key order; an empty list when there
     * are none.
     */
    public final ObjectList getCodes(KeyValueMap mapping, AG2Action action) {
        ObjectList codes = new ObjectList();
        for (Object code : mapping.keys()) {
            if (mapping.get(code) == action) codes.add(code);
        }
        return codes;
    }

    /**
     * Binds action to code; the code's earlier action loses it.
     */
    public void bind(int code) {
        // put replaces only this code's action. Other codes bound to remapAction keep it, so an
        // action can gather several inputs.
        gamepadMap.put(code, remapAction);
    }

    @Override
    public KeyValueMap getMapping() {
        return gamepadMap;
    }

    @Override
    public boolean isRemapping() {
        return remapping;
    }

    @Override
    public void startRemap(AG2Action action, ActionSwitch actionSwitch) {
        // Remapping ends only through cancelRemap, which runs after the next binding input.
        remapping = true;
        remapAction = action;
        remapCallback = actionSwitch;
    }

    @Override
    public void cancelRemap() {
        // This guard keeps a repeated call from notifying the screen and callback twice.
        if (!remapping) return;
        remapping = false;
        remapAction = null;
        MainScreen.notifyMode();
        PlayerInputMapper.setActive(true);
        if (remapCallback != null) remapCallback.onUpdateState();
    }

    @Override
    public void resetToDefaults() {
        // Cleared first, so bindings that are not in defaultMap disappear.
        gamepadMap.clear();
        for (Object code : defaultMap.keys()) {
            gamepadMap.put(code, defaultMap.get(code));
        }
    }

    /**
     * One entry per action, named gamepadMapPrefix plus the action: comma-joined codes or "null".
     */
    @Override
    public void saveMapping() {
        // Writing "null" for unbound actions still stores UP's entry, which loadMapping checks to
        // know that a save exists.
        for (AG2Action action : AG2Action.values()) {
            Object[] codes = getCodes(gamepadMap, action).items.toArray();
            String value = "";
            // For example, codes 0 and 1000 give "0,1000".
            for (int i = 0; i < codes.length; i++) value += (i > 0 ? "," : "") + codes[i];
            PrefsStore.putString(gamepadMapPrefix + action, codes.length > 0 ? value : "null");
        }
    }
}
