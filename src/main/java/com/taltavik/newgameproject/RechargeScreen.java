package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScreenLayer;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import app.currency.SideMissionManager;
import app.game.PlayerProgress;
import app.game.StaminaTimer;
import app.screens2.GameOverScreen;
import app.store.UpgradeStats;

/**
 * Modal stamina overlay that draws the player's stamina state and offers three buttons: spending
 * an energy drink, watching a rewarded ad for free stamina, or going back. renderGui reads
 * PlayerProgress on every frame, so the bar and countdown follow stamina changes without any extra
 * state. onPressed acts on the first button hit and may close the screen and resume the game
 * through GameOverScreen's static flags. The bitmaps and buttons are assigned from outside and
 * released by dispose or by the idempotent dispose2.
 */
public class RechargeScreen extends ScreenLayer {
    public Bitmap bg;
    public Bitmap frame;
    public Bitmap glowCircle;
    public Bitmap ui;
    public float iconScale = 1.5f;
    public Bitmap freeIcon;
    public Bitmap btnExtra;
    /**
     * Re-entry guard for dispose2, set only while that method runs.
     */
    public boolean disposing = false;
    public Bitmap stamIcon;
    /**
     * Shared font taken from GameController; dispose only drops the reference to it.
     */
    public SpriteFont font = GameController.font2;
    public GameSprite backButton, extraButton, freeButton;

    /**
     * The loop runs for i = 0, 1 and 2, so this always returns "###".
     */
    public static String buildHashMarks() {
        StringBuilder iconStr = new StringBuilder();
        for (int i = 0; i <= 2; i++) {
            iconStr.append("#");
        }
        return iconStr.toString();
    }
    /**
     * In a time-limited mode the cost comes from the side-mission config. Otherwise it needs a
     * current level and throws if there is none.
     */
    public static int getRequiredStamina() {
        if (LevelManager.currentMode.timeLimited) {
            return SideMissionManager.unlockInfo.config.staminaCost;
        }
        return LevelManager.getCurrentLevel().getStaminaRequired();
    }

    // Ten-slot bar of '*' after "^ ", with one slot turned to '#' per stamina point.
    public static String buildProgressBar(int currentStamina) {
        if (GameController.isDebugMode)
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("^ ");

        int maxBars = 10;
        // Skips the two-character "^ " prefix, so stamina point i replaces slot i. Example:
        // stamina 3 gives "^ ###*******". Values above 10 append extra '#' characters past the ten
        // slots, and zero or negative values leave every slot as '*'.
        int cursorIndex = 2;

        for (int i = 0; i < maxBars; i++) {
            sb.append("*");
        }

        for (int i = 0; i < currentStamina; i++) {
            int pos = cursorIndex + i;
            sb.replace(pos, pos + 1, "#");
        }

        return sb.toString();
    }

    public static String getProgressBar() {
        int current = PlayerProgress.getStamina();
        return buildProgressBar(current);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        Bitmap.drawBitmapRotated(batch, AnimationIds.overlayBitmap, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        // Draws the icon centred on the screen, with its pivot at its own centre, scaled by
        // iconScale.
        Bitmap.drawBitmapRotated(batch, stamIcon,
                GameManager.screenWidth / 2 - (stamIcon.getWidth() / 2), GameManager.screenHeight / 2 - (stamIcon.getHeight() / 2), stamIcon.getWidth() / 2, stamIcon.getHeight() / 2, 0, iconScale, iconScale);
        if (PlayerProgress.getStamina() < PlayerProgress.maxStamina) {
            font.drawScaled(batch, "RECHARGING...", (int) (GameManager.screenWidth * 0.38f), (int) ((GameManager.screenHeight / 2) - (stamIcon.getHeight() * 0.6f)), 0.7f);
        } else {
            font.drawScaled(batch, "RECHARED", (int) (GameManager.screenWidth * 0.38f), (int) ((GameManager.screenHeight / 2) - (stamIcon.getHeight() * 0.6f)), 0.7f);
        }
        font.drawScaled(batch, getProgressBar(), (int) (GameManager.screenWidth * 0.35f), (int) ((GameManager.screenHeight / 2) - (stamIcon.getHeight() * 0.4f)), 1.0f);
        // The countdown appears only while stamina is below the maximum; at or above it, fixed
        // text takes its place.
        if (PlayerProgress.getStamina() < PlayerProgress.maxStamina) {
            font.drawScaled(batch, "Next block in " + StaminaTimer.getRemainingTimeText(), GameManager.screenWidth * 0.35f, GameManager.screenHeight * 0.47f, 0.5f);
        } else {
            font.drawScaled(batch, "FULLY RECHARGED", GameManager.screenWidth * 0.35f, GameManager.screenHeight * 0.47f, 0.5f);
        }
        extraButton.draw(batch);
        // In debug mode the free button and its labels are hidden, but onPressed still tests
        // freeButton's bounds.
        if (!GameController.isDebugMode)
            freeButton.draw(batch);
        backButton.draw(batch);
        // Shows how many energy drinks the player holds, or "Buy" when they have none.
        if (PlayerProgress.getEnergyDrinks() > 0) {
            font.drawScaled(batch, "x" + PlayerProgress.getEnergyDrinks(), GameManager.screenWidth * 0.39f, GameManager.screenHeight * 0.6f, 0.65f);

        } else {
            font.drawScaled(batch, "Buy", GameManager.screenWidth * 0.39f, GameManager.screenHeight * 0.6f, 0.65f);
        }
        if (!GameController.isDebugMode) {
            font.drawScaled(batch, "x" + buildHashMarks(), GameManager.screenWidth * 0.59f, 0.545f * GameManager.screenHeight, 0.6f);
            font.drawScaled(batch, "FREE", GameManager.screenWidth * 0.59f, GameManager.screenHeight * 0.58f, 0.5f);
            Bitmap.drawBitmapRotated(batch, freeIcon, GameManager.screenWidth * 0.59f, 0.61f * GameManager.screenHeight, freeIcon.getWidth() / 2, freeIcon.getHeight() / 2, 0, 1, 1);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, float dt) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onTextInput(int width, String height) {
    }

    @Override
    public void onDialogResult(int i, int button, String[] result) {
    }

    @Override
    public boolean onButtonDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onButtonUp(int keyCode) {
        return false;
    }

    @Override
    public void onTouchDown(int x, int y, int id) {

    }

    @Override
    public void onPointerMoved(int x, int y) {
    }
    @Override
    public boolean onPressed(int id, int x, int y) {
        // Cleared on every press, so it ends up true only through the successful energy-drink path
        // below.
        GameOverScreen.restartPending = false;
        // Buttons are tested in the order extra, free, back, and the first hit handles the press.
        if (extraButton.containsPoint(x, y)) {
            extraButton.nextFrame();
            PlayerProgress.useEnergyDrinkOrRetry(null);
            // If stamina is still short after the drink or retry attempt, the screen stays open so
            // the player can choose again.
            if (!PlayerProgress.hasEnoughStamina(getRequiredStamina()))
                return true;
            closeScreen();
            GameOverScreen.resumeGame();
            // Raised only after resumeGame has returned.
            GameOverScreen.restartPending = true;
            return true;
        } else if (freeButton.containsPoint(x, y)) {
            freeButton.nextFrame();
            // Does not close the screen; stamina from the ad must show up through PlayerProgress
            // on later frames.
            GameController.showRewardedAdNoListener(UpgradeStats.Economy.staminaKey, "GameOverStamina");
            return true;
        } else if (backButton.containsPoint(x, y)) {
            closeScreen();
            GameOverScreen.resumeHandled = false;
            return true;
        }

        return false;
    }

    @Override
    public boolean onReleased(int id, int x, int y) {
        // Advances the frame again on release for the free and extra buttons; the back button has
        // no release handling.
        if (freeButton.containsPoint(x, y)) {
            freeButton.nextFrame();
            return true;
        }

        if (extraButton.containsPoint(x, y)) {
            extraButton.nextFrame();
            return true;
        }
        return false;
    }

    public void closeScreen() {
        // Only detaches the screen from the current canvas; its bitmaps stay loaded until dispose
        // or dispose2 runs.
        GameManager.currentCanvas.removeScreen(this);
    }

    @Override
    public void onTouchUp(int x, int y, int pointerId) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointerId) {

    }

    public void onMouseMoved(int modMask, int keyCode) {

    }

    @Override
    public void onSwipe(int direction, int finger) {

    }

    public void onScrollEvent(int x, int y) {

    }

    /**
     * Disposes the screen bitmaps, leaving the shared font open, and dereferences stamIcon and the
     * other bitmaps without null checks, so it must run at most once and only while they are
     * loaded. ui and the buttons are left untouched here.
     */
    @Override
    public void dispose() {
        stamIcon.dispose();
        font = null;
        bg.dispose();
        frame.dispose();
        glowCircle.dispose();
        btnExtra.dispose();

        stamIcon = null;
        bg = null;
        frame = null;
        glowCircle = null;
        btnExtra = null;

        // freeIcon is the only bitmap here that is checked for null, so it may be absent.
        if (freeIcon != null)
            freeIcon.dispose();
        freeIcon = null;

    }

    /**
     * Null-checks every resource and nulls it afterwards, so it can run after dispose or more than
     * once. Unlike dispose, it also releases ui and all three buttons.
     */
    public void dispose2() {
        if (disposing)
            return;
        disposing = true;
        if (bg != null)
            bg.dispose();
        bg = null;
        if (frame != null)
            frame.dispose();
        frame = null;
        if (glowCircle != null)
            glowCircle.dispose();
        glowCircle = null;
        if (btnExtra != null)
            btnExtra.dispose();
        btnExtra = null;
        if (freeIcon != null)
            freeIcon.dispose();
        freeIcon = null;
        if (ui != null)
            ui.dispose();
        ui = null;
        if (stamIcon != null) {
            stamIcon.dispose();
        }
        stamIcon = null;
        if (backButton != null) {
            backButton.dispose2();
        }
        backButton = null;
        if (extraButton != null) {
            extraButton.dispose2();
        }
        extraButton = null;
        if (freeButton != null) {
            freeButton.dispose2();
        }
        freeButton = null;
        // Reset at the end, so a later call runs again, but it finds only nulls.
        disposing = false;
    }

}
