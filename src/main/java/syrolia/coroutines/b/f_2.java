/*
 * Builds one a_2 in the constructor from the core size, max size, keep-alive and name, then
 * forwards every run request and close to it.
 */
package syrolia.coroutines.b;

import syrolia.coroutines.as;

public class f_2 extends as {

    private a_2 h;
    private final long f;
    private final int d;
    private final String g;
    private final int e;

    public final void a(Runnable runnable, i context, boolean blocking) {
        h.a(runnable, context, blocking);
    }

    private final a_2 a() {
        return new a_2(d, e, f, g);
    }

    @Override
    public void a(a_fast.c.f_2 context, Runnable block) {
        a_2.a(h, block, (i) null, false, 6, (Object) null);
    }

    public f_2(int corePoolSize, int maxPoolSize, long idleKeepAliveNanos, String schedulerName) {
        this.d = corePoolSize;
        this.e = maxPoolSize;
        this.f = idleKeepAliveNanos;
        this.g = schedulerName;
        // Created last because a() reads the four fields set above.
        this.h = a();
    }

    @Override
    public void close() {
        this.h.close();
    }

}
