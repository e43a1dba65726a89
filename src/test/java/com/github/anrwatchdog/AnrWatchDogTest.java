package com.github.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import app.config.AppInitConfig;
import app.util.Utility2;
import com.taltavik.riextensions.GameContext;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import testsupport.GameStart;

/** A main thread that stops answering is reported, and past the kill time the game ends itself and remembers why. */
@RunWith(RobolectricTestRunner.class)
public class AnrWatchDogTest {
    @Before
    public void start() {
        GameStart.begin();
        ShadowLog.clear();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void stopWatchDogs() {
        // Watchdog threads outlive the test, so they are stopped by name before the next test
        // starts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().contains("ANR-WatchDog") || thread.getName().equals("RIAnrWatchDog")) thread.interrupt();
        }
    }

    /** The app-init config sets the watchdog up; the main thread (this one) then stalls for the given time. */
    static void stallWith(String anrConfig, long stallMs) throws Exception {
        // Every config value is given as a string.
        AppInitConfig.instance().rawConfig = new JSONObject().put("anr_watchdog_config", new JSONObject(anrConfig));
        AppInitConfig.instance().applyConfig();
        GameContext.startAnrWatchDog();
        // The main looper is not idled meanwhile; the Android clock moves on with the wall clock.
        for (long ms = 0; ms < stallMs; ms += 50) {
            // The 50 ms steps keep SystemClock in line with the real sleep, so both watchdog
            // timers see the same stall.
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
    }

    static boolean logged(String tag, String start) {
        // Crash reports carry their text in the throwable's message, other logs in msg.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> (log.throwable != null ? log.throwable.getMessage() : log.msg).startsWith(start));
    }

    @Test
    public void aStallPastTheKillTimeIsReportedAndEndsTheGame() throws Exception {
        // Reports at 200 and kills at 400. A 1500 ms stall passes both.
        stallWith("{\"anr_report_time\":\"200\",\"anr_kill_time\":\"400\",\"logCrashFromStorage\":\"true\",\"allowLoggingBeforeDie\":\"true\"}", 1500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The kill time "400" is stored as the crash marker.
        assertEquals("400", Utility2.getExtensionString("anrCrashed", "na"));
        assertTrue(logged("FirebaseCrashlytics", "App Not Responding for 200 seconds Killing in 400"));
        assertTrue(logged("FirebaseAnalytics", "event anrDetectedForCrash") && logged("FirebaseAnalytics", "event anrCrashConfirmed"));
        // the next start confirms the crash once
        GameStart game = GameStart.launch(1);
        try {
            // The next launch logs the stored crash with crash_time=400 and resets the marker to
            // "na", so the crash is confirmed only once.
            assertTrue(game.framesUntil(() -> logged("FirebaseAnalytics", "event anrCrashConfirmedFromStorage Bundle[{crash_time=400}]"), 300));
            assertEquals("na", Utility2.getExtensionString("anrCrashed", "na"));
        } finally {
            game.stop();
        }
    }

    @Test
    public void aStallWatchedInTheMessageQueueIsReportedOnceWithoutAKillTime() throws Exception {
        // With no kill time, nothing is killed and no marker is stored.
        stallWith("{\"anr_report_time\":\"200\",\"watchInMessageQueue\":\"true\"}", 1000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("na", Utility2.getExtensionString("anrCrashed", "na"));
        // The trailing space keeps "anrDetectedForCrash" out of the count.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event anrDetected ")).count());
    }
}
