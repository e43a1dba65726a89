// Stand-in for androidx.work.NetworkType (work-runtime, served only as an AAR).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED
}
