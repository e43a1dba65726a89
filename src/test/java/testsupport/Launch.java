package testsupport;

import app.cloudsync.AnalyticsLogger;
import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.config.AppInitConfig;
import app.remoteconfig.RecorderConfig;
import app.util.Utility2;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;
import notifications.NotificationScheduler;

import org.robolectric.Robolectric;

/** Starts the launcher as the OS does and the extension as its setupAdsAndServices does. */
public final class Launch {
    /** A closed port on this machine: no test reaches a server the code names, whatever it sets itself. */
    public static final String NOWHERE = "https://127.0.0.1:9/";

    public static AndroidLauncher services() {
        AppInitConfig.appInitUrl = AppInitConfig.backendUrl = AppInitConfig.gdprPermissionUrl = AppInitConfig.remoteAssetsUrl = NOWHERE;
        AppInitConfig.workerAppInitUrl = AppInitConfig.workerBackendUrl = AppInitConfig.dynamicConfigUrl = NOWHERE;
        AppInitConfig.fallbackAnalyticsUrl = AppInitConfig.serverTimeUrl = AppInitConfig.defaultAnalyticsUrl = NOWHERE;
        AnalyticsLogger.CLOUD_SYNC_URL = NotificationScheduler.defaultPingUrl = RecorderConfig.recordingUrl = NOWHERE;
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Utility2.reset();
        PrefsStore.init();
        GameContext.initialize(launcher, new KeyValueMap(), null);
        return launcher;
    }
}
