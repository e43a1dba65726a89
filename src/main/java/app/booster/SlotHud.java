/*
 * Loads and sizes the bitmaps and font for the weapon slot HUD, and holds three maps for weapon,
 * ammo and bullet images that start empty. The constructor calls loadSlots before computing any
 * sizes, because slotWidth and slotTop come from slotBg's dimensions. The constructor also resets
 * the static slotFlag and points PowerUpShop.font at GameController.font2. setBulletImage picks
 * the active bullet image from bulletImages by ride id, and clearBulletImage drops it. dispose
 * releases the bitmaps and every image held in the three maps.
 */
package app.booster;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.debug.DebugManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.PowerUpShop;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class SlotHud {
   /**
    * Static, so creating any SlotHud resets it for all code that reads it.
    */
   public static boolean slotFlag = false;
      public boolean disposed = false;
      public Bitmap slotBg;
      public Bitmap goldenSlotBg;
      public SpriteFont gunFont;
      /**
       * These final fields are each assigned exactly once, in the constructor.
       */
      public final float scale;
      public final float slotHeight;
      public final float slotSpacing;
      public final float slotGap;
      public float slotWidth;
      public float slotTop;
      public float slotPadding;
      public float slotMargin;
      public final float slotY;
      public final float iconSize = 27.0F;
      public Bitmap quickBuyImage;
      public Bitmap bulletImage;
      public Bitmap extraImage;
      public KeyValueMap weaponIcons;
      public KeyValueMap ammoIcons;
      public KeyValueMap bulletImages;
      public static void preload() {
      }

      public SlotHud() {
           this.disposed = false;
           this.loadSlots();
           slotFlag = false;
           this.scale = 1.0F;
           this.slotHeight = 70.0F;
           this.slotSpacing = 160.0F;
           this.slotGap = 20.0F;
           // With a 100 x 80 slot bitmap: slotWidth is 70, slotTop is 56, slotPadding is 15.12 and
           // slotMargin is 14.
           this.slotWidth = this.slotBg.getWidth() * 0.7F;
           this.slotTop = this.slotBg.getHeight() * 0.7F;
           // Offsets by 0.7 of slotWidth, which is 0.49 of the bitmap width. A 100 px wide bitmap
           // gives screenWidth - 49.
           this.slotY = (float)GameManager.screenWidth - this.slotWidth * 0.7F;
           this.slotPadding = this.slotTop * 0.27F;
           this.slotMargin = this.slotTop * 0.25F;
           PowerUpShop.font = GameController.font2;
      }

      public void update() {
      }

      public void dispose() {
       if (this.disposed) {
           return;
       }
       this.disposed = true;
       
       if (this.slotBg != null) {
           this.slotBg.dispose();
       }
       this.slotBg = null;
       
       if (this.goldenSlotBg != null) {
           this.goldenSlotBg.dispose();
       }
       this.goldenSlotBg = null;
       
       if (this.bulletImage != null) {
           this.bulletImage.dispose();
       }
       this.bulletImage = null;
       
       if (this.extraImage != null) {
           this.extraImage.dispose();
       }
       this.extraImage = null;
       
       if (this.weaponIcons != null) {
           ObjectCursor e = this.weaponIcons.autoKeyIterator();
           while (e.next()) {
               if (this.weaponIcons.get(e.current()) != null) {
                   ((Bitmap) this.weaponIcons.get(e.current())).dispose();
               }
           }
           this.weaponIcons.clear();
       }
       this.weaponIcons = null;
       
       if (this.ammoIcons != null) {
           ObjectCursor e = this.ammoIcons.autoKeyIterator();
           while (e.next()) {
               if (this.ammoIcons.get(e.current()) != null) {
                   ((Bitmap) this.ammoIcons.get(e.current())).dispose();
               }
           }
           this.ammoIcons.clear();
       }
       this.ammoIcons = null;
       
       if (this.bulletImages != null) {
           ObjectCursor e = this.bulletImages.autoKeyIterator();
           while (e.next()) {
               if (this.bulletImages.get(e.current()) != null) {
                   ((Bitmap) this.bulletImages.get(e.current())).dispose();
               }
           }
           this.bulletImages.clear();
       }
       this.bulletImages = null;
       
       if (this.quickBuyImage != null) {
           this.quickBuyImage.dispose();
       }
       this.quickBuyImage = null;
       
       this.disposed = false;
      }

      /**
       * The font is created only while gunFont is null, so a repeated call keeps the existing
       * font. A load failure is printed and leaves gunFont null. The quick-buy bitmap and the
       * three maps are created anew on every call.
       */
      public final void loadSlots() {
           if (this.goldenSlotBg == null) {
               this.slotBg = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
           }

           if (this.goldenSlotBg == null) {
               this.goldenSlotBg = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
           }

           try {
               if (this.gunFont == null) {
                   this.gunFont = new SpriteFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
               }
           } catch (IOException e) {
               e.printStackTrace();
           }

           this.quickBuyImage = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
           this.weaponIcons = new KeyValueMap();
           this.ammoIcons = new KeyValueMap();
           this.bulletImages = new KeyValueMap();
      }

      /**
       * On a miss this only logs at level 2 and keeps the previous bulletImage.
       */
      public void setBulletImage(int ride) {
       if (this.bulletImages.containsKey(ride)) {
           this.bulletImage = (Bitmap) this.bulletImages.get(ride);
       } else {
           DebugManager.log("COULD NOT FIND BULLET IMAGe FOR RIDE: " + ride,(short) 2);
       }
      }

      /**
       * Drops the reference without disposing it, since setBulletImage takes the bitmap from
       * bulletImages, which dispose releases.
       */
      public void clearBulletImage() {
           this.bulletImage = null;
      }
   }
