/*
 * A modal overlay shown at game over, with two energy buttons and a close button drawn over its
 * own dim backdrop. The constructor loads the panel and button bitmaps and places the buttons
 * relative to the screen size. paintBackground draws the backdrop, and paint draws the centred
 * panel and then the buttons. A pointer press changes an energy button's frame. On release, the
 * left button uses an energy drink or a retry and closes the pop-up if stamina now suffices, the
 * right button shows a rewarded ad, and the close button removes the view. dispose and deallocate
 * both release the bitmaps.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import app.currency.SideMissionManager;
import app.game.PlayerProgress;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.Overlay;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;

public class GameOverPopup extends Overlay {
    public boolean isDisposed = false;
    public Bitmap rechargePanelImage;
    public SpriteFont popupStyle;
    public Bitmap closeButtonImage;
    public Bitmap closePressedImage;
    public Bitmap energyButtonImage;
    public Bitmap energyButtonPressedImage;
    public Bitmap adImage;
    public Bitmap overlayBitmap;
    public GameSprite leftEnergyButton;
    public GameSprite rightEnergyButton;
    public GameSprite closeButton;
    /**
     * Applied to both energy buttons but not to the close button.
     */
    public float buttonScale = 1.5f;


    public GameOverPopup() {
        rechargePanelImage = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        popupStyle = GameController.font2;
        closeButtonImage = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedImage = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButtonImage = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressedImage = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");
        // The pop-up's own dim overlay: the shared one is released with every view change.
        overlayBitmap = new Bitmap("Images/GUI/overlay.png");

        // In debug mode no ad image is loaded, so adImage can be null; both teardown methods check
        // for that.
        if (!GameController.isDebugMode) adImage = new Bitmap("Images/GUI/gameOverPopUp/ad");


        // The close button is placed right of centre by 0.7 of the panel width and above centre by
        // 0.7 of the panel height; for example, a 1920x1080 screen and an 800x600 panel give x
        // 960+560 = 1520 and y 540-420 = 120.
        closeButton = GameSprite.createAnimation(2223, (int) (GameManager.screenWidth / 2 + rechargePanelImage.getWidth() * 0.7f), (int) (GameManager.screenHeight / 2 - rechargePanelImage.getHeight() * 0.7f), new Bitmap[]{closeButtonImage, closePressedImage});
        // The energy buttons sit at 40% and 60% of the screen width, both at 60% of the height,
        // and share the same two frames.
        leftEnergyButton = GameSprite.createAnimationScaled(2223, (int) (GameManager.screenWidth * 0.4f), (int) (GameManager.screenHeight * 0.6f),
                new Bitmap[]{energyButtonImage, energyButtonPressedImage}, buttonScale);

        rightEnergyButton = GameSprite.createAnimationScaled(2223, (int) (GameManager.screenWidth * 0.6f), (int) (GameManager.screenHeight * 0.6f),
                new Bitmap[]{energyButtonImage, energyButtonPressedImage}, buttonScale);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The backdrop is stretched to cover the whole screen.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, overlayBitmap, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
    }

    @Override
    public void update() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
        // The panel is centred by subtracting half its size from the screen centre.
        Bitmap.drawBitmap(polygonSpriteBatch, rechargePanelImage, GameManager.screenWidth / 2 - rechargePanelImage.getWidth() / 2, GameManager.screenHeight / 2 - rechargePanelImage.getHeight() / 2);
        closeButton.draw(polygonSpriteBatch);
        leftEnergyButton.draw(polygonSpriteBatch);
        rightEnergyButton.draw(polygonSpriteBatch);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void pointerReleased(int i, int i1, int i2) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public boolean handlePointerReleased(int pointer, int x, int y) {
        // The buttons are tested in the order left, right, close, and the first hit handles the
        // release; returning true marks the touch as consumed.
        if (leftEnergyButton.containsPoint(x, y)) {
            leftEnergyButton.nextFrame();
            PlayerProgress.useEnergyDrinkOrRetry(null);

            if (LevelManager.currentMode != null) {
                // Mode 1001 closes only if stamina covers the current level's requirement, and
                // time-limited modes check the side mission stamina cost; in any other mode, or
                // with no mode, the pop-up stays open.
                if (1001 == LevelManager.currentMode.modeId) {
                    if(PlayerProgress.hasEnoughStamina(LevelManager.getCurrentLevel().getStaminaRequired()))close();
                }else if(LevelManager.currentMode.timeLimited) {
                    if (PlayerProgress.hasEnoughStamina(SideMissionManager.unlockInfo.config.staminaCost))close();
                }
            }

            return true;
        } else if (rightEnergyButton.containsPoint(x, y)) {
            rightEnergyButton.nextFrame();
            // The rewarded ad is requested without a listener, and the pop-up stays open.
            GameController.showRewardedAdNoListener(UpgradeStats.Economy.staminaKey, "pauseStamina");
            return true;
        } else if (closeButton.containsPoint(x, y)) {
            close();
            return true;
        }
        return false;
    }

    @Override
    public void gamepadButtonDown(int i, int i1) {

    }

    @Override
    public void gamepadButtonUp(int i, int i1) {

    }

    @Override
    public void gamepadAxisMoved(int i, int i1) {

    }

    @Override
    public void scrolled(int i, int i1) {

    }

    @Override
    public boolean handlePointerPressed(int pointer, int x, int y) {
        // A press changes the frame of an energy button only; the close button gets no pressed
        // frame here.
        if (rightEnergyButton.containsPoint(x, y)) {
            rightEnergyButton.nextFrame();
            return true;
        } else if (leftEnergyButton.containsPoint(x, y)) {
            leftEnergyButton.nextFrame();
            return true;
        }
        return false;
    }

    @Override
    public void onTextInput(int i, String s) {

    }

    @Override
    public void onDialogResult(int i, int i1, String[] strings) {

    }

    @Override
    public boolean keyPressed(int i) {
        return false;
    }

    @Override
    public boolean keyReleased(int i) {
        return false;
    }

    public void close() {
        // Closing only removes the view from the current canvas and frees nothing.
        GameManager.currentCanvas.removeView(this);
    }

    @Override
    public void dispose() {
        // Releases the panel and button bitmaps but leaves overlayBitmap and the three sprites to
        // deallocate; when deallocate runs later, its null checks skip whatever was already
        // released here.
        rechargePanelImage.dispose();
        // popupStyle refers to the shared GameController.font2, so only the reference is dropped.
        popupStyle = null;

        closeButtonImage.dispose();
        closePressedImage.dispose();
        energyButtonImage.dispose();
        energyButtonPressedImage.dispose();

        rechargePanelImage = null;
        closeButtonImage = null;
        closePressedImage = null;
        energyButtonImage = null;
        energyButtonPressedImage = null;

        if (adImage != null) {
            adImage.dispose();
            adImage = null;
        }
    }

    @Override
    public void deallocate() {
        // The flag guards against a nested call during teardown and is reset at the end, so the
        // method can run again.
        if(isDisposed)return;
        isDisposed = true;


        if (closeButtonImage != null)closeButtonImage.dispose();
        closeButtonImage = null;

        if (closePressedImage != null) closePressedImage.dispose();
        closePressedImage = null;

        if (energyButtonImage != null) energyButtonImage.dispose();
        energyButtonImage = null;

        if (energyButtonPressedImage != null)energyButtonPressedImage.dispose();
        energyButtonPressedImage = null;

        if (adImage != null) adImage.dispose();
        adImage = null;

        if (overlayBitmap != null)
            overlayBitmap.dispose();
        overlayBitmap = null;

        if (rechargePanelImage != null)
            rechargePanelImage.dispose();
        rechargePanelImage = null;

        // Sprites are freed with dispose2, after the bitmaps that make up their frames.
        if (closeButton != null)
            closeButton.dispose2();
        closeButton = null;

        if (leftEnergyButton != null)
            leftEnergyButton.dispose2();
        leftEnergyButton = null;

        if (rightEnergyButton != null)
            rightEnergyButton.dispose2();
        rightEnergyButton = null;

        isDisposed = false;
    }
}
