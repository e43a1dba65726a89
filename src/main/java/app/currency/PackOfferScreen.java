/*
 * Pop-up that shows one timed store pack offer on a Spine skeleton. The constructor places the
 * skeleton, loads the font, finds the bones that anchor the price and countdown text, and takes
 * the first last-chance pack if there is one, otherwise an active pack; onHide then starts the
 * slide-in and loops the animation chosen from the offer key. Each frame, update eases slideOffset
 * toward slideTarget and scales the root bone by it. startClose drops the target to 0, and once
 * the offset falls to 0.1 or below control goes back to the owning game screen. A click on the
 * purchase box asks for the cost. Any other click on a last-chance offer opens dialog 2017, whose
 * answer reaches onPurchaseResult; on other offers it closes the pop-up.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.DayRecord;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;
import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.scene.GameScreenBase;
import app.store.PackManager;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.TimedEvent;
import collision.SkeletonCollider;

import java.io.IOException;

public class PackOfferScreen implements SkeletonListener {

    /**
     * Box name that onButtonClicked treats as the purchase button; the match ignores case.
     */
    final String LEFT_BUTTON_NODE = "boundingBox";
    /**
     * Animation ids are hashes of animation names; onHide picks one and hands it to
     * setAnimationLooped.
     */
    public static final int STARTER_PACK = PlatformService2.hashString("starterPack");
    public static final int STARTER_PACK_INDIA = PlatformService2.hashString("starterPack_india");
    public static final int KILLER_PACK = PlatformService2.hashString("killerPack");
    public static final int SUPPLY_PACK = PlatformService2.hashString("supplyPack");
    public static final int SUPER_SAVER_PACK = PlatformService2.hashString("superSaverPack");
    public static final int SUPER_SAVER_PACK_INDIA = PlatformService2.hashString("superSaverPack_india");
    public static final int CHAMPIONS_PACK = PlatformService2.hashString("championsPack");
    public static final int HUNTER_PACK = PlatformService2.hashString("hunterPack");
    public static final int HUNTER_PACK_INDIA = PlatformService2.hashString("hunterPack_india");
    public static final int HAMMER_PACK = PlatformService2.hashString("hammerPack");
    public static final int BIG_SAVER_PACK = PlatformService2.hashString("bigSaverPack");
    public static final int WARRIOR_PACK = PlatformService2.hashString("warriorPack");
    public static final int SURVIVAL_PACK = PlatformService2.hashString("survivalPack");
    public static final int UTILITY_PACK = PlatformService2.hashString("utilityPack");
    public static final int ALIEN_PACK = PlatformService2.hashString("alienPack");
    public static final int CASH_CURRENCY_PACK = PlatformService2.hashString("cashCurrencyPack");
    public static final int GOLD_CURRENCY_PACK = PlatformService2.hashString("goldCurrencyPack");
    public static final int GOLD_SUPPLY_PACK = PlatformService2.hashString("goldSupplyPack");
    public static final int CASH_SUPPLY_PACK = PlatformService2.hashString("cashSupplyPack");
    public static final int DESTRUCTION_PACK = PlatformService2.hashString("destructionPack");
    public static final int TODAYS_DEAL_60000_CASH = PlatformService2.hashString("todaysDeal_60000cash");
    public static final int TODAYS_DEAL_35000_CASH = PlatformService2.hashString("todaysDeal_35000cash");
    public static final int TODAYS_DEAL_GOLD_ONLY = PlatformService2.hashString("todaysDeal_goldOnly");
    public static final int TODAYS_DEAL_GOLD_LIVES = PlatformService2.hashString("todaysDeal_gold/lives");
    public static final int TODAYS_DEAL_UTILITY_ONLY = PlatformService2.hashString("todaysDeal_utilityOnly");
    public static final int TODAYS_DEAL_CASH_GOLD = PlatformService2.hashString("todaysDeal_cash/gold");
    public static final int WEEKEND_DEAL_100000_CASH = PlatformService2.hashString("weekendDeal_100000cash");
    public static final int WEEKEND_DEAL_CASH_GOLD = PlatformService2.hashString("weekendDeal_cash/gold");
    public static final int WEEKEND_DEAL_GOLD_LIVES = PlatformService2.hashString("weekendDeal_gold/lives");
    public static final int WEEKEND_DEAL_GOLD_UTILITY = PlatformService2.hashString("weekendDeal_gold/utility");
    /**
     * Matches the literal 2017 that onPurchaseResult checks.
     */
    private static final int DIALOG_LAST_CHANCE = 2017;
    /**
     * render overwrites this on every frame: 0.5 for the price, 0.8 for the countdown.
     */
    public float textScale = 0.4f;
    public boolean isDisposed = false;
    /**
     * Skeleton data behind gui; dispose releases it and sets the field to null.
     */
    public SkeletonAsset background = new SkeletonAsset("Images/GUI/starterPack", 0.5f);
    public SpineSkeleton gui;
    public GameScreenBase listener;
    public SkeletonCollider scrollView;
    public SpriteFont font;
    public Bone bone;
    public Bone timeBone;
    public TimedEvent currentOffer;
    public boolean isClosing;
    public float slideOffset;//0 - 1 for the pop up
    /**
     * 1 while the pop-up is opening or open, 0 once startClose runs.
     */
    public float slideTarget;
    /**
     * Makes the opening sound play once per showing; it is reset when a close finishes.
     */
    public boolean soundPlayed;

    public PackOfferScreen(GameScreenBase listener) {
        gui = new SpineSkeleton(this, background);
        // Centred horizontally, at 60% of screen height.
        gui.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.6f);
        // Hit-tests clicks by bounding-box name; update refreshes its position after the skeleton
        // moves.
        scrollView = new SkeletonCollider(gui.skeleton);
        if (font == null) {
            try {
                // A load failure is only printed, and font stays null.
                font = new SpriteFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.listener = listener;
        // The price is centred on bone3 and the countdown on the time bone in render.
        bone = gui.skeleton.findBone("bone3");
        timeBone = gui.skeleton.findBone("time");
        // Last-chance packs come before active packs. onHide runs only when an offer was found,
        // because it reads currentOffer.key. With neither, currentOffer stays null and openScreen
        // does nothing.
        if (PackManager.lastChancePacks.size() > 0) {
            currentOffer = (TimedEvent) PackManager.lastChancePacks.get(0);
            onHide();
        } else if (PackManager.activePacks.size() > 0) {
            currentOffer = PackManager.findActivePack();
            if (currentOffer != null)
                onHide();

        }

    }

    /**
     * Also disposes the owning listener, then the skeleton, collider, asset and font, and drops
     * every reference. isDisposed only blocks re-entry while this runs: it is set back to false at
     * the end, so a later call walks the null checks again and finds every field null.
     */
    public void dispose() {
        if (isDisposed)
            return;
        isDisposed = true;
        if (listener != null) {
            listener.dispose();
        }
        listener = null;
        if (gui != null) {
            gui.dispose();
        }
        gui = null;
        if (scrollView != null) {
            scrollView.dispose();
        }
        scrollView = null;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        bone = null;
        currentOffer = null;
        timeBone = null;
        isDisposed = false;
    }

    /**
     * The three skeleton callbacks are left empty; the pop-up's motion comes from update alone.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animIndex) {
    }

    /**
     * Restarts the slide-in and the offer animation, but only when an offer is set.
     */
    public void openScreen() {
        if (currentOffer != null) onHide();
    }

    /**
     * Only option 0 of the last-chance dialog acts: it expires the pack by its tag and starts
     * closing. Any other option or dialog id leaves the pop-up as it is.
     */
    public void onPurchaseResult(int option, int dialogId) {
        if (dialogId == 2017) {
            if (option == 0) {
                PackManager.expirePack(currentOffer.tag);
                startClose();
            }
        }
    }

    /**
     * Each string is centred on its bone: x = boneX - scale*width/2, y = boneY -
     * scale*lineHeight/2. At scale 0.5 a 200-wide price starts 50 left of bone3.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        textScale = 0.5f;
        SpineSkeleton.drawSkeleton(spriteBatch, gui.skeleton);
        // The price label is the shop price, a space, then getItemCost with the same arguments
        // (100, 2) that the purchase path passes to getCost.
        String price = ShopManager.getPrice(currentOffer.key) + " " + ShopManager.getItemCost(currentOffer.key, 100, 2);
        font.drawScaled(spriteBatch, price, bone.getWorldX() - textScale * font.measureWidth(price) / 2.0f, bone.getWorldY() - textScale * font.getLineHeight() / 2.0f, textScale);
        // The countdown uses a larger scale than the price.
        textScale = 0.8f;
        String time = PackManager.getAvailableLabel(currentOffer.tag);
        font.drawScaled(spriteBatch, time, timeBone.getWorldX() - textScale * font.measureWidth(time) / 2.0f, timeBone.getWorldY() - textScale * font.getLineHeight() / 2.0f, textScale);
    }

    public void onButtonClicked(int ptrId, int x, int y) {
        // A hit on the purchase box asks for the cost. Any other hit needs confirmation for a
        // last-chance offer and closes at once for any other offer.
        if (scrollView.getBoxNameAt(x, y).equalsIgnoreCase(LEFT_BUTTON_NODE)) {
            PurchaseHelper.getCost(currentOffer.key, 100, 2);
        } else if (PackManager.isLastChancePack(currentOffer.tag)) {
            PlatformService2.showDialogWithOptions(DIALOG_LAST_CHANCE, "LAST CHANCE", "This is the last chance to receive this offer. \n Are you sure you want to turn it down?", new String[]{"Yes", "No"});
        } else {
            startClose();
        }
    }

    /**
     * Restarts the slide from 0 toward 1 and picks the looping animation from the offer key.
     * pack60PercentOff and pack70PercentOff both map to STARTER_PACK. A key that matches no branch
     * leaves anim at 0.
     */
    public void onHide() {
        slideOffset = 0.0f;
        slideTarget = 1f;
        int anim = 0;
        if (currentOffer.key.equals("pack60PercentOff")) {
            anim = STARTER_PACK;
        } else if (currentOffer.key.equals("killerPackSticker")) {
            anim = KILLER_PACK;
        } else if (currentOffer.key.equals("pack70PercentOff")) {
            anim = STARTER_PACK;
        } else if (currentOffer.key.equals("pack70PercentOffIndia")){
            anim = STARTER_PACK_INDIA;
        } else if (currentOffer.key.equals("superSaverPack")){
            anim = SUPER_SAVER_PACK;
        } else if (currentOffer.key.equals("supplyPack")){
            anim = SUPPLY_PACK;
        } else if (currentOffer.key.equals("superSaverPackIndia")){
            anim = SUPER_SAVER_PACK_INDIA;
        } else if (currentOffer.key.equals("championsPacks")){
            anim = CHAMPIONS_PACK;
        } else if (currentOffer.key.equals("hunterPack")){
            anim = HUNTER_PACK;
        } else if (currentOffer.key.equals("hammerPack")){
            anim = HAMMER_PACK;
        } else if (currentOffer.key.equals("hunterPackIndia")){
            anim = HUNTER_PACK_INDIA;
        } else if (currentOffer.key.equals("bigSaverPack")){
            anim = BIG_SAVER_PACK;
        } else if (currentOffer.key.equals("ultraPackSticker")) {
            anim = WARRIOR_PACK;
        } else if (currentOffer.key.equals("survivalPack")) {
            anim = SURVIVAL_PACK;
        } else if (currentOffer.key.equals("utility")) {
            anim = UTILITY_PACK;
        } else if (currentOffer.key.equals("alien")) {
            anim = ALIEN_PACK;
        } else if (currentOffer.key.equals("cashComboPack")) {
            anim = CASH_CURRENCY_PACK;
        } else if (currentOffer.key.equals("goldComboPack")) {
            anim = GOLD_CURRENCY_PACK;
        } else if (currentOffer.key.equals("goldSupply")) {
            anim = GOLD_SUPPLY_PACK;
        } else if (currentOffer.key.equals("cashSupply")) {
            anim = CASH_SUPPLY_PACK;
        } else if (currentOffer.key.equals("destructionPack")) {
            anim = DESTRUCTION_PACK;
        } else if (currentOffer.key.equals("cashDailyDeal1")) {
            anim = TODAYS_DEAL_60000_CASH;
        } else if (currentOffer.key.equals("cashDailyDeal2")) {
            anim = TODAYS_DEAL_35000_CASH;
        } else if (currentOffer.key.equals("goldDailyDeal1")) {
            anim = TODAYS_DEAL_GOLD_ONLY;
        } else if (currentOffer.key.equals("goldDailyDeal2")) {
            anim = TODAYS_DEAL_GOLD_LIVES;
        } else if (currentOffer.key.equals("utilityDailyDeal1")) {
            anim = TODAYS_DEAL_UTILITY_ONLY;
        } else if (currentOffer.key.equals("goldCashDailyDeal1")) {
            anim = TODAYS_DEAL_CASH_GOLD;
        } else if (currentOffer.key.equals("weekCashDeal")) {
            anim = WEEKEND_DEAL_100000_CASH;
        } else if (currentOffer.key.equals("weekGoldCashDeal")) {
            anim = WEEKEND_DEAL_CASH_GOLD;
        } else if (currentOffer.key.equals("weekGoldDeal")) {
            anim = WEEKEND_DEAL_GOLD_LIVES;
        } else if (currentOffer.key.equals("weekgoldUtilityDeal")) {
            anim = WEEKEND_DEAL_GOLD_UTILITY;
        }
        gui.setAnimationLooped(anim, true);
    }

    /**
     * Only sets the target and the flag; update does the shrinking and the screen switch.
     */
    public final void startClose() {
        slideTarget = 0f;
        isClosing = true;
    }

    public void update() {
        if (!soundPlayed) {
            soundPlayed = true;
            // Sound 380 plays on the first update after each open, with false as its second
            // argument.
            SoundManager.playSoundBasic(380, false);
        }
        // Linear interpolation a tenth of the way toward the target each frame. Closing from 1
        // gives 0.9, 0.81, and so on, and reaches 0.1 or below after 22 frames.
        slideOffset = GeometryUtil.lerp(slideOffset, slideTarget, 0.1f);
        // The test uses 0.1 because this easing never quite reaches 0. Clearing soundPlayed and
        // isClosing lets a later showing play its sound again.
        if (isClosing && slideOffset <= 0.1) {
            soundPlayed = false;
            isClosing = false;

            // With the day flag set on screen state 508, a new screen is opened instead of returning
            if(DayRecord.flagDirty
                    && listener.game.screenId == 508){
                // The new GameScreen2 takes id 20000 and a null second argument, with the current
                // game screen as its owner.
                GameScreen mapScreen = listener.game;
                mapScreen.setScreen(new GameScreen2(20000, null, mapScreen));
            }else {
                listener.game.switchToBaseScreen();
            }
            // Returns before rescaling, so the root bone keeps its last scale while the screen
            // changes.
            return;
        }
        // The root-bone scale follows slideOffset, so the pop-up grows from nothing to full size.
        // The collider update then keeps the hit boxes aligned with the scaled skeleton.
        gui.skeleton.getRootBone().setScale(slideOffset);
        gui.update();
        scrollView.updatePosition();
    }

}
