// Stand-in for androidx.work.ListenableWorker (work-runtime, served only as an AAR).
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;
    private volatile boolean stopped;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final UUID getId() {
        return workerParams.id;
    }

    public final Data getInputData() {
        return workerParams.inputData;
    }

    public final Set<String> getTags() {
        return new HashSet<>(workerParams.tags);
    }

    public final boolean isStopped() {
        return stopped;
    }

    final void stop() {
        stopped = true;
        onStopped();
    }

    public void onStopped() {
    }

    public ListenableFuture<Void> setProgressAsync(Data data) {
        // This stub stores progress in any state, unlike the library, which ignores it unless the
        // work is running.
        workerParams.workManager.setProgress(workerParams.id, data);
        return Futures.immediateFuture(null);
    }

    public abstract ListenableFuture<Result> startWork();

    public static class Result {
        static final int SUCCESS = 0, FAILURE = 1, RETRY = 2;
        final int kind;
        private final Data outputData;

        private Result(int kind, Data outputData) {
            this.kind = kind;
            this.outputData = outputData;
        }

        public static Result success() {
            return new Result(SUCCESS, Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Result(SUCCESS, outputData);
        }

        public static Result failure() {
            return new Result(FAILURE, Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Result(FAILURE, outputData);
        }

        public static Result retry() {
            return new Result(RETRY, Data.EMPTY);
        }

        public Data getOutputData() {
            return outputData;
        }
    }
}
