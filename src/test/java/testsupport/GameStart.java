package testsupport;

import app.common.PrefsStore;
import app.core2.GameController;
import com.taltavik.gamemanager.GameServicesAdapter;
import com.taltavik.newgameproject.android.AndroidLauncher;
import org.robolectric.Robolectric;

/**
 * Starts the program as the OS does, then sets up what its start (GameContext.onCreate,
 * GameGDX.initGame) gives the game's loaders: stored values, the platform services and the string
 * table. The calling thread stands as the render thread.
 */
public final class GameStart {
    private GameStart() {
    }

    public static void begin() {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        NoGL.install();
        PrefsStore.init();
        GameController.platform = new GameServicesAdapter();
        GameController.init();
        GameController.frameTime = Thread.currentThread().getId();
    }
}
