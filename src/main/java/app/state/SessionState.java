package app.state;

/**
 * The state of the current play session; GameplayScreen clears it when the session ends.
 */
public class SessionState {
    /**
     * Starts as null, and nothing in this class creates or clears it.
     */
    public static SessionState instance;
}
