/*
 * Forwards attribution calls to AppsFlyerTracker, but only when the session manager reports an
 * unrestricted session. In a restricted session each method returns at once. In that case
 * getDeviceId returns an empty string rather than the AppsFlyer id.
 */
package app.device;

import android.content.Context;

import com.taltavik.riextensions.GameContext;

import java.util.Map;

import analytics4.AppsFlyerTracker;
import tracking.AttributionObserver;
import tracking.AttributionService;

/**
 * Delegates attribution tracking to AppsFlyer via AppsFlyerTracker.
 */
public class AttributionTracker implements AttributionService {

    @Override
    public void init(String fcmToken, AttributionObserver observer, Context context) {
        if (GameContext.sessionManager.isRestricted()) return;

        // The observer receives the conversion callbacks.
        AppsFlyerTracker.initialize(fcmToken, observer, context);
    }

    @Override
    public void logEvent(Context context, String eventName, Map eventData) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerTracker.logEvent(context, eventName, eventData);
    }

    @Override
    public void start(Context context) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerTracker.start(context);
    }

    @Override
    public void updateToken(String fcmToken) {
        if (GameContext.sessionManager.isRestricted()) return;
        // This method receives no context, so the GameContext activity is passed to the tracker.
        AppsFlyerTracker.updateServerUninstallToken((Context) GameContext.activity, fcmToken);
    }

    @Override
    public void setCustomerUserId(Context context, String customerUserId) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerTracker.setCustomerUserId(customerUserId);
    }

    @Override
    public String getDeviceId(Context context) {
        if (GameContext.sessionManager.isRestricted()) return "";
        // The device id reported to callers is the AppsFlyer uid, not a hardware identifier.
        return AppsFlyerTracker.getAppsFlyerUid(context);
    }
}
