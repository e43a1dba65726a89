/*
 * Checks the file-cache analytics path. Events are posted to the local /an path, and an event the
 * server acknowledged with "ok" is not included in later uploads. The helper uploads decodes the
 * data parameter of each /an request into payload text, keeping request order, so a count taken
 * between phases splits earlier uploads from later ones.
 */
package analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.config.AppInitConfig;
import codec.Base64Codec;
import com.taltavik.riextensions.GameContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/** The file cache's events go straight to the analytics URL; those the server acknowledged are not sent again. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnalyticsFileCacheTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @After
    public void stop() throws Exception {
        analytics.Logger.release();
        analytics2.AnalyticsAgent.shutdown();
    }

    List<String> uploads() {
        // The trailing space after "/an" matches only that exact path, since a request string
        // continues with a space after its path. Each data value is URL-decoded and then
        // Base64-decoded.
        return server.requests.stream().filter(r -> r.startsWith("/an ")).map(r -> new Base64Codec().decode(
                URLDecoder.decode(r.replaceAll(".*&data=([^&]*).*", "$1"), StandardCharsets.UTF_8))).collect(Collectors.toList());
    }

    void logAndLoseFocus(String event) {
        Analytics.logEvent(event, new KeyValueMap(), false);
        GameContext.onFocusChanged(false, "game", "home");
    }

    @Test
    public void acknowledgedEventsAreNotSentAgain() throws Exception {
        GameStart.begin();
        server.reply("/an", "{\"response\":\"ok\"}");
        // Only the file-cache analytics section is configured here, with its upload URL pointed at
        // this test's server.
        AppInitConfig.instance().rawConfig = new JSONObject().put("ri_analytics_config", new JSONObject("{\"enabled\":\"true\",\"showLogs\":\"false\","
                + "\"workManagerDelayInSeconds\":\"60\",\"workManagerGapInSeconds\":\"0\",\"chunkSizeInBytes\":\"7800\",\"maxWorkManagerJobs\":\"5\","
                + "\"uploadTimeThresholdInSeconds\":\"0\",\"failedUploadAutoScheduleDelay\":\"0\",\"analyticsURL\":\"" + server.url("/an") + "\"}"));
        AppInitConfig.instance().applyConfig();
        Analytics.start();
        logAndLoseFocus("first_event");
        assertTrue(GameStart.waitFor(() -> uploads().stream().anyMatch(u -> u.contains("\"first_event\""))));
        // The number of uploads so far; skip(sent) limits the later checks to requests made after
        // the first event was acknowledged. For example, with 2 uploads so far, only the third and
        // later are searched.
        int sent = uploads().size();
        logAndLoseFocus("second_event");
        assertTrue(GameStart.waitFor(() -> uploads().stream().skip(sent).anyMatch(u -> u.contains("\"second_event\""))));
        // Once acknowledged, first_event must be absent from every later upload.
        assertFalse(uploads().stream().skip(sent).anyMatch(u -> u.contains("\"first_event\"")));
    }
}
