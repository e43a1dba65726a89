// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, served
// only as an AAR): no crash service stands behind it; reports go to the log while collection is enabled.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        if (enabled) Log.i("FirebaseCrashlytics", message);
    }

    public void recordException(Throwable throwable) {
        if (enabled) Log.w("FirebaseCrashlytics", "non-fatal", throwable);
    }

    public void setCustomKey(String key, String value) {
        if (enabled) Log.i("FirebaseCrashlytics", key + "=" + value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
