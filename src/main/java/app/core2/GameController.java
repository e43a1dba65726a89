/*
 * Static hub that drives each frame, rendering and input for the app. updateThreadId is the
 * per-frame entry: it records the frame time, runs tasks queued through queueTask, advances sound,
 * updates the active scene and promo widget, then ticks analytics autosave and log upload.
 * drawFrame sets alpha blending and hands the batch to renderOverlay, which draws the scene, the
 * promo widget, diagnostics and the cloud-sync menu in that order. Touches go first to the
 * cloud-sync menu, then to the promo overlay, then to the scene. init must run before queueTask or
 * executeAsync, because it creates the task list and the worker executor.
 */
package app.core2;

import analytics.Logger;
import analytics2.AnalyticsAgent;
import app.ads.HouseAdView;
import app.cloudsync.CloudSyncConflictView;
import app.cloudsync.CloudSyncIdMenu;
import app.cloudsync.CloudSyncManager;
import app.core.AppBootstrap;
import app.render.RenderQueue;
import app.common.ObjectList;
import app.common.KeyValueMap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import selection.SelectionManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameController {
	public static PlatformServices platform;
	public static boolean ready = false;
	/**
	 * Set by renderOverlay to the first thread that renders.
	 */
	public static Thread mainThread=null;

    public static GameView activeScene;
    public static GameView nextScene;
    public static SpriteFont pendingScene;
    public static boolean paused = false;
    /**
     * Written by onTouchDown and read by isTouchHeld, so a touch-up reports handled whenever its
     * touch-down was.
     */
    public static boolean touchHandled = false;

    public boolean active = true;
    public static GameController instance;

    /**
     * Null until init, so queueTask throws if called before then.
     */
    public static ObjectList pendingTasks;

    public static long frameTime;

    public static ExecutorService workerExecutor;

    /**
     * Created with 0.2f. updateFrame stops it once step() returns true and restarts it from the
     * keep-screen check.
     */
    public static Timer stepTimer = new Timer(0.2f);
    /**
     * Runs every queued task once, in insertion order, and then clears the whole queue. A task
     * that throws is logged and the rest still run. A task that a task queues is picked up in the
     * same pass, because size() is read on every iteration. The run and queueTask hold the class's
     * lock, so a task queued from another thread (a Bitmap2 loaded off the render thread) waits for
     * the pass to end instead of being dropped by its clear() unrun.
     */
    public static synchronized void runPendingTasks() {
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                Runnable task = (Runnable) pendingTasks.get(i);
                try {
                    task.run();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingTasks.clear();
        }
    }


    public static void setPlatformString(String key, String value) {
        platform.setString(key, value);
    }

    public static void setPlatformScale(float ratio, float width) {
        platform.setViewport(ratio, width);
    }


    /**
     * Runs once per frame from updateThreadId, after the queued tasks. The keep-screen check runs
     * only while a scene exists: if the screen is kept on and the timer is not running, the timer
     * restarts and keep-screen is turned off.
     */
    public static void updateFrame() {
        if (stepTimer.step()) {
            stepTimer.stop();
        }

        if(activeScene != null) {
            activeScene.update();

            if(GameContext.isKeepScreenOn()){
                if(!stepTimer.isRunning()){
                    stepTimer.restartIfSet();
                    GameContext.disableKeepScreen();
                }
            }
        }

        if (PromoAnimationManager.instance != null) {
            PromoAnimationManager.instance.updateWidget();
        }
        if(SelectionManager.active){
            SelectionManager.tick();
        }
        if(GameContext.dataSyncManager != null) {
            GameContext.dataSyncManager.sampleMemory();
        }
    }


    public static void flushAnalytics() {
        flushAnalyticsIfEnabled();
    }

    public static boolean isDebugMode() {
        return GameContext.isTestDevice;
    }

    /**
     * Returns the value it set, so it can be used inline.
     */
    public static boolean setPaused(boolean newState) {
        paused = newState;
        return newState;
    }

    public static boolean isActiveSceneReady() {
        return activeScene != null && activeScene.active;
    }

    /**
     * The current scene is hidden and dropped first. Only codes 13 and 14 build a new scene, so
     * any other code leaves no active scene.
     */
    public static void switchScene(int screen, KeyValueMap event) {
        disposeScene();
        switch (screen) {
            case 13:
                activeScene=new CloudSyncConflictView(event);
                break;
            case 14:
                activeScene=new HouseAdView(event);
                break;
        }
    }

    public static Map getPlatformData() {
        return platform.getData();
    }

    /**
     * Returns the platform's screen width.
     */
    public static int getPlatformCode() {
        return platform.getScreenWidth();
    }

    /**
     * Returns the platform's screen height; renderOverlay passes it to the centered text calls.
     */
    public static int getPlatformFlags() {
        return platform.getScreenHeight();
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static int getPlatformIndex() {
        return platform.getId();
    }

    public static void drawFrame(PolygonSpriteBatch batch) {
        if (batch==null)
            return;
        // Standard alpha blending: the source is weighted by its alpha and the destination by one
        // minus that alpha.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderOverlay(batch);
    }

    /**
     * Queued tasks run before the scene update, so a task queued during one frame takes effect
     * before the next frame's update.
     */
    public static void updateThreadId(long frameTime) {
        GameController.frameTime = frameTime;
        runPendingTasks();
        SoundEffect.advanceFrame();
        updateFrame();
        AnalyticsAgent.tickAutoSave();
        Logger.checkAutoUpload();
    }

    public static void init() {
        instance = new GameController();
        // Replacing the list drops any tasks queued before a re-init.
        pendingTasks = new ObjectList();


        // On a re-init, shutdownNow discards the old worker's queued tasks and tries to interrupt
        // the running one before a new worker is made.
        if (workerExecutor != null) {
            workerExecutor.shutdownNow();
            workerExecutor = null;
        }
        // Single thread, so tasks passed to executeAsync run one at a time in submission order.
        workerExecutor = Executors.newSingleThreadExecutor();

        PlatformService2.initStringTable();

        SoundManager.init();
        SoundEffect.initPool();
        if (PlatformService2.isDesktop()){
            AppBootstrap.loadAppManifest();
        }
        SelectionManager.updateViewBounds();

        // Runs on the first runPendingTasks pass, on whatever thread calls updateThreadId. The app
        // is paused afterwards even when setup or the analytics flush throws.
        queueTask(new Runnable() {
            public boolean done = true;

            @Override
            public void run() {
                try {
                    Bitmap2.setup();
                    flushAnalytics();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                GameController.setPaused(true);
            }
        });

    }

    public static void flushAnalyticsIfEnabled() {
        // Only desktop builds start the backend request; failures are printed and swallowed.
        if (PlatformService2.isDesktop()) {
            try {
                AppBootstrap.startBackendRequest();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike disposeScene, drops the scenes without calling onHide.
     */
    public static void reset() {
        paused = false;
        activeScene = null;
        nextScene = null;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isSceneKeyDown(int keycode) {
        if (activeScene != null) {
            return activeScene.onKeyDown(keycode);
        }
        return false;
    }

    public static boolean isSceneKeyUp(int keycode) {
        if (activeScene != null) {
            return activeScene.onKeyUp(keycode);
        }
        return false;
    }


    public static void renderOverlay(PolygonSpriteBatch batch) {
        if(mainThread==null)
            mainThread = Thread.currentThread();
        if (activeScene != null) {
            activeScene.render(batch);
        }
        if (PromoAnimationManager.instance != null) {
            PromoAnimationManager.instance.drawWidget(batch);
        }

        // Diagnostic text and the RenderQueue are drawn only while the platform reports
        // isEnabled() false. Each extra line steps down by line height × 1.2 × 0.5, so the lines
        // sit at offsets 0, 0.6, 1.2 and 1.8 line heights.
        if (GameController.platform != null && !GameController.platform.isEnabled()) {
            try {
                Bitmap2.drawCenteredText(batch, GameContext.buildFeedbackSummary(),getPlatformFlags(),0f,0.5f);
            } catch (Exception ignored) {
            }


            if(Bitmap2.font != null) {
                try {
                    Bitmap2.drawCenteredText(batch, "Consent=" + GameContext.userConsent, getPlatformFlags(), Bitmap2.font.getLineHeight() * 1.2f * 0.5f, 0.5f);
                    Bitmap2.drawCenteredTextColored(batch, "RemoteConfig=" + RemoteConfigManager.getConfigStatus(), getPlatformFlags(), Bitmap2.font.getLineHeight() * 1.2f * 0.5f * 2, 0.5f, 255, 0, 0, 255);
                    Bitmap2.drawCenteredTextColored(batch, "CloudPrimaryKey=" + CloudSyncManager.lastUserPk, getPlatformFlags(), Bitmap2.font.getLineHeight() * 1.2f * 0.5f * 3, 0.5f, 255, 0, 0, 255);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            RenderQueue.getInstance().draw(batch);
        }
        // The cloud-sync menu is drawn last, over everything else.
        if (CloudSyncIdMenu.isShowing()) {
            CloudSyncIdMenu.render(batch);
        }
    }

    public static boolean onTouchDown(int pointer, float x, float y) {
        // Reset on every touch-down so isTouchHeld never reads a value left from an earlier touch.
        touchHandled = false;
        if (CloudSyncIdMenu.isShowing() && CloudSyncIdMenu.onTap(x, y)) {
            return touchHandled;
        }
        // While the promo widget is showing, a touch inside its overlay bounds opens the current
        // spot, and the scene does not get the touch.
        if(PromoAnimationManager.instance != null && PromoWidget.instance != null && PromoWidget.instance.state == PromoWidget.State.SHOWING) {
            UiElement overlay = PromoAnimationManager.instance.overlay;
            if(overlay != null && overlay.contains(x, y)) {
                PromoAnimationManager.showCurrentSpot();
                return true;
            }
        }
        if (!touchHandled && activeScene != null) {
            touchHandled = activeScene.onTouchDown(pointer, x, y);
        }
        return touchHandled;
    }


    public static boolean isTouchHeld(int pointer, float x, float y) {
        // && binds tighter than ||, so the scene's onTouchUp is called whenever a scene exists.
        // The result is true if onTouchUp returned true or the touch-down was handled.
        if (activeScene != null && activeScene.onTouchUp(pointer, x, y) || touchHandled) {
            return true;
        }
        return false;
    }

    /**
     * Shares the class lock with runPendingTasks, so it blocks while a pass runs on another
     * thread.
     */
    public static synchronized void queueTask(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    public static void executeAsync(Runnable runnable) {
        try {
            // Exceptions from execute, such as a NullPointerException before init, are printed,
            // and the task does not run.
            workerExecutor.execute(runnable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getPlatformString(String key, String defaultValue) {
        return platform.getPreference(key, defaultValue);
    }

    public static void logPlatformEvent(final String val) {
            platform.logEvent(val);
    }

    /**
     * Calls onHide on the current scene before clearing it; switchScene relies on this.
     */
    public static void disposeScene() {
        if (activeScene != null) {
            activeScene.onHide();
        }
        activeScene = null;
    }
}
