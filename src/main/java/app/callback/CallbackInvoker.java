package app.callback;

/**
 * Runs a queued callback, such as the first timed event of a music track when it starts.
 */
public class CallbackInvoker {
    public static void invoke(Object callback) {
        // A listener gets onSuccess with no results; other types, null included, are ignored.
        if (callback instanceof Runnable) ((Runnable) callback).run();
        else if (callback instanceof CallbackListener) ((CallbackListener) callback).onSuccess();
    }
}
