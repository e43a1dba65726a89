package listeners;

/**
 * Told the result of an audio focus request (AudioManager.AUDIOFOCUS_REQUEST_GRANTED is 1).
 */
public interface AudioFocusListener {
    /**
     * Any result other than 1 means focus was not granted at once.
     */
    void onFocusResult(int result);
}
