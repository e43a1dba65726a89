package analytics2;

/**
 * The interface Log listener.
 */
public interface LogListener {

    /**
     * On log.
     *
     * @param message the message
     */
    public void onLog(String message);
}
