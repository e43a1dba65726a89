/*
 * Hosts the game inside libGDX. Each render call first walks a staged start-up, then runs catch-up
 * logic updates in fixed 16 ms steps, hands queued background tasks to a single-thread executor
 * and draws the frame in world, 3D and UI passes. Touch, mouse, keyboard and controller callbacks
 * convert coordinates through the UI viewport or set the last-input flags, then forward to
 * GameManager, InputRouter and the optional gesture detector. create resets the start-up counter,
 * and initGame, run from that sequence, builds the batch, shaders, GameManager and InputRouter
 * that frame and input code depend on. pauseGame can move game updates to a separate thread.
 */
package com.taltavik.platform;

import app.common.KeyValueMap;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.CameraFollowBone;
import com.taltavik.gamemanager.CameraShake;
import com.taltavik.gamemanager.GameCamera;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameServicesAdapter;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.platform.inputmapping.InputRouter;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics2.Analytics;
import app.common.PlatformBridge;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.SlotPool;
import app.common.TouchGestureDetector;
import app.core2.GameController;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.EntityEditor;
import app.debug.ScreenRecorder;
import app.debug.SkeletonRecorder;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener {
    /**
     * Set by the constructor to the most recently built object; create reads it to stop a loading
     * thread left on that object.
     */
    public static GameGDX instance;
    /**
     * Recorded in initGame as the thread that runs start-up and rendering, and handed to
     * GameController again at the start of every renderFrame.
     */
    public static long mainThreadId;

    /**
     * Both fill totals are zeroed at the start of each renderFrame and, when stats are shown,
     * reported in screens by dividing by 720 × 1280 = 921600.
     */
    public static double pixelFill = 0.0d;
    public static double textureFill = 0.0d;

    public final int frameIntervalMs = 16;
    public final int reservedFactor = 2;
    public final int reservedLimit = 10;
    public Random random = new Random();

    public static boolean reservedFlag = false;
    public static InputRouter inputHandler;
    public boolean reservedToggle = false;
    public boolean paused = false;
    public static SlotPool slotPool = null;
    /**
     * True after keyboard or mouse events, false after controller button or axis events.
     */
    public static boolean lastInputFromKeyboard = false;
    public static boolean controllerConnected = false;
    /** The last connected controller, null when none. */
    public static Controller gamepad;
    public long lastTime; //time at the start of this frame
    public PolygonSpriteBatch batch;
    public ModelBatch modelBatch;
    /**
     * Pass codes read in order by renderFrame: 1 draws the world with the 2D batch, 3 draws 3D
     * models, 2 draws the UI, so models land over the world and the UI over both.
     */
    public int[] renderPasses = {1, 3, 2};
    public PlatformBridge platformBridge;
    public GameManager gameManager;
    /**
     * While true, updateFrame skips input ticks and game updates, and the pauseGame thread calls
     * gameManager.update instead.
     */
    public boolean loadingActive = false;
    /**
     * Held as the same Matrix4 objects as the cameras' combined fields, not copies, so in-place
     * changes to those matrices show up in the next draw without reassigning.
     */
    public Matrix4 worldMatrix;
    public Matrix4 uiMatrix;

    public TouchGestureDetector touchGestureDetector;
    public int screenWidth;
    public int screenHeight;
    public int renderCalls;
    public long lastFrameMillis;
    /**
     * Milliseconds of wall time not yet consumed by 16 ms update steps; the remainder carries over
     * between render calls.
     */
    public long accumulatedTime;
    public long frameDuration = 1L;
    public long workStartTime;
    public long workEndTime;
    /**
     * Running sum and count for recordFrameLoad; averageLoad changes only once every 60 samples.
     */
    public float loadSum;
    public float averageLoad;
    public int loadSamples;
    public float[] reservedValues;
    public int reservedIndex;
    public Vector2 touchPoint;
    public static float lastVerticalOffset;
    public static float cameraOffsetX;
    public static float verticalOffsetDelta;
    public Runnable[] pendingTask;
    /**
     * Incremented by each pauseGame call and used in the loading thread's name; that thread sets
     * it back to 0 when it ends.
     */
    public int loadingSessionId = 0;
    public long accumulatedTimeSnapshot;
    public Thread loadingThread;
    public SkeletonRenderer skeletonRenderer;
    public shaderPrecsions shaderPrecision = shaderPrecsions.mediump;
    /**
     * Raw list shared by any thread calling queueTask and by the render thread; both sides lock on
     * the list itself.
     */
    public static final ArrayList pendingTasks = new ArrayList();
    public static ExecutorService executorService;
    public static boolean initialized = false;
    /**
     * -999 marks a value not yet computed: the first resize after start-up fixes the UI screen Y,
     * and later resizes reuse it.
     */
    public static int uiScreenY = -999;
    public static int viewportInset = 0;
    public static ShaderProgram pixelfillShaderProgram;
    public static ShaderProgram highpShaderProgram;
    /**
     * Start-up stage counter advanced by runInitStep; 6 and above means start-up is finished.
     * create resets it to 0.
     */
    public static int applicationInitStep = 0;

    /**
     * Must run before create, since create reads the static instance; the SlotPool made here is
     * static and replaces any earlier one.
     */
    public GameGDX(PlatformBridge p) {
        this.loadSum = 0.0f;
        this.averageLoad = 0.0f;
        this.loadSamples = 0;
        this.reservedValues = new float[3];
        this.reservedIndex = -1;
        this.touchPoint = new Vector2();
        this.pendingTask = null;
        this.loadingSessionId = 0;
        instance = this;
        this.platformBridge = p;
        slotPool = new SlotPool();
    }

    /**
     * Must run before render finds a queued task, because render submits the drained tasks to
     * executorService without a null check.
     */
    public static void createExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * libGDX runs the runnable on the render thread before a following frame.
     */
    public static void postToMainThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /**
     * Callable from any thread; render later drains the list and runs the tasks in insertion order
     * on the executor thread, not the render thread.
     */
    public static void queueTask(Runnable runnable) {
        ArrayList runnables = pendingTasks;
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    /**
     * Maps the raw pointer X from window pixels to the 720-wide design space. For example, x = 540
     * in a 1080-wide window gives 540 × 720 / 1080 = 360. It relies on resize having set
     * screenWidth.
     */
    public int getScaledInputX() {
        return (int) (((((float) Gdx.input.getX()) * getDesignWidth()) / ((float) this.screenWidth)));
    }

    public int getScaledInputY() {
        return (int) (((((float) Gdx.input.getY()) * getDesignHeight()) / ((float) this.screenHeight)));
    }

    public void savePreference(int amount, String vendor) {
        this.platformBridge.sendEvent(amount, vendor);
    }

    public int getDesignWidth() {
        return 720;
    }

    /**
     * Called once from runInitStep stage 3 on the render thread. Order matters: GameController
     * gets its platform before init, the batch and shaders exist before GameManager is built, and
     * InputRouter and the camera matrices are taken from that GameManager.
     */
    public final void initGame() {
        this.loadingSessionId = 0;
        mainThreadId = Thread.currentThread().getId();
        GameController.frameTime = mainThreadId;
        // The extension layer's hub gets the game's services before it starts its queue.
        GameController.platform = new GameServicesAdapter();
        GameController.init();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);
        this.batch = new PolygonSpriteBatch();
        // On the first run pixelfillShaderProgram is still null, which leaves the batch on its
        // default shader. That default is then saved as the mediump program that renderFrame
        // restores.
        this.batch.setShader(pixelfillShaderProgram);
        pixelfillShaderProgram = this.batch.getShader();
        // Builds the high-precision variant by rewriting every "mediump" in the default fragment
        // source; the vertex source is reused unchanged.
        highpShaderProgram = new ShaderProgram(this.batch.getShader().getVertexShaderSource(), this.batch.getShader().getFragmentShaderSource().replace("mediump", "highp"));
        this.skeletonRenderer = new SkeletonRenderer();
        this.skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.screenWidth = getDesignWidth();
        GameManager.screenHeight = getDesignHeight();
        StaticInitializer.resetGameState();
        this.gameManager = new GameManager();
        inputHandler = new InputRouter(this.gameManager);
        GameCamera ca = GameManager.gameCamera;
        this.worldMatrix = ca.gameCamera.combined;
        this.uiMatrix = ca.uiCamera.combined;
        this.gameManager.recordLaunch();
        initialized = true;
        setCustomCursor();
    }

    // Advances the start-up sequence; returns true while start-up is still in progress.
    public final boolean runInitStep() {
        // Each call performs at most one stage, and render skips the frame while this returns
        // true. Stage 0 goes to 1, 1 disposes platform resources and goes to 2, 3 runs initGame
        // and ends at 5, 5 applies the current window size and goes to 6, and 6 or more returns
        // false so normal frames begin.
        int step = applicationInitStep;

        if (step >= 6) {
            return false;
        }

        if (step == 0) {
            applicationInitStep++;
            return true;
        }

        if (step == 1) {
            applicationInitStep++;
            this.platformBridge.disposeResources();
            return true;
        }

        // Steps 2 and 4 fall through to return true without advancing the counter.
        if (step != 2 && step != 4) {
            if (step == 3) {
                // Advancing both before and after initGame moves straight from 3 to 5, so stage 4
                // is passed over on this path.
                applicationInitStep++;
                initGame();
                applicationInitStep++;
                return true;
            }

            if (step != 5) {
                return false;
            }

            applicationInitStep++;
            // Runs once gameManager exists, so the viewports and UI offsets are set before the
            // first drawn frame on the next call.
            resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
        }

        return true;
    }

    public void onHomePressed() {
        if (GameManager.currentCanvas == null) {
            return;
        }
        try {
            KeyValueMap params = new KeyValueMap();
            String placeName = GameManager.currentCanvas.placeName;
            // Uses the canvas's place name, or its level id as text when the name is empty. Any
            // failure while building or sending the event is only printed.
            params.put("place", placeName.equals("") ? "" + GameManager.currentCanvas.levelId : placeName);
            params.put("currency", "" + GameStats.getCoinCount());
            Analytics.logEvent("HomePressed", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackgroundRequested() {
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    /**
     * Keeps a 60-sample mean of work time over frame time. For example, 60 calls of 0.5 give
     * averageLoad 0.5; sum and count then restart, and averageLoad holds until the next 60.
     */
    public void recordFrameLoad(double deltaTime) {
        this.loadSum = (float) (((double) this.loadSum) + deltaTime);
        int samples = this.loadSamples + 1;
        this.loadSamples = samples;
        if (samples == 60) {
            this.averageLoad = this.loadSum / 60.0f;
            this.loadSum = 0.0f;
            this.loadSamples = 0;
        }
    }

    /**
     * Lasts only for the rest of the current frame, since renderFrame switches the batch back to
     * the mediump program at its start.
     */
    public void switchToHighpShader() {
        if (this.shaderPrecision != shaderPrecsions.highp) {
            this.shaderPrecision = shaderPrecsions.highp;
            this.batch.setShader(highpShaderProgram);
        }
    }

    /**
     * Loads cursor.png from internal assets and uses its top-left pixel (0, 0) as the click point.
     */
    public final void setCustomCursor() {
        Cursor cursor = Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    public void onResume() {
        this.platformBridge.onResume();
    }

    /**
     * Starts a thread that calls gameManager.update in a loop with no pause while loadingActive is
     * set, and updateFrame stops doing that work meanwhile. A call made while a thread is already
     * recorded only bumps the session id and sets the flag again.
     */
    public void pauseGame() {
        this.loadingSessionId++;
        this.loadingActive = true;
        if (this.loadingThread != null) {
            DebugManager.logInfo("Loading Thread Already Active for this instance !!");
            return;
        }
        this.loadingThread = new Thread(this.loadingSessionId + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                while (GameGDX.this.loadingActive) {
                    try {
                        // The thread keeps working only while it is still the recorded
                        // loadingThread. If create has already nulled the field, the resulting
                        // NullPointerException lands in the catch and ends the loop.
                        if (Thread.currentThread().getId() == GameGDX.this.loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            GameGDX.this.gameManager.update();
                        } else {
                            DebugManager.logInfo("ID does not match with current loading" + GameGDX.this.loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                GameGDX.this.loadingSessionId = 0;
            }
        };
        this.loadingThread.start();
    }

    public void forwardMessage(int code, String message) {
        this.gameManager.onUserInput(code, message);
    }

    public void sendDialogResult(int requestCode, int resultCode, String[] data) {
        // A result code of -111 is dropped here and never reaches GameManager.
        if (resultCode == -111) {
            return;
        }
        this.gameManager.onDialogResult(requestCode, resultCode, data);
    }

    public void notifyGameReady() {
        this.platformBridge.resetPlatform();
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    @Override
    public void pause() {
        // libGDX lifecycle callbacks may arrive before initGame has built gameManager, hence the
        // null check; paused itself only records the state.
        this.paused = true;
        GameManager gameManager = this.gameManager;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    @Override
    public void resume() {
        this.paused = false;
        GameManager gameManager = this.gameManager;
        if (gameManager != null) {
            gameManager.resume();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Before initGame only the window size is stored, because the viewport work needs
        // GameManager.gameCamera.
        if (this.gameManager != null) {
            GameCamera camera = GameManager.gameCamera;
            // Both viewports are fitted to the new window with centerCamera false, leaving camera
            // positions unchanged.
            camera.gameViewport.update(width, height, false);
            camera.uiViewport.update(width, height, false);

            // The UI viewport's screen height may grow to the window height but not beyond 1.35
            // times what the viewport computed. For example, 1920 computed in a 2400-high window
            // gives a limit of 2592, a new height of 2400 and an offset of 480.
            int initialHeight = camera.uiViewport.getScreenHeight();

            float available = height;
            float max = 1.35f * (float) initialHeight;

            int clampedHeight = (int) Math.min(available, max);
            int offset = clampedHeight - initialHeight;

            camera.uiViewport.setScreenHeight(clampedHeight);

            // Happens only the first time: the UI origin moves down by half the extra height (240
            // in the example), and that screen Y is kept for all later resizes.
            if (uiScreenY == -999) {
                uiScreenY = camera.uiViewport.getScreenY() - offset / 2;
            }

            // Skipped for a zero-sized window. cameraOffsetX is 640, half the 1280 design height,
            // minus half the UI world height, so it is 0 for a 1280-high UI world.
            // verticalOffsetDelta records how far it moved since the previous resize.
            if (width != 0 && height != 0) {
                float viewHeight = camera.uiViewport.getWorldHeight() * 0.5f;
                cameraOffsetX = 640.0f - viewHeight;
                verticalOffsetDelta = lastVerticalOffset - cameraOffsetX;
                lastVerticalOffset = cameraOffsetX;
            }

            // Half the world-height difference between the two viewports. The int cast happens
            // before the division, so a difference of 301.5 gives 301 / 2 = 150.
            viewportInset = (int) (camera.gameViewport.getWorldHeight() - camera.uiViewport.getWorldHeight()) / 2;
            // Reapplied every time because the earlier update call recomputes the viewport's
            // screen Y.
            camera.uiViewport.setScreenY(uiScreenY);
        }

        // Stored even before start-up ends; getScaledInputX and getScaledInputY divide by these.
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Returning false from controller callbacks leaves the event available to other registered
        // listeners.
        lastInputFromKeyboard = false;
        inputHandler.onButtonPressed(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        lastInputFromKeyboard = false;
        inputHandler.onAxisMoved(controller, axisCode, value);
        return false;
    }

    @Override
    public void create() {
        // Runs when libGDX starts the application. A loading thread still recorded on the last
        // built instance is told to stop, interrupted and forgotten, then start-up restarts from
        // stage 0 on the following render calls.
        GameGDX instance = GameGDX.instance;
        if (!(instance == null || instance.loadingThread == null)) {
            instance.loadingActive = false;
            instance.loadingThread.interrupt();
            instance.loadingThread = null;
        }
        applicationInitStep = 0;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Every touch turns sound back on after keyDown may have switched it off.
        GameManager.soundEnabled = true;
        // Converts the window point into UI world coordinates, reusing touchPoint rather than
        // allocating, and truncates to ints before forwarding.
        this.touchPoint = GameManager.gameCamera.uiViewport.unproject(this.touchPoint.set(screenX, screenY));
        int sharedX = (int) this.touchPoint.x;
        int sharedY = (int) this.touchPoint.y;
        this.gameManager.onPointerPressed(pointer, sharedX, sharedY);
        TouchGestureDetector detector = this.touchGestureDetector;
        if (detector != null) {
            // A new touch clears any earlier gesture track for this pointer before its first
            // sample.
            detector.clearGesture(pointer);
            this.touchGestureDetector.addSample(pointer, sharedX, sharedY);
        }
        return true;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        lastInputFromKeyboard = false;
        inputHandler.onButtonReleased(controller, buttonCode);
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        lastInputFromKeyboard = true;
        GameManager gameManager = this.gameManager;
        if (gameManager != null) {
            gameManager.onInputEvent(screenX, screenY);
        }
        return false;
    }

    @Override
    public void connected(Controller controller) {
        controllerConnected = true;
        gamepad = controller;
    }

    @Override
    public void disconnected(Controller controller) {
        controllerConnected = false;
        if (gamepad == controller) gamepad = null;
        GameManager gameManager = this.gameManager;
        if (gameManager != null) {
            gameManager.onControllerEvent(controller);
        }
    }

    @Override
    public void render() {
        // Frames do nothing else while runInitStep is still advancing start-up.
        if (!runInitStep()) {

            this.platformBridge.refreshDisplay();
            // frameDuration is measured in nanoseconds since the previous render call and later
            // divides the work time for the load ratio.
            this.frameDuration = nanoTime() - this.lastTime;
            this.lastTime = nanoTime();
            long now = System.currentTimeMillis();
            long previousMillis = this.lastFrameMillis;
            // wait until at least 16 ms have passed, then run fixed 16 ms update steps
            while (true) {
                // Spins, re-reading the clock, until at least 16 ms have passed since the last
                // accepted frame time.
                long elapsed = now - previousMillis;
                if (elapsed >= 16) {
                    this.lastFrameMillis = now;
                    // Gaps above 80 ms count as a single step. After a stall, or on the first
                    // frame when lastFrameMillis is 0, the game runs one update instead of
                    // catching up.
                    if (elapsed > 80) {
                        elapsed = 16;
                    }
                    long total = this.accumulatedTime + elapsed;
                    this.accumulatedTime = total;
                    // The snapshot keeps the total before any steps consume it.
                    this.accumulatedTimeSnapshot = total;
                    this.workStartTime = nanoTime();
                    while (true) {
                        long remaining = this.accumulatedTime;
                        // Runs one updateFrame per full 16 ms and drops a remainder of 4 ms or
                        // less. For example, 35 ms gives two updates (35 → 19 → 3, dropped to 0),
                        // while 25 ms gives one and leaves 9 for the next frame.
                        if (remaining >= 16) {
                            updateFrame();
                            this.accumulatedTime -= 16;
                            if (this.accumulatedTime <= 4) {
                                this.accumulatedTime = 0;
                            }
                        } else {
                            ArrayList tasks;
                            // The queue is copied and cleared under its lock so queueTask callers
                            // wait only briefly; the copy then runs as a single job on the
                            // executor.
                            if (pendingTasks.size() > 0) {
                                synchronized (pendingTasks) {
                                    tasks = new ArrayList(pendingTasks);
                                    pendingTasks.clear();
                                }
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tasks.size() > 0) {
                                            for (int i = 0; i < tasks.size(); i++) {
                                                ((Runnable) tasks.get(i)).run();
                                            }
                                            tasks.clear();
                                        }
                                    }
                                });
                            }
                            // Pending preferences are flushed after this frame's updates and
                            // before drawing.
                            if (PrefsStore.dirty) {
                                PrefsStore.flushAndClear();
                            }
                            renderFrame();
                            this.workEndTime = nanoTime();
                            long endTime = this.workEndTime;
                            float workTime = (float) (endTime - this.workStartTime);
                            float frameTime = this.frameDuration;
                            // Load is the fraction of the frame interval spent from the first
                            // update to the end of drawing. For example, 8 ms of work in a 16 ms
                            // frame records 0.5.
                            recordFrameLoad((double) (workTime / frameTime));
                            return;
                        }
                    }
                } else {
                    now = System.currentTimeMillis();
                    previousMillis = this.lastFrameMillis;
                }
            }
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        this.touchPoint = GameManager.gameCamera.uiViewport.unproject(this.touchPoint.set(screenX, screenY));
        int x2 = (int) this.touchPoint.x;
        int y2 = (int) this.touchPoint.y;
        this.gameManager.onPointerReleased(pointer, x2, y2);

        TouchGestureDetector detector = this.touchGestureDetector;
        if (detector != null) {
            // The final position is added before release so the gesture detector sees where the
            // pointer lifted.
            detector.addSample(pointer, x2, y2);
            this.touchGestureDetector.release(pointer);
        }

        return true;
    }

    public void renderFrame() {
        // The render thread id is handed to GameController each frame before any drawing.
        GameController.updateThreadId(mainThreadId);

        if (SkeletonRecorder.recordingEnabled) {
            SkeletonRecorder.nextFrame();
        }

        // Undoes switchToHighpShader from the previous frame, so each frame starts on the mediump
        // program.
        if (this.shaderPrecision == shaderPrecsions.highp) {
            this.batch.setShader(pixelfillShaderProgram);
            this.shaderPrecision = shaderPrecsions.mediump;
        }

        pixelFill = 0.0d;
        textureFill = 0.0d;
        Bitmap.debugLabelIndex = 0;
        this.renderCalls = 0;

        for (int pass : renderPasses) {
            switch (pass) {
                case 1: {
                    // The world camera is updated here only while a shake or bone-follow is
                    // active.
                    if (CameraShake.shaking || CameraFollowBone.shaking) {
                        GameManager.gameCamera.update();
                    }

                    this.batch.begin();
                    this.batch.setProjectionMatrix(this.worldMatrix);
                    this.gameManager.render(this.batch, 0.0f);
                    this.batch.end();
                    break;
                }

                case 2: {
                    this.batch.begin();
                    this.batch.setProjectionMatrix(this.uiMatrix);
                    this.gameManager.renderGui(this.batch);
                    slotPool.render(this.batch);

                    if (CameraShake.shaking || CameraFollowBone.shaking) {
                        GameManager.gameCamera.draw(this.batch);
                    }

                    this.batch.end();
                    break;
                }

                case 3: {
                    // This pass is skipped entirely when no ModelBatch has been assigned.
                    if (this.modelBatch != null) {
                        this.modelBatch.begin(GameManager.gameCamera.gameCamera);
                        // 256 is the OpenGL depth-buffer bit, so only depth is cleared and models
                        // are not hidden by depth left from earlier drawing.
                        Gdx.gl.glClear(256);

                        this.gameManager.render3D(this.modelBatch);
                        this.modelBatch.end();

                        if (DebugOverlay.showStats) {
                            DebugOverlay.logDebugFill("rc_3D", this.renderCalls);
                        }
                    }
                    break;
                }
            }
        }

        if (DebugOverlay.showStats) {
            // Fill totals are shown in screens with three decimals; for example, 1843200 of fill
            // reads 2.000.
            DebugOverlay.logDebugFill("pixel_fill (screens)", String.format("%.3f", pixelFill / (getDesignWidth() * getDesignHeight())));
            DebugOverlay.logDebugFill("texture_fill (screens)", String.format("%.3f", textureFill / (getDesignWidth() * getDesignHeight())));

            if (ScreenRecorder.isRecording()) {
                ScreenRecorder.getInstance().renderOverlay(this.batch);
            }

            this.batch.begin();
            this.batch.setProjectionMatrix(this.uiMatrix);
            this.batch.end();
        }
    }

    /**
     * Records which program the batch currently holds, so shader switches happen only on a change.
     */
    public enum shaderPrecsions {
        mediump,
        highp
    }

    public void updateFrame() {
        DebugOverlay.particleUpdates = 0;
        DebugOverlay.particleCount = 0;

        // Game logic is left to the loading thread while it is active, but gesture checks still
        // run every step.
        if (!this.loadingActive) {
            inputHandler.tickAll();
            this.gameManager.update();
            slotPool.update();
        }

        TouchGestureDetector detector = this.touchGestureDetector;
        if (detector != null) {
            detector.checkGestures();
        }
    }

    public void resetGame() {
        // Waits 100 ms through PlatformService2 before asking libGDX to quit.
        PlatformService2.sleepThread(100);
        Gdx.app.exit();
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // When the entity editor's enabled2 flag is set, the horizontal scroll amount drives its
        // zoom and the event is consumed.
        if (EntityEditor.enabled2) {
            EntityEditor.setZoomScale(amountX);
            return true;
        }
        return false;
    }

    public String getGameName() {
        return this.platformBridge.getStoragePath();
    }

    @Override
    public boolean touchDragged(int x2, int y2, int pointer) {
        this.touchPoint = GameManager.gameCamera.uiViewport.unproject(this.touchPoint.set(x2, y2));
        int sx = (int) this.touchPoint.x;
        int sy = (int) this.touchPoint.y;
        this.gameManager.onPointerDragged(pointer, sx, sy);
        TouchGestureDetector detector = this.touchGestureDetector;
        if (detector != null) {
            detector.addSample(pointer, sx, sy);
        }
        return true;
    }

    public String getVersionName() {
        return this.platformBridge.getPlatformName();
    }

    public int getDesignHeight() {
        return 1280;
    }

    /**
     * All frame timing in render goes through this one method.
     */
    public long nanoTime() {
        return System.nanoTime();
    }

    @Override
    public boolean keyUp(int keycode) {
        lastInputFromKeyboard = true;
        inputHandler.keyUp(keycode);

        // The entity editor receives keys only when DebugManager.topLevelDebug is set, on desktop,
        // and while DynamicIapManager is not blocking input.
        if (DebugManager.topLevelDebug && PlatformService2.isDesktop() && !iap.DynamicIapManager.isInputBlocked()) {
            EntityEditor.getInstance().keyReleased(keycode, 0);
        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        lastInputFromKeyboard = true;

        // Keys other than Back (4) and the volume keys (24, 25) switch sound off until the next
        // touch turns it back on.
        if (keycode != 4 && keycode != 25 && keycode != 24) {
            GameManager.soundEnabled = false;
        }

        // Keycode 141 toggles between the monitor's current display mode and a 720 × 1280 window,
        // where the platform allows display-mode changes.
        if (keycode == 141 && Gdx.graphics.supportsDisplayModeChange()) {
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            } else {
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            }
        }

        inputHandler.keyDown(keycode);

        if (DebugManager.topLevelDebug && PlatformService2.isDesktop() && !iap.DynamicIapManager.isInputBlocked()) {
            EntityEditor.getInstance().keyPressed(keycode, 0);
        }
        return true;
    }
}
