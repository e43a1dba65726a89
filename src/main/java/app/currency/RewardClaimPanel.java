/*
 * Shows each hidden shop item as a sprite in a horizontal row, with a text line over each one.
 * Active DailyRewardItems read "Claim: " plus their shop label; inactive ones show a placeholder
 * that update replaces with the item's next key. itemIds, claimLabels and itemSprites are parallel
 * arrays that share an index, built by the constructor and by rebuildItems. A tap inside a sprite
 * completes that item through ShopManager and rebuilds all three arrays from the fresh id list.
 * Every hidden id is cast to DailyRewardItem, so the shop must return that type for each one.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.screens4.UiAssets;
import app.store.DailyRewardItem;
import app.store.ShopManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

public class RewardClaimPanel extends AnimatedGameObject {
   /**
    * Index i here matches itemIds[i] and claimLabels[i].
    */
   public GameSprite[] itemSprites;
   public SpriteFont font;
   public String[] itemIds;
   public String[] claimLabels;
   /**
    * Guards _deallocateClass against running again while it is already in progress.
    */
   public boolean deallocating = false;

   public RewardClaimPanel(EntityMapInfo mapInfo) {
      super(15555, mapInfo);
      this.font = UiAssets.gameScreen;
      this.itemIds = ShopManager.getHiddenItemIds();
      // Labels are sized to the item list read here; rebuildItems resizes them to the new list.
      this.claimLabels = new String[this.itemIds.length];

      for(int i = 0; i < this.itemIds.length; ++i) {
         // Throws ClassCastException if a hidden id maps to any other item type.
         if (((DailyRewardItem)ShopManager.getItem(this.itemIds[i])).active) {
            this.claimLabels[i] = this.claimLabels[i] = "Claim: " + ShopManager.getItemLabel(this.itemIds[i]);
         } else {
            // Only a placeholder until the first update call rewrites it.
            this.claimLabels[i] = "Time Remaining: ";
         }
      }

      this.itemSprites = new GameSprite[this.itemIds.length];
      int offsetX = 0;

      for(int i = 0; i < this.itemIds.length; ++i) {
         String itemId = this.itemIds[i];
         Vec3 position = this.position;
         // Screen position is the world position minus LevelManager.offset, plus the running
         // horizontal offset.
         int x = (int)(position.coordX - LevelManager.offset.coordX) + offsetX;
         int y = (int)(position.coordY - LevelManager.offset.coordY);

         // Both animation frames use the same cached item image, drawn at 0.7 scale.
         GameSprite sprite = GameSprite.createScaledAnimation(10000, itemId, x, y, new Bitmap[]{ItemAssets.loadBitmap(itemId), ItemAssets.loadBitmap(this.itemIds[i])}, 0.7F, 0.7F);
         // items are laid out side by side
         offsetX = (int)(offsetX + sprite.frameWidth * 1.25F);
         this.itemSprites[i] = sprite;
      }

   }

   public void onTap(int x, int y) {
      for(int i = 0; i < this.itemSprites.length; ++i) {
         // rebuildItems swaps in new arrays mid-loop; the loop re-reads itemSprites.length, so it
         // continues over the rebuilt row.
         if (this.itemSprites[i].containsPoint(x, y)) {
            ShopManager.completeItem(this.itemSprites[i].text);
            this.rebuildItems();
         }
      }

   }

   @Override
   public boolean areObjectBoundsInsideRect_forSound(ScalableRect rect) {
      return true;
   }

   @Override
   public void _deallocateClass() {
      if (!this.deallocating) {
         // The sprites are dropped before the superclass cleanup, so paint and onTap must not run
         // after this.
         this.deallocating = true;
         this.itemSprites = null;
         super._deallocateClass();
         this.deallocating = false;
      }
   }

   @Override
   public void delayedUpdate() {
   }

   @Override
   public void animationStateComplete(int state) {
   }

   @Override
   public void animationEvent(int event, float time, String name) {
   }

   @Override
   public boolean onCollision(AnimatedGameObject other) {
      return false;
   }

   @Override
   public void paint(PolygonSpriteBatch batch, Vec3 offset) {
      for(int i = 0; i < this.itemSprites.length; ++i) {
         this.itemSprites[i].draw(batch);
         // The label is centred horizontally on the sprite's X by subtracting half its measured
         // width, and raised 0.2 frame heights from its Y.
         this.font.drawAt(this.claimLabels[i], batch, this.itemSprites[i].getX() - this.font.measureWidth(this.claimLabels[i]) / 2, this.itemSprites[i].getY() + this.itemSprites[i].frameHeight * 0.2F);
      }

   }

   /**
    * Repeats the constructor's layout with wider 1.5-frame spacing, so a 100-pixel row spreads to
    * offsets 0, 150 and 300 after the first rebuild.
    */
   public final void rebuildItems() {
      this.itemIds = ShopManager.getHiddenItemIds();
      this.claimLabels = new String[this.itemIds.length];
      this.itemSprites = new GameSprite[this.itemIds.length];
      int offsetX = 0;

      for(int i = 0; i < this.itemIds.length; ++i) {
         String itemId = this.itemIds[i];
         Vec3 position = this.position;
         int x = (int)(position.coordX - LevelManager.offset.coordX) + offsetX;
         int y = (int)(position.coordY - LevelManager.offset.coordY);

         GameSprite sprite = GameSprite.createScaledAnimation(10000, itemId, x, y, new Bitmap[]{ItemAssets.loadBitmap(itemId), ItemAssets.loadBitmap(this.itemIds[i])}, 0.7F, 0.7F);
         offsetX = (int)(offsetX + sprite.frameWidth * 1.5F);
         this.itemSprites[i] = sprite;
      }

      // Labels are filled after the sprites; the text rules are the same as in the constructor.
      for(int i = 0; i < this.itemIds.length; ++i) {
         if (((DailyRewardItem)ShopManager.getItem(this.itemIds[i])).active) {
            this.claimLabels[i] = this.claimLabels[i] = "Claim: " + ShopManager.getItemLabel(this.itemIds[i]);
         } else {
            this.claimLabels[i] = "Time Remaining: ";
         }
      }

   }

   @Override
   public void update() {
      // Rewrites every label on each call, so claim text follows the item's active flag as it
      // changes.
      if (this.itemIds != null) {
         for(int i = 0; i < this.itemIds.length; ++i) {
            if (((DailyRewardItem)ShopManager.getItem(this.itemIds[i])).active) {
               this.claimLabels[i] = this.claimLabels[i] = "Claim: " + ShopManager.getItemLabel(this.itemIds[i]);
            } else {
               this.claimLabels[i] = "" + ShopManager.getNextKey(this.itemIds[i]);
            }
         }
      }

   }

   @Override
   public boolean areObjectBoundsInsideRect(ScalableRect rect) {
      return true;
   }

   @Override
   public void paintEntity(PolygonSpriteBatch batch, Vec3 offset) {
      super.paintEntity(batch, offset);
   }

   @Override
   public void paintOnGUI(PolygonSpriteBatch batch) {
      super.paintOnGUI(batch);
   }

   @Override
   public void resetGameObject() {
   }

   @Override
   public boolean shouldUpdateObject(ScalableRect rect) {
      return true;
   }
}
