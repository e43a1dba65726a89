/*
 * Runs a quick power-up shop overlay drawn from a Spine skeleton, with hit boxes and bone anchors
 * for price and balance text. The constructor loads the skeleton before building the items,
 * because each item looks up its own bones in it. openShop shows the shop and plays the press
 * animation. Animation event 111 sets purchaseActive, which lets prices and wallet balances draw,
 * and the end of any animation other than the shop's own closes the shop. Each update refreshes
 * every item's count and label before advancing the skeleton, and hiding the screen bumps the
 * usage of the item named by activeItemName.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import app.booster.SlotHud;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.currency.ScreenLifecycle;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.screens3.GameplayScreen;
import app.store.ShopManager;
import app.store.UpgradeStats;
import collision.SkeletonCollider;

public class PowerUpShop implements SkeletonListener, ScreenLifecycle {


    //..............................................................................................
    // Subcomponents and runtime state
    //..............................................................................................
    public SpineSkeleton skeleton;          // spine view
    public SkeletonCollider hud;            // hit boxes
    public Bone cashBone;                   // cash anchor
    public Bone goldBone;                   // gold anchor
    //..............................................................................................
    // Interaction state
    //..............................................................................................
    public boolean shopVisible;          // shop open flag
    public boolean purchaseActive;           // purchase flow active
    //..............................................................................................
    // Static assets and active item label
    //..............................................................................................
    public static SpriteFont font;          // font
    /**
     * Compared with each item's itemName in useActiveItem, so it must be non-null when onHide
     * runs. In the modes that add the InGame suffix, it must carry that suffix too.
     */
    public static String activeItemName;    // currently equipped item
    //..............................................................................................
    // Item collection
    //..............................................................................................
    public KeyValueMap items = new KeyValueMap(); // item lookup
    //..............................................................................................
    // Lifecycle guard
    //..............................................................................................
    public boolean disposed = false;       // disposed guard
    //..............................................................................................
    // Animation name ids
    //..............................................................................................
    public final static int adrenalinePressId = PlatformService2.stringToId("_adrenaline_press"); // adrenaline anim
    public final static int airstrikePressId = PlatformService2.stringToId("_airstrike_press"); // airstrike anim
    public final static int bulletsPressId = PlatformService2.stringToId("_bullets_press"); // bullets anim
    public final static int lifePressId = PlatformService2.stringToId("_life_Press"); // life anim
    /**
     * Ids derived from animation names. animationStateCompleteOfSkeleton compares against shopId,
     * shopInId and shopPressId to tell the shop's own animations from the rest.
     */
    public final static int shopId = PlatformService2.stringToId("shop"); // shop anim
    public final static int shopInId = PlatformService2.stringToId("_shop_in"); // shop-in anim
    public final static int shopPressId = PlatformService2.stringToId("_shop_press"); // shop-press anim
    public final static int mgDronePressId = PlatformService2.stringToId("_MGDrone_press"); // drone anim
    public final static int chaserDronePressId = PlatformService2.stringToId("_chaserDrone_press"); // chaser anim
    public final static int heavyDronePressId = PlatformService2.stringToId("_heavyDrone_press"); // heavy anim


    /**
     * Order matters here. Items need skeleton.skeleton to find their bones, and three skeleton
     * updates run before hud.updatePosition so the hit boxes follow the advanced pose.
     */
    public PowerUpShop() {
        AnimationIds.loadQuickShop();
        skeleton = new SpineSkeleton(this, AnimationIds.quickShopSkeleton);
        hud = new SkeletonCollider(skeleton.skeleton);
        cashBone = skeleton.skeleton.findBone("cash");
        goldBone = skeleton.skeleton.findBone("gold");
        createItems();
        skeleton.setAnimationLooped(shopId, false);
        skeleton.update();
        skeleton.update();
        skeleton.update();
        hud.updatePosition();
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.95f, GameManager.screenHeight * 0.5f);
        // This second call replaces the first, so the skeleton ends at the screen centre.
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
    }


    @Override
    public void onShow() {

    }


    //Preload
    public static void preload() {


    }

    //Deallocate
    public void dispose() {
        // disposed is true only while teardown runs, which blocks a re-entrant call, and it is
        // cleared at the end. Afterwards skeleton and hud are null, so update must not be called
        // again.
        if (disposed) {
            return;
        }
        disposed = true;
        if (hud != null) {
            hud.dispose();
        }
        hud = null;
        goldBone = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        cashBone = null;
        disposed = false;
    }

    //Update
    public void update() {
        // Counts and labels are refreshed every frame, whether or not the shop is visible.
        ObjectCursor objIter = items.keyIterator();
        while (objIter.next()) {
            String key = (String) objIter.current();
            PowerUpItem item = (PowerUpItem) items.get(key);
            item.refresh();
        }
        skeleton.update();
        hud.updatePosition();
        if (GameController.isDebugMode) {
            // In debug mode, the frame2 slot's attachment is cleared on every update.
            skeleton.skeleton.setAttachment("frame2", null);
        }
    }

    //Render
    public void render(PolygonSpriteBatch spriteBatch) {
        // Nothing draws until player progress has loaded and the shop is open.
        if (!PlayerProgress.loaded) {
            return;
        }
        if (!shopVisible) {
            return;
        }
        SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
        hud.draw(spriteBatch, Vec3.ZERO);
        ObjectCursor objIter = items.keyIterator();
        while (objIter.next()) {
            String key = (String) objIter.current();
            PowerUpItem item = (PowerUpItem) items.get(key);
            item.draw(spriteBatch);
        }
        if (purchaseActive) {
            // font is static and used without a null check, so it must be assigned before this
            // runs. Currency 1 is drawn at the cash bone and currency 0 at the gold bone, each
            // centred at scale 0.3: x is the bone X minus 0.3 times the text width over two.
            font.drawScaled(spriteBatch, " " + (GeometryUtil.formatCount((int) Wallet.getBalance(1))), cashBone.getWorldX() - font.measureWidth(" " + (GeometryUtil.formatCount((int) Wallet.getBalance(1)))) * 0.3f / 2, cashBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
            if (!GameController.isDebugMode) {
                // The gold balance is hidden in debug mode.
                font.drawScaled(spriteBatch, SpriteFont.separator + " " + (GeometryUtil.formatCount((int) Wallet.getBalance(0))), goldBone.getWorldX() - font.measureWidth(SpriteFont.separator + " " + (GeometryUtil.formatCount((int) Wallet.getBalance(0)))) * 0.3f / 2, goldBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
            }
        }
    }

    //Open Shop
    public void openShop() {
        shopVisible = true;
        // The press animation is not looped, so its completion reaches
        // animationStateCompleteOfSkeleton, which ignores it and keeps the shop open.
        skeleton.setAnimationLooped(shopPressId, false);
    }

    // Any animation other than the shop's own ones closes the shop.
    @Override
    public void animationStateCompleteOfSkeleton(int animName) {
        // closeShop plays shopInId, which is in this list, so closing never triggers another
        // close.
        if (animName == shopPressId || animName == shopInId || animName == shopId) {
            return;
        }

        closeShop();
    }


    //Close Shop
    public final void closeShop() {
        // Clearing purchaseActive stops item prices and balances from drawing until event 111
        // arrives again.
        GameplayScreen.changeScreen(null);
        SlotHud.slotFlag = false;
        shopVisible = false;
        purchaseActive = false;
        skeleton.setAnimationLooped(shopInId, false);
        if(GameController.isSaveProgressEnabled) GameplayScreen.changeScreen(null);
    }

    @Override
    public void onHide() {
        // Uses whatever activeItemName holds at the moment the screen hides.
        useActiveItem();
    }

    @Override
    public void onRelease() {

    }

    //Animation Interrupted
    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int trackEntry) {

    }

    //Animation Event

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String name) {
        if (eventId == 111) {
            // Only event id 111 has an effect; every other event is ignored.
            purchaseActive = true;
        }
    }


    //Create Items
    public final void createItems() {
        // create items from their skelton bones and ad them in key value map
        PowerUpItem adrenaline = new PowerUpItem("adrenaline", "adrenaline", "bone5", "adrenaline", UpgradeStats.Pickups.Adrenaline.typeId, true, "bone6", 2);
        // Each item finds its bones when it is built, so this must run after skeleton is set.
        // Items are keyed by id, which can differ from their names: heavyDrone is stored under
        // "energydrone". Bullets and life pass -999 as the cost number and are not stackable; life
        // has limit 0, and the rest have 2.
        items.put(adrenaline.id, adrenaline);
        PowerUpItem airstrike = new PowerUpItem("airstrike", "airstrike", "bone4", "airstrike", UpgradeStats.Pickups.Airstrike.typeId, true, "bone9", 2);
        items.put(airstrike.id, airstrike);
        PowerUpItem bullets = new PowerUpItem("bullets", "bullets", "bone3", UpgradeStats.Pickups.bulletsKey, -999, false, "bone10", 2);
        items.put(bullets.id, bullets);
        PowerUpItem life = new PowerUpItem("life", "life", "bone2", UpgradeStats.Pickups.lifeKey, -999, false, "bone15", 0);

        PowerUpItem mgDrone = new PowerUpItem("mgDrone", "MGDrone", "bone12", "machineGunDrone", UpgradeStats.Pickups.MachineGunDrone.typeId, true, "bone13", 2);
        PowerUpItem chaserDrone = new PowerUpItem("chaserdrone", "chaserDrone", "bone7", "chaserDrone", UpgradeStats.Pickups.ChaserDrone.typeId, true, "bone11", 2);
        PowerUpItem heavyDrone = new PowerUpItem("energydrone", "heavyDrone", "bone8", "heavyDrone", UpgradeStats.Pickups.HeavyDrone.typeId, true, "bone14", 2);
        items.put(life.id, life);
        items.put(mgDrone.id, mgDrone);
        items.put(chaserDrone.id, chaserDrone);
        items.put(heavyDrone.id, heavyDrone);
    }

    //PowerUp Item inside PowerUp Shop
    public class PowerUpItem {

        /**
         * Inner class: each item reads the enclosing shop's skeleton, shopVisible and
         * purchaseActive.
         */
        public String id;
        public Bone nameBone;
        public Bone labelBone;
        public Bone iconBone;
        public String label;
        public String itemName;
        /**
         * Keeps the unsuffixed name, which is used for gadget counts and for the showCurrency
         * rule, while itemName drives pricing and usage matching.
         */
        public String baseName;
        public final int limit;
        public int cost;
        public boolean stackable;
        public int count;
        public String countText = "";
        /**
         * Either 0 or 1. It is passed to ShopManager.getItemCost, and when it is 0, drawn prices
         * get a SpriteFont.separator prefix.
         */
        public int showCurrency = 0;
        /**
         * Set to the limit in mode 1001 or time-limited modes, and raised by incrementUsage.
         */
        public int usage;


        public PowerUpItem(String id, String nameBoneName, String labelBoneName, String itemName, int costNo, boolean stackable1, String iconBoneName, int limit1) {
            this.id = id;
            this.nameBone = skeleton.skeleton.findBone(nameBoneName);
            this.labelBone = skeleton.skeleton.findBone(labelBoneName);
            this.iconBone = skeleton.skeleton.findBone(iconBoneName);
            this.itemName = itemName;
            baseName = itemName;
            // Example: in mode 1001, "adrenaline" becomes "adrenalineInGame".
            if (LevelManager.currentMode.modeId == 1001 || LevelManager.currentMode.timeLimited) {
                this.itemName = this.itemName + "InGame";
            }
            this.cost = costNo;
            // Runs before loadCount and before showCurrency is set, so the first label is priced
            // with showCurrency 0 and never reads Free. refresh later recomputes both.
            updateLabel();
            loadCount();
            this.stackable = stackable1;
            this.limit = limit1;
            // In mode 1001 or time-limited modes, only adrenaline and bullets get showCurrency 1.
            // In other modes every item does, and debug mode forces 1 further down.
            if (LevelManager.currentMode.modeId == 1001 || LevelManager.currentMode.timeLimited) {
                if (baseName.equals("adrenaline") || baseName.equals(UpgradeStats.Pickups.bulletsKey)) {
                    showCurrency = 1;
                }
            } else {
                showCurrency = 1;
            }
            if (this.itemName == "chaserDrone") {
                showCurrency = 0;
            }
            if (this.itemName == "heavyDrone") {
                showCurrency = 0;
            }
            if (GameController.isDebugMode) {
                showCurrency = 1;
            }

            if (LevelManager.currentMode.modeId == 1001 || LevelManager.currentMode.timeLimited) {
                usage = limit1;
            }

        }

        /*This method is used to build the cost label, or "Free" when the item is owned*/
        public final void updateLabel() {
            // The int cost is stored as text in label and also formatted into countText; for
            // example, a cost of 1500 gives label "1500". When the item is owned, label becomes
            // Free while countText keeps the formatted cost.
            countText = GeometryUtil.formatCount((int) Integer.parseInt(label = "" + (int) ShopManager.getItemCost(itemName, 100, showCurrency)));
            if (count > 0) {
                label = "Free";
            }
        }

        /*This method is used to get item count on user end*/
        public final void loadCount() {
            // Counts by baseName, so the InGame suffix never affects ownership.
            count = GadgetManager.getGadgetCountByName(baseName, GameplayScreen.gameWorld.getPlayer());
        }

        /*This method is used to refresh the item's count and label*/
        public void refresh() {
            // loadCount must come first so that updateLabel sees the fresh count when it decides
            // on Free.
            loadCount();
            updateLabel();
            clearLabel();
        }


        /*
         * This method is used to draw powerup item on the screen
         * while the shop is open and the purchase flow is active.
         * */

        public void draw(PolygonSpriteBatch spriteBatch) {
            // Draws only while purchaseActive and shopVisible are both true.
            if (!isPurchaseActive(PowerUpShop.this)) {
                return;
            }
            if (shopVisible) {
                String pre = "";
                if (showCurrency == 0) {
                    pre = SpriteFont.separator;
                }
                if (label.equals("Free")) {
                    // Centring measures the text without the separator prefix.
                    font.drawScaled(spriteBatch, pre + " " + label, labelBone.getWorldX() - font.measureWidth(" " + label) * 0.3f / 2, labelBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                } else {
                    font.drawScaled(spriteBatch, pre + countText, labelBone.getWorldX() - font.measureWidth(" " + countText) * 0.3f / 2, labelBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                }
                // Owned items also show an icon and an "x N" count at the icon bone.
                if (count > 0) {

                    Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap,
                            iconBone.getWorldX() - AnimationIds.reviewFullBitmap.getWidth() / 2,
                            iconBone.getWorldY() - AnimationIds.reviewFullBitmap.getHeight() / 2);
                    font.drawScaled(spriteBatch, "x " + (GeometryUtil.formatCount((int) count)), iconBone.getWorldX() - font.measureWidth("x " + (GeometryUtil.formatCount((int) count))) * 0.3f / 2, iconBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                }
            }
        }

        public final void clearLabel() {
        }

        public static int incrementUsage(PowerUpItem obj) {
            // Returns the usage before the increment: a usage of 2 returns 2 and leaves the field
            // at 3.
            return obj.usage++;
        }

    }

    /*This method is user to check purcahse activation of powerup item*/
    public static boolean isPurchaseActive(PowerUpShop shop) {
        // Items read this through their enclosing shop.
        return shop.purchaseActive;
    }

    public void onPointerUp(int x, int y) {
    }

    public void onPointerDown(int x, int y) {

    }

    /*This method is using to use powerup item is currently selected by user*/
    public void useActiveItem() {
        ObjectCursor objIter = items.keyIterator();
        while (objIter.next()) {
            // Every item whose itemName matches is bumped. Matching uses itemName, so in suffixed
            // modes the active name must include InGame.
            if (activeItemName.equals(((PowerUpItem) items.get(objIter.current())).itemName)) {
                PowerUpItem.incrementUsage(((PowerUpItem) items.get(objIter.current())));
            }
        }

    }
}
