/*
 * Drives the in-game quick-shop HUD. init() loads the HUD assets and lays out a row of six slot
 * positions. When the quick shop is enabled, from the second level on, it places one Booster per
 * type in those slots. Each frame, update() decides whether booster touches are blocked, and
 * render() draws the pause button, health bar, score or coin counter and every booster. A tap goes
 * through onTouchDown and onTouchUp into Booster.onRelease, which pays by a free use, a stored
 * charge or coins, or opens a purchase whose result returns through onChoice. All state is static,
 * so init() must run before update, render or the touch handlers.
 */
package app.booster;

import app.screens4.DialogScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.BoosterFactory;
import com.taltavik.newgameproject.Drone;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Laser;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MagnetPickup;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.PowerUpShop;
import com.taltavik.newgameproject.ShieldPowerup;
import com.taltavik.newgameproject.SimpleGameObject;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import java.io.IOException;

import org.json.JSONObject;

import app.screens2.LoadingScreen;

import app.store.ChoiceListener;
import app.store.PurchaseHelper;
import iap.BagInventory;

import app.screens3.GameplayScreen;

import app.common.DeferredList;
import app.common.KeyValueMap;
import app.common.ObjectList;

/**
 * Only the object stored in instance is used as a listener: onRelease hands it to PurchaseHelper,
 * so a completed purchase calls back into onChoice.
 */
public class BoosterManager implements ChoiceListener {


    public int quickShopOpened = -999;
    public boolean shopShown = false;
    public static GameSprite pauseButton;
    public static PowerUpShop overlay;

    public static ChoiceListener instance;
    public static RideHud powerUpTimer;
    public static SpineCounterHud gameHud;
    public static ObjectList slots;
    public static KeyValueMap boosters;
    public static DialogScreen bannerLayer;

    public static BestWaveHud effects;
    public static SlotHud countdown;

    public static ThrowIconHud trail;
    public static HealthBar healthBar;
    /**
     * Set by update() when the player sits above 98% of the screen height; it makes every booster
     * fade to the cooldown alpha, even one that is in the shared pool.
     */
    public static boolean farShot;
    /**
     * -1 means boosters accept touches. update() sets 50 while the player is out of range or a
     * touch is held, and draw() also uses that 50 as the alpha each blocked booster fades toward.
     */
    public static int cooldown;
    public static SpriteFont boosterFont;
    public static Bitmap coinIcon;

    public static boolean showBoosterHud; // controls hud switch
    public static Bitmap scoreIcon;
    public static Bitmap blackFrame;

    /**
     * Disposes the HUD objects that exist and nulls each field; the null guards skip any that were
     * never created or were already released, so a second call does nothing.
     */
    public static void release() {
        if (pauseButton != null) pauseButton.dispose2();
        pauseButton = null;

        if (boosterFont != null) boosterFont.dispose();
        boosterFont = null;

        if (overlay != null) overlay.dispose();
        overlay = null;

        if (powerUpTimer != null) powerUpTimer.dispose();
        powerUpTimer = null;

        if (countdown != null) countdown.dispose();
        countdown = null;

        if (gameHud != null) gameHud.dispose();
        gameHud = null;

        if (bannerLayer != null) bannerLayer.dispose();
        bannerLayer = null;

        if (effects != null) effects.dispose();
        effects = null;

        if (healthBar != null) healthBar.dispose();
        healthBar = null;
    }
    /**
     * Unlike release(), this drops four references without disposing the objects.
     */
    public static void clearRefs() {
        pauseButton=null;
        powerUpTimer=null;
        countdown=null;
        healthBar=null;
    }
    public static int getCooldown() {
        return cooldown;
    }

    public static boolean isOutOfRange() {
        return farShot;
    }

    public static ChoiceListener getInstance() {
        return instance;
    }




 /**
  * Assumes init() has run, because powerUpTimer is dereferenced without a null check, while
  * countdown is optional.
  */
 public static void updateTimers() {
    powerUpTimer.resetIcon();
     if (countdown != null) {
          countdown.clearBulletImage();
     }
 }

    /**
     * Must run before the other static methods. It reads the current level and the cost table
     * loaded by GameController.loadBoosterCost(). The font is created before healthBar because
     * HealthBar's constructor copies boosterFont. A font load failure is only printed, which
     * leaves boosterFont null.
     */
    public static void init() {
        AnimationIds.loadAssets();
        GameController.loadBoosterCost();

        try {
            boosterFont = new SpriteFont("Images/GUI/SkinSelect/Boosters/boosterFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        instance = new BoosterManager();
        powerUpTimer = new RideHud();
        healthBar= new HealthBar();
        Bitmap btnImage = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinIcon=new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        blackFrame=new Bitmap("Images/GUI/GamePlayView/HUD/blackFrame.png");
        scoreIcon=new Bitmap("Images/GUI/GamePlayView/HUD/score.png");
        //create pause button
        pauseButton = GameSprite.createImageWithSize(111, GameManager.screenWidth - btnImage.getWidth() * 1.5f / 2f, btnImage.getWidth() * 1.5f / 2f + GameGDX.cameraOffsetX, btnImage, btnImage.getWidth() * 1.5f, btnImage.getHeight() * 1.5f);

        //initialize boosters panel
        slots = new ObjectList();
        // Six slots, one for each of the six booster types placed below; slotWidth is the circle
        // background width scaled by 1.2 and then by 0.85.
        int slotCount = 6;
        float slotScale = 0.85f;
        float slotWidth = AnimationIds.circleBackground.getWidth() * 1.2f * slotScale;
        // Centers the row with an offset of 2.5 slot widths: with a 1000-wide screen and slotWidth
        // 100, startX is 250, the slots sit at 250 through 750, and 500 falls midway between the
        // third and fourth.
        float startX = GameManager.screenWidth / 2.0f - ((slotCount / 2.0f) - 0.5f) * slotWidth;

        for (int i = 0; i < slotCount; i++) {
            float x = startX + i * slotWidth;
            // Every slot shares one y: 96% of the screen height less the camera offset.
            float y = GameManager.screenHeight * 0.96f - GameGDX.cameraOffsetX;
            Vec3 slotPos = new Vec3(x, y);
            slots.add(slotPos);
        }

        boosters = new KeyValueMap();

        // With the quick shop disabled, or on level index 0, boosters stays empty, so the loops
        // over it in render, update and the touch handlers do nothing.
        if (GameController.enableQuickshop) {
            // no quick-shop boosters on the first level
            if (LevelManager.getCurrentLevel().getLevelIndex() + 1 == 1) {


            } else {

                // Each booster's map key equals its type, and its sprite id (100 to 105) and slot
                // index follow the same order: airstrike, magnet, drone, laser, shield, health.
                Booster plane = new Booster(100, "airstrike", ((Vec3) slots.get(0)).coordX, ((Vec3) slots.get(0)).coordY, AnimationIds.getBitmap("airstrike"));
                boosters.put("airstrike", plane);
                Booster magnet = new Booster(101, "magnet", ((Vec3) slots.get(1)).coordX, ((Vec3) slots.get(1)).coordY, AnimationIds.getBitmap("magnet"));
                boosters.put("magnet", magnet);
                Booster drone = new Booster(102, "drone", ((Vec3) slots.get(2)).coordX, ((Vec3) slots.get(2)).coordY, AnimationIds.getBitmap("drone"));
                boosters.put("drone", drone);
                Booster laser = new Booster(103, "laser", ((Vec3) slots.get(3)).coordX, ((Vec3) slots.get(3)).coordY, AnimationIds.getBitmap("laser"));
                boosters.put("laser", laser);
                Booster shield = new Booster(104, "shield", ((Vec3) slots.get(4)).coordX, ((Vec3) slots.get(4)).coordY, AnimationIds.getBitmap("shield"));
                boosters.put("shield", shield);
                Booster health = new Booster(105, "health", ((Vec3) slots.get(5)).coordX, ((Vec3) slots.get(5)).coordY, AnimationIds.getBitmap("health"));
                boosters.put("health", health);
            }
        }
        // Chooses which counter render() shows: the score panel when true, the coin icon and count
        // otherwise.
        showBoosterHud = LoadingScreen.isShowingVs();
    }
    public static boolean isPauseTouched(int x, int y) {
        return pauseButton != null && pauseButton.containsPoint(x, y);
    }

    public static boolean isTutorialActive() {
        return bannerLayer != null && bannerLayer.isShowing();
    }

    /**
     * Re-enables each booster whose type matches, which resets its ring angle to 0, restarts its
     * timer and refreshes its charge count; an unknown type matches nothing.
     */
    public static void activateBooster(String boosterType) {

        Object[] boosterKeys = boosters.keys();
        for (Object key : boosterKeys) {
            Booster b = (Booster) boosters.get((String) key);
            if (Booster.getType(b).equals(boosterType)) {
                b.activate();
            }
        }

    }


    /**
     * Draw order sets layering, since later calls paint over earlier ones, so boosters end up on
     * top. Requires init(), because pauseButton and boosters are used without null checks.
     */
    public static void render(PolygonSpriteBatch g) {
        //draw booster hud
        pauseButton.draw(g);
        if (gameHud != null)
            gameHud.render(g);

        // The quick-shop overlay is drawn only when no game controller is connected.
        if (!GameGDX.controllerConnected)
            if (overlay != null) overlay.render(g);

        if (bannerLayer != null) bannerLayer.renderGui(g);
        if (effects != null) effects.render(g);



        if (healthBar != null) healthBar.render(g);
        if (showBoosterHud) {
            renderScoreHud(g);
        }
        else {
            int coins=GameStats.getCoinCount();
            //coin icon
            Bitmap.drawBitmap(g, coinIcon, coinIcon.getWidth()*0.5f, coinIcon.getHeight()*2.0f+ GameGDX.cameraOffsetX);
            //coin count
            String coinCount=coins+"";

            GameController.font2.drawScaled(g, coinCount, GameController.font2.measureWidth(coinCount) / 2f + coinIcon.getWidth()+5, (GameController.font2.getLineHeight()/7f) +coinIcon.getHeight() *2.0f+ GameGDX.cameraOffsetX, 1);
        }
        Object[] boosterKeys = boosters.keys();
        for (Object key : boosterKeys) {
            Booster b = (Booster) boosters.get((String) key);
            if (b != null) b.draw(g);
        }

    }

    /**
     * Draws the score panel at alpha 175: the black frame and the 1.2-scaled score text are both
     * placed around x = 115, with the score icon at x = 15, all vertically around scoreY.
     */
    public static void renderScoreHud(PolygonSpriteBatch currentBatch) {

        int score =GameStats.getScore();
        float scoreY = GameGDX.cameraOffsetX + 80;
        String scoreText =score+"";

        float scoreTextWidth = GameController.font2.measureWidth(scoreText);
        Bitmap.drawBitmapCenteredAlpha(currentBatch,blackFrame,115 - blackFrame.getWidth() / 2,scoreY-blackFrame.getHeight()/2,175);
        Bitmap.drawBitmapCenteredAlpha(currentBatch,scoreIcon,15,scoreY-scoreIcon.getHeight()/2,175);
        GameController.font2.drawTinted(scoreText,currentBatch,115-(scoreTextWidth*1.2f)/2,scoreY-(GameController.font2.getLineHeight()*1.2f)/2,255,255,255,175,1.2f);

    }

    /**
     * Ignored while cooldown is not -1, so a press that starts while touches are blocked never
     * sets a booster's pressed flag.
     */
    public static void onTouchDown(int id, int x, int y) {
        if (cooldown != -1) return;
        Object[] boosterKeys = boosters.keys();
        for (Object key : boosterKeys) {
            Booster b = (Booster) boosters.get((String) key);
            if (b != null) b.onPress(x, y);
        }
    }

    /**
     * Not gated by cooldown, so a press begun while touches were allowed is still completed or
     * cleared on release.
     */
    public static void onTouchUp(int id, int x, int y) {


        Object[] boosterKeys = boosters.keys();
        for (Object key : boosterKeys) {
            Booster b = (Booster) boosters.get((String) key);
            if (b != null) b.onRelease(x, y);
        }
    }

    public static void trigger(int id) {
        triggerBooster(id, false);
    }

    /**
     * powerUpTimer must exist; countdown is updated only when present.
     */
    public static void triggerBooster(int id, boolean isActive) {
        powerUpTimer.setRideIcon(id, isActive);

    if (countdown != null) {
        countdown.setBulletImage(id);
    }
    }

    public static void updateHud(float seconds) {

        if (gameHud != null) {
            gameHud.startTimer(seconds);
        }
    }

    public static void clearHud() {

        if (gameHud != null) {
            gameHud.start();
        }
    }

    /**
     * Runs once per frame before render. It recomputes farShot and cooldown from scratch, then
     * advances the HUD pieces and ticks each booster.
     */
    public static void update() {
        farShot = false;

        // The player's y is shifted by 100 world units before conversion; the result, less the
        // camera offset, is compared with 98% of the screen height.
        float playerScreenY = GeometryUtil.worldToScreenY(GameplayScreen.gameWorld.getPlayer().position.coordY + 100);
        // Either condition blocks booster touches, but only the position check raises farShot; a
        // held touch alone just sets the cooldown.
        if (playerScreenY - GameGDX.cameraOffsetX > GameManager.screenHeight * 0.98f || GameplayScreen.getInstance().isTouchHeld()) {
            if (playerScreenY - GameGDX.cameraOffsetX > GameManager.screenHeight * 0.98f) {
                farShot = true;
            }
            cooldown = 50;
        } else {
            cooldown = -1;
        }

        if (countdown != null) countdown.update();
        if (gameHud != null) gameHud.update();
        if (trail != null) trail.updateAngle();
        if (healthBar != null) healthBar.update();
        Object[] boosterKeys = boosters.keys();
        for (Object key : boosterKeys) {
            Booster b = (Booster) boosters.get((String) key);
            if (b != null) b.tick();
        }
    }

    /**
     * Purchase callback for keys of the form Booster_<type> set by onRelease. The text after the
     * first underscore picks the booster, so "Booster_magnet" selects magnet. It uses the booster
     * without deducting coins here and reports its price as a currency sink with the final flag
     * true.
     */
    @Override
    public void onChoice(String key) {
        if (key.contains("Booster")) {
            String[] parts = key.split("_");
            String boosterType = parts[1];
            Object[] bkeys = boosters.keys();

            for (Object okey : bkeys) {
                Booster b = (Booster) boosters.get((String) okey);
                if (Booster.getType(b).equals(boosterType)) {
                    Booster.triggerUse(b);
                    GameStats.sendCurrencySinkAsync("QuickShop_" + Booster.getType(b),
                            Booster.getPrice(b), LevelManager.getLastLevelUnlocked() + 1 + "", true);
                }
            }
        }
    }


    /**
     * One quick-shop slot. It tracks whether it can be used (active), the free flag, its price and
     * its charges, and each frame it draws its icon, cooldown ring and label.
     */
    public static class Booster   {
        /**
         * Shared by all boosters and created by the first constructor. use() removes a booster
         * from it, and during a cooldown draw() fades any booster that is absent from it.
         */
        public static DeferredList sharedPool;
        public String type;
        public GameSprite button;
        public int alpha = 255;
        public boolean active;
        public boolean pressed = false;
        public boolean consumed;
        /**
         * Fallback price when the cost table gives none for this type.
         */
        public int price = 3000;
        public int charges = 0;
        public int alphaTarget = 0;
        public float x = 0;
        public float y = 0;
        /**
         * True for a booster built while the last unlocked level is at or below the free cap; such
         * a booster costs nothing and shows FREE.
         */
        public boolean freeI = false;
        /**
         * Extra charges granted by an equipped upgrade; these are spent before bag inventory
         * items.
         */
        public int level = 0;
        /**
         * Cooldown ring sweep in degrees; use() sets it to 360, and draw() counts it down by
         * angleStep while the booster is inactive.
         */
        public float angle = 360;
        public float angleStep = 0;
        public FrameTimer timer = new FrameTimer(10);

        /**
         * Order matters here: activate() runs before level is known, so charges is recomputed at
         * the end once level is set.
         */
        public Booster(int id, String type, float x, float y, Bitmap icon) {

            if (LevelManager.getLastLevelUnlocked() <= GameController.freeBoosterLevelCap) {
                this.freeI = true;
            }
            if (sharedPool == null) {
                sharedPool = new DeferredList();
            }

            this.x = x;
            this.y = y;
            button = GameSprite.createImage(id, x, y - 8.5f, icon);
            button.scale = 0.85f;
            this.type = type;

            activate();

            //get price from cost table
            KeyValueMap tempTable = GameController.boosterCostTable;
            if (tempTable != null) {
                // Price rows are keyed by the current level index plus one, and row 0 is used only
                // when that row is missing. A present row without this type, or a value getInt
                // cannot read, keeps the 3000 default.
                JSONObject lvlI = (JSONObject) tempTable.get(LevelManager.getCurrentLevel().getLevelIndex() + 1);
                if (lvlI != null) {
                    if (lvlI.has(this.type)) {
                        try {
                            this.price = lvlI.getInt(this.type);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    JSONObject temp = (JSONObject) GameController.boosterCostTable.get(0);
                    if (temp != null) {
                        if (temp.has(this.type)) {
                            try {
                                this.price = temp.getInt(this.type);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Only the first equipped flag in this chain counts; if that flag names another type,
            // this booster keeps level 0. With equippedBooster1 and equippedBooster2 both set,
            // airstrike gets level 1 and magnet gets 0.
            if (PlayerPurchases.equippedBooster1) {

                if (this.type.equals("airstrike")) {
                    level = 1;
                }
            } else if (PlayerPurchases.equippedBooster2) {

                if (this.type.equals("magnet")) {
                    level = 1;
                }
            } else if (PlayerPurchases.equippedBooster3) {

                if (this.type.equals("shield")) {
                    level = 1;
                }
            } else if (PlayerPurchases.equippedBooster4) {

                if (this.type.equals("laser")) {
                    level = 1;
                }
            } else if (PlayerPurchases.equippedBooster5) {

                if (this.type.equals("drone")) {
                    level = 1;
                }
            } else if (PlayerPurchases.equippedBooster6) {

                if (this.type.equals("airstrike")) {
                    level = 2;
                }
            } else if (PlayerPurchases.equippedBooster7) {

                if (this.type.equals("magnet")) {
                    level = 2;
                }
            } else if (PlayerPurchases.equippedBooster8) {

                if (this.type.equals("shield")) {
                    level = 2;
                }
            } else if (PlayerPurchases.equippedBooster9) {

                if (this.type.equals("laser")) {
                    level = 2;
                }
            } else if (PlayerPurchases.equippedBooster10) {

                if (this.type.equals("drone")) {
                    level = 2;
                }
            }


            // Recomputed because activate() ran before level was set; the timer that activate()
            // started is stopped.
            charges = getCharges();
            this.timer.stop();
        }

        public static String getType(Booster b) {
            return b.type;
        }


        public static void triggerUse(Booster b) {
            b.use();

        }

        public static int getPrice(Booster b) {
            return b.price;
        }

        /**
         * Starts the booster's effect and its cooldown ring. It does nothing unless active, and it
         * deactivates first, so a second call is ignored. Payment is handled by the callers, not
         * here.
         */
        public final void use() {
            if (!active) return;
            deactivate();
            consumed = false;
            sharedPool.remove(this);
            //create booster player and adding in gameworld
            if(type.equals("health")){
                activate();
                Vec3 pos = GameplayScreen.gameWorld.getPlayer().position;
                Vec3 pos1 = new Vec3(GeometryUtil.worldToScreenX(pos.coordX),GeometryUtil.worldToScreenY(pos.coordY));
                GameplayScreen.gameWorld.getPlayer().currentHP= (GameplayScreen.gameWorld.getPlayer().maxHP);
                com.taltavik.gamemanager.LevelManager.getInstance().drawText("+Health", 1000, pos1, new Vec3(0, -2), 0, 255, 0);
            }
            else if (type.equals("drone")) {
                SimpleGameObject droneObj = BoosterFactory.createBooster("drone1");
                com.taltavik.gamemanager.LevelManager.getInstance().addEntity(droneObj);
                GameplayScreen.gameWorld.getPlayer().addChild(droneObj);
                droneObj = BoosterFactory.createBooster("drone2");
                com.taltavik.gamemanager.LevelManager.getInstance().addEntity(droneObj);
                GameplayScreen.gameWorld.getPlayer().addChild(droneObj);
            } else {
                // Other types spawn one object named by the type; every one except airstrike is
                // added as a child of the player.
                SimpleGameObject airStrikeObj = BoosterFactory.createBooster(type);
                com.taltavik.gamemanager.LevelManager.getInstance().addEntity(airStrikeObj);
                if(!type.equals("airstrike")) {
                    GameplayScreen.gameWorld.getPlayer().addChild(airStrikeObj);
                }

            }

            // angleStep is in degrees per frame, so the ring empties over the effect's duration at
            // 60 frames a second; a 10-second timer gives 360 / 10 / 60 = 0.6.
            angle = 360;
            if (type.equals("magnet")) {
                angleStep = 360 / (MagnetPickup.shieldTimer.getDurationSeconds() * 1.0f);
                angleStep = angleStep / 60f;
            } else if (type.equals("shield")) {
                angleStep = 360 / (ShieldPowerup.shieldTimer.getDurationSeconds() * 1.0f);
                angleStep = angleStep / 60f;
            } else if (type.equals("drone")) {
                angleStep = 360 / (Drone.sharedTimer.getDurationSeconds() * 1.0f);
                angleStep = angleStep / 60f;
            } else if (type.equals("laser")) {
                angleStep = 360 / (Laser.laserTimer.getDurationSeconds() * 1.0f);
                angleStep = angleStep / 60f;
            } else if (type.equals("airstrike")){
                // Airstrike uses a fixed step: 360 / 0.8571428 is about 420 frames, roughly 7
                // seconds at 60 frames a second.
                angleStep = 0.8571428f;
            }
        }

        public void tick() {
        }


        /**
         * Spends one upgrade level first and only then removes an item from the bag inventory;
         * getCharges() counts both.
         */
        public final void consumeCharge() {

            if (level>0) {
              level -=1;
            } else {
                BagInventory.removeItem(type);
            }

        }

        public void deactivate() {
            active = false;
        }

        /**
         * Called from the constructor, from use() for health and from activateBooster(); it
         * refreshes charges so the label shows the current count.
         */
        public void activate() {
            angle = 0;
            timer.start();

            charges = getCharges();

            active = true;
        }


        /**
         * Bag inventory count for this type plus the remaining upgrade levels.
         */
        public final int getCharges() {

            return (BagInventory.getCount(type)+level);
        }

        /**
         * Only arms the booster; the use or purchase happens on release.
         */
        public void onPress(int x, int y) {
            if (button.containsPoint(x, y)) {
                pressed = true;
            }
        }

        /**
         * A use needs both the press and the release inside the button. pressed is cleared before
         * the active check, so an inactive booster does not stay armed.
         */
        public void onRelease(int x, int y) {

            if (!pressed) return;

            pressed = false;
            if (!active) return;


            if (button.containsPoint(x, y)) {
                // Payment order: a free booster first, then stored charges, then coins, and
                // otherwise a purchase prompt.
                if (freeI) {
                    use();
                    GameStats.sendFreeBoosterUsed("QuickShop_" + type, LevelManager.getLastLevelUnlocked() + 1 + "");
                } else {
                    // Logged with price 0 because a charge, not coins, paid for this use.
                    if (charges > 0) {
                        consumeCharge();
                        use();
                        charges = getCharges();
                        GameStats.sendCurrencySinkAsync("QuickShop_" + type, 0, LevelManager.getLastLevelUnlocked() + 1 + "", false);
                    } else {
                        // With 3500 coins and price 3000, the balance drops to 500 before the
                        // effect starts.
                        if (GameStats.getCoinCount() >= price) {
                            GameStats.setCoinCount(GameStats.getCoinCount() - price);
                            use();
                            GameStats.sendCurrencySinkAsync("QuickShop_" + type, price, LevelManager.getLastLevelUnlocked() + 1 + "", false);

                        } else {
                            // Stores the pending Booster_<type> key with this listener; onChoice
                            // later splits that key to find this booster.
                            PurchaseHelper.setPending("Booster_" + type, price, getInstance());
                            PurchaseHelper.showInsufficientCredits(0, price, "QuickShop");

                        }
                    }
                }
            }
        }


        /**
         * Called each frame. alpha moves toward alphaTarget by at most 5 per call, so fading from
         * 255 to 50 takes 41 frames.
         */
        public void draw(PolygonSpriteBatch currentBatch) {
            alpha = (int) GeometryUtil.moveTowards(alpha, alphaTarget, 5);
            // During a cooldown, a booster outside the shared pool, or any booster while the
            // player is out of range, fades toward 50. Otherwise an active slot aims for 255 and
            // an inactive one for 100.
            if (BoosterManager.getCooldown() != -1 && (!sharedPool.contains(this) || BoosterManager.isOutOfRange())) {

                alphaTarget = BoosterManager.getCooldown();
            } else {
                if (active) {
                    alphaTarget = 255;
                } else {
                    alphaTarget = 100;
                }
            }


            if (active) {
                float scale = 0.85f;
                Bitmap.drawBitmapTinted(currentBatch, AnimationIds.circleBackground, (this.x - AnimationIds.boosterIcon.getWidth() / 2f), (this.y - AnimationIds.boosterIcon.getHeight() / 2f), AnimationIds.circleBackground.getWidth() / 2f, AnimationIds.circleBackground.getWidth() / 2f, 0, scale, scale, 255, 255, 255, alpha);

            } else {
                // The ring shrinks by angleStep each frame and stops at 0.
                angle -= angleStep;
                if (angle < 0) angle = 0;
                Bitmap.drawRotatedBitmap(currentBatch, AnimationIds.cooldownRing, (int) (this.x - AnimationIds.cooldownRing.getWidth() / 2f), (int) (this.y - AnimationIds.cooldownRing.getHeight() / 2f), angle, 90, 0.85f, 0.85f, 238, 56, 1, 255);
                // Forcing alpha to 255 means an inactive booster's icon, button and label are
                // drawn opaque, whatever the fade target.
                alpha = 255;
                float scale = 0.85f;
                Bitmap.drawBitmapTinted(currentBatch, AnimationIds.boosterIcon, (this.x - AnimationIds.boosterIcon.getWidth() / 2f), (this.y - AnimationIds.boosterIcon.getHeight() / 2f), AnimationIds.circleBackground.getWidth() / 2f, AnimationIds.circleBackground.getWidth() / 2f, 0, scale, scale, 255, 255, 255, alpha);
            }
            button.drawWithAlpha(currentBatch, alpha);
            // Label priority: FREE beats a charge count, which beats the price.
            String waveNum = "`" + GeometryUtil.formatCountFloat(price + "");
            float scale = 1;
            if (charges > 0) {
                waveNum = "X" + charges;
            }
            if (freeI) {
                scale = 0.8f;
                waveNum = "FREE";
            }
            // The text is centered on x and drawn at 0.5525 times scale, so FREE ends up at 0.442.
            boosterFont.drawWithAlpha(waveNum, currentBatch, this.x - boosterFont.measureWidth(waveNum) / 2f, this.y + button.frameHeight * .4f, scale * 0.5525f, boosterFont.measureWidth(waveNum) / 2f, 0, alpha);
        }
    }

}
