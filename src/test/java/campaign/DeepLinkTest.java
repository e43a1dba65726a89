package campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.common.PrefsStore;
import app.config.AppInitConfig;
import app.util.Utility2;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import testsupport.GameStart;

/** A game started from an app link reports the link and keeps its parameters. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    AndroidLauncher launcher;

    @Before
    public void start() {
        launcher = GameStart.begin();
        ShadowLog.clear();
        // This must be set before the link is opened, or the link's parameters are not tracked as
        // attribution.
        AppInitConfig.instance().enableInstallReferrerViaDeepLink = true;
    }

    /** The start (initSdk) handles the intent the game was opened with; the app-init config enables tracking it. */
    void openWith(String link) {
        // The "source" extra is what shows up as extras in the deep-link event.
        launcher.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("source", "mail"));
        GameContext.handleDeepLink();
        DeeplinkManager.trackDeeplink();
    }

    /** An event logged with all these parts (its parameters come in no set order). */
    static boolean logged(String... parts) {
        // The parameters are matched by part because their order in the logged message is not
        // fixed.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    @Test
    public void anAppLinkIsReportedAndItsParametersKept() throws Exception {
        openWith("https://game.example/applinks/open?campaign=spring&src=mail");
        assertTrue(GameStart.waitFor(() -> logged("event ri_deeplinking_data", "data={\"campaign\":\"spring\"}", "extras={\"source\":\"mail\"}")));
        // The attribution event adds pathString, which the stored value at 170 does not contain.
        assertTrue(logged("event deeplink_attribution_success Bundle[{attribution=campaign=spring&src=mail&pathString=/applinks/open}]"));
        // The stored form keeps each parameter's trailing "&".
        assertEquals("campaign=spring&src=mail&", PrefsStore.getString("deeplink_attribution", ""));
        assertEquals("campaign=spring&src=mail&", Utility2.buildTrackingParams(true).get("deeplink_attribution"));
    }

    @Test
    public void laterLinksAddOnlyNewParametersAndOtherLinksNone() throws Exception {
        // The second link adds only src. The /shop link, off the applinks path, adds nothing.
        openWith("https://game.example/applinks/open?campaign=spring");
        openWith("https://game.example/applinks/open?campaign=spring&src=mail");
        openWith("https://game.example/shop?offer=1");
        assertEquals("campaign=spring&src=mail&", PrefsStore.getString("deeplink_attribution", ""));
    }
}
