// Stand-in for androidx.work.BackoffPolicy (work-runtime, served only as an AAR).
package androidx.work;

public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}
