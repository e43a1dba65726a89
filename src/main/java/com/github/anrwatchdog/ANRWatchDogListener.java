package com.github.anrwatchdog;

/**
 * Told about a stalled main thread: b once the stall passes the report time, d when it passes the
 * kill time.
 */
public interface ANRWatchDogListener {

    /**
     * timeoutMs is how long the tick has waited so far, not the configured time.
     */
    void b(long timeoutMs);

    void d(ANRError error);
}
