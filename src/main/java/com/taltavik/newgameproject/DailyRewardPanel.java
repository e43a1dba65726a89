/*
 * Runs the daily reward screen: it lays out a row of seven day slots, reads each day's rewards
 * from a JSON file, and walks the player through claiming today's rewards two at a time.
 * loadAssets must run before the constructor, because slots are built from the static skeleton
 * data, tick image and fonts. The first tap on the collect button starts the panel's intro
 * animation chain. Each tap on the panel's bounding box plays a claim animation, and its
 * completion calls advanceClaim on todaySlot. When the last reward is granted, the day is
 * recorded, the panel animates out, a short timer runs, and update resumes the game.
 */
package com.taltavik.newgameproject;

import animation.entity.SkeletonAsset;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.currency.GameScreen2;
import app.currency.ItemAssets;
import app.currency.RankUpScreen;
import app.game.PlayerProgress;
import app.store.ShopManager;
import collision.SkeletonCollider;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.NoOpCallbacks;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

/**
 * The panel listens to its own skeletons (panel, collect effect, stars), and animation completions
 * drive its state changes.
 */
public class DailyRewardPanel
        implements SkeletonListener {
    /**
     * Hashed animation ids that a day slot loops for the current, already claimed and future
     * states.
     */
    public static final int panelCurrentId = PlatformService2.hashString("panelCurrent");
    public static final int panelDoneId = PlatformService2.hashString("panelDone");
    public static final int panelId = PlatformService2.hashString("panel");
    /**
     * Static assets are shared by every panel and slot. They stay set across instances until
     * releaseAssets disposes them or clearReferences drops the references without disposing.
     */
    public static Bitmap collectButtonImage = null;
    public static Bitmap collectButtonPressedImage = null;
    public static SkeletonAsset skeletonData = null;
    public static SpriteFont quickShopFont = null;
    public static Bitmap redTickImage = null;
    public static Bitmap panelImage = null;
    public static SpriteFont bigFont = null;
    public static SpineSkeleton panelSkeleton = null;
    public static SkeletonCollider hitDetector = null;
    public static SpineSkeleton collectSkeleton = null;
    public static GameSprite collectButton = null;
    /**
     * Holds the seven slots in day order, so index 0 is day 1. todaySlot is not set here but by
     * whichever slot's constructor matches the current day.
     */
    public static ObjectList daySlots = null;
    public static DayRewardSlot todaySlot = null;
    public final Bone fillBone;
    public boolean disposed = false;
    /**
     * Started when the panel-out animation completes. update resumes the game on its first tick.
     */
    public FrameTimer delayTimer = new FrameTimer(0.5f);
    public Bitmap backgroundPanel = new Bitmap("Images/GUI/dailyReward/DownPannel");
    public SpineSkeleton leftStars;
    public SpineSkeleton rightStars;
    /**
     * When true, today's rewards are not drawn. The panel-in completion clears it, and finishing
     * the day's claim sets it.
     */
    public boolean slotsHidden;

    public static SkeletonAsset starsAsset;
    /**
     * Static, so it is reset in every constructor. Once set, the collect-button branch of
     * onTouchDown can never fire again, and render starts drawing the panel skeleton.
     */
    public static boolean claimPressed;

    public DailyRewardPanel() {
        starsAsset = new SkeletonAsset("Images/GUI/storeItemAssets/stars", 0.5f);
        // Instance fields are always null at this point, so both star skeletons are always built
        // from the shared starsAsset.
        if (leftStars == null) {
            leftStars = new SpineSkeleton(this, starsAsset);
            rightStars = new SpineSkeleton(this, starsAsset);
        }
        claimPressed = false;

        // Every slot is first built at x 0 and then repositioned. Constructing the slots also sets
        // todaySlot, which loadRewards and the lines below depend on.
        daySlots = new ObjectList();
        float dayY = GameManager.screenHeight * 0.815f;
        float dayX = 0;
        for (int i = 0; i < 7; i++) {
            daySlots.add(new DayRewardSlot(dayX, dayY, i + 1));
        }
        // Slot index 3 (day 4) is centred, and the others step outward by 1.2 times their own
        // hitbox width. For example, with a screen width of 1280 and a width of 100, slots 4 to 6
        // land at 760, 880 and 1000, and slots 2 to 0 at 520, 400 and 280.
        DayRewardSlot slotToCenter = (DayRewardSlot) daySlots.get(3);
        slotToCenter.setX(GameManager.screenWidth / 2);

        for (
                int i = 4;
                i < 7; i++) {
            ((DayRewardSlot) daySlots.get(i)).setX(((DayRewardSlot) daySlots.get(i - 1)).position.coordX + ((DayRewardSlot) daySlots.get(i)).hitBox.getWidth() * 1.2f);
        }
        for (
                int i = 2;
                i >= 0; --i) {
            ((DayRewardSlot) daySlots.get(i)).setX(((DayRewardSlot) daySlots.get(i + 1)).position.coordX - ((DayRewardSlot) daySlots.get(i)).hitBox.getWidth() * 1.2f);
        }
        panelSkeleton = new SpineSkeleton(this, RankUpScreen.rankUpAnim.loadData);

        // The collider follows the panel skeleton's bounding-box attachments, and onTouchDown uses
        // it to detect claim taps.
        hitDetector = new SkeletonCollider(panelSkeleton.skeleton);
        // The additive VFX data has to be loaded before the collect-effect skeleton can be built
        // from it.
        AnimationIds.loadAdditiveVfx(false);
        collectSkeleton = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);
        // The panel must be positioned before layoutRewards runs, because reward icons and stars
        // are placed relative to this point.
        panelSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.65f, GameManager.screenHeight * 0.4f);
        fillBone = panelSkeleton.skeleton.findBone("fill");
        loadRewards();
        todaySlot.layoutRewards();

        // Today starts by showing rewards 0 and 1. With a single reward, rightIndex becomes -1, so
        // only the left one is drawn and granted.
        todaySlot.leftIndex = 0;
        todaySlot.rightIndex = 1;

        if (todaySlot.rightIndex >= todaySlot.rewards.length)


            todaySlot.rightIndex = -1;
    }

    /**
     * Disposes the shared assets and nulls them, so the next loadAssets call reloads them. The
     * collect button bitmaps are not touched here, because the instance dispose releases them.
     */
    public static void releaseAssets() {
        if (daySlots != null)
            daySlots.clear();
        daySlots = null;

        if (skeletonData != null) skeletonData.dispose();
        skeletonData = null;

        if (redTickImage != null) redTickImage.dispose();
        redTickImage = null;
        if (quickShopFont != null) quickShopFont.dispose();
        quickShopFont = null;
        if (panelSkeleton != null) panelSkeleton.dispose();
        panelSkeleton = null;
        if (hitDetector != null) hitDetector.dispose();
        hitDetector = null;
        if (collectSkeleton != null) collectSkeleton.dispose();
        collectSkeleton = null;
        if (bigFont != null) bigFont.dispose();
        bigFont = null;
        if (collectButton != null) collectButton.dispose();
        collectButton = null;

        if (panelImage != null) panelImage.dispose();
        panelImage = null;

        todaySlot = null;

        if (starsAsset != null) starsAsset.dispose();
        starsAsset = null;
    }

    /**
     * Nulls the same shared fields as releaseAssets but disposes nothing. The starsAsset and the
     * collect button bitmaps are left as they are.
     */
    public static void clearReferences() {
        daySlots = null;
        skeletonData = null;
        redTickImage = null;
        quickShopFont = null;
        panelSkeleton = null;
        hitDetector = null;
        collectSkeleton = null;
        bigFont = null;
        collectButton = null;
        panelImage = null;
        todaySlot = null;
    }

    public static SpriteFont getBigFont() {
        return bigFont;
    }

    public static SpineSkeleton getLeftStars(DailyRewardPanel dailyRewardPanel) {
        return dailyRewardPanel.leftStars;
    }

    public static SpineSkeleton getRightStars(DailyRewardPanel dailyRewardPanel) {
        return dailyRewardPanel.rightStars;
    }

    /**
     * Returns the value it stored, so callers can use the assignment as an expression.
     */
    public static boolean setSlotsHidden(DailyRewardPanel dailyRewardPanel, boolean b) {
        dailyRewardPanel.slotsHidden = b;
        return b;
    }

    /**
     * The skeletonData check makes repeat calls return at once until releaseAssets clears it.
     */
    public static void loadAssets() {
        if (skeletonData != null) return;
        SoundManager.loadSound(10550, "audio/gui/rankUp");
        skeletonData = new SkeletonAsset();
        skeletonData.atlas = Bitmap.loadTextureAtlas("Images/GUI/dailyReward/skeleton" + ".atlas");
        SkeletonBinary binary = new SkeletonBinary(skeletonData.atlas);
        // Halves the skeleton data at load time, so slot skeletons come out at half size.
        binary.setScale(0.5f);
        skeletonData.skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GUI/dailyReward/skeleton" + ".skel"));
        redTickImage = new Bitmap("Images/GUI/viewLevelSelect/redTick.png");
        // If a font fails to load, the exception is printed and loading continues with the
        // remaining bitmaps.
        try {
            quickShopFont = new SpriteFont("fonts/QuickShop/QuickShop");
            bigFont = new SpriteFont("fonts/rankUpFonts/rankFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        collectButtonImage = new Bitmap("Images/GUI/dailyReward/collectButton.png");
        collectButtonPressedImage = new Bitmap("Images/GUI/dailyReward/collectButtonPressed.png");
        panelImage = new Bitmap("Images/GUI/dailyReward/dailyRewardsPanel.png");
        // A two-frame sprite: frame 0 is the normal image and frame 1 the pressed image. It is
        // placed at 51% of the screen width and 94% of the screen height, at half scale.
        collectButton = GameSprite.createAnimation(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.94f), new Bitmap[]{collectButtonImage, collectButtonPressedImage});
        collectButton.scale = 0.5f;
    }

    /**
     * Releases per-instance resources plus the two static collect button bitmaps. The null checks
     * skip anything already released.
     */
    public void dispose() {
        if (disposed) return;
        // disposed is true only while this body runs, so a nested call during disposal returns at
        // once, and a later call runs the body again.
        disposed = true;
        if (backgroundPanel != null) backgroundPanel.dispose();
        backgroundPanel = null;
        if (leftStars != null) leftStars.dispose();
        leftStars = null;
        if (rightStars != null) rightStars.dispose();
        rightStars = null;
        if (delayTimer != null) delayTimer.resetFlag();
        delayTimer = null;
        if (collectButtonImage != null) collectButtonImage.dispose();
        collectButtonImage = null;
        if (collectButtonPressedImage != null) collectButtonPressedImage.dispose();
        collectButtonPressedImage = null;
        disposed = false;
    }

    @Override
    public void animationEventOfSkeleton(int animId, float animationTime, String eventText) {

    }

    /**
     * Chains the panel's one-shot animations: panel in, then congratulation, then idle, then claim
     * in, then claim idle. Panel-in completion also reveals today's rewards.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == RankUpScreen.panelInAnimId) {
            slotsHidden = false;
            panelSkeleton.setAnimationLooped(RankUpScreen.congratulationInAnimId, false);
        } else if (animId == RankUpScreen.congratulationInAnimId) {
            panelSkeleton.setAnimationLooped(RankUpScreen.idleRankUpAnimId, false);
        } else if (animId == RankUpScreen.idleRankUpAnimId) {
            panelSkeleton.setAnimationLooped(RankUpScreen.claimInAnimId, false);
        } else if (animId == RankUpScreen.claimInAnimId) {
            panelSkeleton.setAnimationLooped(RankUpScreen.claimIdleAnimId, false);
        } else if (animId == RankUpScreen.panelOutAnimId) {
            // The panel has left the screen. update waits for this timer before resuming the game.
            delayTimer.start();
        } else if (animId == RankUpScreen.claimPressAnimId) {
            // Each completed claim press grants or reveals the next rewards.
            todaySlot.advanceClaim();
            DayRecord.flagDirty = false;
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int trackIndex) {

    }

    public void enter() {
        NoOpCallbacks.handle(this, null, false);
    }

    public void hide() {
        slotsHidden = true;
    }

    /**
     * Draws in back-to-front order: a dimming rectangle at alpha 210, the panel image at 0.8 scale
     * centred on screen, the strip behind the day row, the collect button, every slot, the claim
     * panel, today's rewards, and finally the collect effect on top.
     */
    public void render(PolygonSpriteBatch spriteBatch) {

        Bitmap.drawPixelRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);

        Bitmap.drawBitmapRotated(spriteBatch, panelImage, GameManager.screenWidth / 2 - panelImage.getWidth() * 0.8f / 2.0f, GameManager.screenHeight / 2 - panelImage.getHeight() * 0.8f / 2.0f, 0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
        // The strip is scaled 0.53 by 0.5, centred horizontally, and centred vertically on the day
        // row, using slot 0's y coordinate since all slots share one y.
        Bitmap.drawBitmapRotated(spriteBatch, backgroundPanel, GameManager.screenWidth / 2 - (backgroundPanel.getWidth() * 0.53f * 0.5f), ((DayRewardSlot) daySlots.get(0)).position.coordY - (backgroundPanel.getHeight() * 0.5f) / 2.0f, 0.0f, 0.0f, 0.0f, 0.53f, 0.5f);
        collectButton.draw(spriteBatch);
        for (int i = 0; i < daySlots.size(); i++) {
            ((DayRewardSlot) daySlots.get(i)).renderLabels(spriteBatch);
        }
        // The claim panel is only drawn after the collect button has been pressed.
        if (claimPressed) {
            SpineSkeleton.drawSkeleton(spriteBatch, panelSkeleton.skeleton);
        }
        if (!slotsHidden) {
            DayRewardSlot.renderSlot(todaySlot, spriteBatch);
        }
        SpineSkeleton.drawSkeleton(spriteBatch, collectSkeleton.skeleton);
    }

    /**
     * The file's root holds an array whose first element lists one entry per day, in day order.
     * Each entry's reward object maps item names to count strings.
     */
    public final void loadRewards() {
        JsonValue jsonRewards = new JsonReader().parse(Gdx.files.internal("jsonFiles/dailyRewards.json")).get(0);
        for (int i = 0; i < daySlots.size(); ++i) {
            DayRewardSlot slot = (DayRewardSlot) daySlots.get(i);
            JsonValue reward = jsonRewards.get(i).get("Rewards");

            // the last day picks one of several reward sets once the grenade launcher is available
            if (i == daySlots.size() - 1) {
                if (!ShopManager.isItemVisible("grenadeLauncher")) {
                    reward = jsonRewards.get(i).get("Rewards0");
                } else {

                    reward = jsonRewards.get(i).get("Rewards" + PlatformService2.randomIntInRange(1, 4));
                }

            }

            // Each child's name becomes the item name and its value is parsed as the count. A
            // non-numeric count makes Integer.parseInt throw.
            RewardItem[] rewards = new RewardItem[reward.size];
            for (
                    int b = 0;
                    b < reward.size; ++b) {
                rewards[b] = new RewardItem();
                rewards[b].itemName = reward.get(b).name;
                rewards[b].count = Integer.parseInt(reward.getString(b));
                rewards[b].loadIcon();
            }
            slot.rewards = rewards;
        }
    }

    /**
     * Only acts if the button is still on its pressed frame (1). It steps the frame and then hides
     * the button for the rest of the screen.
     */
    public void onTouchUp(int x, int y) {
        if (collectButton.frameIndex == 1) {
            collectButton.nextFrame();
            collectButton.visible = false;
        }

    }

    /**
     * The first hit on the collect button consumes the tap with an early return. Later taps are
     * tested only against the claim panel's bounding box.
     */
    public void onTouchDown(int x, int y) {
        if (!claimPressed && collectButton.containsPoint(x, y)) {
            claimPressed = true;
            collectButton.nextFrame();
            SoundManager.playSoundBasic(157, false);
            SoundManager.playSoundBasic(10550, false);
            panelSkeleton.setAnimation(RankUpScreen.panelInAnimId, 1);
            return;
        }
        // A hit on an attachment named boundingbox, compared case-insensitively, starts the claim
        // press. Its completion, handled in animationStateCompleteOfSkeleton, advances the claim.
        if (hitDetector.getAttachmentAt(x, y).equalsIgnoreCase("boundingbox")) {
            panelSkeleton.setAnimationByName("claim_press", 1);
        }
    }

    /**
     * Slots are updated first. When the delay timer fires, the frame ends right after resuming the
     * game, so the panel skeletons are not updated on that frame.
     */
    public void update() {
        // The fill bone is zeroed every frame before the panel skeleton is updated, so the fill
        // bar never shows.
        fillBone.setScale(0.0f);
        for (int i = 0; i < daySlots.size(); i++) {
            ((DayRewardSlot) daySlots.get(i)).updateLayout();
        }
        if (delayTimer.tick()) {
            delayTimer.stop();
            GameScreen2.resumeGameIfNeeded();
            return;
        }
        leftStars.update();
        rightStars.update();
        // The root bone is rescaled every frame before updating, so the panel always draws at 0.65
        // of its data size.
        panelSkeleton.skeleton.getRootBone().setScale(0.65f);
        panelSkeleton.update();
        collectSkeleton.update();
        // Runs after the skeleton update, so claim taps are tested against the current pose.
        hitDetector.updatePosition();
        panelSkeleton.skeleton.findSlot("fillingBar_empty").setAttachment(null);
    }

    /**
     * One reward of a day: an item name, a count, its icon, and a screen position that only
     * layoutRewards sets.
     */
    public class RewardItem {
        public Bitmap icon;
        public String itemName;
        public int count;
        public Vec3 position;

        /**
         * Shop items use their shop icon, and any other name is loaded from the rank-up rewards
         * image folder.
         */
        public void loadIcon() {
            if (!ShopManager.containsItem(itemName))
                icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + itemName);
            else
                icon = ItemAssets.loadBitmap(itemName);
        }
    }

    /**
     * One day of the row. The slot skeleton and the optional mystery-box overlay both report to
     * this slot, whose completion handler drives the box opening.
     */
    public class DayRewardSlot
            implements SkeletonListener {
        public int rotation = 0;
        public float scale = 0.5f;
        public RewardItem[] rewards;
        public int leftIndex;
        public int rightIndex;
        /**
         * 1 means claimed (a tick is drawn), 2 means today (rewards can be drawn and claimed), and
         * 3 means a later day.
         */
        public int state;
        public SpineSkeleton slotSkeleton;
        public SpineSkeleton overlaySkeleton;
        public int day;
        public Vec3 position;
        public float yOffset;
        public String label;
        public SkeletonCollider hitBox;
        public Bitmap tickImage;
        public Bitmap rewardIcon;

        public DayRewardSlot(float x, float y, int day) {
            this.day = day;
            // A 1-based day number, so day 3 becomes current when the first empty record index is
            // 2.
            int currentDay = DayRecord.firstEmptyDayIndex() + 1;
            position = new Vec3(x, y);
            slotSkeleton = new SpineSkeleton(this, skeletonData);
            slotSkeleton.skeleton.setPosition(position.coordX, position.coordY);
            hitBox = new SkeletonCollider(slotSkeleton.skeleton);
            // The skeleton is posed before the collider reads its position, so the hitbox width
            // has a pose to measure when the panel constructor spaces the slots.
            slotSkeleton.update();
            slotSkeleton.update();
            slotSkeleton.update();
            hitBox.updatePosition();
            if (day == currentDay) {
                state = 2;
                todaySlot = this;
                slotSkeleton.setAnimationLooped(panelCurrentId, true);
            } else if (day < currentDay) {
                state = 1;
                slotSkeleton.setAnimationLooped(panelDoneId, true);
            } else {
                state = 3;
                slotSkeleton.setAnimationLooped(panelId, true);
            }
            // When the grenade launcher is visible, day 7 shows a mystery box overlay. Otherwise
            // it shows the launcher icon rotated by 40 and shifted by 30.
            if (day == 7) {
                if (ShopManager.isItemVisible("grenadeLauncher")) {
                    slotSkeleton.setAnimationByNameLooped("day7", true);
                    overlaySkeleton = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/mystryBox", 0.5f));
                    overlaySkeleton.setAnimationByNameLooped("tresureBigStand", true);
                    rewardIcon = new Bitmap("Images/GUI/dailyReward/Day" + day);
                } else {
                    yOffset = -30;
                    rotation = 40;
                    rewardIcon = ItemAssets.loadBitmap("grenadeLauncher");
                }
            } else {
                rewardIcon = new Bitmap("Images/GUI/dailyReward/Day" + day);
            }
            tickImage = redTickImage;
            label = "Day " + day;
        }

        public static void renderSlot(DayRewardSlot slot,
                                      PolygonSpriteBatch spriteBatch) {
            slot.renderRewards(spriteBatch);
        }

        @Override
        public void animationEventOfSkeleton(int animId, float animationTime,
                                             String eventText) {

        }

        /**
         * Opening the box plays open, then wobble, then idle. After idle, the collect effect
         * bursts above the panel and the overlay is dropped, so the next claim grants rewards and
         * renderRewards draws them.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animId) {
            if (animId == PlatformService2.hashString("tresureBigOpen")) {
                overlaySkeleton.setAnimationByName("tresureBigOpenWobble", 1);
            } else if (animId == PlatformService2.hashString("tresureBigOpenWobble")) {
                overlaySkeleton.setAnimationByName("tresureBigOpenIdle", 1);
            } else if (animId == PlatformService2.hashString("tresureBigOpenIdle")) {
                collectSkeleton.skeleton.setPosition(panelSkeleton.skeleton.getX(), panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                collectSkeleton.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
                overlaySkeleton = null;

            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animId, int trackIndex) {

        }

        /**
         * Uses the slot's overlaySkeleton and the panel's panelSkeleton and collectSkeleton. While
         * a mystery box overlay exists, a claim only opens it. Otherwise it grants the shown pair
         * and moves to the next. For example, with 5 rewards: claim one grants 0 and 1 and shows 2
         * and 3, claim two grants 2 and 3 and shows 4, and claim three grants 4 and finishes the
         * day.
         */
        public void advanceClaim() {
            if (overlaySkeleton != null) {
                if(overlaySkeleton.animationId == PlatformService2.hashString("tresureBigStand"))
                {
                    overlaySkeleton.setAnimationByName("tresureBigOpen", 1);
                }
                return;
            }

            // An index of -1 means no reward is shown on that side.
            if (leftIndex != -1) {
                PlayerProgress.grantReward(rewards[leftIndex].itemName, rewards[leftIndex].count + "");
            }
            if (rightIndex != -1) {
                PlayerProgress.grantReward(rewards[rightIndex].itemName, rewards[rightIndex].count + "");
            }
            // Checks whether any reward remains after the shown pair. With 2 rewards, 1 + 1 < 2
            // fails, so the outer else finishes the day.
            if (rightIndex + 1 < rewards.length) {
                leftIndex = rightIndex + 1;

                if (rightIndex + 2 < rewards.length) {
                    rightIndex += 2;
                } else {
                    // The last reward is granted here, unless it is the one just granted on the
                    // left, as with a single reward.
                    if (rightIndex != -1)
                        PlayerProgress.grantReward(rewards[leftIndex].itemName, rewards[leftIndex].count + "");
                    setSlotsHidden(DailyRewardPanel.this, true);
                    this.state = 1;
                    rightIndex = -1;

                    DayRecord.markDay(day);
                    panelSkeleton.setAnimationLooped(RankUpScreen.panelOutAnimId, false);
                }
                // The burst plays only when more rewards follow. When the day just finished, the
                // panel is already playing its out animation.
                if (panelSkeleton.animationId != RankUpScreen.panelOutAnimId) {
                    collectSkeleton.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
                }
            } else {
                // No rewards remain after the shown pair. The day is recorded and the panel
                // animates out, and its completion starts the delay timer.
                setSlotsHidden(DailyRewardPanel.this, true);
                this.state = 1;
                leftIndex = -1;
                rightIndex = -1;

                DayRecord.markDay(day);
                panelSkeleton.setAnimationLooped(RankUpScreen.panelOutAnimId, false);
            }
        }

        /**
         * Draws the slot's day label under the skeleton, then its icon at the slot's scale. A tick
         * is added for claimed days.
         */
        public void renderLabels(PolygonSpriteBatch spriteBatch) {
            SpineSkeleton.drawSkeleton(spriteBatch, slotSkeleton.skeleton);
            quickShopFont.drawScaled(spriteBatch, label, position.coordX - quickShopFont.measureWidth(label) / 2 * 0.4f, (float) (position.coordY - hitBox.getHeight() * 0.5f), 0.4f);
            Bitmap.drawBitmapRotated(spriteBatch, rewardIcon, position.coordX - rewardIcon.getWidth() / 2 * scale, position.coordY - rewardIcon.getHeight() / 2 * scale - yOffset, 0.0f, 0.0f, rotation, scale, scale);
            if (state == 1) {
                Bitmap.drawBitmapRotated(spriteBatch, tickImage, position.coordX + tickImage.getWidth() / 2, position.coordY - tickImage.getHeight(), 0.0f, 0.0f, 0.0f, 0.6f, 0.6f);
            }
            if (day != 7) {
                // Days 1 to 6 show the count of their first reward, so every slot needs rewards
                // loaded before it is drawn.
                getBigFont().drawScaled(spriteBatch, "" + rewards[0].count, position.coordX - (getBigFont().measureWidth("" + rewards[0].count) * 0.3f) / 2, position.coordY + tickImage.getHeight() / 2, 0.3f);
            } else {
                // Day 7 shows a text caption instead of a count. Its second word is placed one
                // scaled line below the first.
                if (ShopManager.isItemVisible("grenadeLauncher")) {
                    getBigFont().drawScaled(spriteBatch, "Mystery", position.coordX - (getBigFont().measureWidth("Mystery") * 0.3f) / 2, position.coordY + tickImage.getHeight() / 2, 0.3f);
                } else {
                    getBigFont().drawScaled(spriteBatch, "Grenade", position.coordX - (getBigFont().measureWidth("Grenade") * 0.3f) / 2, position.coordY + tickImage.getHeight() / 2, 0.3f);
                    getBigFont().drawScaled(spriteBatch, "Launcher", position.coordX - (getBigFont().measureWidth("Launcher") * 0.3f) / 2, position.coordY + tickImage.getHeight() / 2 + getBigFont().getLineHeight() * 0.3f, 0.3f);
                }
                hitBox.draw(spriteBatch, Vec3.ZERO);
            }
        }

        /**
         * While the mystery box overlay exists it replaces the rewards. Rewards are drawn only for
         * today's slot.
         */
        public final void renderRewards(PolygonSpriteBatch spriteBatch) {
            if (overlaySkeleton != null) {
                SpineSkeleton.drawSkeleton(spriteBatch, overlaySkeleton.skeleton);
                return;
            }
            if (state == 2) {
                if (leftIndex != -1) {
                    SpineSkeleton.drawSkeleton(spriteBatch, getLeftStars(DailyRewardPanel.this).skeleton);
                    // Each shown reward is drawn at 0.8 scale centred on its layout position, with
                    // its star animation behind it. A "X n" caption appears only for counts above
                    // 1.
                    Bitmap.drawBitmapRotated(spriteBatch, rewards[leftIndex].icon, rewards[leftIndex].position.coordX - (float) (rewards[leftIndex].icon.getWidth() * 0.8f) / 2, rewards[this.leftIndex].position.coordY - (float) (rewards[this.leftIndex].icon.getHeight() * 0.8f) / 2, 0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
                    if (rewards[leftIndex].count > 1) {
                        getBigFont().drawScaled(spriteBatch, "X " + rewards[leftIndex].count, rewards[leftIndex].position.coordX - (getBigFont().measureWidth("X " + rewards[leftIndex].count) * 0.6f) / 2, rewards[leftIndex].position.coordY + GameManager.screenWidth * 0.04f, 0.6f);
                    }
                }
                if (rightIndex != -1) {
                    SpineSkeleton.drawSkeleton(spriteBatch, getRightStars(DailyRewardPanel.this).skeleton);
                    Bitmap.drawBitmapRotated(spriteBatch, rewards[rightIndex].icon, rewards[rightIndex].position.coordX - (float) (rewards[rightIndex].icon.getWidth() * 0.8f) / 2, rewards[this.rightIndex].position.coordY - (float) (rewards[this.rightIndex].icon.getHeight() * 0.8f) / 2, 0.0f, 0.0f, 0.0f, 0.8f, 0.8f);
                    if (rewards[rightIndex].count > 1) {
                        getBigFont().drawScaled(spriteBatch, "X " + rewards[rightIndex].count, rewards[rightIndex].position.coordX - (getBigFont().measureWidth("X " + rewards[rightIndex].count) * 0.6f) / 2, rewards[rightIndex].position.coordY + GameManager.screenWidth * 0.04f, 0.6f);
                    }
                }
            }
        }

        /**
         * Moves both the stored position and the skeleton. The hitbox catches up on the next
         * updatePosition.
         */
        public void setX(float x) {
            position.coordX = x;
            slotSkeleton.skeleton.setX(x);
        }

        /**
         * Pairs take two fixed spots 10% of the screen width left and right of the panel. An odd
         * last reward sits at the centre with the left stars. Every pair shares the same two
         * spots, which works because only one pair is shown at a time.
         */
        public void layoutRewards() {
            for (int i = 0; i < rewards.length; i++) {
                // Two or more rewards remain from i, so the pair (i, i+1) is placed. The extra i++
                // skips past the second reward.
                if (rewards.length - i >= 2) {
                    rewards[i].position = new Vec3();
                    rewards[i + 1].position = new Vec3();
                    rewards[i].position.coordX = panelSkeleton.skeleton.getX() - (float) GameManager.screenWidth * 0.1f;
                    rewards[i].position.coordY = panelSkeleton.skeleton.getY() + (float) GameManager.screenHeight * 0.05f;
                    rewards[i + 1].position.coordX = panelSkeleton.skeleton.getX() + (float) GameManager.screenWidth * 0.1f;
                    rewards[i + 1].position.coordY = panelSkeleton.skeleton.getY() + (float) GameManager.screenHeight * 0.05f;
                    getLeftStars(DailyRewardPanel.this).skeleton.setPosition(rewards[i].position.coordX, rewards[i].position.coordY);
                    getRightStars(DailyRewardPanel.this).skeleton.setPosition(rewards[i + 1].position.coordX, rewards[i + 1].position.coordY);
                    i++;
                    continue;
                }
                rewards[i].position = new Vec3();
                rewards[i].position.coordX = panelSkeleton.skeleton.getX();

                rewards[i].position.coordY = panelSkeleton.skeleton.getY() + (float) GameManager.screenHeight * 0.05f;
                getLeftStars(DailyRewardPanel.this).skeleton.setPosition(rewards[i].position.coordX, rewards[i].position.coordY);
            }
            getLeftStars(DailyRewardPanel.this).setAnimationByNameLooped("stars", true);
            getRightStars(DailyRewardPanel.this).setAnimationByNameLooped("stars", true);
        }

        /**
         * Re-applies the 0.95 root scale each frame and keeps the hitbox in step with the
         * skeleton.
         */
        public void updateLayout() {
            slotSkeleton.update();
            slotSkeleton.skeleton.getRootBone().setScale(0.95f);
            hitBox.updatePosition();
            if (overlaySkeleton != null) {
                // The box stays 10% of the screen height from the panel's origin, matching where
                // the collect effect bursts when the box opens.
                overlaySkeleton.skeleton.setPosition(panelSkeleton.skeleton.getX(), panelSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                overlaySkeleton.update();
            }
        }
    }
}
