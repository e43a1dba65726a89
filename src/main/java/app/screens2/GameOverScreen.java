/*
 * Shows the level-failed result screen. It draws a black backdrop, a centered panel image and two
 * Spine skeletons, and writes the level name, coin and enemy counts and labels at named bones.
 * Taps and keyboard selection are resolved against the bounding-box attachments of mainSkeleton
 * through buttonMenu and the Selector in transition. Most buttons start an animation on
 * mainSkeleton, and onAnimationComplete performs the action for that button once the animation
 * finishes. The static flags resumeRequested and resumeHandled carry a resume request from
 * resumeGame to the next onEnter.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.RechargeScreen;
import com.taltavik.newgameproject.ResultStrings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

import animation.entity.SkeletonAsset;
import app.analytics2.Analytics;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.currency.ScreenLifecycle;
import app.currency.Selector;
import app.debug.DebugManager;
import app.common.KeyValueMap;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;
import app.store.PackManager;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import collision.SkeletonCollider;
import game.collision.CollisionGrid;

public class GameOverScreen extends Screen {
    /**
     * Static, so unloadAssets can clear it without an instance; loadAssets sets it to
     * GameController.font2, and drawOverlay writes every text except the defeated title with it.
     */
    public static SpriteFont font;
    public RechargeScreen rechargeScreen;
    public SkeletonAsset imageLoader;
    public SkeletonCollider buttonMenu;
    public SkeletonCollider victoryButtons;
    public SpineSkeleton mainSkeleton;
    public SpineSkeleton victorySkeleton;
    public Bitmap background;
    /**
     * Static and shared by every instance. While false, the next resumeGame call also runs
     * PlayerProgress.onRankReached; the constructor, loadAssets and onPause set it back to false.
     */
    public static boolean resumeHandled = false;
    /**
     * Set by resumeGame and consumed by onEnter, which starts the resumeOut animation once and
     * then clears it; onPause and onCommand also clear it.
     */
    public static boolean resumeRequested;
    public static boolean restartPending;
    public boolean showLevelStar;


    /**
     * Set by adListener.onHide after the rewarded ad has credited its coins.
     */
    public boolean watchAdsComplete;
    public ScreenLifecycle adListener;
    /**
     * Used as an animation id: onPointerUp plays it on mainSkeleton, and onAnimationComplete
     * recognises it to open the rewarded ad.
     */
    public int watchAdsButtonId = PlatformService2.hashString("watchAdsClick");
    public TipsBox tipText;
    public SpriteFont tipFont;
    /**
     * Multiplies the width and line-height offsets of the scaled labels in drawOverlay; the
     * constructor lowers it to 0.9 when ads are enabled.
     */
    public float uiScale = 1.0f;
    public boolean disposed=false;


    public GameOverScreen(int id, BaseScreen parent) {
        super(id, parent, "ScreenGameOver");
        // Clearing the shared flag lets the first resumeGame after this screen is built call
        // onRankReached again.
        resumeHandled = false;
        rechargeScreen = new RechargeScreen();

        SoundManager.loadGameOverSounds();
        // loadAssets builds mainSkeleton and buttonMenu, so it has to run before the Selector below
        // registers buttonMenu's bounding boxes.
        loadAssets();
        tipFont = GameController.font2;

        tipText = TipsBox.createWithTitle(tipFont, (int) ((GameManager.screenWidth * 0.01f)), (int) (GameManager.screenHeight * 0.9f));
        tipText.title = "Tip : ";

        transition = new Selector();
        // Only buttonMenu's boxes go into the Selector, so keyboard selection never reaches
        // victoryButtons.
        transition.addBoundingBoxes(buttonMenu, true);
        if(!GameController.isAdsDisabled)
            uiScale = 0.9f;
    }

    public static void reset() {
    }

    public static void unloadAssets() {
        font = null;
    }

    @Override
    public void dispose() {
        // The flag makes a second dispose call return early instead of disposing the same
        // resources twice.
        if (disposed)
            return;
        disposed = true;
        if (rechargeScreen != null)
            rechargeScreen.dispose2();
        rechargeScreen = null;
        if (buttonMenu != null) {
            buttonMenu.dispose();
        }
        buttonMenu = null;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (tipText != null) {
            tipText.dispose();
        }
        tipText = null;

        if (imageLoader != null) {
            imageLoader.dispose();
        }
        imageLoader = null;
        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;
        super.dispose();
         disposed = false;
    }

    @Override
    public void loadAssets() {
        resumeHandled = false;
        // The asset loader is reused when it already exists, but both skeletons and buttonMenu are
        // rebuilt on every call.
        if (imageLoader == null) {
            imageLoader = new SkeletonAsset("Images/GUI/GameOverScreen/", 1f);
        }

        mainSkeleton = new SpineSkeleton(this, imageLoader);
        buttonMenu = new SkeletonCollider(mainSkeleton.skeleton);

        mainSkeleton.setAnimationLooped(AnimationNames.GameOverAnim.idle, true);

        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        // Stored in a static field of AnimationIds, which drawOverlay reads to center the panel
        // image.
        AnimationIds.levelClearScreen = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        font = GameController.font2;
        // The skeleton is posed before findBone below, so that victoryBone has world coordinates
        // when victorySkeleton is placed on it.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        Bone victoryBone = mainSkeleton.skeleton.findBone("victoryBone");

        victorySkeleton = new SpineSkeleton(this, AnimationIds.victoryDefeatedSkeleton);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryButtons = new SkeletonCollider(victorySkeleton.skeleton);

        adListener = new ScreenLifecycle() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                // The dialog shows the GameStats.getAttempts value as the number of extra coins;
                // the same value appears at the "score" bone in drawOverlay.
                PlatformService2.showOkDialog(1,"Congratulations", LocalizationManager.localize("You earned") + " " + GameStats.getAttempts() + " "+ LocalizationManager.localize("extra Coins") + ".");
                int coinCount = GameStats.getCoinCount();
                // Adds the earned amount to the coin total and then doubles the earned amount.
                // With 100 coins and 15 earned, the total becomes 115 and the earned value 30. The
                // currency event then reports 30.
                coinCount += GameStats.getAttempts();
                GameStats.setCoinCount(coinCount);
                GameStats.setAttempts(2 * GameStats.getAttempts());
                GameStats.sendCurrencySource("gameOver_doubleCoins", GameStats.getAttempts(), LevelManager.getCurrentLevel().getDisplayName());
                watchAdsComplete = true;
            }

            @Override
            public void onRelease() {

            }


        };
    }

    public static void resumeGame() {
        // Only the first call after a reset calls onRankReached; later calls still set the flags
        // and bump the counter.
        if (!GameOverScreen.resumeHandled)
            PlayerProgress.onRankReached(LevelManager.getCurrentLevel().getStaminaRequired());
        GameOverScreen.resumeRequested = true;
        GameOverScreen.resumeHandled = true;
        // The incremented counter is what sendLevelFailAnalytics reports as "attempt".
        GameplayScreen.pendingState++;


    }


    public static void showDefeatPanel() {
        // No defeat panel opens when loadout slot 0 has no primary. Otherwise the shop opens on
        // the gunName of the object that GadgetManager finds in the player's held list.
        if (ArmoryLoadout.getPrimaryAt(0) == null) {
            return;
        }

        ShopManager.openItem(GadgetManager.findObject(GadgetManager.getHeldList(GameplayScreen.gameWorld.getPlayer()), GameplayScreen.gameWorld.getPlayer()).gunName);
    }

    @Override
    public void onAnimationComplete(int animationId) {

        // When the watch-ads animation finishes, the rewarded ad is requested with adListener; its
        // onHide callback pays the reward. No other branch runs for this id.
        if (animationId == watchAdsButtonId) {
            GameController.showRewardedAd("DoubleEarnedReward", adListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }

        if (showLevelStar) {
            showLevelStar = false;
            // Reads the star count stored for the current level index, defaulting to "0" when the
            // key is missing. A stored "3" plays the animation hashed from "3Star" once. A
            // non-numeric value makes Integer.parseInt throw.
            int levelStarCount=Integer.parseInt(PrefsStore.getString("LevelStarInfo_LevelCurrent" + LevelManager.getCurrentLevel().getLevelIndex(), "0"));

            victorySkeleton.setAnimationLooped(PlatformService2.hashString(levelStarCount + "Star"), false);
        } else {
            victorySkeleton.setAnimationLooped(PlatformService2.hashString("victoryStarIdle"), true);
        }
        // resumeOut and levelSelectOut are the exit animations started by onEnter and onPointerUp;
        // the screen acts only once they have finished.
        if (animationId == AnimationNames.GameOverAnim.resumeOut) {
            // Passes false here, whereas the boundingbox3 path in onPointerDrag passes true.
            GameplayScreen.clearAndFinish(false);
            CollisionGrid.getInstance().reset();
        } else if (animationId == AnimationNames.GameOverAnim.levelSelectOut) {
            goToLevelSelect();
        }
    }

    public final void goToLevelSelect() {
        GameController.resetGameView(505);
        // The collision grid is reset on both exit paths, level select and resume.
        CollisionGrid.getInstance().reset();
    }

    @Override
    public void onPause() {
        // Resets the shared flags and input state that a previous game-over or resume left behind
        // before the idle animation restarts.
        PowerUp.collectCount = 1;
        PlayerInputMapper.setActive(true);
        resumeHandled = false;
        resumeRequested = false;


        PlayerProgress.onGameOver();

        SoundManager.stopAll();
        MusicManager.scheduleDefaultFade();
        SoundManager.playSoundBasic(151, false);
        mainSkeleton.setAnimation(AnimationNames.GameOverAnim.idle, -1);


        // The pack milestone is reported with the level's area id parsed as an int, except on the
        // level at LevelManager.lastLevelIndex.
        if (LevelManager.getCurrentLevel().getLevelIndex() != LevelManager.lastLevelIndex) {
            PackManager.onLevelMilestone(Integer.parseInt(LevelManager.getCurrentLevel().getAreaId()));
        }

        // boundingbox3 is kept and preselected only when PlayerProgress is loaded. Otherwise it is
        // removed from the Selector and boundingbox1 is preselected, matching onEnter hiding the
        // "upgrade" attachment.
        if (PlayerProgress.loaded) {
            transition.forceSelectByName("boundingbox3");
        } else {
            transition.removeByName("boundingbox3");
            transition.forceSelectByName("boundingbox1");
        }

        victorySkeleton.setAnimationLooped(PlatformService2.hashString("defeatStarIdle"), true);
    }

    public void sendLevelFailAnalytics() {

        // The currency event is always sent, while the Level_Fail event is skipped when
        // LoadingScreen.isShowingVs() is true.
        GameStats.sendCurrencySource("levelFail", GameStats.getAttempts(), LevelManager.getCurrentLevel().getDisplayName());

        if (!LoadingScreen.isShowingVs()) {
            // Any exception while building the parameters, for example from the player lookup, is
            // logged and the event is dropped instead of propagating.
            try {
                KeyValueMap callEventParams = new KeyValueMap();
                callEventParams.put("lives", "NA");

                callEventParams.put("playerPosition", GameplayScreen. gameWorld.getPlayer().position);
                callEventParams.put("currency", GameStats.getCoinCount() + "");
                callEventParams.put("level", LevelManager.getCurrentLevel().getDisplayName() + "");
                callEventParams.put("unlockedLevel", LevelManager.getLastLevelUnlocked());

                callEventParams.put("attempt", GameplayScreen.pendingState);


                Analytics.logEvent("Level_Fail", callEventParams, false);

            } catch (Exception e) {
                DebugManager.logInfo("Error While Creating Analytics View gamePlay Event");
            }

        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onLeave() {

    }

    @Override
    public void onEnter() {

        if (watchAdsComplete) {
            // The watch-ads button is moved by repositioning its bone, so its bounding box moves
            // with it once the skeleton updates.
            mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000, 1000);
        }
        if (transition != null)
            transition.update();
        // Consumes a resume request set by resumeGame. The one-shot resumeOut animation later
        // reaches onAnimationComplete, which finishes the gameplay screen.
        if (resumeRequested) {
            mainSkeleton.setAnimation(AnimationNames.GameOverAnim.resumeOut, 1);
            resumeRequested = false;
        }

        // Parks watchAdsBone far outside the screen before the skeleton is recentered and updated.
        mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(-19999, -19999);
        mainSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        // The colliders are refreshed alongside the skeleton updates so hit tests follow the
        // current bone positions.
        buttonMenu.updatePosition();
        mainSkeleton.update();

        victorySkeleton.update();
        victoryButtons.updatePosition();

        if (!PlayerProgress.loaded) {
            mainSkeleton.skeleton.setAttachment("upgrade", null);
        }

    }

    @Override
    public void onKeyDown(int keyCode) {
        if (transition != null) {
            transition.onButtonUp(keyCode);
            // Key code 118 with a selection present is turned into a pointer release at the
            // selected box, so keyboard selection runs the same button logic as a tap.
            if (keyCode == 118 && transition.getSelected() != null)
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) (transition.getSelected().getSelectY()));

        }
    }

    @Override
    public void onKeyUp(int keyCode) {

        if (transition != null) {
            transition.onButtonDown(keyCode);
            // The same key on this path is turned into a pointer drag at the selected box, which
            // reaches the boundingbox3 action in onPointerDrag.
            if (keyCode == 118 && transition.getSelected() != null)
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) (transition.getSelected().getSelectY()));

        }
    }

    @Override
    public void onAnimationStop(int x, int y) {
        if (transition != null)
            transition.onTap(x, y);
    }


    @Override
    public void onCommand(int commandCode, int arg1, String[] arg2) {
        // Any command clears a pending resume, so onEnter will not start resumeOut for a request
        // made before it.
        resumeRequested = false;
        if (commandCode == 2006 && arg1 == 0) {
            PurchaseHelper.getBaseCost("CashPack2", 100, 2);
        }
    }


    @Override
    public void onMessage(String message) {
    }


    @Override
    public void draw(PolygonSpriteBatch batch) {
       
        {
            // Paints through the LevelManager in the gamemanager package, not the newgameproject
            // LevelManager used elsewhere in this file.
            com.taltavik.gamemanager.LevelManager.getInstance().paint(batch);
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch batch) {
        
        {
            // The rectangle starts 20 px above the camera offset and extends the same amount
            // below. With cameraOffsetX 0, it spans y = -20 with height screenHeight + 40.
            Bitmap.drawPixelRect(batch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, 255);

            Bitmap.drawBitmapScaled(batch, AnimationIds.levelClearScreen,
                    GameManager.screenWidth / 2.0f - AnimationIds.levelClearScreen.getWidth() / 2.0f,
                    GameManager.screenHeight / 2.0f - AnimationIds.levelClearScreen.getHeight() / 2.0f, 1);

            SpineSkeleton.drawSkeleton(batch, mainSkeleton.skeleton);

            SpineSkeleton.drawSkeleton(batch, victorySkeleton.skeleton);


            // Bounding boxes
            if (transition != null) {
                transition.paintSelection(batch);
            }

            String currentLevel = LevelManager.getCurrentLevel().getName().replace("Mission",LocalizationManager.localize("Mission")) + "";
            Bone bone = mainSkeleton.skeleton.findBone("currentLevel");
            // Each text is centered on its bone by subtracting half its measured width and half
            // the line height; the scaled labels scale those offsets by uiScale.
            font.drawAt(currentLevel, batch, bone.getWorldX() - font.measureWidth(currentLevel) / 2.0f, bone.getWorldY() - font.getLineHeight() / 2.0f);


            String attemptLevel = GameStats.getAttempts() + "";
            bone = mainSkeleton.skeleton.findBone("score");
            font.drawAt(attemptLevel, batch, bone.getWorldX() - font.measureWidth(attemptLevel) / 2.0f, bone.getWorldY() - font.getLineHeight() / 2.0f);


            attemptLevel = ResultStrings.coinsCollectedLabel;
            bone = mainSkeleton.skeleton.findBone("score_text");
            // The scaled labels are shifted a further 10 px left. With width 200 and uiScale 0.9,
            // x is boneX - 90 - 10.
            font.drawScaled(batch, attemptLevel, bone.getWorldX() - font.measureWidth(attemptLevel) * uiScale / 2 - 10,
                    bone.getWorldY() - font.getLineHeight() * uiScale / 2, uiScale);


            int unmatched = (int) GameStats.getUnmatchedCount();
            attemptLevel = unmatched + "";
            bone = mainSkeleton.skeleton.findBone("destroyed");
            font.drawAt(attemptLevel, batch, bone.getWorldX() - font.measureWidth(attemptLevel) / 2.0f, bone.getWorldY() - font.getLineHeight() / 2.0f);

            String enemiesKill = "Double Coins";
            bone = mainSkeleton.skeleton.findBone("watchAdsBone");
            font.drawScaled(batch, enemiesKill, bone.getWorldX() - font.measureWidth(enemiesKill) * uiScale / 2, bone.getWorldY() - font.getLineHeight() * uiScale / 2, uiScale);

            enemiesKill = ResultStrings.enemiesKilledLabel;
            bone = mainSkeleton.skeleton.findBone("enemiesKilled");
            font.drawScaled(batch, enemiesKill, bone.getWorldX() - font.measureWidth(enemiesKill) * uiScale / 2 - 10, bone.getWorldY() - font.getLineHeight() * uiScale / 2, uiScale);

            String paragraph = ResultStrings.defeatedTitle;
            bone = victorySkeleton.skeleton.findBone("defeated");
            // The defeated title uses font0 at a fixed 0.8 scale and is placed on
            // victorySkeleton's "defeated" bone.
            GameController.font0.drawScaled(batch, paragraph, bone.getWorldX() - GameController.font0.measureWidth(paragraph) / 2.0f * 0.8f, bone.getWorldY() - GameController.font0.getLineHeight() / 2.0f * 0.8f, 0.8f);
        }

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

        // The three checks are independent and compare the attachment name under the point. Resume
        // acts at once, while level select and watch-ads only start an animation whose completion
        // does the work.
        String buttonHit = buttonMenu.getAttachmentAt(x, y);

        if (buttonHit.equals("resume_box")) {
            resumeGame();
        }
        if (buttonHit.equals("LevelSelect_box")) {
            mainSkeleton.setAnimation(AnimationNames.GameOverAnim.levelSelectOut, 1);
        }
        if (buttonHit.equals("watchAds_box")) {

            mainSkeleton.setAnimation(watchAdsButtonId, 1);

        }

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
        String buttonHit = buttonMenu.getAttachmentAt(x, y);
        // Acts only when PlayerProgress is loaded: it swaps in the pressed attachment and finishes
        // gameplay with true.
        if (PlayerProgress.loaded && buttonHit.equals("boundingbox3")) {
            SoundManager.playSoundBasic(157, false);
            mainSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
            GameplayScreen.clearAndFinish(true);
        }
    }


}
