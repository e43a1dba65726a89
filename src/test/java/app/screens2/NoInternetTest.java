package app.screens2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.ObjectList;
import app.booster.BoosterManager;
import app.common.KeyValueMap;
import com.taltavik.platform.Bitmap;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.OfflineLevels;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import android.content.Context;
import android.net.ConnectivityManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import testsupport.GameStart;
import testsupport.Play;

/**
 * Levels played offline use up the levels cleared online earned; once none are left, gameplay's ad
 * timer puts up the no-internet screen (remote config no_internet_popup_config, here its defaults).
 */
@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {
    GameplayScreen view;

    @Before
    public void setUp() {
        GameStart.begin();
        Bitmap.setup();
        // Clearing the values before populating them from null leaves remote config at its
        // defaults, and those defaults decide when the no-internet screen may show.
        GameController.remoteConfigValues = null;
        GameController.populateRemoteConfigValues(null);
        GameController.isAdsDisabled = AdManager.adsDisabled = false;
        // Both are reset so the offline level count is rebuilt from config rather than carried
        // over in the store from an earlier test.
        OfflineLevels.configLoaded = false;
        PrefsStore.remove("offlineLevelCount");
        LevelManager.levels = new ObjectList();
        // Four levels of one area and mission. The test plays index 1, which is covered by
        // show_after_level, and index 2, which is not.
        for (int i = 0; i < 4; i++) {
            Level level = new Level(i);
            level.version = level.areaId = level.mission = "1";
            LevelManager.levels.add(level);
        }
        LevelManager.currentMode = new GameModeConfig(1);
        // The remote config that enables the screen, and the loading screen's config stage.
        RemoteConfigManager.remoteConfigEnabled = true;
        GameplayScreen.loadConfigs();
    }

    static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(connected
                ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }

    /**
     * A level started as the loading screen registers its screens and the gameplay view's
     * constructor starts its ad timer, run for 2 s of frames.
     */
    void play(int levelIndex) {
        LevelManager.currentLevel = (Level) LevelManager.levels.get(levelIndex);
        view = Play.gameplay();
        Play.level();
        BoosterManager.init();
        new LoadingScreen(400, view).registerScreens();
        GameplayScreen.gameWorld.objects.add(new EnemyEntity(100, null, null));
        // The loop stops as soon as a screen switch is pending, so queuedScreen is read before it
        // becomes current.
        for (int i = 0; i < 130 && !GameplayScreen.screenSwitchPending; i++) {
            view.update();
        }
    }

    @Test
    public void offlinePlayUsesUpTheLevelsEarnedOnlineThenAsksForAConnection() {
        online(true);
        // Two levels cleared while online bring the count to 4.
        OfflineLevels.addOfflineLevel();
        OfflineLevels.addOfflineLevel();
        assertEquals(4, OfflineLevels.getOfflineLevelCount());

        online(false);
        // Each offline level spends one, from 4 down to 0, and none of them is stopped.
        for (int left = 3; left >= 0; left--) {
            play(2);
            assertNull(GameplayScreen.queuedScreen);
            assertEquals(left, OfflineLevels.getOfflineLevelCount());
        }
        // With none left, the ad timer puts up the no-internet screen as gameplay's ad screen and
        // queues it.
        play(2);
        assertTrue(GameplayScreen.adScreen instanceof NoInternetScreen);
        assertSame(GameplayScreen.adScreen, GameplayScreen.queuedScreen);
        // The queued screen becomes current within two frames.
        Play.screenFrames(2);
        assertSame(GameplayScreen.adScreen, GameplayScreen.currentScreen);

        // The first levels (show_after_level) and players who removed ads are never stopped.
        play(1);
        assertNull(GameplayScreen.queuedScreen);
        // Removing ads lets level 2 run even though the count is still 0.
        GameController.removeAds();
        play(2);
        assertNull(GameplayScreen.queuedScreen);
    }
}
