/*
 * Implements the analytics service on top of the Analytics and CrashReporter wrappers. Events,
 * user properties and the enable switches go to Analytics, while log messages and exceptions go to
 * CrashReporter. The two fetch methods turn Play services task listeners into ResultCallback
 * calls, so their results arrive later, not on return.
 */
package app.device;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import callbacks.ResultCallback;
import app.firebase.Analytics;
import app.firebase.CrashReporter;
import tracking.AnalyticsService;

/**
 * Bridge between Java analytics abstraction and Firebase analytics implementation.
 */
public class FirebaseAnalyticsBridge implements AnalyticsService {
    @Override
    public void logEvent(String eventName, Bundle params) {
        Analytics.logEvent(eventName, params);
    }

    @Override
    public void setUserProperty(String key, String value) {
        Analytics.setUserProperty(key, value);
    }

    @Override
    public void initialize(Context context) {
        Analytics.init(context);
    }

    @Override
    public void fetchInstanceId(final ResultCallback callback) {
        // The instance id arrives as an Object and is cast to String before reaching the callback.
        // On failure only the exception's message is passed on.
        Analytics.fetchAppInstanceId(new OnSuccessListener() {

            @Override
            public void onSuccess(Object result) {
                handleId((String) result);
            }

            public void handleId(String id) {
                callback.onSuccess(id);
            }
        }, new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    callback.onFailure(exc.getMessage());
                }
            });
    }

    @Override
    public void logMessage(String message) {
        CrashReporter.logMessage(message);
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        Analytics.setAnalyticsEnabled(enabled);
    }

    @Override
    public void setCollectionEnabled(boolean enabled) {
        // This switch controls messaging auto-init through the Analytics wrapper.
        Analytics.setMessagingAutoInit(enabled);
    }

    @Override
    public void recordException(Throwable throwable) {
        CrashReporter.recordException(throwable);
    }

    @Override
    public String sanitizeParamName(String raw) {
        String value;
        // Only param_value is renamed: param_value gives value, while a name such as level comes
        // back as level. A null name throws, as any switch on a String does.
        switch (raw) {
            case "param_value":
                value = "value";
                break;
            default:
                value = raw;
                break;
        }
        return value;
    }

    @Override
    public boolean isFeatureEnabled(boolean flag) {
        // The flag is applied through setAnalyticsEnabled, and that call's boolean result is what
        // gets returned.
        return Analytics.setAnalyticsEnabled(flag);
    }

    @Override
    public void fetchToken(final ResultCallback callback) {
        Analytics.addTokenListener(new OnCompleteListener() {

            @Override
            public void onComplete(Task task) {
                // On success the token is wrapped in a one-element array. On failure the array
                // holds a single null, so callers always receive an array.
                if (task.isSuccessful()) {
                    String[] token = {(String) task.getResult()};
                    callback.onSuccess(token);
                    return;
                }
                callback.onFailure(new String[]{null});
            }
        });
    }
}
