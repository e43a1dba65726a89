/*
 * Buffers analytics events in a local database and drives their upload, plus a one-time migration
 * of events cached in a legacy text file. initialize must run first: it picks the Files backend,
 * opens the database and DAO, and restores the event counter and last upload time from files. It
 * then creates the executors and only after that sets initialized, which requestUpload, queueEvent
 * and the scheduling methods check. queueEvent numbers each event and inserts it on the single log
 * thread. requestUpload sends batches on the critical or upload executor, and a success continues
 * the migration through resumeUploads. Focus loss and exit schedule a delayed WorkManager job,
 * while checkAutoUpload requests uploads from accumulated tick time.
 */
package analytics;

import app.analytics.workmanager.WorkManagerHelper;
import app.config.AppInitConfig;
import app.core2.PlatformService2;
import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.util.Utility2;
import app.analytics2.Analytics;
import analytics2.AnalyticsEvent;
import analytics2.AnalyticsLogger;
import analytics.upload.AnalyticsDatabaseHolder;
import analytics.upload.EventUploader;
import analytics.upload.LegacyEventUploader;
import analytics.upload.UploadResult;
import codec.Base64Codec;
import com.taltavik.riextensions.GameContext;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class Logger  {
    /**
     * Single thread for uploads triggered by critical events, kept apart from the four-thread pool
     * used for other initiators; all four executors are null until initialize creates them.
     */
    public static ExecutorService criticalExecutor;
    public static ExecutorService uploadExecutor;
    public static ExecutorService workerExecutor;
    public static ExecutorService logExecutor;
    /**
     * Maximum events per upload request and per migration batch; the 1000 default is replaced from
     * config in initialize.
     */
    public static int batchSize = 1000;
    /**
     * Milliseconds: the minimum gap between auto uploads in checkAutoUpload, and also the pause
     * after each migration batch.
     */
    public static long minUploadDelta;
    public static String endpoint;
    private static final String AGENT_NAME = "DATABASE_ROOM";
    /**
     * Set true only near the end of initialize and cleared by release.
     */
    public static boolean initialized;
    public static Base64Codec uploader;
    /**
     * Set once the legacy cache file is found missing or empty; after that resumeUploads and
     * uploadReportFile return at once.
     */
    public static boolean migrationComplete;
    /**
     * Epoch millis of the last upload request, mirrored to scheduleTimeFile so the throttle
     * survives restarts.
     */
    public static long uploadScheduleTime = 0;
    public static FileHandle globalCounterFile;
    public static FileHandle scheduleTimeFile;
    /**
     * Running event number, written to globalCounterFile after each increment and stamped into
     * each event as eventNum.
     */
    public static int eventCounter;
    /**
     * Milliseconds of tick time summed by checkAutoUpload since the last auto upload; lastTickTime
     * holds the previous tick.
     */
    public static long accumulatedTime;
    public static long lastTickTime;
    public static boolean hasWindowFocus;
    public static AnalyticsDao dao;
    public static ExecutorService migrationExecutor;
    public static RIAnalyticEventDB database;
    public static Files files;

    /**
     * Continues the legacy migration: lines listed in the uploaded-report file are skipped while
     * the cached file is drained. Errors are caught as well as exceptions and reported as an
     * event, so a failure never propagates to the executor running this.
     */
    public static void resumeUploads() {
        try {
            if (migrationComplete) return;
            // readReportFile stops at batchSize lines, so at most that many already-sent lines act
            // as the filter.
            List<String> lines = readReportFile("analyticsReport_uploaded");
            HashSet<String> reportSet = new HashSet<>();
            for (int i = 0; i < lines.size(); i++) {
                reportSet.add(lines.get(i).intern());
            }
            uploadReportFile(reportSet, "analyticsReport_cached");
            // uploadReportFile may set the flag during this call, and once it is set the
            // background migration worker is no longer needed.
            if (migrationComplete) {
                RIAnalyticsMigrationUploadWorker.cancelWorker((Context) GameContext.activity);
            }
        } catch (Exception e) {
            final KeyValueMap params = new KeyValueMap();
            params.put("reason", e.getMessage());
            Analytics.logEvent("ri_migrationDataUploadError", params, false);
            e.printStackTrace();
        } catch (Error e) {
            final KeyValueMap params = new KeyValueMap();
            params.put("reason", e.getMessage());
            Analytics.logEvent("ri_migrationDataUploadError", params, false);
            e.printStackTrace();
        }
    }

    /**
     * Builds one upload task and runs it off the caller's thread; the call is ignored before
     * initialize completes.
     */
    public static void requestUpload(final String initiator) {
        if (!initialized) return;
        if (AppInitConfig.instance().isLoggingEnabled()) debugLog("Upload Request Received..." + initiator);
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
               
                try {
                    if(AppInitConfig.instance().isFireUploadEvents()){
                        logWorkerInfo(initiator, hasWindowFocus);
                    }
                    // The time is saved before sending, so checkAutoUpload's throttle counts from
                    // the request whether or not it succeeds.
                    setUploadScheduleTime(System.currentTimeMillis());
                    final KeyValueMap params = Utility2.buildTrackingParams(false);
                    params.put("requestInitiator", initiator);
                    String encodedParams = Utility2.encodeParams(params);
                    // A fresh uploader per request reads the shared database instance; its stack
                    // trace record is logged and stored after the attempt.
                    EventUploader uploader = new EventUploader(
                            AnalyticsDatabaseHolder.getInstance((Context) GameContext.activity).getDatabase(),
                            Utility2.getExtensionPrefs(),
                            null
                    );
                    UploadResult result = uploader.upload(getBatchSize(), getEndpoint(),initiator, encodedParams);

                    if(AppInitConfig.instance().isFireUploadEvents()) {
                        final KeyValueMap taskInfoParams = new KeyValueMap();
                        taskInfoParams.put("isSuccessful", result.isSuccess());
                        taskInfoParams.put("taskInfo", uploader.getStackTrace());
                        Analytics.logEvent("ri_db_uploadTaskInfoUpdated", taskInfoParams, false);
                    }

                    Utility2.putExtensionString("last_executed_task_info", uploader.getStackTrace().toString());

                    // Only a successful upload advances the legacy migration, and it is queued on
                    // the single migration thread so passes never overlap.
                    if (result.isSuccess()) {
                        getMigrationExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                onUploadComplete();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Critical uploads use their own thread so they never wait behind other requests in the
        // four-thread pool.
        if (initiator.equals("criticalEvent")) {
            criticalExecutor.execute(uploadTask);
        } else {
            uploadExecutor.execute(uploadTask);
        }
    }

    /**
     * Restarts the auto-upload clock, discarding any time accumulated before now.
     */
    public static void startSession(long now) {
        hasWindowFocus = true;
        accumulatedTime = 0;
        lastTickTime = now;
    }

    /**
     * Meant to be called per tick, and a zero or negative configured interval disables it. Example
     * with a 60000 ms interval and minUploadDelta 30000: accumulatedTime reaches 60000 but the
     * last upload was 10000 ms ago, so delta is 20000 and accumulatedTime drops to 40000. Another
     * 20000 ms of ticks is then needed before the threshold is reached again.
     */
    public static void checkAutoUpload() {
        try {
            if (!initialized || AppInitConfig.instance().getDbAutoUploadIntervalMs() <= 0) return;
            long now = System.currentTimeMillis();
            // abs keeps a backward clock step from reducing the total.
            accumulatedTime += Math.abs(now - lastTickTime);
            lastTickTime  = now;
            if (accumulatedTime >= AppInitConfig.instance().getDbAutoUploadIntervalMs()) {
                long timeSinceLast = Math.abs(now - uploadScheduleTime);
                if (timeSinceLast < minUploadDelta) {
                    long delta = minUploadDelta - timeSinceLast;
                    long summing = accumulatedTime;
                    accumulatedTime = accumulatedTime - delta;
                    debugLog("Skipping Auto update, Adjusting threshold to " + delta + "old delta : " + summing + " new delta : " + accumulatedTime );
                    return;
                }
                // The total resets even when no upload follows, since a request is made only while
                // the game is paused.
                accumulatedTime = 0;
                if (GameContext.isPaused) {
                    requestUpload("auto");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends one batch of raw legacy lines through the legacy uploader with the "init" initiator;
     * any exception counts as failure, so the caller leaves the cache unchanged.
     */
    public static boolean sendEventBatch(List records) {
        try {
            KeyValueMap params = Utility2.buildTrackingParams(false);
            params.put("requestInitiator", "init");
            String encodedParams = Utility2.encodeParams(params);
            LegacyEventUploader uploader2 = new LegacyEventUploader(uploader, Utility2.getExtensionPrefs(), null);
            UploadResult result = uploader2.upload(records,endpoint,"init", encodedParams);
            return result.isSuccess();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drains a legacy cache file in batchSize chunks. Each pass reads until it has a full batch of
     * lines not in reportSet, sends it, and on success rewrites the cache to hold only the unread
     * lines, then recurses. Example with batchSize 1000 and 2500 unsent lines: passes send 1000,
     * 1000, then 500 at end of file. The last rewrite leaves an empty cache, so migrationComplete
     * is set and the uploaded-report file is deleted. A failed send stops the recursion with the
     * cache intact.
     */
    public static void uploadReportFile(HashSet reportSet, String fileName) throws Exception {
        if (migrationComplete) return;
        File cacheFile = getFiles().local(fileName).file();
        // A missing or empty cache means there is nothing to migrate, which counts as done.
        if(!cacheFile.exists() || cacheFile.length()==0) {
            migrationComplete = true;
            return;
        }
        String path = cacheFile.getPath();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        List records = new ArrayList();
        boolean success = false;
        while (true) {
            String line = reader.readLine();
            if (line == null) break;
            // Lines already listed as uploaded are skipped; having been read, they are also left
            // out of the rewritten cache.
            if (!reportSet.contains(line)) {
                records.add(line);
            }

            if (records.size() >= batchSize) {
                success = sendBatchAndReplaceCache(records, reader);
                records.clear();

                // Spaces consecutive batch requests by minUploadDelta ms.
                PlatformService2.sleepThread((int)minUploadDelta);
                // Stopping here leaves the rest of the file unread in reader, which is what
                // replaceCacheFile copies into the new cache.
                break;
            }
        }

        // Records remain here only when end of file came before a full batch, so replaceCacheFile
        // copies nothing and the cache becomes empty.
        if (!records.isEmpty()) {
            success = sendBatchAndReplaceCache(records, reader);

            PlatformService2.sleepThread((int)minUploadDelta);
        }

        // replaceCacheFile always rewrites analyticsReport_cached, so that file's size decides
        // whether another pass is needed.
        long cacheFileSize = getFiles().local("analyticsReport_cached").file().length();
        if (cacheFileSize > 0L) {
            if (success) {
                uploadReportFile(reportSet, "analyticsReport_cached");
            }

        } else {
            migrationComplete = true;
            getFiles().local("analyticsReport_uploaded").delete();
        }
    }

    /**
     * Null until initialize sets it, and null again after release.
     */
    public static Files getFiles() {
        return Logger.files;
    }

    public static void onUploadComplete() {
        resumeUploads();
    }

    public static int getEventCounter() {
        return eventCounter;
    }

    /**
     * Post-increment returns the old value; queueEvent reads the new one through getEventCounter.
     */
    public static int incrementEventCounter() {
        return eventCounter ++;
    }

    public static FileHandle getGlobalCounterFile() {
        return globalCounterFile;
    }

    public static AnalyticsDao getDao() {
        return dao;
    }

    /**
     * Also writes the time to scheduleTimeFile, so initialize must have run.
     */
    public static void setUploadScheduleTime(long time) {
        saveUploadScheduleTime(time);
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static String getEndpoint() {
        return endpoint;
    }

    public static ExecutorService getMigrationExecutor() {
        return Logger.migrationExecutor;
    }

    public static long getMinUploadDelta() {
        return Logger.minUploadDelta;
    }

    /**
     * Replaces the legacy cache with whatever reader has not yet consumed, using a temp file. The
     * unread lines go to the temp, the old cache is deleted, and the temp is copied into place and
     * then deleted. A write failure removes the temp and rethrows. If the old cache cannot be
     * deleted, the temp stays behind; when analytics is disabled, initialize's migration task
     * copies such a temp over the cache on a later start.
     */
    public static void replaceCacheFile(BufferedReader reader) throws Exception {
        try {
            FileHandle tempCacheFile = getFiles().local("analyticsReport_cached_temp");
            // Makes sure the local storage folder exists before FileWriter opens the temp.
            tempCacheFile.parent().mkdirs();
            BufferedWriter writer = new BufferedWriter(new FileWriter(tempCacheFile.file().getPath()));
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                writer.write(line);
                writer.newLine();
            }
            writer.close();
        } catch (Exception e) {
            getFiles().local("analyticsReport_cached_temp").delete();
            throw e;
        }

        if (!getFiles().local("analyticsReport_cached").delete()) {
            throw new Exception("Could not delete old cache file");
        } else {
            try {
                getFiles().local("analyticsReport_cached_temp").copyTo(getFiles().local("analyticsReport_cached"));
                if (!getFiles().local("analyticsReport_cached_temp").delete()) {
                    throw new Exception("Could not delete temp cache file");
                }
            } catch (Exception e) {
                // Copy failures and temp-delete failures both surface under this one message.
                throw new Exception("Error Moving temp cache file");
            }
        }
    }

    /**
     * Returns up to batchSize interned lines from a local file, or an empty list when the file is
     * missing or unreadable; the finally closes the reader on every path.
     */
    public static List readReportFile(String filePath) {
        File cachedFile = getFiles().local(filePath).file();
        if (cachedFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(cachedFile.getPath()));
                try {
                    List records = new ArrayList();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return records;
                        }
                        // Interning lets equal lines share one string instance across the list and
                        // the set built from it.
                        records.add(line.intern());
                        if (records.size() >= batchSize) {
                            return records;
                        }
                    }
                } finally {
                    reader.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ArrayList();
    }

    /**
     * The app's shared_prefs folder under its data directory, outside the Files backend's local
     * root.
     */
    public static FileHandle getPrefsDir() {
        File prefsDir = new File(GameContext.getActivity().getDataDir(), "shared_prefs");
        return new FileHandle(prefsDir);
    }

    /**
     * Order matters: files and migrationExecutor must exist before the migration task uses them.
     * Every executor and the batch, delay and endpoint settings are set before initialized becomes
     * true and the first "init" upload is requested. Any exception is reported as an event and
     * marks the module failed; if it happens before initialized is set, the flag stays false.
     */
    public static void initialize() {
        try {
            InitTracker.onModuleStart("ri_analytics_db_client");

            // Disabled by config: nothing else is set up, so all gated entry points do nothing.
            if(!AppInitConfig.instance().isDbEnabled()) {
                InitTracker.onModuleComplete("ri_analytics_db_client", InitTracker.status.disabled);
                initialized = false;
                return;
            }
            // Without a libGDX backend, an AssetFiles with no AssetManager and no external root
            // serves the local files.
            if (Gdx.files == null) {
                Logger.files = new AssetFiles(null, new ContextWrapper((Context) GameContext.activity), false);
            } else {
                Logger.files = Gdx.files;
            }

            Logger.migrationExecutor = Executors.newSingleThreadExecutor();
            uploader = new Base64Codec();

            // The legacy-file migration is started here only when analytics is disabled by config.
            if(!AppInitConfig.instance().isAnalyticsEnabled()) {
                Logger.migrationExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        WorkManagerHelper.flushSucceededWork();

                        try {
                            // A temp left by an interrupted replaceCacheFile holds the latest
                            // unsent remainder, so it overwrites the cache before migration
                            // resumes.
                            FileHandle tempCacheFile = getFiles().local("analyticsReport_cached_temp");
                            if (tempCacheFile.exists()) {
                                // the temp file is kept when copying it fails
                                boolean copyFailed = false;
                                try {
                                    tempCacheFile.copyTo(getFiles().local("analyticsReport_cached"));
                                } catch (Exception e) {
                                    copyFailed = true;
                                } catch (Throwable th) {
                                    tempCacheFile.delete();
                                    throw th;
                                }
                                if (!copyFailed) {
                                    tempCacheFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            FileHandle cacheFile = getFiles().local("analyticsReport_cached");
                            // With nothing left to migrate, no worker is scheduled.
                            if (!cacheFile.exists() || cacheFile.file().length() <= 0) {
                                return;
                            }
                            KeyValueMap params = Utility2.buildTrackingParams(false);
                            String encodedParams = Utility2.encodeParams(params);
                            // Schedules a background worker for the migration and also starts it
                            // in-process through onUploadComplete; resumeUploads cancels the
                            // worker once migration completes.
                            RIAnalyticsMigrationUploadWorker.scheduleUniqueWorker(
                                    (Context) GameContext.activity,
                                    AppInitConfig.instance().getDbUrl(),
                                    encodedParams,
                                    AppInitConfig.instance().getMaxEventsPerRequest(),
                                    AppInitConfig.instance().getRemainingDataDumpThresholdMs()
                            );
                            onUploadComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The shared database from AnalyticsDatabaseHolder, the same instance that
            // requestUpload's uploaders read.
            database = AnalyticsDatabaseHolder.getInstance((Context) GameContext.activity).getDatabase();
            dao = database.getDataAccessObject();
            globalCounterFile = getFiles().local("globalEventCounter_db_room");
            scheduleTimeFile = getFiles().local("RIAnalyticsDBUploadScheduleTime");

            FileHandle legacyRootCounterFile = getFiles().local("shared_prefs/globalEventCounter_db_room");
            FileHandle prefsDir = getPrefsDir();

            // check for existing file in root
            if (globalCounterFile.exists()) {
                // if exists move to prefs. dir
                globalCounterFile.moveTo(prefsDir.child("globalEventCounter_db_room"));
                globalCounterFile = prefsDir.child("globalEventCounter_db_room");
            } else {
                // check for existing file in shared_prefs folder
                if (legacyRootCounterFile.exists()) {
                    legacyRootCounterFile.moveTo(prefsDir.child("globalEventCounter_db_room"));
                    globalCounterFile = prefsDir.child("globalEventCounter_db_room");
                } else {
                    globalCounterFile = prefsDir.child("globalEventCounter_db_room");
                }
            }

            // With no counter file, the counter is seeded from PrefsStore under its own key, then
            // EVENT_COUNTER, then "0", and written out.
            if (!globalCounterFile.exists()) {
                String existingCount = PrefsStore.getString("globalEventCounter_db_room",PrefsStore.getString("EVENT_COUNTER", "0"));
                eventCounter = Integer.parseInt(existingCount);
                try {
                    globalCounterFile.writeString(eventCounter + "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An unreadable or non-numeric file resets the counter to 0 and rewrites the file.
                try {
                    eventCounter = Integer.parseInt(globalCounterFile.readString());
                } catch (Exception e) {
                    eventCounter = 0;
                    globalCounterFile.writeString("0", false);
                }
            }

            // The last upload time is seeded the same way; a stored 0 makes the first auto check
            // see a huge gap, so it is not throttled.
            if (!scheduleTimeFile.exists()) {
                uploadScheduleTime = Long.parseLong(PrefsStore.getString("RIAnalyticsDBUploadScheduleTime", "0"));
                try {
                    scheduleTimeFile.writeString(uploadScheduleTime + "", false);
                } catch (Exception e) {
               
                }
            } else {
                try {
                    uploadScheduleTime = Long.parseLong(scheduleTimeFile.readString());
                } catch (Exception e) {
                    uploadScheduleTime = 0;
                    scheduleTimeFile.writeString("0", false);
                }
            }
            criticalExecutor = Executors.newSingleThreadExecutor();
            // Four upload threads let non-critical requests run at the same time, while
            // logExecutor stays single so numbering and inserts happen in order.
            uploadExecutor = Executors.newFixedThreadPool(4);
            workerExecutor = Executors.newFixedThreadPool(2);
            logExecutor = Executors.newSingleThreadExecutor();
            batchSize = AppInitConfig.instance().getMaxEventsPerRequest();
            minUploadDelta = AppInitConfig.instance().getRemainingDataDumpThresholdMs();
            endpoint = AppInitConfig.instance().getDbUrl();
            // Runs before initialized is set and blocks on WorkManager's query for the analytics
            // worker.
            logWorkerInfo("init", hasWindowFocus);
            initialized = true;
            InitTracker.onModuleComplete("ri_analytics_db_client", InitTracker.status.success);
            requestUpload("init");
        } catch (Exception e) {
            KeyValueMap params = new KeyValueMap();
            params.put("reason", e.getMessage());
            Analytics.logEvent("db_analytics_client_exception", params, false);
            InitTracker.onModuleComplete("ri_analytics_db_client", InitTracker.status.failed);
        }
    }

    /**
     * Clears the gate so gated entry points do nothing, sets hasWindowFocus back to true and
     * closes the shared database holder.
     */
    public static void release() throws IOException {
        files = null;
        hasWindowFocus = true;
        initialized = false;
        AnalyticsDatabaseHolder.closeInstance();
    }

    /**
     * Reports the jobs under the unique work name analytics_db_worker as one event. Finished and
     * running jobs include the info their worker stored in the worker-stats prefs under the job
     * id. Each prefs key not recorded for a running job is reported with state NA and removed from
     * prefs. WorkManager is then asked to prune finished work.
     */
    public static void logWorkerInfo(String place, boolean hasWindowFocus) {
        try {
            SharedPreferences prefs = Utility2.getWorkerStatsPrefs();
            Map<String, ?> allPrefs = prefs.getAll();
            Map<String,String> runningWorkers = new HashMap<>();
            KeyValueMap params = new KeyValueMap();
            params.put("total_workers", 0);
            // get() blocks the calling thread until WorkManager answers.
            List<WorkInfo> workInfoList = WorkManager.getInstance((Context) GameContext.activity)
                    .getWorkInfosForUniqueWork("analytics_db_worker").get();
            int workers = 0;
            for (int i = 0; i < workInfoList.size(); i++) {
                WorkInfo info = workInfoList.get(i);
                JSONObject object = new JSONObject();
                object.put("state", info.getState());
                if (info.getState()==WorkInfo.State.SUCCEEDED || info.getState()==WorkInfo.State.FAILED) {
                    object.put("info", prefs.getString(String.valueOf(info.getId()), "{}"));
                } else if (info.getState()==WorkInfo.State.RUNNING) {
                    String workerKey = String.valueOf(info.getId());
                    object.put("info", prefs.getString(workerKey, "{}"));
                    runningWorkers.put(workerKey, workerKey);
                }
                params.put(info.getId(),object);

                allPrefs.remove(info.getId());
                workers = workers + 1;
            }

            for (Object key : allPrefs.keySet()) {
                JSONObject object = new JSONObject();
                String workerKey = ((String) key);
                if (runningWorkers.containsKey(workerKey)) {
                } else {
                    object.put("state", "NA");
                    object.put("info", prefs.getString(workerKey, "{}"));
                    params.put(workerKey,object);
                    prefs.edit().remove(workerKey).apply();
                }
            }

            params.put("total_workers", workers);
            params.put("place", place);
            params.put("hasWindowFocus", hasWindowFocus);
            Analytics.logEvent("db_workerInfoUpdated", params, false);
            WorkManager.getInstance((Context) GameContext.activity).pruneWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues without waiting for the insert; a non-null offsetx is stored as the eventOffset
     * field.
     */
    public static void logEvent(String name, Map parameters, String offsetx) {
        queueEvent(name, parameters, offsetx, false);
    }

    /**
     * synchronized, so callers build and hand off events one at a time. Null parameters are
     * replaced by a marker map rather than the event being dropped. The insert runs on
     * logExecutor. With logImmediately, the caller polls every 16 ms until the task finishes or
     * the total reaches 200 ms, which is at most 13 sleeps and 208 ms.
     */
    public synchronized static void queueEvent(final String eventName, Map parameters, final String eventOffset, boolean logImmediately) {
        if (!initialized) {
            AnalyticsLogger.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
        } else if (eventName == null) {
            AnalyticsLogger.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
        } else {
            if (parameters == null) {
                parameters = new HashMap<>();
                parameters.put("params", "passed null");
                AnalyticsLogger.log("parameters passed to log event were null", "RIAnalyticsAgent");
            }

            try {

                AnalyticsEvent logEvent = new AnalyticsEvent(-1, eventName, parameters);
                if (eventOffset != null) {
                    logEvent.getJson().put("eventOffset", eventOffset);
                }
                final JSONObject json = logEvent.getJson();
                // A one-element array lets the task report completion to the waiting caller.
                final boolean[] done = {false};
                logExecutor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long start = System.currentTimeMillis();

                                    // increment counter and add to entry
                                    incrementEventCounter();
                                    // The counter file is rewritten before the insert, so a failed
                                    // insert still uses up that number.
                                    getGlobalCounterFile().writeString("" + getEventCounter(), false);
                                    // add to json object
                                    json.put("eventNum", getEventCounter());
                                    // insert through dao
                                    getDao().insert( new EventRecord(json.toString()));
                                    // complete timing observation
                                    long end = System.currentTimeMillis();
                                    // log result if verbose
                                    if (AnalyticsLogger.isVerbose())
                                        AnalyticsLogger.log("Log Event Scheduled[took " + (end - start) + " ms]" + String.valueOf(json), AGENT_NAME);

                                    // A critical event triggers an immediate upload on the
                                    // dedicated critical thread.
                                    if (Analytics.isCriticalEvent(eventName)) {
                                        requestUpload("criticalEvent");
                                    }
                                    done[0] = true;

                                } catch (Exception e) {
                                    // A failure also ends the caller's wait.
                                    done[0] = true;

                                    e.printStackTrace();
                                }

                            }
                        }
                );

                if (logImmediately) {
                    long totalTimeout = 0;
                    long waitTime = 16;

                    while (!done[0] && totalTimeout < 200) {
                        totalTimeout += waitTime;
                        PlatformService2.sleepThread((int) waitTime);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void debugLog(String msg) {
        if (AppInitConfig.instance().isLoggingEnabled()) {
            System.out.println("DBRoomClient>> " + msg);
        }

    }

    public static void saveUploadScheduleTime(long time) {
        uploadScheduleTime = time;
        scheduleTimeFile.writeString(uploadScheduleTime + "", false);
    }

    /**
     * onExit runs first so the delayed worker is scheduled before the database is closed; close
     * errors are only printed.
     */
    public static void closeDatabase() {
        onExit();
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit is treated as lost focus, so when initialized it always requests an upload and
     * schedules the worker.
     */
    public static void onExit() {
        if (!initialized) return;
        scheduleWorker(false, true);
    }

    /**
     * The focus flag is stored even before initialize, so later worker reports carry it.
     */
    public static void onWindowFocusChanged(boolean hasWindowFocus) {
        Logger.hasWindowFocus = hasWindowFocus;
        if (!initialized) return;
        scheduleWorker(hasWindowFocus, false);
    }

    /**
     * Acts only on focus loss. It requests an immediate upload, then on the worker pool it logs
     * the scheduling and enqueues a WorkManager job with a 1000 ms delay. That job uses the
     * current endpoint, delta and batch size, and the worker states are logged afterwards.
     */
    public static void scheduleWorker(final boolean hasWindowFocus, final boolean isExit) {
        if (!initialized) return;

        if (!hasWindowFocus) {
            requestUpload("onWindowFocusChanged");
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final KeyValueMap params = new KeyValueMap();
                    params.put("place", isExit ? "onExit" : "onWindowFocusChanged");
                    params.put("delayMs", (long)1000);
                    Analytics.logEvent("db_worker_scheduled", params, false);
                    KeyValueMap trackingParams = Utility2.getDefaultTrackingParams();
                    trackingParams.put("requestInitiator", isExit ? "onExit" : "onWindowFocusChanged");
                    String encodedParams = Utility2.encodeParams(trackingParams);
                    RIAnalyticsDBRoomWorker.scheduleWorkManagerJobBlocking(
                            (Context) GameContext.activity, //context
                            "analytics_db_worker", // workername
                            "onWindowFocusChanged", // requestInitiator
                            encodedParams, // params
                            1000L, // delay
                            getEndpoint(), // url
                            getMinUploadDelta(), // threshold
                            getBatchSize(), // batch size
                            true,
                            true
                    );
                    logWorkerInfo("onWindowFocusChanged", Logger.hasWindowFocus);
                }
            });
        }
    }

    /**
     * The cache is rewritten only after a successful send, so a failed batch stays in the file for
     * the next attempt.
     */
    public static boolean sendBatchAndReplaceCache(List records, BufferedReader reader) throws Exception {
        boolean success = sendEventBatch(records);
        if (success) {
            replaceCacheFile(reader);
        }
        return success;
    }
}
