package app.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import R.LeaderboardScreen;
import R.PlayerProfile;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import app.common.PlatformService2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.GameGDX;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformTest {
    /** The leaderboard asks for a name in a native dialog; the name typed, at most 15 characters, reaches the board. */
    @Test
    public void nameTypedInTheDialogReachesTheScreenThatAskedForIt() {
        AndroidLauncher launcher = GameStart.begin();
        // A fresh GameManager for the board to run on.
        launcher.gameGdx.gameManager = new GameManager();
        LeaderboardScreen.leaderboardUrl = GameStart.NOWHERE;
        PlayerProfile.init();
        // as the level map's leaderboard button opens it, the campaign loaded
        com.taltavik.newgameproject.LevelManager.initGameMode(1);
        GameController.createGameView(510);
        LeaderboardScreen board = (LeaderboardScreen) GameManager.currentCanvas;

        // without a name, the board asks for one once its timer runs out
        for (int i = 0; i < 1200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            board.update();
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText("ABCDEFGHIJKLMNOPQRST");
        // The field caps input at 15 characters: twenty typed, fifteen kept.
        assertEquals(15, field.getText().length());
        field.setText("Ace");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ace", PlayerProfile.getPlayerName());

        // A blank entry comes back as no name, which the board leaves without an error.
        GameGDX.instance.platformBridge.sendEvent(111, "Set Your User Name, Max 8 characters");
        ShadowLooper.idleMainLooper();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // No submit is left pending after the blank entry.
        assertFalse(board.submitTimer.isActive());
    }

    /** The feedback command opens a mail to support, its subject naming the game and its version. */
    @Test
    public void feedbackOpensAMailToSupport() {
        AndroidLauncher launcher = GameStart.begin();
        // notifyGameReady is what starts the mail activity in this test.
        PlatformService2.notifyGameReady();
        Intent mail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@gamestudio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Subject is the app label, " v", the bridge's platform name, then " Android Feedback".
        assertEquals(launcher.getString(launcher.getApplicationInfo().labelRes) + " v" + GameGDX.instance.platformBridge.getPlatformName() + " Android Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
