package ads;

/**
 * Receives the verdict of AdManager.checkNetworkAndSpots.
 */
public interface NetworkCheckCallback {
    /**
     * One boolean carries the whole verdict; there is no separate failure callback.
     */
    void onResult(boolean result);
}
