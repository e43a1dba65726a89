/*
 * Holds the keyboard bindings as a map from key code to AG2Action, in which each key has one
 * action and an action may have several keys. It turns mapped key events into pressAction and
 * releaseAction calls on the inherited listener. The constructor fills defaultMap, copies it into
 * keyboardMap and then calls the inherited loadMapping with keyboardMapPrefix. A remap is a
 * two-step state: startRemap records the action and callback, and the next key that reaches
 * keyPressed, a gamepad button, or ESC or ENTER ends it through cancelRemap.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.debug.DebugManager;
import app.entities.ActionSwitch;
import app.scene.MainScreen;

public class KeyboardMapping extends InputMappingBase {
    public static String keyboardMapPrefix = "keyboardMap_";
    public final KeyValueMap defaultMap;
    public static void resetStatic(){
    }
    public KeyValueMap keyboardMap;
    public boolean pendingSave = false;
    public boolean remapping;
    public AG2Action remapAction;
    public ActionSwitch remapCallback;

    public KeyboardMapping() {
        super();
        priority = 1;
        this.keyboardMap = new KeyValueMap();
        this.defaultMap = new KeyValueMap();
        // The defaults go into keyboardMap before loadMapping runs, so anything loadMapping puts
        // there is applied on top of them.
        setDefaultBindings();
        loadDefaults();
        loadMapping(keyboardMapPrefix);
    }

    @Override
    public void onAxisMoved(Controller controller, int axisCode, float value, Integer controllerIndex) {

    }


    @Override
    public void onButtonPressed(Controller controller, int idx, Integer deviceIndex) {
        // A gamepad button during a keyboard remap aborts it without binding anything.
        if(remapping){
            cancelRemap();
            return;
        }
    }

    @Override
    public void onButtonReleased(Controller controller, int idx, Integer deviceIndex) {
        if(remapping){
            cancelRemap();
            return;
        }
    }

    @Override
    public String getLabel(AG2Action action) {
        // The label lists every key bound to the action, named by Input.Keys.toString and joined
        // by commas with no spaces, in the map's key order; an unbound action gives the empty
        // string.
        if (!isActionBound(keyboardMap,action )) return "";
        ObjectList keys = getKeysForAction(keyboardMap, action);
        String res = "";
        for (int i = 0; i < keys.size(); i++) {
            if(i > 0) res += ",";
            res += Input.Keys.toString((Integer) keys.get(i));
        }

        return res;
    }

    @Override
    public KeyValueMap getMapping() {
        return keyboardMap;
    }

    /**
     *
     * @return whether the mapping is waiting for a key to bind to an action
     */
    @Override
    public boolean isRemapping() {
        return remapping;
    }

    /**
     * Called from PlayerInputMapper.onKeyReleased, which runs on the physical key-down; the owner
     * turns releaseAction into the game's key-down. Nothing is sent while a remap is pending.
     */
    @Override
    public void keyReleased(int keyCode, int controllerIndex) {
        if (remapping) return;
        if (keyboardMap.containsKey(keyCode)){
            AG2Action action = (AG2Action) keyboardMap.get(keyCode);
            listener.releaseAction(action, controllerIndex);
        }
    }

    /**
     * Called on the physical key-up through PlayerInputMapper.onKeyPressed, so a remap binds a key
     * when it is let go.
     */
    @Override
    public void keyPressed(int keyCode, int controllerIndex) {
        if(remapping){ //ESC or ENTER cancels the remap, any other key gets bound
            if(keyCode != Input.Keys.ESCAPE && keyCode != Input.Keys.ENTER) bindKey(keyCode, remapAction);
            // cancelRemap both finishes a completed bind and aborts a refused one; either way the
            // remap ends and the callback is updated.
            cancelRemap();
            return;
        }

        if (keyboardMap.containsKey(keyCode)){
            AG2Action action = (AG2Action) keyboardMap.get(keyCode);
            listener.pressAction(action, controllerIndex);
        }
    }

    @Override
    public void resetToDefaults() {
        // Clears first, so keys the user added that are absent from defaultMap are dropped,
        // leaving exactly the entries of defaultMap. Nothing is stored until saveMapping runs.
        keyboardMap.clear();
        for (AG2Action action: AG2Action.values()) {
            if (isActionBound(defaultMap, action)){
                ObjectList keys = getKeysForAction(defaultMap, action);
                for (int j = 0; j < keys.size(); j++) {
                    Integer key = (Integer) keys.get(j);
                    keyboardMap.put(key, action);
                }
            }
        }
    }

    @Override
    public void saveMapping() {
        writeBindings();
    }

    @Override
    public void startRemap(AG2Action action, ActionSwitch actionSwitch) {
        // The action's current keys are kept; bindKey later adds the new key to them.
        remapping = true;
        this.remapAction = action;
        this.remapCallback = actionSwitch;
    }

    @Override
    public void cancelRemap() {
        // Needs remapCallback from an earlier startRemap, because onUpdateState is called on it
        // every time. It also sets the shared PlayerInputMapper.active flag to true.
        remapping = false;
        remapAction = null;
        MainScreen.notifyMode();
        PlayerInputMapper.setActive(true);
        remapCallback.onUpdateState();
    }

    public final boolean isActionBound(KeyValueMap mapping, AG2Action action) {
        Object[] items = mapping.keys();
        for (int i = 0; i < items.length; i++) {
            Integer key = (Integer) items[i];
            if(mapping.get(key) == action){
                return true;
            }
        }
        return false;
    }

    public final ObjectList getKeysForAction(KeyValueMap mapping, AG2Action action) {
        ObjectList keys = new ObjectList();

        Object[] items = mapping.keys();
        for (int i = 0; i < items.length; i++) {
            Integer key = (Integer) items[i];
            if(mapping.get(key) == action){
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Adds the key to the action without removing the action's other keys. For example, with JUMP
     * on SPACE, binding W to JUMP leaves JUMP on both SPACE and W.
     */
    public void bindKey(int key, AG2Action action){
        DebugManager.logInfo("Mapping " + action + " to " + key);
        // The action that loses its key keeps only its other keys, and is unbound if it had none.
        AG2Action oldAction = (AG2Action) keyboardMap.get(key);
        if(oldAction != null){
            DebugManager.logInfo("Unmapping " + oldAction + " from " + key);
        }
        keyboardMap.put(key, action);
    }

    /**
     * Does the same copy as resetToDefaults but without clearing first, so entries for other keys
     * stay.
     */
    public final void loadDefaults() {
        for (AG2Action action: AG2Action.values()) {
            if (isActionBound(defaultMap, action)){
                ObjectList keys = getKeysForAction(defaultMap, action);
                for (int j = 0; j < keys.size(); j++) {
                    Integer key = (Integer) keys.get(j);
                    keyboardMap.put(key, action);
                }
            }
        }
    }

    public void setDefaultBindings(){
        // Only these ten actions get a default key; PAUSE, for one, has no keyboard binding after
        // a reset.
        defaultMap.put(Input.Keys.DOWN, AG2Action.DOWN);
        defaultMap.put(Input.Keys.UP, AG2Action.UP);
        defaultMap.put(Input.Keys.LEFT, AG2Action.LEFT);
        defaultMap.put(Input.Keys.RIGHT, AG2Action.RIGHT);

        defaultMap.put(Input.Keys.A, AG2Action.SHOOT);
        defaultMap.put(Input.Keys.SPACE, AG2Action.JUMP);
        defaultMap.put(Input.Keys.F, AG2Action.THROW);
        defaultMap.put(Input.Keys.SHIFT_LEFT, AG2Action.STOP_PLAYER);
        defaultMap.put(Input.Keys.CONTROL_LEFT, AG2Action.CHARGE_GUN);
        defaultMap.put(Input.Keys.Z, AG2Action.CYCLE_GUNS);
    }
    /**
     * Writes one entry per action, named keyboardMapPrefix plus the action name. The value is
     * comma-joined keycodes, or the literal "null" when unbound.
     */
    public final void writeBindings() {
        // Example: with JUMP bound only to SPACE, the value 62 (Input.Keys.SPACE) is written under
        // "keyboardMap_JUMP".
        for (int i = 0; i < AG2Action.values().length; i++) {
            AG2Action action = AG2Action.values()[i];
            if (isActionBound(keyboardMap, action)) {
                ObjectList keys = getKeysForAction(keyboardMap, action);
                String value = "";
                for (int j = 0; j < keys.size(); j++) {
                    if (j > 0) value += ",";
                    value += keys.get(j);
                }
                PrefsStore.putString(keyboardMapPrefix + AG2Action.values()[i], value);
            } else PrefsStore.putString(keyboardMapPrefix + AG2Action.values()[i], "null");
        }
    }

}
