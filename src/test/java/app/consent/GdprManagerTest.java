/*
 * Runs the start-up's consent step with the backend, app-init and consent URLs all pointed at the
 * rule's local server, and checks three results: what the consent listener reports, the stored
 * userConsent extension and the remote-config state. Each test sets GdprManager.countryCode before
 * the consent path runs, because the country decides whether the consent form is involved. The
 * outcomes and states lists are filled from start-up threads, and the tests poll them through
 * GameStart.waitFor instead of sleeping. Teardown joins the start-up threads and stops the timeout
 * executor and services, so one test's start cannot reach into the next.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.os.UserManager;
import androidx.preference.PreferenceManager;
import app.config.AppInitConfig;
import app.core2.GameController;
import app.quaviren.QuaviRenManager;
import app.util.Utility2;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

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

/** Users in a consent country go through the consent form; others consent at once; a stored answer is reused. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GdprManagerTest {
    /**
     * Start-up threads append here while the test thread reads, so a copy-on-write list is used;
     * tests compare whole lists, so both the order and the count of entries matter.
     */
    final List<String> outcomes = new CopyOnWriteArrayList<>();
    /**
     * Every remote-config state reported during a start, in order; a test expecting exactly one
     * online state fails if a second state is ever added.
     */
    final List<RemoteConfigManager.RemoteConfigState> states = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void start() throws Exception {
        GameStart.begin();
        // The chained assignment gives all three URLs the same value, so a reply registered for
        // /backend answers whichever of them the start requests.
        AppInitConfig.backendUrl = AppInitConfig.appInitUrl = AppInitConfig.gdprPermissionUrl = server.url("/backend");
        // The game has started, as the services that follow consent expect.
        GameController.setPaused(true);
        QuaviRenManager.initialize();
        // The listener is registered before any start, so the first reported state is already
        // captured.
        RemoteConfigManager.setListener(states::add);
        // Each callback adds one entry, so a test can see both which answer came and how many
        // times the listener fired.
        GameContext.setGdprListener(new ConsentListener() {
            public void onConsentGiven() {
                outcomes.add("given");
            }

            public void onConsentDeclined() {
                outcomes.add("declined");
            }
        });
    }

    @After
    public void stop() throws Exception {
        // Start-up's threads end here, as a new start would end them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose name starts with init_ are joined, each for at most 10 seconds,
            // so a stuck start slows teardown but cannot block it forever.
            if (thread.getName().startsWith("init_")) thread.join(10000);
        }
        // shutdownNow drops queued timeouts and interrupts running ones, and the wait of up to 5
        // seconds comes before the services are shut down, so no timeout fires into the next test.
        GameContext.timeoutExecutor.shutdownNow();
        GameContext.timeoutExecutor.awaitTermination(5, TimeUnit.SECONDS);
        GameContext.shutdownServices(GameContext.initDictionary);
    }

    void waitForRemoteConfig() throws Exception {
        // Any reported state ends the wait, so the assertions that follow must check which state
        // arrived.
        GameStart.waitFor(() -> !states.isEmpty());
    }

    @Test
    public void consentCountryGoesThroughTheConsentFormThenTheServerConfigIsApplied() throws Exception {
        server.reply("/backend", "{\"remote_config\":{\"params\":{\"a\":\"1\"}}}");
        GdprManager.countryCode = "DE";
        ConsentManager.requestConsentInfo();
        GameContext.initAsync();
        waitForRemoteConfig();
        // Exactly one "given" outcome and exactly one online state; the server's params reach
        // getConfigString, so "a" reads "1".
        assertEquals(List.of("given"), outcomes);
        assertTrue(GameContext.userConsent);
        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.online), states);
        assertEquals("1", RemoteConfigManager.getConfigString("a"));
    }

    /** On a child's profile nothing tracks the user: the start shows no consent form, stores the consent denied and goes on to the config. */
    @Test
    public void childsProfileSkipsConsentAndStoresItDenied() throws Exception {
        UserManager users = (UserManager) GameContext.getActivity().getSystemService(Context.USER_SERVICE);
        // Robolectric's UserManager shadow sets DISALLOW_MODIFY_ACCOUNTS on this process's user,
        // which the start treats as a child's profile.
        shadowOf(users).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
        GdprManager.countryCode = "DE";
        GameContext.initAsync();
        waitForRemoteConfig();
        assertEquals(List.of("declined"), outcomes);
        assertFalse(GameContext.userConsent);
        // The denial is stored as the string "false"; "NA" would be returned only if nothing had
        // been stored.
        assertEquals("false", Utility2.getExtensionString("userConsent", "NA"));
        // Once the child's profile is seen, even DE, a consent country earlier in this test,
        // reports that no consent is required.
        assertFalse(GdprManager.requiresConsent("DE"));
    }

    /** An empty stored consent string reads as declined, and the start goes on. */
    @Test
    public void emptyConsentStringReadsAsDeclinedAndTheStartGoesOn() throws Exception {
        // commit writes synchronously, so the empty string is stored before handleConsentStatus
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(GameContext.getActivity()).edit().putString("IABTCF_PurposeConsents", "").commit();
        GdprManager.countryCode = "DE";
        // Called directly, without initAsync, so only the outcome is awaited and remote config is
        // not involved.
        ConsentManager.handleConsentStatus(false, null, true);
        GameStart.waitFor(() -> !outcomes.isEmpty());
        assertEquals(List.of("declined"), outcomes);
        assertEquals("false", Utility2.getExtensionString("userConsent", "NA"));
    }

    @Test
    public void countryRulesAndStoredConsent() throws Exception {
        // A two-letter code and a full country name both count, and a null country requires
        // consent.
        assertTrue(GdprManager.requiresConsent("FR") && GdprManager.requiresConsent("GERMANY") && GdprManager.requiresConsent(null));
        assertFalse(GdprManager.requiresConsent("US"));
        // Remote config can extend the list: once additionalCountries maps BR to a name, BR
        // requires consent.
        GdprManager.applyRemoteConfig(new JSONObject("{\"additionalCountries\":{\"BR\":\"BRAZIL\"},\"useCertifiedPolicyDialogue\":false}"));
        assertTrue(GdprManager.requiresConsent("BR"));

        // A country outside the list consents at once, so the outcome is "given" and "true" is
        // stored without any form.
        GdprManager.countryCode = "US";
        GameContext.initAsync();
        waitForRemoteConfig();
        assertEquals(List.of("given"), outcomes);
        assertEquals("true", Utility2.getExtensionString("userConsent", "NA"));

        // On launch 2, the stored "false" is read back: isConsentRequired reports true and
        // userConsent is false.
        GameContext.launchCount = 2;
        Utility2.putExtensionString("userConsent", "false");
        assertTrue(GdprManager.isConsentRequired());
        assertFalse(GameContext.userConsent);
    }
}
