package analytics2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.common.KeyValueMap;
import app.analytics.workmanager.WorkManagerHelper;
import app.analytics2.Analytics;
import app.config.AppInitConfig;

/**
 * Uploads pending analytics reports, either directly over HTTP or through scheduled work-manager
 * jobs, and records when the last upload happened.
 */
public class AnalyticsUploader {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean uploading = false;
    public long lastUploadTime = 0;

    public AnalyticsUploader() {
        // Restores the last upload time saved by updateLastUploadTime, or 0 when none has been
        // saved yet.
        lastUploadTime = Long.parseLong(AnalyticsHelper.getPreference("lastUploadTimeForAnalytics", "0"));
    }

    /**
     * Updates the last upload time for upload
     */
    public final void updateLastUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        // Saved as a string preference so the constructor can read it back after a restart.
        AnalyticsHelper.setPreference("lastUploadTimeForAnalytics", "" + lastUploadTime);
    }

    /**
     * Persists the data
     *
     * @param finalData               Data which was uploaded
     * @param useSharedFileDescriptor Whether the file is a shared file descriptor or not
     */
    public void persistData(String finalData, boolean useSharedFileDescriptor) {
        AnalyticsAgent.markUploaded(finalData, useSharedFileDescriptor);
    }

    /**
     * Specifies what should happen when idle
     */
    public void onIdle() {
    }

    /**
     * Return the Url to which analytics should be uploaded
     *
     * @return the upload url
     */
    public String getUploadUrl() {
        return AppInitConfig.instance().getAnalyticsUrl();
    }

    /**
     * Schedules the Work Manger
     *
     * @param workerData     The data on which work is to be performed, remaining scheduled data for upload
     * @param coWorkerData   Co worker data is the actual data which was requested for uploading
     * @param configDelay    Delay to used for scheduling work
     * @param gap            Gap to be used for scheduling work
     * @param requestMapData Request map data which will be used while sending request to the Server
     * @param tags           Tag to be set with the data
     */
    public final void scheduleUploads(String workerData, String coWorkerData, long configDelay, long gap, String requestMapData, String... tags) {

        AnalyticsLogger.log("SCHEDULING WORKER>> Internal Delay : " + configDelay + " GAP : " + gap, "ExecutorUploader");

        // 9728 bytes (9.5 KB) is the room per scheduled work, minus the request map
        int maxLength = 9728 - requestMapData.getBytes().length;

        if (maxLength > 0) {
            // When the data does not fit in one job, the full co-worker data is split into at most
            // the configured number of jobs, not just the worker data.
            if (workerData.getBytes().length > maxLength) {
                String[] stringArray = AnalyticsAgent.chunkify(coWorkerData, maxLength,
                        AppInitConfig.instance().getMaxWorkManagerJobs());
                for (int i = 0; i < stringArray.length; i++) {
                    // Jobs are spread out in time: with delay 60 and gap 30, the jobs start at 60,
                    // 90, 120 and so on.
                    long currentDelay = configDelay + (i * gap);
                    WorkManagerHelper.enqueueUploadWork(stringArray[i], requestMapData, currentDelay, getUploadUrl(), tags);
                }
            } else {
                WorkManagerHelper.enqueueUploadWork(workerData, requestMapData, configDelay, getUploadUrl(), tags);
            }
        }
    }

    /**
     * Does actual upload, contains business login for uploading data
     *
     * @param deepSeek              represents if the upload delay should be ignored
     * @param requestInitiatorModule specify what triggered the upload data request
     */
    public final synchronized void uploadData(boolean deepSeek, String requestInitiatorModule) {
        long currentProcessingTime = System.currentTimeMillis();
        AnalyticsLogger.log("Start>>-----------------------" + currentProcessingTime + "-------------------", "ExecutorUploader");
        AnalyticsLogger.log("Received upload request from.." + requestInitiatorModule + "..at..." + currentProcessingTime + " Should Ignore Delay? " + deepSeek, "ExecutorUploader");
        int maxDelay = AppInitConfig.instance().getWorkManagerDelay();
        int gap = AppInitConfig.instance().getWorkManagerGap();

        // Seconds elapsed since the last recorded upload; negative when the clock is behind the
        // stored time.
        long deltaTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        long uploadTimeThreshold = AppInitConfig.instance().getUploadTimeThreshold();

        // A negative gap is treated as a full threshold having passed, so a clock set backwards
        // does not delay uploads; a deep-seek request keeps the negative value.
        if (deltaTime < 0 && !deepSeek) {
            deltaTime = uploadTimeThreshold;
        }

        String allData = AnalyticsAgent.collectPendingReports();
        if (allData.isEmpty()) {
            AnalyticsLogger.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }

        String[] stringArray = AnalyticsAgent.chunkify(allData, AppInitConfig.instance().getChunkSizeInBytes(), 1);
        KeyValueMap eventParams = AnalyticsHelper.createParamMap();
        eventParams.put("requestInitiator", requestInitiatorModule);
        String requestMapData = AnalyticsHelper.encodeParams(eventParams);

        String mySendString = stringArray[0];
        if (mySendString == null) {
            AnalyticsLogger.log("No Data to upload...", "ExecutorUploader");
            return;
        }

        try {
            // Deferred path: taken only when the threshold has not yet elapsed, the first chunk is
            // smaller than the configured chunk size, and the request is not deep-seek. Example:
            // threshold 300s, 120s elapsed gives 180s remaining plus the failed-upload delay.
            if (((uploadTimeThreshold - deltaTime) > 0 && mySendString.getBytes().length < AppInitConfig.instance().getChunkSizeInBytes() && !deepSeek)) {
                //schedule for chunk upload after time remaining
                long remainingTime = uploadTimeThreshold - deltaTime;
                long remainingUploadTime = remainingTime + AppInitConfig.instance().getFailedUploadAutoScheduleDelay();
                AnalyticsLogger.log("Scheduling auto remaining data dump after " + remainingUploadTime + "s, dataToUpload is :" + mySendString, "ExecutorUploader");
                // Earlier scheduled work is cancelled before new work is queued, so the same
                // pending data is not queued twice.
                clearUploadedData(requestInitiatorModule, "ri_analytics_reliable");
                // Work is tagged with both tags so a later successful upload or clear cancels it
                // either way.
                scheduleUploads(mySendString, allData, remainingUploadTime, gap, requestMapData, "ri_analytics_reliable", "ri_analytics");
                AnalyticsLogger.log("Can Schedule Actual Upload after " + remainingTime + "s, dataToUpload is :" + mySendString, "ExecutorUploader");
                return;
            }
            try {
                clearUploadedData(requestInitiatorModule, "ri_analytics_reliable");
                // Backup work is queued before the direct send; if the send succeeds, that work is
                // cancelled by tag.
                scheduleUploads(mySendString, allData, maxDelay, gap, requestMapData, "ri_analytics");
            } catch (Exception e) {
                AnalyticsLogger.log("Exception in scheduling workers...", "ExecutorUploader", "Error");
                e.printStackTrace();
            }
            // With no work-manager delay configured, the queued work carries the upload and no
            // direct request is made.
            if (maxDelay <= 0) {
                return;
            }
            reportUploadStarted(requestInitiatorModule);
            // Deep-seek uploads do not move the last upload time, so they do not push back the
            // next threshold-based upload.
            if (!deepSeek)
                updateLastUploadTime();
            AnalyticsLogger.log("Uploading :-" + mySendString.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            long requestMadeTime = System.currentTimeMillis();
            eventParams.put("data", mySendString);
            eventParams.put("requestSource", "executor_" + requestInitiatorModule);
            eventParams.put("requestTime", requestMadeTime + "");
            eventParams.put("scheduleTime", requestMadeTime + "");
            eventParams.put("simplifiedJSONResponse", "true");
            // The request map is encoded again here so the sent payload carries the data and
            // timing fields added above.
            requestMapData = AnalyticsHelper.encodeParams(eventParams);
            String responseStr = AnalyticsHelper.sendHttpRequest(getUploadUrl(), AppInitConfig.instance().getResponseConnectionTimeout(), AppInitConfig.instance().getResponseConnectionTimeout(), requestMapData, "POST");
            AnalyticsLogger.log("Received Response:-" + responseStr, "ExecutorUploader");

            if (responseStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.has("response") && jsonObject.getString("response").equals("ok")) {
                        // On an "ok" response the queued backup work is cancelled and the sent
                        // chunk is marked uploaded; any other response leaves the queued work in
                        // place.
                        WorkManagerHelper.cancelWorkByTag("ri_analytics");
                        // Only the first chunk is marked uploaded; the rest of the collected data
                        // stays pending for a later run.
                        persistData(AnalyticsAgent.codec.decode(mySendString), false);
                        reportUploadSuccess(requestInitiatorModule, (System.currentTimeMillis() - requestMadeTime));
                    }
                } catch (Exception e) {
                    reportUploadFailure(requestInitiatorModule, e);
                    AnalyticsLogger.log("Response not valid");
                    e.printStackTrace();
                }
            } else {
                reportUploadFailure(requestInitiatorModule, new Exception("response_null"));
            }
        } catch (Exception e) {
            reportUploadFailure(requestInitiatorModule, e);
            e.printStackTrace();
            AnalyticsLogger.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        AnalyticsLogger.log("Finished upload request..." + currentProcessingTime, "ExecutorUploader");
        AnalyticsLogger.log("End>>-----------------------" + currentProcessingTime + "-------------------", "ExecutorUploader");
    }

    /**
     * Clear old scheduled work
     *
     * @param requestInitiatorModule  specify what triggered the upload data request
     * @param defaultPendingWorkTagId work tag id for which work to be cancelled
     */
    public static void clearUploadedData(String requestInitiatorModule, String defaultPendingWorkTagId) {
        WorkManagerHelper.cancelWorkByTag(defaultPendingWorkTagId);
        WorkManagerHelper.cancelWorkByTag("ri_analytics");
    }

    /**
     * Reports upload failure, except for automatic uploads
     *
     * @param requestInitiatorModule specific module which called upload
     * @param e                      exception which caused upload to fail
     */
    public static void reportUploadFailure(String requestInitiatorModule, Exception e) {
        // Automatic uploads are not reported, so that reporting does not create more events to
        // upload.
        if (requestInitiatorModule.equals("auto"))
            return;
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("requestInitiator", requestInitiatorModule);
        eventParams.put("reason", e.getMessage());
        Analytics.trackEvent("analyticsUploadFailed", eventParams, false);
    }

    /**
     * Reports upload start, except for automatic uploads
     *
     * @param requestInitiatorModule specific module which called upload
     */
    public static void reportUploadStarted(String requestInitiatorModule) {
        if (requestInitiatorModule.equals("auto"))
            return;
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("requestInitiator", requestInitiatorModule);
        Analytics.trackEvent("analyticsUploadStarted", eventParams, false);
    }

    /**
     * Reports upload success, except for automatic uploads
     *
     * @param requestInitiatorModule specific module which called upload
     * @param timeTaken              time taken to upload data
     */
    public static void reportUploadSuccess(String requestInitiatorModule, long timeTaken) {
        if (requestInitiatorModule.equals("auto"))
            return;
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("requestInitiator", requestInitiatorModule);
        eventParams.put("responseTime", timeTaken);
        Analytics.trackEvent("analyticsUploadSuccess", eventParams, false);
    }

    /**
     * Upload data automatically
     */
    public final synchronized void uploadAutoData() {
        long currentProcessingTime = System.currentTimeMillis();
        AnalyticsLogger.log("Start>>-----------------------" + currentProcessingTime + "-------------------", "ExecutorUploader");
        AnalyticsLogger.log("Received upload request..." + currentProcessingTime, "ExecutorUploader");

        String allData = AnalyticsAgent.collectPendingReports();
        if (allData.isEmpty()) {
            AnalyticsLogger.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }
        String[] stringArray = AnalyticsAgent.chunkify(allData, AppInitConfig.instance().getChunkSizeInBytes(), 1);
        KeyValueMap eventParams = AnalyticsHelper.createParamMap();
        eventParams.put("requestInitiator", "auto");
        String mySendString = stringArray[0];
        if (mySendString == null) {
            AnalyticsLogger.log("No Data to upload...", "ExecutorUploader");
            return;
        }

        try {
            AnalyticsLogger.log("Uploading :-" + mySendString.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            eventParams.put("data", mySendString);
            eventParams.put("requestSource", "executor_auto");
            eventParams.put("requestTime", System.currentTimeMillis() + "");
            eventParams.put("scheduleTime", System.currentTimeMillis() + "");
            eventParams.put("simplifiedJSONResponse", "true");
            String requestMapData = AnalyticsHelper.encodeParams(eventParams);
            String responseStr = AnalyticsHelper.sendHttpRequest(getUploadUrl(), AppInitConfig.instance().getResponseConnectionTimeout(), AppInitConfig.instance().getResponseConnectionTimeout(), requestMapData, "POST");
            AnalyticsLogger.log("Received Response:-" + responseStr, "ExecutorUploader");
            if (responseStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Only an "ok" response marks the sent data uploaded; otherwise it stays
                    // pending for a later run.
                    if (jsonObject.has("response") && jsonObject.getString("response").equals("ok"))
                        persistData(AnalyticsAgent.codec.decode(mySendString), false);
                } catch (Exception e) {
                    AnalyticsLogger.log("Response not valid");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }

        AnalyticsLogger.log("Finished upload request..." + currentProcessingTime, "ExecutorUploader");
        AnalyticsLogger.log("END>>---------------------" + currentProcessingTime + "-------------------", "ExecutorUploader");
    }

    /**
     * Runs {@link #uploadData(boolean, String)} on the background executor
     *
     * @param deepSeek              represents if the upload delay should be ignored
     * @param requestInitiatorModule specify what triggered the upload data request
     */
    public void uploadInBackground(final boolean deepSeek, final String requestInitiatorModule) {
        // Uploads run on a single-thread executor, so queued requests are handled one at a time,
        // in order.
        this.executor.submit(new Runnable() {
            public boolean uploading = false;

            @Override
            public void run() {
                try {
                    uploadData(deepSeek, requestInitiatorModule);
                } catch (Exception e) {
                    AnalyticsLogger.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    /**
     * Runs {@link #uploadAutoData()} on the background executor
     */
    public void uploadAutoInBackground() {
        this.executor.submit(new Runnable() {
            public boolean uploading = false;

            @Override
            public void run() {
                try {
                    uploadAutoData();
                } catch (Exception e) {
                    AnalyticsLogger.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

}
