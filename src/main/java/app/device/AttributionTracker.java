package app.device;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.taltavik.riextensions.GameContext;

import java.util.Map;

import attribution.AppsFlyerHelper;
import tracking.AttributionObserver;
import tracking.AttributionService;

/**
 * Delegates attribution tracking to AppsFlyer via the AppsFlyerHelper.
 */
public class AttributionTracker implements AttributionService {

    @Override
    public void init(String fcmToken, AttributionObserver observer, Context context) {
        // Every method here is a no-op while the session is restricted; getDeviceId then returns
        // an empty string.
        if (GameContext.sessionManager.isRestricted()) return;

        // Anonymous listener with no overrides, so conversion callbacks are not handled here and
        // the observer argument is unused.
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
        };
        AppsFlyerHelper.init(fcmToken, listener, context);
    }

    @Override
    public void logEvent(Context context, String eventName, Map eventData) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerHelper.logEvent(context, eventName, eventData);
    }

    @Override
    public void start(Context context) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerHelper.start(context);
    }

    @Override
    public void updateToken(String fcmToken) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerHelper.updateToken(fcmToken);
    }

    @Override
    public void setCustomerUserId(Context context, String customerUserId) {
        if (GameContext.sessionManager.isRestricted()) return;
        AppsFlyerHelper.setCustomerUserId(context, customerUserId);
    }

    @Override
    public String getDeviceId(Context context) {
        if (GameContext.sessionManager.isRestricted()) return "";
        return AppsFlyerHelper.getDeviceId(context);
    }
}
