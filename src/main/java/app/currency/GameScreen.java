/*
 * Hosts a game view that routes input, updates and drawing to whichever GameScreenBase is current,
 * while a Selector tracks a highlighted scene entity and a TutorialFinger overlay, when present,
 * takes over touches and most keys. The constructor loads configs, sounds and pools, calls the
 * subclass initGame, then setupScreen, which loads baseScreen and makes it current, so initGame
 * must leave baseScreen set. Each update fills the selector once from the level's entities, then
 * every frame moves the selection to watched named objects as they come onto the screen, and runs
 * the current screen and the subclass updateScene. Shared static panels and a single tracked
 * pointer in touchId persist across calls, while releaseResources and advance dispose owned
 * screens and unload sounds.
 */
package app.currency;

import app.action.Action2;
import app.camera.CameraManager;
import cinematic.Cinematic;
import app.common.MusicTrack;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.debug.DebugManager;
import app.debug.SelectionTool;
import app.entities.ActionButton;
import app.entities.InteractiveEntity;
import app.entities.ShopScroller;
import app.game.GadgetManager;
import app.scene.GameScreenBase;
import app.scene.MenuScreen;
import app.screens3.GameplayScreen;
import app.store.BuildQueue;
import app.store.GunWeapon;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.StaticResourceReleaser;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

public abstract class GameScreen extends GameView {
    /**
     * Shared across all instances; the constructor assigns a new hudPanel on every construction,
     * and releaseStatics disposes it together with sceneRenderer.
     */
    public static ConvertorScreen hudPanel = null;
    public static RankUpController rankRewardScreen = null;
    public static GameScreen3 sceneRenderer = null;
    public static LevelClearScreen popupMenu = null;
    /**
     * When non-null, overlayScreen receives touches itself, filters keys, and suspends the
     * on-screen selection tracking in update.
     */
    public static TutorialFinger overlayScreen = null;
    /**
     * Set when the tracked pointer has dragged more than 5 pixels vertically from where it went
     * down; cleared on each accepted touch-down and touch-up.
     */
    public static boolean touchMoved = false;
    /**
     * The static and dynamic lists come in parallel triples: the names lists hold entity names to
     * look up, and update appends an object and its on-screen flag together, so index i of objects
     * and states refers to the same entity.
     */
    public ObjectList staticNames = new ObjectList();
    public ObjectList staticObjects = new ObjectList();
    public ObjectList staticStates = new ObjectList();
    public ObjectList dynamicNames = new ObjectList();
    public ObjectList dynamicObjects = new ObjectList();
    public ObjectList dynamicStates = new ObjectList();
    /**
     * Guards releaseResources against re-entry while disposal is in progress.
     */
    public boolean deallocating = false;
    public GameScreenBase transitionScreen;
    public Action2[] actionList;

    public RewardClaimPanel clipRunner;

    /**
     * Set once the first update has filled the selector, so that setup runs only once per
     * instance.
     */
    public boolean initialized; // Field to indicate initialization status

    public GameScreenBase baseScreen; // Field to store the base screen

    /**
     * Name of an entity that the first update force-selects when no tutorial overlay is shown.
     */
    public String pendingMap;
    public GameScreenBase currentScreen;
    public String mapName;
    public ShopScroller levelMap;
    /**
     * Names that the first update removes from the selector after adding the level's entities.
     */
    public ObjectList layers = new ObjectList();
    /**
     * Selection taken just before a dynamic object grabbed focus, restored when that object leaves
     * the screen.
     */
    public TimedProgress savedState; // Field to store the saved state
    /**
     * -999 means no pointer is tracked; otherwise it holds the id of the one pointer whose drag
     * and up events are forwarded.
     */
    public int touchId = -999;
    /**
     * Vertical coordinate where the tracked pointer went down, the reference for the 5-pixel drag
     * threshold.
     */
    public int touchStartY;
    public Selector sceneManager;

    /**
     * Called from the constructor before setupScreen, which loads baseScreen, so implementations
     * must assign baseScreen; as Java runs it from the superclass constructor, the subclass's own
     * field initializers have not run yet.
     */
    public abstract void initGame();

    /**
     * Subclass per-frame hook, run in update after the current screen's logic and before build
     * jobs and messages are handled.
     */
    public abstract void updateScene();

    /**
     * Only clears references; unlike releaseStatics it disposes nothing and leaves sceneRenderer
     * and hudPanel in place.
     */
    public static void resetStatics() {
        touchMoved = false;
        rankRewardScreen = null;
        popupMenu = null;
    }

    /**
     * Disposes each shared panel that exists and nulls it, so the next constructor builds fresh
     * rankRewardScreen and popupMenu instances; overlayScreen is left untouched.
     */
    public static void releaseStatics() {
        GameScreen3 renderer = sceneRenderer;
        if (renderer != null) {
            renderer.dispose();
        }
        ConvertorScreen panel = hudPanel;
        if (panel != null) {
            panel.dispose();
        }
        hudPanel = null;
        sceneRenderer = null;
        RankUpController rankController = rankRewardScreen;
        if (rankController != null) {
            rankController.dispose();
        }
        rankRewardScreen = null;
        LevelClearScreen menu = popupMenu;
        if (menu != null) {
            menu.dispose();
        }
        popupMenu = null;
    }

    @Override
    public void onMouseMoved(int i, int i2) {
        // Pointer movement without a press reaches the selector as a tap at that point before the
        // current screen sees it.
        Selector selector = this.sceneManager;
        if (selector != null) {
            selector.onTap(i, i2);
        }
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onMouseMoved(i, i2);
        }
    }

    @Override
    public void onBackPressed() {
        // With no queued events the back key becomes a full tap at a fixed point with -999 as
        // pointer id: touch-down accepts it only when no other pointer is tracked, which leaves
        // touchId at -999, so the matching touch-up goes through; with an overlay both calls go to
        // the tutorial finger instead.
        if (this.pendingEvents.size() <= 0) {
            onTouchDown(-999, 74, 679);
            onTouchUp(-999, 74, 679);
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float f) {
        // Draws the current screen, then the tutorial overlay in world space at the level camera
        // position; the overlay is skipped when no LevelManager instance exists.
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.draw(polygonSpriteBatch);
        } else {
            DebugManager.logInfo("SCREEN IS NULL");
        }
        if (overlayScreen != null && LevelManager.getInstance() != null) {
            overlayScreen.paint(polygonSpriteBatch, LevelManager.getInstance().cameraPosition);
        }
    }

    @Override
    public void renderModels(ModelBatch modelBatch) {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            // The screen's foreground is drawn only when there is no tutorial overlay or the
            // overlay dims the background.
            TutorialFinger tutorialFinger = overlayScreen;
            if (tutorialFinger == null || tutorialFinger.dimBackground) {
                screen.drawForeground(polygonSpriteBatch);
            }
        } else {
            DebugManager.logInfo("SCREEN IS NULL");
        }
        // Failures in the overlay's GUI painting are printed and swallowed so that paintScene
        // still draws the selection.
        try {
            if (overlayScreen != null) {
                overlayScreen.paintOnGUI(polygonSpriteBatch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paintScene(polygonSpriteBatch);
    }

    @Override
    public void onResume() {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onResume();
        }
    }

    public GameScreen(int i) {
        // Order matters: settings and configs are loaded and the selector exists before initGame
        // runs, and setupScreen follows initGame because it needs baseScreen.
        GameSettings.loadingFlag = true;
        Bitmap.resetPackingDefaults();
        this.screenId = i;
        GameplayScreen.loadConfigs();
        this.sceneManager = new Selector();
        // Full sound, animation, gadget and VFX pool setup runs for screens whose id needsPreload
        // accepts, and for id 524.
        if (AnimationNames.needsPreload(i) || i == 524) {
            SoundManager.loadHudSounds();
            SoundManager.loadLoadingSounds();
            SoundManager.loadMainMenuSounds();
            SoundManager.loadWorldSounds();
            SoundManager.loadBulletSounds();
            AnimationIds.loadAll();
            GadgetManager.clearAllState();
            VFX.initVFXPool();
            AdditiveVFX.initAdditiveVFXPool();
            FireVFX.initFireVFXPool();
        }
        // Animation ids are loaded again here for every screen, whether or not the preload block
        // ran.
        AnimationIds.loadAll();
        com.taltavik.newgameproject.LevelManager.initSurvivalModes();
        initGame();
        com.taltavik.newgameproject.LevelManager.selectSurvivalMode(1001);
        CameraManager.init();
        // The camera is locked for every screen except id 524.
        CameraManager.isLocked = i != 524;
        setupScreen();
        SoundManager.loadUiSounds();
        AnimationIds.initPools();
        // Sets the shared level offset that GuiEntity and StaminaBoundsEntity subtract when
        // testing whether their bounds are on screen.
        LevelManager.offset = new Vec3(-2713.0f, -737.0f, 0.0f);
        SelectionTool.getInstance().onDeactivate("");
        // The rank-up and level-clear panels are static, so they are built only the first time and
        // reused by later screens.
        if (rankRewardScreen == null) {
            rankRewardScreen = new RankUpController(2010, null, this);
        }
        if (popupMenu == null) {
            popupMenu = new LevelClearScreen(1001, null, this);
        }
        // A non-empty rankRewardsPending preference opens the rank-up panel at once; setupScreen
        // has already made baseScreen current, and setScreen replaces it without calling its
        // onExit.
        if (!PrefsStore.getString("rankRewardsPending", "").equals("")) {
            setScreen(rankRewardScreen);
        }
        MusicTrack musicTrack = MusicManager.musicTrack;
        // The condition reduces to: no track, or a track whose path is not the menu music file; in
        // either case track 1 is started and then stopTrackAfterFade is called.
        if (musicTrack == null || !(musicTrack == null || musicTrack.getPath().equals("audio/music/menuMusic/menuMusic.ogg"))) {
            MusicManager.playTrackById(1);
            MusicManager.stopTrackAfterFade();
        }
        // A new HUD panel is assigned on every construction, replacing any left by an earlier
        // screen.
        hudPanel = new ConvertorScreen(2009, null, this);
    }

    @Override
    public void onTouchDragged(int i, int i2, int i3) {
        // Only the tracked pointer is forwarded, and nothing is forwarded while a tutorial overlay
        // exists. Example: a touch that went down at y 100 sets touchMoved at y 106 (difference 6)
        // but not at y 105 (difference 5).
        if (overlayScreen == null && this.touchId == i) {
            if (Math.abs(this.touchStartY - i2) > 5) {
                touchMoved = true;
            }
            GameScreenBase screen = this.currentScreen;
            if (screen != null) {
                screen.onTouchDragged(i, i2, i3);
            }
        }
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
        TutorialFinger tutorialFinger = overlayScreen;
        if (tutorialFinger != null) {
            tutorialFinger.handlePress(i, i2, i3);
        } else if (this.touchId == -999) {
            this.touchId = i;
            this.touchStartY = i2;
            touchMoved = false;
            GameScreenBase screen = this.currentScreen;
            if (screen != null) {
                screen.onTouchDown(i, i2, i3);
            }
        }
    }

    @Override
    public void onTouchUp(int i, int i2, int i3) {
        TutorialFinger tutorialFinger = overlayScreen;
        if (tutorialFinger != null) {
            tutorialFinger.handleRelease(i, i2, i3);
        } else if (this.touchId == i) {
            // The upper panel toggle check runs before the screen handles the release and before
            // LevelManager.overlayObject is cleared below, since the check reads that object.
            refreshUpperPanelToggle();
            GameScreenBase screen = this.currentScreen;
            if (screen != null) {
                screen.onTouchUp(i, i2, i3);
            }
            touchMoved = false;
            LevelManager.overlayObject = null;
            // Resetting to -999 lets the next touch-down start a new tracked touch.
            this.touchId = -999;
        }
    }

    @Override
    public void onPause() {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onPause();
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        TutorialFinger tutorialFinger = overlayScreen;
        if (tutorialFinger != null) {
            tutorialFinger.paintFinger(polygonSpriteBatch);
        }
    }

    @Override
    public void update() {
        Selector selector = this.sceneManager;
        // One-time setup on the first update while a selector exists: the level's entities become
        // selectable, the tutorial finger or else pendingMap gets initial focus, and the names in
        // layers are dropped.
        if (selector != null && !this.initialized) {
            selector.addFromList(LevelManager.getInstance().lookupEntities);
            TutorialFinger tutorialFinger = overlayScreen;
            if (tutorialFinger != null) {
                this.sceneManager.forceSelect(tutorialFinger);
            } else {
                String str = this.pendingMap;
                if (str != null) {
                    this.sceneManager.forceSelectByName(str);
                }
            }
            this.sceneManager.removeAllByName(this.layers);
            // Watched objects are recorded only when no overlay is showing at that moment; because
            // initialized is set either way, update does not fill these lists later for this
            // instance.
            if (overlayScreen == null) {
                for (int i = 0; i < this.dynamicNames.size(); i++) {
                    TimedProgress found = this.sceneManager.findByName((String) this.dynamicNames.get(i));
                    if (found != null) {
                        this.dynamicObjects.add(found);
                        // A name with no matching entity is skipped, and each found object is
                        // appended together with its initial on-screen flag to keep the lists
                        // aligned.
                        this.dynamicStates.add(Boolean.valueOf(Selector.isOnScreen(found)));
                    }
                }
                for (int i2 = 0; i2 < this.staticNames.size(); i2++) {
                    TimedProgress found = this.sceneManager.findByName((String) this.staticNames.get(i2));
                    if (found != null) {
                        this.staticObjects.add(found);
                        this.staticStates.add(Boolean.valueOf(Selector.isOnScreen(found)));
                    }
                }
            }
            this.initialized = true;
        }
        // Focus moves on edges only: when a dynamic object comes onto the screen the current
        // selection is saved and the object selected, and when it goes off the saved selection is
        // restored; while a flag already matches the visibility nothing happens, so focus is not
        // grabbed every frame.
        if (overlayScreen == null && this.sceneManager != null && this.dynamicObjects.size() > 0) {
            int i3 = 0;
            while (i3 < this.dynamicObjects.size()) {
                TimedProgress dynamicObject = (TimedProgress) this.dynamicObjects.get(i3);
                Boolean bool = (Boolean) this.dynamicStates.get(i3);
                if (Selector.isOnScreen(dynamicObject) && !bool.booleanValue()) {
                    // removeAt followed by insert at the same index replaces the flag in place
                    // without shifting the parallel lists.
                    this.dynamicStates.removeAt(i3);
                    this.dynamicStates.insert(i3, true);
                    // savedState is a single field, so if a second dynamic object appears before
                    // the first leaves, the saved selection becomes the first object.
                    this.savedState = this.sceneManager.getSelected();
                    this.sceneManager.forceSelect(dynamicObject);
                } else if (!Selector.isOnScreen(dynamicObject) && bool.booleanValue()) {
                    this.dynamicStates.removeAt(i3);
                    this.dynamicStates.insert(i3, false);
                    this.sceneManager.forceSelect(this.savedState);
                }
                i3++;
            }
        }
        // Static objects take focus when they come on screen but, unlike dynamic ones, nothing is
        // restored when they leave; only the flag is reset so they can take focus again on their
        // next appearance.
        if (overlayScreen == null && this.sceneManager != null && this.staticObjects.size() > 0) {
            for (int i4 = 0; i4 < this.staticObjects.size(); i4++) {
                TimedProgress staticObject = (TimedProgress) this.staticObjects.get(i4);
                Boolean bool2 = (Boolean) this.staticStates.get(i4);
                if (Selector.isOnScreen(staticObject) && !bool2.booleanValue()) {
                    this.staticStates.removeAt(i4);
                    this.staticStates.insert(i4, true);
                    this.sceneManager.forceSelect(staticObject);
                } else if (!Selector.isOnScreen(staticObject) && bool2.booleanValue()) {
                    this.staticStates.removeAt(i4);
                    this.staticStates.insert(i4, false);
                }
            }
        }
        Selector activeSelector = this.sceneManager;
        if (activeSelector != null) {
            activeSelector.update();
        }
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.updateLogic();
        }
        updateScene();
        // Runs after the current screen and the subclass have updated, so build jobs finished this
        // frame are completed in the same frame.
        BuildQueue.finishCompleted();
        // The flag is cleared before showing, so each pending report triggers one showNextMessage
        // call.
        if (MessageQueue.hasPendingReport) {
            MessageQueue.hasPendingReport = false;
            MessageQueue.showNextMessage();
        }
        TutorialFinger tutorialFinger2 = overlayScreen;
        if (tutorialFinger2 != null) {
            tutorialFinger2.update();
        }
    }

    @Override
    public void onEntityNamed(int i, String str) {
        // The first argument is dropped; only the name reaches the current screen.
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onEntityNamed(str);
        }
    }

    @Override
    public void onDialogResult(int i, int i2, String[] strArr) {
        // Branches on the dialog id in i and the chosen button in i2; strArr carries entity names
        // or action text for that dialog. Ids 2012 and 2013 need nothing here.
        if (i == 2012) {
            return;
        }
        if (i == 2013) {
            return;
        }
        // 2010 is the id given to rankRewardScreen in the constructor. Button 0 stores the weakest
        // gun as the selected item even when it is null and opens it in the shop only when
        // non-null; button 1 runs the click actions of the ActionButton named by strArr[0].
        if (i == 2010) {
            if (i2 == 0) {
                String weakestGun = ArmoryLoadout.getWeakestGun();
                ItemAssets.setSelectedItemId(weakestGun);
                if (weakestGun != null) {
                    ShopManager.openItem(weakestGun);
                }
            } else if (i2 == 1) {
                ((ActionButton) LevelManager.namedEntities.getByName(strArr[0])).runClickActions();
            }
        } else if (i == 2005) {
            // Button 0 advances the tutorial and performs the actions parsed from strArr[1]
            // against the entity named strArr[0]; any other button makes the tutorial reload its
            // current step.
            if (i2 == 0) {
                TutorialFinger tutorialFinger = overlayScreen;
                if (tutorialFinger != null) {
                    tutorialFinger.forceNextStep();
                }
                InteractiveEntity interactiveEntity = (InteractiveEntity) LevelManager.namedEntities.getByName(strArr[0]);
                Action2[] actions = GeometryUtil.parseActions(strArr[1], interactiveEntity);
                for (Action2 action : actions) {
                    action.perform(LevelManager.getInstance(), interactiveEntity);
                }
            } else {
                TutorialFinger tutorialFinger2 = overlayScreen;
                if (tutorialFinger2 != null) {
                    tutorialFinger2.reloadCurrentStep();
                }
            }
        } else if (i == 2007) {
            // strArr[1] names an entity that gets a tap if it exists; unless button 1 was chosen,
            // getBaseCost is called for strArr[0] with 100 and a final argument of 1 here and 0 in
            // the 2008 branch.
            InteractiveEntity interactiveEntity = (InteractiveEntity) LevelManager.namedEntities.getByName(strArr[1]);
            if (interactiveEntity != null) {
                interactiveEntity.onTap();
            }
            if (i2 != 1) {
                PurchaseHelper.getBaseCost(strArr[0], 100, 1);
            }
        } else if (i == 2008) {
            InteractiveEntity interactiveEntity = (InteractiveEntity) LevelManager.namedEntities.getByName(strArr[1]);
            if (interactiveEntity != null) {
                interactiveEntity.onTap();
            }
            if (i2 != 1) {
                PurchaseHelper.getBaseCost(strArr[0], 100, 0);
            }
        } else if (i == 3) {
            // Dialog 3 closes by moving on to the next queued message.
            MessageQueue.showNextMessage();
        } else if (i == 2017) {
            // Requires sceneRenderer to be set, since it is dereferenced without a check.
            sceneRenderer.controller.onPurchaseResult(i2, i);
        }
    }

    /**
     * Performs the toggleButtons action on the upper panel toggle after a touch ends, but only
     * while baseScreen is current and the object under the touch has a map path without "Setting"
     * and is not the toggle itself; with no overlayObject the toggle fires whenever baseScreen is
     * current.
     */
    public final void refreshUpperPanelToggle() {
        if (LevelManager.getInstance() != null && LevelManager.namedEntities != null) {
            GameEntity gameEntity = LevelManager.overlayObject;
            if (gameEntity != null) {
                String str = gameEntity.entityMapInfo.mapPath;
                if (str == null || str.contains("Setting") || LevelManager.overlayObject.name.equals("upperPanel_GUI_ButtonToggle.012")) {
                    return;
                }
            }
            // baseScreen must be non-null here, since equals is called on it directly.
            if (this.baseScreen.equals(this.currentScreen)) {
                Action2.create("toggleButtons", "upperPanel_GUI_ButtonToggle.012", null).perform(LevelManager.getInstance(), null);
            }
        }
    }

    /**
     * Loads baseScreen, then runs the onBaseReady hook and the map's named actions, in that order.
     */
    public void reloadScreen() {
        this.baseScreen.load();
        onBaseReady();
        applyMapDefaults();
    }

    /**
     * Called by the constructor: reload, run the onEnterScreen hook, and make baseScreen current.
     */
    public void setupScreen() {
        reloadScreen();
        onEnterScreen();
        switchToBaseScreen();
    }

    /**
     * Runs the actions named for this screen's id against the given entity, only while a screen is
     * current.
     */
    public void runScreenActions(InteractiveEntity interactiveEntity) {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            String actionName = ((AnimationNames.Lookup) null).getActionName(this.screenId);
            for (Action2 action : GeometryUtil.parseActions(actionName, interactiveEntity)) {
                action.perform(LevelManager.getInstance(), interactiveEntity);
            }
        }
    }

    public void onEnterScreen() {
    }

    /**
     * The selection highlight is drawn only when no events are queued.
     */
    public void paintScene(PolygonSpriteBatch polygonSpriteBatch) {
        if (this.pendingEvents.size() == 0) {
            Selector selector = this.sceneManager;
            if (selector != null) {
                selector.paintSelection(polygonSpriteBatch);
            }
        }
    }

    /**
     * Each name is looked up as a Cinematic and unknown names are skipped; with no entity the
     * cinematic is activated, otherwise started with the entity's name as trigger. An exception
     * from one cinematic is logged and the loop goes on with the next name.
     */
    public void applyNamedActions(String[] strArr, InteractiveEntity interactiveEntity) {
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                Cinematic cinematic = (Cinematic) LevelManager.namedEntities.getByName(strArr[i]);
                if (cinematic != null) {
                    try {
                        if (interactiveEntity == null) {
                            cinematic.activate();
                        } else {
                            cinematic.startWithTrigger(interactiveEntity.name);
                        }
                    } catch (Exception e) {
                        DebugManager.logInfo("Ignore may be in other map");
                    }
                }
            }
        }
    }

    /**
     * Activates the cinematics listed for this screen id with no trigger entity.
     */
    public void applyMapDefaults() {
        applyNamedActions(((AnimationNames.Lookup) null).getNamedActions(this.screenId), null);
    }

    /**
     * Calls onExit on the screen being left, then onEnter on baseScreen.
     */
    public void switchToBaseScreen() {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onExit();
        }
        // Unlike setScreen, this does not set game.
        this.currentScreen = this.baseScreen;
        this.currentScreen.onEnter();
    }

    /**
     * Does not call onExit on the previous screen; the game back-reference is set before onEnter
     * so the screen can reach this view there.
     */
    public void setScreen(GameScreenBase screen) {
        this.currentScreen = screen;
        screen.game = this;
        screen.onEnter();
    }

    public void onBaseReady() {
    }

    /**
     * Tears the view down: owned objects are disposed through releaseResources, static resources
     * released, remaining screens told of a visibility change, and all sounds stopped and
     * unloaded. Music is suspended and reset only when quitting or for screen ids 500 and 506, so
     * other transitions keep the track playing. Item assets are then released, weapons and static
     * group two set up again, and sounds stopped once more at the end.
     */
    @Override
    public void advance() {
        AnimationIds.resetCurrencyIcons();
        releaseResources();
        StaticResourceReleaser.releaseAll();
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onVisibilityChanged(true);
        }
        GameScreenBase transition = this.transitionScreen;
        if (transition != null) {
            transition.onVisibilityChanged(true);
            this.transitionScreen = null;
        }
        SoundManager.stopAll();
        SoundManager.unloadAll();
        if (MenuScreen.quitting || getScreenId() == 500 || getScreenId() == 506) {
            MusicManager.suspendTrack();
            MusicManager.resetState();
        }
        ItemAssets.releaseAll();
        GunWeapon.initWeapons();
        StaticInitializer.initStaticsGroupTwo();
        SoundManager.stopAll();
    }

    @Override
    public void releaseResources() {
        // The deallocating flag makes a nested call during disposal return at once. Each owned
        // object is disposed and its field nulled; if a dispose call throws, the flag stays set
        // and later calls do nothing.
        if (!this.deallocating) {
            this.deallocating = true;
            GameScreenBase screen = this.currentScreen;
            if (screen != null) {
                screen.dispose();
            }
            this.currentScreen = null;
            GameScreenBase base = this.baseScreen;
            if (base != null) {
                base.dispose();
            }
            this.baseScreen = null;
            ShopScroller scroller = this.levelMap;
            if (scroller != null) {
                scroller.dispose();
            }
            this.levelMap = null;
            this.actionList = null;
            Selector selector = this.sceneManager;
            if (selector != null) {
                selector.dispose();
            }
            this.sceneManager = null;
            GameScreenBase transition = this.transitionScreen;
            if (transition != null) {
                transition.dispose();
            }
            this.transitionScreen = null;
            RewardClaimPanel panel = this.clipRunner;
            if (panel != null) {
                // The reward panel is released through _deallocateClass rather than dispose.
                panel._deallocateClass();
            }
            this.clipRunner = null;
            this.deallocating = false;
        }
    }

    @Override
    public void onScrollEvent(int i, int i2) {
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onScrollEvent(i, i2);
        }
    }

    @Override
    public void onKeyDown(int i, int i2) {
        // While an overlay exists only key 118 reaches the selector and the current screen gets no
        // key-downs; otherwise the selector sees the key first, then the screen.
        Selector selector = this.sceneManager;
        if (selector != null) {
            if (overlayScreen != null) {
                if (i == 118) {
                    selector.onButtonDown(i);
                }
                return;
            } else {
                selector.onButtonDown(i);
            }
        }
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onKeyDown(i);
        }
    }

    @Override
    public void onKeyUp(int i, int i2) {
        Selector selector = this.sceneManager;
        if (selector != null) {
            // With an overlay, keys 117, 116 and 114 put focus back on the tutorial finger, 118
            // goes to the selector as a release, and every other key is dropped; the current
            // screen receives key-ups only when there is no overlay.
            TutorialFinger tutorialFinger = overlayScreen;
            if (tutorialFinger != null) {
                if (i == 117) {
                    selector.forceSelect(tutorialFinger);
                    return;
                } else if (i == 116) {
                    selector.forceSelect(tutorialFinger);
                    return;
                } else if (i == 116) {
                    selector.forceSelect(tutorialFinger);
                    return;
                } else if (i == 114) {
                    selector.forceSelect(tutorialFinger);
                    return;
                } else if (i == 118) {
                    selector.onButtonUp(i);
                    return;
                } else {
                    return;
                }
            } else {
                selector.onButtonUp(i);
            }
        }
        GameScreenBase screen = this.currentScreen;
        if (screen != null) {
            screen.onKeyUp(i);
        }
    }

    public int getScreenId() {
        return screenId;
    }
}
