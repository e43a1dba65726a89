// Stand-in for androidx.work.Operation (work-runtime, served only as an AAR): the stand-in
// WorkManager records each operation at once, so its result is already done.
package androidx.work;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public interface Operation {
    Operation SUCCESS = () -> Futures.immediateFuture(new State.SUCCESS());

    ListenableFuture<State.SUCCESS> getResult();

    abstract class State {
        public static final class SUCCESS extends State {
        }
    }
}
