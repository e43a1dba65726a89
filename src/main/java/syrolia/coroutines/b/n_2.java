/*
 * Per-owner task queue: a 128-slot ring buffer indexed by producerIndex and consumerIndex, plus a
 * single lastScheduledTask slot that is checked before the buffer. Other queues steal from its
 * buffer or its last slot. CAS on indices and slots makes sure each task is handed out once.
 * blockingTasksInBuffer counts buffered tasks whose context's a() returns 1, and b(n_2) stops
 * scanning once it is zero.
 */
package syrolia.coroutines.b;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import syrolia.coroutines.ab;

public final class n_2 {
    private final AtomicReferenceArray<h> a = new AtomicReferenceArray<>(128);
    private volatile int blockingTasksInBuffer = 0;
    private volatile Object lastScheduledTask = null;
    private volatile int producerIndex = 0;
    private volatile int consumerIndex = 0;
    private static final AtomicReferenceFieldUpdater<n_2, Object> b = AtomicReferenceFieldUpdater.newUpdater(n_2.class, Object.class, "lastScheduledTask");
    private static final AtomicIntegerFieldUpdater<n_2> c = AtomicIntegerFieldUpdater.newUpdater(n_2.class, "producerIndex");
    private static final AtomicIntegerFieldUpdater<n_2> d = AtomicIntegerFieldUpdater.newUpdater(n_2.class, "consumerIndex");
    private static final AtomicIntegerFieldUpdater<n_2> e = AtomicIntegerFieldUpdater.newUpdater(n_2.class, "blockingTasksInBuffer");

    /**
     * Steals the victim's last slot. Returns -2 when it is empty, or when stealSingleTask is set
     * and the task is not one counted in blockingTasksInBuffer. A task that is too recent returns
     * the rest of l_2.a (l_2.a 100 and elapsed 30 give 70). A failed CAS retries, and success
     * places the task here and returns -1.
     */
    private final long a(n_2 queue, boolean stealSingleTask) {
        h lastScheduledTask;
        do {
            lastScheduledTask = (h) queue.lastScheduledTask;
            if (lastScheduledTask == null) {
                return -2;
            }
            if (stealSingleTask && lastScheduledTask.g.a() != 1) {
                return -2;
            }
            long elapsed = l_2.e_3.a() - lastScheduledTask.f;
            if (elapsed < l_2.a) {
                return l_2.a - elapsed;
            }
        } while (!b.compareAndSet(queue, lastScheduledTask, (Object) null));
        a(lastScheduledTask, false);
        return -1;
    }

    /**
     * Size 127 counts as full and the task is handed back to the caller, so the buffer holds at
     * most 127. The slot is producerIndex & 127 (130 gives 2). The loop yields while the slot is
     * still set because a consumer advances consumerIndex before it clears its slot.
     */
    private final h a(h task) {
        if (task.g.a() == 1) {
            e.incrementAndGet(this);
        }
        if (a() == 127) {
            return task;
        }
        int slot = this.producerIndex & 127;
        while (this.a.get(slot) != null) {
            Thread.yield();
        }
        this.a.lazySet(slot, task);
        c.incrementAndGet(this);
        return null;
    }

    // 기본 인자 처리용: mask의 2번 비트가 켜져 있으면 addToGlobalQueue는 false
    public static h a(n_2 queue, h task, boolean addToGlobalQueue, int mask, Object marker) {
        return queue.a(task, (mask & 2) != 0 ? false : addToGlobalQueue);
    }

    private final void b(h task) {
        if (task != null && task.g.a() == 1) {
            int decrementAndGet = e.decrementAndGet(this);
            if (ab.a() && decrementAndGet < 0) {
                throw new AssertionError();
            }
        }
    }

    private final boolean b(d consumer) {
        h pollBuffer = d();
        if (pollBuffer == null) {
            return false;
        }
        consumer.a(pollBuffer);
        return true;
    }

    /**
     * A null slot after winning the index CAS was already taken by the slot CAS in b(n_2), so the
     * loop moves on.
     */
    private final h d() {
        while (true) {
            int index = this.consumerIndex;
            if (index - this.producerIndex == 0) {
                return null;
            }
            int slot = index & 127;
            if (d.compareAndSet(this, index, index + 1)) {
                h andSet = this.a.getAndSet(slot, null);
                if (andSet != null) {
                    b(andSet);
                    return andSet;
                }
            }
        }
    }

    /**
     * Drains the last slot first, then the whole buffer, into the consumer.
     */
    public final void a(d consumer) {
        h andSet = (h) b.getAndSet(this, null);
        if (andSet != null) {
            consumer.a(andSet);
        }
        do {
        } while (b(consumer));
    }

    public final int b() {
        return this.lastScheduledTask != null ? a() + 1 : a();
    }

    public final int a() {
        return this.producerIndex - this.consumerIndex;
    }

    /**
     * Requires this buffer to be empty. One task from the victim's buffer goes through a(h,
     * false), which cannot overflow an empty buffer, and -1 is returned; otherwise it falls back
     * to the victim's last slot.
     */
    public final long a(n_2 queue) {
        if (ab.a() && !(a() == 0)) {
            throw new AssertionError();
        }
        h pollBuffer = queue.d();
        if (pollBuffer != null) {
            h addLast = a(pollBuffer, false);
            if (!ab.a() || addLast == null) {
                return -1;
            }
            throw new AssertionError();
        }
        return a(queue, false);
    }

    /**
     * true appends to the buffer tail. false swaps the task into the last slot and moves the
     * previous one to the buffer. A non-null result is a task that did not fit.
     */
    public final h a(h task, boolean addToGlobalQueue) {
        if (addToGlobalQueue) {
            return a(task);
        }
        h previous = (h) b.getAndSet(this, task);
        if (previous == null) {
            return null;
        }
        return a(previous);
    }

    /**
     * Scans between snapshots of the victim's indices. The slot CAS lets only one of this stealer
     * and the victim's poller take a task. consumerIndex is left unchanged, so d() later skips the
     * emptied slot.
     */
    public final long b(n_2 queue) {
        if (ab.a() && !(a() == 0)) {
            throw new AssertionError();
        }
        int index = queue.consumerIndex;
        int end = queue.producerIndex;
        AtomicReferenceArray<h> atomicReferenceArray = queue.a;
        while (true) {
            if (index == end) {
                break;
            }
            int slot = index & 127;
            if (queue.blockingTasksInBuffer == 0) {
                break;
            }
            h task = atomicReferenceArray.get(slot);
            if (task != null && task.g.a() == 1 && atomicReferenceArray.compareAndSet(slot, task, null)) {
                e.decrementAndGet(queue);
                a(task, false);
                return -1;
            }
            index++;
        }
        return a(queue, true);
    }

    /**
     * Checks the last slot before the buffer, so a task added with false runs ahead of older
     * buffered ones.
     */
    public final h c() {
        h task = (h) b.getAndSet(this, null);
        return task != null ? task : d();
    }
}
