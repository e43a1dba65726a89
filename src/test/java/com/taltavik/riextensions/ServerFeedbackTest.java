/*
 * Tests fetching and caching the server feedback against a LocalServer. GameContext's heartbeat,
 * refetch and fetch calls post to AppInitConfig.backendUrl, and the reply is saved under
 * "ServerResponse" in the PREFS store and applied to the remote config and extension strings.
 * Responses may also carry data directives (store_data, clear_data, clear_all, log_data,
 * user_property) that change what buildTrackingParams sends later or what is logged. Each test
 * points the backend URL at the local server, so server.requests shows what was sent.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppInitConfig;
import app.common.KeyValueMap;
import app.quaviren.QuaviRenManager;
import app.util.Utility2;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import testsupport.GameStart;
import testsupport.LocalServer;

/** The heartbeat refetches the server feedback once the cached one is old, and applies and caches it; responses carry directives for the stored data sent with each request. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServerFeedbackTest {
    static final String PREFS = "com.taltavik.non_cloud_prefs";
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * The heartbeat runs on its own thread, so listener callbacks may arrive there while the test
     * thread reads this list.
     */
    final List<RemoteConfigManager.RemoteConfigState> states = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        GameStart.begin();
        AppInitConfig.backendUrl = server.url("/backend");
    }

    @Test
    public void heartbeatRefetchesAppliesAndCachesTheFeedback() throws Exception {
        server.reply("/backend", "{\"remote_config\":{\"params\":{\"a\":\"fresh\"}},\"iap_pack\":{\"params\":{\"save_data\":{\"offer\":\"spring\"}}}}");
        AdManager.isInitDone = true;
        GameContext.isServerFeedbackReady = true;
        RemoteConfigManager.setListener(states::add);
        BackEndManagerResponseUpdateThread heartbeat = new BackEndManagerResponseUpdateThread(null);
        GameContext.setHeartbeatThread(heartbeat).start();
        try {
            // Waits until both the offer and a config state have arrived. The thread is stopped
            // and interrupted in finally, so it does not outlive a failing test.
            assertTrue(GameStart.waitFor(() -> Utility2.getExtensionString("offer", null) != null && !states.isEmpty()));
        } finally {
            heartbeat.requestStop();
            heartbeat.interrupt();
        }
        assertTrue(Utility2.getPrefString(PREFS, "ServerResponse", "").contains("fresh"));
        // Exactly one state, refetched, must be recorded, and the first request must have been
        // marked as a refetch.
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.refetched), states);
        assertTrue(server.requests.get(0).contains("isRequestForRefetch=true"));
        assertEquals("fresh", RemoteConfigManager.getConfigString("a"));
        assertEquals("spring", Utility2.getExtensionString("offer", null));
    }

    @Test
    public void aFailedRefetchKeepsTheCachedFeedback() {
        Utility2.putPrefString(PREFS, "ServerResponse", "{\"remote_config\":{}}");
        AdManager.isInitDone = true;
        GameContext.isServerFeedbackReady = true;
        // No reply is set up for the backend, so the refetch fails, returns false and leaves the
        // older cached response in place.
        assertFalse(GameContext.refetchServerFeedback("test"));
        assertTrue(server.requests.get(0).contains("requestSource=test"));
        assertEquals("{\"remote_config\":{}}", Utility2.getPrefString(PREFS, "ServerResponse", ""));
    }

    @Test
    public void aFeedbackThatIsNotJsonStillEndsTheFetch() {
        QuaviRenManager.initialize();
        server.reply("/backend", "<html>busy</html>");
        GameContext.isServerFeedbackReady = false;
        GameContext.fetchServerFeedback();
        // The non-JSON reply still marks the feedback as ready, so nothing waits forever, while
        // nothing is cached.
        assertTrue(GameContext.isServerFeedbackReady);
        assertNull(Utility2.getPrefString(PREFS, "ServerResponse", null));
    }

    @Test
    public void deviceIdsGoWithRequestsOnlyWithConsent() {
        // Consent is static, so its earlier value is restored in finally.
        boolean given = GameContext.userConsent;
        try {
            GameContext.userConsent = false;
            assertFalse(Utility2.buildTrackingParams(false).containsKey("android_id"));
            GameContext.userConsent = true;
            KeyValueMap params = Utility2.buildTrackingParams(false);
            assertTrue(params.containsKey("android_id") && params.containsKey("deviceUID"));
        } finally {
            GameContext.userConsent = given;
        }
    }

    @Test
    public void directivesInAServerResponseChangeTheDataSentWithEachRequest() throws Exception {
        AppInitConfig.gdprPermissionUrl = server.url("/gdpr");
        ShadowLog.clear();
        String[] replies = {"{\"store_data\":{\"cohort\":\"b\",\"tier\":\"gold\"},\"log_data\":{\"why\":\"promo\"},\"user_property\":{\"vip\":\"1\"}}",
                "{\"clear_data\":{\"cohort\":\"\"}}", "{\"clear_all\":\"1\"}"};
        String[] sent = new String[3];
        for (int i = 0; i < 3; i++) {
            server.reply("/gdpr", replies[i]);
            GameContext.fetchGdprPermission();
            KeyValueMap params = Utility2.buildTrackingParams(false);
            // The three replies trace to "b,gold", then "null,gold" after cohort is cleared, then
            // "null,null" after clear_all.
            sent[i] = params.get("cohort") + "," + params.get("tier");
        }
        assertEquals("[b,gold, null,gold, null,null]", Arrays.toString(sent));
        // ShadowLog was cleared first, so only log lines from these fetches can match.
        assertTrue(logged("event log_data Bundle[{why=promo}]") && logged("user property vip=1"));
    }

    static boolean logged(String text) {
        // Only an exact match of the message under the FirebaseAnalytics tag counts.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void aDynamicConfigOnlyRequestTakesTheOffersFromItsOwnResponse() throws Exception {
        AppInitConfig.dynamicConfigUrl = server.url("/dynamic");
        AppInitConfig.instance().useDynamicConfigOnlyRequest = true;
        server.reply("/dynamic", "{\"iap\":{\"save_data\":{\"offer\":\"own\"}},\"store_data\":{\"cohort\":\"b\"}}");
        DynamicConfigManager.process(new JSONObject("{\"iap_pack\":{\"params\":{\"save_data\":{\"offer\":\"feedback\"}}}}"));
        assertTrue(server.requests.get(0).contains("DynamicConfigOnlyRequest=true"));
        // The offer comes from the dynamic request's own reply ("own"), not from the feedback
        // passed in ("feedback").
        assertEquals("own", Utility2.getExtensionString("offer", null));
        // its response is the backend's, whose directives are not applied
        assertNull(Utility2.getPrefString("_remote_config_", "cohort", null));
    }
}
