/*
 * Tests PlatformService2's time and request calls against a local HTTP server. Each test points
 * the config's time URL at the server and turns the device clock off. The after step turns the
 * clock back on for later tests.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppInitConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import testsupport.GameStart;
import testsupport.LocalServer;

/** The time comes from the time server unless the config says to use the device clock. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServerTimeTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        GameStart.begin();
        AppInitConfig.serverTimeUrl = server.url("/time");
        AppInitConfig.useSystemTime = false;
    }

    @After
    public void stop() {
        AppInitConfig.useSystemTime = true;
    }

    @Test
    public void timeComesFromTheServer() {
        server.reply("/time", "1700000000000");
        assertEquals(1700000000000L, PlatformService2.getServerTime());
    }

    @Test
    public void noAnswerGivesMinusOneAndTheDeviceClockNeedsNoServer() {
        // No reply is set for /time, so the failed fetch yields -1.
        assertEquals(-1, PlatformService2.getServerTime());
        AppInitConfig.useSystemTime = true;
        long now = PlatformService2.getServerTime();
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 1000);
        // Only the first call reached the server; with useSystemTime on, the second one read the
        // device clock instead.
        assertEquals(1, server.requests.size());
    }

    /** A request without post data is a GET: a 200 reply gives its body, a missing page gives nothing. */
    @Test
    public void aGetGivesTheBodyOfAnOkReply() {
        server.reply("/page", "hello");
        assertEquals("hello", PlatformService2.postToServer(server.url("/page"), null));
        // No reply is registered for /missing, so the non-200 answer gives null.
        assertNull(PlatformService2.postToServer(server.url("/missing"), null));
    }
}
