/*
 * Shows a vertically scrolling map of level nodes over stacked background images, with a credits
 * button, an optional leaderboard button and, in debug builds, a save-progress button and popup.
 * The constructor loads level data and assets, lays out one position per level 300 units apart
 * below scrollAnchor, then resetScroll brings the last unlocked level into view before
 * createLevelButtons builds the nodes on those positions. Touch handlers turn drags into
 * scrollVelocity, which applyScroll moves into scrollAnchor and every level position, while
 * dragging the scrollbar thumb maps its Y onto the anchor through clampScroll. Taps reach the
 * popup, overlay or IAP popup before the level nodes.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelSelectButton;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.StaticResourceReleaser;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScreenPosition;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import animation.entity.SkeletonAsset;
import app.analytics2.Analytics;
import iap2.IapManager;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.Selector;
import app.common.SkeletonListener;
import app.debug.DebugOverlay;
import app.common.KeyValueMap;
import R.AbTestConfig;
import R.LeaderboardScreen;
import app.common.PrefsStore;
import R.GameConfig;
import app.screens2.LoadingScreen;
import app.store.ChoiceListener;
import iap.DynamicIapManager;
import iap.IapPopup;

public class LevelSelectScreen extends BaseScreen implements SkeletonListener, Selector, ChoiceListener {

    /**
     * Overwritten in the constructor with LevelManager.getLevelCount(), so 220 only holds before
     * the first screen is built.
     */
    public static int unlockedLevels = 220;
    public static int levelCount;

    /**
     * Static, so an overlay set here is shared by every instance; while it is set, draw shows it
     * in place of the save button and update and taps go to it.
     */
    public static Screen activeOverlay;
    public final GameSprite creditsButton;
    /**
     * Also checked in rejects, where a sprite with this id opens view 510.
     */
    public final int leaderboardButtonId = 999;
    public LevelSelectButton saveButton;
    public SaveYourProgressPopUp saveProgressPopup;
    public ObjectList backgrounds;
    public SpriteFont previousScreen;
    /**
     * Sum of absolute scroll velocities since the tracked pointer went down; above 10 the release
     * counts as a scroll, not a level tap.
     */
    public int dragDistance;
    public Bitmap comingSoonImage;
    public LevelNode[] levelButtons;
    public LevelSelectButton leaderboardButton;
    public boolean inputLocked;
    public boolean exitRequested;
    /**
     * -999 means no pointer is tracked; the first pointer down claims it and its release frees it
     * again.
     */
    public int touchId = -999;

    public float scrollVelocity = 0.0f;
    /**
     * Sixteen horizontal offsets from screen centre, cycled by level index: level 17 uses index 1,
     * so it sits 80 right of centre.
     */
    public float[] xOffsets = {0.0f, 80.0f, 100.0f, -60.0f, 60.0f, 150.0f, 180.0f, 180.0f, 80.0f, -20.0f, 20.0f, 60.0f, 0, -20.0f, 40.0f, 20};
    public Vec3 scrollAnchor;
    /**
     * Y of the end marker at build time, normally far below zero; clampScroll uses its absolute
     * value as the full scroll range.
     */
    public float maxScroll;
    /**
     * How many extra background strips draw stacks below the first so the backgrounds cover the
     * whole level column.
     */
    public int extraBackgroundCount;
    /**
     * Weight passed to GeometryUtil.lerp each applyScroll to pull scrollVelocity toward zero.
     */
    public float friction = 0.10f;
    /**
     * The scrollbar thumb stays at 95% of screen width; only scrollbarY moves, between 150 and
     * screenHeight - 150.
     */
    public float scrollbarX = GameManager.screenWidth * 0.95f;
    public float scrollbarY;
    public Vec3[] levelPositions;
    public Vec3 lastLevelPos;
    /**
     * True from the moment a drag passes over the scrollbar thumb until the next pointer up; while
     * set, the thumb drives scrolling instead of momentum.
     */
    public boolean dragging;
    public int lastTouchY;

    public LevelSelectScreen() {
        super("ViewLevelSelect");
        PrefsStore.flushAndClear();
        screenId = 505;
        GameSettings.setActive(true);

        unlockedLevels = LevelManager.getLevelCount();
        PlayerPurchases.loadPurchases();
        SoundManager.loadUiSounds();
        LevelManager.loadLevelStarInfo();
        AnimationIds.loadLevelAssets();
        AnimationIds.loadMenuAssets();

        // levelCount sizes levelPositions and levelButtons; at least one level is needed, because
        // the end marker is copied from the last position.
        levelCount = unlockedLevels;
        if (GameController.isDebugBuild()) {
            if (GameController.cloudSyncBtnLvlSelect == null) {
                GameController.cloudSyncBtnLvlSelect = new ScreenPosition("180,1152+offset");
            }
            // Popup and save button exist only in debug builds; the rest of the class checks them
            // for null.
            this.saveProgressPopup = new SaveYourProgressPopUp(12345, this, "saveYourProgress", null);
            SkeletonAsset da2 = new SkeletonAsset("Images/GUI/buttons_skeleton/", 1.0f);
            String[] animNames = new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            this.saveButton = LevelSelectButton.create(5001, da2, GameController.cloudSyncBtnLvlSelect.getX(), GameController.cloudSyncBtnLvlSelect.getY(), animNames, this);
            SaveYourProgressPopUp.trackSaveProgressImpression();
        }
        backgrounds = new ObjectList();
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg4.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg1.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg2.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg3.png"));
        PlatformService2.logMemoryStats();
        previousScreen = GameController.font1;
        Bitmap[] creditsBitmaps = new Bitmap[2];
        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        creditsBitmaps[0] = creditsBitmap;
        int creditsX = creditsBitmap.getWidth() / 2;
        // Centres the credits button half its size in from the left edge and from screenHeight,
        // also moved by GameGDX.cameraOffsetX.
        int creditsY = (int) (GameManager.screenHeight - creditsBitmap.getHeight() / 2 - GameGDX.cameraOffsetX);
        creditsBitmaps[1] = new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png");
        creditsButton = GameSprite.createAnimation(111, creditsX, creditsY, creditsBitmaps);

        LoadingScreen.clearVsInfo();
        LeaderboardScreen.setPendingTab(-1);
        // The leaderboard button appears only when remote config enables it and the last unlocked
        // level is past the configured threshold.
        if (GameConfig.getBoolean("showLeaderboardAtLevelSelect") && LevelManager.getLastLevelUnlocked() > GameConfig.getInt("leaderboardLevelThreshold")) {
            AnimationIds.loadLeaderboardAssets();
            Vec3 leaderboardButtonPos = GameConfig.getPoint("leaderboardPosLevelSelect");
            leaderboardButton = LevelSelectButton.createWithScene(leaderboardButtonId, new SpineSkeleton(this, AnimationIds.leaderboardSkeleton), leaderboardButtonPos.coordX, leaderboardButtonPos.coordY, new String[]{"leadboard", "leadboard", "leadboardPreassed", "leadboardPreassed"}, this);
        }
        if (LevelManager.getLastLevelUnlocked() > GameConfig.getInt("leaderboardLevelThreshold"))
            logActivationEvent();
        // The anchor is level 0's position; every level Y is derived from it, so moving the anchor
        // scrolls the whole map.
        scrollAnchor = new Vec3(GameManager.screenWidth / 2.0f, GameManager.screenHeight - 150);
        scrollbarY = GameManager.screenHeight - 150;

        levelPositions = new Vec3[levelCount];
        for (int a = 0; a < levelPositions.length; a++) {
            int index = a % xOffsets.length;
            // Each level sits 300 below the previous one: with screenHeight 1280 the anchor Y is
            // 1130, level 0 is at 1130, level 1 at 830, level 2 at 530.
            levelPositions[a] = new Vec3(xOffsets[index] + GameManager.screenWidth / 2.0f, scrollAnchor.coordY - 300 * a);
        }
        // The coming-soon marker sits centred 300 below the last level.
        lastLevelPos = new Vec3(levelPositions[levelPositions.length - 1]);
        lastLevelPos.coordX = GameManager.screenWidth / 2.0f;
        lastLevelPos.coordY -= 300;

        comingSoonImage = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");

        maxScroll = lastLevelPos.coordY;
        float totalHeight = totalBackgroundHeight();
        // Example: maxScroll -64870 and backgrounds totalling 4000 high give ceil(16.2) = 17 extra
        // strips.
        extraBackgroundCount = (int) Math.ceil(Math.abs(maxScroll / totalHeight));
        // Must follow the layout above, since it reads levelPositions and lastLevelPos; the
        // buttons are built afterwards so they get the scrolled positions.
        resetScroll();
        createLevelButtons();

        IapManager.restorePendingPurchases();
    }

    /**
     * Logs an activation analytics event with the A/B experiment and variant, only when the
     * experiment name contains "leaderboard"; failures are printed and swallowed so the screen
     * still opens.
     */
    private void logActivationEvent() {
        if (AbTestConfig.getExperimentName().contains("leaderboard")) {
            try {
                KeyValueMap params = new KeyValueMap();
                params.put("experiment", AbTestConfig.getExperimentName());
                params.put("variant", AbTestConfig.getVariant());
                Analytics.logEvent("activateEvent", params, false);
                DebugOverlay.showMessage("activateEvent|exp = " + AbTestConfig.getExperimentName() + " variant = " + AbTestConfig.getVariant(), 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugOverlay.showMessage("Activation Event not fired since exp name not received from server", 8000);
        }
    }

    @Override
    public void onBackPressed() {
        // Popup gets priority — let it consume the back press first.
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.onLeave();
            return;
        }
        // A showing dynamic IAP popup is closed by passing it a touch at (0, 0); otherwise a quit
        // dialog with id 123 opens, and onDialogResult handles the answer.
        if (DynamicIapManager.activeProducts.size() != 0 && ((IapPopup) DynamicIapManager.activeProducts.get(0)).getProduct().state == DynamicIAPProduct.State.SHOWING) {
            ((IapPopup) DynamicIapManager.activeProducts.get(0)).onTouchDown(0, 0);
        } else {
            PlatformService2.createDialogWithFlags(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
        }
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void renderModels(ModelBatch modelBatch) {

    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // The first strip starts at the anchor and the loop draws extraBackgroundCount + 1 more,
        // each one totalBackgroundHeight lower, all centred on the width of the first background.
        drawBackgroundStrip(spriteBatch, GameManager.screenWidth / 2.0f - ((Bitmap) backgrounds.get(0)).getWidth() / 2.0f, scrollAnchor.coordY);
        for (int a = 0; a < extraBackgroundCount + 1; a++) {
            drawBackgroundStrip(spriteBatch, GameManager.screenWidth / 2.0f - ((Bitmap) backgrounds.get(0)).getWidth() / 2.0f, scrollAnchor.coordY - totalBackgroundHeight() * a - totalBackgroundHeight());
        }

        // The coming-soon image is centred on lastLevelPos, so it scrolls with the levels.
        Bitmap.drawBitmap(spriteBatch, comingSoonImage, lastLevelPos.coordX - comingSoonImage.getWidth() / 2.0f, lastLevelPos.coordY - comingSoonImage.getHeight() / 2.0f);
        if (levelButtons != null) {
            for (int a = 0; a < levelCount; a++) {
                // Only unlocked level nodes are drawn.
                if (levelButtons[a] != null && levelButtons[a].unlocked) {
                    levelButtons[a].render(spriteBatch);
                }
            }
        }
        if (dragging) {
            float scrollbarBottom = GameManager.screenHeight - 150.0f;
            // Turns the thumb position into a level number: with screenHeight 1280 the range is
            // 1130 to 150, so a thumb at 640 gives 220 * 490 / 980 = 110; the floor of 1 covers
            // the top end.
            int value = (int) Math.max(1.0f, levelCount * ((scrollbarBottom - scrollbarY) / (scrollbarBottom - 150.0f)));
            GameController.font1.drawAt("" + value, spriteBatch, scrollbarX - GameController.font1.measureWidth("" + value) + 10.0f, scrollbarY - GameController.font1.getLineHeight() * 2.0f - 50.0f);
        }
        // A 10 by 50 yellow thumb centred on scrollbarY, opaque while dragging and faint (alpha
        // 100) otherwise.
        Bitmap.drawPixel(spriteBatch, scrollbarX, scrollbarY - 25, 10, 50, 255, 255, 0, dragging ? 255 : 100);

        creditsButton.draw(spriteBatch);
        if (leaderboardButton != null) {
            leaderboardButton.draw(spriteBatch);
        }
        if (activeOverlay != null)
            activeOverlay.drawOverlay(spriteBatch);
        else {
            if (saveButton != null)
                saveButton.draw(spriteBatch);
        }
        if (saveProgressPopup != null) {
            saveProgressPopup.drawOverlay(spriteBatch);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        // An open save popup blocks scrolling; only the tracked pointer moves the map.
        if (saveProgressPopup != null && saveProgressPopup.active) return;
        if (touchId == pointer)
            handleDrag(x, y);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (touchId == -999) {
            touchId = pointer;
            lastTouchY = y;
            dragDistance = 0;
        }
        // Pressing credits shows an ad and switches the button to its pressed frame; the matching
        // release in onPointerUp opens view 502.
        if (creditsButton.containsPoint(x, y)) {
            GameController.showSaveMeAd();
            creditsButton.nextFrame();
        } else if (saveProgressPopup != null && saveProgressPopup.active) {
            // The press goes to the popup's onPointerUp, and returning stops it reaching the save
            // button.
            saveProgressPopup.onPointerUp(pointer, x, y);
            return;
        }
        if (saveButton != null)
            saveButton.containsPoint(x, y);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.onPointerDrag(pointer, x, y);
            return;
        }
        // While a dynamic IAP popup is showing, releases do nothing here.
        if (DynamicIapManager.activeProducts.size() != 0 && ((IapPopup) DynamicIapManager.activeProducts.get(0)).getProduct().state == DynamicIAPProduct.State.SHOWING)
            return;

        if (creditsButton.containsPoint(x, y)) {
            creditsButton.nextFrame();
            GameController.resetGameView(502);
        }
        if (inputLocked) {
            return;
        }

        if (activeOverlay != null) {
            activeOverlay.onPointerDrag(pointer, x, y);
            return;
        }

        if (leaderboardButton != null)
            leaderboardButton.containsPoint(x, y);

        // Any release ends a scrollbar drag.
        dragging = false;

        if (touchId == pointer) {
            touchId = -999;
            // A long drag is a scroll, not a tap on a level.
            if (dragDistance > 10)
                return;
        }

        // Stops momentum so the map does not slide away under a tapped level.
        scrollVelocity = 0;
        if (levelButtons != null) {
            for (int a = 0; a < levelButtons.length; a++) {
                // Each unlocked node gets the tap position and checks it against itself.
                if (levelButtons[a].unlocked && levelButtons[a] != null) {
                    levelButtons[a].onTouch(x, y);
                }
            }
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void update() {
        // Runs before the overlay check so momentum keeps moving while an overlay is open.
        applyScroll();
        // Set by onDialogResult when the quit dialog gets YES; the current canvas is detached
        // before its onLeave so nothing else reaches it during the reset.
        if (exitRequested) {
            // Quit confirmed: leave the current screen and reset the game.
            try {
                BaseScreen currentCanvas = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                GameSettings.clearState();
                if (currentCanvas != null)
                    currentCanvas.onLeave();
                GameSettings.setActive(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PlatformService2.resetGame();
        }
        if (activeOverlay != null) {
            activeOverlay.enter();
            return;
        }
        if (saveProgressPopup != null) {
            saveProgressPopup.enter();
        }

        if (saveButton != null)
            saveButton.update();
        applyScroll();
        if (levelButtons != null) {
            for (int a = 0; a < levelButtons.length; a++) {
                if (levelButtons[a] != null)
                    levelButtons[a].update();
            }
        }
        if (leaderboardButton != null)
            leaderboardButton.update();
    }

    @Override
    public void onEntityNamed(int id, String name) {
        if (saveProgressPopup != null) {
            saveProgressPopup.onMessage(name);
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackId, float time, String animName) {
        if (saveProgressPopup != null && saveProgressPopup.active)
            saveProgressPopup.onAnimationEvent(trackId, time, animName);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackId, int animTime) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {

    }

    @Override
    public void onScrollEvent(int x, int y) {

    }

    @Override
    public void onDialogResult(int resultId, int choiceIndex, String[] options) {
        // Id 123 is the quit dialog from onBackPressed; choice 0 is YES. The flag is acted on in
        // the next update.
        if (resultId == 123 && choiceIndex == 0)
            exitRequested = true;
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.onCommand(resultId, choiceIndex, options);
        }
    }

    @Override
    public void onKeyDown(int character, int key) {

    }

    @Override
    public void onKeyUp(int character, int key) {

    }

    @Override
    public boolean accepts(GameSprite sprite) {
        return false;
    }

    @Override
    public boolean rejects(GameSprite sprite) {
        // Selector callback: the save button opens the popup and is the only sprite returned as
        // true.
        if (saveButton != null && sprite.getId() == saveButton.getId()) {
            saveProgressPopup.onPause();
            return true;
        }

        if (sprite.getId() == leaderboardButtonId) {
            GameController.resetGameView(510);
            return false;
        }

        // Sprite ids from GameController.rateMeLevel upward show a coming-soon dialog.
        if (sprite.getId() >= GameController.rateMeLevel) {
            PlatformService2.showOkDialog(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
        }
        return false;
    }

    @Override
    public void onLeave() {
        if (saveProgressPopup != null) saveProgressPopup.releaseAnimPlayer();
        saveProgressPopup = null;
        // Frees bitmaps, assets, level nodes and backgrounds, nulling the fields so draw's null
        // checks skip the released level buttons.
        Bitmap.disposePackages();
        dispose();
        StaticResourceReleaser.releaseAll();
        AnimationIds.releaseLevelAssets();
        AnimationIds.releaseMenuAssets();
        LevelNode.destroyAll();

        if (levelButtons != null) {
            for (int a = 0; a < levelButtons.length; a++) {
                levelButtons[a].release();
            }
        }

        levelButtons = null;
        if (backgrounds != null) {
            for (int a = 0; a < backgrounds.size(); a++) {
                ((Bitmap) backgrounds.get(a)).dispose();
            }
        }
        backgrounds = null;
        if (comingSoonImage != null)
            comingSoonImage.dispose();
        comingSoonImage = null;
    }

    @Override
    public int getMenuState() {
        // Returns -1 while the current canvas has overlays and 1 otherwise.
        ObjectList popups = GameManager.currentCanvas.overlays;
        if (popups != null && popups.size() > 0)
            return -1;
        return 1;
    }

    @Override
    public void onChoice(String choice) {

    }

    @Override
    public int getCurrentScreenId() {
        return 1;
    }

    public void drawBackgroundStrip(PolygonSpriteBatch spriteBatch, float x, float y) {
        for (int a = 0; a < backgrounds.size(); a++) {
            // Bitmap a is drawn its own height times a below y, shifted up by 150.
            Bitmap.drawBitmap(spriteBatch, (Bitmap) backgrounds.get(a), x, y - (float) ((Bitmap) backgrounds.get(a)).getHeight() * a + 150.0f);
        }
    }

    public final float totalBackgroundHeight() {
        float sum = 0;
        for (int a = 0; a < backgrounds.size(); a++) {
            sum += (float) ((Bitmap) backgrounds.get(a)).getHeight();
        }
        return sum;
    }

    public final boolean isOverScrollbar(float x, float y) {
        // The hit box is 50 wide and 100 tall around the thumb, larger than the 10 by 50 drawn
        // thumb, to make it easier to grab.
        return Math.abs(x - scrollbarX) < 25 && Math.abs(y - scrollbarY) < 50;
    }

    /**
     * Handles a move of the tracked pointer: it may start a scrollbar drag, updates scrollVelocity
     * from the Y change since the last event, and adds to dragDistance for the tap test.
     */
    public final void handleDrag(int x, int y) {
        if (isOverScrollbar(x, y))
            dragging = true;

        // Mixes the new movement y - lastTouchY into the velocity with weight 1 during a scrollbar
        // drag and 0.5 for a normal drag, which smooths finger scrolling.
        scrollVelocity = GeometryUtil.lerp(scrollVelocity, y - lastTouchY, dragging ? 1.0f : 0.5f);

        if (dragging) {
            clampScroll();
        }

        lastTouchY = y;
        // Movements with velocity above 100 are not added to dragDistance.
        if (scrollVelocity > 100)
            return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Moves the anchor by scrollVelocity unless that would pass an end, rebuilds every level Y
     * from the anchor and applies friction; during a scrollbar drag only the rebuild and friction
     * run, since clampScroll already set the anchor.
     */
    public final void applyScroll() {
        if (!dragging) {
            // Bound for negative velocity: with screenHeight 1280, level 0 starts at 1130, below
            // 0.9 * 1280 = 1152, so the map cannot move that way at the start. The early return
            // also skips friction, leaving the velocity as is.
            if (scrollVelocity < 0 && levelPositions[0].coordY < GameManager.screenHeight * 0.9f - 0) {
                return;
            }
            // Bound for positive velocity: it stops once the end marker is above Y 200.
            if (scrollVelocity > 0 && lastLevelPos.coordY > 200) {
                return;
            }
            scrollAnchor.setXY(scrollAnchor.coordX, scrollAnchor.coordY + scrollVelocity);
        }

        for (int a = 0; a < levelPositions.length; a++) {
            levelPositions[a].coordY = scrollAnchor.coordY - 300 * a;
        }
        lastLevelPos.coordY = levelPositions[levelPositions.length - 1].coordY - 300;
        scrollVelocity = GeometryUtil.lerp(scrollVelocity, 0, friction);
    }

    /**
     * Moves the thumb by the velocity, clamps it to 150..screenHeight-150 and maps it linearly
     * onto the anchor: the bottom end gives anchor screenHeight-150 (level 0 shown) and the top
     * end adds |maxScroll|, e.g. 1130 + 64870 = 66000, which puts the end marker at 0.
     */
    public final void clampScroll() {
        int top = 150;
        int bottom = GameManager.screenHeight;

        scrollbarY += scrollVelocity;
        if (scrollbarY >= bottom - 150) {
            scrollbarY = bottom - 150;
        }
        if (scrollbarY < top)
            scrollbarY = top;

        // Map the scrollbar position onto the scroll anchor.
        this.scrollAnchor.coordY = (bottom - 150) + (bottom - 150 - scrollbarY) / (float) (bottom - 150 - top) * Math.abs(maxScroll);
    }

    /**
     * Scrolls so the last unlocked level shows near the top and places the thumb to match; the
     * first applyScroll brings the level Y values in line with the anchor.
     */
    public final void resetScroll() {
        applyScroll();
        // Converts the 1-based last unlocked level to an index, clamped to 0 here and to the last
        // position below.
        int lastUnlockedLevel = LevelManager.getLastLevelUnlocked() - 1;
        if (lastUnlockedLevel < 0) {
            lastUnlockedLevel = 0;
        }
        // Raises the anchor by 300 * index, so that level lands where level 0 was: index 5 adds
        // 1500.
        scrollAnchor.coordY += (scrollAnchor.coordY - levelPositions[Math.min(lastUnlockedLevel, levelPositions.length - 1)].coordY);
        applyScroll();

        // Near the end of the list this pulls the map back so the end marker sits at 30% of screen
        // height, dropping the fraction.
        if (lastLevelPos.coordY > GameManager.screenHeight * 0.3f) {
            float diff = (lastLevelPos.coordY - GameManager.screenHeight * 0.3f);
            scrollAnchor.coordY -= (int) diff;
        }

        // The thumb's share of the way from bottom to top matches index / level count: with
        // screenHeight 1280, index 109 of 220 gives 1130 - 980 * 0.495, about 644.
        scrollbarY = (GameManager.screenHeight - 150.0f) - ((GameManager.screenHeight - 150.0f) - 150.0f) * (lastUnlockedLevel * 1.0f / (levelPositions.length));
        if (scrollbarY >= GameManager.screenHeight - 150.0f) {
            scrollbarY = GameManager.screenHeight - 150.0f;
        }
        if (scrollbarY < 150)
            scrollbarY = 150;
    }

    public final void createLevelButtons() {
        levelButtons = new LevelNode[levelCount];
        for (int a = 0; a < levelCount; a++) {
            if (levelPositions[a] == null)
                continue;
            // Nodes are numbered from 1 and built on the already scrolled positions; update runs
            // once so each starts in its current state.
            levelButtons[a] = new LevelNode(a + 1, levelPositions[a]);
            levelButtons[a].update();
        }
    }
}
