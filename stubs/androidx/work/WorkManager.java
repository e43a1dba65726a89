// Stand-in for androidx.work.WorkManager (work-runtime, served only as an AAR): runs each request's
// worker on a background pool after its initial delay, retries it with its backoff, and keeps a
// WorkInfo per request. Constraints are carried on the request; the work runs without waiting for them.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * This stub holds work in memory only, so it ends with the process, unlike the library, which
     * persists work and resumes it.
     */
    private final Map<UUID, Work> works = new LinkedHashMap<>();

    private static class Work {
        WorkRequest request;
        String uniqueName;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        Data output = Data.EMPTY, progress = Data.EMPTY;
        int attempts;
        ScheduledFuture<?> future;
        ListenableWorker worker;
    }

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // One per application, as a process has one.
        if (instance == null || instance.context != (app != null ? app : context)) {
            // Another application context replaces the manager and drops its tracked work here,
            // unlike the library, which keeps one per process.
            instance = new WorkManager(app != null ? app : context);
        }
        return instance;
    }

    public Operation enqueue(WorkRequest request) {
        return enqueue(request, null);
    }

    public synchronized Operation enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        for (Work work : works.values()) {
            if (uniqueWorkName.equals(work.uniqueName) && !work.state.isFinished()) {
                if (policy == ExistingWorkPolicy.KEEP) return Operation.SUCCESS;
                cancel(work);
            }
        }
        return enqueue(request, uniqueWorkName);
    }

    private synchronized Operation enqueue(WorkRequest request, String uniqueName) {
        Work work = new Work();
        work.request = request;
        work.uniqueName = uniqueName;
        works.put(request.getId(), work);
        schedule(work, request.initialDelayMillis);
        return Operation.SUCCESS;
    }

    private void schedule(Work work, long delayMillis) {
        work.future = executor.schedule(() -> run(work), delayMillis, TimeUnit.MILLISECONDS);
    }

    private void run(Work work) {
        WorkRequest request = work.request;
        ListenableWorker.Result result;
        synchronized (this) {
            if (work.state != WorkInfo.State.ENQUEUED) return;
            work.state = WorkInfo.State.RUNNING;
        }
        try {
            work.worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.getId(), request.inputData, request.tags, this));
            result = work.worker.startWork().get();
        } catch (Throwable e) {
            e.printStackTrace();
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            if (work.state != WorkInfo.State.RUNNING) return;
            if (result.kind == ListenableWorker.Result.RETRY) {
                work.attempts++;
                work.state = WorkInfo.State.ENQUEUED;
                long delay = request.backoffPolicy == BackoffPolicy.LINEAR ? request.backoffDelayMillis * work.attempts
                        : request.backoffDelayMillis << Math.min(work.attempts - 1, 20);
                schedule(work, Math.min(delay, TimeUnit.HOURS.toMillis(5)));
            } else {
                work.output = result.getOutputData();
                work.state = result.kind == ListenableWorker.Result.SUCCESS ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
            }
        }
    }

    synchronized void setProgress(UUID id, Data progress) {
        Work work = works.get(id);
        if (work != null) work.progress = progress;
    }

    private void cancel(Work work) {
        if (work.state.isFinished()) return;
        if (work.future != null) work.future.cancel(false);
        if (work.state == WorkInfo.State.RUNNING && work.worker != null) work.worker.stop();
        work.state = WorkInfo.State.CANCELLED;
    }

    public synchronized Operation cancelWorkById(UUID id) {
        Work work = works.get(id);
        if (work != null) cancel(work);
        return Operation.SUCCESS;
    }

    public synchronized Operation cancelAllWorkByTag(String tag) {
        for (Work work : works.values()) {
            if (work.request.tags.contains(tag)) cancel(work);
        }
        return Operation.SUCCESS;
    }

    public synchronized Operation cancelUniqueWork(String uniqueWorkName) {
        for (Work work : works.values()) {
            if (uniqueWorkName.equals(work.uniqueName)) cancel(work);
        }
        return Operation.SUCCESS;
    }

    public synchronized Operation pruneWork() {
        for (Iterator<Work> it = works.values().iterator(); it.hasNext(); ) {
            if (it.next().state.isFinished()) it.remove();
        }
        return Operation.SUCCESS;
    }

    public synchronized ListenableFuture<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Work work : works.values()) {
            if (work.request.tags.contains(tag)) infos.add(info(work));
        }
        return Futures.immediateFuture(infos);
    }

    public synchronized ListenableFuture<List<WorkInfo>> getWorkInfosForUniqueWork(String uniqueWorkName) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Work work : works.values()) {
            if (uniqueWorkName.equals(work.uniqueName)) infos.add(info(work));
        }
        return Futures.immediateFuture(infos);
    }

    private static WorkInfo info(Work work) {
        return new WorkInfo(work.request.getId(), work.state, new HashSet<>(work.request.tags), work.output, work.progress);
    }
}
