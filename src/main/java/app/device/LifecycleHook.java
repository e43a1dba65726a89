package app.device;

import iap.IapManager;
import services.AppLifecycle;

/**
 * Forwards the start hook to IapManager; the stop hook does nothing.
 */
public class LifecycleHook extends AppLifecycle {
    @Override
    public void onAppStart() {
        // Only the start hook triggers in-app purchase setup.
        IapManager.onStart();
    }

    @Override
    public void onAppStop() {
    }
}
