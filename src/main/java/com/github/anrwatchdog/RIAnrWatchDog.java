/*
 * A daemon thread that starts itself in its constructor and reads both thresholds once from
 * AppInitConfig. While no tick is pending it posts one; the main thread clears postedAt when it
 * runs the tick. Every TICK_MS the thread measures how long the pending tick has waited.
 * Interrupting the thread, or reaching the kill step, ends the loop.
 */
package com.github.anrwatchdog;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.config.AppInitConfig;
import com.taltavik.riextensions.GameContext;

/**
 * Watches the main thread's message queue: it posts a tick there and measures how long the tick
 * waits. Past the report time it tells GameContext's intercept listener once; past the kill time it
 * hands the ANR listener an ANRError and stops. A time of -1 turns that step off.
 */
public class RIAnrWatchDog extends Thread {
    public static final int TICK_MS = 100;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by both the watchdog and the main thread; volatile makes each thread see the other's
     * writes. 0 means no tick is pending.
     */
    public volatile long postedAt;

    public RIAnrWatchDog() {
        super("RIAnrWatchDog");
        setDaemon(true);
        // The thread runs as soon as it is constructed, so AppInitConfig must be ready before the
        // constructor is called.
        start();
    }

    @Override
    public void run() {
        int reportTime = AppInitConfig.instance().anrReportTime;
        int killTime = AppInitConfig.instance().anrKillTime;
        while (!isInterrupted()) {
            // A tick is only reposted once the last one has run, so at most one is ever pending.
            if (postedAt == 0) {
                postedAt = SystemClock.uptimeMillis();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        postedAt = 0;
                    }
                });
            }
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            long start = postedAt;
            // uptimeMillis stops during deep sleep, so sleep time does not count as a stall. With
            // reportTime 2000 and the main thread blocked, waited grows by about 100 each pass and
            // reaches the report step after about twenty passes.
            long waited = start == 0 ? 0 : SystemClock.uptimeMillis() - start;
            if (reportTime > -1 && waited >= reportTime && GameContext.anrInterceptListener != null) {
                GameContext.anrInterceptListener.onAnrDetected(waited);
                // Clearing the listener makes this report fire once for the whole life of the
                // thread.
                GameContext.anrInterceptListener = null;
            }
            if (killTime > -1 && waited >= killTime && GameContext.anrListener != null) {
                GameContext.anrListener.onAppNotResponding(ANRError.NewMainOnly(waited));
                // Returning ends the watchdog, so the kill step fires at most once.
                return;
            }
        }
    }
}
