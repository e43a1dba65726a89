package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.GameStart;
import testsupport.LocalServer;

/** Dialogs the server sends are shown natively, once per launch they allow, and their buttons run their actions. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DialogManagerTest {
    /**
     * A local server whose received request paths are kept in server.requests.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void start() {
        GameStart.begin();
    }

    /**
     * A sticky dialog shown at most one launch, expiring 600000 ms (10 minutes) after now; buttons
     * is appended raw after the body, so it must start with a comma or be empty.
     */
    static JSONObject dialog(String signature, String buttons) throws Exception {
        return new JSONObject("{\"signature\":\"" + signature + "\",\"notification_type\":\"STICKY\",\"maximum_launch_count\":\"1\",\"expire_on_time\":\""
                + (System.currentTimeMillis() + 600000) + "\",\"title\":\"News\",\"body\":\"A new event\"" + buttons + "}");
    }

    /** The notification worker that the SDK start runs hands the feedback's dialog on; the game halts while it shows. */
    @Test
    public void serverDialogShowsAndItsButtonRunsItsActions() throws Exception {
        // The Open button's one action requests /event on the local server.
        String open = "{\"text\":\"Open\",\"actions\":[{\"type\":\"url\",\"url\":\"" + server.url("/event") + "\"}]}";
        GameContext.serverFeedback = new JSONObject().put("dialog", dialog("s1", ",\"buttons\":[{\"text\":\"Later\",\"actions\":[]}," + open + "]"));
        push.NotificationHelper.restartWorker();
        assertTrue(GameStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AndroidDialogbox));
        AndroidDialogbox box = (AndroidDialogbox) ShadowDialog.getLatestDialog();
        assertTrue(AndroidDialogbox.isDialogueBoxShown);
        // The first listed button, "Later", lands on the positive button, so "Open" lands on the
        // negative one.
        assertEquals("Later", box.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The request is waited for, not checked at once.
        assertTrue(GameStart.waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/event"))));
        assertFalse(AndroidDialogbox.isDialogueBoxShown);
    }

    void deliver(JSONObject dialog) throws Exception {
        DialogManager.receiveDialog(dialog);
        // The dialog thread is joined and the main looper idled, so the dialog is shown before the
        // caller counts.
        DialogManager.dialogThread.join();
        ShadowLooper.idleMainLooper();
    }

    /** A sticky dialog is kept by its signature, so its launch count runs out across deliveries; a new signature starts afresh. */
    @Test
    public void stickyDialogShowsForItsLaunchCountUntilItsSignatureChanges() throws Exception {
        deliver(dialog("s1", ""));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The same signature is not shown again; its one launch is used up.
        deliver(dialog("s1", ""));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A new signature starts its count afresh and is shown.
        deliver(dialog("s2", ""));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** A server notification is kept by its signature in the same way, so its promo runs for its launch count only. */
    @Test
    public void notificationPromoRunsForItsLaunchCountUntilItsSignatureChanges() throws Exception {
        String promo = ",\"simplified_promo\":{\"type\":\"url\",\"url\":\"" + server.url("/promo") + "\"}";
        for (String signature : new String[] {"n1", "n1", "n2"}) {
            JSONObject notification = dialog(signature, promo);
            // Each delivery runs on its own thread and is joined before the next.
            Thread delivery = new Thread(() -> push.NotificationHelper.handleNewNotification(notification, true));
            delivery.start();
            delivery.join();
        }
        // Signatures n1, n1, n2 give two promo requests: the repeat of n1 makes none.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("/promo")).count());
    }
}
