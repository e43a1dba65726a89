/*
 * Shows the level-clear results: a Spine animation plays, a dark band fades in, a panel slides in
 * from the right, and the statistics count up one after another until the button starts the exit.
 * onPause resets the layout and credits the mission rewards. After that, each onEnter call
 * advances an integer state machine (0 animation, 1 fade-in, 3 slide to centre, 6 counting, 4
 * slide off, 2 fade-out), and drawOverlay draws what that state and the shared position fields
 * describe. Assets come from AnimationIds, so its level-clear assets must be loaded before
 * loadAssets runs.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import animation.entity.SkeletonAsset;
import app.currency.SideMissionManager;
import app.currency.Selector;
import app.game.PlayerProgress;
import app.game.Wallet;
import collision.CollisionManager;

import java.io.IOException;

public class LevelClearScreen extends Screen implements SoundCallback {
    /**
     * Alpha of the fully faded-in band, and the value slideOffset must reach exactly before the
     * panel moves; onPause sets it back to 190.
     */
    public static int slideTarget = 190;
    /**
     * X of the panel's centre; onPause puts it at twice the screen width, so the panel starts
     * off-screen to the right.
     */
    public static float screenX;
    /**
     * Left edge of the stat rows, 1.5 row widths left of screenX; it is computed before screenX
     * moves, so it trails by one update.
     */
    public static float labelX;
    /**
     * Computed once at class load from the screen size; onPause recomputes centerX but not
     * centerY.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    public static Bitmap background;
    public GameSprite clearMenu;
    public int waveCount;
    public int accuracy;
    public int deaths;
    public int enemiesKilled;
    public int cashEarned;
    public int goldEarned;
    public float[] rowY;
    /**
     * Pause after the band has faded in, before the panel starts moving to the centre.
     */
    public FrameTimer slideTimer;
    /**
     * Started only from animateStat; while it runs, counting halts, and when it fires in state 6
     * the panel slides off.
     */
    public FrameTimer cashTimer;
    public FrameTimer goldTimer;
    /**
     * Started together with slideTimer; when it fires in state 3, sound 370 plays once.
     */
    public FrameTimer soundTimer = new FrameTimer(1.0f);
    /**
     * Pause between finishing one statistic and starting the next.
     */
    public FrameTimer stepTimer = new FrameTimer(1.0f);
    /**
     * Delay between the button being activated and the screen ending in onEnter.
     */
    public FrameTimer exitTimer = new FrameTimer(0.5f);
    public boolean loaded;
    public int frameCount;
    public long lastTime;
    /**
     * Alpha of the black band, stepped between 0 and slideTarget by 3 per call.
     */
    public int slideOffset;
    public SpineSkeleton clearAnimation;
    public SkeletonAsset clearAnimationAsset;
    public int state;
    public SpriteFont font;
    public String[] labels;
    public boolean disposing = false;

    /**
     * The level-clear assets are loaded first because loadAssets reads the panel and button
     * bitmaps from AnimationIds.
     */
    public LevelClearScreen(int id, BaseScreen parentScreen) {
        super(id, parentScreen);
        AnimationIds.loadLevelClearAssets();
        loadAssets();
        SoundManager.loadResultSounds();
    }

    /**
     * Static, so it frees the background shared by all instances; with background already null it
     * only leaves it null.
     */
    public static void releaseBitmap() {
        if (background != null) {
            background.dispose();
        }
        background = null;
    }


    public void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String s, float x, float y, SpriteFont spriteFont, float scale) {
        // Subtracts half the scaled width, so with a width of 100 and a scale of 2 the text starts
        // 100 left of x; the line height is centred on y the same way.
        float offsetX = x - spriteFont.measureWidth(s) / 2 * scale;
        float offsetY = y - spriteFont.getLineHeight() * scale / 2;
        spriteFont.drawTinted(s, polygonSpriteBatch, offsetX, offsetY, 255, 255, 255, 255, scale);

    }

    @Override
    public void onAnimationComplete(int id) {
        // Moves from the clear animation to the fade-in, whatever id is reported.
        state = 1;
    }

    // Counts one statistic at a time up to its final value; later stages show 0, earlier ones the final value.
    private int animateStat(int currentStage, int finalValue, int currentValue) {

        // All six calls in updateStats share stepTimer, so while it runs each call ticks it and
        // hands back its value unchanged, giving the pause after a finished stat.
        if (stepTimer.isRunning()) {
            if (stepTimer.tick()) stepTimer.stop();
            return currentValue;
        }
        if (currentStage == stage) {

            currentValue = (int) Math.ceil(GeometryUtil.lerp(currentValue, finalValue, 0.8f));

            // On reaching or passing the target: advance stage, swap the looping tick sound 367
            // for the one-shot 368, start the pause, and return exactly finalValue so an overshoot
            // is never shown. A finalValue of 0 finishes on the first step.
            if (currentValue >= finalValue) {

                if (currentStage == 7 && !cashTimer.isRunning() && state == 6) {
                    cashTimer.start();
                }

                stage++;
                SoundManager.stopSound(367);
                SoundManager.playSoundBasic(368, false);
                stepTimer.start();
                return finalValue;
            } else {

                // Restarts the looping sound only when it is not already playing, using lastTime
                // from onEvent as the time reference.
                if (!SoundManager.isSoundPlaying(367, lastTime)) {
                    SoundManager.playSoundWithCallback(367, true, this);
                }

                return currentValue;
            }
        } else if (currentStage > stage) {
            return 0;
        }
        return finalValue;
    }

    @Override
    public void onKeyDown(int keyCode) {
        if (transition != null) {
            transition.onButtonUp(keyCode);

            if (keyCode == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if (transition != null) {
            transition.onButtonDown(keyCode);

            if (keyCode == 118 && transition.getSelected() != null) {
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onEvent(int id, long stateTime, float f) {
        // Keeps the latest stateTime for the isSoundPlaying check in animateStat.
        lastTime = stateTime;
    }

    private void slideUp() {
        // Fades the band in by stepping slideOffset toward slideTarget by 3.
        slideOffset = (int) GeometryUtil.moveTowards(slideOffset, slideTarget, 3.0f);
    }

    private void retractPanel() {
        slideOffset = (int) GeometryUtil.moveTowards(slideOffset, 0.0f, 3.0f);
        // Reaching 0 returns to state 6.
        if (slideOffset == 0) {
            state = 6;
        }
    }

    private void finishSlideUp() {
        slideUp();
        // Only an exact match with slideTarget ends the fade-in, then the pause, the music fade
        // and the delayed sound begin together.
        if (slideOffset == slideTarget) {
            slideTimer.start();
            MusicManager.scheduleDefaultFade();
            state = 3;
            soundTimer.start();

        }
    }

    private void moveToCenter() {
        // The panel stays still until slideTimer fires, then eases 0.1 of the way to centerX per
        // call and stops once within 0.3, which shows the button and starts counting.
        if (!slideTimer.isRunning()) {
            labelX = screenX - AnimationIds.statRowBitmap.getWidth() * 1.5f;
            screenX = GeometryUtil.lerp(screenX, centerX, 0.1f);
            if (Math.abs(screenX - centerX) < 0.3f) {
                clearMenu.visible = true;
                state = 6;
            }
        } else {
            if (slideTimer.tick()) {
                slideTimer.stop();
            }

        }

        // soundTimer ticks in every state-3 call, independent of the slide.
        if (soundTimer.tick()) {
            soundTimer.stop();
            SoundManager.playSoundBasic(370, false);
        }

    }

    private void moveOffScreen() {
        // The target is 1.3 screen widths, fully past the right edge; within 0.3 of it the band
        // starts fading out.
        labelX = screenX - AnimationIds.statRowBitmap.getWidth() * 1.5f;
        screenX = GeometryUtil.lerp(screenX, 1.3f * GameManager.screenWidth, 0.08f);
        if (Math.abs(screenX - 1.3f * GameManager.screenWidth) < 0.3f) {
            state = 2;
        }
    }

    private void updateStats() {
        frameCount++;
        // The stage numbers 0 to 5 fix the counting order from the top row down; each final value
        // is re-read from the game stats and the side mission config on every call.
        waveCount = animateStat(0, PlayerProgress.getRoundCounter(), waveCount);
        accuracy = animateStat(1, (int) GameStats.accuracy.getAccuracy(), accuracy);
        enemiesKilled = animateStat(2, (int) (GameStats.getUnmatchedCount() + GameStats.getEnemiesKilled()), enemiesKilled);
        deaths = animateStat(3, GameStats.getPickupCount(), deaths);
        cashEarned = animateStat(4, (int) SideMissionManager.unlockInfo.config.cashReward, cashEarned);
        goldEarned = animateStat(5, (int) SideMissionManager.unlockInfo.config.goldReward, goldEarned);
    }


    @Override
    public void onEnter() {
        if (transition != null) transition.update();

        // Once the exit delay fires, the screen is marked finished and this call returns before
        // the state update and handleRetry.
        if (exitTimer.tick()) {
            exitTimer.stop();
            ScreenLevelClear.markRatingPending();
            selection = -999;
            return;
        }
        CollisionManager.resolveCollisions();
        switch (state) {
            case 0:
                clearAnimation.skeleton.setX(GameManager.screenWidth / 2);
                clearAnimation.skeleton.setY(GameManager.screenHeight / 2);

                clearAnimation.update();
                break;
            case 2:
                retractPanel();
                break;
            case 1:
                finishSlideUp();
                break;
            case 4:
                moveOffScreen();
                break;
            case 3:
                moveToCenter();
                break;
            case 6:
                // The first call in state 6 moves stage from -1 to 0, which starts the first stat
                // counting.
                if (stage == -1) stage++;
                if (cashTimer.tick()) {
                    state = 4;
                    SoundManager.playSoundBasic(369, false);
                }
                // Counting advances only while cashTimer is idle.
                if (!cashTimer.isRunning()) updateStats();

            // State 6 falls through here, which only breaks.
            default:
                break;
        }
        GameStats.handleRetry();


    }

    /**
     * Index of the statistic being counted; -1 until state 6 first runs, and 6 after all are done.
     */
    public int stage = -1;

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {

    }

    @Override
    public void onPause() {
        // Resets the presentation to state 0 with the panel off-screen and the band transparent.
        PlayerInputMapper.setActive(true);
        SoundManager.stopAll();
        MusicManager.scheduleDefaultFade();
        clearMenu.visible = false;
        centerX = GameManager.screenWidth / 2;
        screenX = GameManager.screenWidth * 2.0f;
        labelX = screenX - AnimationIds.statRowBitmap.getWidth() * 1.5f;
        slideOffset = 0;
        state = 0;
        slideTarget = 190;
        // The cleared mission is swapped for a fresh one and its rewards go into the wallet each
        // time onPause runs, so extra calls would credit them again.
        SideMissionManager.unlockInfo.animationSet.replaceMission(SideMissionManager.unlockInfo.config);
        Wallet.addCurrency(SideMissionManager.unlockInfo.config.cashReward, 1);
        Wallet.addCurrency(SideMissionManager.unlockInfo.config.goldReward, 0);
        // A new Selector holding only the button, force-selected so key 118 has a target from the
        // start.
        transition = new Selector();
        transition.addLink(clearMenu);
        transition.forceSelect(clearMenu);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        // The level scene is drawn underneath; everything on this screen is drawn in drawOverlay.
        LevelManager.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (state == 0) SpineSkeleton.drawSkeleton(polygonSpriteBatch, clearAnimation.skeleton);

        // A black band covering the full width, extended 20 units beyond the camera offset above
        // and below; its alpha is slideOffset, 0 while the clear animation plays.
        Bitmap.drawPixelRect(polygonSpriteBatch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, slideOffset);
        // The panel is centred on screenX, so it moves with the slide, while its y stays at
        // centerY.
        float x = screenX - AnimationIds.clearPanelBitmap.getWidth() / 2;
        float y = centerY - AnimationIds.clearPanelBitmap.getHeight() / 2;
        Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.clearPanelBitmap, x, y);
        // The level name sits 0.42 panel heights from the screen centre, and the subtitle 0.32,
        // both following screenX.
        drawCenteredText(polygonSpriteBatch, com.taltavik.newgameproject.LevelManager.currentLevel.getDisplayName(), screenX, GameManager.screenHeight / 2 - AnimationIds.clearPanelBitmap.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(polygonSpriteBatch, "Success".toUpperCase(), screenX, GameManager.screenHeight / 2 - AnimationIds.clearPanelBitmap.getHeight() * 0.32f, font, 1.4f);

        for (int idx = 0; idx < rowY.length; idx++) {
            // In debug mode the last row is skipped, matching the null labels[5] left by
            // loadAssets.
            if (!GameController.isDebugMode || idx != rowY.length - 1) {
                Bitmap.drawBitmap(polygonSpriteBatch, AnimationIds.statRowBitmap, labelX, rowY[idx]);
                font.drawScaled(polygonSpriteBatch, labels[idx], labelX + AnimationIds.statRowBitmap.getWidth() * 0.07f, rowY[idx] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * .7f, .7f);
            }
        }

        // The value column starts half a panel width right of the rows' left edge.
        x = labelX + AnimationIds.clearPanelBitmap.getWidth() * .5f;
        font.drawScaled(polygonSpriteBatch, waveCount + "", x, rowY[0] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, accuracy + " %", x, rowY[1] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, enemiesKilled + "", x, rowY[2] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, deaths + "", x, rowY[3] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(polygonSpriteBatch, cashEarned + " ", x, rowY[4] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        // The gold value is hidden in debug mode along with its row.
        if (!GameController.isDebugMode)
            font.drawScaled(polygonSpriteBatch, goldEarned + " " + SpriteFont.separator, x, rowY[5] + AnimationIds.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);

        // The button and its selection highlight appear only while counting is in progress.
        if (state == 6) clearMenu.draw(polygonSpriteBatch);

        if (transition != null && state == 6) transition.paintSelection(polygonSpriteBatch);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // A release inside the button shows its next frame and plays the click sound; it does not
        // exit.
        if (clearMenu.containsPoint(x, y)) {
            clearMenu.nextFrame();
            SoundManager.playSoundBasic(157, false);
        }
    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        // A drag inside the button starts the exit delay and disables the selector so no further
        // input is taken.
        if (clearMenu.containsPoint(x, y)) {
            clearMenu.nextFrame();
            exitTimer.start();
            GameOverScreen.showDefeatPanel();
            transition.disable();
        }

    }


    @Override
    public void onAnimationStop(int bat, int animationId) {
        // Forwarded to the selector.
        if (transition != null) transition.onTap(bat, animationId);

    }


    @Override
    public void onLeave() {

    }

    /**
     * Set to -999 again when the exit delay fires.
     */
    public int selection = -999;

    @Override
    public void dispose() {
        // The flag stops a nested dispose call from running the teardown twice, and it is cleared
        // at the end so a later dispose works again.
        if (disposing) {
            return;
        }
        disposing = true;
        if (goldTimer != null) {
            goldTimer.resetFlag();
        }
        goldTimer = null;
        if (cashTimer != null) {
            cashTimer.resetFlag();
        }
        cashTimer = null;
        if (soundTimer != null) {
            soundTimer.resetFlag();
        }
        soundTimer = null;
        if (stepTimer != null) {
            stepTimer.resetFlag();
        }
        stepTimer = null;
        if (clearMenu != null) {
            clearMenu.dispose2();
        }
        clearMenu = null;
        if (exitTimer != null) {
            exitTimer.resetFlag();
        }
        exitTimer = null;

        if (font != null) {
            font.dispose();
        }
        font = null;
        if (slideTimer != null) {
            slideTimer.resetFlag();
        }
        slideTimer = null;
        if (clearAnimation != null) {
            clearAnimation.dispose();
        }
        clearAnimation = null;
        if (clearAnimationAsset != null) {
            clearAnimationAsset.dispose();
        }
        clearAnimationAsset = null;
        // The superclass is disposed only after this screen's own resources.
        super.dispose();
        disposing = false;
    }

    @Override
    public void loadAssets() {
        loaded = false;
        // The button sits at 90% of the screen width and height, with a normal frame and a pressed
        // frame that nextFrame switches between.
        clearMenu = GameSprite.createAnimation(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{AnimationIds.clearButton, AnimationIds.clearButtonPressed});
        try {
            // The font survives reloads once loaded; if loading throws, the trace is printed and
            // font stays null.
            if (font == null) {
                font = new SpriteFont("fonts/white/White");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[6];


        // With a panel height of 440, dist is 40, the first row lies 140 below the panel top, and
        // each next row is 47 further on.
        float dist = AnimationIds.clearPanelBitmap.getHeight() / 11;


        rowY[0] = GameManager.screenHeight / 2 - AnimationIds.clearPanelBitmap.getHeight() / 2 + dist * 3.5f;

        for (int row = 1; row < rowY.length; row++) {
            rowY[row] = rowY[row - 1] + dist + 7;
        }


        // The skeleton asset is reused across reloads, but a new skeleton is built from it each
        // time.
        if (clearAnimationAsset == null) {
            clearAnimationAsset = new SkeletonAsset("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);

        }
        clearAnimation = new SpineSkeleton(this, clearAnimationAsset);

        labels = new String[6];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "DEATHS";
        labels[4] = "CASH EARNED";
        // In debug mode labels[5] stays null, and drawOverlay skips that row.
        if (!GameController.isDebugMode) labels[5] = "GOLD EARNED";

        // These three timers are rebuilt on every load; the others keep their field initialisers.
        slideTimer = new FrameTimer(1.0f);
        cashTimer = new FrameTimer(50000.0f);
        goldTimer = new FrameTimer(2.0f);
    }
}
