/*
 * Shows a loading bar over a title or versus background while a long staged setup prepares
 * gameplay, then hands control to gameplay. The static loadProgress is written in bar-pixel units
 * by updateProgress during onEnter's loading pass and clamped in draw. drawOverlay eases
 * displayedProgress toward it each draw and sizes the fill from that eased value. onEnter needs
 * several calls: the first only pauses the game and marks the thread started, the next runs the
 * whole load, and any later call leaves once the eased bar is within 2 pixels of full. Static
 * versus-mode fields, set and cleared by other code, pick the background and labels and decide
 * whether the start event is sent.
 */
package app.screens2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LightningBoltPool;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.SmokeVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TrailEffect;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.WarningScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.booster.BoosterManager;
import app.booster.BoosterResources;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.RideSwitcher;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import game.collision.BaseBullet;
import game.collision.CollisionGrid;
import game.collision.TrailAssets;
import respawn.RespawnManager;

public class LoadingScreen extends Screen {
    /**
     * Target progress in the units of maxProgress, which is the bar frame's width in pixels, not a
     * percentage. It is static, so every instance shares it, and loadAssets resets it to 0.
     */
    public static float loadProgress;
    /**
     * Set from the platform clock when onEnter's loading pass begins.
     */
    public static long loadStartTime;

    public Bitmap titleBackground, loadingFill, rightCorner, leftCorner, barFrame , vsBackground ;
    public Vec3 fillPosition, barPosition;
    public String displayedText;
    public boolean loadingDone, threadStarted;
    public float fillStep, fillRatio;
    public SpriteFont font;
    public TipsBox loadingAnimation , loadingAnimationAlt ;
    /**
     * An empty string means no opponent. drawOverlay draws the YOU and opponent labels only when
     * this is non-empty, whatever showingVs says.
     */
    public static String opponentName = "";
    /**
     * Selects the versus background in drawOverlay and makes sendLevelStartEvent return without
     * sending.
     */
    public static boolean showingVs;
    public static int opponentId = -1;

    public static void prepare() {}

    public static boolean isActive;

    /**
     * Fraction of the remaining gap that drawOverlay closes on each draw. onEnter lowers it during
     * the heaviest loads, then raises it to 0.1 when done, or to 1 when the bar is already within
     * 5 units.
     */
    public float smoothFactor = 0.01f; // Adjustable
    /**
     * Eased copy of loadProgress that the bar actually shows; onEnter waits on this value, not on
     * loadProgress, before changing screen.
     */
    public float displayedProgress;
    /**
     * Set to the bar frame's width by loadAssets; updateProgress divides by it.
     */
    public int maxProgress ;


    /**
     * Re-entry guard for dispose, cleared again at its end so that later calls dispose once more.
     */
    public boolean disposing = false;

    /**
     * Vertical stretch applied to the background, computed once in the constructor from the
     * screen's aspect ratio.
     */
    public float screenScale ;

    public boolean assetsLoaded ;

    public static int getOpponentId() {
        return opponentId;
    }
    public static boolean isShowingVs() {
        return showingVs;
    }

    /**
     * Restores the no-opponent defaults: empty name, versus mode off and id -1.
     */
    public static void clearVsInfo() {
        opponentName = "";
        showingVs = false;
        opponentId = -1;
    }

    /**
     * Turns versus mode on even for an empty name; in that case the versus background is drawn
     * without the name labels.
     */
    public static void setVsInfo( String name, int user) {
        opponentName = name;
        showingVs = true;
        opponentId = user;
    }

    /**
     * All values are sent as strings. Any exception, such as a null current level, is logged and
     * swallowed, so the screen change that follows still happens.
     */
    public final void sendLevelStartEvent(){
        if (LoadingScreen.isShowingVs()) return;

        try {
            //Sending Level Start Event
            KeyValueMap params = new KeyValueMap();

            params.put("lives", "NA");
            params.put("currency", "" + GameStats.getCoinCount());
            params.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
            params.put("unlockedLevel", LevelManager.getLastLevelUnlocked());
            params.put("attempt", GameplayScreen.pendingState);

            Analytics.sendEvent("Level_Start", params, false);
        }
        catch (Exception e){
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }


    }
    /**
     * Each call replaces every gameplay sub-screen slot with a new instance, using fixed ids.
     * adScreen is assigned only when remote config is enabled; otherwise it keeps whatever it held
     * before.
     */
    public final void registerScreens() {
        GameplayScreen.pauseScreen = new PauseScreen(401, screenManager);
        if (RemoteConfigManager.isRemoteConfigEnabled())
            GameplayScreen.adScreen = new NoInternetScreen(424, screenManager);
        GameplayScreen.bonusScreen = new InfoScreen(419, screenManager);
        GameplayScreen.resultScreen = new ScreenLevelClear(404, screenManager);
        GameplayScreen.confirmScreen = new LevelClearScreen(407, screenManager);
        GameplayScreen.reviveScreen = new SaveMeScreen(418, screenManager);
        GameplayScreen.nextLevelScreen = new GameOverScreen(405, screenManager);
        GameplayScreen.fadeScreen = new FadeOutScreen(410, screenManager);
        GameplayScreen.rewardScreen = new ScreenHolder(413, screenManager);
        GameplayScreen.inventoryScreen = new SelectionScreen(406, screenManager);
        GameplayScreen.tertiaryOverlay = new WarningScreen(421, screenManager);
        GameplayScreen.boosterScreen = new DroneIntroScene(412, screenManager);
    }

    /**
     * Converts a percentage into frame-pixel units and only ever moves forward. With maxProgress
     * 400, perc 10 gives 40; a later perc 5 compares 5 < 40*100/400 = 10 and returns. perc 105
     * gives 420, which draw clamps back to 400.
     */
    public void updateProgress( int perc){
        System.out.println( "Loading Thread " + Thread.currentThread().getName() + " percent " + perc);
        // Needs maxProgress to be nonzero; with zero this divides by zero before loadAssets has set
        // it.
        if(perc < loadProgress*100/maxProgress)return;
        loadProgress = perc/100f*maxProgress;
    }

    @Override
    public void dispose() {
        if (disposing)
            return;

        disposing = true;

        if (fillPosition != null) {
            fillPosition.dispose();
        }
        fillPosition = null;

        if (barPosition != null) {
            barPosition.dispose();
        }
        barPosition = null;


        if (loadingFill != null) {
            loadingFill.dispose();
        }
        loadingFill = null;

        if (barFrame != null) {
            barFrame.dispose();
        }
        barFrame = null;

        if (titleBackground != null) {
            titleBackground.dispose();
        }
        titleBackground = null;

        if (rightCorner != null) {
            rightCorner.dispose();
        }
        rightCorner = null;

        if (leftCorner != null) {
            leftCorner.dispose();
        }
        leftCorner = null;

        if (vsBackground != null) {
            vsBackground.dispose();
        }
        vsBackground = null;




        if (font != null) {
            font.dispose();
        }
        font = null;

        if (loadingAnimation != null) {
            loadingAnimation.dispose();
        }
        loadingAnimation = null;

        if (loadingAnimationAlt != null) {
            loadingAnimationAlt.dispose();
        }
        loadingAnimationAlt = null;

        if (transition != null) {
            transition.dispose();
        }
        transition = null;
        disposing = false;
    }

    @Override
    public void onCommand(int type, int commandID, String[] params) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onPause() {
        // Also clears displayedText so that no stale message is drawn.
        isActive = true;

        displayedText = null;

    }

    @Override
    public void onResume() {
        // Resuming frees the loading bitmaps, font and animations; loadAssets must run again before
        // the next draw.
        dispose();
        isActive = false;
    }

    public LoadingScreen(int id, BaseScreen parent) {
        super(id, parent, "screenLoading");

        // Height over width. For example, 2400 high by 1080 wide gives 2.22, which is above 1.78,
        // so the result is 2.22/1.77 ≈ 1.26. 1920 by 1080 gives 1.78, which is not above the
        // limit, so it stays 1.
        screenScale = ((float)Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth());
        // If Screen size is more than 1.777 Ex 18: 8 , 19 : 8

        if (screenScale > 1.78f) {
            screenScale /= 1.77f;
        } else {
            screenScale = 1;
        }
    }

    @Override
    public void loadAssets() {
        Bitmap.resetPacking(Bitmap.Packing.NONE);
        try {
            assetsLoaded = false;
            titleBackground = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            rightCorner = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            leftCorner = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            barFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            vsBackground = new Bitmap("Images/GUI/Title/vsScreen.png");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Bar centre sits at half the screen width and 90% of the screen height.
        barPosition = new Vec3(GameManager.screenWidth * 0.50f, GameManager.screenHeight * 0.9f);

        // The fill starts six fill-widths right of the frame's left edge. Only its x is used;
        // drawOverlay takes y from barPosition.
        fillPosition = new Vec3((barPosition.coordX - barFrame.getWidth() / 2f + (loadingFill.getWidth() * 6)), GameManager.screenHeight * 0.8f) ;

        // Measuring progress in frame pixels lets a full bar equal the frame width.
        maxProgress = barFrame.getWidth();
        loadProgress = 0;
        // 0.05% of maxProgress, so a frame 800 wide gives 0.4.
        fillStep = maxProgress * 0.0005f;
    }

    @Override
    public void onKeyDown(int keyCode) {

    }
    @Override
    public void onKeyUp(int keyCode) {

    }
    @Override
    public void onLeave() {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {

        // updateProgress(105) overshoots by 5%; clamping keeps the easing target at exactly a full
        // bar.
        if(loadProgress > maxProgress)
            loadProgress = maxProgress;

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // Both backgrounds are drawn centred and scaled about their centre; the versus art is
        // shrunk to 0.86 horizontally and to screenScale times 0.86 vertically.
        if (isShowingVs()) {
            Bitmap.drawBitmapRotated(spriteBatch, vsBackground, GameManager.screenWidth /2f - vsBackground.getWidth()/2f, GameManager.screenHeight/2f - vsBackground.getHeight()/2f, vsBackground.getWidth()/2f, vsBackground.getHeight()/2f, 0, .86f, screenScale*.86f);

        } else {
            Bitmap.drawBitmapRotated(spriteBatch, titleBackground, GameManager.screenWidth /2f - titleBackground.getWidth()/2f, GameManager.screenHeight/2f - titleBackground.getHeight()/2f, titleBackground.getWidth()/2f, titleBackground.getHeight()/2f, 0,1, screenScale);
        }

        // Smooth progress update
        displayedProgress = GeometryUtil.lerp(displayedProgress, loadProgress, smoothFactor);
        // Used as the fill bitmap's horizontal scale, so the drawn fill width equals
        // displayedProgress in pixels. For example, displayedProgress 200 with a fill 4 wide gives
        // a ratio of 50, which draws 200 pixels.
        fillRatio = displayedProgress /  loadingFill.getWidth() ;

        Bitmap.drawBitmap(spriteBatch, barFrame, barPosition.coordX - barFrame.getWidth() / 2f, barPosition.coordY - barFrame.getHeight() / 2f);
        Bitmap.drawBitmapRotated(spriteBatch, loadingFill, fillPosition.coordX, barPosition.coordY - loadingFill.getHeight() / 2f, 0, 0, 0, fillRatio, 1);
        // The left cap stays fixed two fill-widths left of where the fill starts.
        Bitmap.drawBitmapRotated(spriteBatch, leftCorner, (fillPosition.coordX - loadingFill.getWidth() * 2), barPosition.coordY - loadingFill.getHeight() / 2f, 0, 0, 0, 1, 1);
        // The right cap rides the fill's end: fill start plus drawn fill width, minus the cap's
        // width, plus 2.5 fill-widths.
        Bitmap.drawBitmapRotated(spriteBatch, rightCorner, (fillPosition.coordX + loadingFill.getWidth() * fillRatio - rightCorner.getWidth() + loadingFill.getWidth() * 2.5f), barPosition.coordY - rightCorner.getHeight() / 2f, 0, 0, 0, 1, 1);

        if (displayedText != null) {
            // Text starts at the frame's left edge, offset 2.4 line heights from its edge, at
            // scale 1.2.
            font.drawScaled(spriteBatch, displayedText, barPosition.coordX - barFrame.getWidth() / 2f, barPosition.coordY - barFrame.getHeight() / 2f - font.getLineHeight() * 2 * 1.2f, 1.2f);
        }

        // The two labels sit at fixed screen fractions, drawn with the shared controller font at
        // scale 2.
        if(!opponentName.equals("")){
            GameController.font2.drawCenteredScaled(spriteBatch, "YOU", GameManager.screenWidth * .75f, GameManager.screenHeight * .4f, 2);
            GameController.font2.drawCenteredScaled(spriteBatch, "" + opponentName, GameManager.screenWidth * .30f, GameManager.screenHeight * .2f, 2);
        }
    }

    @Override
    public void onPointerDown(int _x, int _y, int pointer) {

    }
    @Override
    public void onPointerUp(int _x, int _y, int pointer) {

    }
    @Override
    public void onPointerDrag(int _x, int _y, int pointer) {

    }

    @Override
    public void onEnter() {
        try {
            if (!threadStarted) {
                DebugManager.logInfo("loading screen startLoadingThread");
                PlatformService2.pauseGame();
                threadStarted = true;
                return;
            }
            else if (!loadingDone) {
                // Every step below runs in order within this single call; each updateProgress
                // marks a finished stage on the bar.
                PlatformService2.initPlatformHandler();

                if (CollisionGrid.instance != null)
                CollisionGrid.instance.init();

                GameManager.gameCamera.setRotation( 0);

                DebugManager.logInfo("Creating Atlas");

                loadStartTime = PlatformService2.getCurrentTimeMillis();

                if (Bitmap.isAtlasEmpty()) {
                    Bitmap.reloadAtlases();
                }

                // Booster resources are reset only when the current level's index equals
                // Level.instanceCount.
                if (LevelManager.getCurrentLevel() != null && LevelManager.getCurrentLevel().getLevelIndex() == Level.instanceCount) {
                    BoosterResources.reset();
                }

                TrailAssets.load();
                LightningBoltPool.initPool();

                // Load Hud assets
                Bitmap.resetPacking(Bitmap.Packing.HUD);

                updateProgress( 0);

                DebugManager.logInfo("Init Controller");

                InputManager.reset(true);

                Bitmap.resetPacking(Bitmap.Packing.DEFAULT);

                DebugManager.logInfo("Loading loadConfigFiles");
                ListenerRegistry.init();
                GameplayScreen.startTimeScale(1, 1, 0);
                GameplayScreen.loadConfigs();
                updateProgress( 10);

                DebugManager.logInfo("Loading loadGeneralBitmaps");
                AnimationIds.loadGeneralBitmaps();


                DebugManager.logInfo("Loading loadViewGamePlayScreens");
                Bitmap.resetPacking(Bitmap.Packing.NONE);

                // Packing is set to NONE around screen creation, then back to DEFAULT for the
                // pools.
                registerScreens();
                updateProgress( 15);
                Bitmap.resetPacking(Bitmap.Packing.DEFAULT);


                DebugManager.logInfo("Loading initObjectPools");
                BaseBullet.createBasicPools();

                DebugManager.logInfo("Loading initVFXPool");
                VFX.initVFXPool();

                TrailEffect.createPool();
                SmokeVFX.initVFXPool();
                SpriteVFX.initVFXPool();
                updateProgress(20);

                DebugManager.logInfo("Loading initAdditiveVFXPool");

                AdditiveVFX.initAdditiveVFXPool();
                ParticleVFX.initVFXPool();

                DebugManager.logInfo("Loading initFireVFXPool");

                DebugManager.logInfo("loading Sounds");

                SoundManager.loadPauseSounds();
                updateProgress(23);

                SoundManager.loadMainMenuSounds();
                SoundManager.loadUiSounds();
                SoundManager.loadBulletSounds();
                SoundManager.loadExplosionSounds();

                updateProgress(25);

                DebugManager.logInfo("Loading initializePolygonMap");

                GadgetManager.clearAllState();
                PlayerProgress.refreshCashMultiplier();

                updateProgress(30);

                Bitmap.resetPacking(Bitmap.Packing.HUD);

                BoosterManager.init();

                // The lowered factor, and its restore after GameplayScreen.loadAssets, only affect
                // the bar if drawOverlay runs while this pass is still going.
                smoothFactor = 0.001f;

                updateProgress(80);

                Bitmap.resetPacking(Bitmap.Packing.DEFAULT);
         
                GameplayScreen.loadAssets();
                updateProgress(95);

                smoothFactor = 0.01f;
           
                //---- add Enemy entry
                final ObjectCursor c = GameplayScreen.gameWorld.getEntities().cursor();
                while (c.next()) {
                    // Every entity is cast to EnemyEntity; an entity of any other type throws,
                    // which the catch below turns into an aborted pass.
                    EnemyEntity enemy = (EnemyEntity)c.current();
                    ListenerRegistry.addEntryTo(enemy);
                    GadgetManager.initPlayer(enemy);
                }
                //----- clean level data
                GameplayScreen.unloadLevelData();
                updateProgress(100);

                // The camera reset receives whether level data is still present after the unload
                // above.
                CameraManager.reset(GameplayScreen.levelData != null);

                // Input is routed to the world's input target, keyed by that target's player id.
                InputManager.setListener(GameplayScreen.gameWorld.getInputTarget() , GameplayScreen.gameWorld.getInputTarget().playerId);

                GameplayScreen.physicsWorld = new RideSwitcher();

                DebugManager.logInfo("Loading ScoreManager");
                GameStats.resetSession();
                RespawnManager.reinitialize();



                Bitmap.resetPacking(Bitmap.Packing.NONE);
                PlayerInputMapper.setActive(false);

                // Overshoots on purpose; draw clamps loadProgress to maxProgress.
                updateProgress(105);
                ParticleEffect.loadInBackground();

                smoothFactor = 0.1f;

                // When the eased value is already within 5 units of the target, a factor of 1
                // makes the next draw jump straight to it.
                if (Math.abs(displayedProgress - loadProgress) < 5) {
                   smoothFactor = 1;
                }

                // Set only after every step has succeeded. An exception anywhere above leaves it
                // false, so the next call reruns the whole pass from the top.
                loadingDone = true;

                if (GameGDX.controllerConnected) {
                    InputManager.rebindListeners();
                }

                PlatformService2.resetPlatformState();
            }
        }
        catch (Exception e){
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            // Platform state is reset unless a loading thread is recorded and a different thread
            // is running this. The return skips the screen change.
            if(GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService2.resetPlatformState();
                }
            }
            else{
                PlatformService2.resetPlatformState();
            }
            if(DebugManager.topLevelDebug)
                e.printStackTrace();

            return;
        }

        // Runs on every call that did not return early, including the one that just finished
        // loading. With maxProgress 400 it needs displayedProgress above 398.
        if (displayedProgress > maxProgress - 2) { // Allow a small buffer for smooth transition
            {
                Bitmap.resetPacking(Bitmap.Packing.NONE);
                sendLevelStartEvent();
                GameplayScreen.changeScreen(null);
            }
        }
    }
}
