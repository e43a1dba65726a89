package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import app.screens3.LevelSelectScreen;
import app.screens4.DialogScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import testsupport.GameStart;
import testsupport.ShadowAndroidGraphics;

/** The remote condition's launch and level-clear counts lead to Android's notification permission request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class NotificationPromptTest {
    /**
     * The condition has no opening brace, so each test prepends "{" and may add a title and
     * message first.
     */
    static final String CONDITION = "\"launchCountCondition\":{\"greaterThanEqual\":2,\"interval\":2},"
            + "\"levelClearCondition\":{\"greaterThanEqual\":3,\"interval\":3},\"maxTimesToShowThroughOutGameLife\":1,\"maxTimesToShowInASession\":1}";
    AndroidLauncher launcher;
    GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    PermissionsRequest requested() {
        return shadowOf(launcher).getLastRequestedPermission();
    }

    /** A level clear at the counts the condition names asks for the permission at once when no rationale is due. */
    @Test
    public void levelClearAtTheConfiguredCountsRequestsThePermission() {
        launcher = GameStart.begin();
        NotificationPrompt.parseConfig("{" + CONDITION);
        // Launch count 4 is at least 2 and a multiple of 2; clear count 6 is at least 3 and a
        // multiple of 3.
        GameContext.launchCount = 4;
        NotificationPrompt.showIfEligible(6);
        // 501 is the request code the prompt uses.
        assertEquals(501, requested().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, requested().requestedPermissions);
    }

    /** Both counts must reach their thresholds on their intervals; a session and the game's life limit the prompts. */
    @Test
    public void promptKeepsToItsCountsAndLimits() {
        launcher = GameStart.begin();
        NotificationPrompt.parseConfig("{" + CONDITION);
        GameContext.launchCount = 3;
        // Launch count 3 is not on the 2-interval, clear count 0 is below 3 and clear count 4 is
        // not on the 3-interval, so none of these three calls prompts.
        NotificationPrompt.showIfEligible(3);
        GameContext.launchCount = 4;
        NotificationPrompt.showIfEligible(0);
        NotificationPrompt.showIfEligible(4);
        assertNull(requested());
        NotificationPrompt.showIfEligible(3);
        PermissionsRequest first = requested();
        // The session limit of 1 stops a second request, so the last request is still the first
        // one.
        NotificationPrompt.showIfEligible(3);
        assertSame(first, requested());
        // the next sessions: the stored count may pass the lifetime limit once
        NotificationPrompt.parseConfig("{" + CONDITION);
        NotificationPrompt.showIfEligible(3);
        PermissionsRequest second = requested();
        assertNotSame(first, second);
        // After one request beyond the lifetime limit, later sessions make no more.
        NotificationPrompt.parseConfig("{" + CONDITION);
        NotificationPrompt.showIfEligible(3);
        assertSame(second, requested());
    }

    /** With a rationale due, the game's own dialog asks first, and only its "Yes" requests the permission. */
    @Test
    public void rationaleDialogRequestsOnlyOnYes() throws Exception {
        game = GameStart.launch(1);
        launcher = game.launcher;
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        // With a rationale due, the game shows its own dialog before any system request.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        NotificationPrompt.parseConfig("{\"title\":\"Stay updated\",\"message\":\"Allow notifications?\"," + CONDITION);
        GameContext.launchCount = 2;
        NotificationPrompt.showIfEligible(3);
        // The dialog is the topmost overlay on the current screen.
        DialogScreen dialog = (DialogScreen) GameManager.currentCanvas.overlays.get(GameManager.currentCanvas.overlays.size() - 1);
        assertArrayEquals(new String[] {"Yes", "Skip"}, dialog.labels);
        // Result 1 is "Skip", which must not request the permission.
        launcher.gameGdx.sendDialogResult(dialog.layerId, 1, null);
        assertNull(requested());
        // The request comes only after the Yes button's fade, so frames are stepped until it
        // appears.
        dialog.buttons[0].startFade();
        assertTrue(game.framesUntil(() -> requested() != null, 60));
        assertEquals(501, requested().requestCode);
    }
}
