package app.callback;

/**
 * Receives the outcome of an asynchronous request, such as a push token lookup.
 */
public interface CallbackListener {
    /**
     * A call may pass no results at all, as CallbackInvoker does.
     */
    void onSuccess(String... results);

    void onFailure(String... results);
}
