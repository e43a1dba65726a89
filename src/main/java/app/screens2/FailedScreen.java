/*
 * Shows the level-failed results over the still-drawn gameplay scene. onPause resets the positions
 * and the state, and each onEnter call advances a small state machine held in resultState. The
 * screen dims to alpha 190, slides the results panel in from the right and counts the row values
 * up one after another, then shows retry and exit buttons, which keys and pointers reach through a
 * Selector. A chosen button starts exitTimer, and when it ends onEnter hands goTo to
 * GameController.resetGameView. Panel position, target alpha and the panel image are static, so
 * every instance shares them.
 */
package app.screens2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.currency.Selector;
import app.game.PlayerProgress;
import app.store.TimeFormat;
import collision.CollisionManager;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

import java.io.IOException;

public class FailedScreen extends Screen implements SoundCallback {

    /**
     * The alpha that the dimming rectangle moves toward. onPause sets it to 190 and
     * onAnimationComplete sets it to 255.
     */
    public static int targetAlpha = 255;
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * x is the horizontal center of the panel. row_x is the left edge of the rows, kept 1.5 row
     * widths left of x.
     */
    public static float x = 0;
    public static float row_x = 0;

    public static Bitmap image;
    public int transitionAlpha;
    public boolean animationComplete;
    public float[] row_y;
    public int deathsCount;
    /**
     * Values of resultState: 1 dims in, 3 waits and then slides in, 6 counts the rows and shows
     * the buttons, 4 slides out, and 2 fades the dimming back to 0 and returns to 6.
     */
    public int resultState;
    public int cashEarned;
    public int accuracy, time_lapsed;
    public FrameTimer resultsTimer;
    public FrameTimer coinsTimer;
    public FrameTimer playTimer = new FrameTimer(1.0f);
    public FrameTimer delayTimer;

    public int goldEarned;
    public int sessionTime;
    public boolean canTouch;
    public String[] labels;
    public GameSprite retryBtn;
    public GameSprite exitBtn;
    public FrameTimer exitTimer = new FrameTimer(1f/2f);
    public int goTo = -999;
    public SpriteFont font;
    public long time;
    public int frameCount;

    public FailedScreen(int id, BaseScreen parent) {
        super(id, parent);
        AnimationIds.loadAssets();
        // loadAssets builds the buttons, font, rows and timers that onPause and the draw methods use,
        // so it has to run before the screen is first shown.
        loadAssets();
        SoundManager.loadResultSounds();
    }

    /**
     * Releases the static panel image shared by all instances. dispose does not touch it, so this
     * has to be called separately.
     */
    public static void releasePanelImage() {
        if (image != null)
            image.dispose();

        image = null;
    }

    @Override
    public void onAnimationComplete(int id) {
        targetAlpha = 255;
        animationComplete = true;
    }

    @Override
    public void onPause() {
        PlayerInputMapper.setActive(true);
        
        sessionTime = GameStats.getSessionProgress();
        SoundManager.stopAll();
        MusicManager.scheduleDefaultFade();
        SoundManager.playSoundBasic(151, false);

        exitBtn.visible = false ;
        retryBtn.visible = false ;

        centerX = GameManager.screenWidth / 2;
        // Starts the panel two screen widths from the left edge, off-screen on the right, so that
        // updateComingIn can slide it to centerX.
        x = GameManager.screenWidth * 2.0f;


        row_x = x - AnimationIds.resultRow.getWidth() * 1.5f;

        transitionAlpha = 0;
        resultState = 1;

        targetAlpha = 190;

        if (PlayerProgress.getLives() <= 0) {
            PlayerProgress.resetLives();
        }

        // A new Selector is built on each showing. It holds only the two buttons, with retry
        // preselected for key input.
        transition = new Selector();
        transition.addLink(retryBtn);
        transition.addLink(exitBtn);
        transition.forceSelect(retryBtn);
    }

    @Override
    public void onResume() {
    }

    // creates the buttons, the font, the row positions, the labels and the timers
    @Override
    public void loadAssets() {
        canTouch = false;

        retryBtn = GameSprite.createAnimation(222, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{
                AnimationIds.retryButton , AnimationIds.retryButtonPressed
        });
        exitBtn = GameSprite.createAnimation(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{
                AnimationIds.exitButton, AnimationIds.exitButtonPressed
        });

        try {
            if (font == null)
                font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        row_y = new float[5];

        // Rows start 2.5 eighths of the panel height below the panel top and sit one eighth plus 6
        // apart. With a panel 400 high, gap is 50 and the rows land at top + 125, 181, 237, 293
        // and 349.
        float gap = AnimationIds.resultPanel.getHeight() / 8;
        row_y[0] = ((GameManager.screenHeight / 2) - AnimationIds.resultPanel.getHeight() / 2) + 2.5f * gap;
        for (int i = 1; i < row_y.length; i++) {
            row_y[i] = (row_y[i - 1] + gap) + 6;
        }

        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";
        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";
        // The gold label is only set outside debug mode. drawOverlay skips the last row under the
        // same debug test.
        if (!GameController.isDebugMode) {
            labels[4] = "GOLD EARNED";
        }

        resultsTimer = new FrameTimer(1.0f);
        coinsTimer = new FrameTimer(50000.0f);
        delayTimer = new FrameTimer(2.0f);
    }

    @Override
    public void onEvent(int instanceID, long soundInstance, float eventID) {
        // Stores the sound instance reported back through this callback. animationNumber passes it
        // to isSoundPlaying to tell whether the looping tick sound 367 is still on.
        time = soundInstance;
    }

    @Override
    public void onKeyDown(int k) {
        if (transition != null) {
            transition.onButtonUp(k);
            // Key code 118 acts on the selected button. In onKeyDown it replays the press feedback
            // through onPointerUp, and onKeyUp commits the choice through onPointerDrag, both at
            // the button's select point.
            if (k == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());

            }
        }
    }

    @Override
    public void onKeyUp(int k) {
        if (transition != null) {
            transition.onButtonDown(k);
            if (k == 118 && transition.getSelected() != null) {
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());

            }
        }
    }

    @Override
    public void onAnimationStop(int x, int y) {
        if (transition != null) {
            transition.onTap(x, y);

        }
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void draw(PolygonSpriteBatch g) {

        GameplayScreen.getInstance().drawGameplay(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // The dimming rectangle is drawn first, then the panel centered on (x, centerY). The
        // titles are drawn at x, so they travel with the panel.
        Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, transitionAlpha);
        Bitmap.drawBitmap(g, AnimationIds.resultPanel, x - AnimationIds.resultPanel.getWidth() / 2, centerY - AnimationIds.resultPanel.getHeight() / 2);
        float y = (GameManager.screenHeight / 2) - AnimationIds.resultPanel.getHeight() * 0.42f;
        drawCentered(g, LevelManager.currentMode.modeName, x, y, font, 1.7f);
        y = (GameManager.screenHeight / 2) - AnimationIds.resultPanel.getHeight() * 0.32f;
        drawCentered(g, "Failed".toUpperCase(), x, y, font, 1.4f);

        for (int i = 0; i < row_y.length; i++) {
            if (GameController.isDebugMode && i == row_y.length - 1)
                continue;
            Bitmap.drawBitmap(g, AnimationIds.resultRow, row_x, row_y[i]);
            font.drawScaled(g, labels[i], (row_x + AnimationIds.resultRow.getWidth() * 0.07f),
                    (row_y[i] + AnimationIds.resultRow.getHeight() / 2)
                    - font.getLineHeight() / 2 * 0.7f, 0.7f);

        }

        // Values start half a panel width to the right of the rows' left edge. They are drawn at
        // 1.2 scale, larger than the 0.7 labels, and each is vertically centered on its row.
        float posX = row_x + (AnimationIds.resultPanel.getWidth() * 0.5f);
        font.drawScaled(g, "" + accuracy, posX, (row_y[0] + AnimationIds.resultRow.getHeight() / 2)
                - font.getLineHeight() / 2 * 1.2f, 1.2f);

        font.drawScaled(g, "" + deathsCount, posX,
                (row_y[1] + AnimationIds.resultRow.getHeight() / 2) - font.getLineHeight() / 2 * 1.2f, 1.2f);

        font.drawScaled(g, "" + TimeFormat.formatClockSpaced(time_lapsed), posX,
                (row_y[2] + AnimationIds.resultRow.getHeight() / 2) - font.getLineHeight() / 2 * 1.2f, 1.2f);

        font.drawScaled(g, "" + cashEarned, posX,
                (row_y[3] + AnimationIds.resultRow.getHeight() / 2) - font.getLineHeight() / 2 * 1.2f, 1.2f);

        if (!GameController.isDebugMode) {
            font.drawScaled(g,
                    "" + goldEarned + " " + SpriteFont.separator,
                    posX, (row_y[4] + AnimationIds.resultRow.getHeight() / 2) - font.getLineHeight() / 2 * 1.2f, 1.2f);

        }

        // The buttons and the selection highlight appear only in state 6.
        if (resultState == 6) {
            retryBtn.draw(g);
            exitBtn.draw(g);
            if (transition != null) {
                transition.paintSelection(g);

            }
        }
    }

    /**
     * Treats (x, y) as the center of the text: the left edge moves back by half the scaled text
     * width and the top moves up by half the scaled line height. The text is drawn in opaque
     * white.
     */
    public void drawCentered(PolygonSpriteBatch g, String str, float x, float y, SpriteFont font, float s) {
        float left = x - font.measureWidth(str) / 2 * s;
        float top = y - (float) font.getLineHeight() * s / 2;
        font.drawTinted(str, g, left, top, 255, 255, 255, 255, s);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // A pointer release only shows the pressed frame and plays sound 157. The choice itself is
        // committed in onPointerDrag.
        if (retryBtn.containsPoint(x, y)) {
            retryBtn.nextFrame();
            SoundManager.playSoundBasic(157, false);

        } else if (exitBtn.containsPoint(x, y)) {
            exitBtn.nextFrame();
            SoundManager.playSoundBasic(157, false);
        }
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {

        // The drag handler is the one that commits a choice: retry sets the target state to 500,
        // exit leaves goTo at -999, and either way the switch waits for the half unit exitTimer.
        if (retryBtn.containsPoint(x, y)) {

            retryBtn.nextFrame();
            goTo = 500;
            exitTimer.start();
            LevelManager.selectSurvivalModeByName(LevelManager.currentMode.modeName);

        } else if (exitBtn.containsPoint(x, y)) {

            exitBtn.nextFrame();
            exitTimer.start();

        }

        // Any button left on frame index 1, whether by the press above or by onPointerUp, is
        // advanced once more so that it leaves the pressed frame.
        if (retryBtn.frameIndex == 1)
            retryBtn.nextFrame();
        if (exitBtn.frameIndex == 1)
            exitBtn.nextFrame();
    }

    @Override
    public void onEnter() {

        if (transition != null) {
            transition.update();
        }

        // Once a choice has started, the state change happens on the update where exitTimer ends,
        // and goTo is set back to -999.
        if (exitTimer.tick()) {
            exitTimer.stop();
            GameController.resetGameView(goTo);
            goTo = -999;
            return;
        }

        // Collisions and GameStats.handleRetry run on every call, whatever the state, until the
        // view switch returns early.
        CollisionManager.resolveCollisions();

        if (resultState == 1) {
            updateFadeIn();
        } else if (resultState == 2) {
            updateFadeOut();
        } else if (resultState == 3) {
            updateComingIn();
        } else if (resultState == 4) {
            updateComingOut();
        } else if (resultState == 6) {
            // stage starts at -1, so no counter animates until state 6 is first reached. This step
            // moves it to counter 0.
            if (stage == -1) {
                stage++;
            }
            // Counters only animate while coinsTimer is not running. When it ends, sound 369 plays
            // and the panel starts sliding out.
            if (coinsTimer.tick()) {
                resultState = 4;
                SoundManager.playSoundBasic(369, false);
            }
            if (!coinsTimer.isRunning()) {
                updateCounters();
            }
        }

        GameStats.handleRetry();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int source, int action, String[] commands) {
    }

    public final void updateAlpha() {
        // moveTowards steps 3 per call and the result is cast back to int. Starting from 0, the
        // value 190 is reached on the 64th call (63 calls give 189), and that exact value is what
        // the equality check in updateFadeIn waits for.
        transitionAlpha = (int) GeometryUtil.moveTowards(transitionAlpha, targetAlpha, 3.0f);
    }

    public final void updateFadeIn() {
        updateAlpha();
        if (transitionAlpha == targetAlpha) {
            resultsTimer.start();
            MusicManager.scheduleDefaultFade();
            resultState = 3;
            playTimer.start();
        }
    }

    public final void updateFadeOut() {
        transitionAlpha = (int) GeometryUtil.moveTowards(transitionAlpha, 0.0f, 3.0f);
        if (transitionAlpha == 0) {
            resultState = 6;
        }
    }

    public final void updateComingOut() {
        // row_x is computed from x before x moves, so the rows trail the panel by one step. Each
        // call closes 8% of the distance to 1.3 screen widths. The 0.3 threshold ends the slide
        // because each step only closes part of the gap.
        row_x = x - AnimationIds.resultRow.getWidth() * 1.5f;
        x = GeometryUtil.lerp(x, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(x - GameManager.screenWidth * 1.3f) < .3f) {
            resultState = 2;
        }
    }

    public final void updateComingIn() {
        // The slide waits until resultsTimer, started at the end of the fade-in, has ended. Each
        // call then closes 10% of the gap. On a screen 800 wide the panel starts at 1600, 1200
        // away from 400, and the gap drops below 0.3 after 79 calls; at that point the buttons
        // appear and state 6 begins.
        if (!resultsTimer.isRunning()) {
            row_x = x - AnimationIds.resultRow.getWidth() * 1.5f;
            x = GeometryUtil.lerp(x, centerX, 0.1f);
            if (Math.abs(x - centerX) < .3f) {
                exitBtn.visible = true;
                retryBtn.visible = true;
                resultState = 6;
            }
        } else {
            if (resultsTimer.tick()) {
                resultsTimer.stop();
            }
        }

        // playTimer starts together with resultsTimer and plays sound 370 once when it ends, even
        // in the middle of the slide.
        if (playTimer.tick()) {
            playTimer.stop();
            SoundManager.playSoundBasic(370, false);
        }
    }

    /**
     * Index of the counter currently animating; it is -1 before state 6 begins.
     */
    public int stage = -1;

    /**
     * Animates one counter: num is its index, correct is the target and wrong is the value shown
     * now. Only the counter whose index equals stage moves. Lower ones return their target and
     * higher ones return 0, so the rows fill in order. While tickDelay runs, every call returns
     * the shown value unchanged, including the other counters' calls in the same pass, which
     * leaves a pause after each counter finishes.
     */
    public final int animationNumber(int num, int correct, int wrong) {
        if (tickDelay.isRunning()) {
            if (tickDelay.tick()) {
                tickDelay.stop();
            }
            return wrong;
        }

        if (num == stage) {

            // Each step covers 80% of the remaining gap, rounded up, so a rising value moves by at
            // least 1 per step. Going from 0 toward 87 gives 70, then 84, then 87, which finishes
            // the counter. A target at or below the shown value finishes on the first step.
            int n = (int) Math.ceil(GeometryUtil.lerp(wrong, correct, 0.8f));

            if (n >= correct) {

                // Counter index 6 is never passed by updateCounters, so this branch only runs for
                // other callers.
                if (num == 6 && !coinsTimer.isRunning()) {
                    if (resultState == 6) {
                        coinsTimer.start();
                    }
                }

                // Finishing moves stage on to the next counter, swaps the looping tick sound for
                // the finish sound 368 and starts the pause.
                stage++;

                SoundManager.stopSound(367);
                SoundManager.playSoundBasic(368, false);

                tickDelay.start();
                return correct;
            }

            // Restarts the looping tick sound only when the instance stored by onEvent is no
            // longer playing, so a new one is not started on every step.
            if (!SoundManager.isSoundPlaying(367, time)) {
                SoundManager.playSoundWithCallback(367, true, this);
            }
            return n;

        } else if (num > stage) {
            return 0;
        } else {
            return correct;
        }
    }

    @Override
    public void dispose() {
        // The flag only guards re-entry during teardown and is cleared at the end. Timers are
        // reset, the buttons and font are released, and the static image is left for
        // releasePanelImage.
        if (disposed)
            return;
        disposed = true;

        if (resultsTimer != null)
            resultsTimer.resetFlag();
        resultsTimer = null;

        if (coinsTimer != null)
            coinsTimer.resetFlag();
        coinsTimer = null;

        if (playTimer != null)
            playTimer.resetFlag();
        playTimer = null;

        if (tickDelay != null)
            tickDelay.resetFlag();
        tickDelay = null;

        if (retryBtn != null)
            retryBtn.dispose2();
        retryBtn = null;

        if (exitBtn != null)
            exitBtn.dispose2();
        exitBtn = null;

        if (exitTimer != null)
            exitTimer.resetFlag();
        exitTimer = null;

        if (font != null)
            font.dispose();
        font = null;

        if (delayTimer != null)
            delayTimer.resetFlag();
        delayTimer = null;

        super.dispose();
        disposed = false;
    }

    /**
     * Pause between one counter finishing and the next one starting. animationNumber both starts
     * and stops it.
     */
    public FrameTimer tickDelay = new FrameTimer(1.0f);

    public final void updateCounters() {
        frameCount++;
        // Counters advance only on every third call, which slows the count-up.
        if (frameCount % 3 != 0) {
            return;
        }

        accuracy = animationNumber(0, (int) GameStats.accuracy.getAccuracy(), accuracy);

        // The deaths row shows GameStats.getPickupCount(). Cash and gold count toward 0, so
        // starting from 0 they finish on their first step.
        deathsCount = animationNumber(1, GameStats.getPickupCount(), deathsCount);

        time_lapsed = animationNumber(2, sessionTime, time_lapsed);

        cashEarned = animationNumber(3, 0, cashEarned);

        goldEarned = animationNumber(4, 0, goldEarned);

    }

    public boolean disposed = false;
}//end class
