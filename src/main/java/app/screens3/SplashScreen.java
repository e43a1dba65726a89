/*
 * Shows a centred splash image and, after at least two seconds, waits for the remote config and
 * the static splashDone flag, then starts ads and opens either the first level or the level select
 * screen. The constructor loads loot crate timers, the splash image and 15 particles and records
 * the start time. update polls these conditions on even frames, and dispose frees every image and
 * the skeleton and can run again later because it clears its guard flag at the end.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import app.quaviren.QuaviRenManager;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.debug.DebugManager;
import app.game.LootCrateTimer;
import app.game.PlayerProgress;
import app.game.RareLootCrateTimer;

public class SplashScreen extends BaseScreen implements SkeletonListener {

    /**
     * Static gate: after the timer and config checks pass, update stops before routing until this
     * is true.
     */
    public static boolean splashDone = false;
    public final ObjectList effects;
    public long startTime;
    public float elapsedTime = 0.0f;
    public float glowAngle = 180;
    public int frameCounter;
    public Bitmap splashImage;
    public Bitmap overlayImage;
    public Bitmap backgroundImage;
    public Bitmap logoImage;
    public Bitmap spinnerImage;
    public Bitmap frameImage;
    public Bitmap glowImage;
    public Bitmap progressImage;
    /**
     * Alpha used when render draws the splash image; it starts fully opaque.
     */
    public int alpha = 255;

    public boolean started;
    public boolean loaded;

    public SpriteFont font;
    public String promptText;
    public float promptScale;
    public int enterAnimId;
    public int idleAnimId;
    public int promptAlpha;
    public int promptFrame;

    public Thread loaderThread;
    public ObjectList particles;
    public SpineSkeleton skeletonPopup;
    /**
     * Set once initAds has run, so ads start only one time.
     */
    public boolean ready;
    /**
     * Guards dispose against running inside itself; it is reset at the end of dispose.
     */
    public boolean disposing = false;

    public SplashScreen() {
        font = Bitmap.font;
        promptText = "Press Ok to continue".toUpperCase();
        promptScale = 2.0f;
        // Animation names are stored as hashes so animationStateCompleteOfSkeleton can compare
        // ids.
        enterAnimId = PlatformService2.hashString("enter");
        idleAnimId = PlatformService2.hashString("idle");
        promptAlpha = 160;
        promptFrame = 0;
        DebugManager.logInfo("hey5");
        Bitmap.resetPacking(Bitmap.Packing.NONE);
        LootCrateTimer.loadRechargeTime();
        RareLootCrateTimer.load();
        ready = false;
        screenId = 516;

        splashImage = new Bitmap("Images/GUI/splashScreen.png");
        loadAssets();
        started = false;
        GameManager.gameCamera.setScale(1f);
        DebugManager.logInfo("hey7");
        particles = new ObjectList();
        for (int a = 0; a < 15; a++) {
            particles.add(new Particle());
        }
        effects = new ObjectList();
        // Start of the minimum two-second display time checked in update.
        startTime = PlatformService2.getCurrentTimeMillis();
    }

    public static void releaseStatics() {
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
        Bitmap.drawBitmapSimple(spriteBatch, splashImage, GameManager.screenWidth / 2 - splashImage.getWidth() / 2, GameManager.screenHeight / 2 - splashImage.getHeight() / 2, 255, 255, 255, this.alpha);
    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

    }

    @Override
    public void update() {
        // Once loaded is set, update does nothing more.
        if(loaded)
            return;

        frameCounter++;
        // Frame 8 is skipped entirely; after that the checks below run on even frames only.
        if(frameCounter==8) {
            return;
        }

        // Leave the splash once it has shown for two seconds and the remote config is ready.
        if (frameCounter % 2 == 0) {
            // Both the 2000 ms minimum and the remote config ready flag are needed before ads
            // start or any screen change.
            if (PlatformService2.getCurrentTimeMillis() - startTime > 2000 && GameController.isRemoteConfigReady) {
                if (!ready) {
                    GameController.initAds();
                    ready = true;
                }
                if (!splashDone)
                    return;

                if (!started) {
                    QuaviRenManager.preloadOfflineBundles();
                    // On the first launch with ads enabled, level 0 is started directly in view
                    // 500 with entryMode 1. Otherwise the level select (505) opens.
                    if (GameManager.launchCount == 1 && GameController.isAdsEnabled) {
                        LevelManager.selectLevelById(0);
                        GameplayScreen.entryMode = 1;
                        GameController.resetGameView(500);
                    } else {
                        GameController.resetGameView(505);
                    }
                }
            }
        }
    }

    @Override
    public void onEntityNamed(int entityId, String entityName) {

    }

    @Override
    public void onDialogResult(int id, int choiceIndex, String[] options) {

    }

    @Override
    public void onKeyDown(int character, int key) {

    }

    @Override
    public void onKeyUp(int character, int key) {

    }

    @Override
    public void onScrollEvent(int x, int y) {

    }

    public void loadAssets() {
    }

    @Override
    public void animationEventOfSkeleton(int anim_id1, float anim_id2, String animName) {
        // Skeleton event 10 plays music track 1 and then calls stopTrackAfterFade.
        if(anim_id1 == 10) {
            MusicManager.playTrackById(1);
            MusicManager.stopTrackAfterFade();
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int anim_id1, int anim_id2) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int anim_id) {
        // When the enter animation completes, the popup skeleton switches to idle, passing -1.
        if (anim_id == enterAnimId) {
            skeletonPopup.setAnimation(idleAnimId, -1);
        }
    }

    @Override
    public void onLeave() {
        // Schedules the default music fade only when player progress has not loaded yet.
        if (!PlayerProgress.loaded) {
            MusicManager.scheduleDefaultFade();
        }
        dispose();
        releaseStatics();
        GameSettings.setActive(true);
    }

    @Override
    public void dispose() {
        if (disposing)
            return;
        disposing = true;

        // Each resource is released only when present and then nulled, so a second dispose finds
        // nothing left to free.
        if (particles != null) {
            particles.clear();
        }
        particles = null;
        loaderThread = null;
        if (splashImage != null) splashImage.dispose();
        splashImage = null;
        if (overlayImage != null) overlayImage.dispose();
        overlayImage = null;
        if (backgroundImage != null) backgroundImage.dispose();
        backgroundImage = null;
        if (logoImage != null) logoImage.dispose();
        logoImage = null;
        if (spinnerImage != null) spinnerImage.dispose();
        spinnerImage = null;
        if (frameImage != null) frameImage.dispose();
        frameImage = null;
        if (glowImage != null) glowImage.dispose();
        glowImage = null;
        if (progressImage != null) progressImage.dispose();
        progressImage = null;
        if (skeletonPopup != null) skeletonPopup.dispose();
        skeletonPopup = null;
        disposing = false;
    }

    @Override
    public void onAdDownloaded(String customEvent) {
    }

    @Override
    public void onAdDownloadFailed(String key) {
    }

    /**
     * A randomised background particle: slow speed, a position in the lower 60% of the screen, a
     * size and a colour index.
     */
    public class Particle {
        public Vec3 position;
        public float speed;
        public float scale;
        public float alpha;
        public float colorIndex;

        public Particle() {
            // Scale 2 is set here and then replaced by the random value below.
            this.alpha = 255;
            this.scale = 2;
            this.speed = PlatformService2.randomFloat(0.2f, 1.0f);
            this.position = new Vec3(PlatformService2.randomIntInRange(0, GameManager.screenWidth), PlatformService2.randomFloat(0, GameManager.screenHeight * 0.6f));
            this.scale = PlatformService2.randomIntInRange(3, 6);
            this.colorIndex = PlatformService2.randomIntInRange(0, 255);
            // Particles with a colour index above 100 start fully transparent, so only the lower
            // values are visible at first.
            if (colorIndex > 100)
                alpha = 0;
        }
    }

}
