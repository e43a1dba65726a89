/*
 * Tests ad fetching against a local HTTP server. Each test points the ad code at server paths that
 * answer with canned bodies, then checks the files saved on disk, the parsed event parameters and
 * the requests the server logged. setUp runs first: it starts the game without frames and sets
 * ServersideAd.adServerUrl before any request is made. The webviewAd helper builds the render
 * JSON, whose config id picks the local folder. The last test launches the full game with frames
 * and puts the premium and ad-free flags back in a finally block.
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;

/** House ads and promo widgets take their pages and files from the ad server and report to its event URL. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HouseAdTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        // requestAd fetches from this URL, so it must be set before any ad is requested; each test
        // then sets the /ad reply itself.
        ServersideAd.adServerUrl = server.url("/ad");
        server.reply("/page", "<html>video ad</html>");
        server.reply("/files/logo.png", "png");
    }

    /**
     * Builds the ad server's reply with one webview render entry whose page, file and event URLs
     * all lead back to this server. Only configId varies, and it is expected to name the subfolder
     * under the spot's folder, so a value such as "../c13" exercises the path check.
     */
    String webviewAd(String configId) {
        return "{\"event_url\":\"" + server.url("/event") + "\",\"render\":[{\"type\":\"webview\",\"url\":\"" + server.url("/page") + "\","
                + "\"files\":[\"" + server.url("/files/logo.png") + "\"],\"config_id\":\"" + configId + "\",\"play_button\":{},\"close_button\":{},"
                + "\"store_url\":\"market://details?id=example\",\"campaign_id\":\"k1\"}]}";
    }

    @Test
    public void videoHouseAdIsFetchedIntoItsOwnFolder() throws Exception {
        server.reply("/ad", webviewAd("c12"));
        ServersideAd ad = new ServersideAd();
        assertTrue(ad.requestAd("end", "NA"));
        // The page and its files land under the local root at spot/config id, here end/c12. The
        // page is saved as WebView.html and the file under the last part of its URL, logo.png.
        File folder = new File(ServersideAd.getLocalRoot(), "end/c12");
        assertEquals("<html>video ad</html>", new String(java.nio.file.Files.readAllBytes(new File(folder, "WebView.html").toPath())).trim());
        assertTrue(new File(folder, "logo.png").exists());
        assertEquals(server.url("/event"), ad.eventParams.get("event_url"));
        // a config id that would leave the spot's folder is refused
        server.reply("/ad", webviewAd("../c13"));
        ServersideAd bad = new ServersideAd();
        assertFalse(bad.requestAd("end", "NA"));
        // A refused id is reported through the label, as invalidConfigId: followed by the id
        // exactly as the server sent it.
        assertEquals("invalidConfigId:../c13", bad.getLabel());
    }

    @Test
    public void promoWidgetLoadsItsSpotAndReportsToTheEventUrl() throws Exception {
        PromoAnimationManager.registerAction(new JSONObject("{\"event_url\":\"" + server.url("/event") + "\",\"files\":[\"" + server.url("/files/logo.png") + "\"],"
                + "\"spots\":[{\"name\":\"menu\",\"position\":\"10,20\",\"store_url\":\"market://details?id=example\",\"campaign_id\":\"k2\"}]}"));
        // The spot is checked only after initialize, which comes after registerAction, so the
        // spots and files it loads are the ones just registered.
        PromoAnimationManager.initialize();
        PromoSpot spot = PromoAnimationManager.findSpot("menu");
        assertTrue(spot.loaded && spot.files[0].exists());
        PromoWidget.sendEvent("impression", spot);
        // The newest logged request must be the event: it starts with the path and a space, and
        // holds the JSON body with the event name and the spot's campaign id k2.
        String event = server.requests.get(server.requests.size() - 1);
        assertTrue(event.startsWith("/event ") && event.contains("\"eventName\":\"impression\"") && event.contains("k2"));
    }

    /** In the build with ads, a promo the server sends for the level-select spot shows on the level map. */
    @Test
    public void levelSelectPromoShowsOnTheLevelMap() throws Exception {
        // Both flags off puts the build in its with-ads mode; they are static, so the finally
        // block sets them back to true for the tests that follow.
        GameController.isPremiumBuild = GameController.isAdFree = false;
        GameStart game = GameStart.launch(1);
        try {
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            // The thumbnail and frame are served as the bytes of an image from the game's assets,
            // so whatever reads them gets a real PNG; the video only gets a short text body.
            byte[] png = Files.readAllBytes(Paths.get("src/main/assets/Images/GUI/NoAds.png"));
            server.replies.put("/files/videothumb.png", png);
            server.replies.put("/files/frame.png", png);
            server.reply("/files/video.webm", "webm");
            PromoAnimationManager.registerAction(new JSONObject("{\"event_url\":\"" + server.url("/event") + "\",\"files\":[\"" + server.url("/files/videothumb.png")
                    + "\",\"" + server.url("/files/frame.png") + "\",\"" + server.url("/files/video.webm") + "\"],"
                    + "\"spots\":[{\"name\":\"level_select\",\"position\":\"10,20\",\"dimension\":\"320,180\",\"store_url\":\"market://details?id=example\",\"campaign_id\":\"k3\"}]}"));
            PromoAnimationManager.initialize();
            // Up to 60 frames for the widget to reach SHOWING, counted only once the level map is
            // up, so the level_select spot has its screen.
            assertTrue(game.framesUntil(() -> PromoWidget.instance.state == PromoWidget.State.SHOWING, 60));
            assertEquals("level_select", PromoAnimationManager.currentSpot.spotId);
        } finally {
            GameController.isPremiumBuild = GameController.isAdFree = true;
            game.stop();
        }
    }
}
