/*
 * Runs the in-game pause menu: a Spine skeleton drawn over the gameplay, with Resume, Restart and
 * Exit buttons, sound, music and vibration toggles, and an optional stamina pop-up. A tap is
 * resolved by asking the SkeletonCollider which box attachment lies under the point. Resume,
 * Restart and Exit store a pendingAction code and start a skeleton animation, and most effects run
 * when onAnimationComplete reports that animation's end. Exit sets exitRequested, after which
 * onEnter skips its normal refresh and calls processPendingAction. Platform commands arriving
 * through onCommand reuse the same animations and the pendingAction field, and the static fields
 * are shared by all instances.
 */
package app.screens2;

import app.bullets.LaserBeam;
import app.common.PlatformService2;
import app.currency.EventQueue2;
import app.currency.SideMissionManager;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.gun.Gun;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.UpgradeStats;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameOverPopup;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import com.taltavik.riextensions.GameContext;

import collision.SkeletonCollider;
import game.collision.CollisionGrid;

public class PauseScreen extends Screen {
    public static String lockText;
    public Slot soundIconSlot;
    public SkeletonCollider hitTester;
    public Bone titleBone;
    public Bone startBone;
    public Slot timerSlot;
    public Bone endBone;
    public Slot musicIconSlot;
    public Attachment normalAttachment;
    public SpineSkeleton screenSkeleton;
    public Attachment pressedAttachment;
    /**
     * Owned here: releaseStatics disposes it before nulling it, while resetStatics only drops the
     * reference.
     */
    public static Gun pendingGun;
    /**
     * When set, it is drawn above the menu and takes every pointer event, so the menu buttons do
     * not respond until it is gone.
     */
    public static GameOverPopup activePopup;
    /**
     * Chooses the entry animation in loadAssets: pauseReenter when true, pauseEnter otherwise.
     * onResume clears it.
     */
    public static boolean wasPaused;
    public GameSprite musicToggle;
    public GameSprite soundToggle;
    public boolean exiting;
    public boolean pressLocked;
    public SpriteFont previousScreen;
    public boolean exitRequested;
    public boolean buttonPressed;
    public int transitionFrames;
    // 1 = exit level, 2 = resume, 3 = restart, 6 = leave after event 2006
    public int pendingAction;
    public boolean closing;
    public boolean disposing = false;

    public PauseScreen(int id, BaseScreen root) {
        super(id, root, "ScreenPause");

        loadAssets();
    }

    public static void releaseStatics() {
        if (pendingGun != null) pendingGun.dispose();
        pendingGun = null;

        if (activePopup != null) {
            activePopup.release();
        }
        activePopup = null;
    }

    public static void resetStatics() {
        lockText = null;
        wasPaused = false;
        pendingGun = null;
    }

    /**
     * Time-limited modes take the level from the side mission's unlock info instead of the level
     * manager.
     */
    public static int currentLevelIndex() {
        if (LevelManager.currentMode.timeLimited)
            return SideMissionManager.unlockInfo.level.getLevelIndex();
        return LevelManager.getCurrentLevel().getLevelIndex();
    }

    /**
     * Does nothing without an open popup. Otherwise it closes the popup, reports the rank for the
     * current level and has the shared pause screen play pauseReturn once;
     * GameplayScreen.pauseScreen must be a PauseScreen or the cast throws.
     */
    static public void restartGame() {

        if (activePopup == null) return;

        activePopup.close();
        PlayerProgress.onRankReached(currentLevelIndex());
        ((PauseScreen) GameplayScreen.pauseScreen).screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseReturn, 1);
    }

    public static void exitToMenu() {
        PlayerInputMapper.setActive(false);

        GameplayScreen.changeScreen(null);
        InputManager.deselectAll();
        DebugManager.logInfo("--------------------on exit Anim complete");
        SoundManager.pauseAll();
        MusicManager.stopTrack();
    }

    /**
     * Dispatches on pendingAction: 2 leaves to the menu at once, 1 and 3 wait on transitionFrames
     * first, and 6 resets the view and clears the event queue. Any other value, such as the -999
     * stored by onCommand, falls through and does nothing.
     */
    public final void processPendingAction() {
        if (pendingAction == 2) {
            exitToMenu();
        } else if (pendingAction == 3) {
            // wait a couple of frames before restarting
            if (transitionFrames++ < 2) {
                // The post-increment compares the old count: starting from 0, the calls that see 0
                // and 1 return here, and the third call, which sees 2, carries on.
                return;
            }
            if (PlayerProgress.getLives() <= 0)
                PlayerProgress.resetLives();
            GameplayScreen.levelData = null;
            GameplayScreen.clearAndFinish(false);


            if (!PlayerProgress.loaded) PlayerProgress.resetProgress();
        } else if (pendingAction == 1) {
            if (transitionFrames++ < 2) {
                return;
            }
            GameplayScreen.levelData = null;
            if (PlayerProgress.getLives() <= 0)
                PlayerProgress.resetLives();
            LaserBeam.noOp();

            if (!PlayerProgress.loaded) PlayerProgress.resetProgress();

            // Charges the attempts against the coin count: 50 coins with 3 attempts leaves 47.
            // Unlike the restart animation path, the attempts are not zeroed here.
            GameStats.setCoinCount(GameStats.getCoinCount() - GameStats.getAttempts());

            // Clears the loading flag that onPause set, then rebuilds the game view, empties the
            // collision grid and reloads purchases.
            GameController.isLoadingLevel = false;
            GameController.resetGameView(505);
            CollisionGrid.getInstance().reset();
            PlayerPurchases.loadPurchases();
        } else if (pendingAction == 6) {
            // Action 6 comes from command 2006; it clears the loading flag, switches the game view
            // and empties the event queue.
            GameController.isLoadingLevel = false;
            GameController.resetGameView(517);
            EventQueue2.clear();
        }
    }

    public void onUpdateHook() {
    }


    /**
     * Music is the only skeleton attachment set here; both sprite toggles use frame 0 when the
     * setting is on and frame 1 when it is off.
     */
    public void refreshToggleStates() {

        if (PlayerProgress.isMusicAudible()) {
            screenSkeleton.skeleton.setAttachment("music", "MUSIC");

        } else {
            screenSkeleton.skeleton.setAttachment("music", "MUSIC_off");
        }

        if (musicToggle != null) {
            musicToggle.frameIndex = PlayerProgress.isMusicAudible() ? 0 : 1;
        }
        if (soundToggle != null) {
            soundToggle.frameIndex = PlayerProgress.isSfxAudible() ? 0 : 1;
        }
    }

    public final void clearResumeAnimation() {
        screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseIdle, -1);
    }

    /**
     * Called after every toggle animation completes, so the settings idle animation takes over
     * again.
     */
    public final void clearToggleAnimation() {
        screenSkeleton.setAnimation(AnimationNames.MenuEventIds.settingsIdle, -1);
    }

    public void refreshSoundToggle() {

        if (PlayerProgress.isSfxAudible()) {
            screenSkeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            screenSkeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void refreshVibrationToggle() {
        if (PlayerProgress.vibrationEnabled) {
            screenSkeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            screenSkeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }

    }

    @Override
    public void dispose() {

        // The flag blocks a nested call while teardown runs and is cleared at the end. The
        // collider is disposed before the skeleton it was built on.
        if (disposing) return;
        disposing = true;

        titleBone = null;
        timerSlot = null;
        normalAttachment = null;
        pressedAttachment = null;
        if (hitTester != null)
            hitTester.dispose();
        hitTester = null;
        startBone = null;
        endBone = null;
        if (screenSkeleton != null)
            screenSkeleton.dispose();
        screenSkeleton = null;
        musicIconSlot = null;
        soundIconSlot = null;
        super.dispose();

        disposing = false;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Each finished animation triggers its button's effect, so the effect waits until the
        // animation has played out. A finished resume hands over to the countdown animation, which
        // is not looped.
        if (animationId == AnimationNames.MenuEventIds.resume) {
            screenSkeleton.setAnimationLooped(PlatformService2.hashString("countdown"), false);
        } else if (animationId == AnimationNames.MenuEventIds.exitLevel) {
            // onEnter picks this up and from then on calls processPendingAction instead of
            // updating the menu.
            exitRequested = true;

        } else if (animationId == AnimationNames.MenuEventIds.exitToMenu) {
            exitToMenu();
        } else if (animationId == AnimationNames.MenuEventIds.restart) {
            // Restart level
            if (PlayerProgress.getLives() <= 0)
                PlayerProgress.resetLives();
            GameplayScreen.levelData = null;
            GameplayScreen.clearAndFinish(false);

            if (!PlayerProgress.loaded) PlayerProgress.resetProgress();
            // Attempts are deducted from the coins and then zeroed: 50 coins and 3 attempts become
            // 47 coins and 0 attempts, so an immediate second restart deducts nothing.
            GameStats.setCoinCount(GameStats.getCoinCount() - GameStats.getAttempts());
            GameStats.setAttempts(0);
            CollisionGrid.getInstance().reset();

        } else if (animationId == AnimationNames.MenuEventIds.musicOff || animationId == AnimationNames.MenuEventIds.musicOn) {
            // The music setting is flipped to the opposite of its current value; the callback
            // refreshes the music attachment and the toggle frames and then suspends the track.
            PlayerProgress.setMusicAndPlay(!PlayerProgress.isMusicAudible(), true, new Runnable() {
                @Override
                public void run() {
                    refreshToggleStates();
                    MusicManager.suspendTrack();
                }
            });
            clearToggleAnimation();
        } else if (animationId == AnimationNames.MenuEventIds.soundOff || animationId == AnimationNames.MenuEventIds.soundOn) {
            PlayerProgress.setSfxEnabled(!PlayerProgress.isSfxAudible());
            refreshSoundToggle();
            SoundManager.stopAll();
            clearToggleAnimation();

        } else if (animationId == AnimationNames.MenuEventIds.vibrationOff || animationId == AnimationNames.MenuEventIds.vibrationOn) {
            PlayerProgress.setVibrationEnabled(!PlayerProgress.vibrationEnabled);
            refreshVibrationToggle();
            clearToggleAnimation();
        }

    }

    @Override
    public void onPause() {
        MusicManager.resumeTrack();
        // Plays pauseEnter once and sets isLoadingLevel, which onResume and pending actions 1 and
        // 6 clear again.
        screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseEnter, 1);
        GameController.isLoadingLevel = true;
    }

    @Override
    public void onResume() {
        GameController.isLoadingLevel = false;
        // Clearing wasPaused makes a later loadAssets choose pauseEnter again.
        closing = false;
        buttonPressed = false;
        wasPaused = false;
    }


    @Override
    public void loadAssets() {
        AnimationIds.loadPauseScreen();
        // The collider reads the same skeleton's attachments, so taps are tested against what is
        // drawn.
        screenSkeleton = new SpineSkeleton(this, AnimationIds.pauseScreenSkeleton);
        hitTester = new SkeletonCollider(screenSkeleton.skeleton);
        // The font is defaulted only when none is set, so a font set earlier is kept across
        // reloads.
        if (previousScreen == null) previousScreen = GameController.font2;
        activePopup = null;
        if (!wasPaused) {
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseEnter, 1);

        } else {
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseReenter, 1);

        }
    }

    @Override
    public void onKeyDown(int i) {
        // key 122 is ignored on this screen
        if (i == 122) return;

        if (transition != null) {
            transition.onButtonUp(i);
            // key 118 acts as a tap on the selected element
            if (i == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }

    }


    @Override
    public void onKeyUp(int i) {

        if (transition != null) {
            transition.onButtonDown(i);
            if (i == 118 && transition.getSelected() != null) {

                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }


    }

    @Override
    public void onAnimationStop(int i, int j) {
        if (transition != null)
            transition.onTap(i, j);
    }

    @Override
    public void onLeave() {
        // Leaving acts like tapping Resume, except while the countdown animation runs, when the
        // request is ignored.
        if (screenSkeleton.animationId != PlatformService2.hashString("countdown")) {
            buttonPressed = false;
            exiting = false;
            pressLocked = false;

            pendingAction = 2;
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.resume, 1);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        GameplayScreen.getInstance().drawGameplay(spriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {

        // A black rectangle at alpha 100 covers 140% of the screen and is offset by 20% on each
        // side. On a 1000-pixel-wide screen it spans x from -200 to 1200, so the dimming reaches
        // past every edge.
        Bitmap.drawPixel(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(g, screenSkeleton.skeleton);
        Bone b;
        b = screenSkeleton.skeleton.findBone("restart");
        String restart = "Restart";
        float scale = 1.8f;
        // Each label is centred on its bone: the unscaled width and line height are halved and
        // then multiplied by the scale, so a 40-pixel-wide word at scale 1.8 starts 36 pixels left
        // of the bone.
        previousScreen.drawScaled(g, restart, b.getWorldX() - previousScreen.measureWidth(restart) / 2.0f * scale, b.getWorldY() - previousScreen.getLineHeight() / 2.0f * scale, scale);

        b = screenSkeleton.skeleton.findBone("resume");
        String resume = "Resume";
        previousScreen.drawScaled(g, resume, b.getWorldX() - previousScreen.measureWidth(resume) / 2.0f * scale, b.getWorldY() - previousScreen.getLineHeight() / 2.0f * scale, scale);

        b = screenSkeleton.skeleton.findBone("exit");
        String exit = "Exit";
        previousScreen.drawScaled(g, exit, b.getWorldX() - previousScreen.measureWidth(exit) / 2.0f * scale, b.getWorldY() - previousScreen.getLineHeight() / 2.0f * scale, scale);

        // The word Mission in the level name is replaced by its localized form, and the name is
        // drawn at the smaller 1.5 scale.
        String name = LevelManager.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));
        b = screenSkeleton.skeleton.findBone("missionName");
        float missionNameScale_new = 1.5f;
        previousScreen.drawScaled(g, name, b.getWorldX() - previousScreen.measureWidth(name) / 2.0f * missionNameScale_new, b.getWorldY() - previousScreen.getLineHeight() / 2.0f * missionNameScale_new, missionNameScale_new);
        if (activePopup != null) {
            activePopup.paintBackground(g);
            activePopup.paint(g, 0);
        }
    }


    @Override
    public void onPointerDown(int i, int j, int k) {

    }


    @Override
    public void onPointerUp(int i, int j, int k) {

    }


    @Override
    public void onPointerDrag(int i, int j, int k) {


        // An open popup takes the event and the menu is skipped. The popup is dropped when the
        // release lands on its close button.
        if (activePopup != null) {
            activePopup.handlePointerReleased(i, j, k);
            if (activePopup != null && activePopup.closeButton.containsPoint(j, k)) activePopup = null;
            return;
        }
        // Buttons are identified by the name of the box attachment under the point.
        String name = hitTester.getAttachmentAt(j, k);

        if (name.equals("resume_box")) {
            // Resume, restart and exit each clear the three press flags and store their action
            // code before their animation starts.
            buttonPressed = false;

            exiting = false;
            pressLocked = false;
            pendingAction = 2;
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.resume, 1);
        } else if (name.equals("restart_box")) {
            buttonPressed = false;
            exiting = false;
            pressLocked = false;

            pendingAction = 3;
            // Without the stamina for the level, the stamina pop-up offers an energy drink first.
            if (!PlayerProgress.hasEnoughStamina(LevelManager.getCurrentLevel().getStaminaRequired())) activePopup = new GameOverPopup();
            else screenSkeleton.setAnimation(AnimationNames.MenuEventIds.restart, 1);
            // Incremented whether the popup opens or the restart animation starts.
            GameplayScreen.pendingState++;

        } else if (name.equals("exit_box")) {
            buttonPressed = false;
            exiting = false;
            pressLocked = false;

            pendingAction = 1;
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.exitLevel, 1);
        } else if (name.equals("sound_box")) {
            // Each toggle plays its Off animation when the setting is on and its On animation
            // otherwise; the setting itself flips only when onAnimationComplete sees that
            // animation end.
            if (PlayerProgress.isSfxAudible()) {
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.soundOff, 1);
            } else screenSkeleton.setAnimation(AnimationNames.MenuEventIds.soundOn, 1);
        } else if (name.equals("music_box")) {
            GameContext.requestAudioFocusOnThread(null);
            if (PlayerProgress.isMusicAudible()) {
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.musicOff, 1);
            } else {
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.musicOn, 1);
            }
        } else if (name.equals("vibration_box")) {
            if (PlayerProgress.vibrationEnabled) {
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.vibrationOff, 1);
            } else {
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.vibrationOn, 1);
            }
        }

    }


    @Override
    public void onEnter() {
        if (this.transition != null) this.transition.update();
        // Once exit has been requested, every call goes to processPendingAction and the menu no
        // longer moves or refreshes, which lets the two-call wait in that method run.
        if (exitRequested) {
            processPendingAction();
            return;
        }


        // The skeleton is recentred on each pass, and the collider is moved with it before the
        // skeleton updates, so the hit boxes follow the drawn buttons. Integer division rounds odd
        // sizes down: 1081 becomes 540.
        screenSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        screenSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        hitTester.updatePosition();
        screenSkeleton.update();
        // A restart ending in the update above has disposed this screen with the level's view.
        if (screenSkeleton == null) return;

        // The toggle attachments are rebuilt from PlayerProgress on each pass so that they match
        // the saved settings.
        refreshSoundToggle();
        refreshToggleStates();
        onUpdateHook();
        refreshVibrationToggle();

        String str = GameController.bundleNameResponse;
        GameGDX game = GameGDX.instance;
    }


    @Override
    public void onMessage(String str) {


    }

    @Override
    public void onCommand(int id, int command, String[] controlIds) {
        // The command id selects the reaction: 2006 queues action 6 behind the pauseReturn
        // animation. For ids 1 and 3, command 0 plays pauseReturn and any other command stores
        // -999 and returns to the idle animation.
        if (id == 2006) {
            pendingAction = 6;
            screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseReturn, 1);
        } else if (id == 1) {
            if (command == 0) screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseReturn, 1);
            else {
                pendingAction = -999;
                clearResumeAnimation();
            }
        } else if (id == 3) {
            if (command == 0) {
                // The rank is reported only when a current level exists or the mode is
                // time-limited.
                if (LevelManager.getCurrentLevel() != null || LevelManager.currentMode.timeLimited) {
                    PlayerProgress.onRankReached(currentLevelIndex());
                }
                screenSkeleton.setAnimation(AnimationNames.MenuEventIds.pauseReturn, 1);
            } else {
                pendingAction = -999;
                clearResumeAnimation();
            }
        } else if (id == 4) {

            if (command == 0) {
                // Command 0 on id 4 starts the in-game life purchase unless the item is already
                // built; in that case a dialog shows the maximum count and the plural name.
                if (ShopManager.isItemBuilt(UpgradeStats.Pickups.lifeKey) == false) {
                    PurchaseHelper.getBaseCost(UpgradeStats.Pickups.lifeKey + "InGame", 100, 0);
                } else {
                    PlatformService2.showMessageDialog("Sorry.", "Maximum " + ShopManager.getItemValue(UpgradeStats.Pickups.lifeKey + "InGame") + " "
                            + ShopManager.getPluralName(UpgradeStats.Pickups.lifeKey + "InGame") + " allowed.");
                }
            }
        } else if (id == 5) {
            if (command == 0)
                PurchaseHelper.getBaseCost(UpgradeStats.Pickups.bulletsKey, 100, 1);
        }
    }
}
