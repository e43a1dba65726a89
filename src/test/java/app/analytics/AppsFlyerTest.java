package app.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppInitConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppsFlyerTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /** With the app-init config enabling it, the services' restart starts AppsFlyer, whose stand-in gives its id and reports that no conversion came. */
    @Test
    public void appInitConfigStartsAppsFlyerThroughItsStandIn() throws Exception {
        GameStart.begin();
        AppInitConfig.appInitUrl = server.url("/init");
        server.reply("/init", "{\"enableAppflyer\":true}");
        AppInitConfig.init(false);
        AppsFlyerManager.restart();
        AppsFlyerManager manager = AppsFlyerManager.getInstance();
        assertTrue(manager.isInitialized());
        assertTrue(manager.attributionReceived);
        assertFalse(AppsFlyerManager.getAppsFlyerId().isEmpty());
    }
}
