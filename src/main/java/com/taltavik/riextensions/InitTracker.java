/*
 * Times app initialization per module and reports the results as one analytics event. reset must
 * run first: it stamps the overall start and creates the shared static maps, all keyed by module
 * name with dots turned into underscores. onModuleStart records a start time and gives each module
 * a sequence number when it first starts; onModuleComplete turns the start time into a duration in
 * seconds with status and thread name. addReqTime and addEncTime accumulate request timings, and
 * sendInitReport gathers everything into the ri_ext_initialized event.
 */
package com.taltavik.riextensions;

import app.util.Utility2;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import app.common.KeyValueMap;
import app.analytics2.Analytics;

public abstract class InitTracker {
    public static HashMap moduleStartTimes;
    public static HashMap moduleDurations;
    public static HashMap moduleStatuses;
    public static HashMap moduleThreadNames;
    public static long initStartTime;
    public static HashMap moduleSequence;
    public static int sequenceCounter = 0;

    public static void log(String text) {
        Log.d("initTracker", text);
    }

    public static void sendInitReport() {
        try {
            long currTime = System.currentTimeMillis();
            KeyValueMap initParams = new KeyValueMap();

            float initTime = Utility2.roundToDecimals((currTime - initStartTime) / 1000f,1);

            initParams.put("isInternetConnected", Utility2.isNetworkConnected());
            initParams.put("initTimeInSec", initTime);
            initParams.put("postParamReqTime", Utility2.roundToDecimals(postParamReqTime / 1000f,1));
            initParams.put("postParamEncTime", Utility2.roundToDecimals(postParamEncTime / 1000f,1));
            initParams.put("postParamReqCount", postParamReqCount);

            for (Object o : moduleDurations.keySet()) {
                String moduleName = (String) o;

                // A module is left out only when it succeeded in 0.1 s or less; e.g. a success at
                // 0.1 s is skipped, while a success at 0.2 s or a failure at 0.0 s is reported.
                boolean skipModule =  !((float) moduleDurations.get(moduleName) > 0.1) && moduleStatuses.get(moduleName) == status.success;

                if(!skipModule){
                    JSONObject info = new JSONObject();
                    info.put("seq", moduleSequence.get(moduleName));
                    info.put("tname", moduleThreadNames.get(moduleName));
                    info.put("status", "" + ((status) moduleStatuses.get(moduleName)).toString());
                    info.put("tsec", moduleDurations.get(moduleName));

                    // Each reported module becomes one parameter named after it, whose value is a
                    // JSON string with seq, tname, status and tsec.
                    initParams.put(moduleName, info.toString());
                }
            }
            Analytics.logEvent("ri_ext_initialized", initParams,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reset() {
        // Clearing the request counters here keeps a report from mixing timings of two init runs.
        InitTracker.postParamReqCount = 0;
        InitTracker.postParamEncTime = 0;
        InitTracker.postParamReqTime = 0;

        initStartTime = System.currentTimeMillis();
        moduleStartTimes = new HashMap();
        moduleDurations = new HashMap();
        moduleStatuses = new HashMap();
        moduleThreadNames = new HashMap();
        moduleSequence = new HashMap();
        sequenceCounter = 0;
    }

    public static void onModuleComplete(String module, status status) {
        try {
            log("initTracker onModuleComplete: " + module);
            module = module.replace(".", "_");
            // Without a matching onModuleStart this lookup yields null and unboxing throws, so the
            // catch skips recording the module.
            long startTime = (Long) moduleStartTimes.get(module);
            long currTime = System.currentTimeMillis();
            float duration = Utility2.roundToDecimals((currTime - startTime) / 1000f,1);
            log("onModuleInitSuccessful  " + module + " time : " + duration + " status: " + status + " tname " + Thread.currentThread().getName());
            if (!moduleSequence.containsKey(module)) {
                sequenceCounter++;
                moduleSequence.put(module, sequenceCounter);
            }
            moduleDurations.put(module, duration);
            moduleStatuses.put(module, status);
            moduleThreadNames.put(module, Thread.currentThread().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onModuleStart(String module) {
        try {
            module = module.replace(".", "_");
            long currTime = System.currentTimeMillis();
            log("onModuleInitStarted  " + module + " time : " + currTime + " tid " + Thread.currentThread().getId());
            // Sequence numbers count up from 1 in the order modules first start; restarting a
            // module keeps its number but replaces its start time.
            if (!moduleSequence.containsKey(module)) {
                sequenceCounter++;
                moduleSequence.put(module, sequenceCounter);
            }
            moduleStartTimes.put(module, currTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public static long postParamReqTime = 0;
    public static long postParamEncTime = 0;
    public static int postParamReqCount = 0;

    public static void addEncTime(long time){
        postParamEncTime+=time;
    }

    public static void addReqTime(long time){
        postParamReqTime+=time;
        // Only request time increments the count, so postParamReqCount counts addReqTime calls,
        // not encryption calls.
        postParamReqCount++;
    }


    public enum status {
        success,
        failed,
        disabled,
        pending,
    }
}
