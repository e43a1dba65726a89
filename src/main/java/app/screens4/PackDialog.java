/*
 * Dialog offering a store pack, with an icon drawn between the title and body text. The
 * constructor raises every button and shows the close sprite, and the icon is disposed when the
 * dialog is deallocated. On dismissal, a preference counter is raised for a fixed set of pack
 * names shown on screen 500. On the third such dismissal, when the game is localized, the
 * SUPPLY_PACK event fires.
 */
package app.screens4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import app.currency.RewardClaimEffect;
import app.debug.DebugManager;
import app.common.PrefsStore;
import app.store.PackManager;

public class PackDialog extends DialogScreen {

    public Bitmap icon;

    public String packName;
    public boolean deallocating;

    public PackDialog(int i, String str, String str2, String[] strArr, String[] strArr2, boolean[] zArr, Bitmap bitmap2) {
        super(i, str, str2, strArr, strArr2, zArr);
        this.deallocating = false;
        this.icon = bitmap2;
        // The first entry of the fifth argument names the pack; without one, packName stays null
        // and dismiss counts nothing.
        if (strArr2 != null && strArr2.length > 0) {
            this.packName = strArr2[0];
        }
        for (RewardClaimEffect button : this.buttons) {
            button.shiftUp();
        }
        this.closeSprite.visible = true;
    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
        Color color = this.tint;
        // Writes into the shared tint object, turning 0–255 alpha into 0–1; alpha 128 gives about
        // 0.5.
        color.a = this.alpha / 255.0f;
        // Centres the panel on screen; the halves are integer-divided before the cast to float.
        this.panelDrawable.tint(color).draw(polygonSpriteBatch, (float) ((GameManager.screenWidth / 2) - (this.textWidth / 2)), (float) ((GameManager.screenHeight / 2) - (this.dialogHeight / 2)), (float) this.textWidth, (float) this.dialogHeight);
        // The title sits 40 pixels below the panel's top edge plus half its own height, drawn in a
        // fixed yellow tone at the dialog alpha.
        this.titleText.renderRuns(polygonSpriteBatch, (float) (GameManager.screenWidth / 2), (float) (((GameManager.screenHeight / 2) - (this.dialogHeight / 2)) + 40 + (this.titleText.height / 2)), 1.0f, 255, 201, 14, (int) this.alpha);
        for (RewardClaimEffect render : this.buttons) {
            render.render(polygonSpriteBatch);
        }
        if (DebugManager.collisionsAndPaths) {
            // Debug outline and label over the panel area, drawn only when collision and path
            // debugging is on.
            Bitmap.drawPixelRect(polygonSpriteBatch, (GameManager.screenWidth / 2) - (this.textWidth / 2), (GameManager.screenHeight / 2) - (this.dialogHeight / 2), this.textWidth, this.dialogHeight, 195, 0, 195, 150);
            Bitmap.drawString(polygonSpriteBatch, "DialogBoxView", (GameManager.screenWidth / 2) - (this.textWidth / 2), (GameManager.screenHeight / 2) - (this.dialogHeight / 2));
        }
        if (this.closeSprite != null) {
            this.closeSprite.draw(polygonSpriteBatch);
        }
        if (this.closeTimer != null) {
            // The remaining time is truncated toward zero, so total 10 and elapsed 3.7 show "Close
            // in: 6 seconds"; the text is centred horizontally at 0.38 of the dialog height below
            // the screen centre.
            UiAssets.gameScreen.drawAt("Close in: " + ((int) (this.closeTimer.getTotalTime() - this.closeTimer.getElapsedTime())) + " seconds", polygonSpriteBatch, (((float) GameManager.screenWidth) * 0.5f) - (UiAssets.gameScreen.measureWidth("Close in: " + ((int) (this.closeTimer.getTotalTime() - this.closeTimer.getElapsedTime())) + " seconds") / 2), (((float) GameManager.screenHeight) * 0.5f) + (((float) this.dialogHeight) * 0.38f));
        }
        // Drawn after the panel, buttons and close sprite, so it lies on top of them.
        Bitmap.drawBitmap(polygonSpriteBatch, this.icon, (GameManager.screenWidth / 2) - (this.icon.getWidth() / 2), (GameManager.screenHeight / 2) - (this.icon.getHeight() / 2));
        // The body text is placed 0.7 icon heights below the screen centre, under the centred
        // icon.
        this.bodyText.renderRuns(polygonSpriteBatch, (float) (GameManager.screenWidth / 2), ((float) (GameManager.screenHeight / 2)) + (((float) this.icon.getHeight()) * 0.7f), 1.0f, 255, 255, 255, (int) this.alpha);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        String str = this.packName;
        if (str != null) {
            BaseScreen baseScreen = GameManager.currentCanvas;
            // Counts how often a small pack offer was dismissed on screen 500
            if (baseScreen != null && baseScreen.screenId == 500 && (str.equalsIgnoreCase("smallPack") || this.packName.equalsIgnoreCase("GoldPack1") || this.packName.equalsIgnoreCase("smallPackGold") || this.packName.equalsIgnoreCase("smallPack") || this.packName.equalsIgnoreCase("smallPack") || this.packName.equalsIgnoreCase("CashPack1"))) {
                // The count is stored as a string; a stored value that is not an integer makes
                // parseInt throw.
                int parseInt = Integer.parseInt(PrefsStore.getString("key_cancelled_gold_cash_small_pack", "0")) + 1;
                PrefsStore.putString("key_cancelled_gold_cash_small_pack", parseInt + "");
                // The event fires only when the count equals exactly 3, so later dismissals raise
                // the counter without firing it again.
                if (parseInt == 3 && GameController.isLocalized) {
                    PackManager.triggerEvent("SUPPLY_PACK");
                }
            }
        }
    }

    @Override
    public void onDeallocate() {
        // Guard so a nested call during release does not dispose the icon twice.
        if (!this.deallocating) {
            this.deallocating = true;
            Bitmap bitmap = this.icon;
            if (bitmap != null) {
                bitmap.dispose();
            }
            this.icon = null;
            super.onDeallocate();
            this.deallocating = false;
        }
    }
}
