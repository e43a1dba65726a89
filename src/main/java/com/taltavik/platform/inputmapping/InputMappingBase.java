package com.taltavik.platform.inputmapping;

import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.entities.ActionSwitch;
import com.badlogic.gdx.controllers.Controller;

/**
 * One device's bindings from inputs to actions; resolved actions go to the listener, the owning
 * PlayerInputMapper.
 */
public abstract class InputMappingBase {
    public InputActionListener listener;
    public int priority;

    /**
     * The owner is stored as the listener and receives every action this mapping resolves.
     */
    public void setOwner(PlayerInputMapper owner) {
        this.listener = owner;
    }

    public abstract void onAxisMoved(Controller controller, int axisCode, float value, Integer controllerIndex);

    public abstract void onButtonPressed(Controller controller, int buttonCode, Integer controllerIndex);

    public abstract void onButtonReleased(Controller controller, int buttonCode, Integer controllerIndex);

    public abstract void keyPressed(int keyCode, int controllerIndex);

    public abstract void keyReleased(int keyCode, int controllerIndex);

    public abstract String getLabel(AG2Action action);

    public abstract KeyValueMap getMapping();

    public abstract boolean isRemapping();

    public abstract void startRemap(AG2Action action, ActionSwitch actionSwitch);

    public abstract void cancelRemap();

    public abstract void resetToDefaults();

    public abstract void saveMapping();

    /**
     * Puts back the bindings that saveMapping wrote under prefix plus each action, if it wrote
     * any: comma-joined codes, or "null" for an unbound action.
     */
    public void loadMapping(String prefix) {
        // UP's entry is the probe: without it nothing was saved, and the current bindings stay
        // untouched.
        if (PrefsStore.getString(prefix + AG2Action.UP, null) == null) return;
        // Cleared only once saved data exists; actions stored as "null" then end up unbound.
        getMapping().clear();
        for (AG2Action action : AG2Action.values()) {
            String codes = PrefsStore.getString(prefix + action, "null");
            // A non-numeric code makes parseInt throw. A code listed under two actions ends up
            // with the later one in values() order.
            if (!codes.equals("null")) for (String code : codes.split(",")) getMapping().put(Integer.parseInt(code), action);
        }
    }
}
