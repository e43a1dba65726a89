package tracking;

import android.content.Context;

import java.util.Map;

/**
 * The install-attribution service the extension talks to (GameContext.logger).
 */
public interface AttributionService {

    void init(String key, AttributionObserver observer, Context context);

    /**
     * Separate from init; conversion results reach the observer given to init.
     */
    void start(Context context);

    void logEvent(Context context, String eventName, Map eventData);

    void updateToken(String fcmToken);

    void setCustomerUserId(Context context, String customerUserId);

    String getDeviceId(Context context);
}
