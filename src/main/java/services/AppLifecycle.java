package services;

/**
 * Hooks run when the extension services start (onAppStart) and when they are reset for a new
 * activity (onAppStop).
 */
public abstract class AppLifecycle {

    public abstract void onAppStart();

    /**
     * Runs on each reset for a new activity, so it may run repeatedly.
     */
    public abstract void onAppStop();
}
