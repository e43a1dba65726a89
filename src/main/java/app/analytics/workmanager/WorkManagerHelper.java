/*
 * Static helpers that manage analytics upload jobs run by WorkManager, most of them keyed by the
 * "ri_analytics" tag. enqueueUploadWork asks availableWorkerSlots how many more ENQUEUED or
 * RUNNING jobs the configured maximum allows. It then queues a network-constrained
 * AnalyticsUploadWorker carrying the payload and URL. drainAnalyticsEvents and flushSucceededWork
 * read the DATA strings that finished or in-progress jobs report back and pass them to
 * AnalyticsAgent; flushSucceededWork prunes finished work afterwards. Every WorkManager query
 * blocks on get(), and every method catches its exceptions and prints them instead of throwing.
 */
package app.analytics.workmanager;

import app.config.AppInitConfig;
import app.common.PrefsStore;
import app.util.Utility2;

import app.common.ObjectList;

import analytics2.AnalyticsAgent;
import analytics2.AnalyticsLogger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.AnalyticsUploadWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class WorkManagerHelper {

    /**
     * Cancels every job with the given tag that is not RUNNING, so an upload already in progress
     * is left to finish. Each cancel has its own try, so one failing entry does not stop the rest
     * of the list.
     */
    public static void cancelWorkByTag(String workerTag) {
        try {
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) GameContext.activity).getWorkInfosByTag(workerTag).get();
            for(int i=0; i<workInfoList.size(); i++) {
                try {
                    WorkInfo workInfo = workInfoList.get(i);
                    if(workInfo.getState() != WorkInfo.State.RUNNING) {
                        WorkManager.getInstance((Context) GameContext.activity).cancelWorkById(workInfo.getId());
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every preference key that Utility2.isValidUuid accepts. The entries are first copied
     * into a separate HashMap and the matching keys gathered into a list. Only then are they
     * removed through PrefsStore, so no removal happens while the entry set is being iterated.
     */
    public static void clearAnalyticsPreferences() {
        try {
            long start = System.currentTimeMillis();
            List keysToRemove = new ArrayList();
            SharedPreferences ri_analytics_preferences = Utility2.getExtensionPrefs();
            Map logsMap = new HashMap();
            logsMap.putAll(ri_analytics_preferences.getAll());

            Set<Map.Entry<String, String>> map = logsMap.entrySet();

            // Only keys are read and values are never touched, so the String value type in the
            // cast is not relied on.
            for (Object o : map) {
                Map.Entry<String, String> entry = (Map.Entry) o;
                String key = entry.getKey();
                if (((Map.Entry) o).getKey() != null) {
                    if (Utility2.isValidUuid(key)) {
                        keysToRemove.add(key);
                    }
                }
            }
            for (int i = 0; i < keysToRemove.size(); i++) {
                PrefsStore.remove((String) keysToRemove.get(i));
            }
            long end = System.currentTimeMillis();
            // Elapsed time of the clear, in milliseconds, written to standard output.
            System.out.println("CLEAR_TIME>>" + (end - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the DATA string of each SUCCEEDED job from its output data and of each RUNNING job
     * from its progress; jobs in other states add nothing. AnalyticsAgent.decodeCompletedEvents
     * turns that list into newline-separated JSON events, and the returned list holds
     * AnalyticsAgent.eventId of each. Any failure outside the per-event loop yields an empty list,
     * never null.
     */
    public static ObjectList drainAnalyticsEvents() {
        try {
            ObjectList configStore = new ObjectList();
            List<WorkInfo> workInfoLists = WorkManager.getInstance((Context) GameContext.activity).getWorkInfosByTag("ri_analytics").get();
            for (int i = 0; i < workInfoLists.size(); i++) {
                WorkInfo status = workInfoLists.get(i);
                if (status.getState() == WorkInfo.State.SUCCEEDED) {
                    AnalyticsLogger.log("succeeded Worker, Data is " + status.getOutputData().getString("DATA"), "WorkManagerHelper");
                    configStore.add(status.getOutputData().getString("DATA"));
                } else if (status.getState() == WorkInfo.State.RUNNING) {
                    AnalyticsLogger.log("Running Worker, Data is " + status.getProgress().getString("DATA"), "WorkManagerHelper");
                    configStore.add(status.getProgress().getString("DATA"));
                } else if (status.getState() == WorkInfo.State.FAILED) {

                }
            }

            String[] events = AnalyticsAgent.decodeCompletedEvents(configStore).split("\n");

            // The raw DATA list has been consumed by the decoder, so the variable is reused for
            // the event ids.
            configStore = new ObjectList();

            for (String event : events) {
                try {
                    // Skips blank fragments: for "{..}\n\n{..}" the split gives three parts, and
                    // the empty middle one, of length 0, is dropped. A line that fails JSON
                    // parsing is printed and skipped on its own.
                    if (event.length() > 1) {
                        AnalyticsLogger.log("Adding Event to transit list = " + event, "WorkManagerHelper");
                        configStore.add(AnalyticsAgent.eventId(new JSONObject(event)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return configStore;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ObjectList();
    }

    /**
     * Counts ENQUEUED and RUNNING "ri_analytics" jobs as occupied and returns how many more the
     * configured maximum allows, never below zero. With a maximum of 5, three enqueued and one
     * running give 5 - 4 = 1; with six occupied the result is 0. If the query itself throws before
     * counting, capacity is still 0 and the full maximum is returned.
     */
    public static int availableWorkerSlots() {
        int enqueuedWorker = 0;
        int runningWorker = 0;
        int capacity = 0;
        try {
            List<WorkInfo> workInfoReq = WorkManager.getInstance((Context) GameContext.activity).getWorkInfosByTag("ri_analytics").get();
            for (int i = 0; i < workInfoReq.size(); i++) {
                WorkInfo workInfo = workInfoReq.get(i);
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    enqueuedWorker++;
                    capacity++;
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    runningWorker++;
                    capacity++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsLogger.log("Running Workers "+runningWorker+" Enqueued Workers "+enqueuedWorker,"WorkManagerHelper");
        return Math.max(0, AppInitConfig.instance().getMaxWorkManagerJobs() - capacity) ;
    }

    /**
     * Passes the DATA output of every SUCCEEDED "ri_analytics" job to
     * AnalyticsAgent.saveUploadedEvents before calling pruneWork. The order matters: pruning
     * deletes finished work records, after which their output can no longer be read here or by
     * drainAnalyticsEvents. If the query fails, nothing is saved and nothing is pruned.
     */
    public static void flushSucceededWork() {
        ObjectList configStore = new ObjectList();
        try {
            List<WorkInfo> workInfoReq = WorkManager.getInstance((Context) GameContext.activity).getWorkInfosByTag("ri_analytics").get();

            for (int i = 0; i < workInfoReq.size(); i++) {
                try {
                    WorkInfo workInfo = workInfoReq.get(i);
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        configStore.add(workInfo.getOutputData().getString("DATA"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AnalyticsAgent.saveUploadedEvents(configStore);
            WorkManager.getInstance((Context) GameContext.activity).pruneWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True as soon as one job with the tag is RUNNING; false when none is or when the query
     * throws.
     */
    public static boolean hasRunningWork(String tag) {
        try {
            List<WorkInfo> workInfos = WorkManager.getInstance(GameContext.getActivity()).getWorkInfosByTag(tag).get();
            for (WorkInfo workInfo : workInfos) {
                if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues one upload job and returns false only when availableWorkerSlots reports no free slot.
     * A null payload returns true without queuing anything, and an exception during building or
     * queuing also ends in true. The job counts toward the slot limit, and is seen by the drain
     * and flush methods, only if "ri_analytics" is among the given tags.
     */
    public static boolean enqueueUploadWork(String data, String requestParams, long delay, String URL, String... tags) {

        if (data == null) return true;

        try {
            int freeSlots = availableWorkerSlots();
            if (freeSlots > 0) {
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);

                // The worker reads its settings from this input. The delay and the scheduling time
                // in milliseconds are stored as strings, and the two timeouts as ints from
                // AppInitConfig.
                workRequestBuilder.setInputData(new Data.Builder()
                        .putString("delay", delay + "")
                        .putString("SCHEDULE_TIME", (System.currentTimeMillis()) + "")
                        .putString("URL", URL)
                        .putString("DATA", data + "")
                        .putString("REQUEST_PARAMS", requestParams)
                        .putInt("CONNECTION_TIMEOUT", AppInitConfig.instance().getResponseConnectionTimeout())
                        .putInt("RESPONSE_READ_TIMEOUT", AppInitConfig.instance().getResponseReadTimeout())
                        .build());

                for (int i = 0; i < tags.length; i++) {
                    workRequestBuilder.addTag(tags[i]);
                }

                OneTimeWorkRequest oneTimeWorkRequest;
                // A delay of 0 leaves out setInitialDelay, so the job may start as soon as the
                // network is connected. Any other value is taken in seconds; for example, 30 holds
                // the job back half a minute.
                if (delay != 0) {
                    oneTimeWorkRequest = workRequestBuilder
                            .setConstraints(constraints)
                            .setInitialDelay(delay, TimeUnit.SECONDS)
                            .build();
                } else {
                    oneTimeWorkRequest = workRequestBuilder
                            .setConstraints(constraints)
                            .build();
                }

                WorkManager.getInstance((Context) GameContext.activity)
                        .enqueue(oneTimeWorkRequest);

            } else {
                AnalyticsLogger.log("Max Worker Limit Reached...","WorkManagerHelper");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
