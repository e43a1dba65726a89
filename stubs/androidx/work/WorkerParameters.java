// Stand-in for androidx.work.WorkerParameters (work-runtime, served only as an AAR): what the
// stand-in WorkManager hands each worker it builds.
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    final UUID id;
    final Data inputData;
    final Set<String> tags;
    final WorkManager workManager;

    WorkerParameters(UUID id, Data inputData, Set<String> tags, WorkManager workManager) {
        this.id = id;
        this.inputData = inputData;
        this.tags = tags;
        this.workManager = workManager;
    }
}
