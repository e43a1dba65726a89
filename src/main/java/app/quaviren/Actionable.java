/*
 * Exposes a level, an id, an advance step and a bundle-ready callback.
 */
package app.quaviren;

public interface Actionable {
    int getLevel();

    void advance();

    int getId();

    void onBundleReady();
}
