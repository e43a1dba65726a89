/*
 * Routes gamepad and keyboard events to one PlayerInputMapper per player index, and passes the
 * settings screen's calls to the mapper at index 1. The constructor creates that index-1 mapper,
 * fed into the given GameManager. Each controller gets an index on its first button press, and
 * only after that are its axis moves and button releases forwarded. Keyboard events go to the
 * mapper chosen by activeIndex, or to index 1 while it is -1. The state methods let a caller stage
 * a saved binding map and later copy it into the live keyboard or gamepad map.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.entities.ActionSwitch;

public class InputRouter {
    public int activeIndex;
    /**
     * Player index (Integer) to PlayerInputMapper; index 1 is put there by the constructor.
     */
    public KeyValueMap controllers;
    /**
     * Controller to its assigned player index, filled only by onButtonPressed; nothing in this
     * class removes entries.
     */
    public KeyValueMap controllerIndices = new KeyValueMap();

    public InputRouter(GameManager gameManager){
        this.controllers = new KeyValueMap();
        PlayerInputMapper root = new PlayerInputMapper();
        root.setKeySink(gameManager);
        this.controllers.put(1, root);
        activeIndex = -1;
    }
    public void onAxisMoved(Controller controller, int axisCode, float value) {
        Integer controllerIndex = (Integer) controllerIndices.get(controller);
        if (controllerIndex != null){
            ((PlayerInputMapper) controllers.get(controllerIndex)).onAxisMoved(controller, axisCode, value, controllerIndex);
        }
    }
    public void onButtonPressed(Controller controller, int buttonCode) {
        Integer controllerIndex = (Integer) controllerIndices.get(controller);
        if (controllerIndex != null){
            ((PlayerInputMapper) controllers.get(controllerIndex)).onButtonPressed(controller, buttonCode, controllerIndex);
        }else {
            // The new index is size()+1 before the put, which equals size() after it, so the
            // size() calls that follow all read back this controller's index. For example, the
            // first controller gets 1 and shares the constructor's mapper. The second gets 2 and,
            // finding no mapper there, gets a new one fed into GameGDX.instance.gameManager.
            controllerIndices.put(controller, (controllerIndices.size() + 1));

            PlayerInputMapper mapper = (PlayerInputMapper) controllers.get(controllerIndices.size());
            if (mapper == null) {
                controllers.put(controllerIndices.size(), new PlayerInputMapper());
                mapper = (PlayerInputMapper) controllers.get(controllerIndices.size());
                mapper.setKeySink(GameGDX.instance.gameManager);
            }

            // The press that registers the controller is also forwarded, so it is not lost.
            mapper.onButtonPressed(controller, buttonCode, controllerIndices.size());
        }
    }
    public void onButtonReleased(Controller controller, int buttonCode) {
        Integer controllerIndex = (Integer) controllerIndices.get(controller);
        if (controllerIndex != null){
            ((PlayerInputMapper) controllers.get(controllerIndex)).onButtonReleased(controller, buttonCode, controllerIndex);
        }
    }

    /**
     * This and every settings call below go to the mapper at index 1, whichever controller is in
     * use.
     */
    public void applyMapping(KeyValueMap gamepadMap) {
        ((PlayerInputMapper) controllers.get(1)).applyMapping(gamepadMap);
    }

    public void storeMapping(KeyValueMap dst) {
        ((PlayerInputMapper) controllers.get(1)).storeMapping(dst);
    }

    public String getGamepadBinding(AG2Action action) { return ((PlayerInputMapper) controllers.get(1)).getGamepadLabel(action);}

    public KeyValueMap getActionKeys() { return ((PlayerInputMapper) controllers.get(1)).getActionKeys(); }

    public String getKeyboardBinding(AG2Action action) { return ((PlayerInputMapper) controllers.get(1)).getKeyboardLabel(action); }

    public KeyValueMap getGamepadMapping() { return ((PlayerInputMapper) controllers.get(1)).getGamepadMapping(); }

    public boolean isAnyRemapping() {
        return ((PlayerInputMapper) controllers.get(1)).isAnyRemapping();
    }

    // The mapper's onKeyReleased takes the key going down and sends the game's key-down;
    // onKeyPressed takes it going up.
    public void keyDown(int keyCode){
        int deviceIndex = activeIndex;
        if(deviceIndex == -1) deviceIndex = 1; // the main gamepad or keyboard
        ((PlayerInputMapper) controllers.get(deviceIndex)).onKeyReleased(keyCode, deviceIndex);
    }
    public void keyUp( int keyCode) {
        int deviceIndex = activeIndex;
        if(deviceIndex == -1) deviceIndex = 1; // the main gamepad or keyboard
        ((PlayerInputMapper) controllers.get(deviceIndex)).onKeyPressed(keyCode, deviceIndex);
    }

    public void resetGamepad() {
        ((PlayerInputMapper) controllers.get(1)).resetGamepad();
    }

    public void resetKeyboard() {
        ((PlayerInputMapper) controllers.get(1)).resetKeyboard();
    }

    public void saveGamepadMapping() {
        ((PlayerInputMapper) controllers.get(1)).saveGamepadMapping();
    }

    public void saveKeyboardMapping() {
        ((PlayerInputMapper) controllers.get(1)).saveKeyboardMapping();
    }

    public void startRemap(AG2Action action, ActionSwitch actionSwitch) {
        ((PlayerInputMapper) controllers.get(1)).startRemap(action, actionSwitch);
    }

    public void cancelRemap() {
        ((PlayerInputMapper) controllers.get(1)).cancelRemap();
    }

    public boolean isActive() {
        return isAnyRemapping();
    }

    public void deactivate() {
        cancelRemap();
    }

    /** The settings screen's modes: primary (1) remaps the keyboard, secondary (2) the gamepad. */
    public void selectPrimaryMode() {
        ((PlayerInputMapper) controllers.get(1)).remapGamepad = false;
    }

    public void selectSecondaryMode() {
        ((PlayerInputMapper) controllers.get(1)).remapGamepad = true;
    }

    /** The live gamepad bindings (code to action); the settings screen keeps a copy to undo. */
    public KeyValueMap getBackgroundState() {
        return ((PlayerInputMapper) controllers.get(1)).gamepadMapping.getMapping();
    }

    /** The live keyboard bindings. */
    public KeyValueMap getForegroundState() {
        // KeyboardMapping.getMapping returns its keyboardMap field itself, so changes to this map
        // change the live keyboard bindings.
        return ((PlayerInputMapper) controllers.get(1)).keyboardMapping.getMapping();
    }

    /**
     * Staged maps used by applyBackgroundState and applyForegroundState. They stay set after
     * applying, so a second apply copies the same map again; while null, apply does nothing.
     */
    public KeyValueMap pendingBackgroundState, pendingForegroundState;

    public void setBackgroundState(KeyValueMap state) {
        pendingBackgroundState = state;
    }

    public void setForegroundState(KeyValueMap state) {
        pendingForegroundState = state;
    }

    public void applyBackgroundState() {
        replaceBindings(getBackgroundState(), pendingBackgroundState);
    }

    public void applyForegroundState() {
        replaceBindings(getForegroundState(), pendingForegroundState);
    }

    private static void replaceBindings(KeyValueMap live, KeyValueMap saved) {
        if (saved == null) return;
        // Clears before copying, so saved must be a different object from live; passing the live
        // map itself would leave it empty. Keys present in live but absent from saved are dropped.
        live.clear();
        for (Object key : saved.keys()) live.put(key, saved.get(key));
    }

    /**
     * Ticks the mapper of every registered controller
     */
    public void tickAll(){
        // Each mapper's tick acts only while the shared static PlayerInputMapper.active is true.
        ObjectCursor i = controllers.keyIterator();
        while (i.next()){
            Integer controllerIndex = (Integer) i.current();
            ((PlayerInputMapper) controllers.get(controllerIndex)).tick();
        }
    }
}
