package listeners;

/**
 * Lifecycle callbacks for the objects registered in GameContext.listeners: GameContext passes each
 * activity event of the host on to every one of them.
 */
public interface AdListener {
    void onStart();

    void onStop();

    /**
     * The data argument is passed through untyped; each listener decides what it expects there.
     */
    void onPause(Object data);

    void onResume(Object data);

    void onExit(Object data);

    void onFocusChanged(boolean hasFocus, String reason);

    void onBackKey(Object data);

    void onActivityResult(int requestCode, int resultCode, Object data);
}
