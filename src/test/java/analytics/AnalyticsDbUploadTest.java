package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.upload.AnalyticsDatabaseHolder;
import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.config.AppInitConfig;
import codec.Base64Codec;
import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.GameContext;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import testsupport.Launch;
import testsupport.LocalServer;
import testsupport.ShadowAndroidGraphics;

/** Events go to the Room table; losing focus uploads them to the DB URL, which deletes them once the server says ok. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AnalyticsDbUploadTest {
    LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        Launch.services();
        AppInitConfig.instance().rawConfig = new JSONObject().put("ri_analytics_db_config", new JSONObject()
                .put("enabled", "true").put("remaining_data_dump_upload_threshold_ms", "0").put("url", server.url("/db")));
        AppInitConfig.instance().applyConfig();
    }

    @After
    public void stop() throws Exception {
        analytics.Logger.release();
        analytics2.AnalyticsAgent.shutdown();
        server.stop();
    }

    int stored() {
        return AnalyticsDatabaseHolder.getInstance(GameContext.getActivity()).getDatabase().getDataAccessObject().countEvents();
    }

    void logAndLoseFocus() throws Exception {
        Analytics.start();
        KeyValueMap params = new KeyValueMap();
        params.put("level", 3);
        Analytics.logEvent("level_start", params, true);
        GameContext.onFocusChanged2(false, "game", "home");
    }

    boolean sent(String text) throws Exception {
        for (String body : server.requests) {
            String data = URLDecoder.decode(body.replaceAll(".*&data=([^&]*).*", "$1"), "UTF-8");
            if (body.contains(text) || new Base64Codec().decode(data).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void eventsAreUploadedAndDeletedOnFocusLoss() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        logAndLoseFocus();
        for (int i = 0; i < 100 && (stored() > 0 || !sent("onWindowFocusChangedSynchronous")); i++) Thread.sleep(50);
        assertTrue(sent("\"level_start\"") && sent("onWindowFocusChangedSynchronous"));
        assertEquals(0, stored());
    }

    @Test
    public void refusedUploadStaysStored() throws Exception {
        server.reply("/db", "{\"response\":\"error\"}");
        logAndLoseFocus();
        for (int i = 0; i < 100 && !sent("_DBRoomWorker"); i++) Thread.sleep(50);
        assertTrue(sent("_DBRoomWorker"));
        assertTrue(stored() > 0);
    }

    @Test
    public void legacyCachedEventsAreMigratedSkippingThoseAlreadyUploaded() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        Gdx.files.local("analyticsReport_cached").writeString("{\"eventName\":\"old_sent\"}\n{\"eventName\":\"old_unsent\"}\n", false);
        Gdx.files.local("analyticsReport_uploaded").writeString("{\"eventName\":\"old_sent\"}\n", false);
        Analytics.start();
        for (int i = 0; i < 100 && Gdx.files.local("analyticsReport_cached").length() > 0; i++) Thread.sleep(50);
        assertEquals(0, Gdx.files.local("analyticsReport_cached").length());
        assertTrue(sent("old_unsent"));
        assertFalse(sent("old_sent"));
    }

    @Test
    public void fileCachedEventsAreSentByTheUploadWorker() throws Exception {
        server.reply("/an", "{\"response\":\"ok\"}");
        AppInitConfig.instance().rawConfig.put("ri_analytics_config", new JSONObject("{\"enabled\":\"true\",\"showLogs\":\"false\","
                + "\"workManagerDelayInSeconds\":\"0\",\"workManagerGapInSeconds\":\"0\",\"chunkSizeInBytes\":\"7800\",\"maxWorkManagerJobs\":\"5\","
                + "\"uploadTimeThresholdInSeconds\":\"0\",\"failedUploadAutoScheduleDelay\":\"0\",\"analyticsURL\":\"" + server.url("/an") + "\"}"));
        AppInitConfig.instance().applyConfig();
        logAndLoseFocus();
        for (int i = 0; i < 100 && server.requests.stream().noneMatch(r -> r.startsWith("/an") && r.contains("requestSource=uploadWorker")); i++) Thread.sleep(50);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/an") && r.contains("requestSource=uploadWorker")));
        assertTrue(sent("\"level_start\""));
    }
}
