/*
 * Shows an end-of-run results panel for a boss rush mode. It dims the game view, slides a stats
 * panel in from the right and counts each stat up in turn with sounds, then shows retry, menu and
 * share buttons plus a rewards table. onPause sets up each showing: it resets layout and alpha,
 * stores the best wave in PrefsStore, reports wave milestones, credits currency and builds the
 * keyboard selector. onEnter runs every frame and drives an integer state machine (1 fade in, 3
 * slide in, 6 stats, 4 slide out, 2 fade out). When exitTimer fires, onEnter hands pendingAction
 * to GameController.resetGameView, while drawOverlay reads the animated fields these updates
 * write.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.Experience;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

import collision.CollisionManager;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.currency.RankUtils;
import app.currency.Selector;

/**
 * Implements SoundCallback so it can pass itself to SoundManager.playSoundWithCallback in
 * animateStat.
 */
public class BossRushResultScreen extends Screen implements SoundCallback {
    /**
     * Current UI state (enter → play → exit).
     */
    public int state;

    // ---- Timers / animation ----
    public FrameTimer slideTimer;
    /**
     * Gates the end of state 6: while it runs, stat counting stops, and when its tick reports true
     * the screen moves to the slide-out in state 4.
     */
    public FrameTimer delayTimer;
    public FrameTimer rankTimer;
    /**
     * Started by updateEnter and ticked in updateSlideIn; it plays a single sound during the
     * slide-in.
     */
    public FrameTimer soundTimer = new FrameTimer(1.0f);
    /**
     * Pause between stats: animateStat starts it when a stat reaches its target, and every stat
     * holds still until it stops.
     */
    public FrameTimer counterTimer = new FrameTimer(1.0f);
    /**
     * Started when a button is activated in onPointerDrag; when it fires, onEnter calls
     * resetGameView with pendingAction and skips the rest of that frame.
     */
    public FrameTimer exitTimer = new FrameTimer(0.5f);

    // ---- Buttons ----
    public GameSprite playAgainButton;
    public GameSprite menuButton;
    /**
     * Hidden until every stat has finished counting and no screenshot is held; it is not linked
     * into the keyboard selector.
     */
    public GameSprite shareButton;

    // ---- Layout ----
    public static float centerX = GameManager.screenWidth / 2;
    /**
     * Seven entries built in loadAssets, one per label; background bars are drawn only for the
     * first six.
     */
    public float[] rowY;              // Y positions of result stat rows
    public static float centerY = GameManager.screenHeight / 2;

    /**
     * Horizontal center of the panel; onPause puts it at twice the screen width, off the right
     * edge, and the slide updates ease it to centerX and later past the right edge.
     */
    public static float slideCenterX;
    /**
     * Left edge of the label bars, kept 1.5 bar widths left of slideCenterX by the slide updates.
     */
    public static float textX;
    /**
     * Target alpha of the black overlay; onPause sets 190 so the game stays visible underneath,
     * and onAnimationComplete sets 255.
     */
    public static int fadeAlpha = 255;

    // ---- Stats (animated values) ----
    public int waveCount;
    public int accuracy;
    public int enemiesKilled;
    public int bossesKilled;
    public int deaths;
    public int moneyEarned;
    public int goldReward;
    /**
     * Counted toward targetRank as step 7, the last stat; RankUtils.rankName turns it into the
     * shown text.
     */
    public int rank;

    /**
     * Rank reached in this run and the best records.
     */
    public int targetRank;
    public int bestRank;
    /**
     * Read back after onPause stores the higher of the stored and current wave, so it is never
     * below this run's wave.
     */
    public int bestWave;

    // ---- Labels ----
    public String[] labels;

    // ---- Resources/fonts ----
    public SpriteFont font;         // main font

    public boolean finished;
    public boolean active;

    // ---- Flow control ----
    public static Bitmap screenshot;
    /**
     * -999 means no pending action; retry sets 500, and onEnter passes the value to resetGameView
     * and then restores -999.
     */
    public int pendingAction = -999;
    public boolean disposed = false;
    /**
     * Static cursor that drawRewards replaces with a new Vec3 on every call and moves row by row.
     */
    public static Vec3 rewardsPosition;
    /**
     * Current overlay alpha, moved toward fadeAlpha in state 1 and toward 0 in state 2.
     */
    public int alpha;

    //////////////////////////////////////////////////////
    // INITIALIZATION / RESOURCE MANAGEMENT
    //////////////////////////////////////////////////////

    public BossRushResultScreen(int index, BaseScreen m) {
        super(index, m);

        // Called before loadAssets, which reads the button, panel and label bitmaps from
        // AnimationIds.
        AnimationIds.loadResultScreenAssets();

        loadAssets();
        SoundManager.loadResultSounds();
    }

    /**
     * Frees the shared screenshot and rewards cursor; after this, updateStats can show the share
     * button again because it checks that screenshot is null.
     */
    public static void releaseStatics() {
        if (screenshot != null) screenshot.dispose();
        screenshot = null;
        if (rewardsPosition != null) rewardsPosition.dispose();
        rewardsPosition = null;
    }

    // Draws the rewards panel.
    public static void drawRewards(PolygonSpriteBatch polygonSpriteBatch, SpriteFont font, Bitmap bitmap) {
        // Anchored at 80% of the width and 10% of the height; on a 1920x1080 screen the panel is
        // drawn at (1536, 108), scaled 0.35 by 0.85.
        rewardsPosition = new Vec3(GameManager.screenWidth * 0.80f, GameManager.screenHeight * 0.10f);
        Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, rewardsPosition.coordX, rewardsPosition.coordY, 0, 0, 0, 0.35f, 0.85f);
        rewardsPosition.coordY += GameManager.screenHeight * 0.05f;
        // Centers the title over the scaled panel: start x plus half of 0.35 times the bitmap
        // width, minus half the text width.
        font.drawAt("Rewards", polygonSpriteBatch, (int) (rewardsPosition.coordX + (bitmap.getWidth() * 0.35) / 2 - font.measureWidth("Rewards") / 2), rewardsPosition.coordY + GameManager.screenHeight * 0.05f);
        rewardsPosition.coordY += GameManager.screenHeight * 0.16f;
        // Twelve rows, BOSS 1 to BOSS 12, each showing twice its index; row 5, for example, reads
        // 10 followed by the currency separator.
        for (int i = 1; i < 13; i++) {
            // x is reset on each row because the cells after it advance it by multiples of the
            // font line height.
            rewardsPosition.coordX = GameManager.screenWidth * 0.82f;
            font.drawAt("BOSS  " + (i), polygonSpriteBatch, rewardsPosition.coordX, rewardsPosition.coordY);
            rewardsPosition.coordX += font.getLineHeight() * 7;
            font.drawColored("->", polygonSpriteBatch, (int) rewardsPosition.coordX, (int) rewardsPosition.coordY, 255, 255, 0, 255);
            rewardsPosition.coordX += font.getLineHeight() * 2;
            font.drawAt(("" + (i * 2)), polygonSpriteBatch, rewardsPosition.coordX, rewardsPosition.coordY);
            rewardsPosition.coordX += font.getLineHeight() * 2;
            font.drawAt(SpriteFont.separator, polygonSpriteBatch, rewardsPosition.coordX, rewardsPosition.coordY);
            rewardsPosition.coordY += font.getLineHeight() * 2.0f;
        }
    }

    // Animates stat changes.
    private int animateStat(int stat, int target, int current) {
        // While counterTimer runs, each call only ticks it and returns the current value
        // unchanged.
        if (counterTimer.isRunning()) {
            if (counterTimer.tick()) {
                counterTimer.stop();
            }
            return current;
        }

        // Only the stat whose index equals rewardStep moves. Earlier stats show their target and
        // later ones show 0, so the values appear one after another.
        if (stat == rewardStep) {
            // ceil keeps the value rising even when the gap is small; if lerp gives current +
            // (target - current) * 0.8, counting 0 to 10 goes 8, then ceil(9.6) = 10, which
            // finishes.
            int newValue = (int) Math.ceil(GeometryUtil.lerp(current, target, 0.8f));
            if (newValue >= target) {
                if (stat == 8 && !delayTimer.isRunning() && state == 6) {
                    delayTimer.start();
                }
                // A finished stat advances rewardStep, snaps to the exact target, swaps the
                // counting sound for a closing one and starts the pause.
                rewardStep++;
                newValue = target;
                SoundManager.stopSound(367);
                SoundManager.playSoundBasic(368, false);
                counterTimer.start();
            } else if (!SoundManager.isSoundPlaying(367, elapsedTime)) {
                SoundManager.playSoundWithCallback(367, true, this);
            }
            return newValue;
        }
        else if (stat > rewardStep) return 0;
        return target;
    }

    // Fades the screen in.
    private void fadeIn() {
        // Moves alpha in steps of 3; if moveTowards stops exactly at the target, going from 0 to
        // 190 takes 64 calls, and updateEnter needs alpha to land on fadeAlpha exactly.
        alpha = (int) GeometryUtil.moveTowards(alpha, fadeAlpha, 3);
    }

    // Handles the enter state.
    private void updateEnter() {
        fadeIn();
        if (alpha == fadeAlpha) {
            // The fade is done, so this starts the wait before the slide, fades the music and
            // moves to state 3.
            slideTimer.start();
            MusicManager.scheduleDefaultFade();
            state = 3;
            soundTimer.start();
        }

    }

    // Handles the exit state.
    private void updateExit() {
        alpha = (int) GeometryUtil.moveTowards(alpha, 0f, 3);

        if (alpha == 0) {
            state = 6;
        }
    }

    // Handles the slide-in animation.
    private void updateSlideIn() {
        // The panel stays still until slideTimer has run out, then eases 10% of the remaining
        // distance per frame toward centerX.
        if (!slideTimer.isRunning()) {
            // textX uses slideCenterX from before this frame's lerp, so the labels trail the panel
            // by one frame.
            textX = slideCenterX - com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getWidth() * 1.5f;
            slideCenterX = GeometryUtil.lerp(slideCenterX, centerX, 0.1f);
            // Snaps once within 0.3 pixels, since easing alone only approaches centerX; the
            // buttons then appear and stats begin in state 6.
            if (Math.abs(slideCenterX - centerX) < 0.3f) {
                GameSprite menuSprite = menuButton;
                playAgainButton.visible = true;
                menuSprite.visible = true;
                state = 6;
            }
        } else if (slideTimer.tick()) {
            slideTimer.stop();
        }
        if (soundTimer.tick()) {
            soundTimer.stop();
            SoundManager.playSoundBasic(370, false);
        }
    }

    // Handles the slide-out animation.
    private void updateSlideOut() {
        textX = slideCenterX - com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getWidth() * 1.5f;
        // Eases 8% per frame toward 1.3 screen widths, fully past the right edge, then hands over
        // to the fade-out in state 2.
        slideCenterX = GeometryUtil.lerp(slideCenterX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(slideCenterX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    /**
     * Counts updateStats calls; only every third call advances the stats.
     */
    public int frameCounter;
    /**
     * -1 before state 6 begins; onEnter raises it to 0 there, each finished stat adds one, and 8
     * means every stat is done.
     */
    public int rewardStep = -1;

    // Updates the animated stats every third frame and the share button visibility.
    private void updateStats() {
        frameCounter++;
        // Calls 1 and 2 return here, and call 3 updates the stats.
        if (frameCounter % 3 != 0) return;

        // The wave target is getRoundCounter() + 1, the same number onPause stores and ranks.
        waveCount = animateStat(0, PlayerProgress.getRoundCounter() + 1, waveCount);
        accuracy = animateStat(1, (int) GameStats.accuracy.getAccuracy(), accuracy);
        enemiesKilled = animateStat(2, GameStats.getEnemiesKilled(), enemiesKilled);
        bossesKilled = animateStat(3, GameStats.getEnemiesKilled(), bossesKilled);
        deaths = animateStat(4, GameStats.getPickupCount(), deaths);
        moneyEarned = animateStat(5, (int) Experience.getAccumulatedXp(), moneyEarned);
        // This target equals the amount onPause credits to Wallet.
        goldReward = animateStat(6, GameStats.getEnemiesKilled()*2, goldReward);
        rank = animateStat(7, targetRank, rank);

        // After step 7 rewardStep is 8; share then shows unless a screenshot is held, and it stays
        // hidden in debug mode.
        if(rewardStep == 8 && screenshot == null) {
            shareButton.visible = true;

            if(GameController.isDebugMode)
                shareButton.visible = false;
        }


    }

    // Draws text centered at the given point.
    public void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, SpriteFont font, float scaleX) {
        // Offsets by half the scaled width and half the scaled line height; text 100 wide at scale
        // 1.4 starts 70 left of x.
        font.drawTinted(text, polygonSpriteBatch, x - font.measureWidth(text) / 2 * scaleX, y - (font.getLineHeight() * scaleX / 2), 255, 255, 255, 255, scaleX);
    }

    // Releases resources for this screen.
    @Override
    public void dispose() {
        // The flag is set only while this call runs and is cleared at the end.
        if (disposed) return;
        disposed = true;
        // --- Timers ---
        if (slideTimer != null) slideTimer.resetFlag();
        slideTimer = null;
        if (delayTimer != null) delayTimer.resetFlag();
        delayTimer = null;
        if (soundTimer != null) soundTimer.resetFlag();
        soundTimer = null;
        if (counterTimer != null) counterTimer.resetFlag();
        counterTimer = null;
        // --- Buttons ---
        if (playAgainButton != null) playAgainButton.dispose2();
        playAgainButton = null;
        if (menuButton != null) menuButton.dispose2();
        menuButton = null;
        if (exitTimer != null) exitTimer.resetFlag();
        exitTimer = null;
        if (rankTimer != null) rankTimer.resetFlag();
        rankTimer = null;
        if (shareButton != null) shareButton.dispose2();
        shareButton = null;
        // Base disposal runs after this screen's fields are released.
        super.dispose();
        disposed = false;
    }

    // Called when an animation completes.
    @Override
    public void onAnimationComplete(int animationIndex) {
        fadeAlpha = 255;
        finished = true;
    }

    // Resets the screen state, stores the best wave and grants the rewards.
    @Override
    public void onPause() {
        // Re-enables player input mapping, silences sounds and plays an opening sound before the
        // layout reset.
        PlayerInputMapper.setActive(true);
        SoundManager.stopAll();
        MusicManager.scheduleDefaultFade();
        SoundManager.playSoundBasic(151, false);

        GameSprite menuSprite = menuButton;
        // The buttons stay hidden until the slide-in reaches the center.
        playAgainButton.visible = false;
        menuSprite.visible = false;

        centerX = GameManager.screenWidth / 2;
        // Starting at twice the screen width places the panel off screen so it can slide in.
        slideCenterX = GameManager.screenWidth * 2.0f;
        textX = slideCenterX - com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getWidth() * 1.5f;

        alpha = 0;
        state = 1;
        fadeAlpha = 190;

        // Target values
        targetRank = RankUtils.skillTier((PlayerProgress.getRoundCounter() + 1));
        // The best wave is kept as text and is rewritten only when this run's wave is higher:
        // stored 12 with wave 15 stores 15, while wave 9 leaves 12. parseInt throws
        // NumberFormatException if the stored text is not an integer.
        if (Integer.parseInt(PrefsStore.getString("BestWaveBossRush", "0")) < PlayerProgress.getRoundCounter() + 1) {
            PrefsStore.putString("BestWaveBossRush", (PlayerProgress.getRoundCounter() + 1) + "");
        }
        bestWave = Integer.parseInt(PrefsStore.getString("BestWaveBossRush", "0"));
        bestRank = RankUtils.skillTier(bestWave);

        PlayerProgress.bestWaveBossRush = bestWave;

        // Only the highest threshold reached is reported: wave 35 takes only the 30 branch, and
        // waves under 10 report nothing.
        if (PlayerProgress.getRoundCounter() + 1 >= 100)
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQJA");
        else if (PlayerProgress.getRoundCounter() + 1 >= 50)
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQIw");
        else if (PlayerProgress.getRoundCounter() + 1 >= 30)
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQIg");
        else if (PlayerProgress.getRoundCounter() + 1 >= 20)
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQIQ");
        else if (PlayerProgress.getRoundCounter() + 1 >= 10)
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQIA");

        // Credits twice the enemies killed each time onPause runs.
        Wallet.addCurrency(GameStats.getEnemiesKilled()*2,0);

        // The selector links only retry and menu and starts on retry.
        transition = new Selector();
        transition.addLink(playAgainButton);
        transition.addLink(menuButton);
        transition.forceSelect(playAgainButton);
    }

    // Called when resuming this screen.
    @Override
    public void onResume() {

    }

    // Creates UI elements, positions, labels, and timers.
    @Override
    public void loadAssets() {

        active = false;

        playAgainButton = GameSprite.createAnimation(222, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.90f), new Bitmap[]{AnimationIds.retryButtonNormal, AnimationIds.retryButtonPressed});
        menuButton = GameSprite.createAnimation(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.menuButtonNormal, AnimationIds.menuButtonPressed});
        // A font that is already set is kept; otherwise GameController.font2 is used.
        if (font == null) font = GameController.font2;

        // The share button sits above retry, 1.3 frame heights higher.
        shareButton = GameSprite.createAnimation(222, (int) playAgainButton.getX(), (int) (playAgainButton.getY() - playAgainButton.frameHeight * 1.3f), new Bitmap[]{AnimationIds.shareButtonNormal, AnimationIds.shareButtonPressed});
        shareButton.visible = false;

        rowY = new float[7];
        // Rows are spaced from the panel height: a is one fifteenth of it, the first row is 4.5a
        // below the panel top, and each later row is a + 8 lower. A panel 600 high on a 1080
        // screen gives a = 40 and rows at 420, 468 and 516.
        float a = (com.taltavik.newgameproject.AnimationIds.panelBitmap.getHeight() / 15);
        rowY[0] = (GameManager.screenHeight / 2 - com.taltavik.newgameproject.AnimationIds.panelBitmap.getHeight() / 2) + a * 4.5f;
        for (int d = 1; d < rowY.length; d++) {
            rowY[d] = rowY[d - 1] + a + 8f;
        }

        labels = new String[7];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "BOSSES KILLED";
        labels[4] = "DEATHS";
        labels[5] = "MONEY EARNED";
        // In debug mode labels[6] stays null; it is never drawn because the label loop skips the
        // last row.
        if(!GameController.isDebugMode)
            labels[6] = "GOLD REWARD";

        // Timers
        slideTimer = new FrameTimer(1.0f);
        delayTimer = new FrameTimer(50000.0f);
        rankTimer = new FrameTimer(2.0f);
    }

    public long elapsedTime;
    // Stores the current play time.
    @Override
    public void onEvent(int eventType, long currentPlayTime, float deltaTime) {
        // Kept so animateStat can pass it to SoundManager.isSoundPlaying.
        this.elapsedTime = currentPlayTime;
    }

    // Handles key down events.
    @Override
    public void onKeyDown(int key) {
        if (transition != null) {
            transition.onButtonUp(key);

            // Key 118 on press runs onPointerUp at the selected button, which shows its pressed
            // frame and plays a click; on release onKeyUp runs onPointerDrag, which performs the
            // action.
            if (key == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    // Handles key up events.
    @Override
    public void onKeyUp(int key) {
        if (transition != null) {
            transition.onButtonDown(key);

            if (key == 118 && transition.getSelected() != null) {
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    // Called when leaving this screen.
    @Override
    public void onLeave() {

    }

    // Draws the map/world layer.
    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        com.taltavik.gamemanager.LevelManager.getInstance().paint(polygonSpriteBatch);
    }

    // Draws UI overlays.
    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // A black rectangle at the current alpha dims the world drawn in draw.
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        Bitmap.drawBitmap(polygonSpriteBatch, com.taltavik.newgameproject.AnimationIds.panelBitmap, slideCenterX - com.taltavik.newgameproject.AnimationIds.panelBitmap.getWidth() / 2, centerY - com.taltavik.newgameproject.AnimationIds.panelBitmap.getHeight() / 2);
        // The mode name and GAME OVER are centered on slideCenterX so they move with the panel.
        drawCenteredText(polygonSpriteBatch, LevelManager.currentMode.modeName, slideCenterX, (GameManager.screenHeight / 2 - com.taltavik.newgameproject.AnimationIds.panelBitmap.getHeight() * 0.42f), font, 1.7f);

        drawCenteredText(polygonSpriteBatch, "GAME OVER", slideCenterX, (GameManager.screenHeight / 2 - com.taltavik.newgameproject.AnimationIds.panelBitmap.getHeight() * 0.32f), font, 1.4f);

        //Label headers
        for (int d = 0; d < rowY.length; d++) {
            // Label bars are drawn for the first six rows only; the seventh row shows just its
            // value.
            if (d != rowY.length - 1) {
                Bitmap.drawBitmap(polygonSpriteBatch, com.taltavik.newgameproject.AnimationIds.labelRowBitmap, textX, rowY[d]);
                font.drawScaled(polygonSpriteBatch, labels[d], textX + (com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getWidth() * 0.07f), rowY[d] + com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
            }
        }

        //Values
        float padding = (textX + com.taltavik.newgameproject.AnimationIds.panelBitmap.getWidth() * 0.5f);
        // Values start half a panel width right of textX and are centered on each bar's vertical
        // middle at scale 1.2.
        float textYPadding = com.taltavik.newgameproject.AnimationIds.labelRowBitmap.getHeight() / 2;

        font.drawScaled(polygonSpriteBatch, waveCount + "  ( Best : " + bestWave + " )", padding, rowY[0] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, accuracy + " %", padding, rowY[1] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, enemiesKilled + "", padding, rowY[2] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, bossesKilled + "", padding, rowY[3] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, deaths + "", padding, rowY[4] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, moneyEarned + " ", padding, rowY[5] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);
        if(!GameController.isDebugMode)
            font.drawScaled(polygonSpriteBatch, goldReward + " " + SpriteFont.separator, padding, rowY[6] + textYPadding - font.getLineHeight() / 2 * 1.2f, 1.2f);


        drawCenteredText(polygonSpriteBatch, "RANK  " + RankUtils.rankName(rank), slideCenterX, GameManager.screenHeight * 0.83f, font, 1.3f);

        drawCenteredText(polygonSpriteBatch, "BEST RANK  " + RankUtils.rankName(bestRank), slideCenterX, GameManager.screenHeight * 0.89f, font, 1.3f);


        // The buttons and the selection highlight are drawn only in state 6, whatever their
        // visibility flags say.
        if (state == 6) {

            //Draw buttons and selection
            playAgainButton.draw(polygonSpriteBatch);
            menuButton.draw(polygonSpriteBatch);
            shareButton.draw(polygonSpriteBatch);
            if (transition != null)
                transition.paintSelection(polygonSpriteBatch);
        }


        // The rewards table appears once the slide-in has shown the menu button, and onPause hides
        // it again.
        if (!GameController.isDebugMode && menuButton.visible)
            drawRewards(polygonSpriteBatch, font, com.taltavik.newgameproject.AnimationIds.panelBitmap);
    }

    // Called on pointer press.
    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    // Called on pointer release.
    @Override
    public void onPointerUp(int id, int x, int y) {

        // Release only shows the pressed frame and plays a click; the action runs in
        // onPointerDrag. The checks are exclusive, in the order retry, menu, share.
        if (playAgainButton.containsPoint(x, y)) {
            playAgainButton.nextFrame();
            SoundManager.playSoundBasic(157, false);
        }
        else if (menuButton.containsPoint(x, y)) {
            menuButton.nextFrame();
            SoundManager.playSoundBasic(157, false);

        }
        else if (shareButton.containsPoint(x, y)) {
            // A capture failure is printed and the press still goes ahead; a held screenshot stops
            // updateStats from showing the share button.
            try {
                screenshot = Bitmap.captureScreen();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            shareButton.nextFrame();
            SoundManager.playSoundBasic(157, false);
        }
    }

    // Called on pointer drag.
    @Override
    public void onPointerDrag(int id, int x, int y) {
        // Retry sets pendingAction to 500 and reselects the current mode by name; menu shows the
        // defeat panel and leaves pendingAction unchanged. Both start exitTimer.
        if (playAgainButton.containsPoint(x, y)) {

            playAgainButton.nextFrame();
            pendingAction = 500;
            exitTimer.start();

            LevelManager.selectSurvivalModeByName(LevelManager.currentMode.modeName);
        } else if (menuButton.containsPoint(x, y)) {
            menuButton.nextFrame();
            exitTimer.start();
            GameOverScreen.showDefeatPanel();
        } else {
            shareButton.containsPoint(x, y);
        }

        // A button still on its pressed frame, index 1, is advanced off that frame.
        if (playAgainButton.frameIndex == 1)
            playAgainButton.nextFrame();
        if (menuButton.frameIndex == 1) menuButton.nextFrame();
        if (shareButton.frameIndex == 1) {
            shareButton.nextFrame();
        }
    }

    // Updates logic once per frame.
    @Override
    public void onEnter() {
        if(transition!=null)
            transition.update();

        // An expiring exitTimer ends the frame early: the game view resets with pendingAction,
        // which then returns to -999.
        if (exitTimer.tick()) {
            exitTimer.stop();
            GameController.resetGameView(pendingAction);
            pendingAction = -999;
            return;
        }
        // Game update
        CollisionManager.resolveCollisions();

        switch (state) {
            case 1: {
                updateEnter();
                break;
            }
            case 2: {
                updateExit();
                break;
            }
            case 3: {
                updateSlideIn();
                break;
            }
            case 4: {
                updateSlideOut();
                break;
            }
            case 6: {
                // The first frame in state 6 starts counting at stat 0.
                if(rewardStep == -1)
                    rewardStep++;
                if (delayTimer.tick()) {
                    state = 4;
                    SoundManager.playSoundBasic(369, false);
                }
                // Stats count only while delayTimer is not running.
                if (!delayTimer.isRunning())
                    updateStats();
                break;
            }
        }

        // Runs every frame after the state update, except on the frame when the exit timer fires.
        GameStats.handleRetry();
    }

    @Override
    public void onCommand(int commandId, int arg1, String[] args) {

    }

    @Override
    public void onMessage(String message) {

    }
}
