package R;

/**
 * Single-method receiver for a string result.
 */
public interface ResponseCallback {
    public void handle(String value);
}
