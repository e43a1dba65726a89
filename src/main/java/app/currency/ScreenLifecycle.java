/*
 * Hooks for a screen being shown, hidden and released.
 */
package app.currency;

public interface ScreenLifecycle {
    void onShow();

    void onHide();

    void onRelease();
}
