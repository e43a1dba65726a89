/*
 * Checks how the app-init config and the server feedback are loaded from a local server. setUp
 * points both the game's URLs and the worker's URLs at /init and /backend. A successful fetch is
 * applied and cached in the non-cloud prefs. A failed fetch falls back to the cached JSON, or to
 * the bundled defaultAppInitializeConfig.json when nothing is cached. The feedback tests check the
 * ServerResponse cache and that a failed fetch enqueues the unique fetch worker. The last test
 * checks that the worker requests only once GameContext.activity is null.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import androidx.work.WorkManager;
import app.cloudsync.CloudSyncManager;
import app.quaviren.QuaviRenManager;
import app.util.Utility2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.ServerResponseFetchWorkerTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/** The app-init config and the server feedback come from their URLs, fall back to what is bundled or cached, and the worker fetches them later. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppInitConfigTest {
    /**
     * The prefs file that holds the cached appInitializeJson and ServerResponse entries.
     */
    static final String PREFS = "com.taltavik.non_cloud_prefs";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        GameStart.begin();
        AppInitConfig.appInitUrl = AppInitConfig.workerAppInitUrl = server.url("/init");
        AppInitConfig.backendUrl = AppInitConfig.workerBackendUrl = server.url("/backend");
    }

    @Test
    public void configFromItsUrlIsAppliedAndCached() throws Exception {
        server.reply("/init", "{\"notificationPingURL\":\"" + server.url("/ping") + "\",\"ri_analytics_db_config\":"
                + "{\"enabled\":\"true\",\"remaining_data_dump_upload_threshold_ms\":\"0\",\"url\":\"" + server.url("/db") + "\"}}");
        AppInitConfig.init(false);
        // The first request is the init fetch, marked with initializeConfigRequest=true.
        assertTrue(server.requests.get(0).contains("initializeConfigRequest=true"));
        assertEquals(server.url("/db"), AppInitConfig.instance().getDbUrl());
        // A top-level key of the fetched config is readable as an extension string.
        assertEquals(server.url("/ping"), Utility2.getExtensionString("notificationPingURL", null));
        assertTrue(Utility2.getPrefString(PREFS, "appInitializeJson", "").contains("/db"));
    }

    @Test
    public void failedConfigFetchFallsBackToCachedThenBundledConfig() throws Exception {
        // /init has no reply set, so the fetch fails. With nothing cached, the applied config must
        // equal the bundled file, compared as parsed JSON strings.
        AppInitConfig.init(false);
        FileHandle bundled = Gdx.files.internal("defaultAppInitializeConfig.json");
        assertEquals(new JSONObject(bundled.readString()).toString(), AppInitConfig.instance().rawConfig.toString());

        // A saved server config is kept over the bundled one.
        Utility2.putPrefString(PREFS, "appInitializeJson", "{\"country\":\"cached\"}");
        // reset clears the loaded config so the next init loads again and finds the cached entry.
        AppInitConfig.reset();
        AppInitConfig.init(false);
        assertEquals("{\"country\":\"cached\"}", AppInitConfig.instance().rawConfig.toString());
    }

    /** Cloud sync, enabled by the config, stays off once the device goes offline. */
    @Test
    public void goingOfflineKeepsCloudSyncOff() throws Exception {
        server.reply("/init", "{\"cloud_sync_config\":{\"enabled\":true,\"filesToIncludeBeforeUploading\":[\"all\"]}}");
        // The first init is online and applies the config's enabled flag.
        AppInitConfig.init(false);
        assertTrue(CloudSyncManager.cloudSyncEnabled);
        ConnectivityManager network = (ConnectivityManager) GameContext.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // The same config loaded while offline must leave cloud sync off.
        AppInitConfig.init(false);
        assertFalse(CloudSyncManager.cloudSyncEnabled);
    }

    @Test
    public void serverFeedbackIsFetchedAndCachedAndAFailureUsesTheCache() throws Exception {
        QuaviRenManager.initialize();
        server.reply("/backend", "{\"remote_config\":{\"a\":\"1\"}}");
        GameContext.fetchServerFeedback();
        assertTrue(GameContext.isServerFeedbackReady);
        assertEquals("1", GameContext.serverFeedback.getJSONObject("remote_config").getString("a"));
        assertTrue(Utility2.getPrefString(PREFS, "ServerResponse", "").contains("remote_config"));

        // With no replies the fetch fails. It must then mark the response as cached and keep
        // serving the earlier value.
        server.replies.clear();
        GameContext.fetchServerFeedback();
        assertTrue(GameContext.isCachedResponse);
        assertEquals("1", GameContext.serverFeedback.getJSONObject("remote_config").getString("a"));
        // The worker is left to fetch it later.
        assertEquals(1, WorkManager.getInstance(GameContext.getActivity())
                .getWorkInfosForUniqueWork(ServerResponseFetchWorkerTask.SERVER_RESPONSE_FETCH_WORKER).get().size());
    }

    @Test
    public void workerFetchesBothResponsesOnlyWhenTheGameIsNotRunning() throws Exception {
        server.reply("/init", "{\"country\":\"w\"}");
        server.reply("/backend", "{\"remote_config\":{}}");
        Context activity = GameContext.getActivity();
        ServerResponseFetchWorkerTask.scheduleWorker(activity, "&a=1");
        // Half a second with the activity present and still no request shows the worker does not
        // fetch while the game runs.
        Thread.sleep(500);
        assertEquals(0, server.requests.size());

        // The game goes away before the rescheduled work starts (WorkManager starts work under its own lock).
        synchronized (WorkManager.getInstance(activity)) {
            // Rescheduling and clearing the activity both happen inside the lock, so the work
            // cannot start between the two steps and see the game still present.
            ServerResponseFetchWorkerTask.scheduleWorker(activity, "&a=1");
            GameContext.activity = null;
        }
        // Polls every 50 ms for up to 5 seconds. It reads through the saved activity because
        // GameContext.activity is null meanwhile.
        for (int i = 0; i < 100 && Utility2.getPrefStringFor(PREFS, "ServerResponse", "", activity).isEmpty(); i++) Thread.sleep(50);
        // The activity is put back first, so getPrefString below can read the prefs.
        GameContext.activity = activity;
        // The worker marks its cached response with isFetchedByWorker and also caches the init
        // config it fetched.
        assertTrue(Utility2.getPrefString(PREFS, "ServerResponse", "").contains("isFetchedByWorker"));
        assertTrue(Utility2.getPrefString(PREFS, "appInitializeJson", "").contains("\"w\""));
    }
}
