/*
 * Background worker that drains the local analytics event database to a server.
 * scheduleWorkManagerJobBlocking enqueues it as unique work, packing name, place, URL, request
 * parameters, delay, batch size and the network-constraint flag into input data. doWork reads
 * these back, hands the database and a status listener to EventUploader, and stores each reported
 * status in shared preferences keyed by work id. After an upload it may enqueue
 * RIAnalyticsDBRoomTaskContinuationWorker, which schedules this worker again with the same input,
 * giving a chain of runs. cancelAllJobs stops the unique work by name.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import analytics.upload.AnalyticsDatabaseHolder;
import analytics.upload.EventUploader;
import analytics.upload.StatusListener;
import analytics.upload.UploadResult;

import app.common.KeyValueMap;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.GameContext;

import java.util.concurrent.TimeUnit;

import app.core2.PlatformService2;
import app.analytics2.Analytics;
import app.config.AppInitConfig;
import analytics.Logger;

import org.json.JSONObject;

public class RIAnalyticsDBRoomWorker extends Worker {

    private static final String NAME = "name";
    private static final String PLACE = "place";
    private static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    private static final String URL_PARAMS = "URL";
    private static final String DELAY = "DELAY";
    private static final String AUTO_DUMP_THRESHOLD = "AUTO_DUMP_THRESHOLD";
    private static final String MAX_EVENTS_PER_REQ = "max_events_per_request";
    /**
     * Input key recording whether the request was enqueued with a network constraint; doWork reads
     * it to choose between a retry and a continuation hand-off after a failed upload.
     */
    private static final String HAS_INTERNET_CONSTRAINT = "APPLY_INTERNET_CONSTRAINT";
    private Context context;

    private SharedPreferences sharedPrefs;
    /**
     * Default unique work name used when the caller gives none; the continuation task uses it with
     * a "_continuation_task" suffix.
     */
    public static final String ANALYTICS_DB_WORKER = "analytics_db_worker";
    private static final boolean enableLogging = false;

    public RIAnalyticsDBRoomWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        log("Worker Created>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + context + " Ext Context : " + GameContext.activity + " needs internet ? " + getInputData().getBoolean(HAS_INTERNET_CONSTRAINT, false));
        this.context = context;
        //init preferences for this class
        sharedPrefs =  context.getSharedPreferences("com.taltavik.db_worker_stats", Context.MODE_PRIVATE);
    }


    /**
     * Logs a db_worker_cancelled event with the caller's place and the current window focus, then
     * cancels the unique work with the given name. Here the NAME parameter hides the static key of
     * the same name. Any exception is printed and swallowed, so callers never see an error.
     */
    public static void cancelAllJobs(String NAME,String place ,Context context){
        try{


            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("place",place);
            eventParams.put("hasFocus",Logger.hasWindowFocus);
            Analytics.logEvent("db_worker_cancelled",eventParams,false);

            Logger.debugLog("Cancelling DB worker, since focus is regained..."+NAME);
            WorkManager.getInstance(context).cancelUniqueWork(NAME);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * True when GameContext is not paused or has no activity; a successful run uses it to decide
     * whether to chain another run.
     */
    private static boolean isAppNotRunning(){
        return (!GameContext.isPaused || GameContext.activity == null  );
    }

    private void logInternal(String msg){
        if(AppInitConfig.instance().isLoggingEnabled()){
            System.out.println("DBRoomWorkerInternal>> " + msg);
        }
    }

    /**
     * commit writes synchronously, so the status is on disk before the status listener returns.
     */
    private void  saveData(String id ,String status){
        sharedPrefs.edit().putString(id,status).commit();
        log("Saving Data>> "+id+"-->"+status);
    }

    /**
     * Under KEEP, a request is dropped if a continuation task is already enqueued, so it never
     * replaces the pending one. The continuation always requires a network connection, whatever
     * this worker's own constraint was.
     */
    private void scheduleContinuationTask(Context context){
        try{
            OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomTaskContinuationWorker.class);
            request.setInputData(getInputData());
            request.setConstraints(        new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build());
            OneTimeWorkRequest h = request.build();
            WorkManager.getInstance(context).enqueueUniqueWork(
                    ANALYTICS_DB_WORKER + "_continuation_task",
                    ExistingWorkPolicy.KEEP,h);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void scheduleWorkManagerJobBlocking(Context context,  Data data){
        // Rebuilds a schedule from stored input. A missing DELAY becomes 5000 ms,
        // AUTO_DUMP_THRESHOLD becomes -999 and max events becomes 1000. The stored network flag is
        // not read: the rescheduled work always requires a connection and never waits for the
        // enqueue.
        scheduleWorkManagerJobBlocking(context , data.getString(NAME),data.getString(PLACE) ,data.getString(REQUEST_PARAMS),data.getLong(DELAY,5 * 1000) , data.getString(URL_PARAMS)  ,data.getLong(AUTO_DUMP_THRESHOLD,-999),data.getInt( MAX_EVENTS_PER_REQ,1000 ),false ,true);
    }

    @NonNull
    @Override
    public Result doWork() {
try {


    // A worker that was stopped before it started does no upload and reports failure.
    if(isStopped()){
        return  Result.failure();

    }

    log("Worker Started>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> delay ? " + getInputData().getLong(DELAY, 0), "started");
    // Without a URL nothing can be sent, so the run fails with result "url_null" in its output
    // data.
    if (getInputData().getString(URL_PARAMS) == null) {
        log("URL is null, Server Request Failed", "url_invalid");
        return Result.failure(new Data.Builder().putString("result", "url_null").build());
    }
    int max_events = getInputData().getInt(MAX_EVENTS_PER_REQ, 1000);

    RIAnalyticEventDB db = AnalyticsDatabaseHolder.getInstance(context).getDatabase();
    // Each status the uploader reports overwrites the earlier entry for this work id, so
    // preferences hold only the latest status of each run.
    EventUploader uploader = new EventUploader(db, sharedPrefs, new StatusListener() {
        @Override
        public void onStatusChanged(JSONObject status) {
            saveData(getId().toString(), status.toString());
        }
    });

    // The source label is place plus "_DBRoomWorker"; for example, place "NA" gives
    // "NA_DBRoomWorker".
    UploadResult result = uploader.upload(max_events, getInputData().getString(URL_PARAMS),getInputData().getString(PLACE)+"_" +"DBRoomWorker"
            , getInputData().getString(REQUEST_PARAMS));

    if (result.isSuccess()) {

        long remaining = db.getDataAccessObject().countEvents();

        // Another run is chained only when this batch sent rows or rows remain, and
        // isAppNotRunning holds. For example, 1000 rows sent with 0 left still chains one more
        // run.
        if ((result.getRowCount() > 0 || remaining > 0) && isAppNotRunning()) {
            logInternal("Task Will continue..." + Math.max(result.getRowCount(), remaining));
            scheduleContinuationTask(context);
        }
        logInternal("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Success - remaining events : " + Math.max(result.getRowCount(), remaining));
        return Result.success();

    } else {
        // Work enqueued without a network constraint is not retried by WorkManager. Instead, a
        // network-constrained continuation is enqueued and this run ends as failed.
        // Network-constrained work is retried under the linear 10 s backoff set at scheduling.
        if (!getInputData().getBoolean(HAS_INTERNET_CONSTRAINT, false) ) {
            log("Scheduling Worker...Internally with continuation task..");
            scheduleContinuationTask(context);
            return Result.failure();
        }
        log("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Retry");
        return Result.retry();
    }
}catch (Exception e){
    // Any exception, including one from the database or the uploader, ends the run as failed with
    // no retry.
    return Result.failure();
}
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * The tag argument is not used; output goes to standard out only when logging is enabled in
     * AppInitConfig.
     */
    public  void log(String message, String tag) {
        if (AppInitConfig.instance().isLoggingEnabled()) {
            System.out.println("DBRoomWorker>> " + message);
        }
    }
    private void log(String message){
        if(AppInitConfig.instance().isLoggingEnabled()){
            System.out.println("DBRoomWorker>> " + message);
        }
    }


    /**
     * Enqueues the unique analytics upload work. If waitForCompletion is set, waits up to 250 ms
     * for the enqueue operation, irrespective of the schedule status.
     * @param name
     * @param place
     * @param requestParams
     * @param delay
     * @param url
     * @param autoDumpThreshold
     * @return always true
     */
    public static boolean scheduleWorkManagerJobBlocking(Context riContext, String name, String place , String requestParams, long delay, String url, long autoDumpThreshold ,int max_events_per_request ,boolean waitForCompletion ,boolean needsInternetConstraint) {
        try {
            Logger.debugLog("Scheduling Worker... place = " +place + " unique_work_name = "+name +" delay "+delay);
            // A null or empty name falls back to analytics_db_worker and a null or empty place to
            // "NA", so the stored input always has both; the log line above still shows the raw
            // values.
            if(name == null || name.isEmpty()){
                name = ANALYTICS_DB_WORKER;
            }
            if(place == null || place.isEmpty()){
                place = "NA";
            }

            OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class);

            request.setInputData(new Data.Builder().
                    putString(NAME, name).
                    putString(REQUEST_PARAMS, requestParams).
                    putLong(AUTO_DUMP_THRESHOLD, autoDumpThreshold).
                    putLong(DELAY, delay).
                    putString(URL_PARAMS, url)
                    .putInt( MAX_EVENTS_PER_REQ,max_events_per_request)
                    .putBoolean(HAS_INTERNET_CONSTRAINT,needsInternetConstraint)
                    .putString(PLACE,place)
                    .build());
            Constraints constraints ;
            if(needsInternetConstraint){
                //work will be executed if internet is available...

                constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
            }else{
                //work will get executed independent of the network connectivity
                constraints = new Constraints.Builder()
                        .build();
            }
            //work manager will retry with a linear backoff and a delay of 10 seconds, incase it fails
            OneTimeWorkRequest finalRequest;
            // A delay of 0 skips setInitialDelay; any other value, including the 5000 ms default
            // from the Data overload, postpones the first run.
            if(delay != 0){
                finalRequest = request.setConstraints(constraints)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .setBackoffCriteria(
                                BackoffPolicy.LINEAR,
                                10, TimeUnit.SECONDS
                        ).build();
            }else{
                finalRequest = request.setConstraints(constraints)
                       .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            10, TimeUnit.SECONDS
                    ).build();
            }


            // REPLACE cancels any pending or running work with the same name, so each call
            // restarts the chain with the new input.
            Operation gh = WorkManager.getInstance(riContext).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, finalRequest);
            // When waiting, the loop polls the enqueue result every 5 ms for at most 250 ms, which
            // is up to 50 sleeps, and then carries on whether or not the enqueue has finished.
            long maxWait = 250;
            long waitIncrementFactor = 5;
            long totalWaitTime = 0;
            if(waitForCompletion) {

                while( !gh.getResult().isDone() && totalWaitTime < maxWait){
                    totalWaitTime += waitIncrementFactor;
                    PlatformService2.sleepThread((int) waitIncrementFactor);
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
