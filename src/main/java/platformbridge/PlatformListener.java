package platformbridge;

/**
 * Shows the messages the platform layer asks the game to show.
 */
public interface PlatformListener {
    /**
     * Called once per message, with its title and body text.
     */
    void showMessage(String title, String message);
}
