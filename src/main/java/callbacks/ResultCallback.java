package callbacks;

/**
 * Receives the outcome of an asynchronous request: its results on success or failure, or a status
 * code. Each hook does nothing unless overridden.
 */
public abstract class ResultCallback {

    /**
     * Called with no arguments, results is an empty array, not null.
     */
    public void onSuccess(String... results) {
    }

    public void onFailure(String... results) {
    }

    public void onResult(int status) {
    }
}
