package app.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppInitConfig;
import app.store.PurchaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameStart;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppsFlyerTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * With the app-init config enabling it, the services' restart starts AppsFlyer, whose stand-in
     * gives its id and reports that no conversion came; a game event logged after the start reaches
     * the SDK (the stand-in logs what it is given).
     */
    @Test
    public void appInitConfigStartsAppsFlyerAndGameEventsReachIt() throws Exception {
        GameStart.begin();
        // Set before init, so the config is fetched from the local server.
        AppInitConfig.appInitUrl = server.url("/init");
        server.reply("/init", "{\"enableAppflyer\":true,\"enableAppsFlyerAnalytics\":true}");
        AppInitConfig.init(false);
        // Restart reads the flags the config applied.
        AppsFlyerManager.restart();
        AppsFlyerManager manager = AppsFlyerManager.getInstance();
        assertTrue(manager.isInitialized());
        assertTrue(manager.attributionReceived);
        assertFalse(AppsFlyerManager.getAppsFlyerId().isEmpty());

        // Cleared so only logs from the event below are checked.
        ShadowLog.clear();
        PurchaseHelper.trackInsufficientImpression("shop", "coins_1");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(log -> log.msg.startsWith("event insufficientCreditsImpression ") && log.msg.contains("pack_id=coins_1")));
    }
}
