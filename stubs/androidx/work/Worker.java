// Stand-in for androidx.work.Worker (work-runtime, served only as an AAR): the stand-in
// WorkManager calls startWork on its own background thread, which runs doWork there.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    public final ListenableFuture<Result> startWork() {
        return Futures.immediateFuture(doWork());
    }
}
