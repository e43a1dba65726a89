package app.core2;

/**
 * A shown dialog or request that its opener can close.
 */
public interface ActionHandler {
    void dismiss();
}
