/*
 * Holds the bitmaps, anchor points and per-ride icons for the gameplay HUD panel, without drawing
 * anything itself. The instance initializer loads every panel bitmap and derives the anchor points
 * as fractions of the background bitmap's size, so the layout follows that image. Ride icons come
 * from iconMap, which starts empty here. setRideIcon selects an icon by ride id, and resetIcon
 * falls back to defaultIcon. dispose releases the bitmaps, the icons stored in iconMap and the
 * points, nulling each field.
 */
package app.booster;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.debug.DebugManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class RideHud {
            public boolean disposed = false;
      public Bitmap background;
      public Bitmap lifeBar;
      public Bitmap enemyBoxBackground;
      public Bitmap enemyBoxFill;
      public Bitmap enemyBoxFrame;
      public Bitmap comboBarFill;
      public Bitmap rideHealthBg;
      public Bitmap rideHealthFill;
      public Bitmap rideHealthFrame;
      public SpriteFont hudFont;
      public boolean hasIcon;
      public Bitmap currentIcon;
      public Bitmap rideIcon;
      public Vec3 rideIconPos;
      public Vec3 lifeBarPos;
      public Bitmap defaultIcon;
      public boolean iconLooping;
      public Vec3 pivot;

      public Vec3 comboBarPos;
      public Vec3 enemyBoxPos;
      public Vec3 rideHealthPos;
      public final Vec3 originOffset = new Vec3(133.0F, 92.0F);
      public Vec3 rideOrigin;
      public Vec3[] enemyBoxTicks;
      
      public Vec3 slotPosA;
      public Vec3 slotPosB;
      public Vec3 centerPos;
      
      public KeyValueMap iconMap;

      /**
       * Static, so one value is shared by all instances; resetCounter sets it back to zero.
       */
      public static int counter = 0;
      
      /**
       * Loads nothing; each instance loads its own assets in the initializer below.
       */
      public static void preload() {
      }
      
      {
           // Runs before any constructor body, so every RideHud loads its own copy of each bitmap.
           // The position code further down reads the background and lifeBar sizes, so these loads
           // have to come first.
           this.background = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
           this.lifeBar = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
           this.enemyBoxBackground = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
           this.enemyBoxFill = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
           this.enemyBoxFrame = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
           this.comboBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
           this.rideHealthBg = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
           this.rideHealthFill = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
           this.rideHealthFrame = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");
           // The font is borrowed from BoosterManager, and dispose leaves it alone.
           this.hudFont = BoosterManager.boosterFont;
           this.pivot = new Vec3(5.0F, 0.0F);
           // Worked example: a 200 x 100 background puts rideOrigin at (0, 65), enemyBoxPos at
           // (119, 54) and lifeBarPos at (36, 71).
           this.rideOrigin = new Vec3(0.0F, this.background.getHeight() * 0.65F);
           this.enemyBoxPos = new Vec3(this.background.getWidth() * 0.595F, this.background.getHeight() * 0.54F);
           this.lifeBarPos = new Vec3(this.background.getWidth() * 0.18F, this.background.getHeight() * 0.71F);
           // The combo bar sits 11 units below the life bar's y, and the ride icon sits 3 units
           // left of and above the combo bar. With the example above, comboBarPos is (96, 82) and
           // rideIconPos is (93, 79).
           this.comboBarPos = new Vec3(this.background.getWidth() * 0.48F, this.lifeBarPos.coordY + 11.0F);
           this.rideIconPos = new Vec3(this.comboBarPos.coordX-3, this.comboBarPos.coordY-3);
           // Built from pivot, so pivot has to be set first.
           this.rideHealthPos = new Vec3(this.pivot.coordX, this.pivot.coordY+7);
           // initTicks reads enemyBoxPos and enemyBoxBackground, so it must run after both are
           // set.
           this.initTicks();
           this.slotPosA = new Vec3(this.background.getWidth() * 0.75F, this.background.getHeight() * 0.36F);
           this.slotPosB = new Vec3(this.background.getWidth() * 0.75F, this.background.getHeight() * 0.50F);
           // Sized from the life bar bitmap but measured from rideOrigin, not from lifeBarPos.
           this.centerPos = new Vec3(this.rideOrigin.coordX + this.lifeBar.getWidth() * 0.5F, this.rideOrigin.coordY + this.lifeBar.getHeight() * 0.5F);
           this.iconMap = new KeyValueMap();
      }
      
      public static void resetCounter() {
           RideHud.counter = 0;
      }
      
      public void dispose() {
       // The disposed flag stops a nested call from releasing the same resources a second time
       // while this pass runs.
       if (this.disposed) {
           return;
       }
       this.disposed = true;
       
       if (this.background != null) {
           this.background.dispose();
       }
       this.background = null;
       
       if (this.defaultIcon != null) {
           this.defaultIcon.dispose();
       }
       this.defaultIcon = null;
       
       if (this.currentIcon != null) {
           this.currentIcon.dispose();
       }
       this.currentIcon = null;
       
       if (this.lifeBar != null) {
           this.lifeBar.dispose();
       }
       this.lifeBar = null;
       
       if (this.rideIcon != null) {
           this.rideIcon.dispose();
       }
       this.rideIcon = null;
       
       if (this.enemyBoxBackground != null) {
           this.enemyBoxBackground.dispose();
       }
       this.enemyBoxBackground = null;
       
       if (this.enemyBoxFill != null) {
           this.enemyBoxFill.dispose();
       }
       this.enemyBoxFill = null;
       
       if (this.enemyBoxFrame != null) {
           this.enemyBoxFrame.dispose();
       }
       this.enemyBoxFrame = null;
       
       if (this.rideHealthBg != null) {
           this.rideHealthBg.dispose();
       }
       this.rideHealthBg = null;
       
       if (this.rideHealthFrame != null) {
           this.rideHealthFrame.dispose();
       }
       this.rideHealthFrame = null;
       
       if (this.comboBarFill != null) {
           this.comboBarFill.dispose();
       }
       this.comboBarFill = null;
       
       if (this.iconMap != null) {
           // Walks the map's keys, disposes each non-null bitmap value and then empties the map.
           ObjectCursor e = this.iconMap.autoKeyIterator();
           while (e.next()) {
               if (this.iconMap.get(e.current()) != null) {
                   ((Bitmap) this.iconMap.get(e.current())).dispose();
               }
           }
           this.iconMap.clear();
       }
       this.iconMap = null;
       
       if (this.enemyBoxPos != null) {
           this.enemyBoxPos.dispose();
       }
       this.enemyBoxPos = null;
       
       if (this.pivot != null) {
           this.pivot.dispose();
       }
       this.pivot = null;
       
       if (this.rideHealthPos != null) {
           this.rideHealthPos.dispose();
       }
       this.rideHealthPos = null;
       
       if (this.rideOrigin != null) {
           this.rideOrigin.dispose();
       }
       this.rideOrigin = null;
       
       if (this.slotPosA != null) {
           this.slotPosA.dispose();
       }
       this.slotPosA = null;
       
       if (this.slotPosB != null) {
           this.slotPosB.dispose();
       }
       this.slotPosB = null;
       
       if (this.centerPos != null) {
           this.centerPos.dispose();
       }
       this.centerPos = null;
       
       this.enemyBoxTicks = null;
       
       if (this.lifeBarPos != null) {
           this.lifeBarPos.dispose();
       }
       this.lifeBarPos = null;
       
       if (this.rideHealthFill != null) {
           this.rideHealthFill.dispose();
       }
       this.rideHealthFill = null;
       
       if (this.comboBarPos != null) {
           this.comboBarPos.dispose();
       }
       this.comboBarPos = null;
       
       if (this.rideIconPos != null) {
           this.rideIconPos.dispose();
       }
       this.rideIconPos = null;
       
       this.disposed = false;
      }
      
      /**
       * currentIcon takes whatever defaultIcon holds, which is null if that field was never
       * assigned.
       */
      public void resetIcon() {
       this.currentIcon = this.defaultIcon;
       this.hasIcon = false;
       this.iconLooping = false;
      }
      
      /**
       * Builds five tick points, starting at the centre of the enemy box background and stepping
       * 15 units right each time: startX, +15, +30, +45 and +60, all at the same y.
       */
      public final void initTicks() {
       this.enemyBoxTicks = new Vec3[5];
       float startX = this.enemyBoxPos.coordX + (float)(this.enemyBoxBackground.getWidth() / 2);
       float startY = this.enemyBoxPos.coordY + (float)(this.enemyBoxBackground.getHeight() / 2);

       for(int i = 0; i < this.enemyBoxTicks.length; ++i) {
          this.enemyBoxTicks[i] = new Vec3();
          this.enemyBoxTicks[i].coordX = startX + (float)(i * 15);
          this.enemyBoxTicks[i].coordY = startY;
       }

      }

      /**
       * On a miss this only logs at level 2, leaving currentIcon, hasIcon and iconLooping
       * unchanged.
       */
      public void setRideIcon(int ride, boolean loop) {
       if (this.iconMap.containsKey(ride)) {
           this.currentIcon = (Bitmap) this.iconMap.get(ride);
           this.hasIcon = true;
           this.iconLooping = loop;
       } else {
           DebugManager.log("COULD NOT FIND ICON FOR RIDE: " + ride,(short) 2);
       }
      }
   }
