/*
 * Draws one dialog choice as a tinted nine-patch background with a text label, centred on a
 * GameSprite whose bounds also supply the selection geometry. Alpha rises by 15 on each render
 * call while the background's draw scale eases toward 1 and -1. Confirming sets fading, so each
 * render then lowers alpha and counts fade frames. When the count reaches ten it runs the
 * per-index task or sends the dialog result, tells the current screen, and removes the dialog.
 */
package app.currency;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import app.debug.DebugManager;
import app.screens4.DialogScreen;
import app.screens4.UiAssets;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.TextLabel;
import com.taltavik.platform.GameGDX;

public class RewardClaimEffect implements TimedProgress {
   public int index;
   public Color color;
   /**
    * Background opacity from 0 to 255. It starts at 0 and reaches 255 after 17 render calls at 15
    * each, unless fading has begun.
    */
   public int alpha;
   public GameSprite anim;
   /**
    * vX and vY are passed as the scaleX and scaleY of the nine-patch draw. Starting at 0 hides the
    * background until it grows, and the negative vY draws it flipped vertically.
    */
   public float vX = 0.0F;
   public float vY = 0.0F;
   public boolean dismissed = false;
   public boolean fading = false;
   public int fadeFrames = 0;
   /**
    * Text scale for the label; setHighlightScale sets it and setHighlighted puts it back to 1.
    */
   public float scale = 1.0F;
   public NinePatchDrawable background;
   public TextLabel message;
   public DialogScreen menu;

   public RewardClaimEffect(int index, String text, GameSprite anim, NinePatchDrawable background, DialogScreen menu) {
      this.index = index;
      this.color = new Color(Color.WHITE);
      this.anim = anim;
      this.background = background;
      // The label is laid out to the sprite's frame width, so its text wraps within the button.
      this.message = new TextLabel(UiAssets.gameScreen, anim.frameWidth, text, 1, 1, 1.2F, 5, null, null);
      this.menu = menu;
   }

   /**
    * A task stored in menu.namedTasks at this index takes precedence; otherwise the layer id,
    * index and action names are sent through GameGDX.
    */
   private void notifyClaimed() {
      if (this.menu.namedTasks != null && this.menu.namedTasks[this.index] != null) {
         this.menu.namedTasks[this.index].run();
      } else {
         DialogScreen dialog = this.menu;
         GameGDX.instance.sendDialogResult(dialog.layerId, this.index, dialog.actionNames);
      }
   }

   @Override
   public float getSelectHeight() {
      return this.anim.getBottom() - this.anim.getTop();
   }

   @Override
   public float getSelectY() {
      return this.anim.getY();
   }

   @Override
   public float getSelectWidth() {
      return this.anim.getRight() - this.anim.getLeft();
   }

   @Override
   public float getSelectOrder() {
      return 0.0F;
   }

   @Override
   public float getSelectX() {
      return this.anim.getX();
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   @Override
   public void setHighlightScale(float scale) {
      this.scale = scale;
   }

   @Override
   public void dispose() {
   }

   @Override
   public void setHighlighted(boolean flag) {
      // The flag is ignored: both highlighting and unhighlighting reset the text scale to 1.
      this.scale = 1.0F;
   }

   @Override
   public void onConfirmDown() {
      this.startFade();
   }

   @Override
   public boolean isGuiItem() {
      return true;
   }

   @Override
   public boolean isBlackLayer() {
      return false;
   }

   /**
    * Moves the sprite by one frame height along Y, keeping X.
    */
   public void shiftUp() {
      this.anim.setPosition(this.anim.getX(), this.anim.getY() + this.anim.frameHeight);
   }

   /**
    * 1.2 and -1.2 lie past the limits updateMotion grows toward, so the background jumps slightly
    * larger and stops easing.
    */
   public void startFade() {
      this.fading = true;
      this.vX = 1.2F;
      this.vY = -1.2F;
   }

   /**
    * Each call adds a moveTowards step to vX while it is below 1, and a negative step to vY while
    * it is above -1. Alpha rises only while the effect is not fading.
    */
   private void updateMotion() {
      if (this.vX < 1.0F) {
         this.vX += GeometryUtil.moveTowards(0.0F, 0.95F, 0.09F);
      }

      if (this.vY > -1.0F) {
         this.vY += GeometryUtil.moveTowards(0.0F, -0.95F, 0.09F);
      }

      if (this.alpha < 255 && !this.fading) {
         this.alpha += 15;
      }

   }

   public void render(PolygonSpriteBatch batch) {
      this.updateMotion();
      if (this.fading) {
         ++this.fadeFrames;
         // Starting from full opacity, ten fading calls bring alpha from 255 down to 105 when the
         // dialog closes.
         this.alpha -= 15;
      }

      // after ten fading frames the claim is handed over and the dialog closes
      if (this.fadeFrames == 10) {
         this.fadeFrames = 0;
         this.notifyClaimed();
         // The screen hears about the dismissal before the dialog removes itself from the menu.
         BaseScreen screen = GameManager.currentCanvas;
         if (screen != null) {
            screen.onDialogDismissed(this.menu);
         }

         this.menu.removeFromMenu();
      }

      Color tint = this.color;
      // Converts 0 to 255 into 0 to 1; for example 105 gives about 0.41.
      tint.a = this.alpha / 255.0F;
      // The background is placed with its centre at the sprite position and its origin at its own
      // centre, so vX and vY scale it around that point.
      this.background.tint(tint).draw(batch, this.anim.getX() - this.anim.frameWidth / 2, this.anim.getY() - this.anim.frameHeight / 2, this.anim.frameWidth / 2, this.anim.frameHeight / 2, this.anim.frameWidth, this.anim.frameHeight, this.vX, this.vY, 0.0F);
      // The label is always drawn at full opacity, so only the background follows alpha.
      this.message.renderRuns(batch, this.anim.getX(), this.anim.getY(), this.scale, 255, 255, 255, 255);
      if (DebugManager.showGrid) {
         // The sprite itself is drawn only while the debug grid is on.
         this.anim.draw(batch);
      }

      BaseScreen overlayScreen = GameManager.currentCanvas;
      if (overlayScreen != null) {
         // Painted last so the screen's overlay sits above the effect.
         overlayScreen.paintOverlay(batch);
      }

   }
}
