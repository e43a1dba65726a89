/*
 * Worker that does no uploading itself: when it runs, it re-enqueues the main analytics DB worker
 * with the same input data through the Data-based scheduleWorkManagerJobBlocking overload.
 * RIAnalyticsDBRoomWorker enqueues it as unique KEEP work with a network constraint, so it serves
 * as a deferred hand-off back to that worker.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class RIAnalyticsDBRoomTaskContinuationWorker  extends  Worker {

    private Context context;

    public RIAnalyticsDBRoomTaskContinuationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        //schedule worker
        RIAnalyticsDBRoomWorker.scheduleWorkManagerJobBlocking(context , getInputData());
        // Success is returned whatever the scheduling outcome, because that overload catches its
        // own exceptions and always returns true.
        return  Result.success();
    }
}
