/*
 * Tests the ad waterfall for spot "end", which is configured in GameContext.serverFeedback as
 * admob, applovin, facebook and serverside, in that order. AdManager.cacheAd walks the order,
 * moving past each network that has no fill, until the server-side ad fetched from the LocalServer
 * fills the spot. A test with no server reply shows the spot being freed when nothing fills it.
 * The rewarded-video test checks that a no-fill does not keep that network busy.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.implementations.AppLovinVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;

/** A spot's waterfall: each network with nothing to show says so, and the manager moves on to the house ad. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AdWaterfallTest {
    /**
     * A minimal house-ad reply with one text render, one URL action and no beacons, served at the
     * local server's "/ad" path.
     */
    static final String HOUSE_AD = "{\"render\":[{\"type\":\"text\",\"text\":\"Try our new game\"}],"
            + "\"action\":[{\"type\":\"url\",\"url\":\"https://store.example/new\",\"action\":\"1\"}],\"beacon\":[]}";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        ServersideAd.adServerUrl = server.url("/ad");
        GameContext.serverFeedback = new JSONObject("{\"ads\":[{\"spot\":\"end\",\"order\":["
                + "{\"name\":\"admob\",\"timeout\":\"5\",\"adUnitId\":\"unit-1\"},{\"name\":\"applovin\",\"timeout\":\"5\"},"
                + "{\"name\":\"facebook\",\"timeout\":\"5\"},{\"name\":\"serverside\",\"timeout\":\"5\"}]}]}");
        AdManager.init();
        // Ads are switched on after init, so the spot can be cached.
        AdManager.enableAds();
    }

    @Test
    public void networksWithNoFillFallThroughToTheHouseAd() throws Exception {
        server.reply("/ad", HOUSE_AD);
        AdManager.cacheAd("end");
        assertTrue(GameStart.waitFor(() -> AdManager.isAdReady("end")));
        // The spot ends up holding the server-side ad, after the three networks before it were
        // passed over.
        assertTrue(AdManager.getAdCache().get("end") instanceof ServersideAd);
        assertTrue(server.requests.get(0).contains("adLocation=end"));
    }

    /** A rewarded video that found no fill leaves the network free, so the next request loads again instead of waiting out its timeout. */
    @Test
    public void aVideoNetworkWithNoFillIsAskedAgain() throws Exception {
        // Its state is static, so it is reset so that earlier requests cannot keep the network
        // busy.
        AppLovinVideoAd.resetState();
        assertFalse(new AppLovinVideoAd().requestAd("video", "unit-v"));
        AppLovinVideoAd second = new AppLovinVideoAd();
        Thread request = new Thread(() -> second.requestAd("video", "unit-v"));
        request.start();
        request.join(5000);
        // The thread is cancelled before the assert, so a request still waiting does not outlive
        // the test.
        boolean answered = !request.isAlive();
        second.cancelAd();
        assertTrue(answered);
    }

    @Test
    public void noFillAnywhereLeavesTheSpotFreeAndAPurchaserGetsNoInterstitials() throws Exception {
        AdManager.cacheAd("end");
        // With no reply registered, the single server-side request finds no fill, and the spot
        // must stop downloading instead of staying taken.
        assertTrue(GameStart.waitFor(() -> server.requests.size() == 1 && !AdManager.isDownloading("end")));
        assertFalse(AdManager.isAdReady("end"));
        // removing ads: interstitials are no longer requested, and enabling cannot undo it
        server.reply("/ad", HOUSE_AD);
        AdManager.disableForPurchaser();
        AdManager.enableAds();
        AdManager.cacheAd("end");
        // Waits long enough for a request to have gone out, and still exactly one request is seen,
        // so the purchaser's spot was never requested again.
        Thread.sleep(2500);
        assertEquals(1, server.requests.size());
        assertFalse(AdManager.isDownloading("end") || AdManager.isAdReady("end"));
    }
}
