/*
 * Drives a Spine skeleton, centred on screen, that shows a round number and a seconds countdown
 * across three digit slots. Skeleton completion callbacks chain the animations. The round sequence
 * runs enter, show, hold, exit and then idle. The timer sequence runs enter, show, hold, ready,
 * count and then the count loop, until update sees the FrameTimer expire and switches to
 * timerExit, whose completion restarts the round sequence. start must be called before render
 * draws anything. startTimer creates the timer that update and remainingValue read, and update
 * must run every frame.
 */
package app.booster;

import app.common.KeyValueMap;
import app.common.SkeletonListener;
import app.game.PlayerProgress;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;

public class SpineCounterHud implements SkeletonListener {
   public boolean disposed = false;
      public SpineSkeleton skeleton;
      public boolean waiting;
      public Vec3 skeletonPos;
      public Slot hundredsSlot;
      public Slot tensSlot;
      public Slot onesSlot;
      public FrameTimer countdown;
      public KeyValueMap hundredsAttachments;
      public KeyValueMap tensAttachments;
      public KeyValueMap onesAttachments;
      public int maxValue;
      public int lastValue;

      public SpineCounterHud() {
           // Animation and counter sound assets are loaded before the skeleton is built from
           // AnimationIds.waveHudSkeleton.
           AnimationIds.loadWaveHud();
           SoundManager.loadCounterSounds();
           this.skeleton = new SpineSkeleton(this, AnimationIds.waveHudSkeleton);
           this.waiting = true;
           this.skeletonPos = new Vec3();
           // Slots "0", "1" and "2" hold the first, second and third displayed digit.
           this.hundredsSlot = this.skeleton.skeleton.findSlot("0");
           this.tensSlot = this.skeleton.skeleton.findSlot("1");
           this.onesSlot = this.skeleton.skeleton.findSlot("2");
           this.hundredsAttachments = new KeyValueMap();
           this.tensAttachments = new KeyValueMap();
           this.onesAttachments = new KeyValueMap();
           this.loadDigits(this.hundredsSlot, this.hundredsAttachments);
           this.loadDigits(this.tensSlot, this.tensAttachments);
           this.loadDigits(this.onesSlot, this.onesAttachments);
      }

      public void dispose() {
       
       if (this.disposed) {
           return;
       }
   
       this.disposed = true;
   
       if (this.countdown != null) {
           this.countdown.resetFlag();
       }
       this.countdown = null;
   
       if (this.skeleton != null) {
           this.skeleton.dispose();
       }
       this.skeleton = null;
   
       if (this.skeletonPos != null) {
           this.skeletonPos.dispose();
       }
       this.skeletonPos = null;
   
       // Slots and attachments were fetched from the skeleton, so they are only dropped here, not
       // disposed.
       this.hundredsSlot = null;
       this.tensSlot = null;
       this.onesSlot = null;
   
       this.hundredsAttachments = null;
       this.tensAttachments = null;
       this.onesAttachments = null;
   
       this.disposed = false;
      }

      @Override
      public void animationEventOfSkeleton(int trackIndex, float time, String event) {
      }

      @Override
      public void animationStateCompleteOfSkeleton(int animationId) {
           // CounterAnims ids are static fields read through a null-typed cast; Java resolves
           // these on the type, so no instance is needed. Each animation started with 1 leads to
           // the next one when it completes. roundIdle and timerCountLoop are started with -1 and
           // have no branch here, so the chain waits on them.
           if (animationId == ((AnimationNames.CounterAnims) null).roundEnter) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundShow, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).roundShow) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundHold, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).roundHold) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundExit, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).roundExit) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundIdle, -1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerEnter) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerShow, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerShow) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerHold, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerHold) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerReady, 1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerReady) {
               // When the ready step ends, maxValue freezes the seconds left at that moment, so
               // update only shows values below it. The session clock pauses while the count
               // plays.
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerCount, 1);
               this.maxValue = this.remainingValue();
               GameStats.pauseSession();
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerCount) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerCountLoop, -1);
           } else if (animationId == ((AnimationNames.CounterAnims) null).timerExit) {
               // timerExit is set by update when the timer expires. When it completes, the round
               // display restarts and the session clock resumes.
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundEnter, 1);
               this.startCountdown();
               GameStats.resumeSession();
           }

      }

      @Override
      public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
      }

      /**
       * Requires countdown to be set. For example, a duration of 10 with getWholeSeconds returning
       * 3 gives 7.
       */
      public final int remainingValue() {
           return (int)(this.countdown.getDurationSeconds() - this.countdown.getWholeSeconds());
      }

      /**
       * Fetches the attachments named "0" to "9" for the slot's index and stores them under the
       * int digit, so showValue can look them up by digit value.
       */
      public final void loadDigits(Slot digitSlot, KeyValueMap attachments) {
       for (int i = 0; i < 10; i++) {
           Attachment attachment = this.skeleton.skeleton.getAttachment(digitSlot.getData().getIndex(), i + "");
           attachments.put(i, attachment);
       }
      }

      /**
       * True while the count, its loop or the exit animation plays; update changes digits only
       * during these.
       */
      public final boolean isCounting() {
           return this.skeleton.animationId == ((AnimationNames.CounterAnims) null).timerCount || this.skeleton.animationId == ((AnimationNames.CounterAnims) null).timerCountLoop || this.skeleton.animationId == ((AnimationNames.CounterAnims) null).timerExit;
      }

      public void render(PolygonSpriteBatch gr) {
           // Nothing is drawn until start clears waiting.
           if (!this.waiting) {
               SpineSkeleton.drawSkeleton(gr, this.skeleton.skeleton);
           }

      }

      /**
       * Digits fill the slots from the left. 7 shows only in the hundreds slot, 42 puts 4 and 2 in
       * the hundreds and tens slots, and 345 shows 3, 4 and 5 across all three. Values above 999
       * are clamped to 999. A negative value takes the first branch and looks up a key that
       * loadDigits never stored.
       */
      public final void showValue(int value) {
       if (value < 10) {
           Attachment attachment = (Attachment) this.hundredsAttachments.get(value);
           this.hundredsSlot.setAttachment(attachment);
           this.tensSlot.setAttachment((Attachment)null);
           this.onesSlot.setAttachment((Attachment)null);
       } else if (value < 100) {
           int tens = value / 10;
           int ones = value % 10;
           Attachment attachmentHundreds = (Attachment) this.hundredsAttachments.get(tens);
           this.hundredsSlot.setAttachment(attachmentHundreds);
           Attachment attachmentTens = (Attachment) this.tensAttachments.get(ones);
           this.tensSlot.setAttachment(attachmentTens);
           this.onesSlot.setAttachment((Attachment)null);
       } else {
           if (value > 999) {
               value = 999;
           }

           int hundreds = value / 100;
           // For 345: tens becomes 45, ones becomes 4 and then tens becomes 5. ones feeds the tens
           // slot and tens feeds the ones slot.
           int tens = value % 100;
           int ones = tens / 10;
           tens %= 10;
           
           Attachment attachmentHundreds = (Attachment) this.hundredsAttachments.get(hundreds);
           this.hundredsSlot.setAttachment(attachmentHundreds);
           Attachment attachmentTens = (Attachment) this.tensAttachments.get(ones);
           this.tensSlot.setAttachment(attachmentTens);
           Attachment attachmentOnes = (Attachment) this.onesAttachments.get(tens);
           this.onesSlot.setAttachment(attachmentOnes);
       }


      }

      public final void updatePosition() {
           Vec3 pos = this.skeletonPos;
           // Recomputed on every update, so the skeleton stays centred if the screen size changes.
           pos.coordX = GameManager.screenWidth * 0.5F;
           pos = this.skeletonPos;
           pos.coordY = GameManager.screenHeight * 0.5F;
      }

      public final void startCountdown() {
           this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).roundEnter, 1);
           // Shows the round after the one PlayerProgress reports, so a counter of 4 displays 5.
           this.showValue(PlayerProgress.getRoundCounter() + 1);
      }

      public void start() {
           // Only the first call has an effect; later calls find waiting already false.
           if (this.waiting) {
               this.waiting = false;
               this.startCountdown();
           }

      }

      public void startTimer(float seconds) {
           this.countdown = new FrameTimer(seconds);
           this.countdown.start();
           // Starting at 999 makes the first shown second differ from lastValue, so it plays the
           // tick sound.
           this.lastValue = 999;
           this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerEnter, 1);
      }

      public void update() {
           // Once the timer reports done, the exit animation starts and the timer is dropped, so
           // the digit block below and later ticks skip it.
           if (this.countdown != null && this.countdown.tick()) {
               this.skeleton.setAnimation(((AnimationNames.CounterAnims) null).timerExit, 1);
               this.countdown = null;
           }

           if (this.countdown != null && this.isCounting()) {
               int timeRemaining = this.remainingValue();
               // Only seconds below the value frozen at timerReady are shown. Each change of
               // second plays sound 367 once, and lastValue then records that second.
               if (timeRemaining < this.maxValue) {
                   if (timeRemaining != this.lastValue) {
                       SoundManager.playSoundBasic(367, false);
                   }

                   this.showValue(timeRemaining);
                   this.lastValue = timeRemaining;
               }
           }

           this.updatePosition();
           // Runs after updatePosition, so the skeleton moves to this frame's centre before it
           // advances.
           this.applyPosition();
      }

      public final void applyPosition() {
           this.skeleton.skeleton.setX(this.skeletonPos.coordX);
           this.skeleton.skeleton.setY(this.skeletonPos.coordY);
           this.skeleton.update();
      }
   }
