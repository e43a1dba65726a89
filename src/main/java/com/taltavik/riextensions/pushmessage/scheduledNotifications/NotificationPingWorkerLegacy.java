/*
 * A WorkManager job that sends one legacy impression ping to the URL in its input data, labelled
 * eventName=notificationImpressionLegacy. Unlike NotificationPingWorker, it ignores the response
 * body. A completed request counts as success, and an exception is a failure with no retry.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import analytics2.AnalyticsHelper;

public class NotificationPingWorkerLegacy extends Worker {

    public NotificationPingWorkerLegacy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<ALARM>>" + "Starting to upload data..");
        String payload = getInputData().getString("payload");
        try {
            System.out.println("<<ALARM>>" + "Uploading :-" + getInputData().getString("url"));
            String requestParams = getInputData().getString("requestParams") + "&payload=" + URLEncoder.encode(payload, "UTF-8");
            Set<String> tags = this.getTags();
            // Drops that exact tag name from the set before the remaining tags are appended, in
            // Set form, after requestSource=uploadWorker.
            tags.remove("com.taltavik.riextensions.utilities.scheduledNotifications.NotificationPingWorker");
            requestParams = requestParams + "&" + "requestSource=uploadWorker" + tags;
            // Add workerScheduleTime
            requestParams = requestParams + "&" + "workerScheduleTime=" + getInputData().getString("scheduleTime");
            // Add event name
            requestParams = requestParams + "&" + "eventName=notificationImpressionLegacy";
            System.out.println("<<ALARM>> Sending Request: " + requestParams);
            String response = AnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30 * 1000,30 * 1000, requestParams, "POST");
            System.out.println("<<ALARM>> Response: " + response);
        } catch (Exception e) {
            // Any thrown error, including a missing payload in the encode, ends the work without a
            // retry.
            return Result.failure();
        }

        return Result.success();
    }
}
