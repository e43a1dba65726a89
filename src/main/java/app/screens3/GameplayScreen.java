/*
 * Runs the in-level gameplay view: it builds the level world, steps the game systems each frame,
 * draws the HUD, and sends touch, key and dialog input either to the gameplay systems or to
 * whichever sub-screen is current. Sub-screens live in static fields, and a null currentScreen
 * means play itself is running. changeScreen only queues a target, and update applies the queue
 * through applyPendingScreen. startTimeScale starts a frame-stepped tween of game speed and time
 * scale, and the boost button spends counts copied from PlayerPurchases by loadBoosterCounts and
 * written back by saveBoosterCounts. Finishing a level goes through goToResults, which may show an
 * ad before queueing the results screen.
 */
package app.screens3;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.CameraFollowBone;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.StaticResourceReleaser;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.ViewportState;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.BoosterFactory;
import com.taltavik.newgameproject.BulletSpawnerRegistry;
import com.taltavik.newgameproject.CinematicLetterbox;
import com.taltavik.newgameproject.EnemyHud;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EventData2;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.HpPanel;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevels;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.RuntimeCache;
import com.taltavik.newgameproject.SimpleGameObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.SwitchTracker;
import com.taltavik.newgameproject.TutorialTrigger;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;
import app.common.KeyValueMap;
import app.analytics2.Analytics;
import app.audio.MusicNode;
import app.booster.BoosterManager;
import app.bullets.LaserBeam;
import app.camera.CameraManager;
import enemy.bullets.CustomBullet;
import app.common.MusicTrack;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.core.Easing;
import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.DebugSettings;
import app.debug.GameLog;
import app.drone.ChaserDrone;
import app.drone.ChaserDroneUnlimited;
import app.drone.HeavyDrone;
import app.drone.MachineGunDrone;
import app.drone.MachineGunDroneUnlimited;
import app.game.EnemyEntity;
import app.game.EntityPool;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.RideSwitcher;
import app.gui.GuiStatics;
import app.input.InputManager;
import app.laser.LaserBullet;
import app.screens2.GameOverScreen;
import app.screens2.InfoScreen;
import app.screens2.LoadingScreen;
import app.screens2.NoInternetScreen;
import app.screens2.PrologueScreen;
import app.screens2.ScreenLevelClear;
import app.screens2.TutorialPopUp;
import app.state.SessionState;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.PremiumItemScreen;
import app.util.Utility2;
import cinematic.CinematicManager;
import game.collision.BaseBullet;
import game.bullets.BulletPool;
import game.collision.CollisionGrid;
import collision.CollisionManager;

/**
 * As an AnimationListener it also gets entity create and destroy callbacks, which onStart and
 * onComplete only log by entity UID.
 */
public class GameplayScreen extends BaseScreen implements AnimationListener {
    public FrameTimer idleTimer = new FrameTimer(2.0f);
    public boolean unusedFlag = false;
    public boolean disposed = false;
    public boolean touchHeld;
    /**
     * Fraction of the overlay bitmap's height drawn over the boost button; while boosterActive,
     * draw raises it by 0.0015 per frame, so from 0 it reaches 1 after about 667 frames.
     */
    public float fadeAlpha = 0.0f;
    /**
     * Started in the constructor; each time it fires, update checks the offline-level ad and
     * network conditions.
     */
    public FrameTimer adTimer = new FrameTimer(2f);


    /**
     * Tween state written by startTimeScale: savedTimeScale keeps the scale at tween start,
     * timeScaleFromX and timeScaleFromY receive the target game speed and target time scale, and
     * timeScaleDuration is multiplied by 1000 into the units fadeStep counts in.
     */
    public static float savedTimeScale;
    public static boolean isTimeScaling;
    public static float timeScaleFromX;
    public static float timeScaleFromY;
    public static float timeScaleDuration;

    /**
     * Pointer that owns the current touch; it is -999 until the first accepted touch-down, so no
     * drag matches before then.
     */
    public int touchPointerId;

    /**
     * Queued by update when the offline-level ad conditions hold during play.
     */
    public static NoInternetScreen adScreen;

    public Bitmap overlayBitmap;
    public static int pendingState;
    public static ScreenLevelClear resultScreen;
    public static GameOverScreen nextLevelScreen;
    /**
     * Receives draw, update and input while set; null means gameplay is active, and update then
     * runs updateSubsystems instead.
     */
    public static Screen currentScreen;
    public static Screen pauseScreen;
    public static Screen reviveScreen;
    public static Screen continueScreen;
   public static Screen tutorialScreen;
    public static Screen shopScreen;
    public static Screen inventoryScreen;
    public static Screen boosterScreen;
    public static Screen overlayScreen;
    public static Screen warningScreen;
    public static Screen confirmScreen;
    public static Screen loadingScreen;
    public static Screen bonusScreen;
    public static Screen rewardScreen;
    public static Screen creditsScreen;
    public static Screen secondaryOverlay;
    public static Screen tertiaryOverlay;
    public static Screen fadeScreen;
    public static Screen exitScreen;
    public static Screen quitScreen;
    /**
     * Set together by changeScreen; the flag is needed besides queuedScreen because a pending
     * switch with a null queuedScreen means going back to gameplay.
     */
    public static boolean screenSwitchPending;
    public static Screen queuedScreen;
    /**
     * Elapsed tween position, advanced by 16 on each update and clamped to the tween length.
     */
    public static int fadeStep;



    /**
     * Holds the level objects; findMainObject supplies the entity the camera follows, boosters
     * attach to and touch drags pan.
     */
    public static GameObjectManager gameWorld;
    public static RideSwitcher physicsWorld;
    public static EnemyHud topHud;
    public static EnemyHud bottomHud;
    public static GameEntity playerEntity;
    public static float savedGameSpeed;
    public static CinematicLetterbox paintOverlay;
    public static EventData2 levelData;

    /**
     * A value of 1 means unscaled; applyTimeScale compares against 1 to decide whether a new
     * change may adjust the music.
     */
    public static float timeScale = 1.0f;


    public HpPanel panelA;
    public HpPanel panelB;


    public static boolean skipNextTap;


    /**
     * Started by startPauseTimer; when it fires, update stops it and goes to results unless screen
     * 404 is current.
     */
    public static final FrameTimer pauseTimer = new FrameTimer(4.8f);



    /**
     * Ticked once per frame in updateSubsystems during play.
     */
    public SwitchTracker particleLayer;
    public int laserCount;

    public int droneCount;


    /**
     * Set by triggerBoosterEffect; while true, checkBoosterTap fires nothing and the overlay
     * height grows, until resetFadeAlpha clears it.
     */
    public boolean boosterActive;
    /**
     * Last touch position used as the pan anchor; created lazily by updatePanCamera or
     * setTouchAnchor.
     */
    public Vec3 touchPoint;




    public GameplayScreen() {
        super("ViewGameplay");
        GameSettings.setGameplayMode(true);
        touchPointerId = -999;

        gameWorld = new GameObjectManager();
        SpriteVFX.initVFXPool();
        BulletSpawnerRegistry.loadBulletSpawners();
        GameScreen.overlayScreen = null;
        overlayScreen = new TutorialPopUp(411, this);
        PlatformService2.logMemoryStats();
        CustomBullet.pixels = 0L;
        screenId = 500;
        // Set before the screen setup below, because startGameplayScreen passes instance to
        // LoadingScreen and changeScreen logs through it.
        instance = this;


           panelA = new HpPanel(102);


        panelB = new HpPanel(101);
        overlayBitmap = new Bitmap("Images/GUI/overlay.png");

        // With progress loaded, the loading screen is installed at once; otherwise the prologue is
        // queued and applied immediately, so it is current before the first update.
        if (PlayerProgress.loaded) {
            startGameplayScreen();
        } else {

            changeScreen(tutorialScreen = new PrologueScreen(415, this));

           applyPendingScreen();
        }
        particleLayer = new SwitchTracker();

        // Counts must be loaded before getActiveBoosterImage is asked, since it returns null while
        // every count is still zero, as it is in a new instance.
        loadBoosterCounts();




        // The boost button exists only when some equipped booster has charges and quickshop is
        // off; draw and checkBoosterTap both skip a null button.
        if (getActiveBoosterImage() != null && !GameController.enableQuickshop) {
            Bitmap boosterButtonImg = new Bitmap(getActiveBoosterImage());
            Vec3 pos = new Vec3(50.0f, 800.0f);

          boostButton = GameSprite.createImage(111, 50.0f, 800.0f, boosterButtonImg);
        }

        PowerUp.collectCount = 1;
        GameStats.setAttempts(0);
        inputBlocked = false;

        GameGDX.instance.onBackgroundRequested();

        // The NEXT, Die and add coin sprites are made together only while
        // GameController.isAdLoaded is set, and onTouchDown tests them before any other touch
        // handling.
        if(GameController.isAdLoaded){
            nextButton = GameSprite.createTextSprite(111, "NEXT", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.3f), 100, 100);
            dieButton = GameSprite.createTextSprite(112, "Die", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.1f), 100, 100);
            coinButton = GameSprite.createTextSprite(113, "add coin", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.2f), 100, 100);
        }
        adTimer.start();
        adShownFlag = true;
        // update requires this to be zero or below before it queues adScreen.
        adCooldown = OfflineLevels.getOfflineLevelCount();
    }

    /**
     * Queues quitScreen when the current mode id is 1005 and exitScreen for any other mode.
     */
    public static void updateScreenFromState(){
    if(com.taltavik.newgameproject.LevelManager.currentMode.modeId == 1005){
        changeScreen(GameplayScreen.quitScreen);
    }else{
        changeScreen(GameplayScreen.exitScreen);
    }
    }
    public boolean adShownFlag;
    public static boolean inputBlocked;

    public static GameplayScreen instance = null;
    /**
     * Set to 1 by every view switch except to gameplay itself, and by the splash screen before a
     * first launch goes straight into play.
     */
    public static int entryMode = 1;

    /**
     * applyPendingScreen calls this when a switch returns to gameplay.
     */
    public static void resetGameStep(){
        GameManager.clearAdFlag();
    }

    public static GameplayScreen getInstance() {
        return instance;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Loads the current level's map through a fresh LevelManager, spawns its objects with an
     * EntitySpawner, and points the camera at gameWorld's main object, so gameWorld must already
     * exist; there is no path that returns false.
     */
    public static boolean loadAssets() {
        LevelManager levelManager = LevelManager.createInstance();
        levelManager.load(101, new String[]{com.taltavik.newgameproject.LevelManager.getMapPath(com.taltavik.newgameproject.LevelManager.getCurrentLevel())}, null, ".tex", "gameData", new EntitySpawner());
        levelManager.createAllObjects();
        CameraManager.setTargetEntity(GameplayScreen.gameWorld.findMainObject());
        return true;
    }

    /**
     * Static table loads: the scale and bullet pool CSVs plus each drone type's config, with no
     * use of the instance.
     */
    public static void loadConfigs() {
        AnimationIds.loadTutorialScales("Configs/GameObjects/Scales.csv");
        BaseBullet.loadPoolSizes("Configs/GameObjects/Bullets/BulletPool.csv");
        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();
        MachineGunDroneUnlimited.loadConfig();
        ChaserDroneUnlimited.loadConfig();
    }

    /**
     * Only touches music: while a scale other than 1 is active, a call is ignored unless endTime
     * is 1. Both arguments 1 set GameController.scaleFactor to 1, any other pair sets 0.3, and
     * then the track's current volume is reapplied; nothing happens when music is inaudible or no
     * track is loaded. Example: with timeScale 1, (0.5, 0.2) sets 0.3; later, with timeScale 0.2,
     * (0.5, 0.4) returns at once.
     */
    public static void applyTimeScale(float startTime, float endTime) {
        if (timeScale != 1.0f && endTime != 1.0f) return;
        if (startTime == 1.0f && endTime == 1.0f) {
            if (PlayerProgress.isMusicAudible()) {
                MusicTrack sound = MusicManager.musicTrack;
                if (sound != null) {
                    float volume = sound.getVolume();
                    GameController.scaleFactor = 1.0f;
                    MusicManager.setVolume(volume);
                }
            }
        } else if (PlayerProgress.isMusicAudible()) {
            MusicTrack sound = MusicManager.musicTrack;
            if (sound != null) {
                float volume = sound.getVolume();
                GameController.scaleFactor = 0.3f;
                MusicManager.setVolume(volume);
            }
        }
    }


    public static void emptyHook() {
    }

    /**
     * Ends the running round: rebuilds the collision grid, clears gadget queues for each world
     * object (each must be an EnemyEntity or the cast throws), reloads booster counts from
     * PlayerPurchases, which drops in-round use unless saveBoosterCounts ran first, stops sounds,
     * then calls onAdDismissed(1) or resetGameView(500).
     */
    public static void clearAndFinish(boolean adDismissed) {
        LaserBeam.noOp();
        CollisionGrid.reinitialize();
        ObjectCursor cursor = GameplayScreen.gameWorld.getObjects().iterator();

        while (cursor.next()){
            GadgetManager.clearQueues((EnemyEntity) cursor.current());
        }
        instance.loadBoosterCounts();
        SoundManager.stopAll();

        if (adDismissed) GameManager.onAdDismissed(1);
        else GameController.resetGameView(500);
    }

    /**
     * Plays the level's named music node once, and activates every switch listed in the level
     * data. Each key must resolve in LevelManager.namedEntities to the right type, or this throws.
     */
    public static void unloadLevelData() {
        if (levelData != null) {
            String key = levelData.getName();
            if (key != null) {
                MusicNode node = (MusicNode) LevelManager.namedEntities.get(key);
                node.playMusicOnce();
            }
            String[] keys = levelData.getKeys();
            // A null key array skips the loop entirely.
            for (int i = 0; (keys != null) && (i < keys.length); i++) {
                Switch_v2 sw = (Switch_v2) LevelManager.namedEntities.get(keys[i]);
                sw.activate();
            }
        }
    }

    /**
     * Releases the static world, HUDs, player entity and the exit, quit and queued screens, then
     * runs releaseResources on the instance; gameWorld is already null by then, so it is not
     * disposed twice.
     */
    public static void disposeStatic() {
        if (gameWorld != null) gameWorld.release();
        gameWorld = null;

        if (physicsWorld != null) physicsWorld.release();
        physicsWorld = null;
        if (topHud != null) topHud.dispose();
        topHud = null;
        if (bottomHud != null) bottomHud.dispose();
        bottomHud = null;
        if (playerEntity != null) playerEntity._deallocateClass();
        playerEntity = null;
        if (exitScreen != null) exitScreen.dispose();
        exitScreen = null;
        if (quitScreen != null) quitScreen.dispose();
        quitScreen = null;
        if (queuedScreen != null) queuedScreen.dispose();
        queuedScreen = null;
        if (instance != null) instance.releaseResources();
        instance = null;
    }

    /**
     * With a positive duration the current speed and scale are stored as the tween start and
     * updateTimeScale moves toward the targets on later updates, so only the music changes at
     * once; a zero or negative duration sets both values immediately.
     */
    public static void startTimeScale(float gameSpeed, float timeScale, float duration) {
        if (duration > 0.0f) {
            fadeStep = 0;
            isTimeScaling = true;
            timeScaleFromX = gameSpeed;
            timeScaleFromY = timeScale;
            timeScaleDuration = duration;
            savedGameSpeed = EnemyEntity.gameSpeed;
            savedTimeScale = GameplayScreen.timeScale;
            applyTimeScale(gameSpeed, timeScale);
        } else {
            applyTimeScale(gameSpeed, timeScale);
            setTimeScaleValue(gameSpeed, timeScale);
        }
    }

    /**
     * Particles get 60 divided by the time scale: 0.5 gives 120 and 2 gives 30; as float division,
     * a scale of 0 gives infinity instead of throwing.
     */
    public static void setTimeScaleValue(float gameSpeed, float timeScaleVal) {
        EnemyEntity.gameSpeed = gameSpeed;
        GameplayScreen.timeScale = timeScaleVal;
        ParticleEffect.setGlobalScale(60f / GameplayScreen.timeScale);
    }

    /**
     * Reads instance for the LoadingScreen, so it depends on the constructor having set it; an
     * analytics failure is logged and does not undo the install.
     */
    public static synchronized void startGameplayScreen() {
        if (currentScreen != null) currentScreen.onResume();
        LoadingScreen.isActive = true;
        // Installs the loading screen directly, bypassing the queue, and runs its loadAssets
        // before onPause, to match the callback order in applyPendingScreen.
        currentScreen = new LoadingScreen(400, instance);
        currentScreen.loadAssets();
        currentScreen.onPause();

        try {
            KeyValueMap params = new KeyValueMap();
            params.put("ScreenName", currentScreen.name);
            Analytics.logEvent("game_view_screen", params, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void showPauseScreen() {
        changeScreen(pauseScreen);
    }

    public static void showReviveScreen() {
        changeScreen(reviveScreen);
    }

    // The switch itself happens later in applyPendingScreen().
    public static void changeScreen(Screen target) {
        // A null target means returning to gameplay.
        if (target == null) ViewportState.viewportReady = false;


        try {
            // Reads currentScreen.name when the target is non-null, so this throws if no
            // screen is current. The catch keeps that from blocking the queueing below.
            String screenName = (target == null ? "gameplayScreen" : currentScreen.name);
            BaseScreen baseScreen = GameplayScreen.instance;
            baseScreen.logScreenChange(baseScreen.viewName, screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one queued target is held, so a second call before applyPendingScreen replaces the
        // first.
        screenSwitchPending = true;
        queuedScreen = target;
    }

    /**
     * Does nothing without a pending switch, so update can call it every frame. The outgoing
     * screen gets onResume and the incoming one onPause before the swap, the same order
     * startGameplayScreen uses; a null target instead runs resetGameStep. Each path logs one
     * analytics view event, and a logging failure is only recorded.
     */
    public static void applyPendingScreen() {
        if (screenSwitchPending) {
            if (currentScreen != null) currentScreen.onResume();
            if (queuedScreen != null) {
                queuedScreen.onPause();
                try {
                    KeyValueMap params = new KeyValueMap();
                    params.put("ScreenName", queuedScreen.name);
                    Analytics.logEvent("game_view_screen", params, false);
                } catch (Exception e) {
                    DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
                }
            } else {
                resetGameStep();
                try {
                    KeyValueMap params = new KeyValueMap();
                    params.put("ScreenName", "gameplayScreen");
                    Analytics.logEvent("game_view_screen", params, false);
                } catch (Exception e) {
                    DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
                }
            }

            currentScreen = queuedScreen;
            queuedScreen = null;
            screenSwitchPending = false;
        }
    }

    @Override
    public void onMouseMoved(int i, int i1) {
        // During play, mouse movement is ignored.
        if (currentScreen != null) currentScreen.onAnimationStop(i, i1);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the current sub-screen, or opens the pause screen during play.
        if (currentScreen != null) currentScreen.onLeave();
        else showPauseScreen();
    }

  public static String debugLabel;
  public static float debugValue;
   public static String debugPrefix;
    public static FrameTimer debugTimer = new FrameTimer(1f);

    /**
     * Clears boosterActive so the button can fire again, and sets the overlay height fraction to 0
     * while some booster still has charges and to 1 when none has any.
     */
    public void resetFadeAlpha() {
        getInstance().boosterActive = false;

        if (getActiveBoosterImage() != null) fadeAlpha = 0f;
        else fadeAlpha = 1f;
    }

    /**
     * World step for one frame, run by update only while no screen is current: input, level
     * entities, particles, GUI entities and camera are updated, then collisions are resolved, then
     * laser, retry and booster work runs.
     */
    public void updateSubsystems() {
        LaserBullet.resetStatics();
        if (physicsWorld != null) physicsWorld.restore();
        InputManager.tickAll();
        if (LevelManager.getInstance() != null) LevelManager.getInstance().updateAll();
        particleLayer.tick();
        LevelManager.getInstance().updateGuiEntities();
       CameraManager.updateCamera();
        // Reports a missing camera rectangle without stopping the frame, since the catch takes
        // anything thrown while reporting. Example: no host camera and a camera that is not
        // running gives "CamNull_gamplay polygon_null_notInit".
        try {
            if (CameraManager.cameraRect == null) {
                String state = "polygon_NOT_null";
                if (CameraManager.hostCamera == null) state = "polygon_null";
                if (!CameraManager.isRunning()) {
                    state = state + "_notInit";
                }
                PlatformService2.logPlatformError("CamNull_gamplay " + state, new NullPointerException());
            }
        } catch (Throwable ignored) {
        }

        CollisionManager.resolveCollisions();
        LaserBullet.preload();
       GameStats.handleRetry();
        BoosterManager.update();
    }

    @Override
    public void render(PolygonSpriteBatch batch, float elapsed) {

        // Logs the main object's drawOrder for debug timing whenever one exists, before either
        // draw path.
        if (gameWorld != null && gameWorld.findMainObject() != null) {
            DebugOverlay.logDebugTiming("drawOrder", gameWorld.findMainObject().drawOrder);
        }
        if (currentScreen != null) {
            currentScreen.draw(batch);
        } else {
            drawGameplay(batch);
        }
    }

    public void drawGameplay(PolygonSpriteBatch batch) {
        if (LevelManager.getInstance() != null) {
            LevelManager.getInstance().paint(batch);
        }
    }

    /**
     * Example: a duration of 0.5 gives a length of 500; steps of 16 reach 496 after 31 updates,
     * and the 32nd clamps 512 to 500, eases with elapsed equal to the length and ends the tween.
     * The clamp is what lets the equality test stop it.
     */
    public final void updateTimeScale() {
        if (isTimeScaling) {
            int scaleDuration = (int) (timeScaleDuration * 1000);
            fadeStep += 16;
            if (fadeStep > scaleDuration) fadeStep = scaleDuration;
            float speed = Easing.ease(savedGameSpeed, timeScaleFromX, fadeStep, (float) scaleDuration);
            float scale = Easing.ease(savedTimeScale, timeScaleFromY, fadeStep, (float) scaleDuration);
            setTimeScaleValue(speed, scale);
            if (fadeStep == scaleDuration) isTimeScaling = false;
        }
    }


    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        spriteBatch.setBlendFunction(770, 771);
        // During play a letterbox overlay, when set, takes the place of the debug session stats,
        // HUDs, input controls and booster UI; GUI entities and both panels draw either way, with
        // the overlay screen between panelA and panelB.
        if (currentScreen == null) {
            if (paintOverlay != null) {
                paintOverlay.paintOnGUI(spriteBatch);
            } else {
                if (DebugManager.topLevelDebug) GameStats.renderSession(spriteBatch);

                if (topHud != null)
                    topHud.drawFrame(spriteBatch);
                if (bottomHud != null)
                    bottomHud.drawFrame(spriteBatch);

                InputManager.drawAll(spriteBatch);
                BoosterManager.render(spriteBatch);
            }
            LevelManager.getInstance().paintOnGUIEntities(spriteBatch);
            panelA.render(spriteBatch);
            if (overlayScreen != null) overlayScreen.drawOverlay(spriteBatch);
            panelB.render(spriteBatch);
            GameSprite sprite = boostButton;
            if(sprite!=null) {
                sprite.draw(spriteBatch);
                // Centres the overlay on the button and scales its drawn height by fadeAlpha, so
                // nothing shows at 0 and the full bitmap at 1.
                Bitmap.drawTexture(spriteBatch, overlayBitmap, boostButton.getX() - overlayBitmap.getWidth()/2f
                        , boostButton.getY() - overlayBitmap.getHeight()/2f,
                        0f,
                        0f,
                        (float) (overlayBitmap.getWidth()),
                        (overlayBitmap.getHeight() * fadeAlpha),
                        255, 255, 255, 255,
                        overlayBitmap.getWidth() / 2,overlayBitmap.getHeight() / 2,
                       0f,  1f, 1f);
                if(boosterActive)fadeAlpha +=.0015f;
            }
            // The three debug sprites are created together, so testing nextButton covers all of
            // them.
            if (nextButton != null) {
                dieButton.draw(spriteBatch);
                coinButton.draw(spriteBatch);
                nextButton.draw(spriteBatch);
            }

        } else {
            // With a sub-screen current, only its overlay is drawn here; the camera debug and
            // debug text below draw in both cases.
            currentScreen.drawOverlay(spriteBatch);
        }

        CameraManager.paintDebug(spriteBatch);
        drawDebugText(spriteBatch);
    }

    @Override
    public void onResume() {
        // goToResults sets 53 just before showing an ad; with that value, resuming does not open
        // the pause screen, and otherwise resuming during play pauses.
        if (GameController.maxRewardPercent == 53) {
            return;
        }
        if (currentScreen == null) showPauseScreen();
    }

    @Override
    public void onTouchDragged(int pointerId, int screenX, int screenY) {
        if (currentScreen != null) {
            currentScreen.onPointerDown(pointerId, screenX, screenY);
        }
        // Gameplay takes the drag only with no screen or screen 421 current and only from the
        // pointer that began the touch. The camera pans by twice the move from the last anchor,
        // which then moves here. Example: anchor (100, 200) and drag to (110, 190) add (20, -20)
        // to the cameraOffset.
        if ((currentScreen == null || currentScreen.screenId == 421) && touchPointerId == pointerId) {
            if (!inputBlocked) {
                InputManager.onTouchDown(pointerId, screenX, screenY);
                updatePanCamera(screenX, screenY);
                setTouchAnchor(screenX, screenY);
            }
        }
    }

    @Override
    public void onTouchDown(int pointerId, int screenX, int screenY) {


        // Debug sprites come first, and a hit consumes the touch.
        if (nextButton != null && nextButton.containsPoint(screenX, screenY)) {
            goToResults();
            return;
        }
        if (dieButton != null && dieButton.containsPoint(screenX, screenY)) {
            showReviveScreen();
            return;
        }

        if (coinButton != null && coinButton.containsPoint(screenX, screenY)) {
            GameStats.setCoinCount(999999999);
            return;
        }

        // Cleared on every touch-down that is not taken by a debug sprite.
        skipNextTap = false;
        if (DebugManager.topLevelDebug && currentScreen == null) {
            CinematicManager.selectCinematicAt(pointerId, screenX, screenY);
        }

        if (currentScreen == null || currentScreen.screenId == 421) {
            BoosterManager.onTouchDown(pointerId, screenX, screenY);

            // Only one touch is tracked: a new pointer is taken only while none is held and input
            // is not blocked, and the anchor is set so the first drag pans from this point.
            if (!touchHeld && !inputBlocked) {
                touchPointerId = pointerId;
                touchHeld = true;
                InputManager.onTouchUp(pointerId, screenX, screenY);
                setTouchAnchor(screenX, screenY);
                checkBoosterTap(screenX, screenY);
            }
        }

        if (currentScreen != null) {
            currentScreen.onPointerUp(pointerId, screenX, screenY);
        } else if (player != null) {
            float worldX = GeometryUtil.screenToWorldX(screenX);
            float worldY = GeometryUtil.screenToWorldY(screenY);
            if (player.belongsToObject != null && player.belongsToObject.containsPoint(worldX, worldY)) {
                player.tryActivate();
            }
        }
    }

    @Override
    public void onTouchUp(int pointerId, int screenX, int screenY) {
        if (currentScreen != null) {
        } else {
            // Only the tracked pointer releases the hold; a release on the pause control shows the
            // save-me ad and then queues the pause screen.
            if (touchPointerId == pointerId) {
                if (!inputBlocked) {
                    touchHeld = false;
                    if (!DebugSettings.inputDisabled)
                        InputManager.onTouchDragged(pointerId, screenX, screenY);
                    BoosterManager.onTouchUp(pointerId, screenX, screenY);

                    if (BoosterManager.isPauseTouched(screenX, screenY)) {
                        GameController.showSaveMeAd();
                        showPauseScreen();
                    }
                }
            }
        }

        // A current sub-screen gets the release through onPointerDrag only.
        if (currentScreen != null) {
           currentScreen.onPointerDrag(pointerId, screenX, screenY);
        }
    }


    @Override
    public void onShow() {
    }

    @Override
    public void setScreen(Screen screen) {
        // Records the screen current before the request as BaseScreen.activeScreen, then queues
        // the new one.
        BaseScreen.activeScreen = currentScreen;
        changeScreen(screen);
    }

    @Override
    public void update() {
         String[] debugEntry = DebugManager.optionNames;
         // Each frame steps the tween, applies a queued switch unless a platform loading phase
         // runs, then enters the current screen or steps the world, then the panels and overlay,
         // then the ad and pause timers. A screen queued in one frame is entered in the next.
         updateTimeScale();
         if (!GameGDX.instance.loadingActive) {
             applyPendingScreen();
         }
         if (currentScreen != null) {
           currentScreen.enter();
         } else {
             updateSubsystems();
         }
         panelA.refresh();
         if (overlayScreen != null)
             overlayScreen.enter();
         panelB.refresh();
         OfflineLevels.showAdIfReady();

         // The offline-level ad is queued only during play with nothing pending, when offline
         // levels are enabled, the cooldown is at most 0, ads are disabled by neither flag, no
         // dialog is shown and the level index is at least showAfterLevel.
         if(adTimer.tick() && currentScreen == null && !screenSwitchPending){
            if(OfflineLevels.enabled && adCooldown<=0&&!GameController.isAdsDisabled&&!AdManager.isAdsDisabled()) {
                if (!AndroidDialogbox.isDialogueBoxShown) {
                    try {
                        if (com.taltavik.newgameproject.LevelManager.getCurrentLevel().getLevelIndex() >= OfflineLevels.showAfterLevel) {
                           changeScreen(adScreen);
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            }

            // Without a network, one offline level is removed the first time only, because
            // adShownFlag is then cleared.
            if(!Utility2.isNetworkConnected()){
                if(adShownFlag) {
                    adShownFlag = false;
                    OfflineLevels.removeOfflineLevel();
                }
            }
        }
         if (pauseTimer.tick()) {
             pauseTimer.stop();
             if (currentScreen == null || currentScreen.screenId != 404) {
                 goToResults();
             }
         }

    }

    @Override
    public void onEntityNamed(int entityId, String entityName) {
       // The camera follows the named entity, a missing name is logged, and the name reaches the
       // current screen either way.
       GameEntity entity = (GameEntity) LevelManager.namedEntities.get(entityName);
        if (entity == null) {
           GameLog.logError("Entity Not Found: " + entityName);
        } else {
           CameraManager.setTargetEntity(entity);
        }

         if (currentScreen != null) currentScreen.onMessage(entityName);
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex, String[] extra) {
        // Cleared for every dialog result. For 2007 and 2008, button 1 returns before the result
        // reaches the current screen or the booster overlay; 2012 and 2013 price an item whatever
        // the button.
        GameOverScreen.restartPending = false;

        if (dialogId == 2007) {
            if (buttonIndex == 1) return;
           PurchaseHelper.getBaseCost(extra[0], 100, 1);
        } else if (dialogId == 2008) {
            if (buttonIndex == 1) return;
          PurchaseHelper.getBaseCost(extra[0], 100, 0);
        } else if (dialogId == 2012) {
          PurchaseHelper.getBaseCost(extra[0], 100, 2);
        } else if (dialogId == 2013) {
          PurchaseHelper.getBaseCost(extra[0], 100, 2);
        } else if (currentScreen == null && dialogId == 2006) {
            PlatformService2.showDialogWithOptions(
                    AnimationNames.QUIT_DIALOG_ID,
                    "Quit?",
                    "All your unsaved progress will be lost. Do you wish to quit?",
                    new String[]{"Yes", "No"}
            );
        } else if (dialogId == AnimationNames.QUIT_DIALOG_ID && buttonIndex == 0) {
            GameController.resetGameView(517);
            EventQueue2.clear();
        }

        if (currentScreen != null) {
            currentScreen.onCommand(dialogId, buttonIndex, extra);
        }
        if (BoosterManager.overlay != null) {
            BoosterManager.overlay.onPointerUp(dialogId, buttonIndex);
        }
    }

    public GameSprite boostButton;
    public GameSprite nextButton;
    public GameSprite dieButton;
    public GameSprite coinButton;
    public int adCooldown;

    /**
     * Each equipped booster type with charges fires on the same tap, since the checks are
     * separate; with airstrike and shield each at 1, one tap spends both and triggers the effect
     * twice. Magnet, shield and laser attach to the main object, and a drone charge spawns two
     * objects.
     */
    public final void checkBoosterTap(int screenX, int screenY) {

        if (boostButton != null && boostButton.containsPoint(screenX, screenY)) {
            if (getActiveBoosterImage() != null && !boosterActive && !inputBlocked) {
                if ((PlayerPurchases.equippedBooster1 || PlayerPurchases.equippedBooster6) && airStrikeCount > 0) {
                    SimpleGameObject booster = BoosterFactory.createBooster("AirStrike");
                    LevelManager.getInstance().addEntity(booster);
                    airStrikeCount--;
                    triggerBoosterEffect();
                }

                if ((PlayerPurchases.equippedBooster2 || PlayerPurchases.equippedBooster7) && magnetCount > 0) {
                    SimpleGameObject booster = BoosterFactory.createBooster("Magnet");
                    LevelManager.getInstance().addEntity(booster);
                    gameWorld.findMainObject().addChild(booster);
                    magnetCount--;
                    triggerBoosterEffect();
                }

                if ((PlayerPurchases.equippedBooster3 || PlayerPurchases.equippedBooster8) && shieldCount > 0) {
                    SimpleGameObject booster = BoosterFactory.createBooster("Shield");
                    LevelManager.getInstance().addEntity(booster);
                    gameWorld.findMainObject().addChild(booster);
                    shieldCount--;
                    triggerBoosterEffect();
                }

                if ((PlayerPurchases.equippedBooster4 || PlayerPurchases.equippedBooster9) && laserCount > 0) {
                    SimpleGameObject booster = BoosterFactory.createBooster("Laser");
                    LevelManager.getInstance().addEntity(booster);
                    gameWorld.findMainObject().addChild(booster);
                    laserCount--;
                    triggerBoosterEffect();
                }

                if ((PlayerPurchases.equippedBooster5 || PlayerPurchases.equippedBooster10) && droneCount > 0) {
                    SimpleGameObject drone1 = BoosterFactory.createBooster("Drone1");
                    LevelManager.getInstance().addEntity(drone1);
                    SimpleGameObject drone2 = BoosterFactory.createBooster("Drone2");
                    LevelManager.getInstance().addEntity(drone2);
                    droneCount--;
                    triggerBoosterEffect();
                }
            }
        }
    }


    /**
     * Shown only in top-level debug while debugLabel is set; when debugTimer.advance reports true
     * the label is cleared, unless the camera is shaking, which keeps it.
     */
    public final void drawDebugText(PolygonSpriteBatch batch) {
        if (debugLabel != null && DebugManager.topLevelDebug) {
            Bitmap.drawString(batch, "" + debugPrefix, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawString(batch, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);
            if (debugTimer.advance(1f)) {
                if (!CameraFollowBone.shaking) debugLabel = null;
            }
        }
    }

    /**
     * Copies into instance fields that taps spend; saveBoosterCounts writes them back.
     */
    public final void loadBoosterCounts() {
        airStrikeCount = PlayerPurchases.airstrikeCount;
        magnetCount = PlayerPurchases.magnetCount;
        laserCount = PlayerPurchases.laserCount;
        droneCount = PlayerPurchases.droneCount;
        shieldCount = PlayerPurchases.shieldCount;
    }


     /**
      * Checked in the order airstrike, magnet, shield, laser, drone, returning the first slot with
      * charges; each slot counts as equipped if either of its two flags is set.
      */
     public final String getActiveBoosterImage() {
        if ((PlayerPurchases.equippedBooster1 || PlayerPurchases.equippedBooster6) && airStrikeCount > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        }
        if ((PlayerPurchases.equippedBooster2 || PlayerPurchases.equippedBooster7) && magnetCount > 0) {
            return "Images/GUI/SkinSelect/booster2.png";
        }
        if ((PlayerPurchases.equippedBooster3 || PlayerPurchases.equippedBooster8) && shieldCount > 0) {
            return "Images/GUI/SkinSelect/booster3.png";
        }
        if ((PlayerPurchases.equippedBooster4 || PlayerPurchases.equippedBooster9) && laserCount > 0) {
            return "Images/GUI/SkinSelect/booster4.png";
        }
        if ((PlayerPurchases.equippedBooster5 || PlayerPurchases.equippedBooster10) && droneCount > 0) {
            return "Images/GUI/SkinSelect/booster5.png";
        }
        return null;
    }

    public boolean isTouchHeld() {
        return touchHeld;
    }


    /**
     * The booster sound plays at full volume without looping, and boosterActive blocks further
     * taps.
     */
    public final void triggerBoosterEffect() {
        SoundManager.playSoundWithVolume(222, 1.0f, false);
        boosterActive = true;
    }


    @Override
    public void dispose() {
        // Stops the pause timer and clears the switch queue so no switch is applied after
        // teardown, then resets asset caches, audio, pools and static managers, ending by
        // releasing the bullet pool.
        if (pauseTimer != null) {
            pauseTimer.stop();
        }
        // A failure while reporting the atlas error also skips the camera and booster resets.
        try {
            try {
                Bitmap.atlasPackages.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.release();
            BoosterFactory.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameController.isGameStarted = false;
        queuedScreen = null;
        screenSwitchPending = false;
        GameSettings.reset();
        Bitmap.disposeAll();
        Bitmap.releaseCache();
        releaseResources();
        StaticResourceReleaser.releaseAll();
        SoundManager.unloadAll();
        SessionState.instance = null;
        MusicManager.release();
        GadgetManager.initialize();
        EntityPool.resetStatics();
        RuntimeCache.resetStatics();
        EventQueue2.clear();
        CollisionGrid.reinitialize();
        CollisionManager.reset();
        PlayerProgress.resetRoundCounter();
        PremiumItemScreen.resetStatics();
        if (LevelManager.namedEntities != null) LevelManager.namedEntities.clear();
        ShopManager.resetStatics();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        GuiStatics._initStatic();
        BulletPool pool = BulletPool.instance;
        if (pool != null) {
            pool.release();
        }
        BulletPool.instance = null;
        GuiStatics._deallocateStatic();
    }

    @Override
    public void releaseResources() {


        if (gameWorld != null) gameWorld.dispose();
        gameWorld = null;

        ListenerRegistry.clearAll();

        if (disposed) return;
        disposed = true;
        if (currentScreen != null) currentScreen.dispose();
        currentScreen = null;
        if (pauseScreen != null) pauseScreen.dispose();
        pauseScreen = null;
        if (nextLevelScreen != null) nextLevelScreen.dispose();
        nextLevelScreen = null;
        if (resultScreen != null) resultScreen.dispose();
        resultScreen = null;
        if (reviveScreen != null) reviveScreen.dispose();
        reviveScreen = null;
        if (continueScreen != null) continueScreen.dispose();
        continueScreen = null;
        if (tutorialScreen != null) tutorialScreen.dispose();
        tutorialScreen = null;
        if (shopScreen != null) shopScreen.dispose();
        shopScreen = null;
        if (boosterScreen != null) boosterScreen.dispose();
        boosterScreen = null;
        if (inventoryScreen != null) inventoryScreen.dispose();
        inventoryScreen = null;
        if (overlayScreen != null) overlayScreen.dispose();
        overlayScreen = null;
        if (warningScreen != null) warningScreen.dispose();
        warningScreen = null;
        if (confirmScreen != null) confirmScreen.dispose();
        confirmScreen = null;
        if (loadingScreen != null) loadingScreen.dispose();
        loadingScreen = null;
        if (bonusScreen != null) bonusScreen.dispose();
        bonusScreen = null;
        if (rewardScreen != null) rewardScreen.dispose();
        rewardScreen = null;
        if (creditsScreen != null) creditsScreen.dispose();
        creditsScreen = null;
        if (secondaryOverlay != null) secondaryOverlay.dispose();
        secondaryOverlay = null;
       if (tertiaryOverlay != null) tertiaryOverlay.dispose();
        tertiaryOverlay = null;

        if (closeButton != null) closeButton.dispose2();
        closeButton = null;

        player = null;
        if (idleTimer != null) idleTimer.resetFlag();
        idleTimer = null;
        disposed = false;
    }

    @Override
    public void onStart(GameEntity entity) {
        DebugManager.logInfo("Entity Destroy Event " + entity.getUID());
    }

    public GameSprite closeButton;

    public int airStrikeCount;

    public int magnetCount;

    public int shieldCount;
    public TutorialTrigger player;

    /**
     * Inverse of loadBoosterCounts, storing the counts left after taps.
     */
    public void saveBoosterCounts() {
        PlayerPurchases.airstrikeCount = airStrikeCount;
        PlayerPurchases.magnetCount = magnetCount;
        PlayerPurchases.laserCount = laserCount;
        PlayerPurchases.droneCount = droneCount;
        PlayerPurchases.shieldCount = shieldCount;
    }

    @Override
    public void onComplete(GameEntity entity) {
        DebugManager.logInfo("Entity Create Event " + entity.getUID());
    }



    /**
     * Sends level-fail analytics; when the last unlocked level is below interstitialLevelCap it
     * queues nextLevelScreen at once. Otherwise it shows the "start" ad, caching "middle" and
     * "end", or else "middle", setting maxRewardPercent to 52, and queues the next screen here
     * only when neither is available.
     */
    public void tryShowAdThenNext(){

        nextLevelScreen.sendLevelFailAnalytics();
        if(com.taltavik.newgameproject.LevelManager.getLastLevelUnlocked()< GameController.interstitialLevelCap){
            goToNextScreen();
        }else {
            if(!GameController.isAdsDisabled&&AdManager.isAdAvailable("start")){
                GameController.maxRewardPercent = 52;
                AdManager.showAd("start");

                AdManager.cacheAd("middle");

                AdManager.cacheAd("end");

            }else if(!GameController.isAdsDisabled&&AdManager.isAdAvailable("middle")){
                GameController.maxRewardPercent = 52;
                AdManager.showAd("middle");
            } else{
                goToNextScreen();
            }
        }
    }
    public void goToNextScreen(){
        changeScreen(nextLevelScreen);
    }

    /**
     * Runs the same ad ladder with 53; resultScreen.onLevelClearFinish runs before the choice, so
     * it runs whether or not an ad is shown.
     */
    public void goToResults(){
        pauseTimer.stop();

        boolean belowAdCap = com.taltavik.newgameproject.LevelManager.getLastLevelUnlocked() < GameController.interstitialLevelCap;
        resultScreen.onLevelClearFinish();
        if(belowAdCap){
            showResultScreen();
        }else {
            if(!GameController.isAdsDisabled&&AdManager.isAdAvailable("start")){
                GameController.maxRewardPercent = 53;
                AdManager.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
            }else if(!GameController.isAdsDisabled&&AdManager.isAdAvailable("middle")){
                GameController.maxRewardPercent = 53;
                AdManager.showAd("middle");
            }else{
                showResultScreen();
            }

        }
    }

    @Override
    public void onControllerDisconnected() {
        // Only during play: tells the player, pauses and calls MusicManager.resumeTrack.
        if (currentScreen == null) {
            PlatformService2.showMessageDialog("Controller", "Controller Disconnected");
            showPauseScreen();
            MusicManager.resumeTrack();
        }
    }

    public void showResultScreen(){

        // currentScreen changes only in applyPendingScreen, so a second call before then passes
        // this guard too. The star rating is saved, the "middle" ad is cached when neither loading
        // nor available, results are queued and collectCount goes back to 1.
        if(currentScreen!=resultScreen) {
            PlatformService2.flushStorage();
            com.taltavik.newgameproject.LevelManager.saveStarRating(GameStats.getUnmatchedCount() / GameStats.getPowerupCount() * 100.0f);
            if(!GameController.isAdsDisabled&& !AdManager.isAdLoading("middle")&&!AdManager.isAdAvailable("middle")){
                AdManager.cacheAd("middle");
            }
            changeScreen(resultScreen);
            PowerUp.collectCount=1;
        }
    }

    @Override
    public int getMenuState(){
        // Example: screen 404 with no overlays and a canvas gives 5; ids other than 400, 401, 404
        // and 405, no screen, or any overlay give -1.
        if (currentScreen != null && (overlays == null || overlays.size() <= 0) && GameManager.currentCanvas != null) {
            switch (currentScreen.screenId) {
                case 400:
                    return 3;
                case 401:
                    return 4;
                case 404:
                    return 5;
                case 405:
                    return 6;
            }
        }
        return -1;
    }


    public void startPauseTimer(){
        pauseTimer.start();
    }

    @Override
    public void onEvent(int event, GameEntity entity, Object[] eventData) {
        DebugManager.logInfo("Event " + event + " from " + entity.getUID());

    }

    @Override
    public void onKeyDown(int keycode, int pointers) {

        // On an InfoScreen key 162 returns to gameplay and stops; otherwise, while isAdsEnabled is
        // false, keys set coins, spawn boosters without spending counts, end or fail the level,
        // open revive or spawn a power-up 5 units below the main object.
        if (currentScreen != null && currentScreen instanceof InfoScreen&& keycode==162) {
            changeScreen(null);
            return;
        }

        if (!GameController.isAdsEnabled) {

            if (keycode == 113) {
                GameStats.setCoinCount(100000);
            }

            if (keycode == 162) {
                SimpleGameObject booster = BoosterFactory.createBooster("AirStrike");
                LevelManager.getInstance().addEntity(booster);
            }

            if (keycode == 163) {
               SimpleGameObject booster = BoosterFactory.createBooster("Magnet");
                LevelManager.getInstance().addEntity(booster);
                gameWorld.findMainObject().addChild(booster);
            }

            if (keycode == 151) {
               SimpleGameObject booster = BoosterFactory.createBooster("Shield");
                LevelManager.getInstance().addEntity(booster);
                gameWorld.findMainObject().addChild(booster);
            }

            if(keycode == 170){
                SimpleGameObject booster = BoosterFactory.createBooster("Laser");
                LevelManager.getInstance().addEntity(booster);
                gameWorld.findMainObject().addChild(booster);
            }

            if (keycode == 160) {
               SimpleGameObject booster = BoosterFactory.createBooster("Drone1");
                LevelManager.getInstance().addEntity(booster);
                booster = BoosterFactory.createBooster("Drone2");
                LevelManager.getInstance().addEntity(booster);
            }
            if(keycode == 159){

                // Stops the main object's vertical velocity and plays its exit animation unlooped
                // before going to results.
                gameWorld.findMainObject().velocity.coordY = 0;
                gameWorld.findMainObject().animation.platformObject.setAnimationLooped(PlatformService2.hashString("exit"), false);
                goToResults();
            }




            if (keycode == 157) {
                // Counts a pickup and uses a life, then goes through the ad ladder toward the next
                // screen.
                GameStats.incrementPickups();
                PlayerProgress.useLife();
                tryShowAdThenNext();

            }


            if (keycode == 165) {
                showReviveScreen();
            }


            if (keycode == 158) {
                PowerUp.spawnPowerUp("", new Vec3(gameWorld.findMainObject().position.coordX, gameWorld.findMainObject().position.coordY - 5.0f));
            }

        }
        if (DebugManager.topLevelDebug) {
            CinematicManager.onToggleKey(keycode);
        }
        // Reports ad dismissal 2 only while a camera override is active.
        if (keycode == 109 && CameraManager.isOverrideActive()) {
            GameManager.onAdDismissed(2);
        }
        if (!DebugSettings.inputDisabled) {
            InputManager.keyDown(keycode, pointers);
        }


    }

    @Override
    public void onKeyUp(int keycode, int pointers) {
        // A current sub-screen sees the key first, then the input manager unless input is
        // disabled.
        if (currentScreen != null) {
            currentScreen.onKeyUp(keycode);
        }
        if (!DebugSettings.inputDisabled) {
            InputManager.keyUp(keycode, pointers);
        }
    }


    @Override
    public void onScrollEvent(int amount, int x) {

    }

    @Override
    public int getCurrentScreenId() {
        // Same id mapping as getMenuState without the overlay and canvas conditions; -1 during
        // play.
        if(currentScreen == null )return -1;
        switch (currentScreen.screenId){
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
        }
        return -1;
    }

    public final void updatePanCamera(int screenX, int screenY) {
        // A lazily created anchor starts at the origin, but drags only reach here after
        // onTouchDown has set it.
        if (touchPoint == null) {
            touchPoint = new Vec3();
        }

        // Offset from the previous touch position
        float deltaX = screenX - touchPoint.coordX;
        float deltaY = screenY - touchPoint.coordY;

        gameWorld.findMainObject().cameraOffset.coordX += deltaX * 2;
        gameWorld.findMainObject().cameraOffset.coordY += deltaY * 2;


    }

    public final void setTouchAnchor(int screenX, int screenY) {
        if (touchPoint == null) touchPoint = new Vec3();
        touchPoint.coordX = screenX;
        touchPoint.coordY = screenY;
    }

    public boolean isTimeScaling() {
        return isTimeScaling;
    }
}
