package app.device;

import iap2.IapManager;
import services.AppLifecycle;

/**
 * Forwards the start hook to IapManager; the stop hook does nothing.
 */
public class LifecycleHook extends AppLifecycle {
    @Override
    public void onAppStart() {
        // Only the start hook triggers in-app purchase setup.
        IapManager.initialize();
    }

    @Override
    public void onAppStop() {
    }
}
