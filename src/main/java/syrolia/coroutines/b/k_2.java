/*
 * Wraps a Runnable as an h task. run executes it and then calls g.b() in a finally block, so that
 * call happens even when the block throws.
 */
package syrolia.coroutines.b;

import syrolia.coroutines.ac;

public final class k_2 extends h {
    public final Runnable a;

    @Override
    public void run() {
        try {
            this.a.run();
        } finally {
            this.g.b();
        }
    }

    @Override
    public String toString() {
        return "Task[" + ac.b(this.a) + '@' + ac.a(this.a) + ", " + this.f + ", " + this.g + ']';
    }

    public k_2(Runnable block, long submissionTime, i taskContext) {
        super(submissionTime, taskContext);
        this.a = block;
    }

}
