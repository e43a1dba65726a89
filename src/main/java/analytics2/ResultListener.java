package analytics2;

/**
 * The interface Result listener.
 */
public interface ResultListener {
    /**
     * On result.
     *
     * @param result the result
     */
    public void onResult(String result);
}
