package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.device.ServiceFactory;
import app.util.Utility2;
import com.taltavik.riextensions.GameContext;
import app.common.ObjectList;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;
import testsupport.Play;

/** The leaderboard sends the best scores to its server and builds the boards from the reply. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LeaderboardTest {
    @Rule
    public final LocalServer server = new LocalServer();
    LeaderboardScreen board;
    AndroidLauncher launcher;

    @Before
    public void setUp() throws Exception {
        launcher = GameStart.begin();
        // Every request carries the device details of the extension's services.
        GameContext.sessionManager = ServiceFactory.createDeviceInfoService();
        Utility2.extVersion = "1.0";
        GameContext.initDictionary = new KeyValueMap();
        GameContext.focusIgnored = false;
        LeaderboardScreen.leaderboardUrl = server.url("/Leaderboards/game.php");
        LevelManager.levels = new ObjectList();
        for (int i = 0; i < 3; i++) LevelManager.levels.add(new Level(i));
        GameManager.uuid = "uid-1234";
        PlayerProfile.init();
        PlayerProfile.updateTopScore(1, 150);
        // The screen's constructor only loads its art; the boards it builds are set up here.
        board = Play.bare(LeaderboardScreen.class);
        board.tabAtlas = Play.skeleton(new String[] {"lock"}, "panel", "normalPanel", "goldenPanel", "goldenPanel_entry");
        board.rows = new ObjectList();
        for (int i = 0; i < 3; i++) board.rows.add(board.new LeaderboardRow(i, 360, 300 * i));
        board.dotTimer = new FrameTimer(0.7f);
        board.place = "test";
        LeaderboardScreen.levelBoards = new KeyValueMap();
        LeaderboardScreen.submittedFlags = new ObjectList();
    }

    void fetch() throws InterruptedException {
        launcher.getRunnables().clear();
        board.fetchScores(board.place);
        GameStart.waitFor(() -> launcher.getRunnables().size > 0 || board.showError);
        for (Runnable task : launcher.getRunnables()) task.run();
        launcher.getRunnables().clear();
    }

    @Test
    public void boardsAreBuiltFromTheServersReply() throws Exception {
        server.reply("/Leaderboards/game.php", "e1|Bob|1|120|e2|Ann|2|300-0|0|0");
        fetch();

        assertTrue(server.requests.get(0).contains("submitScore=2|150;"));
        assertTrue(board.showList);
        LeaderboardScreen.LeaderboardRow first = (LeaderboardScreen.LeaderboardRow) board.rows.get(0);
        assertEquals("Bob", first.playerName);
        assertEquals(120, first.score);
        assertEquals(300, ((ScoreRecord) LeaderboardScreen.getLevelEntries(1).get(0)).score);
    }

    @Test
    public void aFailedOrBadReplyShowsTheError() throws Exception {
        fetch();
        assertTrue(board.showError);
        assertFalse(board.showList);

        board.showError = false;
        server.reply("/Leaderboards/game.php", "no boards");
        fetch();
        assertTrue(board.showError);
    }
}
