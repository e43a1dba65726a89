// Stand-in for androidx.work.OneTimeWorkRequest (work-runtime, served only as an AAR). As in the
// library, each request carries its worker's class name as a tag, and the default backoff is
// exponential from 30 seconds.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Builder b) {
        super(b.workerClass, b.inputData, b.constraints, b.tags, b.initialDelayMillis, b.backoffPolicy, b.backoffDelayMillis);
    }

    public static final class Builder {
        final Class<? extends ListenableWorker> workerClass;
        Data inputData = Data.EMPTY;
        Constraints constraints = new Constraints.Builder().build();
        final Set<String> tags = new HashSet<>();
        long initialDelayMillis, backoffDelayMillis = 30000;
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            this.backoffPolicy = backoffPolicy;
            // This stub does not clamp the delay, unlike the library, which raises it to at least
            // 10 seconds and caps it at 5 hours.
            backoffDelayMillis = timeUnit.toMillis(backoffDelay);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
