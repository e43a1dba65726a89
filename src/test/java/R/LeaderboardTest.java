package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.android.AndroidLauncher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;

/** The leaderboard sends the best scores to its server and builds the boards from the reply. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LeaderboardTest {
    @Rule
    public final LocalServer server = new LocalServer();

    /** Past its level threshold, the level map shows the leaderboard button, which opens the boards. */
    @Test
    public void theMapsButtonOpensTheBoardsBuiltFromTheServersReply() throws Exception {
        // Level 6 unlocked puts the map past the leaderboard threshold; the stored best for level
        // 1 is 150.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).edit()
                .putString("lastLevelUnlocked_NEW", "6").putString("isPlayerNameSet", "true").putString("playerName", "Ann")
                .putString("levelTopScores", "{1=150}").commit();
        // Bob's 120 must lead the board, and Ann's 300 become the level 1 entry.
        server.reply("/Leaderboards/game.php", "e1|Bob|1|120|e2|Ann|2|300-0|0|0");
        GameStart game = GameStart.launch(1);
        try {
            // Points the board's fetch at the local server before the button opens it.
            LeaderboardScreen.leaderboardUrl = server.url("/Leaderboards/game.php");
            // Each wait has a frame limit, so a stuck screen fails the test instead of hanging.
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
            assertNotNull(map.leaderboardButton);
            game.tap(map.leaderboardButton.getX(), map.leaderboardButton.getY());
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LeaderboardScreen, 60));
            LeaderboardScreen board = (LeaderboardScreen) GameManager.currentCanvas;
            assertTrue(game.framesUntil(() -> board.showList, 300));
            // the reply is read on the render thread, in the next frame
            game.frames(2);

            // The stored best score, 150, must go out in the submitScore field.
            assertTrue(server.requests.get(0).contains("submitScore=2|150;"));
            LeaderboardScreen.LeaderboardRow first = (LeaderboardScreen.LeaderboardRow) board.rows.get(0);
            assertEquals("Bob", first.playerName);
            assertEquals(120, first.score);
            assertEquals(300, ((ScoreRecord) LeaderboardScreen.getLevelEntries(1).get(0)).score);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aFailedOrBadReplyShowsTheError() throws Exception {
        AndroidLauncher launcher = GameStart.begin();
        LeaderboardScreen.leaderboardUrl = server.url("/Leaderboards/game.php");
        GameManager.uuid = "uid-1234";
        PlayerProfile.init();
        PlayerProfile.setPlayerName("Ann");
        com.taltavik.newgameproject.LevelManager.initGameMode(1);
        // Opens the board directly rather than through the map's button.
        GameController.createGameView(510);
        LeaderboardScreen board = (LeaderboardScreen) GameManager.currentCanvas;
        // With no reply set, the fetch ends in the error state with no list.
        fetched(launcher, board);
        assertTrue(board.showError);
        assertFalse(board.showList);

        // A reply without the expected fields is an error too.
        server.reply("/Leaderboards/game.php", "no boards");
        board.startLoading();
        fetched(launcher, board);
        assertTrue(board.showError);
    }

    /** Waits for the fetch thread's reply and runs what it hands to the render thread. */
    static void fetched(AndroidLauncher launcher, LeaderboardScreen board) throws InterruptedException {
        // Either the fetch queued its render-thread work or it already failed.
        GameStart.waitFor(() -> launcher.getRunnables().size > 0 || board.showError);
        for (Runnable task : launcher.getRunnables()) task.run();
        // Cleared so the next call runs only tasks queued after it.
        launcher.getRunnables().clear();
    }
}
