package tracking;

import android.content.Context;
import android.os.Bundle;

import callbacks.ResultCallback;

/**
 * The analytics and crash-report service the extension talks to (GameContext.errorReporter).
 */
public interface AnalyticsService {

    void initialize(Context context);

    void logEvent(String eventName, Bundle params);

    void setUserProperty(String key, String value);

    /**
     * Results arrive through the callback, not as a return value.
     */
    void fetchInstanceId(ResultCallback callback);

    void fetchToken(ResultCallback callback);

    void logMessage(String message);

    void recordException(Throwable throwable);

    /**
     * Analytics and collection are switched separately.
     */
    void setAnalyticsEnabled(boolean enabled);

    void setCollectionEnabled(boolean enabled);

    boolean isFeatureEnabled(boolean flag);

    /**
     * Turns a raw name into one usable as a parameter name.
     */
    String sanitizeParamName(String raw);
}
