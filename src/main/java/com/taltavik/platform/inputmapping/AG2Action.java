package com.taltavik.platform.inputmapping;

/**
 * The player's actions that keys and gamepad buttons are bound to.
 */
public enum AG2Action {
    UP, DOWN, LEFT, RIGHT, SHOOT, JUMP, THROW, STOP_PLAYER, CHARGE_GUN, CYCLE_GUNS, PAUSE, SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3;

    /**
     * Reads an action name, with or without a leading "AG2Action."; null when it names none.
     */
    public static AG2Action parseAction(String text) {
        if (text == null) return null;
        // lastIndexOf gives -1 when there is no dot, so the +1 keeps the whole text;
        // "AG2Action.JUMP" and " jump" both give JUMP.
        String name = text.substring(text.lastIndexOf('.') + 1).trim();
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(name)) return action;
        }
        return null;
    }
}
