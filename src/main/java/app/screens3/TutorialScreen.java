/*
 * Shows a title screen built from one Spine skeleton, centred on screen and wrapped in a
 * SkeletonCollider for hit testing. Each update advances the skeleton. While the screen is
 * inactive, update also checks on even frames whether more than 2000 ms have passed since
 * construction; the first time they have, it starts ads and may switch to view 505. Releasing a
 * pointer over the play box starts the "play" animation, and any completed animation state selects
 * level 0 and switches to view 500. Resources are released in onResume, which onPause also calls.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import animation.entity.SkeletonAsset;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.debug.DebugManager;
import app.game.LootCrateTimer;
import app.game.PlayerProgress;
import app.game.RareLootCrateTimer;
import app.screens4.UiAssets;
import collision.SkeletonCollider;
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

public class TutorialScreen extends BaseScreen implements SkeletonListener {
    public boolean disposed = false;
    /**
     * Hit-test wrapper over the skeleton, created in setupLayout; update and onPointerUp both use
     * it.
     */
    public SkeletonCollider ui;

    public SpriteFont state = UiAssets.gameScreen;
    public String prompt = "Press Ok to continue".toUpperCase();
    public float pulseSpeed = 2.0f;
    public int enterAnimId = PlatformService2.hashString("enter");
    public int idleAnimId = PlatformService2.hashString("idle");
    public int promptY = 160;
    public int promptX = 0;
    public boolean hintShown = false;
    /**
     * Assigned false in the constructor; while it is false, the timed check in update may switch
     * to view 505.
     */
    public boolean hintPending;

    public Bitmap backgroundBitmap;
    public SpineSkeleton skeleton;
    public ObjectList particles;
    public SpineSkeleton effectsLayer;
    public Bitmap overlayBitmap;
    public Bitmap hintBitmap;
    public Bitmap buttonBitmap;
    public Bitmap arrowBitmap;
    public Bitmap glowBitmap;
    public Bitmap shadowBitmap;
    public Bitmap panelBitmap;
    public final ObjectList spawnQueue;
    /**
     * Counts update calls while inactive. Frame 8 is skipped, and the other even frames (2, 4, 6,
     * 10, 12, ...) run the timed check.
     */
    public int frameCounter;
    /**
     * Millisecond timestamp taken in the constructor; update measures the 2000 ms delay from it.
     */
    public long startTime;
    public float fadeAlpha = 0;
    public float fadeTarget = 180f;
    public int maxAlpha = 255;
    public boolean active;

    public Thread loadThread;

    public static void resetState() {
    }

    public TutorialScreen() {
        DebugManager.logInfo("hey5");

        // The packing mode and timer state are reset before setupLayout loads the skeleton.
        Bitmap.resetPacking(Bitmap.Packing.NONE);
        LootCrateTimer.releaseStatic();

        RareLootCrateTimer.init();
        hintShown = false;
        // setupLayout runs in the constructor, so skeleton and ui exist before the first update or
        // render.
        screenId = 540;
        setupLayout();
        hintPending = false;

        GameManager.gameCamera.setScale(1.0f);
        DebugManager.logInfo("hey7");
        particles = new ObjectList();
        // Creates fifteen particles; each one randomizes its own scale, position, speed and alpha.
        for (int i = 0; i < 15; i++) {
            particles.add(new Particle());
        }
        spawnQueue = new ObjectList();

        // Sends the point at the horizontal centre and 60% of screen height, e.g. (640, 432) on a
        // 1280x720 screen.
        PlatformService2.sendPlatformEvent(GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.6f));
        startTime = PlatformService2.getCurrentTimeMillis();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void update() {
        // On any launch except the first, the "play" bone is moved to (1000, 1000), which takes
        // that button away from its layout position.
        if (GameManager.launchCount != 1) {
            skeleton.skeleton.findBone("play").setPosition(1000, 1000);
        }
        // The skeleton is updated before ui.updatePosition, so the collider follows the current
        // pose.
        skeleton.update();
        ui.updatePosition();

        if (!active) {
            frameCounter++;
            if (frameCounter == 8) {

            } else if (frameCounter % 2 == 0) {

                // The outer hintShown test lets this block run at most once.
                if (!hintShown && PlatformService2.getCurrentTimeMillis() - startTime > 2000) {
                    if (!hintShown) {
                        GameController.initAds();
                        hintShown = true;
                    }
                    // Reached only in the pass that first sets hintShown, so the switch to 505 is
                    // tried at most once, and never on the first launch.
                    if (!hintPending && GameManager.launchCount != 1) {
                        GameController.resetGameView(505);
                    }

                }
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {

    }


    @Override
    public void render(PolygonSpriteBatch polyBatch, float alpha) {
        // Only the skeleton is drawn; the particles and bitmaps are not rendered here.
        SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);
    }

    public void setupLayout() {
        // Loads the title skeleton at scale 1.0 and centres it, e.g. at (640, 360) on a 1280x720
        // screen.
        skeleton = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/Title/", 1.0f));
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        ui = new SkeletonCollider(skeleton.skeleton);
    }

    @Override
    public void renderModels(ModelBatch batch) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Only a release over the attachment named play_Box reacts; the position of the pointer
        // press is not checked.
        if (ui.getAttachmentAt(x, y).equals("play_Box")) {
            skeleton.setAnimationByNameLooped("play", false);
        }
    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {

    }

    @Override
    public void onEntityNamed(int i, String s) {
    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // Event id 10 plays track 1 and then asks for it to stop after a fade.
        if (i == 10) {
            MusicManager.playTrackById(1);
            MusicManager.stopTrackAfterFade();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // Runs for every completed animation state, whatever index is passed.
        LevelManager.selectLevelById(0);
        GameController.resetGameView(500);
    }


    public class Particle {

        public float roll = 0;
        /**
         * Field initializers run before the constructor body, so the speed of 2 set here is then
         * replaced by randomIntInRange(3, 6).
         */
        public float scale = PlatformService2.randomFloat(0.2f, 1);
        public Vec3 position = new Vec3(PlatformService2.randomIntInRange(0, GameManager.screenWidth),
                PlatformService2.randomFloat(0, GameManager.screenHeight * 0.6f));
        public float speed = 2;
        public float alpha = 255;

        public Particle() {

            speed = PlatformService2.randomIntInRange(3, 6);
            roll = PlatformService2.randomIntInRange(0, 255);
            // A roll above 100 makes the particle start invisible: a roll of 150 gives alpha 0,
            // while a roll of 40 keeps alpha at 255.
            if (roll > 100) {
                alpha = 0;
            }

        }

    }


    @Override
    public void onPause() {
        // The default fade is scheduled only while player progress is not yet loaded.
        if(!PlayerProgress.loaded) {
            MusicManager.scheduleDefaultFade();
        }
        // Resources are released through onResume before the game is marked paused.
        onResume();
        resetState();
        GameSettings.setPaused(true);
    }

    @Override
    public void onResume() {
        // disposed is set true at the start of the release and false at its end, so it only blocks
        // re-entry while a release is running. Later calls run the release again, but every field
        // is already null by then.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        if (this.particles != null) {
            this.particles.clear();
        }
        this.particles = null;
        this.loadThread = null;
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.dispose();
        }
        this.backgroundBitmap = null;
        if (this.overlayBitmap != null) {
            this.overlayBitmap.dispose();
        }
        this.overlayBitmap = null;
        if (this.hintBitmap != null) {
            this.hintBitmap.dispose();
        }
        this.hintBitmap = null;
        if (this.buttonBitmap != null) {
            this.buttonBitmap.dispose();
        }
        this.buttonBitmap = null;
        if (this.arrowBitmap != null) {
            this.arrowBitmap.dispose();
        }
        this.arrowBitmap = null;
        if (this.glowBitmap != null) {
            this.glowBitmap.dispose();
        }
        this.glowBitmap = null;
        if (this.shadowBitmap != null) {
            this.shadowBitmap.dispose();
        }
        this.shadowBitmap = null;
        if (this.panelBitmap != null) {
            this.panelBitmap.dispose();
        }
        this.panelBitmap = null;
        // The skeleton and ui are not released here, so update and render still work after a
        // release.
        if (this.effectsLayer != null) {
            this.effectsLayer.dispose();
        }
        this.effectsLayer = null;
        this.disposed = false;
    }

    @Override
    public void onAdDownloaded(String s) {

    }

    @Override
    public void onAdDownloadFailed(String s) {
    }

    @Override
    public void onKeyDown(int i, int i1) {

    }

    @Override
    public void onKeyUp(int i, int i1) {

    }

    @Override
    public void onScrollEvent(int i, int i1) {

    }
}
