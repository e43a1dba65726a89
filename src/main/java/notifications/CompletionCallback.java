package notifications;

// Interface to send back a callback
public interface CompletionCallback {
    /**
     * Called once when the work finishes, whether it succeeded or failed.
     */
    void onComplete();
}
