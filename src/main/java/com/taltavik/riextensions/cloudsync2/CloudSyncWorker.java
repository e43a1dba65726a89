/*
 * Runs one cloud-sync upload as a WorkManager job: it zips the data produced by
 * AnalyticsLogger.createUploadZip and posts it as a multipart request to the URL in its input
 * data. The global GameContext app context is set for the run and reset to null on every return
 * path, whether the job succeeds, is cancelled or throws.
 */
package com.taltavik.riextensions.cloudsync2;

import app.cloudsync.CloudSync;
import app.cloudsync.CloudSyncManager;
import app.cloudsync.AnalyticsLogger;

import app.util.Logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.GameContext;

import java.util.ArrayList;

public class CloudSyncWorker extends Worker {

    /**
     * Read from input data in doWork; print writes output only when it is true.
     */
    private boolean isDebugBuild = false;
    private Context context;
    public CloudSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        try {

            GameContext.setAppContext(context);
            isDebugBuild = getInputData().getBoolean("isDebugBuild", false);
            // Debug runs pause CloudSyncManager's sync and switch Logger to debug output.
            if (isDebugBuild) {
                CloudSyncManager.syncPaused = true;
                Logger.setDebug(true);
            }

            print("(worker) Worker start with context " + context, CloudSyncWorker.class);
            long now = System.currentTimeMillis();
            String REQUEST_URL = getInputData().getString("url");

            String POST_PARAMS = getInputData().getString("requestParams");

            // Both tags are appended to whatever requestParams holds; if that value is missing,
            // Java string concatenation turns it into the text "null".
            POST_PARAMS += "&requestSource=uploadWorker";
            POST_PARAMS += "&cloudSyncSpot=worker";
            print("(worker) Worker POST_PARAMS " + POST_PARAMS, CloudSyncWorker.class);

            // Cancellation is checked both before and after the zip is built; a stopped worker
            // returns failure without posting anything.
            if (isStopped()) {
                print("(worker) " + "<<Worker :(Cancel detected, returning1)", CloudSyncWorker.class);
                GameContext.setAppContext(null);
                return Result.failure();
            }
            ArrayList filesToUpload = new ArrayList<>();
            filesToUpload.add(AnalyticsLogger.createUploadZip(context, ""));
            if (isStopped()) {
                print("(worker) " + "<<Worker :(Cancel detected, returning2)", CloudSyncWorker.class);
                GameContext.setAppContext(null);
                return Result.failure();
            }

            // The response is only logged. The job returns success whenever postMultipart returns
            // without throwing, and any exception gives failure, not retry.
            String result = CloudSync.postMultipart(REQUEST_URL, POST_PARAMS, filesToUpload, "(worker) ", null);

            print("(worker) " + "<<Worker :(Done)  " + result, CloudSyncWorker.class);
            print("(worker) " + "<<Worker :(time taken)  " + (System.currentTimeMillis() - now), CloudSyncWorker.class);
        } catch (Exception e) {
            print("(worker) " + "Worker exception", CloudSyncWorker.class);
            e.printStackTrace();

            GameContext.setAppContext(null);
            return Result.failure();
        }

        GameContext.setAppContext(null);
        return Result.success();
    }


    public void print(Object obj, Class clas) {
        if (isDebugBuild) {
            System.out.println("[CLD][" + clas.getSimpleName() + "] " + obj + ", threadID: " + Thread.currentThread().getId());

        }
    }
}
