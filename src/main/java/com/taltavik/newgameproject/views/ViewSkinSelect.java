/*
 * Runs the hangar screen where the player picks a plane skin and a booster, buys locked ones with
 * coins, a rewarded ad or a pending purchase, and equips them. A menu skeleton holds one anchor
 * bone per card, and each update places 13 plane cards and 10 booster cards on those bones after
 * updateScroll shifts the planeSelect or boosterSelect bone by the drag velocity. Touch input is
 * split in two: a press picks the tab or a menu button, and a release buys, equips or opens a card
 * unless the pointer has moved. Unlock and equip state lives in static PlayerPurchases flags,
 * which refreshItemStates turns into per-card States and selector and lock attachments. A static
 * activePopup, while set, takes input and draws over the screen.
 */
package com.taltavik.newgameproject.views;

import app.common.KeyValueMap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.ResultStrings;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import iap2.IapManager;

import iap.BagInventory;

import app.analytics2.Analytics;

import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.SkeletonListener;

import app.currency.ScreenLifecycle;

import app.debug.DebugManager;

import app.game.PlayerProgress;

import app.screens2.LoadingScreen;

import app.store.ChoiceListener;
import app.store.PurchaseHelper;

import animation.entity.SkeletonAsset;

import collision.SkeletonCollider;

/**
 * Registers itself as the skeleton listener, the ScreenLifecycle target whose onHide completes
 * rewarded unlocks, and the ChoiceListener whose onChoice completes pending purchases handed to
 * PurchaseHelper.
 */
public class ViewSkinSelect extends BaseScreen implements SkeletonListener, ScreenLifecycle, ChoiceListener {
   /**
    * Static, so every instance shares it. setActiveScreen swaps it, and while it is non-null the
    * pointer, back and draw handlers pass work to it instead of the cards.
    */
   public static Screen activePopup;
   /**
    * Hash of "idle", passed to setAnimationLooped for the menu skeleton. Other animations in this
    * class are set by name or hashed where they are used.
    */
   public static final int idleAnimation = PlatformService2.hashString("idle");
   /**
    * Has one entry per plane card, rebuilt from the PlayerPurchases flags by refreshItemStates.
    * Entry i describes plane number i + 1, and boosterStates follows the same rule for boosters.
    */
   public States[] planeStates;
   public States[] boosterStates;
   public SpineSkeleton[] planeItems;
   public SkeletonCollider[] planeHitAreas;
   public SpineSkeleton[] boosterItems;
   public SkeletonCollider[] boosterHitAreas;
   /**
    * Zero-based index of the booster card that onBoosterClicked last opened for purchase.
    */
   public int selectedBoosterIndex;
   public Bone playerBone;
   public Bone boosterBone;
   public Bone[] planeBones;
   public Bone[] boosterBones;
   /**
    * X of the last drag event from the active pointer. updateDrag measures each step against it,
    * and a press that captures the strip resets it to the press x.
    */
   public int lastDragX;
   /**
    * Reset to zero on each press that captures the strip. It then grows by the size of each
    * blended drag step while dragVelocity stays at or below 20.
    */
   public int scrollOffset;
   public Bone planeSelectBone;
   public Bone boosterSelectBone;
   /**
    * Chooses the strip that updateScroll moves. True moves the plane row through planeSelectBone,
    * false moves the booster row through boosterSelectBone. The last press on a plane or booster
    * hit area sets it.
    */
   public boolean isPlaneTab;
   public SpineSkeleton[] playerPlanes;
   /**
    * Horizontal pixels per update for the active strip, where a positive value moves the strip
    * right. updateDrag feeds it, updateScroll applies it and eases it toward zero, and every
    * release sets it to zero.
    */
   public float dragVelocity = 0.0F;
   /**
    * The value -999 means no pointer owns the drag. The first press on a tab stores its id, only
    * that id's drag events are used, and only its release clears the field again.
    */
   public int activePointer = -999;
   /**
    * Press position and latest position of the pointer. isDragging compares them to tell a tap
    * from a drag.
    */
   public Vec3 pressPoint = new Vec3(0.0F, 0.0F);
   public Vec3 currentPoint = new Vec3(0.0F, 0.0F);
   /**
    * Zero-based index into playerPlanes of the plane shown in the preview. The plane number is
    * this value plus one, which matches the profile id "P" + (index + 1).
    */
   public int selectedPlaneIndex = 0;
   /**
    * Holds a label of the form "<Name> x<count>", for example "Shield x2". onHide cuts it at the
    * space, and applyBoosterSelection drops its last three characters to get an attachment name.
    */
   public String lastItemName = "";
   public SpineSkeleton menuAnimator;
   public SkeletonCollider menuHitArea;
   /**
    * Attachment name under the last press, read from the menu hit area. The release reads digits
    * from fixed positions in it, so names must keep the "planeNN…" or "boosterNN…" form. It starts
    * as "plane01_box".
    */
   public String hoveredItem;
   public String selectedPlaneName;
   /**
    * font draws card texts such as prices, "Try" and counts. scoreFont draws the preview plane
    * name and the coin total.
    */
   public SpriteFont font;
   public final SpriteFont scoreFont;

   public ViewSkinSelect() {
      super("ViewSkinSelect");
      // Restores the saved plane profile and falls back to "P1" when "currentSkin" was never
      // stored. The check after setup can still replace this value.
      PlayerProgress.setProfileId(PrefsStore.getString("currentSkin", "P1"));
      this.screenId = 12121;
      // The menu and card skeletons below are built from AnimationIds assets, so those assets are
      // loaded first.
      AnimationIds.loadAssets();
      this.menuAnimator = new SpineSkeleton(this, AnimationIds.shipSelectSkeleton);
      // The menu skeleton sits at the screen centre, and every card and the preview are later
      // positioned from its bones' world positions.
      this.menuAnimator.skeleton.setPosition(GameManager.screenWidth * 0.5F, GameManager.screenHeight * 0.5F);
      this.menuAnimator.setAnimationLooped(idleAnimation, true);
      // createPlaneItems, createBoosterSkeletons, initBones and createPlaneSkeletons all read this
      // skeleton's bones, so the menu is posed by these updates before any of them run.
      this.menuAnimator.update();
      this.menuAnimator.update();
      this.menuAnimator.update();
      this.menuHitArea = new SkeletonCollider(this.menuAnimator.skeleton);
      // draw and the purchase paths index PlayerPurchases.boosterCosts by card, so the costs are
      // loaded before any card can be drawn or bought.
      PlayerPurchases.loadBoosterCosts();
      this.createPlaneItems();
      this.createBoosterSkeletons();
      // initBones caches the scroll bones and anchors that updateScroll needs from the first
      // update onward.
      this.initBones();
      this.createPlaneSkeletons();
      SoundManager.loadPowerUpSounds();
      // refreshItemStates writes attachments on every card and, for an equipped booster, on the
      // menu skeleton through applyBoosterSelection. It therefore needs both card arrays and the
      // menu to exist already.
      this.refreshItemStates();
      // draw reads this background bitmap from the static AnimationIds field and centres it every
      // frame.
      AnimationIds.bitmapH2 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
      this.initOverlay();
      this.hoveredItem = "plane01_box";
      // The stored profile id has the form "P<number>"; the digits after "P" are parsed, so "P4"
      // checks plane 4. A non-numeric suffix throws NumberFormatException. When the plane is not
      // unlocked, the profile falls back to "P1".
      if (!this.isPlaneUnlocked(Integer.parseInt(PlayerProgress.getProfileId().substring(1)))) {
         PlayerProgress.setProfileId("P1");
      }

      // The id is parsed again after the fallback. A stored unlocked "P4" therefore shows the name
      // of plane 4 with preview index 3, and a rejected id shows plane 1 at index 0.
      this.selectedPlaneName = this.getPlaneName(Integer.parseInt(PlayerProgress.getProfileId().substring(1)));
      this.selectedPlaneIndex = Integer.parseInt(PlayerProgress.getProfileId().substring(1)) - 1;
      this.font = GameController.font2;
      this.scoreFont = GameController.font1;
      // Without the save-me option the menu's coin attachment is removed. The plusBox press
      // handler checks the same flag before doing anything.
      if (!GameController.isSaveMeVisible) {
         this.menuAnimator.skeleton.setAttachment("coin", null);
      }

      IapManager.restorePendingPurchases();
   }

   /**
    * Reports a StoreItemClick analytics event that carries the item name and the current coin
    * balance as text. Any Exception thrown while building or sending it is printed and not
    * rethrown, so the tap that triggered it carries on.
    */
   public static void sendStoreItemClick(String itemName) {
      try {
         System.out.println(itemName);
         KeyValueMap params = new KeyValueMap();
         params.put("itemName", itemName);
         params.put("currency", "" + GameStats.getCoinCount());
         Analytics.logEvent("StoreItemClick", params, false);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Blends the newest step, x - lastDragX, into dragVelocity with weight 0.5 through
    * GeometryUtil.lerp, then stores x as the next reference point.
    */
   private void updateDrag(int x, int y) {
      this.dragVelocity = GeometryUtil.lerp(this.dragVelocity, (float)(x - this.lastDragX), 0.5F);
      this.lastDragX = x;
      // A blended velocity above 20 to the right is not added to scrollOffset. Leftward values of
      // any size and rightward values up to 20 are added by magnitude.
      if (!(this.dragVelocity > 20.0F)) {
         this.scrollOffset += (int)Math.abs(this.dragVelocity);
      }
   }

   /**
    * Calls onResume on the popup being replaced and onPause on the one coming in, then stores the
    * new one. Passing null resumes the current popup and leaves none set.
    */
   public static void setActiveScreen(Screen screen) {
      if (activePopup != null) {
         activePopup.onResume();
      }

      if (screen != null) {
         screen.onPause();
      }

      activePopup = screen;
   }

   @Override
   public void onBackPressed() {
      // While a popup is open, back only calls the popup's onLeave. Otherwise the screen leaves
      // with resetGameView(505), the same call the back_box button uses, unless LoadingScreen
      // reports the VS view, in which case back does nothing.
      if (activePopup != null) {
         activePopup.onLeave();
      } else {
         if (!LoadingScreen.isShowingVs()) {
            GameController.resetGameView(505);
         }

      }
   }

   @Override
   public void render(PolygonSpriteBatch batch, float delta) {
   }

   @Override
   public void render3D(ModelBatch batch) {
   }

   /**
    * Paints in this order: background, menu skeleton, booster cards with their texts, plane cards
    * with theirs, the selected preview and its name, the coin total, and last any popup. Each text
    * is centred on a bone by subtracting half its measured width and half the line height from the
    * bone's world position.
    */
   @Override
   public void draw(PolygonSpriteBatch batch) {
      // Centres the bitmap: x = screenWidth / 2 - width / 2. For example, a 1280-wide screen and a
      // 1400-wide bitmap give x = -60, so equal margins are cut off on both sides.
      Bitmap.drawBitmapScaled(batch, AnimationIds.bitmapH2, GameManager.screenWidth / 2.0F - AnimationIds.bitmapH2.getWidth() / 2.0F, GameManager.screenHeight / 2.0F - AnimationIds.bitmapH2.getHeight() / 2.0F, 1.0F);
      SpineSkeleton.drawSkeleton(batch, this.menuAnimator.skeleton);

      Bone bone;
      int index;
      String text;
      for(index = 0; index < this.boosterItems.length; ++index) {
         SpineSkeleton.drawSkeleton(batch, this.boosterItems[index].skeleton);
         // A card in its "out" animation is open for purchase and shows "Try" beside the ad button
         // and its price at the coin bone. The "Try" text moves 10 pixels right unless ads are
         // disabled.
         if (this.boosterItems[index].getAnimationName().equals("out")) {
            bone = this.boosterItems[index].skeleton.findBone("watch_Ads");
            float adsOffset = 10.0F;
            if (GameController.isAdsDisabled) {
               adsOffset = 0.0F;
            }

            this.font.drawAt("Try", batch, bone.getWorldX() - this.font.measureWidth("Try") / 2.0F + adsOffset, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
            bone = this.boosterItems[index].skeleton.findBone("coin");
            // Booster prices come from boosterCosts and plane prices from skinPrices, both indexed
            // by the zero-based card index.
            text = "" + PlayerPurchases.boosterCosts[index];
            this.font.drawAt(text, batch, bone.getWorldX() - this.font.measureWidth(text) / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
         }

         // After this card's texts are drawn, its watch_Ads bone is sent far off screen and its
         // coin bone is moved to the product bone's local position. update does the same for plane
         // cards each frame.
         this.boosterItems[index].skeleton.findBone("watch_Ads").setPosition(-10000.0F, -10000.0F);
         this.boosterItems[index].skeleton.findBone("coin").setPosition(this.boosterItems[index].skeleton.findBone("product").getX(), this.boosterItems[index].skeleton.findBone("product").getY());
         bone = this.boosterItems[index].skeleton.findBone("countPanel");
         // The first five boosters always show "x1". Boosters 6 to 10 show their stored bag count.
         // The text is "~" in symbolFont once the count reaches BagInventory's limit for that
         // booster, "x2" when the count is zero or less or the booster is locked, and otherwise
         // "x" plus the count. For example, a stored "3" with a limit of 5 shows "x3".
         if (index < 5) {
            this.font.drawAt("x1", batch, bone.getWorldX() - this.font.measureWidth("x1") / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
         } else {
            int boosterNumber = index + 1;

            try {
               if (this.isItemUnlocked(boosterNumber)) {
                  // For card indices 5 to 9, getBoosterKey gives airStrike, magnet, shield, laser
                  // or drone, lowercased here for the limit lookup. Index 6, for example, asks for
                  // the limit of "magnet".
                  int count = Integer.parseInt(this.getBoosterLocalizedName(boosterNumber));
                  if (count >= BagInventory.getLimit(this.getBoosterKey(index).toLowerCase())) {
                     GameController.symbolFont.drawAt("~", batch, bone.getWorldX() - GameController.symbolFont.measureWidth("~") / 2.0F, bone.getWorldY() - GameController.symbolFont.getLineHeight() / 2.0F);
                  } else {
                     String countText;
                     if (count <= 0) {
                        countText = "x2";
                     } else {
                        countText = "x" + count;
                     }

                     this.font.drawAt(countText, batch, bone.getWorldX() - this.font.measureWidth(countText) / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
                  }
               } else {
                  this.font.drawAt("x2", batch, bone.getWorldX() - this.font.measureWidth("x2") / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
               }
            } catch (Exception e) {
               this.font.drawAt("x2", batch, bone.getWorldX() - this.font.measureWidth("x2") / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
            }
         }
      }

      for(index = 0; index < this.planeItems.length; ++index) {
         SpineSkeleton.drawSkeleton(batch, this.planeItems[index].skeleton);
         // Plane cards show the same open-card texts as boosters, but they have no count panel.
         if (this.planeItems[index].getAnimationName().equals("out")) {
            bone = this.planeItems[index].skeleton.findBone("watch_Ads");
            float adsOffset;
            if (GameController.isAdsDisabled) {
               adsOffset = 0.0F;
            } else {
               adsOffset = 10.0F;
            }

            this.font.drawAt("Try", batch, bone.getWorldX() - this.font.measureWidth("Try") / 2.0F + adsOffset, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
            bone = this.planeItems[index].skeleton.findBone("coin");
            text = "" + PlayerPurchases.skinPrices[index];
            this.font.drawAt(text, batch, bone.getWorldX() - this.font.measureWidth(text) / 2.0F, bone.getWorldY() - this.font.getLineHeight() / 2.0F);
         }
      }

      // The preview follows the menu's playerPlane bone every frame, so it tracks that bone's
      // animation. Only the selected one of the 13 preview skeletons is positioned and drawn.
      this.playerPlanes[this.selectedPlaneIndex].skeleton.setPosition(this.menuAnimator.skeleton.findBone("playerPlane").getWorldX(), this.menuAnimator.skeleton.findBone("playerPlane").getWorldY());
      SpineSkeleton.drawSkeleton(batch, this.playerPlanes[this.selectedPlaneIndex].skeleton);
      bone = this.menuAnimator.skeleton.findBone("playerPlaneName");
      this.scoreFont.drawAt(this.selectedPlaneName, batch, bone.getWorldX() - this.scoreFont.measureWidth(this.selectedPlaneName) / 2.0F, bone.getWorldY() - this.scoreFont.getLineHeight() / 2.0F);
      bone = this.menuAnimator.skeleton.findBone("scoreBone");
      text = "" + GameStats.getCoinCount();
      // The coin total is drawn 5 pixels right of centre on scoreBone.
      this.scoreFont.drawAt(text, batch, bone.getWorldX() - this.scoreFont.measureWidth(text) / 2.0F + 5.0F, bone.getWorldY() - this.scoreFont.getLineHeight() / 2.0F);
      if (activePopup != null) {
         activePopup.drawOverlay(batch);
      }

   }

   @Override
   public void onPointerDrag(int pointerId, int x, int y) {
      // Only the pointer that captured the strip updates the current point and the velocity. Drag
      // events from any other finger are ignored.
      if (this.activePointer == pointerId) {
         this.currentPoint = new Vec3((float)x, (float)y);
         this.updateDrag(x, y);
      }

   }

   @Override
   public void onPointerDown(int pointerId, int x, int y) {
      // While a popup is set, the press is handed to the popup, and no card, tab or button
      // handling runs.
      if (activePopup != null) {
         activePopup.onPointerUp(pointerId, x, y);
      } else {
         int index;
         // A press on the coin or ad button of an open card returns here before a press point is
         // recorded or a tab chosen. The matching release is then handled as a purchase in
         // onPointerUp rather than as a drag or a tap.
         for(index = 0; index < this.planeHitAreas.length; ++index) {
            if (this.planeItems[index].getAnimationName().equals("out") && this.planeHitAreas[index].getAttachmentAt((float)x, (float)y).equals("coin_box")) {
               return;
            }

            if (this.planeItems[index].getAnimationName().equals("out") && this.planeHitAreas[index].getAttachmentAt((float)x, (float)y).equals("watch_Ads_box")) {
               return;
            }
         }

         for(index = 0; index < this.boosterHitAreas.length; ++index) {
            if (this.boosterItems[index].getAnimationName().equals("out") && this.boosterHitAreas[index].getAttachmentAt((float)x, (float)y).equals("coin_box")) {
               return;
            }

            if (this.boosterItems[index].getAnimationName().equals("out") && this.boosterHitAreas[index].getAttachmentAt((float)x, (float)y).equals("watch_Ads_box")) {
               return;
            }
         }

         // Both points start at the press, so isDragging stays false until the pointer moves more
         // than 10 pixels on either axis.
         this.pressPoint = new Vec3((float)x, (float)y);
         this.currentPoint = new Vec3((float)x, (float)y);
         this.hoveredItem = this.menuHitArea.getAttachmentAt((float)x, (float)y);
         // The checks run in order and use contains, so a name that contains "plane" is treated as
         // a plane-tab press before any later check is tried. Only a press made while no pointer
         // owns the strip captures it and resets lastDragX and scrollOffset, but any press can
         // still switch isPlaneTab.
         if (this.hoveredItem.contains("plane")) {
            this.isPlaneTab = true;
            if (this.activePointer == -999) {
               this.activePointer = pointerId;
               this.lastDragX = x;
               this.scrollOffset = 0;
            }
         } else if (this.hoveredItem.contains("booster")) {
            this.isPlaneTab = false;
            if (this.activePointer == -999) {
               this.activePointer = pointerId;
               this.lastDragX = x;
               this.scrollOffset = 0;
            }
         } else if (this.hoveredItem.contains("play_box")) {
            // Plays the "play" animation once. When it completes, animationStateCompleteOfSkeleton
            // leaves the screen through resetGameView(500).
            this.menuAnimator.setAnimationByNameLooped("play", false);
         } else if (this.hoveredItem.contains("back_box")) {
            GameController.resetGameView(505);
         } else if (this.hoveredItem.contains("plusBox") && GameController.isSaveMeVisible) {
            GameController.showSaveMeAd();
            PurchaseHelper.showInsufficientCredits(0, 0.0F, "SkinSelectPlusButton");
         }

      }
   }

   @Override
   public void onPointerUp(int pointerId, int x, int y) {
      // While a popup is set, the release is handed to the popup, and nothing else in this handler
      // runs.
      if (activePopup != null) {
         activePopup.onPointerDrag(pointerId, x, y);
      } else {
         int index;
         // Open plane cards are tested first. A release on the coin button buys the plane when the
         // balance covers skinPrices[index]: purchasePlane deducts the coins, then the plane
         // becomes the selected, equipped profile plane, its card closes with "in" and state is
         // saved. For example, 900 coins and a price of 750 leave 150 and select plane index + 1.
         for(index = 0; index < this.planeHitAreas.length; ++index) {
            if (this.planeItems[index].getAnimationName().equals("out") && this.planeHitAreas[index].getAttachmentAt((float)x, (float)y).equals("coin_box")) {
               GameController.showSaveMeAd();
               if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[index]) {
                  int planeNumber = index + 1;
                  this.purchasePlane(planeNumber, false);
                  this.selectedPlaneName = this.getPlaneName(planeNumber);
                  this.selectedPlaneIndex = index;
                  PlayerProgress.setProfileId("P" + planeNumber);
                  this.setPlaneFlags(planeNumber);
                  this.planeItems[index].setAnimationByNameLooped("in", false);
                  this.refreshItemStates();
                  SoundManager.playSoundWithVolume(222, 1.0F, false);
                  PlayerPurchases.saveAllState(true);
               } else {
                  // The pending id has the form "Player<number>". onChoice strips
                  // "Player" and parses the rest, so "Player4" unlocks plane 4.
                  PurchaseHelper.setPending("Player" + (index + 1), PlayerPurchases.skinPrices[index], this);
                  // The dialog receives the full price and the plane's display name. setPending
                  // registers this screen as the ChoiceListener, whose onChoice handles ids of
                  // this form.
                  PurchaseHelper.showInsufficientCredits(0, (float)PlayerPurchases.skinPrices[index], this.getPlaneName(index + 1));
               }

               return;
            }

            // The ad button starts a rewarded ad tagged with the zero-based card index, for
            // example "BuyPlane_3" for plane 4, and stores the same tag in rewardReason. onHide
            // later splits that tag at "_" to grant the plane for free.
            if (this.planeItems[index].getAnimationName().equals("out") && this.planeHitAreas[index].getAttachmentAt((float)x, (float)y).equals("watch_Ads_box")) {
               GameController.showSaveMeAd();
               GameController.showRewardedAd("BuyPlane_" + index, this, "BuyPlane_" + index);
               GameController.rewardReason = "BuyPlane_" + index;
               return;
            }
         }

         for(index = 0; index < this.boosterHitAreas.length; ++index) {
            // A booster bought with coins is unlocked and equipped by purchaseBooster, but unlike
            // a plane it does not change the profile id. State is saved with saveAllState(false),
            // where the plane paths pass true.
            if (this.boosterItems[index].getAnimationName().equals("out") && this.boosterHitAreas[index].getAttachmentAt((float)x, (float)y).equals("coin_box")) {
               if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[index]) {
                  this.purchaseBooster(index + 1, false);
                  this.refreshItemStates();
                  GameController.showSaveMeAd();
                  this.boosterItems[index].setAnimationByNameLooped("in", false);
                  SoundManager.playSoundWithVolume(222, 1.0F, false);
                  PlayerPurchases.saveAllState(false);
               } else {
                  GameController.showSaveMeAd();
                  // The pending id has the form "Booster<number>", one-based. "Booster7" is
                  // granted as booster 7 by onChoice.
                  PurchaseHelper.setPending("Booster" + (index + 1), PlayerPurchases.boosterCosts[index], this);
                  PurchaseHelper.showInsufficientCredits(0, (float)PlayerPurchases.boosterCosts[index], this.getBoosterKey(index));
               }

               return;
            }

            if (this.boosterItems[index].getAnimationName().equals("out") && this.boosterHitAreas[index].getAttachmentAt((float)x, (float)y).equals("watch_Ads_box")) {
               // The booster ad tag is "BuyBooster_" plus the zero-based card index, for example
               // "BuyBooster_6" for booster 7.
               GameController.showRewardedAd("BuyBooster_" + index, this, "BuyBooster_" + index);
               return;
            }
         }

         // A release more than 10 pixels from the press on either axis counts as a drag and
         // selects nothing. A tap passes the full name to onPlaneClicked, or the two digits at
         // positions 7 and 8 to onBoosterClicked, so "booster07…" gives 7.
         if (!this.isDragging()) {
            if (this.hoveredItem.contains("plane")) {
               GameController.showSaveMeAd();
               this.onPlaneClicked(this.hoveredItem);
            } else if (this.hoveredItem.contains("booster")) {
               GameController.showSaveMeAd();
               this.onBoosterClicked(Integer.parseInt(this.hoveredItem.substring(7, 9)));
            }
         }

         // Velocity is cleared on every release, so the strip stops at once. The drag is freed
         // only when the pointer that captured it is the one being released.
         this.dragVelocity = 0.0F;
         if (this.activePointer == pointerId) {
            this.activePointer = -999;
         }

      }
   }

   @Override
   public void setScreen(Screen screen) {
      BaseScreen.activeScreen = activePopup;
      setActiveScreen(screen);
   }

   @Override
   public void update() {
      // Scroll is applied before the menu skeleton is posed, so the card anchors read below
      // already include this update's movement of the select bones.
      this.updateScroll();
      this.menuAnimator.update();
      this.menuHitArea.updatePosition();
      this.playerPlanes[this.selectedPlaneIndex].update();

      int index;
      for(index = 0; index < this.planeItems.length; ++index) {
         // Anchor names carry two digits: index 0 gives "plane01" and index 12 gives "plane13".
         Bone bone = this.menuAnimator.skeleton.findBone(this.buildBoneName("plane", index + 1));
         this.planeItems[index].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
         this.planeItems[index].skeleton.findBone("watch_Ads").setPosition(-10000.0F, -10000.0F);
         this.planeItems[index].skeleton.findBone("coin").setPosition(this.planeItems[index].skeleton.findBone("product").getX(), this.planeItems[index].skeleton.findBone("product").getY());
         this.planeItems[index].update();
         // Each hit area is refreshed after its card has moved and updated, so hit tests in the
         // pointer handlers match where the card now sits.
         this.planeHitAreas[index].updatePosition();
      }

      for(index = 0; index < this.boosterItems.length; ++index) {
         Bone bone = this.menuAnimator.skeleton.findBone(this.buildBoneName("booster", index + 1));
         this.boosterItems[index].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
         this.boosterItems[index].update();
         this.boosterHitAreas[index].updatePosition();
      }

      // While a popup is set, its enter method is called on every update of this screen.
      if (activePopup != null) {
         activePopup.enter();
      }

   }

   @Override
   public void onEntityNamed(int code, String text) {
   }

   @Override
   public void onDialogResult(int command, int value, String[] args) {
   }

   /**
    * Maps plane numbers 1 to 13 to the purchasedSkin flags and returns false for any other number.
    * The constructor relies on this to send stored ids past 13 back to "P1".
    */
   public final boolean isPlaneUnlocked(int planeNumber) {
      switch(planeNumber) {
      case 1:
         return PlayerPurchases.purchasedSkin1;
      case 2:
         return PlayerPurchases.purchasedSkin2;
      case 3:
         return PlayerPurchases.purchasedSkin3;
      case 4:
         return PlayerPurchases.purchasedSkin4;
      case 5:
         return PlayerPurchases.purchasedSkin5;
      case 6:
         return PlayerPurchases.purchasedSkin6;
      case 7:
         return PlayerPurchases.purchasedSkin7;
      case 8:
         return PlayerPurchases.purchasedSkin8;
      case 9:
         return PlayerPurchases.purchasedSkin9;
      case 10:
         return PlayerPurchases.purchasedSkin10;
      case 11:
         return PlayerPurchases.purchasedSkin11;
      case 12:
         return PlayerPurchases.purchasedSkin12;
      case 13:
         return PlayerPurchases.purchasedSkin13;
      default:
         return false;
      }
   }

   /**
    * A pointer counts as dragging once it moves more than 10 pixels from the press on either axis.
    * For example, a press at (100, 200) and a current point at (108, 215) count as dragging,
    * because the y distance of 15 exceeds 10.
    */
   public final boolean isDragging() {
      if (Math.abs(this.currentPoint.coordX - this.pressPoint.coordX) > 10.0F) {
         return true;
      } else {
         return Math.abs(this.currentPoint.coordY - this.pressPoint.coordY) > 10.0F;
      }
   }

   /**
    * Closes at most one open card, the first one found in "out", searching plane cards before
    * booster cards. The early returns mean a second open card would stay open.
    */
   public final void resetOpenPopup() {
      int index;
      for(index = 0; index < this.planeItems.length; ++index) {
         if (this.planeItems[index].getAnimationName().equals("out")) {
            this.planeItems[index].setAnimationByNameLooped("in", false);
            return;
         }
      }

      for(index = 0; index < this.boosterItems.length; ++index) {
         if (this.boosterItems[index].getAnimationName().equals("out")) {
            this.boosterItems[index].setAnimationByNameLooped("in", false);
            return;
         }
      }

   }

   /**
    * Equips a booster that is already owned, setting its purchased flag again. Boosters 1 to 5 get
    * a count of 1. For 6 to 10 the stored bag value is parsed, and a positive value becomes the
    * count, otherwise 2. For example, a bag value of "4" for booster 7 sets magnetCount to 4. A
    * value that is not numeric throws NumberFormatException to the caller.
    */
   public final void activateBooster(int boosterNumber) {
      switch(boosterNumber) {
      case 1:
         PlayerPurchases.purchasedBooster1 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x1";
         PlayerPurchases.airstrikeCount = 1;
         return;
      case 2:
         PlayerPurchases.purchasedBooster2 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x1";
         PlayerPurchases.magnetCount = 1;
         return;
      case 3:
         PlayerPurchases.purchasedBooster3 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x1";
         PlayerPurchases.shieldCount = 1;
         return;
      case 4:
         PlayerPurchases.purchasedBooster4 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x1";
         PlayerPurchases.laserCount = 1;
         return;
      case 5:
         PlayerPurchases.purchasedBooster5 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x1";
         PlayerPurchases.droneCount = 1;
         return;
      case 6:
         PlayerPurchases.purchasedBooster6 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(6)) > 0) {
            PlayerPurchases.airstrikeCount = Integer.parseInt(this.getBoosterLocalizedName(6));
            return;
         }

         PlayerPurchases.airstrikeCount = 2;
         return;
      case 7:
         PlayerPurchases.purchasedBooster7 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(7)) > 0) {
            PlayerPurchases.magnetCount = Integer.parseInt(this.getBoosterLocalizedName(7));
            return;
         }

         PlayerPurchases.magnetCount = 2;
         return;
      case 8:
         PlayerPurchases.purchasedBooster8 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(8)) > 0) {
            PlayerPurchases.shieldCount = Integer.parseInt(this.getBoosterLocalizedName(8));
            return;
         }

         PlayerPurchases.shieldCount = 2;
         return;
      case 9:
         PlayerPurchases.purchasedBooster9 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(9)) > 0) {
            PlayerPurchases.laserCount = Integer.parseInt(this.getBoosterLocalizedName(9));
            return;
         }

         PlayerPurchases.laserCount = 2;
         return;
      case 10:
         PlayerPurchases.purchasedBooster10 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(10)) > 0) {
            PlayerPurchases.droneCount = Integer.parseInt(this.getBoosterLocalizedName(10));
            return;
         }

         PlayerPurchases.droneCount = 2;
         return;
      default:
      }
   }

   /**
    * Any open card is closed first. An owned booster is equipped and the confirm sound plays. A
    * locked booster opens its purchase card with "out", and StoreItemClick is sent only when the
    * card was not already in "out", so repeat taps on an open card are not counted. State is saved
    * in both cases.
    */
   public final void onBoosterClicked(int boosterNumber) {
      this.resetOpenPopup();
      this.refreshItemStates();
      if (this.isItemUnlocked(boosterNumber)) {
         this.activateBooster(boosterNumber);
         this.refreshItemStates();
         SoundManager.playSoundWithVolume(222, 1.0F, false);
      } else {
         this.selectedBoosterIndex = boosterNumber - 1;
         if (this.boosterItems[this.selectedBoosterIndex].animationId != PlatformService2.hashString("out")) {
            sendStoreItemClick(this.getBoosterKey(this.selectedBoosterIndex));
         }

         this.boosterItems[this.selectedBoosterIndex].setAnimationByNameLooped("out", false);
      }

      PlayerPurchases.saveAllState(false);
   }

   /**
    * Charges boosterCosts[number - 1] unless isFree, and reports the spend through
    * sendCurrencySink tagged with the next level, for example "12" when level 11 is the last
    * unlocked. It then unlocks and equips the booster and sets its count to 1 for boosters 1 to 5
    * or 2 for 6 to 10. If the purchase is not free and the balance is short, or the number is
    * outside 1 to 10, nothing changes and no error is raised.
    */
   public final void purchaseBooster(int boosterNumber, boolean isFree) {
      switch(boosterNumber) {
      case 1:
         // The "|| isFree" lets rewarded unlocks skip the balance check, and the two "!isFree"
         // guards that follow skip the charge and the analytics report.
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster1 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Airstrike x1";
            PlayerPurchases.airstrikeCount = 1;
            return;
         }
         break;
      case 2:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster2 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Magnet x1";
            PlayerPurchases.magnetCount = 1;
            return;
         }
         break;
      case 3:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster3 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Shield x1";
            PlayerPurchases.shieldCount = 1;
            return;
         }
         break;
      case 4:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster4 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Laser x1";
            PlayerPurchases.laserCount = 1;
            return;
         }
         break;
      case 5:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster5 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Drone x1";
            PlayerPurchases.droneCount = 1;
            return;
         }
         break;
      case 6:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster6 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Airstrike x2";
            PlayerPurchases.airstrikeCount = 2;
            return;
         }
         break;
      case 7:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster7 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Magnet x2";
            PlayerPurchases.magnetCount = 2;
            return;
         }
         break;
      case 8:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster8 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Shield x2";
            PlayerPurchases.shieldCount = 2;
            return;
         }
         break;
      case 9:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster9 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Laser x2";
            PlayerPurchases.laserCount = 2;
            return;
         }
         break;
      case 10:
         if (GameStats.getCoinCount() >= PlayerPurchases.boosterCosts[boosterNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.boosterCosts[boosterNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getBoosterKey(boosterNumber), PlayerPurchases.boosterCosts[boosterNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedBooster10 = true;
            this.setBoosterFlags(boosterNumber);
            this.lastItemName = "Drone x2";
            PlayerPurchases.droneCount = 2;
            return;
         }
         break;
      default:
         return;
      }

   }

   @Override
   public void animationStateCompleteOfSkeleton(int animationId) {
      if (PlatformService2.unhashString(animationId).equals("out")) {
         System.out.println("");
      } else if (PlatformService2.unhashString(animationId).equals("play")) {
         GameController.resetGameView(500);
      }

      if (PlatformService2.unhashString(animationId).equals("skinSelectEnter")) {
         this.playerPlanes[this.selectedPlaneIndex].setAnimationByNameLooped("skinSelectLoop", true);
      }

   }

   // Unlocks and equips a booster without charging coins; counts are fixed.
   public final void grantBooster(int boosterNumber) {
      // Unlike activateBooster and applyBoosterSelection, boosters 6 to 10 always get a count of 2
      // here, whatever the bag holds. Numbers outside 1 to 10 change nothing.
      switch(boosterNumber) {
      case 1:
         PlayerPurchases.purchasedBooster1 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x1";
         PlayerPurchases.airstrikeCount = 1;
         break;
      case 2:
         PlayerPurchases.purchasedBooster2 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x1";
         PlayerPurchases.magnetCount = 1;
         break;
      case 3:
         PlayerPurchases.purchasedBooster3 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x1";
         PlayerPurchases.shieldCount = 1;
         break;
      case 4:
         PlayerPurchases.purchasedBooster4 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x1";
         PlayerPurchases.laserCount = 1;
         break;
      case 5:
         PlayerPurchases.purchasedBooster5 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x1";
         PlayerPurchases.droneCount = 1;
         break;
      case 6:
         PlayerPurchases.purchasedBooster6 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x2";
         PlayerPurchases.airstrikeCount = 2;
         break;
      case 7:
         PlayerPurchases.purchasedBooster7 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x2";
         PlayerPurchases.magnetCount = 2;
         break;
      case 8:
         PlayerPurchases.purchasedBooster8 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x2";
         PlayerPurchases.shieldCount = 2;
         break;
      case 9:
         PlayerPurchases.purchasedBooster9 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x2";
         PlayerPurchases.laserCount = 2;
         break;
      case 10:
         PlayerPurchases.purchasedBooster10 = true;
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x2";
         PlayerPurchases.droneCount = 2;
         break;
      default:
         break;
      }
   }

   @Override
   public void onChoice(String itemId) {
      // Ids are matched by substring: one containing "Player" is a plane, otherwise one containing
      // "Booster" is a booster. The plane path unlocks, selects and equips the plane, makes it the
      // profile, closes its card and saves with true. The booster path grants the booster, closes
      // its card and saves with false. Every id is logged, matched or not.
      if (itemId.contains("Player")) {
         GameController.onItemPurchased();
         // For example, "Player11" gives plane 11 and card index 10. A remainder that is not
         // numeric throws NumberFormatException before anything is changed.
         int planeNumber = Integer.parseInt(itemId.replace("Player", ""));
         this.setPlaneUnlockFlag(planeNumber);
         this.selectedPlaneName = this.getPlaneName(planeNumber);
         int planeIndex = this.selectedPlaneIndex = planeNumber - 1;
         PlayerProgress.setProfileId("P" + planeNumber);
         this.setPlaneFlags(planeNumber);
         this.planeItems[planeIndex].setAnimationByNameLooped("in", false);
         this.refreshItemStates();
         SoundManager.playSoundWithVolume(222, 1.0F, false);
         PlayerPurchases.saveAllState(true);
      } else if (itemId.contains("Booster")) {
         GameController.onItemPurchased();
         int boosterNumber = Integer.parseInt(itemId.replace("Booster", ""));
         this.grantBooster(boosterNumber);
         this.refreshItemStates();
         // Card index is the booster number minus one, so "Booster10" closes card 9.
         this.boosterItems[boosterNumber - 1].setAnimationByNameLooped("in", false);
         SoundManager.playSoundWithVolume(222, 1.0F, false);
         PlayerPurchases.saveAllState(false);
      }

      DebugManager.logInfo("PENDING ITEM PURCHASED " + itemId);
   }

   public final void onPlaneClicked(String itemName) {
      // The plane number is the two characters after "plane", so "plane07_box" gives 7 and card 6.
      // Numbers past the 13 cards are ignored entirely, and nothing is saved for them.
      int planeNumber = Integer.parseInt(itemName.substring(5, 7));
      int planeIndex = planeNumber - 1;
      if (planeIndex < this.planeItems.length) {
         String profileId = "P" + planeNumber;
         this.resetOpenPopup();
         this.refreshItemStates();
         // An owned plane becomes the selected, equipped profile plane. Its preview replays
         // "skinSelectEnter" only when the selection actually changed, and that animation's
         // completion then starts the loop. A locked plane opens its card instead and sends
         // StoreItemClick only on the first open.
         if (this.isPlaneUnlocked(planeNumber)) {
            int previousIndex = this.selectedPlaneIndex;
            this.selectedPlaneName = this.getPlaneName(planeNumber);
            this.selectedPlaneIndex = planeIndex;
            if (previousIndex != planeIndex) {
               this.playerPlanes[planeIndex].setAnimationByNameLooped("skinSelectEnter", false);
            }

            PlayerProgress.setProfileId(profileId);
            this.setPlaneFlags(planeNumber);
            this.refreshItemStates();
            SoundManager.playSoundWithVolume(222, 1.0F, false);
         } else {
            if (this.planeItems[planeIndex].animationId != PlatformService2.hashString("out")) {
               sendStoreItemClick(this.getPlaneName(planeNumber));
            }

            this.planeItems[planeIndex].setAnimationByNameLooped("out", false);
         }

         // Both branches save with saveAllState(true), as the other plane paths do.
         PlayerPurchases.saveAllState(true);
      }
   }

   /**
    * Clears all ten equipped flags and then sets the one for boosterNumber, so at most one booster
    * is equipped at a time. A number outside 1 to 10 leaves none equipped.
    */
   public final void setBoosterFlags(int boosterNumber) {
      PlayerPurchases.equippedBooster1 = false;
      PlayerPurchases.equippedBooster2 = false;
      PlayerPurchases.equippedBooster3 = false;
      PlayerPurchases.equippedBooster4 = false;
      PlayerPurchases.equippedBooster5 = false;
      PlayerPurchases.equippedBooster6 = false;
      PlayerPurchases.equippedBooster7 = false;
      PlayerPurchases.equippedBooster8 = false;
      PlayerPurchases.equippedBooster9 = false;
      PlayerPurchases.equippedBooster10 = false;
      switch(boosterNumber) {
      case 1:
         PlayerPurchases.equippedBooster1 = true;
         return;
      case 2:
         PlayerPurchases.equippedBooster2 = true;
         return;
      case 3:
         PlayerPurchases.equippedBooster3 = true;
         return;
      case 4:
         PlayerPurchases.equippedBooster4 = true;
         return;
      case 5:
         PlayerPurchases.equippedBooster5 = true;
         return;
      case 6:
         PlayerPurchases.equippedBooster6 = true;
         return;
      case 7:
         PlayerPurchases.equippedBooster7 = true;
         return;
      case 8:
         PlayerPurchases.equippedBooster8 = true;
         return;
      case 9:
         PlayerPurchases.equippedBooster9 = true;
         return;
      case 10:
         PlayerPurchases.equippedBooster10 = true;
         return;
      default:
      }
   }

   /**
    * Same rule as setBoosterFlags for the 13 plane skins: every equipped flag is cleared and then
    * at most one is set.
    */
   public final void setPlaneFlags(int planeNumber) {
      PlayerPurchases.equippedSkin1 = false;
      PlayerPurchases.equippedSkin2 = false;
      PlayerPurchases.equippedSkin3 = false;
      PlayerPurchases.equippedSkin4 = false;
      PlayerPurchases.equippedSkin5 = false;
      PlayerPurchases.equippedSkin6 = false;
      PlayerPurchases.equippedSkin7 = false;
      PlayerPurchases.equippedSkin8 = false;
      PlayerPurchases.equippedSkin9 = false;
      PlayerPurchases.equippedSkin10 = false;
      PlayerPurchases.equippedSkin11 = false;
      PlayerPurchases.equippedSkin12 = false;
      PlayerPurchases.equippedSkin13 = false;
      switch(planeNumber) {
      case 1:
         PlayerPurchases.equippedSkin1 = true;
         return;
      case 2:
         PlayerPurchases.equippedSkin2 = true;
         return;
      case 3:
         PlayerPurchases.equippedSkin3 = true;
         return;
      case 4:
         PlayerPurchases.equippedSkin4 = true;
         return;
      case 5:
         PlayerPurchases.equippedSkin5 = true;
         return;
      case 6:
         PlayerPurchases.equippedSkin6 = true;
         return;
      case 7:
         PlayerPurchases.equippedSkin7 = true;
         return;
      case 8:
         PlayerPurchases.equippedSkin8 = true;
         return;
      case 9:
         PlayerPurchases.equippedSkin9 = true;
         return;
      case 10:
         PlayerPurchases.equippedSkin10 = true;
         return;
      case 11:
         PlayerPurchases.equippedSkin11 = true;
         return;
      case 12:
         PlayerPurchases.equippedSkin12 = true;
         return;
      case 13:
         PlayerPurchases.equippedSkin13 = true;
         return;
      default:
      }
   }

   @Override
   public void onHide() {
      // Completes a rewarded unlock named by GameController.rewardReason, and "Plane" is checked
      // before "Booster". The number after "_" is a zero-based card index, so "BuyPlane_2" unlocks
      // plane 3 for free and selects, equips and makes it the profile. The saved value
      // "PlayerSkin3Purchased" is then deleted and a localized congratulation dialog names the
      // plane. A reason containing neither word does nothing.
      if (GameController.rewardReason.contains("Plane")) {
         int planeIndex = Integer.parseInt(GameController.rewardReason.split("_")[1]);
         int planeNumber = planeIndex + 1;
         this.purchasePlane(planeNumber, true);
         this.selectedPlaneName = this.getPlaneName(planeNumber);
         this.selectedPlaneIndex = planeIndex;
         PlayerProgress.setProfileId("P" + planeNumber);
         this.setPlaneFlags(planeNumber);
         this.planeItems[planeIndex].setAnimationByNameLooped("in", false);
         this.refreshItemStates();
         PlatformService2.showOkDialog(1, LocalizationManager.localize("Congratulations") + "!", LocalizationManager.localize("You have Unlocked") + " " + this.selectedPlaneName + " " + LocalizationManager.localize("to play in this level"));
         PlayerPurchases.deleteSavedValue("PlayerSkin" + planeNumber + "Purchased");
         SoundManager.playSoundWithVolume(222, 1.0F, false);
      } else if (GameController.rewardReason.contains("Booster")) {
         // With isFree true, purchaseBooster sets lastItemName for every number from 1 to 10, so
         // the label read below belongs to this booster. For "Shield x2" the text before the space
         // gives the deleted key "ShieldCount", and "PlayerBooster9Purchased" is deleted as well.
         int boosterIndex = Integer.parseInt(GameController.rewardReason.split("_")[1]);
         int boosterNumber = boosterIndex + 1;
         this.purchaseBooster(boosterNumber, true);
         this.refreshItemStates();
         this.boosterItems[boosterIndex].setAnimationByNameLooped("in", false);
         String itemName = this.lastItemName;
         PlayerPurchases.deleteSavedValue(itemName.substring(0, itemName.indexOf(" ")) + "Count");
         PlayerPurchases.deleteSavedValue("PlayerBooster" + boosterNumber + "Purchased");
         PlatformService2.showOkDialog(1, LocalizationManager.localize("Congratulations") + "!!", LocalizationManager.localize("You have Unlocked") + " " + this.lastItemName);
         SoundManager.playSoundWithVolume(222, 1.0F, false);
      }

   }

   /**
    * Marks plane numbers 1 to 13 as owned and equips them without charging coins. Any other number
    * changes nothing. The caller sets the profile id and the selection.
    */
   public final void setPlaneUnlockFlag(int planeNumber) {
      switch(planeNumber) {
      case 1:
         PlayerPurchases.purchasedSkin1 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 2:
         PlayerPurchases.purchasedSkin2 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 3:
         PlayerPurchases.purchasedSkin3 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 4:
         PlayerPurchases.purchasedSkin4 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 5:
         PlayerPurchases.purchasedSkin5 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 6:
         PlayerPurchases.purchasedSkin6 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 7:
         PlayerPurchases.purchasedSkin7 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 8:
         PlayerPurchases.purchasedSkin8 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 9:
         PlayerPurchases.purchasedSkin9 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 10:
         PlayerPurchases.purchasedSkin10 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 11:
         PlayerPurchases.purchasedSkin11 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 12:
         PlayerPurchases.purchasedSkin12 = true;
         this.setPlaneFlags(planeNumber);
         return;
      case 13:
         PlayerPurchases.purchasedSkin13 = true;
         this.setPlaneFlags(planeNumber);
         return;
      default:
      }
   }

   /**
    * Follows the same steps as purchaseBooster, but uses skinPrices and the plane's display name
    * as the analytics label. It only unlocks and equips the plane, so callers set the profile id,
    * the selection and the card animation themselves.
    */
   public final void purchasePlane(int planeNumber, boolean isFree) {
      switch(planeNumber) {
      case 1:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin1 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 2:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin2 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 3:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin3 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 4:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin4 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 5:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin5 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 6:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin6 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 7:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin7 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 8:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin8 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 9:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin9 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 10:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin10 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 11:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin11 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 12:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin12 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      case 13:
         if (GameStats.getCoinCount() >= PlayerPurchases.skinPrices[planeNumber - 1] || isFree) {
            if (!isFree) {
               GameStats.setCoinCount(GameStats.getCoinCount() - PlayerPurchases.skinPrices[planeNumber - 1]);
            }

            if (!isFree) {
               GameStats.sendCurrencySink(this.getPlaneName(planeNumber), PlayerPurchases.skinPrices[planeNumber - 1], LevelManager.getLastLevelUnlocked() + 1 + "");
            }

            PlayerPurchases.purchasedSkin13 = true;
            this.setPlaneFlags(planeNumber);
            return;
         }
         break;
      default:
         return;
      }

   }

   @Override
   public void onPause() {
   }

   // Reads the stored count of a x2 booster; empty for other boosters.
   public final String getBoosterLocalizedName(int boosterNumber) {
      // Numbers 6 to 10 map in order to the bag keys airstrike, magnet, shield, laser and drone.
      // Callers parse the result with Integer.parseInt, so it is used only for those five numbers
      // or inside a catch.
      return boosterNumber == 6 ? BagInventory.loadBagValue("airstrike") : (boosterNumber == 7 ? BagInventory.loadBagValue("magnet") : (boosterNumber == 8 ? BagInventory.loadBagValue("shield") : (boosterNumber == 9 ? BagInventory.loadBagValue("laser") : (boosterNumber == 10 ? BagInventory.loadBagValue("drone") : ""))));
   }

   public final String getBoosterKey(int boosterIndex) {
      // Takes a zero-based card index, and the names repeat every five. Indices 0 and 5 give
      // "airStrike", 1 and 6 "magnet", 2 and 7 "shield", 3 and 8 "laser", and any other value
      // "drone". The result also names each booster card's attachment and, lowercased, the
      // BagInventory limit key.
      return boosterIndex != 0 && boosterIndex != 5 ? (boosterIndex != 1 && boosterIndex != 6 ? (boosterIndex != 2 && boosterIndex != 7 ? (boosterIndex != 3 && boosterIndex != 8 ? "drone" : "laser") : "shield") : "magnet") : "airStrike";
   }

   public final String getPlaneName(int planeNumber) {
      // Numbers 1 to 13 get a fixed display name appended to ResultStrings.emptyText, and any
      // other number gets " 100" appended instead.
      switch(planeNumber) {
      case 1:
         return ResultStrings.emptyText + "DUST HOPPER";
      case 2:
         return ResultStrings.emptyText + "LOCKHEAD 7X";
      case 3:
         return ResultStrings.emptyText + "SUPERFORTRESS";
      case 4:
         return ResultStrings.emptyText + "RAMZY X1";
      case 5:
         return ResultStrings.emptyText + "STAR PREDATOR";
      case 6:
         return ResultStrings.emptyText + "SCAR Z";
      case 7:
         return ResultStrings.emptyText + "AIRSHIP 717";
      case 8:
         return ResultStrings.emptyText + "PUNK 555";
      case 9:
         return ResultStrings.emptyText + "APOLLO RAZER";
      case 10:
         return ResultStrings.emptyText + "STARLIGHT 5S";
      case 11:
         return ResultStrings.emptyText + "GLADIATOR JET";
      case 12:
         return ResultStrings.emptyText + "Phantom Nuke";
      case 13:
         return ResultStrings.emptyText + "BigBoy Chopper";
      default:
         return ResultStrings.emptyText + " 100";
      }
   }

   public final String buildBoneName(String prefix, int number) {
      // Pads single digits to two: ("plane", 3) gives "plane03" and ("booster", 10) gives
      // "booster10". Card anchors, scroll bones and the hit-area names parsed on release all share
      // this form.
      return number < 10 ? prefix + "0" + number : prefix + number;
   }

   public final boolean isItemUnlocked(int boosterNumber) {
      // Maps booster numbers 1 to 10 to the purchasedBooster flags and returns false for any other
      // number.
      switch(boosterNumber) {
      case 1:
         return PlayerPurchases.purchasedBooster1;
      case 2:
         return PlayerPurchases.purchasedBooster2;
      case 3:
         return PlayerPurchases.purchasedBooster3;
      case 4:
         return PlayerPurchases.purchasedBooster4;
      case 5:
         return PlayerPurchases.purchasedBooster5;
      case 6:
         return PlayerPurchases.purchasedBooster6;
      case 7:
         return PlayerPurchases.purchasedBooster7;
      case 8:
         return PlayerPurchases.purchasedBooster8;
      case 9:
         return PlayerPurchases.purchasedBooster9;
      case 10:
         return PlayerPurchases.purchasedBooster10;
      default:
         return false;
      }
   }

   private boolean isPlaneEquiped(int planeNumber) {
      // Reads the equipped flag of plane numbers 1 to 13 for refreshItemStates and returns false
      // for any other number.
      switch(planeNumber) {
      case 1:
         return PlayerPurchases.equippedSkin1;
      case 2:
         return PlayerPurchases.equippedSkin2;
      case 3:
         return PlayerPurchases.equippedSkin3;
      case 4:
         return PlayerPurchases.equippedSkin4;
      case 5:
         return PlayerPurchases.equippedSkin5;
      case 6:
         return PlayerPurchases.equippedSkin6;
      case 7:
         return PlayerPurchases.equippedSkin7;
      case 8:
         return PlayerPurchases.equippedSkin8;
      case 9:
         return PlayerPurchases.equippedSkin9;
      case 10:
         return PlayerPurchases.equippedSkin10;
      case 11:
         return PlayerPurchases.equippedSkin11;
      case 12:
         return PlayerPurchases.equippedSkin12;
      case 13:
         return PlayerPurchases.equippedSkin13;
      default:
         return false;
      }
   }

   private boolean isItemEquiped(int boosterNumber) {
      // Reads the equipped flag of booster numbers 1 to 10 for refreshItemStates and returns false
      // for any other number.
      switch(boosterNumber) {
      case 1:
         return PlayerPurchases.equippedBooster1;
      case 2:
         return PlayerPurchases.equippedBooster2;
      case 3:
         return PlayerPurchases.equippedBooster3;
      case 4:
         return PlayerPurchases.equippedBooster4;
      case 5:
         return PlayerPurchases.equippedBooster5;
      case 6:
         return PlayerPurchases.equippedBooster6;
      case 7:
         return PlayerPurchases.equippedBooster7;
      case 8:
         return PlayerPurchases.equippedBooster8;
      case 9:
         return PlayerPurchases.equippedBooster9;
      case 10:
         return PlayerPurchases.equippedBooster10;
      default:
         return false;
      }
   }

   public final void createPlaneSkeletons() {
      // Builds all 13 preview skeletons up front from per-plane asset folders, for example
      // "Images/GUI/Player/Skin/P5/" for index 4. Each is placed at the menu's playerPlane bone
      // with "skinSelectEnter" set to play once and posed by three updates. Afterwards only the
      // selected preview is updated and drawn.
      this.playerPlanes = new SpineSkeleton[13];

      for(int index = 0; index < this.playerPlanes.length; ++index) {
         this.playerPlanes[index] = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/Player/Skin/P" + (index + 1) + "/", 0.6F));
         this.playerPlanes[index].skeleton.setPosition(this.menuAnimator.skeleton.findBone("playerPlane").getWorldX(), this.menuAnimator.skeleton.findBone("playerPlane").getWorldY());
         this.playerPlanes[index].setAnimationLooped(PlatformService2.hashString("skinSelectEnter"), false);
         this.playerPlanes[index].update();
         this.playerPlanes[index].update();
         this.playerPlanes[index].update();
      }

   }

   /**
    * Moves the active strip by dragVelocity and eases the velocity toward zero with
    * GeometryUtil.lerp and factor 0.1. No move happens while dragging left once the strip's last
    * anchor is left of 80% of the screen width, or while dragging right once its first anchor is
    * right of 15%. For example, on a 1000-pixel screen a velocity of -6 with the last anchor at x
    * 790 blocks the move, because 790 < 800.
    */
   public final void updateScroll() {
      Bone firstBone;
      Bone lastBone;
      if (this.isPlaneTab) {
         firstBone = this.planeBones[0];
         lastBone = this.planeBones[this.planeBones.length - 1];
      } else {
         firstBone = this.boosterBones[0];
         lastBone = this.boosterBones[this.boosterBones.length - 1];
      }

      if (!(this.dragVelocity < 0.0F) || !(lastBone.getWorldX() < GameManager.screenWidth * 0.8F)) {
         if (!(this.dragVelocity > 0.0F) || !(firstBone.getWorldX() > GameManager.screenWidth * 0.15F)) {
            if (this.isPlaneTab) {
               this.planeSelectBone.setX(this.planeSelectBone.getX() + this.dragVelocity);
            } else {
               this.boosterSelectBone.setX(this.boosterSelectBone.getX() + this.dragVelocity);
            }

            this.dragVelocity = GeometryUtil.lerp(this.dragVelocity, 0.0F, 0.1F);
         }
      }
   }

   @Override
   public void onRelease() {
   }

   /**
    * Caches the two select bones that updateScroll shifts, plus the 13 plane and 10 booster
    * anchors whose first and last entries serve as its scroll limits. It must run after
    * menuAnimator is created.
    */
   public final void initBones() {
      this.planeSelectBone = this.menuAnimator.skeleton.findBone("planeSelect");
      this.boosterSelectBone = this.menuAnimator.skeleton.findBone("boosterSelect");
      this.playerBone = this.menuAnimator.skeleton.findBone("player");
      this.boosterBone = this.menuAnimator.skeleton.findBone("booster");
      this.planeBones = new Bone[13];
      this.boosterBones = new Bone[10];

      int index;
      for(index = 0; index < 13; ++index) {
         if (index < 13) {
            this.planeBones[index] = this.menuAnimator.skeleton.findBone(this.buildBoneName("plane", index + 1));
         } else {
            this.menuAnimator.skeleton.findBone(this.buildBoneName("plane", index + 1)).setPosition(1000.0F, 1000.0F);
         }
      }

      for(index = 0; index < this.boosterBones.length; ++index) {
         this.boosterBones[index] = this.menuAnimator.skeleton.findBone(this.buildBoneName("booster", index + 1));
      }

   }

   public final void applyBoosterSelection(int boosterNumber) {
      // Equips a booster and sets its count as activateBooster does, without touching purchased
      // flags, then shows the booster on the menu skeleton. For example, "Airstrike x1" becomes
      // the attachment "airstrike". refreshItemStates calls this for the equipped booster on every
      // refresh, so the bag count of boosters 6 to 10 is read again each time.
      switch(boosterNumber) {
      case 1:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x1";
         PlayerPurchases.airstrikeCount = 1;
         break;
      case 2:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x1";
         PlayerPurchases.magnetCount = 1;
         break;
      case 3:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x1";
         PlayerPurchases.shieldCount = 1;
         break;
      case 4:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x1";
         PlayerPurchases.laserCount = 1;
         break;
      case 5:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x1";
         PlayerPurchases.droneCount = 1;
         break;
      case 6:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Airstrike x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(6)) > 0) {
            PlayerPurchases.airstrikeCount = Integer.parseInt(this.getBoosterLocalizedName(6));
         } else {
            PlayerPurchases.airstrikeCount = 2;
         }
         break;
      case 7:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Magnet x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(7)) > 0) {
            PlayerPurchases.magnetCount = Integer.parseInt(this.getBoosterLocalizedName(7));
         } else {
            PlayerPurchases.magnetCount = 2;
         }
         break;
      case 8:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Shield x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(8)) > 0) {
            PlayerPurchases.shieldCount = Integer.parseInt(this.getBoosterLocalizedName(8));
         } else {
            PlayerPurchases.shieldCount = 2;
         }
         break;
      case 9:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Laser x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(9)) > 0) {
            PlayerPurchases.laserCount = Integer.parseInt(this.getBoosterLocalizedName(9));
         } else {
            PlayerPurchases.laserCount = 2;
         }
         break;
      case 10:
         this.setBoosterFlags(boosterNumber);
         this.lastItemName = "Drone x2";
         if (Integer.parseInt(this.getBoosterLocalizedName(10)) > 0) {
            PlayerPurchases.droneCount = Integer.parseInt(this.getBoosterLocalizedName(10));
         } else {
            PlayerPurchases.droneCount = 2;
         }
      }

      // Shows the equipped booster by its lowercase name without the " xN" suffix.
      this.menuAnimator.skeleton.setAttachment("booster", this.lastItemName.toLowerCase().substring(0, this.lastItemName.length() - 3));
   }

   @Override
   public int getMenuState() {
      // Returns -1 while the current canvas has at least one overlay, and 2 when the overlay list
      // is null or empty.
      ObjectList dialogQueue = GameManager.currentCanvas.overlays;
      return dialogQueue != null && dialogQueue.size() > 0 ? -1 : 2;
   }

   public final void createBoosterSkeletons() {
      // Builds ten cards from the same skeleton asset as the plane cards, each at its "boosterNN"
      // anchor and idling in looped "inIdle". Each card's booster attachment is named by
      // getBoosterKey, so card 5 shows "airStrike" again. One collider per card supports the hit
      // tests in the pointer handlers.
      this.boosterItems = new SpineSkeleton[10];
      this.boosterHitAreas = new SkeletonCollider[10];

      for(int index = 0; index < this.boosterItems.length; ++index) {
         this.boosterItems[index] = new SpineSkeleton(this, AnimationIds.planeSelectSkeleton);
         Bone bone = this.menuAnimator.skeleton.findBone(this.buildBoneName("booster", index + 1));
         this.boosterItems[index].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
         this.boosterItems[index].setAnimationByNameLooped("inIdle", true);
         this.boosterItems[index].skeleton.setAttachment("booster", this.getBoosterKey(index));
         this.boosterItems[index].update();
         this.boosterItems[index].update();
         this.boosterItems[index].update();
         this.boosterHitAreas[index] = new SkeletonCollider(this.boosterItems[index].skeleton);
      }

   }

   public final void createPlaneItems() {
      // Builds 13 plane cards at their "planeNN" anchors. Each card's player attachment is
      // "player0" plus the plane number, so card 3 uses "player03" and card 10 uses "player010".
      this.planeItems = new SpineSkeleton[13];
      this.planeHitAreas = new SkeletonCollider[13];

      for(int index = 0; index < this.planeItems.length; ++index) {
         this.planeItems[index] = new SpineSkeleton(this, AnimationIds.planeSelectSkeleton);
         Bone bone = this.menuAnimator.skeleton.findBone(this.buildBoneName("plane", index + 1));
         this.planeItems[index].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
         this.planeItems[index].setAnimationByNameLooped("inIdle", true);
         this.planeItems[index].skeleton.setAttachment("player", "player0" + (index + 1));
         this.planeItems[index].update();
         this.planeItems[index].update();
         this.planeItems[index].update();
         this.planeHitAreas[index] = new SkeletonCollider(this.planeItems[index].skeleton);
      }

   }

   public final void initOverlay() {
   }

   /**
    * Rebuilds the plane and booster state arrays from the purchase and equip flags and mirrors
    * them on each card. EQUIPED sets both selector slots to "selector2" and hides the lock,
    * PURCHASED hides the selectors and the lock, and NONE hides the selectors but leaves the lock
    * as the card skeleton has it. New arrays are allocated on every call.
    */
   public final void refreshItemStates() {
      this.planeStates = new States[13];

      int index;
      for(index = 0; index < this.planeStates.length; ++index) {
         // The cases cover every index of the 13-entry array, so each plane state is assigned
         // before it is read below.
         switch(index) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
            if (this.isPlaneUnlocked(index + 1)) {
               if (this.isPlaneEquiped(index + 1)) {
                  this.planeStates[index] = ViewSkinSelect.States.EQUIPED;
               } else {
                  this.planeStates[index] = ViewSkinSelect.States.PURCHASED;
               }
            } else {
               this.planeStates[index] = ViewSkinSelect.States.NONE;
            }
         }

         if (this.planeStates[index] == ViewSkinSelect.States.NONE || this.planeStates[index] == ViewSkinSelect.States.PURCHASED) {
            this.planeItems[index].skeleton.setAttachment("selector", null);
            this.planeItems[index].skeleton.setAttachment("selector2", null);
         } else {
            this.planeItems[index].skeleton.setAttachment("selector", "selector2");
            this.planeItems[index].skeleton.setAttachment("selector2", "selector2");
            this.planeItems[index].skeleton.setAttachment("lock", null);
         }

         if (this.planeStates[index] == ViewSkinSelect.States.PURCHASED) {
            this.planeItems[index].skeleton.setAttachment("lock", null);
         }
      }

      this.boosterStates = new States[10];

      for(index = 0; index < this.boosterStates.length; ++index) {
         switch(index) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            if (this.isItemUnlocked(index + 1)) {
               if (this.isItemEquiped(index + 1)) {
                  this.boosterStates[index] = ViewSkinSelect.States.EQUIPED;
                  // Besides recording the state, this re-equips the booster and resets its count
                  // and the menu attachment through applyBoosterSelection.
                  this.applyBoosterSelection(index + 1);
               } else {
                  this.boosterStates[index] = ViewSkinSelect.States.PURCHASED;
               }
            } else {
               this.boosterStates[index] = ViewSkinSelect.States.NONE;
            }
         }

         if (this.boosterStates[index] == ViewSkinSelect.States.NONE || this.boosterStates[index] == ViewSkinSelect.States.PURCHASED) {
            this.boosterItems[index].skeleton.setAttachment("selector", null);
            this.boosterItems[index].skeleton.setAttachment("selector2", null);
         } else {
            this.boosterItems[index].skeleton.setAttachment("selector", "selector2");
            this.boosterItems[index].skeleton.setAttachment("selector2", "selector2");
            this.boosterItems[index].skeleton.setAttachment("lock", null);
         }

         if (this.boosterStates[index] == ViewSkinSelect.States.PURCHASED) {
            this.boosterItems[index].skeleton.setAttachment("lock", null);
         }
      }

   }

   @Override
   public void onKeyDown(int keyCode, int modifiers) {
   }

   @Override
   public void onKeyUp(int keyCode, int modifiers) {
   }

   @Override
   public void onSwipe(int dx, int dy) {
   }

   @Override
   public void animationEventOfSkeleton(int animationId, float time, String eventName) {
   }

   @Override
   public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
   }

   /**
    * Card states. refreshItemStates assigns NONE, EQUIPED and PURCHASED from the PlayerPurchases
    * flags.
    */
   public static enum States {
      NONE,
      EQUIPED,
      PURCHASED,
      OPENED;
   }
}
