/*
 * Runs the level-clear results sequence as a state machine stepped by onEnter each frame. onPause
 * sets up each showing: it resets layout and fade, credits the side mission's cash and gold
 * rewards to the wallet, and builds a selector around the continue menu. State 0 plays a Spine
 * intro until onAnimationComplete sets state 1, which fades a dark overlay in. State 3 slides the
 * results panel to centre, and state 6 counts the stats up row by row. When holdTimer expires,
 * state 4 slides the panel off to the right, and state 2 fades the overlay out and returns to
 * state 6.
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
import app.currency.Selector;
import app.currency.SideMissionManager;
import levelselect.BaseEntity;
import app.game.Wallet;
import app.store.TimeFormat;
import animation.entity.SkeletonAsset;
import collision.CollisionManager;

import java.io.IOException;

public class LevelClearScreen2 extends Screen implements SoundCallback {
   public SkeletonAsset animationData;
   public SpineSkeleton animator;
   public boolean loaded;
   /**
    * Static, so every instance shares the panel position; onPause resets it to twice the screen
    * width, off screen to the right.
    */
   public static float panelX = 0.0F;
   /**
    * Left edge of the stat rows, recomputed as 1.5 row-icon widths left of panelX whenever the
    * panel moves.
    */
   public static float columnX = 0.0F;
   public FrameTimer slideTimer;
   public FrameTimer holdTimer;
   /**
    * Target alpha for the overlay fade-in; onPause lowers it to 190, so the fade stops short of
    * opaque.
    */
   public static int fullAlpha = 255;
   public FrameTimer titleTimer = new FrameTimer(1.0F);
   public FrameTimer scoreTimer = new FrameTimer(1.0F);
   /**
    * Current overlay alpha drawn in drawOverlay, moved towards fullAlpha while fading in and
    * towards 0 while fading out.
    */
   public int scrollValue;
   public static float centerX = GameManager.screenWidth / 2;
   public static float centerY = GameManager.screenHeight / 2;
   public GameSprite menu;
   public SpriteFont font;
   public int accuracy;
   public int deaths;
   public int time;
   public int gold;
   public int cash;
   public float[] rowY;
   public String[] labels;
   public static Bitmap cachedBitmap;
   public int state;
   /**
    * Index of the stat row now counting in state 6; lower rows show their final value and higher
    * rows show 0.
    */
   public int counter;
   public int frameCount;
   public FrameTimer bonusTimer;
   public int playTime;
   public FrameTimer buttonTimer = new FrameTimer(0.5F);
   public int pendingIndex = -999;
   public boolean disposing = false;
   /**
    * Last time reported through onEvent, passed to SoundManager.isSoundPlaying when checking the
    * looping count sound.
    */
   public long eventTime;

   public LevelClearScreen2(int screenId, BaseScreen parent) {
      super(screenId, parent);
      // -1 means no row is counting yet; state 6 bumps it to 0 on its first frame.
      this.counter = -1;
      AnimationIds.load();
      this.loadAssets();
      SoundManager.loadResultSounds();
   }

   public static void releaseBitmap() {
      if (cachedBitmap != null) {
         cachedBitmap.dispose();
      }

      cachedBitmap = null;
   }

   @Override
   public void loadAssets() {
      this.loaded = false;
      this.menu = GameSprite.createAnimation(2223, (int)((float) GameManager.screenWidth * 0.9F), (int)((float) GameManager.screenHeight * 0.9F), new Bitmap[]{AnimationIds.missionFrame1, AnimationIds.missionFrame2});

      try {
         if (this.font == null) {
            this.font = new SpriteFont("fonts/white/White");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.rowY = new float[5];
      // Rows are spaced one eighth of the panel height plus 6 pixels apart, with the first 2.5
      // steps below the panel top. Example: a 400 px panel on a 720 px screen gives a step of 50
      // and rows at 285, 341, 397, 453 and 509.
      float rowStep = (float)(AnimationIds.panelBackground.getHeight() / 8);
      this.rowY[0] = (float)(GameManager.screenHeight / 2 - AnimationIds.panelBackground.getHeight() / 2) + rowStep * 2.5F;
      if (this.animationData == null) {
         this.animationData = new SkeletonAsset("Images/GUI/LevelClearScreen/missionClearAnim", 1.0F);
      }

      this.animator = new SpineSkeleton(this, this.animationData);

      for(int row = 1; row < this.rowY.length; ++row) {
         this.rowY[row] = this.rowY[row - 1] + rowStep + 6.0F;
      }

      this.labels = new String[5];
      this.labels[0] = "ACCURACY";
      this.labels[1] = "DEATHS";
      this.labels[2] = "TIME LAPSED";
      this.labels[3] = "CASH EARNED";
      // In debug mode the gold label stays null; drawOverlay and updateCounters skip row 4 under
      // the same flag, so it is never read.
      if (!GameController.isDebugMode) {
         this.labels[4] = "GOLD EARNED";
      }

      this.slideTimer = new FrameTimer(1.0F);
      this.holdTimer = new FrameTimer(50000.0F);
      this.bonusTimer = new FrameTimer(2.0F);
   }
   @Override
   public void onEvent(int id, long time, float value) {
      this.eventTime = time;
   }
   /**
    * Keys are forwarded to the selector; key 118 with a selection also replays a pointer release
    * at the selected item's point, which advances the menu frame and plays sound 157.
    */
   @Override
   public void onKeyDown(int keyCode) {
      if (this.transition != null) {
         this.transition.onButtonUp(keyCode);
         if (keyCode == 118 && this.transition.getSelected() != null) {
            this.onPointerUp(0, (int)this.transition.getSelected().getSelectX(), (int)this.transition.getSelected().getSelectY());
         }

      }
   }
   /**
    * Key 118 on release replays a pointer drag at the selection, which runs the same continue path
    * as dragging over the menu.
    */
   @Override
   public void onKeyUp(int keyCode) {
      if (this.transition != null) {
         this.transition.onButtonDown(keyCode);
         if (keyCode == 118 && this.transition.getSelected() != null) {
            this.onPointerDrag(0, (int)this.transition.getSelected().getSelectX(), (int)this.transition.getSelected().getSelectY());
         }

      }
   }
   @Override
   public void onAnimationStop(int id, int i) {
      if (this.transition != null) {
         this.transition.onTap(id, i);
      }

   }
   @Override
   public void onLeave() {
   }
   @Override
   public void draw(PolygonSpriteBatch batch) {
      LevelManager.getInstance().paint(batch);
   }
   @Override
   public void drawOverlay(PolygonSpriteBatch batch) {
      if (this.state == 0) {
         SpineSkeleton.drawSkeleton(batch, this.animator.skeleton);
      }

      // Overlay with alpha scrollValue spans from cameraOffsetX - 20 to screenHeight -
      // cameraOffsetX + 20, giving the same margin above and below the screen.
      Bitmap.drawPixelRect(batch, 0, GameGDX.cameraOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.cameraOffsetX + 20) * 2, 0, 0, 0, this.scrollValue);


      Bitmap panel = AnimationIds.panelBackground;
      Bitmap.drawBitmap(batch, AnimationIds.panelBackground, panelX - panel.getWidth() / 2, centerY - AnimationIds.panelBackground.getHeight() / 2);
      this.drawText(batch, com.taltavik.newgameproject.LevelManager.currentMode.modeName, panelX, GameManager.screenHeight / 2 - (float)AnimationIds.panelBackground.getHeight() * 0.42F, this.font, 1.7F);
      this.drawText(batch, "success".toUpperCase(), panelX, GameManager.screenHeight / 2 - (float)AnimationIds.panelBackground.getHeight() * 0.32F, this.font, 1.4F);

      // The last row (gold) is skipped in debug mode, matching its null label.
      for(int row = 0; row < this.rowY.length; ++row) {
         if (!GameController.isDebugMode || row != this.rowY.length - 1) {
            Bitmap.drawBitmap(batch, AnimationIds.rowIcon, columnX, this.rowY[row]);
            this.font.drawScaled(batch, this.labels[row], (float)AnimationIds.rowIcon.getWidth() * 0.07F + columnX, this.rowY[row] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 0.7F, 0.7F);
         }
      }

      panel = AnimationIds.panelBackground;
      // Values sit half a panel width right of the labels, scaled 1.2 and centred vertically on
      // each row icon like the 0.7-scaled labels.
      float valueX = columnX + (float)panel.getWidth() * 0.5F;
      this.font.drawScaled(batch, this.accuracy + " %", valueX, this.rowY[0] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 1.2F, 1.2F);
      this.font.drawScaled(batch, "" + this.deaths, valueX, this.rowY[1] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 1.2F, 1.2F);
      this.font.drawScaled(batch, "" + TimeFormat.formatClockSpaced(this.time), valueX, this.rowY[2] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 1.2F, 1.2F);
      if (!GameController.isDebugMode) {
         this.font.drawScaled(batch, this.gold + " " + SpriteFont.separator, valueX, this.rowY[4] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 1.2F, 1.2F);
      }

      this.font.drawScaled(batch, "" + this.cash, valueX, this.rowY[3] + (float)(AnimationIds.rowIcon.getHeight() / 2) - (float)(this.font.getLineHeight() / 2) * 1.2F, 1.2F);
      if (this.state == 6) {
         this.menu.draw(batch);
      }

      if (this.transition != null && this.state == 6) {
         this.transition.paintSelection(batch);
      }

   }

   /**
    * Centres text on (x, y) by subtracting half the scaled measured width and half the scaled line
    * height; all four channels are fixed at 255.
    */
   public void drawText(PolygonSpriteBatch batch, String text, float x, float y, SpriteFont textFont, float scale) {
      textFont.drawTinted(text, batch, x - (float)(textFont.measureWidth(text) / 2) * scale, y - (float)textFont.getLineHeight() * scale / 2.0F, 255, 255, 255, 255, scale);
   }
   @Override
   public void onPointerDown(int pointerId, int x, int y) {
   }
   @Override
   public void onPointerUp(int pointerId, int x, int y) {
      if (this.menu.containsPoint(x, y)) {
         this.menu.nextFrame();
         SoundManager.playSoundBasic(157, false);
      }

   }
   /**
    * Dragging over the menu commits continue: it advances the menu frame, starts buttonTimer,
    * calls onContinuePressed and disables the selector so no further selection changes. transition
    * must be set, which onPause does.
    */
   @Override
   public void onPointerDrag(int pointerId, int x, int y) {
      if (this.menu.containsPoint(x, y)) {
         this.menu.nextFrame();
         this.buttonTimer.start();
         AppUtils.onContinuePressed();
         this.transition.disable();
      }

   }
   @Override
   public void onEnter() {
      if (this.transition != null) {
         this.transition.update();
      }

      // When buttonTimer expires, the rating is marked pending and the frame returns early,
      // skipping the state machine and GameStats.handleRetry.
      if (this.buttonTimer.tick()) {
         this.buttonTimer.stop();
         ScreenLevelClear.markRatingPending();
         this.pendingIndex = -999;
         return;
      } else {
         CollisionManager.resolveCollisions();
         switch(this.state) {
         case 0:
            // The intro skeleton is re-centred and advanced each frame; the state changes only
            // when onAnimationComplete sets state 1.
            this.animator.skeleton.setX(GameManager.screenWidth / 2);
            this.animator.skeleton.setY(GameManager.screenHeight / 2);
            this.animator.update();
            break;
         case 1:
            this.updateSlideIn();
            break;
         case 2:
            this.updateSlideOut();
            break;
         case 3:
            this.updateReveal();
            break;
         case 4:
            this.updateFinal();
            break;
         case 5:
         default:
            break;
         // State 6 counts the stats and, when holdTimer expires, moves on to the slide-out (state
         // 4) with sound 369.
         case 6:
            if (this.counter == -1) {
               ++this.counter;
            }

            if (this.holdTimer.tick()) {
               this.state = 4;
               SoundManager.playSoundBasic(369, false);
            }

            // Counting runs only while holdTimer is idle, so the shown values stay fixed during
            // the hold.
            if (!this.holdTimer.isRunning()) {
               this.updateCounters();
            }
         }
      }

      GameStats.handleRetry();
   }

   /**
    * Returns the value to display for stat row index. While scoreTimer runs, the pause after a
    * finished row, the value does not change. The active row eases towards target with lerp factor
    * 0.8, rounded up, while sound 367 loops. Reaching target advances counter, swaps to sound 368
    * and starts the pause. Example, if lerp is a + (b - a) * t: 0 towards 87 gives 70, then 84,
    * then ceil(86.4) = 87, which finishes. Earlier rows return target and later rows return 0.
    */
   private int animateCounter(int index, int target, int current) {
      if (this.scoreTimer.isRunning()) {
         if (this.scoreTimer.tick()) {
            this.scoreTimer.stop();
         }

         return current;
      } else if (index == this.counter) {
         int next = (int)Math.ceil((double)GeometryUtil.lerp((float)current, (float)target, 0.8F));
         if (next >= target) {
            if (index == 6 && !this.holdTimer.isRunning() && this.state == 6) {
               this.holdTimer.start();
            }

            ++this.counter;
            SoundManager.stopSound(367);
            SoundManager.playSoundBasic(368, false);
            this.scoreTimer.start();
            return target;
         } else {
            if (!SoundManager.isSoundPlaying(367, this.eventTime)) {
               SoundManager.playSoundWithCallback(367, true, this);
            }

            return next;
         }
      } else {
         return index > this.counter ? 0 : target;
      }
   }

   private void advanceScroll() {
      // With fullAlpha 190 and steps of 3 per frame, the fade-in needs 64 calls.
      this.scrollValue = (int)GeometryUtil.moveTowards((float)this.scrollValue, (float)fullAlpha, 3.0F);
   }

   /**
    * Once the overlay reaches fullAlpha, both timers start, music is suspended and the state jumps
    * to 3; state 2 is reserved for the fade-out.
    */
   private void updateSlideIn() {
      this.advanceScroll();
      if (this.scrollValue == fullAlpha) {
         this.slideTimer.start();
         MusicManager.suspendTrack();
         this.state = 3;
         this.titleTimer.start();
      }

   }

   private void updateSlideOut() {
      this.scrollValue = (int)GeometryUtil.moveTowards((float)this.scrollValue, 0.0F, 3.0F);
      if (this.scrollValue == 0) {
         this.state = 6;
      }

   }

   /**
    * While slideTimer runs, the panel waits. After it stops, panelX closes 10% of the gap to
    * centre each frame, and within 0.3 px the menu appears and state 6 starts. Example on a 1280
    * px screen: from 2560 towards 640, the first step lands at 2368. columnX uses the panel
    * position from before the step, so it trails by one frame.
    */
   private void updateReveal() {
      if (!this.slideTimer.isRunning()) {
         columnX = panelX - AnimationIds.rowIcon.getWidth() * 1.5F;
         panelX = GeometryUtil.lerp(panelX, centerX, 0.1F);
         float distance = Math.abs(panelX - centerX);
         if (distance < 0.3F) {
            this.menu.visible = true;
            this.state = 6;
         }
      } else if (this.slideTimer.tick()) {
         this.slideTimer.stop();
      }

      if (this.titleTimer.tick()) {
         this.titleTimer.stop();
         SoundManager.playSoundBasic(370, false);
      }

   }

   /**
    * Eases the panel 8% per frame towards 1.3 screen widths, off screen to the right; within 0.3
    * px it enters state 2 to fade the overlay out.
    */
   private void updateFinal() {
      columnX = panelX - AnimationIds.rowIcon.getWidth() * 1.5F;
      panelX = GeometryUtil.lerp(panelX, (float)GameManager.screenWidth * 1.3F, 0.08F);
      float distance = Math.abs(panelX - (float)GameManager.screenWidth * 1.3F);
      if (distance < 0.3F) {
         this.state = 2;
      }

   }

   /**
    * Each stat is animated against its live source every frame, so a changed source moves its
    * target while counting.
    */
   private void updateCounters() {
      ++this.frameCount;
      this.accuracy = this.animateCounter(0, (int)GameStats.accuracy.getAccuracy(), this.accuracy);
      this.deaths = this.animateCounter(1, GameStats.getPickupCount(), this.deaths);
      this.time = this.animateCounter(2, this.playTime, this.time);
      if (!GameController.isDebugMode) {
         this.gold = this.animateCounter(4, (int)SideMissionManager.unlockInfo.config.goldReward, this.gold);
      }

      this.cash = this.animateCounter(3, (int)SideMissionManager.unlockInfo.config.cashReward, this.cash);
   }
   @Override
   public void onPause() {
      // Resets the whole sequence to state 0 and credits the rewards. Each call adds the cash and
      // gold again, so it must run once per level clear.
      PlayerInputMapper.setActive(true);
      // Captured here and used as the target for the TIME LAPSED row.
      this.playTime = GameStats.getSessionProgress();
      SoundManager.stopAll();
      MusicManager.suspendTrack();
      this.menu.visible = false;
      centerX = (float)(GameManager.screenWidth / 2);
      // The panel starts two screen widths to the right, off screen, ready to slide in during
      // state 3.
      panelX = 2.0F * (float)GameManager.screenWidth;
      columnX = panelX - AnimationIds.rowIcon.getWidth() * 1.5F;
      this.scrollValue = 0;
      this.state = 0;
      fullAlpha = 190;
      BaseEntity unlockInfo = SideMissionManager.unlockInfo;
      unlockInfo.animationSet.replaceMission(unlockInfo.config);
      Wallet.addCurrency(SideMissionManager.unlockInfo.config.cashReward, 1);
      Wallet.addCurrency(SideMissionManager.unlockInfo.config.goldReward, 0);
      // A new selector with the menu as its single, pre-selected link lets key input reach the
      // continue button.
      this.transition = new Selector();
      this.transition.addLink(this.menu);
      this.transition.forceSelect(this.menu);
   }

   @Override
   public void onResume() {
   }
   @Override
   public void onMessage(String message) {
   }
   /**
    * Timers, menu, font and Spine objects are each released and nulled before the base dispose;
    * the disposing flag makes a nested call return at once.
    */
   @Override
   public void dispose() {
      if (this.disposing) {
         return;
      }

      this.disposing = true;
      if (this.slideTimer != null) {
         this.slideTimer.resetFlag();
      }

      this.slideTimer = null;
      if (this.holdTimer != null) {
         this.holdTimer.resetFlag();
      }

      this.holdTimer = null;
      if (this.titleTimer != null) {
         this.titleTimer.resetFlag();
      }

      this.titleTimer = null;
      if (this.scoreTimer != null) {
         this.scoreTimer.resetFlag();
      }

      this.scoreTimer = null;
      if (this.menu != null) {
         this.menu.dispose2();
      }

      this.menu = null;
      if (this.buttonTimer != null) {
         this.buttonTimer.resetFlag();
      }

      this.buttonTimer = null;
      if (this.font != null) {
         this.font.dispose();
      }

      this.font = null;
      if (this.bonusTimer != null) {
         this.bonusTimer.resetFlag();
      }

      this.bonusTimer = null;
      if (this.animator != null) {
         this.animator.dispose();
      }

      this.animator = null;
      if (this.animationData != null) {
         this.animationData.dispose();
      }

      this.animationData = null;
      super.dispose();
      this.disposing = false;
   }

   @Override
   public void onCommand(int id, int value, String[] args) {
   }

   /**
    * Any completed animation, whatever its track, moves from the intro to the fade-in state.
    */
   @Override
   public void onAnimationComplete(int i) {
      this.state = 1;
   }
}
