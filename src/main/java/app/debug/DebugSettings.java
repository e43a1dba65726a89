package app.debug;

/**
 * While inputDisabled is set, gameplay hands no touch or key input to the player's controls.
 */
public class DebugSettings {
    /**
     * Static, so it stays set across screens until cleared.
     */
    public static boolean inputDisabled;
}
