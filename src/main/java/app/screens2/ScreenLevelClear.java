/*
 * Runs the results screen shown after a level is cleared, in one of two layouts chosen in initUi
 * from LoadingScreen.isShowingVs(). The newer layout animates three score counters in turn and
 * reveals a total, and the older one draws mission text, coin and ratio figures and a double-coins
 * button. onPause builds the skeletons and scores, onEnter advances timers, counters and
 * skeletons, and drawOverlay renders the chosen layout. Taps pick Spine attachments that start
 * click animations, and onAnimationComplete then does the navigation or the rewarded ad. A
 * star-rating prompt and, in debug builds, a save-progress popup sit on top and capture input
 * while active.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelSelectButton;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.Experience;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevels;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.ResultStrings;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScreenPosition;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import com.taltavik.riextensions.admanager.AdManager;

import app.common.KeyValueMap;
import animation.entity.SkeletonAsset;
import app.analytics2.Analytics;
import app.quaviren.QuaviRenManager;
import app.common.NotificationPrompt;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.Selector;
import app.currency.RankUtils;
import app.currency.ScreenLifecycle;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.game.Wallet;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import app.util.Utility2;
import collision.CollisionManager;
import collision.SkeletonCollider;
import game.collision.CollisionGrid;
import R.AbTestConfig;
import R.LeaderboardScreen;
import R.GameConfig;
import R.ScoreRecord;
import R.PlayerProfile;

public class ScreenLevelClear  extends Screen implements ScreenLifecycle, Selector
{
    /**
     * Hashed animation names, compared with the ids passed to onAnimationComplete and used to
     * start animations on mainSprite; score1 to score3 mark the end of each counter, score4
     * follows the last.
     */
    public static final int score1Id = PlatformService2.hashString("score1");
    public static final int score2Id = PlatformService2.hashString("score2");
    public static final int score3Id = PlatformService2.hashString("score3");
    public static final int score4Id = PlatformService2.hashString("score4");
    public static final int watchAdsClickId = PlatformService2.hashString("watchAdsClick");
    public static final int nextClickId = PlatformService2.hashString("nextClick");
    public static final int levelClearIdleId = PlatformService2.hashString("levelClearIdle");
    public static final int victoryStarIdleId = PlatformService2.hashString("victoryStarIdle");
    /**
     * Callback given to the rewarded ad in onAnimationComplete; only its onHide does anything and
     * it pays out the double-coins reward.
     */
    public ScreenLifecycle doubleCoinsListener;
    public SkeletonAsset buttonSkeleton;
    public SpineSkeleton mainSprite;
    public SpriteFont scoreFont;
    public Vec3 centerPosition;
    /**
     * Animated counters for stars, coins and health; each is created in computeScores, so the
     * newer layout needs that call before drawing or updating them.
     */
    public ScreenLevelClear.ScoreCounter starCounter;
    public ScreenLevelClear.ScoreCounter coinCounter;
    public ScreenLevelClear.ScoreCounter healthCounter;
    public Vec3 starPosition1;
    public Vec3 starPosition2;
    public Vec3 starPosition3;
    public Vec3 starPosition4;
    public Vec3 starPosition5;
    public GameSprite ratingButton;
    /**
     * Rating picked in the prompt, 0 until a star is tapped; drawRatingPrompt fills that many
     * stars and onPointerDrag branches on it.
     */
    public int userRating;
    public FrameTimer pulseTimer;
    public Vec3 buttonPosition;
    /**
     * True while the rating overlay is up; it blocks the normal tap handling and hides the
     * save-progress button and popup.
     */
    public boolean ratingShowing;
    public SpriteFont titleFont;
    public SkeletonCollider mainAnimation;
    /**
     * Scale for the labels in the older layout, lowered to 0.9 in the constructor when ads are
     * enabled.
     */
    public float textScale = 1.0F;
    public Bone currentLevelBone;
    public Bone scoreBone;
    public Bone scoreTextBone;
    public Bone enemiesKilledBone;
    public Bone destroyedBone;
    public Bone watchAdsBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;
    public Bone totalScoreBone;
    public Bone dailyBestBone;
    /**
     * Set only when the score3 animation completes; until then the total is hidden and the
     * nextLevel attachment is cleared on every update.
     */
    public boolean nextLevelEnabled;
    /**
     * Half-second delay before each counter starts counting; restarted in onAnimationComplete
     * after score1 and score2.
     */
    public FrameTimer countdownTimer;
    /**
     * True while a counter is counting up; set when countdownTimer fires and cleared when the
     * counter reaches its target.
     */
    public boolean doubleCoinsPending;
    public int totalScoreValue;
    public String starText;
    public String coinText;
    /**
     * Set by doubleCoinsListener once the reward is granted, so the reward can be paid only once
     * per screen.
     */
    public boolean doubleCoinsRewarded;
    public String healthText;
    public String totalText;
    /**
     * Score of the first leaderboard entry for this level, or 0 when there is none; the daily-best
     * text is drawn only when it is above 0.
     */
    public int storedBestScore = 0;
    public String missionText;
    public boolean isNewUi;
    /**
     * Guard for dispose, so that a call made while disposal is already under way returns at once.
     */
    public boolean released = false;

    public SkeletonCollider victoryAnimation;
    public SpineSkeleton victorySprite;
    public int rank;
    public int bestRank;
    public int bestScore;

    /**
     * Same id the leaderboard panel is created with and that rejects() checks to open the
     * leaderboard.
     */
    public final int leaderboardButtonId = 101;
    public LevelSelectButton leaderboardPanel;

    public GameSprite saveProgressButton;
    public SaveYourProgressPopUp saveProgressPopUp;

    /**
     * Loads the config on first use, then decides whether the leaderboard panel is shown: the
     * config flag must be on and the last unlocked level must be at or above the configured
     * threshold. In debug builds it also creates the save-progress popup and its button, and
     * builds a default button position string if none is set yet.
     */
    public ScreenLevelClear(int screenId, BaseScreen previousScreen) {
        super(screenId, previousScreen, "ScreenLevelClear");
        if (GameConfig.configJson == null) GameConfig.load();
        boolean showLeaderboard =
                GameConfig.getBoolean("showLeaderboardAtLevelClear") &&
                        LevelManager.getLastLevelUnlocked() >= GameConfig.getInt("leaderboardLevelThreshold");
        AnimationIds.loadLevelClearScreens(showLeaderboard);
        this.loadAssets();
        SoundManager.loadResultSounds();
        AnimationIds.levelClearBackground = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        if (!GameController.isAdsDisabled) {
            this.textScale = 0.9f;
        }
        if (showLeaderboard) {
            AnimationIds.loadLeaderboardAssets();
            Vec3 leaderBoardPos = GameConfig.getPoint("leaderboardPosLevelClear");

            // The four animation names cover the idle and pressed states; id 101 routes taps
            // through rejects() to the leaderboard view.
            this.leaderboardPanel = LevelSelectButton.createWithScene(101, new SpineSkeleton(this, AnimationIds.leaderboardSkeleton),  leaderBoardPos.coordX,  leaderBoardPos.coordY, new String[]{"leadboard_levelClear", "leadboard_levelClear", "leadboardPreassed_levelClear", "leadboardPreassed_levelClear"}, this);
        }
        if(GameController.isDebugBuild()){
            this.saveProgressPopUp = new SaveYourProgressPopUp(AnimationNames.saveProgressAnim, previousScreen,"saveYourProgress",this);
            if (GameController.cloudSyncBtnPosition == null) {
                GameController.cloudSyncBtnPosition = new ScreenPosition("190"+ "+"+"offset"+","+"90");
            }
            SkeletonAsset buttonSkeletonLocal = new SkeletonAsset("Images/" + "GUI/" + "buttons_skeleton/", 1.0f);
            String[] animationNamesLocal = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            this.saveProgressButton = LevelSelectButton.create(1, buttonSkeletonLocal, GameController.cloudSyncBtnPosition.getX(), GameController.cloudSyncBtnPosition.getY(), animationNamesLocal, this);
        }
    }

    /**
     * Sets the global flag that onLevelClearFinish reads, together with the "rateApp" preference,
     * to decide whether the rating prompt shows.
     */
    public static void markRatingPending()
    {
        GameController.isRatingPending = true;
    }

    public static void clearRatingPending()
    {
        GameController.isRatingPending = false;
    }

    /**
     * Builds the visual state and must run before any draw or update, because bones, sprites,
     * fonts and positions are all created here. Picks the leaderboard skeleton when the VS loading
     * screen is showing and the classic skeleton otherwise, centers it, binds bones, places the
     * victory skeleton on the victoryBone and creates the rating-prompt positions.
     */
    public final void initUi()
    {
        isNewUi = LoadingScreen.isShowingVs();
        if (isNewUi)
            mainSprite = new SpineSkeleton(this, AnimationIds.levelClearLeaderboardSkeleton);
        else
            mainSprite = new SpineSkeleton(this, AnimationIds.levelClearSkeleton);
        mainSprite.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
        mainAnimation = new SkeletonCollider(mainSprite.skeleton);

        // The skeleton is updated before any bone world position is read, here and in bindBones
        // and the victoryBone lookup below.
        mainSprite.update();
        mainSprite.update();
        mainSprite.update();

        bindBones();

        Bone v = this.mainSprite.skeleton.findBone("victoryBone");
        victorySprite = new SpineSkeleton(this, AnimationIds.victoryDefeatedSkeleton);
        victorySprite.skeleton.setPosition(v.getWorldX(), v.getWorldY());
        victoryAnimation = new SkeletonCollider(victorySprite.skeleton);
        // On hide of the rewarded ad it pays the coin figure from GameStats.getAttempts() once
        // more and then doubles that figure. For example, with attempts 40 the dialog says 40, the
        // coin count rises by 40, attempts becomes 80 and 80 is reported to analytics.
        doubleCoinsListener = new ScreenLifecycle()
        {
            @Override
            public void onShow()
            {

            }

            @Override
            public void onHide()
            {
                PlatformService2.showOkDialog(1,"Congratulations", LocalizationManager.localize("You earned") +" "+ GameStats.getAttempts() +" "+LocalizationManager.localize("extra Coins")+".");
                GameStats.setCoinCount(GameStats.getCoinCount() + GameStats.getAttempts());
                GameStats.setAttempts(GameStats.getAttempts() * 2);
                GameStats.sendCurrencySource("levelClear_doubleCoins", GameStats.getAttempts(), LevelManager.getCurrentLevel().getDisplayName());
                // onEnter reads this flag to move the watch-ads bone.
                doubleCoinsRewarded = true;
            }
            @Override
            public void onRelease()
            {

            }
        };
        SoundManager.loadShopSounds();

        // Fonts are taken from GameController only if not already set, so a font assigned
        // beforehand is kept.
        if(titleFont == null) {
            titleFont = GameController.font2;
        }

        if(scoreFont == null) {
            scoreFont = GameController.font1;
        }
        centerPosition = new Vec3(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Five star slots 74 units apart on one row for the rating prompt; isTouchInside and
        // drawRatingPrompt both use these as the left-center anchor of each star bitmap.
        starPosition1 = new Vec3(171.0F, 690.0F);
        starPosition2 = new Vec3(245.0F, 690.0F);
        starPosition3 = new Vec3(319.0F, 690.0F);
        starPosition4 = new Vec3(393.0F, 690.0F);
        starPosition5 = new Vec3(467.0F, 690.0F);

        pulseTimer = new FrameTimer(2.0F);
        pulseTimer.stop();
        buttonPosition = new Vec3(358.0F, 816.0F);

        // Key-driven selector; onEnter updates it and the key and animation-stop handlers forward
        // to it.
        transition = new app.currency.Selector();
    }

    /**
     * Looks up the named bones in the main skeleton; the draw methods read their world positions
     * and scales to place text, so a bone name missing from the skeleton leaves its field unset.
     */
    public final void bindBones()
    {
        this.currentLevelBone = this.mainSprite.skeleton.findBone("currentLevel");
        this.scoreBone = this.mainSprite.skeleton.findBone("score");
        this.scoreTextBone = this.mainSprite.skeleton.findBone("score_text");
        this.enemiesKilledBone = this.mainSprite.skeleton.findBone("enemiesKilled");
        this.destroyedBone = this.mainSprite.skeleton.findBone("destroyed");
        this.watchAdsBone = this.mainSprite.skeleton.findBone("watchAdsBone");

        this.currentLevelBone = this.mainSprite.skeleton.findBone("currentLevel");

        this.enemiesKilledBone = this.mainSprite.skeleton.findBone("enemiesKilled");
        this.enemiesKilledScoreBone = this.mainSprite.skeleton.findBone("enemiesKilledScore");

        this.coinCollectedBone = this.mainSprite.skeleton.findBone("coinCollected");
        this.coinCollectedScoreBone = this.mainSprite.skeleton.findBone("coinCollectedScore");

        this.healthRemainingBone = this.mainSprite.skeleton.findBone("healthRemaining");
        this.healthRemainingScoreBone = this.mainSprite.skeleton.findBone("healthRemainingScore");

        this.totalScoreBone = this.mainSprite.skeleton.findBone("totalScore");
        this.dailyBestBone = this.mainSprite.skeleton.findBone("dailyBest");
    }

    /**
     * Treats target as the left edge and vertical center of the bitmap, with strict bounds on
     * every side. For example, with target (171, 690) and a 60x60 bitmap, a hit needs x in (171,
     * 231) and y in (660, 720), and a touch exactly on an edge misses.
     */
    public final boolean isTouchInside(int x, int y, Vec3 target, Bitmap bitmap)
    {
        if (x > target.coordX && x < target.coordX + bitmap.getWidth() && y > target.coordY - bitmap.getHeight() / 2 && y < target.coordY + bitmap.getHeight() / 2) {
            return true;
        }
        return false;
    }

    /**
     * Records the tapped star count and calls showSaveMeAd on every star tap.
     */
    public final void setUserRating(int value)
    {
        userRating = value;
        GameController.showSaveMeAd();
    }

    public final void hideRatingPrompt()
    {
        ratingShowing = false;
    }

    /**
     * Two-frame button at buttonPosition; onPointerUp advances it to the pressed frame, and a drag
     * over it submits the rating.
     */
    public final GameSprite createTapButton()
    {
        return GameSprite.createAnimation(1, (int)buttonPosition.coordX, (int)buttonPosition.coordY, new Bitmap[] {
                AnimationIds.submitBitmap,
                AnimationIds.submitPressedBitmap
         });
    }

    /**
     * Sends the chosen rating, the stored prompt count (defaulting to "1"), coins and unlocked
     * level; any exception is caught and only logged, so analytics failures never interrupt the
     * rating flow.
     */
    public final void logBadRatingEvent()
    {
        try {
            KeyValueMap attr = new KeyValueMap();
            attr.put("UserRating", "" + userRating);
            attr.put("promptCount", PrefsStore.getString("rateAppPrompt", "1"));
            attr.put("currency", GameStats.getCoinCount());
            attr.put("unlockedLevel", LevelManager.getLastLevelUnlocked());
            Analytics.logEvent("BadRating", attr, false);
        } catch (Exception e) {
            DebugManager.logInfo("Error while logging event");
        }

    }

    /**
     * Fires the activation event only when the A/B experiment name contains "leaderboard";
     * otherwise it shows a debug message. Both paths show a debug overlay message.
     */
    public final void logActivationEvent()
    {
        if (AbTestConfig.getExperimentName().contains("leaderboard")) {
            try {
                KeyValueMap attr = new KeyValueMap();
                attr.put("experiment", AbTestConfig.getExperimentName());
                attr.put("variant", AbTestConfig.getVariant());
                Analytics.logEvent("activateEvent", attr, false);
                DebugOverlay.showMessage("activateEvent" + "|" + "exp = " + AbTestConfig.getExperimentName() + " variant = " + AbTestConfig.getVariant(), 8000);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugOverlay.showMessage("Activation Event not fired since exp name not received from server", 8000);
        }
    }

    /**
     * Turns the run into three sub-scores: stars x1000, coins x100 and health x10000, with health
     * rescaled to a 0 to 10 scale. For example, 3 stars, 25 coins and 45 of 150 HP give health 3
     * and 3000 + 2500 + 30000 = 35500. It then compares the total with the level's best entry and
     * saves the new top score.
     */
    public final void computeScores()
    {
        int stars = getStarsEarned();
        int coins = GameStats.getAttempts();
        GameEntity protagonist = GameplayScreen.gameWorld.getPlayer();
        float currentHP = protagonist.currentHP;
        float maxHP = protagonist.maxHP;
        // When maxHP is exactly 10, currentHP is used as is; otherwise it becomes a share of 10,
        // and the int cast truncates, so 7.9 becomes 7.
        int health = (int)(maxHP != 10.0F ? currentHP / maxHP * 10.0F : currentHP);
        nextLevelEnabled = false;
        starCounter = new ScoreCounter(stars);
        coinCounter = new ScoreCounter(coins);
        healthCounter = new ScoreCounter(health);
        int starScore = (int)(starCounter.target * 1000.0f);
        int coinScore = (int)(coinCounter.target * 100.0f);
        int healthScore = (int)(healthCounter.target * 10000.0f);
        starText = GeometryUtil.formatWithGrouping(starScore);
        coinText = GeometryUtil.formatWithGrouping(coinScore);
        healthText = GeometryUtil.formatWithGrouping(healthScore);
        int total = starScore + coinScore + healthScore;
        totalText = GeometryUtil.formatWithGrouping(total);
        totalScoreValue = total;
        // Starts the first delay before the star counter begins; updateDoubleCoinsFlow polls it.
        countdownTimer = new FrameTimer(0.5F);
        countdownTimer.start();

        ObjectList scores = LeaderboardScreen.getLevelEntries(LevelManager.getCurrentLevel().getLevelIndex());
        if (scores != null) {
            // Takes the first entry as the best score to beat; bestScore is set only when this run
            // beats it, or when the level has no entries at all.
            storedBestScore = ((ScoreRecord)scores.get(0)).score;
            if (totalScoreValue > storedBestScore)
                bestScore = totalScoreValue;
        } else {
            bestScore = totalScoreValue;
        }
        // Top score is updated and saved whether or not a best score was beaten.
        PlayerProfile.updateTopScore(LevelManager.getCurrentLevel().getLevelIndex(), totalScoreValue);
        PlayerProfile.save();

    }

    /**
     * Marks the current level completed, selects the level after it and resets the game view;
     * called from the next-click handler only when a further level is unlocked.
     */
    public final void goToNextLevel()
    {
        Level currentLevel = LevelManager.getCurrentLevel();
        currentLevel.setCompleted(true);
        LevelManager.selectLevelById(LevelManager.getNextLevel().getLevelIndex());
        GameController.resetGameView(12121);
    }

    /**
     * Draws the newer layout: an opaque backing rect sized from the camera offset, the centered
     * background, the skeleton, then the texts on their bones. Each sub-score text appears only
     * once its counter has finished, and the total appears only after nextLevelEnabled, so the
     * figures reveal one by one.
     */
    public final void drawVictoryScreen(PolygonSpriteBatch spriteBatch)
    {
        Bitmap.drawPixelRect(spriteBatch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, 255);
        Bitmap.drawBitmapScaled(spriteBatch, AnimationIds.levelClearBackground, GameManager.screenWidth / 2.0F - AnimationIds.levelClearBackground.getWidth() / 2.0F, GameManager.screenHeight / 2.0F - AnimationIds.levelClearBackground.getHeight() / 2.0F, 1.0F);
        SpineSkeleton.drawSkeleton(spriteBatch, mainSprite.skeleton);
        if (storedBestScore > 0)
            scoreFont.drawCenteredScaled(spriteBatch, "" + storedBestScore,dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX());
        titleFont.drawCenteredScaled(spriteBatch, "MISSION COMPLETE", currentLevelBone.getWorldX(), currentLevelBone.getWorldY(), currentLevelBone.getScaleX());
        starCounter.draw(spriteBatch, enemiesKilledBone);
        coinCounter.draw(spriteBatch, coinCollectedBone);
        healthCounter.draw(spriteBatch, healthRemainingBone);

        if(starCounter.isComplete())
            scoreFont.drawCenteredScaled(spriteBatch, ""+starText,enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX());
        if(coinCounter.isComplete())
            scoreFont.drawCenteredScaled(spriteBatch, ""+coinText,coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX());
        if(healthCounter.isComplete())
            scoreFont.drawCenteredScaled(spriteBatch, ""+healthText,healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX());
        if(nextLevelEnabled)
            scoreFont.drawCenteredScaled(spriteBatch, ""+totalText,totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX());
    }

    /**
     * Returns 1 when the displayed level number (index + 1) is a multiple of five, else the
     * unmatched count truncated to int, and 0 when no level is current. For example, index 9 gives
     * level 10 and always 1 star.
     */
    public static int getStarsEarned() {
        Level level = LevelManager.getCurrentLevel();
        if(level!=null){
            int idx = level.getLevelIndex() + 1;
            if(LevelManager.isMultipleOfFive(idx)) return 1;
            else return (int)(GameStats.getUnmatchedCount());
        }
        return 0;
    }

    /**
     * Records the clear: saves the star rating as the unmatched-to-powerup percentage, reports
     * currency, marks the level done and unlocks the next one when allowed. It also stores the
     * better of the new and saved rank, decides whether the rating prompt shows and logs
     * Level_Clear for the older layout.
     */
    public void onLevelClearFinish() {
        if (Utility2.isNetworkConnected())
            OfflineLevels.addOfflineLevel();
        if(GameController.interstitialLevelCap !=-999){
            QuaviRenManager.touchBundle(LevelManager.getMapPath(LevelManager.getCurrentLevel()));
        }
        PlayerPurchases.loadPurchases();
        LevelManager.saveStarRating(GameStats.getUnmatchedCount() / GameStats.getPowerupCount() * 100.0F);
        GameStats.sendCurrencySource("levelClear", GameStats.getAttempts(), LevelManager.getCurrentLevel().getDisplayName());
        LevelManager.getCurrentLevel().setCompleted(true);
        // The next level is unlocked only while the current index is below unlockedLevels - 1.
        if (LevelManager.getCurrentLevel().getLevelIndex() < LevelSelectScreen.unlockedLevels - 1) {
            LevelManager.unlockNextLevel();
        }

        rank = RankUtils.calculateRank(GameStats.getPickupCount(), (int)GameStats.accuracy.getAccuracy());


        // Keeps the higher of the stored and the new rank. For example, stored 2 and new 3 saves
        // 3, while stored 3 and new 1 keeps 3.
        bestRank = LevelManager.getStarRating(LevelManager.getCurrentLevel());
        if (rank > bestRank) { bestRank = rank; }
        LevelManager.setLevelStars(LevelManager.getCurrentLevel(), bestRank);

        // Once the displayed level number reaches rateMeLevel the pending flag is set; the prompt
        // then shows only until "rateApp" is written, which onPointerDrag does when a rating is
        // submitted.
        if (LevelManager.getCurrentLevel().getLevelIndex() + 1 >= GameController.rateMeLevel) markRatingPending();
        ratingShowing = GameController.isRatingPending && PrefsStore.getString("rateApp", null) == null;
        PrefsStore.putString("CoinsCollected", "" + GameStats.getCoinCount());
        if (!LoadingScreen.isShowingVs()) {
            try {
                KeyValueMap eventParams = new KeyValueMap();
                eventParams.put("lives", "NA");
                eventParams.put("currency", "" + GameStats.getCoinCount());
                eventParams.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
                eventParams.put("unlockedLevel", LevelManager.getLastLevelUnlocked());
                // pendingState is set to 1 by a tap on the resume box in onPointerUp.
                eventParams.put("attempt", GameplayScreen.pendingState);
                Analytics.logEvent("Level_Clear", eventParams, false);
            } catch (Exception ex) {
                DebugManager.logInfo("Error While Creating Analytics Level clear Event");;
            }
        }
    }

    /**
     * Draws the older layout: each string is centered on its bone by subtracting half its measured
     * width and half the line height, and the scaled labels apply textScale to both and sit 10
     * units further left.
     */
    public final void drawLevelClearScreen(PolygonSpriteBatch spriteBatch)
    {
        Bitmap.drawPixelRect(spriteBatch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, 255);
        Bitmap.drawBitmapScaled(spriteBatch, AnimationIds.levelClearBackground, GameManager.screenWidth / 2.0F - AnimationIds.levelClearBackground.getWidth() / 2.0F, GameManager.screenHeight / 2.0F - AnimationIds.levelClearBackground.getHeight() / 2.0F, 1.0F);
        SpineSkeleton.drawSkeleton(spriteBatch, mainSprite.skeleton);
        SpineSkeleton.drawSkeleton(spriteBatch, victorySprite.skeleton);
        String currentLevelText = missionText;
        titleFont.drawAt(currentLevelText, spriteBatch, currentLevelBone.getWorldX() - titleFont.measureWidth(currentLevelText) / 2.0F, currentLevelBone.getWorldY() - titleFont.getLineHeight() / 2.0F );
        String scoreTextValue = ""+GameStats.getAttempts();
        titleFont.drawAt(scoreTextValue, spriteBatch, scoreBone.getWorldX() - titleFont.measureWidth(scoreTextValue) / 2.0F, scoreBone.getWorldY() -  titleFont.getLineHeight() / 2.0F );
        String coinsCollectedLabel = ResultStrings.coinsCollectedLabel;
        titleFont.drawScaled(spriteBatch, coinsCollectedLabel, scoreTextBone.getWorldX() - titleFont.measureWidth(coinsCollectedLabel) * textScale / 2.0F - 10.0f, scoreTextBone.getWorldY() -  titleFont.getLineHeight() * textScale / 2.0F, textScale);
        String enemiesKilledLabel = ResultStrings.enemiesKilledLabel;
        titleFont.drawScaled(spriteBatch, enemiesKilledLabel, enemiesKilledBone.getWorldX() - titleFont.measureWidth(enemiesKilledLabel) * textScale / 2.0F - 10.0f, enemiesKilledBone.getWorldY() -  titleFont.getLineHeight() * textScale / 2.0F, textScale);
        // Shows unmatched/powerups as whole numbers, replaced by "1/1" on every fifth level to
        // agree with getStarsEarned.
        String nextLevelText = (int) GameStats.getUnmatchedCount() + "/" + (int) GameStats.getPowerupCount();
        if (LevelManager.isMultipleOfFive(LevelManager.getCurrentLevel().getLevelIndex() + 1)) {
            nextLevelText = "1/1";
        }
        titleFont.drawAt(nextLevelText, spriteBatch, destroyedBone.getWorldX() - titleFont.measureWidth(nextLevelText) / 2.0F, destroyedBone.getWorldY() - titleFont.getLineHeight() / 2.0F );
        String watchAdsText = "Double Coins";
        titleFont.drawScaled(spriteBatch, watchAdsText, watchAdsBone.getWorldX() - titleFont.measureWidth(watchAdsText) * textScale / 2.0F, watchAdsBone.getWorldY() -  titleFont.getLineHeight() * textScale / 2.0F, textScale);
    }

    @Override
    public void loadAssets()
    {
    }

    /**
     * Drives the newer layout's reveal, one counter at a time. When the countdown fires it starts
     * a looping sound and sets doubleCoinsPending. Each call then steps the first unfinished
     * counter. When that counter lands on its target it stops the loop, plays the matching score
     * animation and a one-shot sound, and clears the flag. onAnimationComplete restarts the
     * countdown for the next counter.
     */
    public final void updateDoubleCoinsFlow()
    {
        if(countdownTimer.tick())
        {
            doubleCoinsPending = true;
            // The timer is stopped so it fires once per counter; only onAnimationComplete restarts
            // it.
            countdownTimer.stop();
            SoundManager.playSoundBasic(367, true);
        }

        if(doubleCoinsPending) {
            if(!starCounter.isComplete()) {
                if (starCounter.animateStep()) {
                    doubleCoinsPending = false;
                    SoundManager.stopSound(367);
                    mainSprite.setAnimationLooped(score1Id, false);
                    SoundManager.playSoundBasic(366, false);
                }
            }
            else if(!coinCounter.isComplete()) {
                if (coinCounter.animateStep()) {
                    doubleCoinsPending = false;
                    SoundManager.stopSound(367);
                    mainSprite.setAnimationLooped(score2Id, false);
                    SoundManager.playSoundBasic(366, false);
                }
            }
            else if(!healthCounter.isComplete()) {
                if (healthCounter.animateStep()) {
                    mainSprite.setAnimationLooped(score3Id, false);
                    doubleCoinsPending = false;
                    SoundManager.stopSound(367);
                    SoundManager.playSoundBasic(366, false);
                }
            }
        }

        // The next-level attachment stays cleared on every call until score3 completes and
        // onAnimationComplete sets it back.
        if(!nextLevelEnabled)
        {
            mainSprite.skeleton.setAttachment("nextLevel", null);
        }
    }

    /**
     * Handles the end of a main-skeleton animation. score1 and score2 restart the countdown,
     * score3 starts score4 and enables the next button, the next-click runs navigation, and the
     * watch-ads click opens the rewarded ad. Every id that does not return early, score4 and
     * unknown ids included, falls through to restart both idle loops.
     */
    @Override
    public void onAnimationComplete(int id)
    {
        if (isNewUi && (id == score1Id || id == score2Id)) {
            countdownTimer.start();
        } else if (isNewUi && id == score3Id) {
            SoundManager.playSoundBasic(366, false);
            mainSprite.setAnimationLooped(score4Id, false);
            nextLevelEnabled = true;
            mainSprite.skeleton.setAttachment("nextLevel", "nextLevel");
            // Returns so the idle loop does not replace score4, which was just started; when
            // score4 completes, the idle loops start.
            return;
        } else if (isNewUi && id == score4Id) {
            SoundManager.playSoundBasic(366, false);
        } else if (id == nextClickId) {
           // With the VS screen showing, the newer layout goes to view 510, the same view the
           // leaderboard button opens.
           if (isNewUi && LoadingScreen.isShowingVs())
                GameController.resetGameView(510);
           else {
               // On the last unlocked level it saves the rating and resets to view 502; otherwise
               // it advances to the next level and turns the tutorial flag on.
               if (LevelManager.getCurrentLevel().getLevelIndex() >= LevelSelectScreen.unlockedLevels - 1) {
                   LevelManager.saveStarRating(GameStats.getUnmatchedCount() / GameStats.getPowerupCount() * 100.0F);
                   GameController.resetGameView(502);
               } else {
                   ratingShowing = false;
                   goToNextLevel();
                   GameStats.reportCoinsCollected();
                   GameManager.showTutorial = true;
               }
           }
            // Both navigation branches reset the collision grid before leaving.
            CollisionGrid.getInstance().reset();
            return;
        } else if (id == watchAdsClickId) {
            GameController.showRewardedAd("DoubleEarnedReward", doubleCoinsListener, "LvlClrScrn-DoubleEarnedReward");
            return;
        }
        mainSprite.setAnimationLooped(levelClearIdleId, true);
        victorySprite.setAnimationLooped(victoryStarIdleId, true);
    }

/**
 * Inner counter that counts up from a hidden start to a target value; it uses the outer screen's
 * titleFont, so it needs a ScreenLevelClear instance.
 */
public class ScoreCounter
{
    public float target;
    public float current;

    public ScoreCounter(float value) {
        target = value;
        // -1 means not started, so draw shows nothing until the first animateStep.
        current = -1.0f;
    }

    /**
     * Exact float equality, which holds only because animateStep snaps current onto target.
     */
    public boolean isComplete() {
        return current == target;
    }

    public void draw(PolygonSpriteBatch spriteBatch, Bone bone) {
        if (current < 0.0f)
            return;
        titleFont.drawCenteredScaled(spriteBatch, ""+(int) current,bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
    }

    /**
     * Moves current toward target by GeometryUtil.moveTowards with step 0.1. Once within 0.1 it
     * sets current exactly to target and returns true, which makes isComplete true and tells
     * updateDoubleCoinsFlow to stop.
     */
    public boolean  animateStep() {
        current = GeometryUtil.moveTowards(current, target, 0.1f);
        if (Math.abs(current - target) <= 0.1f) {
            current = target;
            return true;
        }
        return false;
    }
}

    /**
     * Disposes the owned positions, timer and button skeleton, nulling each so a later call skips
     * them, then calls super.dispose. released is set back to false at the end so a later dispose
     * runs again.
     */
    @Override
    public void dispose()
    {
        if(released) { return; }
        this.released = true;

        if (this.buttonSkeleton != null) {
            this.buttonSkeleton.dispose();
        }
        this.buttonSkeleton = null;
        if (this.centerPosition != null) {
            this.centerPosition.dispose();
        }
        this.centerPosition = null;
        if (this.starPosition1 != null) {
            this.starPosition1.dispose();
        }
        this.starPosition1 = null;
        if (this.starPosition2 != null) {
            this.starPosition2.dispose();
        }
        this.starPosition2 = null;
        if (this.starPosition3 != null) {
            this.starPosition3.dispose();
        }
        this.starPosition3 = null;
        if (this.starPosition4 != null) {
            this.starPosition4.dispose();
        }
        this.starPosition4 = null;
        if (this.starPosition5 != null) {
            this.starPosition5.dispose();
        }
        this.starPosition5 = null;
        if (this.pulseTimer != null) {
            this.pulseTimer.dispose();
        }
        this.pulseTimer = null;
        if (this.buttonPosition != null) {
            this.buttonPosition.dispose();
        }
        this.buttonPosition = null;

        super.dispose();
        this.released = false;
    }

    /**
     * Lets the base class handle the event first, then forwards it to the save-progress popup only
     * while that popup is active.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void animationEventOfSkeleton(int trackIndex, float floatTrackTime, String eventName)
    {
        super.animationEventOfSkeleton(trackIndex, floatTrackTime, eventName);

        if (this.saveProgressPopUp != null && this.saveProgressPopUp.active) {
            this.saveProgressPopUp.onAnimationEvent(trackIndex, floatTrackTime, eventName);
        }
    }

    @Override
    public void onShow()
    {
    }

    /**
     * Grants the accumulated experience as currency through Wallet when the screen is hidden.
     */
    @Override
    public void onHide()
    {
        DebugManager.logInfo("ADDED REWARD....");
        Wallet.addCurrency(Experience.getAccumulatedXp(), 1);
    }

    /**
     * Sets up the screen here: initUi, the tap button and the localized mission title, plus
     * caching the "middle" ad when ads are on and it is neither loading nor cached. It also starts
     * the idle animations, computes scores for the newer layout, and fires the activation event
     * and notification prompt where they apply.
     */
    @Override
    public void onPause()
    {
        try{
            SaveYourProgressPopUp.trackSaveProgressImpression();
        }catch (Exception e){
            e.printStackTrace();
        }
        initUi();
        ratingButton = this.createTapButton();
        missionText = LevelManager.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission")) + "";
        if (!GameController.isAdsDisabled && ! AdManager.isLoading("middle") && !AdManager.isCached("middle")) {
            AdManager.cacheAd("middle");
        }
        PowerUp.collectCount = 1;
        MusicManager.scheduleDefaultFade();
        PlayerInputMapper.setActive(true);
        DebugManager.logInfo(" level RANK " + rank);
        DebugManager.logInfo(" Best RANK " + bestRank);

        mainSprite.setAnimationLooped(levelClearIdleId, true);
        // Reads the stored star count for the displayed level number. For example, index 4 reads
        // "LevelStarInfo_LevelCurrent5", and a value of "2" plays the hashed "2Star" animation
        // once. A stored value that is not an integer makes parseInt throw.
        int currentStars = Integer.parseInt(PrefsStore.getString("LevelStarInfo_" + "LevelCurrent" + (LevelManager.getCurrentLevel().getLevelIndex() + 1), "0"));
        String starIdle = currentStars + "Star";
        victorySprite.setAnimationLooped(PlatformService2.hashString(starIdle), false);

        // Scores are computed only for the newer layout, since only it has the counters.
        if(isNewUi)
            computeScores();
        // Strictly above the threshold here, while the constructor shows the leaderboard at or
        // above it.
        if(!isNewUi && LevelManager.getLastLevelUnlocked() > GameConfig.getInt("leaderboardLevelThreshold"))
        {
            logActivationEvent();
        }
        try
        {
            // Errors from the notification prompt are caught so they cannot stop the screen from
            // opening.
            NotificationPrompt.showIfEligible(LevelManager.getCurrentLevel().getLevelIndex() + 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onLeave()
    {
        if(saveProgressPopUp!=null && saveProgressPopUp.active){
            saveProgressPopUp.onLeave();
        }
    }

    @Override
    public void onRelease()
    {

    }

    /**
     * Advances the screen: the selector, the counter flow for the newer layout, the level manager,
     * collisions and retry handling, then the skeletons and their colliders. While the
     * save-progress popup is active it updates only the popup and returns, so the save button and
     * leaderboard panel are not updated.
     */
    @Override
    public void onEnter()
    {
        // Moves the watch-ads bone once the reward has been paid; the line further down moves the
        // same bone again on every call.
        if(doubleCoinsRewarded)
        {
            mainSprite.skeleton.findBone("watchAdsBone").setPosition(1000.0F, 1000.0F);
        }

        if (transition != null)
            transition.update();
        if(isNewUi)
            updateDoubleCoinsFlow();
        com.taltavik.gamemanager.LevelManager.getInstance().updateAll();
        CollisionManager.resolveCollisions();
        GameStats.handleRetry();

        // keeps the watch-ads button bone off screen
        mainSprite.skeleton.findBone("watchAdsBone").setPosition(-19999.0F, -19999.0F);
        // The skeletons and colliders are updated after the bone moves, so hit tests use the new
        // attachment positions.
        this.mainSprite.update();
        this.victorySprite.update();
        this.mainAnimation.updatePosition();
        this.victoryAnimation.updatePosition();
        if (this.saveProgressPopUp != null && this.saveProgressPopUp.active) {
            this.saveProgressPopUp.onEnter();
            return;
        }
        if(this.saveProgressButton!=null){
            this.saveProgressButton.update();
        }
        if (!isNewUi && leaderboardPanel != null) {
            leaderboardPanel.update();
        }
    }

    /**
     * Messages and commands go only to the save-progress popup, and only when it exists.
     */
    @Override
    public void onMessage(String messageId)
    {
        if(this.saveProgressPopUp!=null) {
            this.saveProgressPopUp.onMessage(messageId);
        }
    }

    @Override
    public void onCommand(int cmdId, int slotId, String[] objectIds)
    {
        if (this.saveProgressPopUp != null) {
            this.saveProgressPopUp.onCommand(cmdId, slotId, objectIds);
        }
    }


    /**
     * Paints the level manager's content; the results UI is drawn on top in drawOverlay.
     */
    @Override
    public void draw(PolygonSpriteBatch spriteBatch)
    {
        com.taltavik.gamemanager.LevelManager.getInstance().paint(spriteBatch);
    }

    /**
     * Draws the active layout, then the leaderboard panel in the older layout. The rating prompt
     * goes over everything on its own opaque backing, and the save-progress button and popup are
     * drawn only when the prompt is not showing.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch)
    {
        if (isNewUi) {
            drawVictoryScreen(spriteBatch);
        } else {
            drawLevelClearScreen(spriteBatch);
        }

        if (!isNewUi && leaderboardPanel != null) {
            leaderboardPanel.draw(spriteBatch);
        }

        if (ratingShowing) {
            Bitmap.drawPixelRect(spriteBatch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, 255);
            drawRatingPrompt(spriteBatch);
        }
        if(!ratingShowing)
        {
            if(this.saveProgressButton!=null){
                this.saveProgressButton.draw(spriteBatch);
            }
            if (this.saveProgressPopUp != null && this.saveProgressPopUp.active) {
                this.saveProgressPopUp.drawOverlay(spriteBatch);
            }
        }


    }

    @Override
    public void onPointerDown(int pointerId, int touchX, int touchY)
    {

    }

    /**
     * While the rating prompt is up, it checks stars 1 to 5 in order and takes the first hit; a
     * tap on the submit button only shows an ad and switches to the pressed frame. Otherwise the
     * popup takes the touch when active, and the tapped attachment name decides which click
     * animation starts. The action itself runs in onAnimationComplete.
     */
    @Override
    public void onPointerUp(int pointerId, int touchX, int touchY)
    {

        if (ratingShowing) {
            if (isTouchInside(touchX, touchY, starPosition1, AnimationIds.reviewFullBitmap)) {
                setUserRating(1);
            } else if (isTouchInside(touchX, touchY, starPosition2, AnimationIds.reviewFullBitmap)) {
                setUserRating(2);
            } else if (isTouchInside(touchX, touchY, starPosition3, AnimationIds.reviewFullBitmap)) {
                setUserRating(3);
            } else if (isTouchInside(touchX, touchY, starPosition4, AnimationIds.reviewFullBitmap)) {
                setUserRating(4);
            } else if (isTouchInside(touchX, touchY, starPosition5, AnimationIds.reviewFullBitmap)) {
                setUserRating(5);
            } else if (ratingButton.containsPoint(touchX, touchY)) {
                GameController.showSaveMeAd();
                ratingButton.nextFrame();
            }
        } else {
            if(saveProgressPopUp!=null && saveProgressPopUp.active) {
                this.saveProgressPopUp.onPointerUp(pointerId, touchX, touchY);
                return;
            }
            if(this.saveProgressButton!=null)
            {
                // Runs the button's hit test; any press handling goes through the button and this
                // screen's accepts/rejects.
                this.saveProgressButton.containsPoint(touchX,touchY);
            }
            String tappedOn = mainAnimation.getAttachmentAt(touchX, touchY);
            if (tappedOn.equals("resume_box")) {
                mainSprite.setAnimation(nextClickId, 1);
                // Recorded here and sent as the "attempt" value in the Level_Clear analytics
                // event.
                GameplayScreen.pendingState=1;
            }
            if (tappedOn.equals("watchAds_box")) {
                mainSprite.setAnimation(watchAdsClickId, 1);
            }

            if (!isNewUi && leaderboardPanel != null) {
                leaderboardPanel.containsPoint(touchX, touchY);
            }
        }
    }

    /**
     * A drag over the submit button finishes the rating: it logs RateApp, writes "rateApp" so the
     * prompt never shows again, and hides it. Then 0 just hides the prompt, 5 also initializes
     * ads, and 1 to 4 log a bad rating and show a thank-you dialog. Other drags go to the active
     * popup.
     */
    @Override
    public void onPointerDrag(int pointerId, int touchX, int touchY)
    {
        if (ratingShowing && ratingButton.containsPoint(touchX, touchY)) {
            try {
                KeyValueMap attr = new KeyValueMap();
                attr.put("UserRating", "" + userRating);
                attr.put("promptCount", PrefsStore.getString("rateAppPrompt", "1"));
                attr.put("currency", GameStats.getCoinCount());
                // The level name is added only when the current canvas is screen 500.
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.screenId == 500) {
                    attr.put("level", "" + LevelManager.getCurrentLevel().getDisplayName());
                }
                attr.put("unlockedLevel", LevelManager.getLastLevelUnlocked());
                Analytics.logEvent("RateApp", attr, false);
            } catch (Exception e) {
                DebugManager.logInfo("Error while logging event");;
            }
            PrefsStore.putString("rateApp", "rated");

            ratingShowing = false;
            switch (userRating) {
                case 0 :
                    hideRatingPrompt();
                    break;
                case 5 :
                    GameGDX.instance.platformBridge.initAds();
                    hideRatingPrompt();
                    break;
                case 1 :
                case 2 :
                case 3 :
                case 4 :
                    logBadRatingEvent();
                    PlatformService2.showMessageDialog("Strike Force", "Thank you for rating.");
                    break;
            }

        } else {
            if(saveProgressPopUp!=null && saveProgressPopUp.active) {
              this.saveProgressPopUp.onPointerDrag(pointerId, touchX, touchY);
            }
        }
    }


    @Override
    public boolean accepts(GameSprite button) {
        return false;
    }

    /**
     * Handles button presses: the save-progress button opens its popup and returns true, and the
     * leaderboard panel (id 101) sets the pending leaderboard tab to this level and switches to
     * view 510, returning false.
     */
    @Override
    public boolean rejects(GameSprite button)
    {
        if (this.saveProgressButton != null && button.getId() == this.saveProgressButton.getId()) {
            this.saveProgressPopUp.onPause();
            return true;
        }
        else if (button.getId() == 101) {
            LeaderboardScreen.setPendingTab(LevelManager.getCurrentLevel().getLevelIndex());
            GameController.resetGameView(510);
        }
        return false;
    }

    /**
     * Passes the key to the selector; for key 118 with a selection it replays a tap at the
     * selected item's coordinates through onPointerUp.
     */
    @Override
    public void onKeyDown(int kCode) {
        if(transition!=null) {
            transition.onButtonUp(kCode);
            if(kCode == 118 && transition.getSelected()!=null){
                this.onPointerUp(0, (int)transition.getSelected().getSelectX(), (int)transition.getSelected().getSelectY());
            }

        }
    }

    /**
     * Passes the key to the selector; for key 118 with a selection it replays a drag at the
     * selected item through onPointerDrag, which is how a key submits the rating.
     */
    @Override
    public void onKeyUp(int kCode) {
        if(transition!=null){
            transition.onButtonDown(kCode);
            if(kCode == 118 && transition.getSelected()!=null){
                this.onPointerDrag(0, (int)transition.getSelected().getSelectX(), (int)transition.getSelected().getSelectY());
            }
        }
    }

    /**
     * Forwards animation stops to the selector so it can follow the animated items.
     */
    @Override
    public void onAnimationStop(int trackIndex, int id) {
        if(transition!=null)
            transition.onTap(trackIndex,id);
    }

    /**
     * Draws the prompt centered on centerPosition, with text rows placed at fractions of the base
     * bitmap's height above center. Star i is full when userRating > i - 1, so a rating of 3 fills
     * the first three and leaves two empty. The submit button is drawn last.
     */
    public final void drawRatingPrompt(PolygonSpriteBatch spriteBatch)
    {
        Bitmap backgroundBitmap = AnimationIds.rateUsBaseBitmap;
        Bitmap.drawBitmap(spriteBatch, backgroundBitmap, centerPosition.coordX - backgroundBitmap.getWidth() / 2, centerPosition.coordY - AnimationIds.rateUsBaseBitmap.getHeight() / 2);
        GameController.font1.drawScaled(spriteBatch, "FEEDBACK", centerPosition.coordX - GameController.font1.measureWidth("FEEDBACK") * 1.2F / 2.0F, centerPosition.coordY - AnimationIds.rateUsBaseBitmap.getHeight() * 0.37F - GameController.font1.getLineHeight() * 1.2F / 2.0F, 1.2F);
        GameController.font2.drawScaled(spriteBatch, "LOVING IT?", centerPosition.coordX - GameController.font2.measureWidth("LOVING IT?") * 1.1F / 2.0F, centerPosition.coordY - AnimationIds.rateUsBaseBitmap.getHeight() * 0.15F - GameController.font2.getLineHeight() * 1.1F / 2.0F, 1.1F);
        GameController.font2.drawScaled(spriteBatch, "RATE YOUR EXPERIENCE", centerPosition.coordX - GameController.font2.measureWidth("RATE YOUR EXPERIENCE") * 1.1F / 2.0F, centerPosition.coordY + AnimationIds.rateUsBaseBitmap.getHeight() * 0.00F - GameController.font2.getLineHeight() * 1.1F / 2.0F, 1.1F);

        if (userRating > 0) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap, starPosition1.coordX, starPosition1.coordY);
        } else {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewEmptyBitmap, starPosition1.coordX, starPosition1.coordY);
        }

        if (userRating > 1) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap, starPosition2.coordX, starPosition2.coordY);
        } else {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewEmptyBitmap, starPosition2.coordX, starPosition2.coordY);
        }

        if (userRating > 2) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap, starPosition3.coordX, starPosition3.coordY);
        } else {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewEmptyBitmap, starPosition3.coordX, starPosition3.coordY);
        }

        if (userRating > 3) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap, starPosition4.coordX, starPosition4.coordY);
        } else {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewEmptyBitmap, starPosition4.coordX, starPosition4.coordY);
        }

        if (userRating > 4) {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewFullBitmap, starPosition5.coordX, starPosition4.coordY);
        } else {
            Bitmap.drawBitmap(spriteBatch, AnimationIds.reviewEmptyBitmap, starPosition5.coordX, starPosition5.coordY);
        }
        ratingButton.draw(spriteBatch);
    }

}
