/*
 * A controller-layout picker drawn over the paused gameplay, driven by a Spine skeleton whose
 * animations carry the flow. A tap is mapped to a skeleton attachment and starts a selection
 * animation. The choice is stored in PlayerProgress.controllerPreference only when
 * onAnimationComplete sees that animation finish, and that completion then plays the exit
 * animation or returns to the pause screen. The static restartPending switches between the enter
 * and enterAlt animations and decides whether a choice returns to GameplayScreen.pauseScreen.
 * Custom mode hides the skeleton and routes touches to InputManager until the right arrow is
 * pressed again.
 */
package app.screens2;

import animation.entity.SkeletonAsset;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.currency.GameScreen;
import app.screens3.GameplayScreen;
import app.input.InputManager;
import app.game.PlayerProgress;

public class PauseMenu extends Screen {
    /**
     * Read in onPause, onAnimationComplete and onPointerUp to send the player back to the pause
     * screen instead of playing the exit animation; onResume clears it.
     */
    public static boolean restartPending = false;
    public static boolean exitRequested = false;

    /**
     * Points to the same skeleton asset instance that AnimationIds loads, so releaseCachedScreen
     * disposes AnimationIds' own asset, while resetStatics only drops the reference.
     */
    public static SkeletonAsset cachedScreen;
    /**
     * While true, the skeleton is not drawn and all pointer input is forwarded to InputManager.
     */
    public boolean customMode;
    public GameSprite leftButton;
    public GameSprite rightButton;
    public SpineSkeleton menuView;
    public SkeletonCollider hitMapper;
    /**
     * World position of the bone that marks the stored controller choice, captured in onEnter and
     * used to place the marker bitmap while idle.
     */
    public Vec3 anchorPoint;
    public boolean disposed = false;

    public static void releaseCachedScreen() {
        if (cachedScreen != null) {
            cachedScreen.dispose();
        }
        cachedScreen = null;
    }

    public static void resetStatics() {
        restartPending = false;
        exitRequested = false;
        cachedScreen = null;
    }

    public PauseMenu(int i, BaseScreen baseScreen) {
        super(i, baseScreen);
        loadAssets();
    }

    @Override
    public void loadAssets() {
        // Each call creates new arrow sprites, a new SpineSkeleton and a new collider, replacing
        // the previous ones held in these fields. onPause calls it again as well as the
        // constructor.
        this.leftButton = createLeftButton();
        this.rightButton = createRightButton();
        AnimationIds.loadControllerAssets();
        // The static cache holds the asset loaded by AnimationIds, so releaseCachedScreen disposes
        // AnimationIds' own instance.
        cachedScreen = AnimationIds.controllerMenuSkeleton;
        this.menuView = new SpineSkeleton(this, cachedScreen);
        this.hitMapper = new SkeletonCollider(this.menuView.skeleton);
    }

    @Override
    public void onPause() {
        loadAssets();
        // Uses the alternate entry animation when arriving from a restart flow. The skeleton is
        // stepped four times after setting it so the first drawn frame is past its very start.
        if (restartPending) {
            this.menuView.setAnimation(AnimationNames.MenuEventIds.enterAlt, 1);
        } else {
            this.menuView.setAnimation(AnimationNames.MenuEventIds.enter, 1);
        }
        // Hides the back arrow until custom mode shows it.
        this.rightButton.visible = false;
        this.menuView.update();
        this.menuView.update();
        this.menuView.update();
        this.menuView.update();
    }

    @Override
    public void onResume() {
        restartPending = false;
        exitRequested = false;
    }

    @Override
    public void onEnter() {
        // The skeleton must be centred and updated before the collider repositions and before bone
        // positions are read, or both would use the old placement.
        this.menuView.skeleton.setX(GameManager.screenWidth / 2);
        this.menuView.skeleton.setY(GameManager.screenHeight / 2);
        this.menuView.update();
        this.hitMapper.updatePosition();
        // A stored preference of 3 marks the first button bone; any other value marks the second.
        if (PlayerProgress.controllerPreference == 3) {
            this.anchorPoint = new Vec3(this.menuView.skeleton.findBone("rcINRButton1").getWorldX(), this.menuView.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            this.anchorPoint = new Vec3(this.menuView.skeleton.findBone("rcINRButton2").getWorldX(), this.menuView.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    @Override
    public void onAnimationEvent(int i, float f, String str) {
    }

    @Override
    public void onAnimationComplete(int i) {
        if (i == AnimationNames.MenuEventIds.enter || i == AnimationNames.MenuEventIds.enterAlt) {
            // Entry animations play once with count 1 and are followed by the idle animation with
            // count -1. The marker bitmap in drawOverlay is drawn only while idle.
            this.menuView.setAnimation(AnimationNames.MenuEventIds.idle, -1);
        }
        if (i == AnimationNames.MenuEventIds.exit) {
            // Canvas id 500 leaves through GameplayScreen.changeScreen(null); any other canvas is
            // cast to GameScreen and returned to its base screen.
            if (GameManager.currentCanvas.screenId != 500) {
                ((GameScreen) GameManager.currentCanvas).switchToBaseScreen();
            } else {
                GameplayScreen.changeScreen(null);
            }
        } else if (i == AnimationNames.MenuEventIds.selectButton1) {
            // Button 1 stores preference 3 and button 2 stores preference 2; both save right away,
            // before leaving.
            PlayerProgress.controllerPreference = 3;
            PlayerProgress.saveControllerPreference();
            if (!restartPending) {
                this.menuView.setAnimation(AnimationNames.MenuEventIds.exit, 1);
            } else {
                PauseScreen.wasPaused = true;
                GameplayScreen.changeScreen(GameplayScreen.pauseScreen);
            }
        } else if (i == AnimationNames.MenuEventIds.selectButton2) {
            PlayerProgress.controllerPreference = 2;
            PlayerProgress.saveControllerPreference();
            BaseScreen baseScreen = GameManager.currentCanvas;
            if (baseScreen != null) {
                boolean isGameScreen = baseScreen instanceof GameScreen;
            }
            if (!restartPending) {
                this.menuView.setAnimation(AnimationNames.MenuEventIds.exit, 1);
            } else {
                PauseScreen.wasPaused = true;
                GameplayScreen.changeScreen(GameplayScreen.pauseScreen);
            }
        } else if (i == AnimationNames.MenuEventIds.selectCustom) {
            // Custom mode does not save a preference here; it hands control to InputManager and
            // shows the right arrow as the way back.
            this.customMode = true;
            this.rightButton.visible = true;
            InputManager.unlock();
            InputManager.onFrameEnd();
            InputManager.onGameOver();
        }
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        GameplayScreen.getInstance().drawGameplay(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameManager.currentCanvas.screenId != 500) {
            // The full-screen overlay bitmap is stretched to the screen size and skipped when the
            // canvas id is 500.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, AnimationIds.overlayBitmap, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);
        }
        if (!this.customMode) {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, this.menuView.skeleton);
            if (this.menuView.animationId == AnimationNames.MenuEventIds.idle) {
                Bitmap bitmap = AnimationIds.markerBitmap;
                Vec3 vec3 = this.anchorPoint;
                // The marker is offset 130 pixels left and 280 pixels down from the anchor bone's
                // world position.
                Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, ((int) vec3.coordX) - 130, ((int) vec3.coordY) - 280, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
            }
        } else {
            InputManager.drawAll(polygonSpriteBatch);
            this.leftButton.draw(polygonSpriteBatch);
        }
        this.rightButton.draw(polygonSpriteBatch);
    }

    @Override
    public void onKeyDown(int i) {
    }

    @Override
    public void onKeyUp(int i) {
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onPointerDown(int i, int i2, int i3) {
        if (this.customMode) {
            InputManager.onTouchDown(i, i2, i3);
        }
    }

    @Override
    public void onPointerDrag(int i, int i2, int i3) {
        if (this.customMode) {
            InputManager.onTouchDragged(i, i2, i3);
        }
    }

    @Override
    public void onPointerUp(int i, int i2, int i3) {
        // The right arrow is tested first in every mode and acts as back: it leaves custom mode,
        // returns to the pause screen when a restart is pending, or plays the exit animation.
        if (this.rightButton.containsPoint(i2, i3)) {
            SoundManager.playSoundBasic(156, false);
            if (this.customMode) {
                this.customMode = false;
                this.rightButton.visible = false;
                InputManager.onResume();
            } else if (restartPending) {
                PauseScreen.wasPaused = true;
                GameplayScreen.changeScreen(GameplayScreen.pauseScreen);
            } else {
                this.menuView.setAnimation(AnimationNames.MenuEventIds.exit, 1);
            }
        }
        // In custom mode the tap is forwarded to InputManager, and the left arrow additionally
        // calls InputManager.onPause; skeleton hit-testing is skipped.
        if (this.customMode) {
            InputManager.onTouchUp(i, i2, i3);
            if (this.leftButton.containsPoint(i2, i3)) {
                InputManager.onPause();
                SoundManager.playSoundBasic(157, false);
                return;
            }
            return;
        }
        // Matches on substrings of the attachment name under the tap. The selection animations
        // only start here; their effects run in onAnimationComplete.
        String attachmentAt = this.hitMapper.getAttachmentAt(i2, i3);
        if (attachmentAt.contains("button1Bound")) {
            this.menuView.setAnimation(AnimationNames.MenuEventIds.selectButton1, 1);
        } else if (attachmentAt.contains("button2Bound")) {
            this.menuView.setAnimation(AnimationNames.MenuEventIds.selectButton2, 1);
        } else if (attachmentAt.contains("customBound")) {
            this.menuView.setAnimation(AnimationNames.MenuEventIds.selectCustom, 1);
        }
    }

    public final GameSprite createRightButton() {
        return GameSprite.createImage(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), AnimationIds.arrowRightBitmap);
    }

    public final GameSprite createLeftButton() {
        return GameSprite.createImage(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), AnimationIds.arrowLeftBitmap);
    }

    @Override
    public void dispose() {
        // Same guard pattern as the other screens: the flag blocks re-entry during teardown and is
        // cleared afterwards. The static cachedScreen is not released here; that is left to
        // releaseCachedScreen.
        if (!this.disposed) {
            this.disposed = true;
            GameSprite gameSprite = this.leftButton;
            if (gameSprite != null) {
                gameSprite.dispose2();
            }
            this.leftButton = null;
            GameSprite gameSprite2 = this.rightButton;
            if (gameSprite2 != null) {
                gameSprite2.dispose2();
            }
            this.rightButton = null;
            SpineSkeleton spineSkeleton = this.menuView;
            if (spineSkeleton != null) {
                spineSkeleton.dispose();
            }
            this.menuView = null;
            SkeletonCollider skeletonCollider = this.hitMapper;
            if (skeletonCollider != null) {
                skeletonCollider.dispose();
            }
            this.hitMapper = null;
            Vec3 vec3 = this.anchorPoint;
            if (vec3 != null) {
                vec3.dispose();
            }
            this.anchorPoint = null;
            super.dispose();
            this.disposed = false;
        }
    }
}
