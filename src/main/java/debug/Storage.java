package debug;

/**
 * Stored debug switches: with debugGuiDisabled set, builds other than debug builds hide the debug
 * menu.
 */
public class Storage {
    /**
     * Starts false, as any static boolean does, until stored settings set it.
     */
    public static boolean debugGuiDisabled;
}
