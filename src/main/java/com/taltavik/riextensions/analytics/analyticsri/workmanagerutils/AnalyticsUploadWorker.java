/*
 * Uploads one batch of analytics data in the background. The payload, extra request parameters,
 * endpoint and timeouts all arrive as WorkManager input data. They are built into a URL-encoded
 * POST body and sent through AnalyticsHelper.sendHttpRequest. The server reply sets the output:
 * the original payload when the JSON field "response" equals "ok", and the string "Failed"
 * otherwise. The payload is also published as progress while the work is pending and cleared when
 * doWork finishes.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

import analytics2.AnalyticsHelper;
import analytics2.AnalyticsLogger;

public class AnalyticsUploadWorker extends Worker {

    private static final String DATA = "DATA";
    private static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    private static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    private static final String URL = "URL";
    private static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
    private static final String RESPONSE_READ_TIMEOUT = "RESPONSE_READ_TIMEOUT";
    private boolean NO_STUB_IGNORE = false;


    public AnalyticsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Data data = getInputData();
        String dataToUpload = data.getString(DATA);
        // Publishing the payload as progress during construction lets observers of the work read
        // it before doWork runs; a missing DATA value is published as null.
        setProgressAsync(new Data.Builder().putString(DATA, dataToUpload).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        String res = "Failed";
        AnalyticsLogger.log("Starting to upload data..", "UploadWorker");
        String data = getInputData().getString(DATA);
        try {
            // If DATA is missing, data is null and this line throws; the outer catch turns that
            // into a "Failed" result instead of a crash.
            AnalyticsLogger.log("Uploading :-" +data.getBytes().length+" Bytes Starting at "+ getInputData().getString(SCHEDULE_TIME), "UploadWorker");
            String postParam =  getInputData().getString(REQUEST_PARAMS) ;
            postParam += ("&data=" + URLEncoder.encode(data, "UTF-8"));
            Set<String> tags = getTags();
            // WorkManager tags each request with its worker class name; removing that tag leaves
            // only caller-supplied tags for the requestSource parameter.
            tags.remove("com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.AnalyticsUploadWorker");
            // Appends the set's toString, so a single tag "sync" gives
            // "&requestSource=uploadWorker[sync]" and no tags give "uploadWorker[]".
            postParam += "&requestSource=uploadWorker" + tags;
            postParam += "&requestTime="+System.currentTimeMillis();
            postParam += "&scheduleTime="+ getInputData().getString(SCHEDULE_TIME);

            postParam += "&simplifiedJSONResponse=true";

            String response = AnalyticsHelper.sendHttpRequest(getInputData().getString(URL), getInputData().getInt(CONNECTION_TIMEOUT, 30000), getInputData().getInt(RESPONSE_READ_TIMEOUT, 30000), postParam, "POST");
            if(response != null){
                // Any reply containing the substring "error" anywhere counts as a failure, and no
                // JSON parsing is attempted.
                if(response.contains("error")){
                    res = "Failed";
                }else{
                    try {
                        JSONObject obj = new JSONObject(response);
                        if(obj.has("response") && obj.getString("response").equals("ok")){
                            // On success the output carries the uploaded payload itself instead of
                            // a status word.
                            res = getInputData().getString(DATA);
                        }else{
                            res = "Failed";
                        }
                    }catch (Exception e){
                        AnalyticsLogger.log("Response not valid");
                        e.printStackTrace();
                        res = "Failed";
                    }
                    AnalyticsLogger.log("Processed.." + res, "UploadWorker");
                }
            }else{
                res = "Failed";
            }

        } catch (Exception e) {
            try{
                e.printStackTrace();
            }catch (Exception p){
                AnalyticsLogger.log("Exception in sending data...", "UploadWorker", "Error");
            }
            res = "Failed";
        }


        setProgressAsync(new Data.Builder().build());
        // The work is always reported as successful, so WorkManager never retries it; failure is
        // signalled only by the DATA output being "Failed".
        return  Result.success(new Data.Builder().putString(DATA,res+"").build());
    }

    @Override
    public void onStopped() {
        AnalyticsLogger.log("Worker Stopped..." + getId(), "UploadWorker", "Error");
    }
    }
