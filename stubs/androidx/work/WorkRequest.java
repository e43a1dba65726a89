// Stand-in for androidx.work.WorkRequest (work-runtime, served only as an AAR).
package androidx.work;

import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    private final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final Constraints constraints;
    final Set<String> tags;
    final long initialDelayMillis, backoffDelayMillis;
    final BackoffPolicy backoffPolicy;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, Constraints constraints, Set<String> tags,
                long initialDelayMillis, BackoffPolicy backoffPolicy, long backoffDelayMillis) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.constraints = constraints;
        this.tags = tags;
        this.initialDelayMillis = initialDelayMillis;
        this.backoffPolicy = backoffPolicy;
        this.backoffDelayMillis = backoffDelayMillis;
    }

    public UUID getId() {
        return id;
    }
}
