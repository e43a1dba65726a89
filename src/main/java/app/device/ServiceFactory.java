/*
 * Creates the app's concrete service implementations behind their abstract types. Each call builds
 * a new instance and nothing is cached, so a caller that needs one shared service must keep the
 * instance it gets.
 */
package app.device;

import app.cloudsync.SyncSession;
import services.AdsService;
import services.AppLifecycle;
import services.DeviceInfoService;
import services.DynamicConfigService;
import services.EventListener;
import store.StoreSession;
import tracking.AnalyticsService;
import tracking.AttributionService;

public abstract class ServiceFactory {
    public static AdsService createAdsService() {
        return new AdsInitializer();
    }

    public static AttributionService createAttributionService() {
        return new AttributionTracker();
    }

    public static DynamicConfigService createDynamicConfigService() {
        return new DynamicConfigHandler();
    }

    public static AnalyticsService createAnalyticsService() {
        return new FirebaseAnalyticsBridge();
    }

    /**
     * The store service comes back typed as SyncSession, built from StoreSession.
     */
    public static SyncSession createStoreService() {
        return new StoreSession();
    }

    public static AppLifecycle createLifecycleHook() {
        return new LifecycleHook();
    }

    public static EventListener createListener() {
        return new NoOpListener();
    }

    public static DeviceInfoService createDeviceInfoService() {
        return new DeviceInfoProvider();
    }
}
