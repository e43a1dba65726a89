/*
 * Runs the "save me" overlay: a Spine skeleton with coin, ad and back buttons and a countdown
 * timer, drawn over the gameplay frame. onPause prepares each showing: it picks the idle variant
 * from saveCost and adReady, builds the Selector used for key navigation and logs an impression.
 * onEnter then advances the animations on each call. A tap only starts a button animation; the
 * action itself runs in onAnimationComplete when that animation ends, and a back choice is
 * deferred through backRequested to the next onEnter. A paid save, onChoice and onHide all end in
 * returnToGame, which revives enemies, adds a life and leaves the screen.
 */
package app.screens2;

import app.common.KeyValueMap;
import animation.entity.SkeletonAsset;
import app.booster.BoosterManager;
import collision.SkeletonCollider;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.currency.ScreenLifecycle;
import app.currency.TimedProgress;
import app.currency.Selector;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.store.ChoiceListener;
import app.store.PurchaseHelper;
import app.analytics2.Analytics;
import app.screens4.UiAssets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import app.currency.BoundingBoxSelectable;
import com.taltavik.gamemanager.BaseScreen;
import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WarningScreen;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

public class SaveMeScreen extends Screen implements ScreenLifecycle, ChoiceListener {

    public static final int idleAnim = PlatformService2.hashString("idle");

    public static final int idle01Anim = PlatformService2.hashString("idle01");
    public boolean disposed = false;

    /**
     * Shared by every instance and set by configure, but forced false in onPause under debug or
     * ad-free; true selects the plain animations, false the underscore-prefixed reverse ones.
     */
    public static boolean adReady;

    public static int timeoutCounter;
    public static final int adIdleAnim = PlatformService2.hashString("ad_idle");

    public static final int fruitsAnim = PlatformService2.hashString("fruits");
    public static final int videoAnim = PlatformService2.hashString("video");
    public static final int adPressAnim = PlatformService2.hashString("ad_press");
    public static final int saveMeIdleAnim = PlatformService2.hashString("saveMeIdle");
    public static final int backPressAnim = PlatformService2.hashString("backPress");
    public static final int adOutAnim = PlatformService2.hashString("ad_out");


    public static final int reverseBackPressAnim = PlatformService2.hashString("_backPress");
    public static final int reverseFruitsAnim = PlatformService2.hashString("_fruits");
    public static final int reverseIdleAnim = PlatformService2.hashString("_idle");
    public static final int reverseIdle01Anim = PlatformService2.hashString("_idle01");

    /**
     * Only compared with zero, in drawOverlay, where zero swaps the price label for " FREE " when
     * ads are off.
     */
    public static int freeLimit = 8;

    /**
     * Coin price, set by configure; zero selects the ad-only layout (ad_idle, ad_press, ad_out)
     * and hides the price label.
     */
    public static int saveCost = 100;
    public Color savedState;
    /**
     * Looked up as "bone3" in onPause; drawOverlay anchors the price label on its world position
     * and skips the label while it is null.
     */
    public Bone textBone;
    public SkeletonAsset saveMeImage, timerImage;
    public SpineSkeleton saveMeAnim, timerAnim;
    public SkeletonCollider touchOverlay;

    public Slot candySlot;


    /**
     * Gameplay's current screen, captured in onPause; returnToGame goes back to it only when it is
     * a WarningScreen.
     */
    public Screen previousScreen;
    /**
     * Set when a back animation finishes and consumed by the next onEnter, so the screen is left
     * outside the animation callback.
     */
    public boolean backRequested;

    /**
     * touchOverlay is built on the save-me skeleton, so its hit boxes follow that skeleton's
     * attachments; the timer sits at 10% of screen height below the centred panel.
     */
    public SaveMeScreen(int id, BaseScreen parent) {
        super(id, parent);

        savedState = Color.GREEN;
        name = "ScreenSaveMe";

        saveMeImage = new SkeletonAsset("Images/GUI/SaveMe", 1.0f);
        timerImage = new SkeletonAsset("Images/GUI/saveMeTimer", 1.0f);

        saveMeAnim = new SpineSkeleton(this, saveMeImage);
        timerAnim = new SpineSkeleton(this, timerImage);
        touchOverlay = new SkeletonCollider(saveMeAnim.skeleton);
        saveMeAnim.setAnimation(saveMeIdleAnim, 1);
        saveMeAnim.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timerAnim.skeleton.setPosition(GameManager.screenWidth / 2, (float) GameManager.screenHeight * .10f);
        timerAnim.setAnimationByName("timer", 1);
        candySlot = saveMeAnim.skeleton.findSlot("candy");
    }

    public static void resetStatics() {
    }

    /**
     * Call before the screen is shown, since onPause reads both values to choose the idle
     * animation and layout.
     */
    public static void configure(int cost, boolean isAd) {
        adReady = isAd;
        saveCost = cost;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // Hiding the screen by any route runs the same revival path as a paid save.
        returnToGame();

    }

    @Override
    public void onEnter() {
        // A back request returns before any update, so the panel is not advanced again once the
        // exit has been triggered.
        if (backRequested) {
            GameplayScreen.getInstance().tryShowAdThenNext();
            backRequested = false;
            return;
        }
        if (transition != null) {
            transition.update();
        }
        timerAnim.update();
        saveMeAnim.update();
        touchOverlay.updatePosition();
        String callType = GameController.bundleNameResponse;
    }

    public void sendAnalytics() {
        try {
            KeyValueMap eventParams_saveMe = new KeyValueMap();
            // The level index is the only parameter; any exception while building or logging the
            // event is caught and logged, so the impression never interrupts onPause.
            eventParams_saveMe.put("level", "" + LevelManager.getCurrentLevel().getLevelIndex());
            Analytics.logEvent("saveMe_impression", eventParams_saveMe, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onAnimationStop(int type, int code) {
        if (transition != null) {
            transition.onTap(type, code);
        }
    }

    @Override
    public void onAnimationComplete(int code) {
        // When the timer animation ends, the offer times out: the selection is cleared and
        // gameplay moves on exactly as it does after back.
        if (code == PlatformService2.hashString("timer")) {
            transition.deselect();
            GameplayScreen.getInstance().tryShowAdThenNext();
        } else if (code == idle01Anim) {
            saveMeAnim.setAnimation(idleAnim, -1);
        } else if (code == reverseIdle01Anim) {
            saveMeAnim.setAnimation(reverseIdleAnim, -1);
        } else if (code == fruitsAnim || code == reverseFruitsAnim) {
            // If payment succeeds, returnToGame has already changed the screen before the idle
            // animation for the current layout is restarted.
            trySaveMe();
            if (saveCost == 0) saveMeAnim.setAnimation(adIdleAnim, 1);
            else if (adReady) saveMeAnim.setAnimation(idle01Anim, 1);
            else saveMeAnim.setAnimation(reverseIdle01Anim, 1);

        } else if (code == videoAnim || code == adPressAnim) {
            showSaveMeAd();


            if (saveCost == 0) saveMeAnim.setAnimation(adIdleAnim, 1);
            else if (adReady) saveMeAnim.setAnimation(idle01Anim, 1);
            else saveMeAnim.setAnimation(reverseIdle01Anim, 1);


        } else if (code == backPressAnim || code == reverseBackPressAnim || code == adOutAnim) {
            // Back animations only raise the flag; onEnter performs the exit.
            transition.deselect();
            backRequested = true;
        }
    }

    public final void showSaveMeAd() {
        GameController.showRewardedAd("saveMeAd", this, "SaveMe");
    }

    public final void trySaveMe() {
        // Example: with 150 coins and a cost of 100, the balance drops to 50 and the player is
        // revived; with 80 coins the purchase is parked in PurchaseHelper with this screen as
        // listener and the insufficient-credits prompt is shown.
        if (GameStats.getCoinCount() >= saveCost) {
            GameStats.setCoinCount(GameStats.getCoinCount() - saveCost);
            returnToGame();

            GameStats.sendCurrencySink("saveMe", saveCost, "" + LevelManager.getCurrentLevel().getLevelIndex());
        } else {
            PurchaseHelper.setPending("saveMe", saveCost, this);
            PurchaseHelper.showInsufficientCredits(0, saveCost, "SaveMe");
        }
    }

    public final void returnToGame() {
        // Undoes the setActive(true) made in onPause.
        PlayerInputMapper.setActive(false);
        ObjectCursor cursor = GameplayScreen.gameWorld.getEnemies().cursor();
        // Every enemy in the game world is re-enabled and its animation state reset before the
        // extra life is granted.
        while (cursor.next()) {
            EnemyEntity eE = (EnemyEntity) cursor.current();
            eE.active = true;
            eE.activate();
            eE.resetAnimState();
        }
        PlayerProgress.addLives(1);

        // Any other previous screen clears the overlay by changing to null.
        if (previousScreen instanceof WarningScreen) {

            GameplayScreen.changeScreen(previousScreen);
        } else {
            GameplayScreen.changeScreen(null);
        }
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void loadAssets() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // The live gameplay frame is drawn underneath; drawOverlay paints the panel on top.
        GameplayScreen.getInstance().drawGameplay(spriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {
        // The y origin is cameraOffsetX - 20 and the height adds 2*(20 - cameraOffsetX), so the
        // alpha-100 black fill overhangs both camera-offset bands by 20 px; with offset 0 and
        // height 1280 it covers -20 to 1300.
        Bitmap.fillRect(spriteBatch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20)*2, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(spriteBatch, saveMeAnim.skeleton);
        SpineSkeleton.drawSkeleton(spriteBatch, timerAnim.skeleton);

        touchOverlay.draw(spriteBatch, Vec3.ZERO);

        if (saveCost != 0) {
            // In the ad layout the price shows except during saveMeIdle, idle01 and backPress; in
            // the no-ad layout it shows except during saveMeIdle, reverseIdle01 and
            // reverseBackPress.
            if (adReady && textBone != null && saveMeAnim.animationId != saveMeIdleAnim && saveMeAnim.animationId != idle01Anim && saveMeAnim.animationId != backPressAnim) {
                UiAssets.gameScreen.drawScaled( spriteBatch, "" + saveCost, textBone.getWorldX() - 10, textBone.getWorldY() - UiAssets.gameScreen.getLineHeight() + 5, 2);
            } else if (!adReady) {

                if (textBone != null) {
                    if (saveMeAnim.animationId != saveMeIdleAnim) {
                        if (saveMeAnim.animationId != reverseIdle01Anim && saveMeAnim.animationId != reverseBackPressAnim) {
                            if (freeLimit == 0) {
                                UiAssets.gameScreen.drawScaled( spriteBatch, " FREE ", textBone.getWorldX() - UiAssets.gameScreen.measureWidth(" FREE ") / 2, textBone.getWorldY() - UiAssets.gameScreen.getLineHeight() / 2, 2);
                            } else if (GameController.isDebugMode) {
                                // Centring uses the width of "100", not the real price text; debug
                                // mode drops the label a full line height instead of half.
                                UiAssets.gameScreen.drawScaled(spriteBatch,  "" + saveCost, textBone.getWorldX() - UiAssets.gameScreen.measureWidth("100") / 2.0f, textBone.getWorldY() - UiAssets.gameScreen.getLineHeight(), 2);
                            } else {
                                UiAssets.gameScreen.drawScaled(spriteBatch, "" + saveCost, textBone.getWorldX() - UiAssets.gameScreen.measureWidth("100") / 2, textBone.getWorldY() - UiAssets.gameScreen.getLineHeight() / 2, 2);
                            }
                        }
                    }
                }
            }
        }
        if (transition != null) {
            transition.paintSelection(spriteBatch);
        }
        touchOverlay.draw(spriteBatch, Vec3.ZERO);
        // The icon starts 1.5 icon widths from the right edge, and the coin count is right-aligned
        // to end 5 px left of it.
        Bitmap.drawBitmap(spriteBatch, BoosterManager.coinIcon, GameManager.screenWidth - 1.5f * BoosterManager.coinIcon.getWidth(), GameGDX.cameraOffsetX + BoosterManager.coinIcon.getHeight() / 2f);
        GameController.font2.drawScaled(spriteBatch, "" + GameStats.getCoinCount(), GameManager.screenWidth - GameController.font2.measureWidth("" + GameStats.getCoinCount()) - 1.5f * BoosterManager.coinIcon.getWidth() - 5, GameGDX.cameraOffsetX + (GameController.font2.getLineHeight() / 7f + BoosterManager.coinIcon.getHeight() / 2f), 1f);
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (transition != null) {
            transition.onButtonDown(keyCode);
            // Key 118 with a selection replays a tap at the selected box's select point, so key
            // activation goes through the same hit-test as touch.
            if (keyCode == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        if (transition != null) {
            transition.onButtonUp(keyCode);
            if (keyCode == 118 && transition.getSelected() != null ) {
                // Forwards to onPointerDrag, which does nothing on this screen.
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        String name = touchOverlay.getAttachmentAt(x, y);
        // Names other than these three are ignored; each branch only starts an animation whose
        // completion performs the action.
        if (name.equals("freeAd")) {
            if (saveCost == 0) saveMeAnim.setAnimation(adPressAnim, 1);
            else saveMeAnim.setAnimation(videoAnim, 1);
        } else if (name.equals("cost")) {
            saveMeAnim.setAnimation(reverseFruitsAnim, 1);
        } else if (name.equals("back")) {
            if (saveCost == 0) saveMeAnim.setAnimation(adOutAnim, 1);
            else if (adReady) saveMeAnim.setAnimation(backPressAnim, 1);
            else saveMeAnim.setAnimation(reverseBackPressAnim, 1);
        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int cmd, int i1, String[] params) {

    }

    @Override
    public void dispose() {
        // Cleared before the guard so it resets even when the guard returns early.
        timeoutCounter = 0;
        if (disposed) return;
        disposed = true;
        timeoutCounter = 0;
        if (saveMeImage != null) saveMeImage.dispose();
        saveMeImage = null;
        if (timerImage != null) timerImage.dispose();
        timerImage = null;
        if (touchOverlay != null) touchOverlay.dispose();
        touchOverlay = null;
        if (saveMeAnim != null) saveMeAnim.dispose();
        saveMeAnim = null;
        if (timerAnim != null) timerAnim.dispose();
        timerAnim = null;
        textBone = null;
        savedState = null;
        super.dispose();

        // Clearing the flag at the end means the guard only stops nested calls made during
        // teardown; a later call finds the fields null and skips their dispose calls.
        disposed = false;
    }

    @Override
    public void onChoice(String btnName) {
        GameController.showSaveMeAd();
        returnToGame();
    }

    @Override
    public void onPause() {
        // Runs on each showing; it sets up state that onEnter, drawOverlay and returnToGame depend
        // on.
        previousScreen = GameplayScreen.currentScreen;
        PlayerInputMapper.setActive(true);
        textBone = saveMeAnim.skeleton.findBone("bone3");
        SoundManager.stopAll();

        // In debug mode or when isAdFree is set, the ad path is switched off, so the
        // screen takes the reverse-animation branches throughout.
        if (GameController.isDebugMode || GameController.isAdFree)
            adReady = false;
        try {
            // A failure to reset the pose is printed and ignored so the rest of the setup still
            // runs.
            saveMeAnim.skeleton.setToSetupPose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Restarting the timer gives every showing the full countdown.
        timerAnim.setAnimationByName("timer", 1);
        if (saveCost == 0) saveMeAnim.setAnimation(adIdleAnim, -1);
        else if (adReady) saveMeAnim.setAnimation(idleAnim, -1);
        else saveMeAnim.setAnimation(reverseIdleAnim, -1);
        // The skeleton pose and collider boxes are updated before the Selector copies its boxes
        // from touchOverlay.
        saveMeAnim.update();
        saveMeAnim.update();
        touchOverlay.updatePosition();
        touchOverlay.updatePosition();
        savedState = new Color(Color.GREEN);
        String callType = GameController.bundleNameResponse;

        // A fresh Selector is built each showing, so no selection carries over from an earlier
        // showing.
        transition = new Selector();
        transition.addLockedBoxes(touchOverlay);
        // In debug mode the ad button is removed, back gets order 50, and cost is preselected for
        // key navigation.
        if (GameController.isDebugMode) {

            transition.removeByName("freeAd");
            TimedProgress box = transition.findByName("back");
            if (box != null) {
                ((BoundingBoxSelectable) box).setOrder(50);
            }
            transition.forceSelectByName("cost");
        }
        // Logged last, once per showing, after the layout is ready.
        sendAnalytics();
    }
}
