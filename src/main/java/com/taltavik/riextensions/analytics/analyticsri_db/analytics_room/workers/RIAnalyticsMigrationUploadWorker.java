/*
 * Uploads analytics events left in a local cache file as a background WorkManager job, in batches,
 * and shrinks the cache as each batch is accepted. scheduleUniqueWorker enqueues the job with the
 * endpoint, request parameters, batch size and pause, and doWork reads them back.
 * performRemainingDataDumpTask then builds an exclusion set from the uploaded-events file and
 * passes it to uploadRemainingEventsInCache. That method reads the cache one event per line, sends
 * a batch through uploadBatch and, on success, has editCacheFile rewrite the cache with only the
 * lines not yet read, repeating until the cache is empty or a batch fails. The job reports success
 * only when the cache file has length zero, and asks to be retried otherwise.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import com.badlogic.gdx.files.FileHandle;
import analytics.AssetFiles;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import analytics.upload.LegacyEventUploader;

import com.taltavik.riextensions.GameContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core2.PlatformService2;

import codec.Base64Codec;

public class RIAnalyticsMigrationUploadWorker extends Worker {
    /**
     * Input-data keys shared by scheduleUniqueWorker and doWork; ANALYTICS_MIGRATION_WORKER is the
     * unique work name used both when scheduling and in cancelWorker.
     */
    private final static String URL_STRING = "url";
    public final static String REQUEST_PARAMS = "REQUEST_PARAMS";
    private static final String UPLOAD_THRESHOLD_AUTO_DUMP_MS = "uploadThreshold_in_ms_auto_dump";
    private static final String MAX_EVENTS_PER_REQUEST = "max_events_per_request";
    public static final String ANALYTICS_MIGRATION_WORKER = "analytics_migration_worker";
    /**
     * Both defaults are replaced in doWork from input data, which falls back to the same 1000. The
     * first caps events per request and the lines getListFromFile reads; the second is a pause in
     * milliseconds after each batch.
     */
    private int max_events_per_request = 1000;
    private int uploadThreshold_in_ms_auto_dump = 1000;
    private String postParams;
    private String url;
    private Base64Codec base64EncoderAndroid = new Base64Codec();
    private final static boolean enableLogging = true;

    /**
     * Opened in the constructor and handed to a new LegacyEventUploader for every batch.
     */
    final private SharedPreferences sharedPrefs;

    private AssetFiles files;

    public RIAnalyticsMigrationUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Every cache, temp and uploaded file name below is resolved through files.local.
        files = new AssetFiles(null, new ContextWrapper(context), false);
        sharedPrefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
    }

    /**
     * Cancels the job by its unique name; any exception is printed and swallowed, so callers never
     * see it.
     */
    public static void cancelWorker(Context context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork(ANALYTICS_MIGRATION_WORKER);
        } catch (Exception any) {
            any.printStackTrace();
        }
    }

    private void editCacheFile(BufferedReader reader) throws Exception {
        String currentLine;
        try {
            FileHandle temp = files.local("analyticsReport_cached_temp");
            temp.parent().mkdirs();
            String cachedDir = temp.file().getPath();
            // On a write error the partial temp file is deleted and the error rethrown, so it
            // never replaces the cache, below or at the next start.
            BufferedWriter writer = new BufferedWriter(new FileWriter(cachedDir));
            while ((currentLine = reader.readLine()) != null) {
                writer.write(currentLine);
                writer.newLine();
            }
            writer.close();
        } catch (Exception e) {
            files.local("analyticsReport_cached_temp").delete();
            throw e;
        }
        // If the old cache cannot be deleted, the method throws before the move, so the current
        // cache stays as it was for the next run.
        boolean status = files.local("analyticsReport_cached").delete();
        if (status) {
            log("cache file deleted");
            try {
                files.local("analyticsReport_cached_temp").moveTo(files.local("analyticsReport_cached"));
                log("cache file recreated");
                // After a successful move the temp file is normally gone, so a false delete counts
                // as a failure only if the file still exists.
                status = files.local("analyticsReport_cached_temp").delete();
                if (!status && files.local("analyticsReport_cached_temp").exists()) {
                    log("temp cache not file deleted");
                    throw new Exception("Could not delete temp cache file");
                }
                log("temp cache file deleted");
            } catch (Exception e) {
                log("Error Moving temp cache file");
                throw new Exception("Error Moving temp cache file");
            }
        } else {
            log("cache not file deleted");
            throw new Exception("Could not delete old cache file");
        }

    }

    private void log(String message) {
        if (enableLogging) {
            System.out.println("MigrationUploadWorker>> " + message);
        }
    }

    /**
     * Sends the batch and trims the cache up to the reader's position only when the upload
     * succeeds; on failure the cache is untouched and false is returned.
     */
    private boolean performRemainingDataBatchUpload(List<String> batchEvents, BufferedReader readerCachedFile) throws Exception {
        log("performing upload batch size is " + batchEvents.size());
        boolean status = uploadBatch(batchEvents);
        if (status) {
            log("upload is successful" + batchEvents.size());
            editCacheFile(readerCachedFile);
        }
        return status;
    }

    /**
     * Any Exception or Error raised here is printed and swallowed, so doWork's result depends only
     * on the cache length left behind.
     */
    private void performRemainingDataDumpTask() {
        try {
            List<String> exclusionList = getListFromFile("analyticsReport_uploaded");
            HashSet<String> exclusionHash = new HashSet<>();
            for (int i = 0; i < exclusionList.size(); i++) {
                exclusionHash.add(exclusionList.get(i).intern());
            }
            log("exclude list is " + exclusionList.size());
            uploadRemainingEventsInCache(exclusionHash, "analyticsReport_cached");
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues the migration upload; a newly scheduled worker replaces any previous one.
     */
    public static void scheduleUniqueWorker(Context context, String url, String POST_PARAMS, int MAX_EVENTS_PER_REQUEST, int UPLOAD_THRESHOLD_AUTO_DUMP_MS) {
        try {
            OneTimeWorkRequest.Builder periodicWorker = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class);
            Data postParams = new Data.Builder()
                    .putString(RIAnalyticsMigrationUploadWorker.REQUEST_PARAMS, POST_PARAMS)
                    .putString(RIAnalyticsMigrationUploadWorker.URL_STRING, url)
                    .putInt(RIAnalyticsMigrationUploadWorker.MAX_EVENTS_PER_REQUEST, MAX_EVENTS_PER_REQUEST)
                    .putInt(RIAnalyticsMigrationUploadWorker.UPLOAD_THRESHOLD_AUTO_DUMP_MS, UPLOAD_THRESHOLD_AUTO_DUMP_MS)
                    .build();

            periodicWorker.setInputData(postParams);
            // The request runs only with a connected network and waits 60 seconds before its first
            // run. Each Result.retry then backs off exponentially, starting at 10 seconds.
            Constraints networkConst = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            periodicWorker.setConstraints(networkConst);
            periodicWorker.setInitialDelay(60, TimeUnit.SECONDS);
            periodicWorker.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS);
            OneTimeWorkRequest build = periodicWorker.build();
            // REPLACE cancels any pending or running job with the same name, so the newest
            // parameters take effect.
            WorkManager.getInstance(context).enqueueUniqueWork(RIAnalyticsMigrationUploadWorker.ANALYTICS_MIGRATION_WORKER, ExistingWorkPolicy.REPLACE, build);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean uploadBatch(List<String> batchEvents) {
        try {
            // The requestSource tag is appended to the stored parameters for each batch. Any
            // exception during the upload is reported as false, the same as a rejected batch.
            String requestParams = postParams + "&requestSource=analyticsMigrationWorker";
            LegacyEventUploader eventUploader = new LegacyEventUploader(base64EncoderAndroid, sharedPrefs, null);
            return eventUploader.upload(batchEvents, url, "analyticsMigrationWorker", requestParams).isSuccess();
        } catch (Exception any) {
            return false;
        }

    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // While GameContext.activity is set, the job does no work and asks for a retry, so it
            // touches the cache files only when no activity is registered.
            if (GameContext.activity != null) {
                log("Skipping Worker since game is running");
                return Result.retry();
            }
            Data inputData = getInputData();
            postParams = inputData.getString(REQUEST_PARAMS);
            url = inputData.getString(URL_STRING);
            this.max_events_per_request = inputData.getInt(MAX_EVENTS_PER_REQUEST, 1000);
            this.uploadThreshold_in_ms_auto_dump = inputData.getInt(UPLOAD_THRESHOLD_AUTO_DUMP_MS, 1000);
            log("data is url  " + url + " max events " + max_events_per_request + " uploadThreshold " + uploadThreshold_in_ms_auto_dump);
            performRemainingDataDumpTask();
            // A missing cache file also has length 0, so it counts as success. Any lines left
            // over, whether from a failed batch or because every line was excluded, lead to a
            // retry under the backoff set in scheduleUniqueWorker.
            if (files.local("analyticsReport_cached").length() == 0) {
                log("Success");
                return Result.success();
            } else {
                log("retry");
                return Result.retry();
            }

        } catch (Exception e) {
            log("Exception");
            e.printStackTrace();
            return Result.retry();
        }
    }

    /**
     * Returns at most max_events_per_request lines in file order. A missing file or a read error
     * gives an empty list, which leaves the exclusion set empty.
     */
    public List<String> getListFromFile(String file) {
        File eventDataFile = files.local(file).file();
        if (eventDataFile.exists()) {

            try (FileReader reader_uploadedreport = new FileReader(eventDataFile.getPath());
                 BufferedReader reader = new BufferedReader(reader_uploadedreport);) {
                String currentEvent;
                List<String> batchEvents = new ArrayList<>();
                while ((currentEvent = reader.readLine()) != null) {
                    batchEvents.add(currentEvent.intern());
                    if (batchEvents.size() >= this.max_events_per_request) {
                        return batchEvents;
                    }
                }
                return batchEvents;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return new ArrayList<>();
    }

    /**
     * Reads the file and uploads each non excluded data
     */
    public void uploadRemainingEventsInCache(HashSet<String> exclusionList, String fileName) throws Exception {
        File cacheFilePath = files.local(fileName).file();
        if (cacheFilePath.exists()) {
            if (cacheFilePath.length() == 0) {
                return;
            }
            String filePath = cacheFilePath.getPath();
            BufferedReader readerCachedFile = new BufferedReader(new FileReader(filePath));
            String currentEvent;
            List<String> batchEvents = new ArrayList<>();
            boolean status = false;
            // Each call handles at most one full batch. Excluded lines are skipped, and once
            // max_events_per_request lines are collected the batch is sent, the cache is trimmed,
            // the thread pauses and the loop ends.
            while ((currentEvent = readerCachedFile.readLine()) != null) {
                boolean exists = exclusionList.contains(currentEvent);
                if (!exists) {
                    batchEvents.add(currentEvent);
                }
                if (batchEvents.size() >= max_events_per_request) {
                    status = performRemainingDataBatchUpload(batchEvents, readerCachedFile);
                    batchEvents.clear();
                    PlatformService2.sleepThread(uploadThreshold_in_ms_auto_dump);
                    break;
                }
            }
            // Runs only for a final partial batch; a full batch is cleared after it is sent
            // above.
            if (!batchEvents.isEmpty()) {
                status = performRemainingDataBatchUpload(batchEvents, readerCachedFile);
                PlatformService2.sleepThread(uploadThreshold_in_ms_auto_dump);
            }
            FileHandle cachedFile = files.local("analyticsReport_cached");

            // Recursion continues while the last batch succeeded and lines remain. For example,
            // 2500 events with a batch size of 1000 take three calls, leaving 1500, then 500, and
            // the final partial batch empties the cache. The uploaded-events file is deleted once
            // the cache is empty, since no cached line is left to check against it.
            if (cachedFile.file().length() > 0) {
                if (status) {
                    uploadRemainingEventsInCache(exclusionList, "analyticsReport_cached");
                }
            } else {
                files.local("analyticsReport_uploaded").delete();
            }
        }

    }

}
