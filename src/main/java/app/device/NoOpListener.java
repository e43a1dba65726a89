package app.device;

import services.EventListener;

/**
 * Listener that discards all callbacks.
 */
public class NoOpListener extends EventListener {
    /**
     * Both callbacks intentionally ignore their input.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onEvent(String event) {
    }
}
