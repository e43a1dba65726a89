/*
 * Shows a scrolling credits list that moves by scrollSpeed every frame, can be dragged or sped up
 * with keys, and hands over to another view when ended. The constructor sets label fonts, builds a
 * tree of LabelGroup and LocalizedLabel elements, and loads the background and privacy button;
 * update shifts the tree by scrollOffset each frame and wraps it when it leaves the screen. Touch
 * handlers feed scrollDelta and open the privacy options form from the button, while key handlers
 * route controller input through a Selector and change scrollSpeed. advance and releaseResources
 * free the tree, images and timer.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.currency.Selector;
import app.common.PlatformService2;
import app.util.Utility2;
import app.consent.ConsentManager;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.StaticResourceReleaser;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class CreditsScreen extends BaseScreen {
    /**
     * Static, read by advance: when it equals 506 the music track is released as well.
     */
    public static int screenState;

    public static String pendingText;

    /**
     * Computed once when the class is initialised, so it uses the screen height at that moment and
     * later size changes do not affect it; with a height of 720 it is 504.
     */
    public static final float scrollStart;
    public float scrollSpeed;
    public float scrollOffset;
    public boolean isEnded;
    public Selector helpOverlay;

    public Bitmap background;

    public boolean isReady; // Ready for privacy policy button

    /**
     * Distance of the latest drag step; update adds it to scrollOffset, and touch down and touch
     * up set it back to zero.
     */
    public float scrollDelta;
    public float lastTouchY;

    public Element2 creditsRoot;

    public GameSprite privacyButton;

    /**
     * Guards the privacy button: while it runs, further taps on the button are ignored, and update
     * stops it once tick reports true.
     */
    public FrameTimer inertiaTimer = new FrameTimer(2);

    public boolean isDisposed = false;

    public Vec3 touchPoint;

    public FrameTimer pauseTimer;

    public int touchPointer;

    /**
     * Compared with the releasing pointer in onTouchUp to decide whether pauseTimer starts; touch
     * down and touch up both set it to -99.
     */
    public int activeTouchId = -999;

    static {
        scrollStart = GameManager.screenHeight * 0.7f;
    }

    public static void resetStatics() {
        screenState = 0;
        pendingText = null;
    }

    /**
     * Returns the value just assigned, so the call can also be used as an expression.
     */
    public static boolean setReady(CreditsScreen cs, boolean ready) {
        return cs.isReady = ready;
    }

    public static void preload() {
    }

    @Override
    public void onBackPressed() {
        isEnded = true;
    }

    public CreditsScreen() {
        super("ViewCredits");

        this.screenId = 502;

        scrollSpeed = 1;

        // The offset is set before buildCredits because the tree is first laid out at this offset.
        scrollOffset = scrollStart;

        // Fonts must be set before buildCredits creates any label, since the label classes read
        // them statically.
        loadTextStyles();

        buildCredits();

        SoundManager.loadUiSounds();


        loadAssets();

        pauseTimer = new FrameTimer(0.05f);
        isEnded = false;

        Thread ready = new Thread(new Runnable() {
            @Override
            public void run() {
                  setReady(CreditsScreen. this, false);
            }
        });
        ready.start();

        helpOverlay = new Selector();

    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        // The background is centred, e.g. a 1024-wide image on a 1280 screen is drawn from x = 640
        // - 512 = 128.
        Bitmap.drawBitmap(g, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);
        creditsRoot.render(g);

        // The privacy button is drawn only while isReady, the same condition onTouchDown checks
        // before reacting to it.
        if (isReady) {
            privacyButton.draw(g);
        }
        if (helpOverlay != null) {
            helpOverlay.paintSelection(g);
        }
        try {
            String str = GameController.bundleNameResponse;
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    @Override
    public void render3D(ModelBatch mb) {
    }

    @Override
    public void render(PolygonSpriteBatch renderer, float alphas) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // Each new touch becomes the tracked pointer for drags and restarts drag measurement from
        // its y.
        activeTouchId = -99;
        touchPointer = id;

        lastTouchY  = y;
        scrollDelta = 0;
        if (isReady) {
            // The privacy action needs the button hit and the guard timer idle; starting the timer
            // blocks repeat taps until update stops it.
            if (privacyButton.containsPoint( x, y) && !inertiaTimer.isRunning()) {
                inertiaTimer.start();
                GameController.showSaveMeAd();
                ConsentManager.showPrivacyOptionsForm();
            }
        }
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        if (id == activeTouchId) {
            pauseTimer.start();
        }
        scrollDelta = 0;
        activeTouchId = -99;
        touchPointer = -99;
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        if (touchPointer != id) {
            return;
        }
        // The delta is the change since the previous drag event, e.g. lastTouchY 300 and y 310
        // give 10, which update then adds to scrollOffset.
        scrollDelta = (float) y - lastTouchY;
        lastTouchY = y;
        // a drag near the screen edge ends the touch
        if (isOutsideSafeArea(x, y))
        {
            onTouchUp(id, x, y);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void update() {

        if (helpOverlay != null) {
            helpOverlay.update();
        }

        if (inertiaTimer.tick()) {
            inertiaTimer.stop();
        }

        // Ending is checked first: once isEnded is set or pauseTimer ticks, the view changes and
        // the scroll step is skipped for that frame.
        if (isEnded || pauseTimer.tick()) {
            pauseTimer.stop();
            goToMainMenu();
            return;
        }

        // Each frame the offset drops by scrollSpeed and gains the drag step; at speed 1 with no
        // drag 504 becomes 503, and with a drag step of 10 it becomes 513.
        scrollOffset = scrollOffset - scrollSpeed + scrollDelta * 1;
        creditsRoot.layout(scrollOffset);

        // When the whole tree has passed either screen edge, the offset goes back to the screen
        // height so the list runs again from there.
        if (creditsRoot.bottom < 0) {
            scrollOffset = GameManager.screenHeight;
        }

        if (creditsRoot.top > GameManager.screenHeight) {
            scrollOffset = GameManager.screenHeight;
        }
    }

    @Override
    public void onEntityNamed(int msgId, String msg) {

    }

    @Override
    public void onDialogResult(int cmdId, int cmdValue, String[] cmdParams) {

    }

    public final void goToMainMenu() {
        GameController.resetGameView(505);
    }

    public final void loadAssets() {

        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");

        Vec3 privacyPos = new Vec3();
        privacyPos.coordX = (int) (GameManager.screenWidth * 0.10f);
        privacyPos.coordY = (int) (GameManager.screenHeight * 0.90f);
        touchPoint = new Vec3();
        // The assignments inside the argument list also store the button position in touchPoint:
        // 9% of the width and 10% of the height, e.g. (115, 72) on 1280x720, at a size of 100 by
        // 100.
        privacyButton = GameSprite.createImageWithSize(13, (int) (touchPoint.coordX = (int) (GameManager.screenWidth * 0.09f)),
                (int) (touchPoint.coordY = (int) (GameManager.screenHeight * 0.10f)), new Bitmap("Images/privacyPolicy.png"), 100, 100);
    }

    public final void buildCredits() {
        Element2 header = new LabelGroup("Strike Squad");

        // The version line is added only on Android and iOS.
        if (PlatformService2.isAndroid() || PlatformService2.isIOS()) {
            header.addChild(new LocalizedLabel(" "));
            header.addChild(new LocalizedLabel("Version " + Utility2.getVersionName()));
        }

        Element2 copyright = buildCopyrightSection();

        Element2 credits = buildCreditsSection();

        creditsRoot = new LabelGroup("");
        creditsRoot.addChild(header);
        creditsRoot.addChild(new LabelGroup(""));
        creditsRoot.addChild(copyright);
        creditsRoot.addChild(new LabelGroup( ""));
        creditsRoot.addChild(credits);

        creditsRoot.addChild(new LabelGroup(""));
        creditsRoot.addChild(new LabelGroup( ""));
        creditsRoot.addChild(new LabelGroup("THANKS FOR PLAYING!!"));

        // The first layout uses the offset truncated to an int, while update later passes the
        // float offset.
        creditsRoot.layout((int) scrollOffset);
    }

    public final Element2 buildCopyrightSection() {
        Element2 copyright = new LabelGroup("Copyright 2020");
        copyright.addChild(new LocalizedLabel("Example Studio Games Co."));
        copyright.addChild(new LocalizedLabel(""));
        copyright.addChild(new LocalizedLabel("Game characters, Example Studio"));
        copyright.addChild(new LocalizedLabel("and logo are copyrights of Example Studio"));
        copyright.addChild(new LocalizedLabel("Games Co."));
        copyright.addChild(new LocalizedLabel("and are protected by"));
        copyright.addChild(new LocalizedLabel("copyrights and trademark laws."));
        copyright.addChild(new LocalizedLabel(""));
        copyright.addChild(new LocalizedLabel("All rights reserved"));

        Element2 developer = new LabelGroup("Example Studio");

        Element2 support = new LabelGroup("Info and Support");
        support.addChild(new LocalizedLabel("www.examplestudio.example"));
        support.addChild(new LocalizedLabel("support@examplestudio.example"));

        Element2 privacy = buildPrivacySection();
        Element2 disclaimer = buildDisclaimerSection();

        Element2 group = new LabelGroup("");
        group.addChild(copyright);
        group.addChild(new LabelGroup( ""));
        group.addChild(developer);
        group.addChild(new LabelGroup( ""));
        group.addChild(support);
        group.addChild(new LabelGroup( ""));
        group.addChild(privacy);
        group.addChild(new LabelGroup( ""));
        group.addChild(disclaimer);

        return group;
    }

    public final Element2 buildDisclaimerSection() {
        Element2 disclaimer = new LabelGroup("Disclaimer");
        disclaimer.addChild(new LocalizedLabel("This software is provided without"));
        disclaimer.addChild(new LocalizedLabel("warranty of any kind. Developer"));
        disclaimer.addChild(new LocalizedLabel("will not be liable to any damages"));
        disclaimer.addChild(new LocalizedLabel("or loss relating to your use"));
        disclaimer.addChild(new LocalizedLabel("of this software"));
        disclaimer.addChild(new LocalizedLabel("Visit www.examplestudio.example"));
        disclaimer.addChild(new LocalizedLabel("for more details"));
        return disclaimer;
    }

    public final Element2 buildPrivacySection() {
        Element2 policy = new LabelGroup("Privacy Policy");
        policy.addChild(new LocalizedLabel("www.examplestudio.example/privacy"));
        return policy;
    }

    public final Element2 buildCreditsSection() {
        Element2 design = new LabelGroup("Design");
        design.addChild(new LocalizedLabel("Alex Carter"));
        design.addChild(new LocalizedLabel(""));

        Element2 programming = new LabelGroup("Programming");
        programming.addChild(new LocalizedLabel("Sam Porter"));
        programming.addChild(new LocalizedLabel("Jordan Blake"));
        programming.addChild(new LocalizedLabel("Riley Hayes"));
        programming.addChild(new LocalizedLabel("Casey Morgan"));
        programming.addChild(new LocalizedLabel(""));

        Element2 art = new LabelGroup("Art");
        art.addChild(new LocalizedLabel("Taylor Reed"));
        art.addChild(new LocalizedLabel("Morgan Lane"));
        art.addChild(new LocalizedLabel("Jamie Brooks"));
        art.addChild(new LocalizedLabel("Avery Quinn"));
        art.addChild(new LocalizedLabel(""));

        Element2 animation = new LabelGroup("Animation");
        animation.addChild(new LocalizedLabel("Drew Parker"));
        animation.addChild(new LocalizedLabel(""));

        Element2 test = new LabelGroup("Testing");
        test.addChild(new LocalizedLabel("Chris Bennett"));
        test.addChild(new LocalizedLabel("Pat Ellis"));
        test.addChild(new LocalizedLabel("Robin Gray"));

        test.addChild(new LocalizedLabel(""));

        Element2 audio = new LabelGroup("Music & Sounds");
        audio.addChild(new LocalizedLabel("www.zapsplat.com"));
        audio.addChild(new LocalizedLabel("www.soundscrate.com"));
        audio.addChild(new LocalizedLabel("www.opengameart.org"));
        audio.addChild(new LocalizedLabel(""));

        Element2 special = new LabelGroup("Special Thanks to");
        special.addChild(new LocalizedLabel("Artwork By Pixelsmith"));
        special.addChild(new LocalizedLabel("https://pixelsmith.example"));

        special.addChild(new LocalizedLabel(""));

        special.addChild(new LocalizedLabel("libGDX"));
        special.addChild(new LocalizedLabel("Blender"));
        special.addChild(new LocalizedLabel("Audacity"));
        special.addChild(new LocalizedLabel(""));

        // The discipline groups are nested under one CREDITS group, which starts with an
        // empty-titled group.
        Element2 sectionCredits = new LabelGroup("CREDITS");

        sectionCredits.addChild(new LabelGroup( ""));
        sectionCredits.addChild(design);
        sectionCredits.addChild(programming);
        sectionCredits.addChild(art);
        sectionCredits.addChild(animation);
        sectionCredits.addChild(test);
        sectionCredits.addChild(audio);
        sectionCredits.addChild(special);
        return sectionCredits;
    }

    public final boolean isOutsideSafeArea(int x, int y) {
        // True within 5% of any edge; on a 1280x720 screen that means y < 36, y > 684, x < 64 or x
        // > 1216.
        return (y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f)
                || (x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f);
    }

    public final void loadTextStyles() {
        try {
            // The styles are static on the label classes and apply to labels created afterwards; a
            // failure is printed and construction carries on.
            LabelGroup.setStatics(GameController.font1, 30);
            LocalizedLabel.setStatics(GameController.font2, 10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdDownloaded(String text) {

    }

    @Override
    public void onAdDownloadFailed(String link) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode, int currentOperationMode) {
        if (helpOverlay != null) {
            helpOverlay.onButtonDown(keyCode);
            // A press of key 118 acts as a touch at the selected item, so the controller can reach
            // the privacy button.
            if (keyCode == 118 && helpOverlay.getSelected() != null) {
                onTouchDown(0, (int) helpOverlay.getSelected().getSelectX(), (int) helpOverlay.getSelected().getSelectY());
            }
        }
        // Key 114 doubles the speed on each press (1, 2, 4), 115 reverses and doubles it (1
        // becomes -2, so the offset grows and the list runs back), and 101 leaves at once; onKeyUp
        // sets the speed back to 1 for the first two.
        if (keyCode == 114) {
            scrollSpeed *= 2;
        } else if (keyCode == 115) {
            scrollSpeed = -scrollSpeed * 2;

        } else if (keyCode == 101) {
            goToMainMenu();
        }
    }

    @Override
    public void advance() {
        // Frees this screen's own resources, then the shared static ones, and the music track only
        // when screenState is 506.
        releaseResources();
        StaticResourceReleaser.releaseAll();
        if (CreditsScreen.screenState == 506) {
            MusicManager.releaseTrack();
        }
    }

    @Override
    public void releaseResources() {
        // The flag is set for the duration of the release and cleared at the end, so it only stops
        // a nested call made while this method runs.
        if (isDisposed) {
            return;
        }

        isDisposed = true;

        if (creditsRoot != null) {
            creditsRoot.dispose();
        }
        creditsRoot = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (privacyButton != null) {
            privacyButton.dispose2();
        }
        privacyButton = null;

        if (touchPoint != null) {
            touchPoint.dispose();
        }
        touchPoint = null;

        if (inertiaTimer != null) {
            inertiaTimer.resetFlag();
        }
        inertiaTimer = null;

        isDisposed = false;
    }

    @Override
    public void onKeyUp(int keyCode, int currentOperationMode) {
        if (helpOverlay != null) {
            helpOverlay.onButtonUp(keyCode);
            if (keyCode == 118 && helpOverlay.getSelected() != null) {
                onTouchUp(0, (int) helpOverlay.getSelected().getSelectX(), (int) helpOverlay.getSelected().getSelectY());
            }
        }
        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1;
        }
    }
}
