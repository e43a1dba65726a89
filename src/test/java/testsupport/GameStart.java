/*
 * Brings the game up inside Robolectric in two ways. begin builds the launcher activity without a
 * GL surface, runs the game's static setup steps in order and returns the launcher. launch seeds
 * the stored launch count, resets the start flags, builds the launcher and brings up a surface so
 * frames can be driven. The GameStart it returns holds the launcher and its own LocalServer:
 * frames and framesUntil step the render loop one 16 ms step at a time, tap and tapBox send
 * touches through it, and stop ends loading and closes the server.
 */
package testsupport;

import app.android.LoadingSpinner;
import app.cloudsync.AnalyticsLogger;
import app.common.KeyValueMap;
import app.common.PendingPurchaseHandler;
import app.common.PrefsStore;
import app.config.AppInitConfig;
import app.game.Wallet;
import app.remoteconfig.RecorderConfig;
import app.store.BuildQueue;
import app.store.ShopManager;
import app.util.Utility2;
import billing.InAppBillingManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.controllers.ControllerManagerStub;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.screens3.SplashScreen;
import com.taltavik.gamemanager.GameCamera;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameServicesAdapter;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.riextensions.GameContext;
import iap2.IapManager;
import notifications.NotificationScheduler;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.android.AndroidLauncher;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as the OS does: begin() without frames, for a job's own entry; launch() with
 * the surface up, whose frames run as libGDX's render thread would, with taps through the game's
 * input. Gameplay steps on top of begin() are in Play.
 */
public final class GameStart {
    public final AndroidLauncher launcher;
    /**
     * Created by launch and closed by stop; every service URL points at it.
     */
    public final LocalServer server;

    private GameStart(AndroidLauncher launcher, LocalServer server) {
        this.launcher = launcher;
        this.server = server;
    }

    /** A closed port on this machine: no test reaches a server the code names, whatever it sets itself. */
    public static final String NOWHERE = "https://127.0.0.1:9/";

    /**
     * Without frames: the launcher as the OS starts it; what the start gives the game's loaders
     * (stored values, the platform services, the string table, the skeleton renderer, the design
     * size); the services as setupAdsAndServices sets them up, without the SDK thread; and the store
     * as GameController.initAds loads it. The calling thread stands as the render thread, and the
     * services' servers are a closed port until the test points one at its own.
     */
    public static AndroidLauncher begin() {
        // Done first, before the activity is built, so nothing the launcher starts can reach an
        // outside server.
        pointServicesAt(NOWHERE);
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        NoGL.install();
        Utility2.reset();
        PrefsStore.init();
        app.core2.GameController.platform = new GameServicesAdapter();
        app.core2.GameController.init();
        app.core2.GameController.frameTime = Thread.currentThread().getId();
        launcher.gameGdx.skeletonRenderer = new SkeletonRenderer();
        // The design size is 720 by 1280, the same size launch gives the surface.
        GameManager.screenWidth = 720;
        GameManager.screenHeight = 1280;
        GameManager.gameCamera = new GameCamera();
        PlayerPurchases.resetSaveData();
        PendingPurchaseHandler.register();
        LoadingSpinner.createSpinner(launcher.layout, launcher);
        GameContext.initialize(launcher, new KeyValueMap(), launcher.layout);
        NotificationScheduler.resetExecutor();
        // Cleared only after initialize and the steps above, so the shop loads from an empty
        // cache.
        PrefsStore.cache.clear();
        ShopManager.resetStatics();
        ShopManager.load();
        BuildQueue.load();
        Wallet.resetBalances();
        return launcher;
    }

    /** Runs the main thread's queue until the condition holds (the code waits on it from its workers). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds with a 10 ms sleep each, about 15 s plus the looper's own time. The
        // condition is checked once more after the loop, so a late result still counts.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Starts billing as the launcher's start hook does and waits until the owned purchases are restored. */
    public static void startBilling() throws InterruptedException {
        IapManager.initialize();
        // shutdown accepts no new tasks; once the queued restore ends, the executor terminates,
        // and that together with billing ready ends the wait.
        IapManager.executor.shutdown();
        if (!waitFor(() -> IapManager.executor.isTerminated() && InAppBillingManager.isBillingReady())) throw new AssertionError("billing not ready");
    }

    static void pointServicesAt(String url) {
        // Every service URL gets the same value through chained assignment: NOWHERE from begin,
        // the local server from launch.
        AppInitConfig.appInitUrl = AppInitConfig.backendUrl = AppInitConfig.gdprPermissionUrl = AppInitConfig.remoteAssetsUrl = AppInitConfig.bundleVersionUrl = url;
        AppInitConfig.workerAppInitUrl = AppInitConfig.workerBackendUrl = AppInitConfig.dynamicConfigUrl = url;
        AppInitConfig.fallbackAnalyticsUrl = AppInitConfig.serverTimeUrl = AppInitConfig.defaultAnalyticsUrl = url;
        AnalyticsLogger.CLOUD_SYNC_URL = NotificationScheduler.defaultPingUrl = RecorderConfig.recordingUrl = url;
    }

    /**
     * A player who has started the game earlierLaunches times before. The services' servers are
     * pointed at one on this machine that answers nothing useful.
     */
    public static GameStart launch(int earlierLaunches) throws Exception {
        // Only a positive count is written, as a string under launchCount in the game's
        // preferences.
        if (earlierLaunches > 0) {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).edit().putString("launchCount", "" + earlierLaunches).commit();
        }
        // An https server, as the code turns http into https: a plain http one never answers the
        // TLS handshake, which then holds the start past the remote config's 15 s budget.
        LocalServer server = new LocalServer();
        pointServicesAt(server.url("/"));
        // Controllers is given the stub manager, named by its class.
        Controllers.preferredManager = ControllerManagerStub.class.getName();
        // The start's flags begin unset, as in a new process.
        GameController.isRemoteConfigReady = false;
        GameController.remoteConfigValues = null;
        SplashScreen.splashDone = false;
        DrawOrderObject.registry.clear();
        app.game.GadgetManager.initialize();
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        NoGL.install();
        // The surface comes up as on a device: create(), the first resize, and the loop running.
        GL10 surfaceGl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> null);
        ((AndroidGraphics) launcher.getGraphics()).onSurfaceChanged(surfaceGl, 720, 1280);
        return new GameStart(launcher, server);
    }

    /** Runs frames until the condition holds, at most maxFrames; tells whether it came. */
    public boolean framesUntil(BooleanSupplier condition, int maxFrames) throws InterruptedException {
        // The condition is checked before each frame, so one that already holds runs no frame.
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    /** Ends the game's loading thread, if one runs, and the server. */
    public void stop() {
        launcher.gameGdx.loadingActive = false;
        server.stop();
    }

    public void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // The render thread runs posted runnables and input before render(); the UI thread runs
            // its looper in between.
            // One 16 ms game step a frame, however long a busy machine took over the last one.
            launcher.gameGdx.lastFrameMillis = System.currentTimeMillis() - 16;
            // Zeroing the accumulator as well keeps leftover time from adding a second step in the
            // same frame.
            launcher.gameGdx.accumulatedTime = 0;
            ((AndroidGraphics) launcher.getGraphics()).onDrawFrame(null);
            // The UI thread's queue runs after the draw, then 16 ms pass, as between real frames.
            ShadowLooper.idleMainLooper();
            Thread.sleep(16);
        }
    }

    /** A finger put down and lifted at a point of the game's UI, through the game's input processor. */
    public void tap(float x, float y) throws InterruptedException {
        // The point is projected from UI viewport coordinates to screen pixels, then y is flipped
        // against the screen height to match touch input's top-down count.
        Vector2 screen = GameManager.gameCamera.uiViewport.project(new Vector2(x, y));
        int sx = (int) screen.x, sy = Gdx.graphics.getHeight() - (int) screen.y;
        launcher.gameGdx.touchDown(sx, sy, 0, 0);
        // Two frames between down and up and two after, so the game sees the touch held and then
        // released in separate frames.
        frames(2);
        launcher.gameGdx.touchUp(sx, sy, 0, 0);
        frames(2);
    }

    /** Taps the middle of the skeleton's bounding box of that name. */
    public void tapBox(SkeletonBounds bounds, String name) throws InterruptedException {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                FloatArray polygon = bounds.getPolygons().get(i);
                // The midpoint of the first and third vertices, at floats 0,1 and 4,5; for a
                // four-cornered box these are opposite corners.
                tap((polygon.get(0) + polygon.get(4)) / 2, (polygon.get(1) + polygon.get(5)) / 2);
                return;
            }
        }
        // A name that matches no box fails the test instead of tapping nothing.
        throw new AssertionError("no box " + name);
    }
}
