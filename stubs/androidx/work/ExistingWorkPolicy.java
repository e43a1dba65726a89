// Stand-in for androidx.work.ExistingWorkPolicy (work-runtime, served only as an AAR).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE, KEEP
}
