/*
 * Runnable base carrying a submission time f and a context g. The no-argument form uses 0 and
 * l_2.f.
 */
package syrolia.coroutines.b;

public abstract class h implements Runnable {
    public i g;
    public long f;

    public h(long submissionTime, i taskContext) {
        this.f = submissionTime;
        this.g = taskContext;
    }

    public h() {
        this(0, l_2.f);
    }

}
