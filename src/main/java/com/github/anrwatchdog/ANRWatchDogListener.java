/*
 * The long argument is the stall measured so far, in milliseconds.
 */
package com.github.anrwatchdog;

/**
 * Told about a stalled main thread: onAnrDetected once the stall passes the report time,
 * onAppNotResponding when it passes the kill time.
 */
public interface ANRWatchDogListener {

    void onAnrDetected(long timeoutMs);

    void onAppNotResponding(ANRError error);
}
