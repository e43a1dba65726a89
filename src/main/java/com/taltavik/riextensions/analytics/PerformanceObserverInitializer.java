/*
 * Runs at app startup as an androidx Startup Initializer, resetting PerfObserver and then building
 * one from a fixed JSON config. The config turns profiling on and enables the UI thread monitor
 * with its ANR watchdog settings.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics2.PerfObserver;

public class PerformanceObserverInitializer implements Initializer<PerfObserver> {

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means no other initializer has to run before this one.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public PerfObserver create(@NonNull Context context) {
        // Runs before the constructor, so the new observer starts from reset state.
        PerfObserver.reset();

        JSONObject config;

        try {
            // Key values: 2.5 s profile samples, a 600 s delay before stopping after focus loss,
            // and an 80 ms tick with a 4600 ms ANR detect threshold.
            config = new JSONObject(
                    "{\n" +
                            "              \"enabled\": true,\n" +
                            "              \"profile_sample_duration_in_seconds\": 2.5,\n" +
                            "              \"stop_on_focus_loss_delay_in_seconds\": 600,\n" +
                            "              \"uiThreadMonitorConfig\": {\n" +
                            "                \"enabled\": true,    \n" +
                            "                \"useLegacyANRWatchdog\":true,\n" +
                            "                \"kill\": true,\n" +
                            "                \"tick_ms\":80,\n" +
                            "                \"anr_detect_threshold_time_ms\": 4600,\n" +
                            "                \"event_logging_budget_ms\":200,\n" +
                            "                \"bypassForegroundCheck\":false,\n" +
                            "                \"bypassTouchCheck\":false,\n" +
                            "                \"bypassInteractionChecks\":true,\n" +
                            "                \"no_input_tolerance_ms\":0\n" +
                            "              }\n" +
                            "            }"
            );
        } catch (JSONException e) {
            // The text is a constant, so this fires only if the literal is malformed. It is
            // rethrown unchecked because create declares no checked exceptions.
            throw new RuntimeException(e);
        }

        return new PerfObserver(context, config);
    }
}
