package com.taltavik.platform;

import com.badlogic.gdx.Input;

/**
 * What a gamepad input does, as the keyboard key that does the same under the default key
 * bindings (KeyboardMapping), so it reaches the game like that key.
 */
public enum Action {
    /**
     * No key; the input does nothing.
     */
    NO_ACTION(Input.Keys.UNKNOWN),
    MOVE_FORWARD(Input.Keys.RIGHT),
    MOVE_BACKWARD(Input.Keys.LEFT),
    LOOK_UPWARD(Input.Keys.UP),
    DUCK(Input.Keys.DOWN),
    JUMP(Input.Keys.SPACE),
    SELECT(Input.Keys.ENTER),
    FIRE(Input.Keys.A),
    SWITCHGUN(Input.Keys.Z),
    HUDMISSILE1(Input.Keys.F),
    /**
     * Change a keycode only together with the keyboard bindings, or the action reaches the game as
     * a different key.
     */
    HUDMISSILE2(Input.Keys.CONTROL_LEFT);

    public final int keycode;

    Action(int keycode) {
        this.keycode = keycode;
    }
}
