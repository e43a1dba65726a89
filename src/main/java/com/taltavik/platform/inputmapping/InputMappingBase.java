package com.taltavik.platform.inputmapping;

import app.common.KeyValueMap;
import app.entities.ActionSwitch;
import com.badlogic.gdx.controllers.Controller;

/**
 * One device's bindings from inputs to actions; resolved actions go to the listener, the owning
 * PlayerInputMapper.
 */
public abstract class InputMappingBase {
    public InputActionListener listener;
    public int priority;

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
}
