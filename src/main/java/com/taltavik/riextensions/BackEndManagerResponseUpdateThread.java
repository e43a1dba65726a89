/*
 * Polls in the background and asks GameContext to refetch server feedback once thresholdMinutes
 * have passed since the last reset, plus any headStartMs. The constructor seeds headStartMs from
 * the cached response's age, so an older cache fetches sooner. Failed fetches back off
 * exponentially up to maxRetryCount, then the clock resets and the full threshold applies again.
 * onServerResponse restarts the clock, pause and resumeUpdates park and wake the loop, and
 * requestStop ends it.
 */
package com.taltavik.riextensions;

import app.util.Utility2;

import app.config.AppInitConfig;

import app.core2.PlatformService2;

import org.json.JSONObject;

public class BackEndManagerResponseUpdateThread extends Thread {
    /**
     * Shared by all instances; the next resumeUpdates clears it and forces an immediate refetch.
     */
    public static boolean resumeRequested = false;
    public float thresholdMinutes;
    public int maxRetryCount;

    public long lastResetTime = 0;
    public long headStartMs = 0;

    public long checkIntervalMs;
    public long backoffBaseMs;
    public long backoffMaxMs;
    public long backoffDelayMs = 0;
    public long retryAfterTime = 0;
    public int retryCount = 0;

    public boolean stopRequested;
    public volatile boolean paused = false;
    public boolean failed = false;

    public BackEndManagerResponseUpdateThread(JSONObject res) {
        loadConfig();
        resetState("init");

        try {
            // Without a cached response, Integer.MAX_VALUE ms (about 35,791 minutes) puts the
            // first tick past the threshold; a response missing response_timestamp falls to the
            // catch and gets no head start.
            if(res == null)
                headStartMs = Integer.MAX_VALUE;
            else {
                long responseSavedTime = res.getLong("response_timestamp");
                // Example: with a 5 minute threshold and a response saved 3 minutes ago,
                // headStartMs is 180000, so the first fetch comes about 2 minutes after start.
                headStartMs = System.currentTimeMillis() - responseSavedTime; //Consider the cached response server sync time.
            }
        } catch (Exception e) {
            headStartMs = 0;
        }
        log("Started...head start ms is " + headStartMs);
    }

    public static void log(String text) {
        System.out.println("BackEndManagerResponseUpdateThread>>" + text);
    }

    public final long elapsedSinceReset() {
        return System.currentTimeMillis() - lastResetTime;
    }

    public final void loadConfig() {
        maxRetryCount = AppInitConfig.instance().getMaxRetries();
        checkIntervalMs = AppInitConfig.instance().getTickMs();
        backoffBaseMs = AppInitConfig.instance().getMinRetryThresholdMs();
        backoffMaxMs = AppInitConfig.instance().getMaxRetryThresholdMs();
        thresholdMinutes = AppInitConfig.instance().getRefetchThresholdInMins();
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void pause() {
        try {
            log("Paused");
            paused = true;
        } catch (Exception e) {
            failed = true;
        }
    }

    public void resumeUpdates() {
        if(resumeRequested){
            resumeRequested = false;
            // Example: a 5 minute threshold gives 300000 ms, so the next tick is already past it.
            headStartMs =  (long) (60 * thresholdMinutes * 1000);
            GameContext.skipDynamicConfig = true;
        }

        try {
            log("Resumed");
            paused = false;
            // The interrupt targets the long sleep that run enters while paused.
            this.interrupt();
        } catch (Exception e) {
            failed = true;
        }
    }

    public void onServerResponse() {
        log("Reset on Server response");
        resetState("refetch");
    }

    public final void resetState(String message) {
        headStartMs = 0;
        retryCount = 0;
        backoffDelayMs = 0;
        lastResetTime = System.currentTimeMillis();
        log("Reset " + message);
    }

    @Override
    public void run() {
        try {
            while (!failed && !stopRequested) {

                if(paused) {
                    log("Paused " + elapsedSinceReset());
                    PlatformService2.sleepThread(Integer.MAX_VALUE);
                }

                long elapsedTime = elapsedSinceReset() + headStartMs;
                float thresholdCounter = elapsedTime / (1000f * 60f);

                if (thresholdCounter >= thresholdMinutes) {

                    // While a backoff wait is pending nothing is fetched; once it expires
                    // retryAfterTime is cleared and the fetch runs on the following tick.
                    if (retryAfterTime != 0) {
                        if (System.currentTimeMillis() > retryAfterTime) {
                            retryAfterTime = 0;
                        }
                    } else {
                        log("Threshold Exceeded " + elapsedTime);

                        if(Utility2.isNetworkConnected()) {
                            boolean success = GameContext.refetchServerFeedback("responseUpdateThreadTimeout");

                            if (!success) {
                                retryCount++;

                                if (retryCount > maxRetryCount) {
                                    // Resetting moves lastResetTime to now, so the next try waits
                                    // a whole threshold.
                                    resetState("update");
                                    log("Failed, Retry Count Exceeded , Will Retry After " + thresholdMinutes + " mins");
                                } else {
                                    // Exponential backoff, capped at backoffMaxMs
                                    backoffDelayMs = Math.min((backoffBaseMs * (1L << retryCount)), backoffMaxMs);
                                    log("Failed, Retry Count " + retryCount + " , backOffDelay " + backoffDelayMs);
                                    retryAfterTime = System.currentTimeMillis() + backoffDelayMs;
                                }
                            } else {
                                log("Success " + elapsedTime);
                            }
                        }
                    }
                }

                PlatformService2.sleepThread((int) checkIntervalMs);
                backoffDelayMs = 0;
            }
        } catch (Exception e) {

        }
    }
}
