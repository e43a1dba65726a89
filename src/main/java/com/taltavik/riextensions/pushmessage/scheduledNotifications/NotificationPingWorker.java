/*
 * A WorkManager job that posts a notification ping to the URL in its input data and asks for a
 * retry unless the server answers "ok". The form body joins the stored requestParams with the
 * URL-encoded payload, the worker's tags, the schedule time and a flag requesting a simplified
 * JSON response.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

import analytics2.AnalyticsHelper;

public class NotificationPingWorker extends Worker {

    public NotificationPingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<NotificationPingWorker>>" + "Starting to upload data..");
        // A missing payload makes the encode below throw, which ends in a retry.
        String payload = getInputData().getString("payload");
        try {
            System.out.println("<<NotificationPingWorker>>" + "Uploading :-" + getInputData().getString("url") + this.getTags());
            String requestParams = getInputData().getString("requestParams") + "&payload=" + URLEncoder.encode(payload, "UTF-8");
            Set<String> tags = this.getTags();
            // WorkManager tags each request with the worker's class name. Removing it leaves the
            // caller's tags, which are appended in Set form, for example
            // "requestSource=uploadWorker[ping_7]".
            tags.remove("com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker");
            requestParams = requestParams + "&" + "requestSource=uploadWorker" + tags;
            // Add workerScheduleTime
            requestParams = requestParams + "&" + "workerScheduleTime=" + getInputData().getString("scheduleTime");
            requestParams = requestParams + "&" + "simplifiedJSONResponse=true";
            System.out.println("<<NotificationPingWorker>> Sending Request: " + requestParams);
            // Both timeouts are 30,000 ms, and the body is sent as a POST.
            String response = AnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30 * 1000, 30 * 1000, requestParams, "POST");
            System.out.println("<<NotificationPingWorker>> Response: " + response);

            if(response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a JSON body with "response" equal to "ok" counts as success. A null
                    // body, any other value, an unparsable body or any exception ends in
                    // Result.retry.
                    if(jsonObject.has("response") && jsonObject.getString("response").equals("ok")){
                        return Result.success();
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            else {
                return Result.retry();
            }

        } catch (Exception e) {
        }
        return Result.retry();
    }
}
