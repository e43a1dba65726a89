package services;

/**
 * Told when the extension services are ready and of each store link the user opens.
 */
public abstract class EventListener {

    public abstract void onReady();

    /**
     * Called once for each store link the user opens.
     */
    public abstract void onEvent(String event);
}
