/*
 * Checks that analytics events logged through Analytics are stored in the Room table and sent to
 * the local server's /db path when focus is lost, and that they are deleted only after an "ok"
 * reply. Each test starts the game and points the DB config at the LocalServer rule. It then logs
 * events, triggers focus loss or writes legacy cache files, and polls with GameStart.waitFor. The
 * helper stored reads the event count from the DAO. The helper sent searches the recorded request
 * bodies, both raw and with the data parameter decoded. Teardown cancels the DB worker and drains
 * every Logger executor before the logger and agent are released.
 */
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

import android.content.Context;
import androidx.work.WorkManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/** Events go to the Room table; losing focus uploads them to the DB URL, which deletes them once the server says ok. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnalyticsDbUploadTest {
    /**
     * The rule records each request as a string in server.requests and answers a path with the
     * body given to reply.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        GameStart.begin();
        // rawConfig is replaced whole, so no config section from an earlier test carries over. The
        // dump threshold is zero and the upload URL is this test's server.
        AppInitConfig.instance().rawConfig = new JSONObject().put("ri_analytics_db_config", new JSONObject()
                .put("enabled", "true").put("remaining_data_dump_upload_threshold_ms", "0").put("url", server.url("/db")));
        AppInitConfig.instance().applyConfig();
    }

    @After
    public void stop() throws Exception {
        // The test's uploads, worker retries and inserts end before it closes the database: one left
        // running opens this test's file again, beside the holder it makes there for the next test.
        WorkManager.getInstance(GameContext.getActivity()).cancelUniqueWork(RIAnalyticsDBRoomWorker.ANALYTICS_DB_WORKER);
        // Each executor is shut down and then waited on for up to a minute, one after another, so
        // a task already running finishes before release.
        for (ExecutorService executor : Arrays.asList(Logger.criticalExecutor, Logger.uploadExecutor, Logger.workerExecutor, Logger.migrationExecutor, Logger.logExecutor)) {
            // An executor this test never created is still null and is skipped.
            if (executor == null) continue;
            executor.shutdown();
            executor.awaitTermination(1, TimeUnit.MINUTES);
        }
        // Release comes only after every executor has been drained.
        analytics.Logger.release();
        analytics2.AnalyticsAgent.shutdown();
    }

    int stored() {
        // This runs again on each poll of waitFor, so it must read the live count each time and
        // not a cached value.
        return AnalyticsDatabaseHolder.getInstance(GameContext.getActivity()).getDatabase().getDataAccessObject().countEvents();
    }

    void logAndLoseFocus() throws Exception {
        // Analytics.start runs before logEvent. The wait for a stored row means focus loss always
        // finds at least one event to upload.
        Analytics.start();
        KeyValueMap params = new KeyValueMap();
        params.put("level", 3);
        Analytics.logEvent("level_start", params, true);
        GameStart.waitFor(() -> stored() > 0);
        GameContext.onFocusChanged(false, "game", "home");
    }

    boolean sent(String text) {
        for (String body : server.requests) {
            // The body is reduced to the value of its data parameter, which is then URL-decoded.
            // For example, "x&data=abc%3D&y=1" gives "abc=" before Base64 decoding. A body with no
            // data parameter is left whole by replaceAll.
            String data = URLDecoder.decode(body.replaceAll(".*&data=([^&]*).*", "$1"), StandardCharsets.UTF_8);
            // The raw body matches form fields such as request sources, and the decoded payload
            // matches the event JSON.
            if (body.contains(text) || new Base64Codec().decode(data).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void eventsAreUploadedAndDeletedOnFocusLoss() throws Exception {
        // The "ok" reply is what allows the uploaded rows to be deleted.
        server.reply("/db", "{\"response\":\"ok\"}");
        logAndLoseFocus();
        // Both conditions are needed: the upload from the focus change must have been sent, and
        // the table must then be empty.
        assertTrue(GameStart.waitFor(() -> stored() == 0 && sent("onWindowFocusChangedSynchronous")));
        assertTrue(sent("\"level_start\""));
    }

    @Test
    public void refusedUploadStaysStored() throws Exception {
        // With an "error" reply, the rows must survive. The test waits for a request from the DB
        // worker so that at least one retry has also been refused.
        server.reply("/db", "{\"response\":\"error\"}");
        logAndLoseFocus();
        assertTrue(GameStart.waitFor(() -> sent("_DBRoomWorker")));
        assertTrue(stored() > 0);
    }

    @Test
    public void legacyCachedEventsAreMigratedSkippingThoseAlreadyUploaded() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        // Two legacy lines are cached and one of them is listed as already uploaded, so migration
        // should send only "old_unsent".
        Gdx.files.local("analyticsReport_cached").writeString("{\"eventName\":\"old_sent\"}\n{\"eventName\":\"old_unsent\"}\n", false);
        Gdx.files.local("analyticsReport_uploaded").writeString("{\"eventName\":\"old_sent\"}\n", false);
        Analytics.start();
        // An empty cached file marks the migration as finished.
        assertTrue(GameStart.waitFor(() -> Gdx.files.local("analyticsReport_cached").length() == 0));
        assertTrue(sent("old_unsent"));
        assertFalse(sent("old_sent"));
    }

    @Test
    public void legacyCacheLongerThanOneBatchIsMigratedWhole() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        // Allowing one event per request splits the three cached lines into three requests.
        AppInitConfig.instance().rawConfig.getJSONObject("ri_analytics_db_config").put("max_events_per_request", "1");
        AppInitConfig.instance().applyConfig();
        // The flag is cleared so that the migration is not taken as already done.
        Logger.migrationComplete = false;
        Gdx.files.local("analyticsReport_cached").writeString("{\"eventName\":\"old_1\"}\n{\"eventName\":\"old_2\"}\n{\"eventName\":\"old_3\"}\n", false);
        Analytics.start();
        assertTrue(GameStart.waitFor(() -> sent("old_3")));
        assertTrue(GameStart.waitFor(() -> Gdx.files.local("analyticsReport_cached").length() == 0));
        assertTrue(sent("old_2"));
    }

    @Test
    public void migrationWorkerSendsTheRestOfACacheLongerThanOneBatch() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        Gdx.files.local("analyticsReport_cached").writeString("{\"eventName\":\"old_1\"}\n{\"eventName\":\"old_2\"}\n{\"eventName\":\"old_3\"}\n", false);
        Context activity = GameContext.getActivity();
        RIAnalyticsMigrationUploadWorker.scheduleUniqueWorker(activity, server.url("/db"), "a=1", 2, 0);
        // The worker starts a minute after it is scheduled and runs only once the game is gone.
        GameContext.activity = null;
        // Polls once a second for up to about 90 seconds, which covers the minute's start delay.
        // The activity is put back whether or not the cache emptied.
        for (int i = 0; i < 90 && Gdx.files.local("analyticsReport_cached").length() > 0; i++) Thread.sleep(1000);
        GameContext.activity = activity;
        assertEquals(0, Gdx.files.local("analyticsReport_cached").length());
        assertTrue(sent("old_3"));
    }

    @Test
    public void fileCachedEventsAreSentByTheUploadWorker() throws Exception {
        server.reply("/an", "{\"response\":\"ok\"}");
        // This section is added beside the DB config, and all its delays and thresholds are zero.
        AppInitConfig.instance().rawConfig.put("ri_analytics_config", new JSONObject("{\"enabled\":\"true\",\"showLogs\":\"false\","
                + "\"workManagerDelayInSeconds\":\"0\",\"workManagerGapInSeconds\":\"0\",\"chunkSizeInBytes\":\"7800\",\"maxWorkManagerJobs\":\"5\","
                + "\"uploadTimeThresholdInSeconds\":\"0\",\"failedUploadAutoScheduleDelay\":\"0\",\"analyticsURL\":\"" + server.url("/an") + "\"}"));
        AppInitConfig.instance().applyConfig();
        // The country set here must appear in the payload as countryISO.
        GameContext.setCountry("DE");
        logAndLoseFocus();
        // Recorded request strings begin with their path, so startsWith selects uploads to /an
        // that came from the upload worker.
        assertTrue(GameStart.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/an") && r.contains("requestSource=uploadWorker"))));
        assertTrue(sent("\"level_start\""));
        assertTrue(sent("\"countryISO\":\"DE\""));
    }

    @Test
    public void nextUploadCarriesTheLastTaskInfo() throws Exception {
        server.reply("/db", "{\"response\":\"ok\"}");
        logAndLoseFocus();
        assertTrue(GameStart.waitFor(() -> stored() == 0 && sent("onWindowFocusChangedSynchronous")));
        // The second upload runs only after the first has finished and emptied the table, so it
        // carries that task's info.
        logAndLoseFocus();
        assertTrue(GameStart.waitFor(() -> sent("lastExecutedTaskInfo={\"")));
    }
}
