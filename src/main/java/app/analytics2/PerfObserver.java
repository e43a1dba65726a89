/*
 * Watches the app for performance problems and reports them. Memory use and thermal headroom are
 * sampled on a single background thread, and main-thread stalls (ANRs) are detected either by
 * UiThreadMonitor, which times marker tasks posted on each main-looper dispatch, or by an
 * ANRWatchDog. Stalls are sent to Analytics and to GameContext.errorReporter, and the process can
 * be killed once a computed kill time passes. Behaviour comes from a JSON config given to the
 * constructor and can be changed later through applyConfig. onResume and onPause switch monitoring
 * on and off, and the static touchedPointers queue and lastTouchTime feed the stall decisions.
 */
package app.analytics2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.util.Printer;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.core2.Timer;
import app.core2.GameController;
import app.core2.PlatformService2;
import app.render.CastUtil;
import app.common.KeyValueMap;
import com.taltavik.riextensions.GameContext;

import org.json.JSONObject;

/**
 * Holds one observer per process through the static instance field, which the constructor sets and
 * reset clears.
 */
public class PerfObserver {
    private final Context context;
    public static PerfObserver instance;
    /**
     * Read here only through isEmpty, size and peek; whether it is empty decides which kill-time
     * rule a stall uses. reset swaps in a fresh queue.
     */
    public static ConcurrentLinkedQueue touchedPointers = new ConcurrentLinkedQueue();

    /**
     * Created only when the config enables the observer; it stays null when disabled and is set
     * back to null by shutdown.
     */
    private ExecutorService executor;
    private Timer sampler;

    /**
     * Memory figures in megabytes, written by the executor task in sampleMemory and read by
     * getStats; they stay 0 until the first sample finishes.
     */
    private float totalRamMB;
    private float availableRamMB;
    private float usedHeapMB;
    private float maxHeapMB;
    private float availableHeapMB;

    /**
     * Set once, when the first thermal sample returns NaN, so thermal headroom is never queried
     * again.
     */
    private boolean thermalUnavailable;
    // -999 marks the headroom as not sampled yet
    private float thermalHeadroom = -999f;
    /**
     * Wall-clock time of the last getThermalHeadroom call, used to space calls at least 2000 ms
     * apart.
     */
    private long lastThermalSampleTime;

    private UiThreadMonitor uiThreadMonitor;
    /**
     * Bound to the main looper, so every marker posted through it runs on the UI thread, and a
     * stalled UI thread leaves the marker pending.
     */
    private final Handler mainHandler;

    /**
     * Taken from the config's "enabled" key; any parse failure in the constructor leaves it false,
     * and then sampling, start and stop all do nothing.
     */
    private boolean enabled = false;
    private boolean uiMonitorEnabled = false;

    /**
     * Makes startMonitoring and stopMonitoring idempotent, so repeated resume or pause calls reach
     * the monitor only once per transition.
     */
    private boolean started;

    /**
     * Static and set to 0 by the constructor; getRecentInteraction treats 0 as "no touch recorded
     * yet".
     */
    public static long lastTouchTime;


    public void onResume() {
        startMonitoring();
    }

    public void onPause() {
        stopMonitoring();
    }

    /**
     * The name set here is checked by isValidActivityName when a stall is seen with no touched
     * pointers, to decide whether to add the no-input tolerance.
     */
    public void setActivityName(String activity) {
        this.activityName = activity;
    }

    /**
     * Background thread that finds main-thread stalls by timing a single pending MarkerTask. In
     * legacy mode the constructor starts an ANRWatchDog instead, and the thread itself is not
     * started here.
     */
    public class UiThreadMonitor extends Thread {
        /**
         * A value of 0 or below turns off detection in run, because the stall check also needs
         * anrThresholdMs > 0.
         */
        private long anrThresholdMs;
        private float tickMs = 50.0f;
        private boolean killEnabled;
        private boolean stopped;
        private final MarkerTask marker = new MarkerTask();
        private volatile boolean paused = false;
        /**
         * Subtracted from the computed kill time, and slept just before the process is killed.
         */
        private long killDelayMs = 250;
        private boolean bypassForegroundCheck;
        private boolean bypassTouchCheck;
        private boolean bypassInteractionChecks;
        private long noInputToleranceMs;
        private boolean useLegacyWatchdog;
        /**
         * postedNanos of the last marker reported, so one stuck marker gives a single
         * perfObserver_anrDetected event however many ticks it stays stuck.
         */
        private long lastReportedMarker;

        private ANRWatchDog watchDog;

        /**
         * tickMs arrives as a long and is kept as a float, then cast back to int for each sleep
         * and for the watchdog interval.
         */
        public UiThreadMonitor(boolean killEnabled, long tickMs, long anrThresholdMs, boolean bypassForegroundCheck, boolean bypassTouchCheck,
                               boolean bypassInteractionChecks, long noInputToleranceMs, boolean useLegacyWatchdog) {
            this.tickMs = tickMs;
            this.killEnabled = killEnabled;
            this.anrThresholdMs = anrThresholdMs;
            this.bypassTouchCheck = bypassTouchCheck;
            this.bypassForegroundCheck = bypassForegroundCheck;
            this.bypassInteractionChecks = bypassInteractionChecks;
            this.noInputToleranceMs = noInputToleranceMs;
            this.useLegacyWatchdog = useLegacyWatchdog;

            this.setName("PerfObserver_UIThreadMonitor");

            // Only the legacy path starts anything in the constructor; in the other mode the
            // caller must call start and install the looper Printer.
            if (useLegacyWatchdog) {
                startLegacyWatchdog(bypassForegroundCheck, bypassTouchCheck, bypassInteractionChecks, noInputToleranceMs);
            }
        }


        /**
         * Analytics errors are swallowed in each of these report helpers, so a logging failure
         * never stops the monitor.
         */
        private void reportOnPause() {
            try {
                Analytics.logEvent("perfObserver_uiThreadMonitorOnPause", new KeyValueMap(), false);
            } catch (Exception e) {

            }
        }

        private void reportOnStart() {
            try {
                Analytics.logEvent("perfObserver_uiThreadMonitorOnStart", new KeyValueMap(), false);
            } catch (Exception e) {

            }
        }

        private void reportOnResume() {
            try {
                Analytics.logEvent("perfObserver_uiThreadMonitorOnResume", new KeyValueMap(), false);

            } catch (Exception e) {

            }
        }

        public void onUiPaused() {
            Log.d("UI_THREAD_MONITOR", "UI is Paused");
            paused = true;
            // Drops a marker still queued on the main handler so it cannot run after the pause.
            mainHandler.removeCallbacks(marker);

            // Force-run if scheduled but not executed yet.
            if (marker.isPending()) {
                // Running the marker directly sets markerStartNanos back to -999, so run sees no
                // pending marker, and time spent paused is never counted as a stall.
                marker.run();
            }

            reportOnPause();

        }

        public void onUiResumed() {
            try {
                reportOnResume();
                Log.d("UI_THREAD_MONITOR", "UI is UnPaused");

                paused = false;
                // Wakes run from its long sleep in the paused branch; the InterruptedException is
                // caught there and the loop checks the flags again.
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called for each dispatched main looper message to post a marker task
        public void postMarker() {
            // Posts only when no marker is pending, so the start time stays that of the first
            // unanswered dispatch, and the measured age grows for as long as the main thread fails
            // to run it.
            if (paused) return;
            if (!marker.isPending()) {
                marker.post();
            }

        }

        @Override
        public void run() {
            try {


                while (!stopped) {
                    // While paused the thread sleeps for Integer.MAX_VALUE ms and relies on
                    // onUiResumed interrupting it; the continue then checks stopped and paused
                    // again.
                    if (paused) {
                        Log.d("UI_THREAD_MONITOR", "PAUSED");

                        try {
                            Thread.sleep(Integer.MAX_VALUE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }


                    long markerStart = marker.markerStartNanos.get();
                    // -999 means no marker is waiting, so there is nothing to time this tick.
                    if (markerStart == -999L) {
                        PlatformService2.sleepThread((int) tickMs);
                        continue;
                    }

                    // Age in milliseconds of the oldest unanswered marker, from the monotonic
                    // nanoTime clock.
                    long age = (System.nanoTime() - markerStart) / 1_000_000L;

                    if (age >= anrThresholdMs && anrThresholdMs > 0) {
                        long currentTime = System.currentTimeMillis();
                        long tolerance = 0;

                        // True when GameContext.isPaused is set or the foreground check is
                        // bypassed; when false, 99999 ms is added to the tolerance below.
                        boolean isInForeground = GameContext.isPaused || bypassForegroundCheck;
                        if (bypassInteractionChecks) {
                            // With interaction checks bypassed, the kill time is now, so a kill
                            // follows on this same tick if killing is enabled.
                            marker.killTimeMs = currentTime;

                        } else {
                            // No touched pointers: the kill time is based on the later of the
                            // marker time and the last touch, plus any tolerance.
                            if (touchedPointers.isEmpty()) {
                                {

                                    Window window = ((Activity) GameContext.activity).getWindow();
                                    // Touch counts as allowed unless the window has
                                    // FLAG_NOT_TOUCHABLE set, or the touch check is bypassed.
                                    boolean isTouchAllowed = ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) || bypassTouchCheck;

                                    Log.d("UI_THREAD_MONITOR", "is Touchable ? " + isTouchAllowed + " is in foreground ? " + isInForeground);


                                    // The no-input tolerance applies only when the activity name
                                    // is invalid, for example still "not_set" or containing
                                    // "androidlauncher"; a non-touchable window then adds another
                                    // 99999 ms.
                                    if (!isValidActivityName(activityName)) {
                                        tolerance = noInputToleranceMs;
                                        if (!isTouchAllowed) {
                                            tolerance += 99999L;
                                        }
                                        Log.d("UI_THREAD_MONITOR", "Default Activity on Top, tolerance? " + tolerance);
                                    }
                                }
                                if (!isInForeground) {
                                    tolerance += 99999L;
                                }
                                // Converts the marker's age back to a wall-clock time, so it can
                                // be compared with lastTouchTime, which is in currentTimeMillis.
                                long markerTime = currentTime - age;
                                long lastTouchTime = getLastTouchTime();

                                Log.d("UI_THREAD_MONITOR", "Marker : " + markerTime + " Touch Event " + lastTouchTime);

                                // Example: threshold 5000, tolerance 0, killDelayMs 250, marker at
                                // T, older touch: kill time is T + 5000 - 250 = T + 4750. With an
                                // invalid activity name and a tolerance of 3000, it becomes T +
                                // 7750.
                                marker.killTimeMs = Math.max(markerTime, lastTouchTime) + (anrThresholdMs + tolerance) - killDelayMs;

                            } else {
                                // Pointers are still held, so the kill time is measured from the
                                // last touch-down instead of from the marker.
                                long lastTouchDown = getLastTouchDown();
                                Log.d("UI_THREAD_MONITOR", "Last Interaction was touch Down");
                                long delta = currentTime - lastTouchDown;


                                // The touch-down is already at least a threshold old, so the kill
                                // time is now.
                                if (delta >= anrThresholdMs) {
                                    marker.killTimeMs = currentTime;
                                    Log.d("UI_THREAD_MONITOR", "Last Interaction was " + delta + " ms Ago Should probably Kill...");

                                } else {
                                    // Time left until the touch-down is a threshold old. Example:
                                    // threshold 5000, delta 1200 gives 3800, so the kill time is
                                    // now + 3800 - 250.
                                    long foo = anrThresholdMs - delta;
                                    marker.killTimeMs = currentTime + foo - killDelayMs;

                                    Log.d("UI_THREAD_MONITOR", "Should kill after " + foo + " ms");

                                }
                            }
                        }
                        Log.d("UI_THREAD_MONITOR", "Final Kill MS " + marker.killTimeMs);


                        // Age measured again after the decisions above, so the report carries the
                        // most recent value alongside the first.
                        long age2 = (System.nanoTime() - markerStart) / 1_000_000L;
                        if (lastReportedMarker != marker.postedNanos) {
                            Log.d("UI_THREAD_MONITOR", "ANR DETECTED " + " ,marker AGE " + age2);
                            buildAnrReport(age, age2, getRecentInteraction(), touchedPointers.size(), marker.killTimeMs, tolerance, isInForeground);
                            reportAnr(age2, tolerance, isInForeground, "perfObserver_anrDetected", marker.killTimeMs);
                            lastReportedMarker = marker.postedNanos;
                        }

                        // Kills only after the kill time has passed; otherwise the loop keeps
                        // ticking, and the marker may still clear on its own.
                        if (killEnabled) {
                            if (marker.killTimeMs <= currentTime) {
                                // Stack traces and the confirmation event are sent before the
                                // delay and the kill, so they are recorded before the process
                                // ends.
                                reportAnrStacks(age);
                                reportAnr(age2, tolerance, isInForeground, "perfObserver_anrCrashConfirmed", marker.killTimeMs);

                                Log.d("UI_THREAD_MONITOR", "Killing");
                                try {
                                    Thread.sleep(killDelayMs);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d("UI_THREAD_MONITOR", "Killed");
                                // killProcess, then Runtime.exit and System.exit, are tried in
                                // turn to end the process.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                Runtime.getRuntime().exit(0);
                                System.exit(0);
                                return;
                            }
                        } else {
                            if (marker.killTimeMs <= currentTime) {
                                Log.d("UI_THREAD_MONITOR", "ANR detected, kill condition hit but killing is disabled");
                            }
                        }

                    }

                    // Sleeps one tick between checks, so detection and kill timing are accurate
                    // only to about tickMs.
                    PlatformService2.sleepThread((int) tickMs);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Builds the analytics payload shared by the detected and confirmed events, including a
         * snapshot from getStats.
         */
        private void reportAnr(long age2, long tolerance, boolean isInForeground, String event, long killTime) {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("recentInteractionAge", getRecentInteraction());
            eventParams.put("deviceStats", getStats());
            eventParams.put("isUsingLegacyWatchDog", uiThreadMonitor.watchDog != null);
            eventParams.put("markerAge", age2);
            eventParams.put("touchedPointersSize", touchedPointers.size());
            eventParams.put("killTimeStamp", killTime);
            eventParams.put("noInputToleranceMs", tolerance);
            eventParams.put("isAppInForeground", isInForeground);

            Analytics.logEvent(event, eventParams, false);
        }

        @Override
        public synchronized void start() {
            super.start();

            this.reportOnStart();
        }

        /**
         * run sees the stopped flag at its next loop check; the legacy watchdog is interrupted,
         * and its callbacks also check stopped and do nothing once it is set.
         */
        public void shutdown() {
            stopped = true;

            if (watchDog != null) {
                watchDog.interrupt();
            }
        }

        /**
         * Uses the ANRWatchDog library with tickMs as its check interval; the interceptor decides
         * how long to postpone a report, and the listener reports and kills when it fires.
         */
        private void startLegacyWatchdog(boolean bypassForegroundCheck, boolean bypassTouchCheck, boolean bypassInteractionChecks
                , long noInputToleranceMs) {
            Log.d("ANR_WATCHDOG", "Started legacy watch dog monitor");
            // Single-element arrays let the anonymous callbacks keep mutable state between calls.
            final long[] lastReportMs = {0};
            final long[] lastDuration = {0};


            watchDog = new ANRWatchDog((int) tickMs);
            watchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                @Override
                public long intercept(long duration) {
                    if (stopped) {
                        // Once stopped, every suspected ANR is postponed by Integer.MAX_VALUE ms.
                        return Integer.MAX_VALUE;
                    }
                    Log.d("ANR_WATCHDOG", "Intercepted " + ", Duration " + duration + " ms");
                    long shouldInterceptIn = 0;
                    long killTime = 0;
                    long tolerance = 0;

                    // Below the threshold, shouldInterceptIn stays 0, and the return value only
                    // waits out the remaining time, in steps of at most one tick.
                    if (duration >= anrThresholdMs) {
                        long currentTime = System.currentTimeMillis();
                        boolean isInForeground = GameContext.isPaused || bypassForegroundCheck;

                        Log.d("ANR_WATCHDOG", "ANR Detected " + ", Duration " + duration + " ms");

                        if (!bypassInteractionChecks) {
                            if (!touchedPointers.isEmpty()) {

                                long lastTouchDown = getLastTouchDown();
                                Log.d("ANR_WATCHDOG", "Last Interaction was touch Down");
                                long delta = currentTime - lastTouchDown;

                                // A touch-down a full threshold old adds no delay; a more recent
                                // one postpones by the rest of the threshold.
                                if (delta >= anrThresholdMs) {
                                    Log.d("ANR_WATCHDOG", "Last Interaction was " + delta + " ms Ago Should probably Kill...");

                                } else {
                                    shouldInterceptIn = anrThresholdMs - delta;

                                    Log.d("ANR_WATCHDOG", "Should kill after " + shouldInterceptIn + " ms");

                                }


                            } else {
                                boolean isTouchAllowed;
                                {
                                    Window window = ((Activity) GameContext.activity).getWindow();
                                    isTouchAllowed = ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) || bypassTouchCheck;
                                }
                                Log.d("ANR_WATCHDOG", "is Touchable ? " + isTouchAllowed + " is in foreground ? " + isInForeground);

                                // As in run, the tolerance applies only for an invalid activity
                                // name, with 99999 ms more when the window is not touchable; 99999
                                // ms more is also added below when isInForeground is false.
                                if (!isValidActivityName(activityName)) {
                                    tolerance = UiThreadMonitor.this.noInputToleranceMs;
                                    if (!isTouchAllowed) {
                                        tolerance += 99999L;

                                    }
                                    shouldInterceptIn += tolerance;

                                    Log.d("ANR_WATCHDOG", "Default Activity on Top, tolerance? " + shouldInterceptIn);

                                }

                                if (!isInForeground) {
                                    shouldInterceptIn += 99999L;
                                }

                            }
                        }


                        // Reports again only when more time than the current stall duration has
                        // passed since the last report, which limits a long stall to roughly one
                        // detected event.
                        if ((System.currentTimeMillis() - lastReportMs[0] > duration)) {
                            // Example: threshold 5000, shouldInterceptIn 0, duration 5000, tick
                            // 50: min(0, 50) gives 0, so the kill time is now.
                            killTime = (long) (currentTime + Math.min(anrThresholdMs + shouldInterceptIn - duration, tickMs));

                            buildAnrReport(duration, duration, getRecentInteraction(), touchedPointers.size(), killTime, noInputToleranceMs, isInForeground);
                            reportAnr(duration, noInputToleranceMs, isInForeground, "perfObserver_anrDetected", killTime);
                            lastReportMs[0] = System.currentTimeMillis();


                        }
                    }
                    // Kept so the listener can report how long the stall had lasted.
                    lastDuration[0] = duration;

                    // Example: threshold 5000, duration 3000, no extra delay: min(2000, 50) gives
                    // 50, so the watchdog checks again after 50 ms. At duration 5000 this gives 0,
                    // and the listener fires.
                    return (long) Math.min(anrThresholdMs + shouldInterceptIn - duration, tickMs);

                }
            });

            // Reached only after the interceptor stops postponing; it sends the stacks and
            // confirmation, then kills the process after killDelayMs.
            watchDog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    if (stopped) {
                        return;
                    }

                    reportAnrStacks(lastDuration[0]);
                    reportAnr(lastDuration[0], noInputToleranceMs, GameContext.isPaused, "perfObserver_anrCrashConfirmed", System.currentTimeMillis());

                    Log.d("ANR_WATCHDOG", "Killing");

                    try {
                        Thread.sleep(killDelayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("ANR_WATCHDOG", "Killed");

                    android.os.Process.killProcess(android.os.Process.myPid());
                    Runtime.getRuntime().exit(0);
                    System.exit(0);

                }
            });

            // Lets ANRs be reported even while a debugger is attached.
            watchDog.setIgnoreDebugger(true);
            watchDog.start();
        }

        /**
         * Returns -999 unless CastUtil.requireNull throws; the head of the queue is only peeked,
         * never removed.
         */
        public long getLastTouchDown() {
            if (!touchedPointers.isEmpty()) {
                Object primitive = touchedPointers.peek();
                CastUtil.requireNull(primitive);
            }
            return -999;
        }

        /**
         * Milliseconds since the last touch, or -999 while lastTouchTime is still 0.
         */
        private long getRecentInteraction() {
            long lastTouchTime = getLastTouchTime();
            if (lastTouchTime == 0) {
                return -999;
            } else {
                return System.currentTimeMillis() - getLastTouchTime();

            }
        }

        public long getLastTouchTime() {
            return lastTouchTime;
        }

        /**
         * A single reusable Runnable whose markerStartNanos holds either the post time or -999;
         * the monitor thread sets it and the main thread clears it.
         */
        class MarkerTask implements Runnable {
            final AtomicLong markerStartNanos = new AtomicLong(-999);

            long killTimeMs;
            /**
             * Used only as an identity for each post, so the once-per-marker report can tell
             * markers apart.
             */
            long postedNanos;

            boolean isPending() {
                return markerStartNanos.get() != -999;
            }

            /**
             * The start time is set before the post, so the monitor never sees a queued marker as
             * idle.
             */
            void post() {
                long now = System.nanoTime();
                markerStartNanos.set(now);
                postedNanos = now;
                mainHandler.post(this);
            }


            @Override
            public void run() {
                // Logs only markers that took over 1000 ms to run, then marks the slot free for
                // the next dispatch.
                if ((System.nanoTime() - markerStartNanos.get()) / 1_000_000L > 1000) {
                    Log.d("UI_THREAD_MONITOR", "Marker Task Finished in " + (System.nanoTime() - markerStartNanos.get()) / 1_000_000L + " ms");
                }
                markerStartNanos.set(-999);
            }
        }
    }

    /**
     * Clears the static singleton and the pointer queue, so a later observer starts empty.
     */
    public static void reset() {
        instance = null;
        touchedPointers = new ConcurrentLinkedQueue();

    }

    /**
     * Default that isValidActivityName rejects, so the no-input tolerance applies until
     * setActivityName gives a valid name.
     */
    private String activityName = "not_set";

    /**
     * Reads the sampling settings, then the uiThreadMonitorConfig block; the two try blocks are
     * separate, so a bad monitor block leaves sampling on.
     */
    public PerfObserver(Context context, JSONObject jsonObject) {
        this.instance = this;
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        lastTouchTime = 0;
        // The sampler starts with 2.0 and is then given profile_sample_duration_in_seconds; a
        // missing key disables the whole observer.
        sampler = new Timer(2.0f);
        sampler.restartIfSet();
        try {
            enabled = jsonObject.getBoolean("enabled");
            sampler.updateSeconds((float) jsonObject.getDouble("profile_sample_duration_in_seconds"));

        } catch (Exception e) {
            enabled = false;
            Log.d("PERF>>", "Performance Observer Disabled due to exception");

        }
        try{
            if (enabled) {
                JSONObject uiConfig = jsonObject.getJSONObject("uiThreadMonitorConfig");
                uiMonitorEnabled = uiConfig.getBoolean("enabled");
                if (uiMonitorEnabled) {
                    // Optional boolean keys default to false when absent; tick_ms defaults to 50
                    // and no_input_tolerance_ms to 0, while kill and anr_detect_threshold_time_ms
                    // are required.
                    boolean useLegacyWatchdog =  uiConfig.has("useLegacyANRWatchdog") && uiConfig.getBoolean("useLegacyANRWatchdog");
                    Log.d("PERF>>", "UI thread Monitor Enabled");

                    final UiThreadMonitor monitor;
                    this.uiThreadMonitor = monitor = new UiThreadMonitor(
                            uiConfig.getBoolean("kill"),
                            uiConfig.has("tick_ms") ? uiConfig.getLong("tick_ms") : 50,
                            uiConfig.getInt("anr_detect_threshold_time_ms"),
                            uiConfig.has("bypassForegroundCheck") && uiConfig.getBoolean("bypassForegroundCheck"),
                            uiConfig.has("bypassTouchCheck") && uiConfig.getBoolean("bypassTouchCheck"),
                            uiConfig.has("bypassInteractionChecks") && uiConfig.getBoolean("bypassInteractionChecks"),
                            uiConfig.has("no_input_tolerance_ms") ? uiConfig.getLong("no_input_tolerance_ms") : 0,useLegacyWatchdog


                    );

                    // Only the marker mode starts the thread and hooks the main looper's message
                    // logging; in legacy mode the watchdog started in the constructor does the
                    // work.
                    if (!useLegacyWatchdog) {
                        monitor.start();

                        // The looper calls this Printer before and after each message it
                        // dispatches; only the dispatch line posts a marker.
                        Looper.getMainLooper().setMessageLogging(new Printer() {
                            @Override
                            public void println(String x) {
                                // Dispatch messages begin with ">>>>> Dispatching"
                                if (x.length() > 15 && x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {
                                    uiThreadMonitor.postMarker();
                                }
                            }
                        });

                    }
                }
            }
        }catch (Exception e){

        }


        if (enabled) {
            // Single-thread executor for the sampling work
            executor = Executors.newSingleThreadExecutor();

            // Marks monitoring as started and resumes the UI monitor, as if the app had just
            // resumed.
            startMonitoring();
        }

    }

    /**
     * Runs only when enabled and not already started, then wakes the monitor out of its paused
     * state; exceptions are swallowed.
     */
    private void startMonitoring() {
        try {
            if (enabled) {
                if (started) {
                    return;
                }
                started = true;

                if (uiMonitorEnabled) {
                    uiThreadMonitor.onUiResumed();
                }
            }
        } catch (Exception e) {

        }


    }


    /**
     * Pauses the monitor only on a started-to-stopped transition, so an extra onPause does
     * nothing.
     */
    private void stopMonitoring() {
        try {
            if (started && enabled) {
                started = false;
                if (uiMonitorEnabled) {
                    uiThreadMonitor.onUiPaused();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Meant to be called often; it does work only when enabled and started, and only when
     * sampler.step() returns true, which hands one sample to the executor.
     */
    public void sampleMemory() {
        if (!enabled) {
            return; // do nothing
        }

        if (!started) {
            return;
        }


        if (sampler.step()) {
            try {

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread, so system service calls and the fields
                        // written here are off the caller's thread.
                        ActivityManager activityManager =
                                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(memoryInfo);


                        // Bytes to megabytes by dividing by 1024 twice, for example 4294967296
                        // bytes gives 4096 MB.
                        totalRamMB = memoryInfo.totalMem / (1024.0f * 1024.0f);
                        availableRamMB = memoryInfo.availMem / (1024.0f * 1024.0f);

                        Runtime runtime = Runtime.getRuntime();
                        // Used heap is the allocated heap minus the free part of it; the available
                        // heap is measured against maxMemory, the largest size the heap may grow
                        // to.
                        long usedMemoryInBytes = runtime.totalMemory() - runtime.freeMemory();
                        usedHeapMB = usedMemoryInBytes / (1024.0f * 1024.0f);

                        long maxMemoryInBytes = runtime.maxMemory(); // Max heap size
                        maxHeapMB = maxMemoryInBytes / (1024.0f * 1024.0f);

                        long availableMemoryInBytes = maxMemoryInBytes - usedMemoryInBytes; // Free heap size
                        availableHeapMB = availableMemoryInBytes / (1024.0f * 1024.0f);


                        if (!thermalUnavailable) {
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                            // getThermalHeadroom exists from API 30 (R); on older devices the
                            // headroom is NaN, which getStats reports as -999.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                boolean unset = thermalHeadroom == -999f;

                                // Limits thermal queries to one every 2000 ms whatever the sample
                                // rate; between queries the last value is kept.
                                if (System.currentTimeMillis() - lastThermalSampleTime > 2000) {
                                    lastThermalSampleTime = System.currentTimeMillis();
                                    // Asks for the headroom forecast 5 seconds ahead; a NaN result
                                    // leaves the stored value as it was.
                                    float headRoom = pm.getThermalHeadroom(5);
                                    if (!Float.isNaN(headRoom)) {
                                        thermalHeadroom = headRoom;
                                    }
                                    // NaN on the very first query, while the headroom is still the
                                    // -999 unset marker, turns thermal sampling off for good.
                                    if (unset && Float.isNaN(headRoom)) {
                                        thermalUnavailable = true;
                                        thermalHeadroom = -999;
                                    }
                                }

                            } else {
                                thermalHeadroom = Float.NaN;
                            }
                        }
                    }
                });


            } catch (Exception e) {

            }


        }
    }

    /**
     * Stops the sampling executor, then unhooks message logging and stops the monitor; each part
     * has its own try, so one failure does not block the other.
     */
    public void shutdown() {
        try {
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = null;
        } catch (Exception e) {

        }

        try {
            if (uiThreadMonitor != null) {
                Looper.getMainLooper().setMessageLogging(null);
                uiThreadMonitor.shutdown();
            }
            uiThreadMonitor = null;
        } catch (Exception e) {

        }


    }

    /**
     * Builds a JSON snapshot from the last stored samples; errors are printed, and any fields put
     * so far are still returned.
     */
    public JSONObject getStats() {

        JSONObject output = new JSONObject();
        try {
            output.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            // NaN cannot be put into a JSONObject, so it is reported as -999.
            if (Float.isNaN(thermalHeadroom)) {
                output.put("thermal_headroom_threshold", -999);

            } else {
                output.put("thermal_headroom_threshold", thermalHeadroom);
            }
            output.put("ramSizeMB", totalRamMB);
            output.put("availableRamMB", availableRamMB);

            output.put("usedHeapSizeInMB", usedHeapMB);
            output.put("availableHeapSizeInMB", availableHeapMB);

            output.put("maxHeapSizeInMB", maxHeapMB);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;

    }

    /**
     * Rejects null, empty, and any name containing "androidlauncher" or "not_set", ignoring case.
     */
    private boolean isValidActivityName(String name) {
        return name != null && !name.isEmpty() && !name.toLowerCase().contains("androidlauncher") && !name.toLowerCase().contains("not_set");
    }

    /**
     * Dumps the main and GL thread stacks plus the stall figures, logs them and records them as a
     * Throwable with the error reporter; it returns "stack_trace_missing" whatever happens.
     */
    private String buildAnrReport(
            long age,
            long age2,
            long recentInteractionAge,
            int size,
            long killTime,
            long tolerance,
            boolean isInForeground

    ) {
        StringBuilder builder = new StringBuilder();
        Thread mainThread = null;
        try {
            mainThread = Looper.getMainLooper().getThread();
            Thread glThread = GameController.getMainThread();
            StackTraceElement[] main = Looper.getMainLooper().getThread().getStackTrace();

            builder.append("tname:main");
            builder.append(" state:");
            builder.append(mainThread.getState());
            builder.append("\n");
            for (int c = 0; c < main.length; c++) {
                builder.append(main[c].toString());
                builder.append("\n");

            }
            if (glThread != null) {

                StackTraceElement[] thread = glThread.getStackTrace();
                builder.append("tname:glthread");
                builder.append(" state:");
                builder.append(glThread.getState());
                builder.append("\n");
                for (int c = 0; c < thread.length; c++) {
                    builder.append(thread[c].toString());
                    builder.append("\n");
                }
            }
            builder.append("markerAge");
            builder.append(age2);
            builder.append("\n");
            builder.append("recentInteractionAge");
            builder.append(recentInteractionAge);
            builder.append("\n");
            builder.append("touchedPoints");
            builder.append(size);
            builder.append("\n");
            builder.append("killTime");
            builder.append(killTime);
            builder.append("\n");
            builder.append("no_input_tolerance");
            builder.append(tolerance);
            builder.append("\n");
            builder.append("isInForeground");
            builder.append(isInForeground);
            builder.append("\n");

            GameContext.errorReporter.logMessage(builder.toString());
            // The message carries the first age, while the body lists age2 as markerAge.
            Throwable anr = new Throwable("App Not Responding for " + age + " MS" + "@" + builder);
            GameContext.errorReporter.recordException(anr);
        } catch (Exception exception) {

            exception.printStackTrace();
        }

        return "stack_trace_missing";
    }

    /**
     * Applies a uiThreadMonitorConfig-style object to the live monitor; it does nothing when no
     * monitor exists, and any exception leaves the fields set so far in place.
     */
    public void applyConfig(JSONObject jsonObject) {
        if (uiThreadMonitor != null) {
            try {
                // Disabling stops the current monitor and leaves it in place, so a later call with
                // enabled true can bring it back through the non-legacy branch.
                if (!jsonObject.getBoolean("enabled")) {
                    uiThreadMonitor.shutdown();
                    return;
                }

                // Fields of the running thread are overwritten in place and take effect on its
                // next tick.
                uiThreadMonitor.killEnabled = jsonObject.getBoolean("kill");
                uiThreadMonitor.tickMs = jsonObject.has("tick_ms") ? jsonObject.getLong("tick_ms") : 50.0f;
                uiThreadMonitor.anrThresholdMs = jsonObject.getInt("anr_detect_threshold_time_ms");
                uiThreadMonitor.bypassForegroundCheck = jsonObject.has("bypassForegroundCheck") && jsonObject.getBoolean("bypassForegroundCheck");
                uiThreadMonitor.bypassTouchCheck = jsonObject.has("bypassTouchCheck") && jsonObject.getBoolean("bypassTouchCheck");
                uiThreadMonitor.bypassInteractionChecks = jsonObject.has("bypassInteractionChecks") && jsonObject.getBoolean("bypassInteractionChecks");
                uiThreadMonitor.noInputToleranceMs = jsonObject.has("no_input_tolerance_ms") ? jsonObject.getLong("no_input_tolerance_ms") : 0;
                uiThreadMonitor.useLegacyWatchdog = jsonObject.has("useLegacyANRWatchdog") && jsonObject.getBoolean("useLegacyANRWatchdog");

                // Switching to legacy replaces the monitor only when it has no watchdog; a monitor
                // that already has one keeps it.
                if (uiThreadMonitor.useLegacyWatchdog) {

                    if (uiThreadMonitor.watchDog == null) {
                        Log.d("ANR_WATCHDOG", "APP-INIT>> Started legacy watch dog monitor");

                        // Shutting down first sets stopped on the old monitor before a new one with
                        // the legacy watchdog replaces the message-logging path.
                        uiThreadMonitor.shutdown();
                        // The new monitor takes the current settings and pause state, and its
                        // constructor starts the watchdog, so it is not started as a thread.
                        UiThreadMonitor monitor = uiThreadMonitor;
                        uiThreadMonitor = new UiThreadMonitor(monitor.killEnabled, (long) monitor.tickMs, monitor.anrThresholdMs, monitor.bypassForegroundCheck, monitor.bypassTouchCheck, monitor.bypassInteractionChecks, monitor.noInputToleranceMs, true);
                        uiThreadMonitor.paused = monitor.paused;
                        // Unhooks the Printer, so no more markers are posted for the marker-based
                        // path.
                        Looper.getMainLooper().setMessageLogging(null);

                    }
                } else {
                    Log.d("ANR_WATCHDOG", "APP-INIT>> Disabled legacy watch dog monitor");

                    // Leaving legacy mode stops any watchdog and clears stopped, so the existing
                    // thread can keep running if it is still alive.
                    if (uiThreadMonitor.watchDog != null) {
                        uiThreadMonitor.watchDog.interrupt();
                    }
                    uiThreadMonitor.stopped = false;
                    // A thread that has ended cannot be restarted, so it is replaced by one with
                    // the same settings and pause state.
                    if (uiThreadMonitor.getState() == Thread.State.TERMINATED) {
                        UiThreadMonitor old = uiThreadMonitor;
                        uiThreadMonitor = new UiThreadMonitor(old.killEnabled, (long) old.tickMs, old.anrThresholdMs, old.bypassForegroundCheck, old.bypassTouchCheck, old.bypassInteractionChecks, old.noInputToleranceMs, false);
                        uiThreadMonitor.paused = old.paused;
                    }
                    // Starts the thread only if it was never started; a running thread keeps
                    // running.
                    if (uiThreadMonitor.getState() == Thread.State.NEW) {
                        uiThreadMonitor.start();
                    }

                    Log.d("ANR_WATCHDOG", "APP-INIT>> Enabled Message logging monitor");

                    // Installs the same dispatch hook as the constructor, posting through whatever
                    // monitor uiThreadMonitor holds at call time.
                    Looper.getMainLooper().setMessageLogging(new Printer() {
                        @Override
                        public void println(String x) {
                            // Dispatch messages begin with ">>>>> Dispatching"
                            if (x.length() > 15 && x.charAt(0) == '>' && x.charAt(5) == ' ' && x.charAt(6) == 'D' && x.charAt(16) == 'g') {
                                uiThreadMonitor.postMarker();
                            }
                        }
                    });


                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Static form of the stack dump in buildAnrReport without the stall figures; it is used when a
     * kill is confirmed.
     */
    public static void reportAnrStacks(long age) {
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = GameController.getMainThread();
            StackTraceElement[] main = Looper.getMainLooper().getThread().getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("tname:main");
            builder.append(" state:");
            builder.append(mainThread.getState());
            builder.append("\n");
            for (int c = 0; c < main.length; c++) {
                builder.append(main[c].toString());
                builder.append("\n");

            }
            if (glThread != null) {

                StackTraceElement[] thread = glThread.getStackTrace();
                builder.append("tname:glthread");
                builder.append(" state:");
                builder.append(glThread.getState());
                builder.append("\n");
                for (int c = 0; c < thread.length; c++) {
                    builder.append(thread[c].toString());
                    builder.append("\n");
                }
            }
            GameContext.errorReporter.logMessage(builder.toString());
            Throwable anr = new Throwable("App Not Responding for " + age + " MS" + "@" + builder);
            GameContext.errorReporter.recordException(anr);

        } catch (Exception exception) {

            exception.printStackTrace();
        }

    }
}
