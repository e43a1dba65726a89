package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics2.Analytics;
import com.taltavik.riextensions.GameContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameStart;

/** The remote config comes from the server feedback over the defaults; a cached copy only counts until a config is loaded. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    final List<RemoteConfigManager.RemoteConfigState> states = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        GameStart.begin();
        // The game has run its first frame, which pauses its controller.
        app.core2.GameController.setPaused(true);
        // The listener is set after the start, so states reported during it are not collected and
        // each test sees only its own.
        RemoteConfigManager.setListener(states::add);
    }

    static JSONObject feedback(String params) throws Exception {
        // Wraps the params the way the manager reads them from server feedback:
        // remote_config.params.
        return new JSONObject("{\"remote_config\":{\"params\":" + params + "}}");
    }

    @Test
    public void serverFeedbackIsAppliedOverTheDefaults() throws Exception {
        // Values arrive as strings. "4" must be parsed into the int 4.
        GameContext.serverFeedback = feedback("{\"criticalAnalyticsEvents\":\"level_start,level_end\",\"subPopUpAfterAdImp\":\"4\"}");
        RemoteConfigManager.applyOnlineConfig();
        assertTrue(Analytics.isCriticalEvent("level_end"));
        assertEquals(4, RemoteConfigManager.subPopUpAfterAdImp);
        assertTrue(RemoteConfigManager.isRemoteConfigEnabled());
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.online), states);
    }

    @Test
    public void cachedConfigCountsOnlyUntilAConfigIsLoaded() throws Exception {
        GameContext.cachedServerResponse = feedback("{\"a\":\"cached\"}");
        RemoteConfigManager.applyCachedConfig(0);
        assertEquals("cached", RemoteConfigManager.getConfigString("a"));
        GameContext.serverFeedback = feedback("{\"a\":\"online\"}");
        RemoteConfigManager.applyOnlineConfig();
        // Once an online config is loaded, a cached one is ignored. It neither overwrites "a" nor
        // reports a second cached state.
        RemoteConfigManager.applyCachedConfig(0);
        assertEquals("online", RemoteConfigManager.getConfigString("a"));
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.cached, RemoteConfigManager.RemoteConfigState.online), states);
    }
}
