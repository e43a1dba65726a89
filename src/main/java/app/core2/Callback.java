/*
 * Declares a single no-argument hook to call when something finishes.
 */
package app.core2;

public interface Callback {
    public void onFinished();
}
