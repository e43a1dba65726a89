package com.taltavik.platform.inputmapping;

/**
 * The player's input actions that keyboard and gamepad mappings bind keys to.
 */
public enum AG2Action {
    UP, DOWN, LEFT, RIGHT, SHOOT, JUMP, THROW, STOP_PLAYER, CHARGE_GUN, CYCLE_GUNS,
    SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3, PAUSE;

    /**
     * The action whose name ends the given text (for example "AG2Action.JUMP"), or null.
     */
    public static AG2Action parseAction(String text) {
        if (text != null) {
            for (AG2Action action : values()) {
                if (text.endsWith(action.name())) {
                    return action;
                }
            }
        }
        return null;
    }
}
