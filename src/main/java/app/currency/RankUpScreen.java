/*
 * Runs the rank-up popup as a state machine over rankState, advanced partly by update() each frame
 * and partly by animationStateComplete as each Spine animation ends. initRankUp reads the pending
 * ranks from preferences. Panel-in, bar fill, a shake with a power-up break effect, a 1.5 second
 * delay, reward spawn and the claim button then follow in turn. A tap on the claim box plays claim
 * press, whose end grants the shown rewards and moves on to more rewards, the next pending rank or
 * panel-out. The main skeleton and fonts are static, so the controller reads rankUpAnim's current
 * animation to decide when to draw its highlight.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.NoOpCallbacks;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import animation.entity.SkeletonAsset;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.game.RankTable;
import app.hud.StoreItem;
import app.store.PackManager;
import app.store.ScaledVector;
import app.store.ShopManager;
import collision.SkeletonCollider;

import java.io.IOException;

public class RankUpScreen extends GameEntity {
  public static SpineSkeleton rankUpAnim;
  /**
   * Animation ids are hashes of the Spine animation names and are compared with
   * rankUpAnim.animationId and with the ids passed to animationStateComplete.
   */
  public static final int idleRankUpAnimId = PlatformService2.hashString("idle_rankUp");
  public static final int panelInAnimId = PlatformService2.hashString("pannal_in");
  public static final int congratulationInAnimId = PlatformService2.hashString("congratulation_in");
  public static final int claimIdleAnimId = PlatformService2.hashString("claim_idle");
  public static final int claimInAnimId = PlatformService2.hashString("claim_in");
  public static final int claimOutAnimId = PlatformService2.hashString("claim_out");
  public static final int claimPressAnimId = PlatformService2.hashString("claim_press");
  public static final int panelOutAnimId = PlatformService2.hashString("pannal_out");
  public static final int shakeAnimId = PlatformService2.hashString("shake");
  public static SkeletonAsset glowAssets;
  public static SpriteFont rankFont;
  public static SpriteFont titleFont;
  /**
   * Values of rankState; startRankBar, startPowerUp and showRewardsState write the literals 2, 3
   * and 5 for RANK_FILL, RANK_SHAKE and RANKUP_COMPLETE.
   */
  private static final int RANK_IDLE = 1;
  private static final int RANK_FILL = 2;
  private static final int RANK_SHAKE = 3;
  private static final int RANK_SPAWN_REWARDS = 4;
  private static final int RANKUP_COMPLETE = 5;
  public static SpineSkeleton rewardAnimLeft;
  public static SpineSkeleton rewardAnimRight;
  public static SpineSkeleton barAnim;
  public Bitmap background;
  /**
   * Target fill fraction for the bar; barValue moves toward it and is written to the fill bone's x
   * scale each frame.
   */
  public float barTarget = 1.0F;
  public int rankState;
  public GameScreen parentScreen;
  public int currentLevel;
  public int nextLevel;
  /**
   * True while the break effect for a further pair of rewards plays; it selects the slower 0.32
   * time scale and hides the reward icons until that break ends.
   */
  public boolean rewardsReady;
  public ObjectList pendingRanks;
  public Bone fillBone;
  public Bone rankBone;
  public Bone rank1Bone;
  public Bone claimBone;
  public Bone vfxBone;
  public float barValue;
  public float rewardLeftX;
  public float rewardLeftY;
  public float rewardRightX;
  public float rewardRightY;
  /**
   * Used as the root scale of both reward effect skeletons: 0 hides them, 0.6 during the shake and
   * 0.5 once rewards spawn.
   */
  public float barAlpha = 0.0F;
  public FrameTimer delayTimer;
  public SkeletonCollider skeletonCollider;
  public RankReward rewardLeft;
  public RankReward rewardRight;
  public ObjectList rewardList;
  public boolean disposed = false;
  /**
   * Frees the shared static skeletons and fonts, which instance cleanup in _deallocateClass leaves
   * alone.
   */
  public static void _deallocateStatic() {
    if (rankUpAnim != null) {
      rankUpAnim.dispose();
    }
    rankUpAnim = null;
    if (rewardAnimLeft != null) {
      rewardAnimLeft.dispose();
    }
    rewardAnimLeft = null;
    if (rewardAnimRight != null) {
      rewardAnimRight.dispose();
    }
    rewardAnimRight = null;
    if (barAnim != null) {
      barAnim.dispose();
    }
    barAnim = null;
    if (glowAssets != null) {
      glowAssets.dispose();
    }
    glowAssets = null;
    if (rankFont != null) {
      rankFont.dispose();
    }
    rankFont = null;
    if (titleFont != null) {
      titleFont.dispose();
    }
    titleFont = null;
  }

  public static void _initStatic() {
    glowAssets = null;
  }

  /**
   * loadAssets must run first because the collider and loadBones read rankUpAnim's skeleton; the
   * three effect skeletons share one additive VFX asset.
   */
  public RankUpScreen(GameScreen parent) {
    this.parentScreen = parent;
    loadAssets(); // load rankup assets
    skeletonCollider = new SkeletonCollider(rankUpAnim.skeleton); // init the bounding box for the skeliton for touch events.
    pendingRanks = new ObjectList(); // list of pending ranks
    loadBones(); // load reference bones from skeleton
    rewardAnimLeft = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);
    rewardAnimRight = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);
    barAnim = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);
    delayTimer = new FrameTimer(1.5f);
    rewardList = new ObjectList();
  }

  private void loadBones() {
    fillBone = rankUpAnim.skeleton.findBone("fill");
    vfxBone = rankUpAnim.skeleton.findBone("vfx");
    rankBone = rankUpAnim.skeleton.findBone("rank");
    rank1Bone = rankUpAnim.skeleton.findBone("rank1");
    claimBone = rankUpAnim.skeleton.findBone("claim");
  }

  /**
   * Grants the rewards on display and drops them from rewardList, so any next pair moves to the
   * front; rewardLeft must be non-null, rewardRight is optional.
   */
  public final void disposeRewardAnims() {
    PlayerProgress.grantReward(rewardLeft.rewardName, rewardLeft.rewardLabel);
    rewardList.remove(rewardLeft);
    if (rewardRight != null) {
      PlayerProgress.grantReward(rewardRight.rewardName, rewardRight.rewardLabel);
      rewardList.remove(rewardRight);
    }
  }

  /**
   * Enters RANK_FILL with an empty bar aiming at full, starts the looping bar effect and shows the
   * glow attachment that updateBarFill hides once the bar is full.
   */
  public final void startRankBar() {
    rankState = 2;
    barValue = 0;
    barTarget = 1f;
    barAnim.setAnimation(AdditiveVFX.RANK_UP_BAR_EFFECT, -1);
    rankUpAnim.skeleton.setAttachment("rankBarGlow", "rankBarGlow"); // show the bar glow.
  }

  public final void showRewardsState() {
    rankState = 5;
  }

  /**
   * Enters RANK_SHAKE and plays the break effect once at 0.3 speed; its completion sets the new
   * level and starts the delay timer.
   */
  public final void startPowerUp() {
    rankState = 3;
    rewardAnimLeft.setTimeScale(0.3f);
    rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
  }

  public final void idleState() {

  }

  /**
   * With two or more rewards, the left effect sits at the fill bone's x and the right at the vfx
   * bone's x, both at the claim bone's height. With one reward, only the left effect plays,
   * centred on the claim bone; paintRewards places the icons at the same points.
   */
  public final void startRewardAnims() {
    barAlpha = 0.5f;
    if (rewardsReady) {
      rewardAnimLeft.setTimeScale(0.32f);
      rewardAnimRight.setTimeScale(0.32f);
    } else {
      rewardAnimLeft.setTimeScale(0.6f);
      rewardAnimRight.setTimeScale(0.6f);
    }
    if (rewardList.size() >= 2) {
      rewardLeftX = fillBone.getWorldX();
      rewardLeftY = claimBone.getWorldY();
      rewardRightX = vfxBone.getWorldX();
      rewardRightY = claimBone.getWorldY();
      rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
      rewardAnimRight.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
    } else {
      rewardLeftX = claimBone.getWorldX();
      rewardLeftY = claimBone.getWorldY();
      rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
    }

  }

  public final void updateBarFill() {
    // barValue moves at most 0.01 per frame, so an empty bar takes about 100 frames to reach 1.
    barValue = GeometryUtil.moveTowards(barValue, barTarget, 0.01f);
    barAnim.skeleton.setPosition(vfxBone.getWorldX(), vfxBone.getWorldY());
    barAnim.update();
    // The shake starts only when barValue exactly equals a non-zero target, so a target of 0 never
    // counts as a full bar.
    if ((barValue == barTarget) && barValue != 0) {
      rankUpAnim.skeleton.setAttachment("rankBarGlow", null);
      rankUpAnim.setAnimation(shakeAnimId, 1);
      startPowerUp();
    }
  }

  public final void paintLevelText(PolygonSpriteBatch g) {
    // The title is drawn at double scale, hence its half width is doubled: a measured width of 100
    // starts it 100 left of the screen centre.
    titleFont.drawScaled(g, "YOU HAVE MOVED TO", GameManager.screenWidth / 2 - (titleFont.measureWidth("YOU HAVE MOVED TO") / 2) * 2, rankUpAnim.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2f);
    rankFont.drawScaled(g, "LEVEL ", GameManager.screenWidth * 0.51f - rankFont.measureWidth("LEVEL ") / 2 - (rankFont.measureWidth("" + currentLevel)) * 2 / 2, rankBone.getWorldY() - rankFont.getLineHeight() / 2, 1f);
    float levelNumberX = GameManager.screenWidth * 0.51f + rankFont.measureWidth("LEVEL ") / 2 - rankFont.measureWidth("" + currentLevel) / 2 * 2;
    // The number sits below the rank1 bone by 0.8 of the line height times the bone's y scale; a
    // line height of 40 at scale 1 puts it 32 below.
    float levelNumberY = (rank1Bone.getWorldY() - (float) rankFont.getLineHeight() * 2f / 2.5f * rank1Bone.getScaleY());
    rankFont.drawScaled(g, "" + currentLevel, levelNumberX, levelNumberY, 4f / 3f * rank1Bone.getScaleY()); // the text should increase proportionally to the scaling of the skeleton;
  }

  public final void paintRewards(PolygonSpriteBatch g) {
    if (rewardsReady)
      return;
    titleFont.drawScaled(g, "YOUR REWARDS...", GameManager.screenWidth / 2 - (titleFont.measureWidth("YOUR REWARDS...") / 2) * 2, rankUpAnim.skeleton.getRootBone().getWorldY() - rankFont.getLineHeight() / 2, 2f);
    // Layout matches startRewardAnims. Each label is drawn at 0.8 scale below its icon and centred
    // by halving its scaled width.
    if (rewardList.size() >= 2) {
      if (rewardLeft != null) {
        rewardLeft.iconAnim.skeleton.setPosition(fillBone.getWorldX(), claimBone.getWorldY());
        SpineSkeleton.drawSkeleton(g, rewardLeft.iconAnim.skeleton);
        Bitmap.drawBitmap(g, rewardLeft.rewardIcon, fillBone.getWorldX() - rewardLeft.rewardIcon.getWidth() / 2, claimBone.getWorldY() - rewardLeft.rewardIcon.getHeight() / 2);
        rankFont.drawScaled(g, rewardLeft.rewardLabel, (fillBone.getWorldX() - rankFont.measureWidth(rewardLeft.rewardLabel) * 0.8f / 2), claimBone.getWorldY() + rewardLeft.rewardIcon.getHeight() / 2, 0.8f);
      }
      if (rewardRight != null) {
        rewardRight.iconAnim.skeleton.setPosition(vfxBone.getWorldX(), claimBone.getWorldY());
        SpineSkeleton.drawSkeleton(g, rewardRight.iconAnim.skeleton);
        Bitmap.drawBitmap(g, rewardRight.rewardIcon, vfxBone.getWorldX() - rewardRight.rewardIcon.getWidth() / 2, claimBone.getWorldY() - rewardRight.rewardIcon.getHeight() / 2);
        rankFont.drawScaled(g, rewardRight.rewardLabel, (vfxBone.getWorldX() - rankFont.measureWidth(rewardRight.rewardLabel) * 0.8f / 2), claimBone.getWorldY() + rewardRight.rewardIcon.getHeight() / 2, 0.8f);
      }
    } else if (rewardLeft != null) {
      rewardLeft.iconAnim.skeleton.setPosition(claimBone.getWorldX(), claimBone.getWorldY());
      SpineSkeleton.drawSkeleton(g, rewardLeft.iconAnim.skeleton);
      Bitmap.drawBitmap(g, rewardLeft.rewardIcon, claimBone.getWorldX() - rewardLeft.rewardIcon.getWidth() / 2, claimBone.getWorldY() - rewardLeft.rewardIcon.getHeight() / 2);
      rankFont.drawScaled(g, rewardLeft.rewardLabel, (claimBone.getWorldX() - rankFont.measureWidth(rewardLeft.rewardLabel) * 0.8f / 2), claimBone.getWorldY() + rewardLeft.rewardIcon.getHeight() / 2, 0.8f);
    }
  }

  /**
   * Called when the claim press ends. Rewards beyond the first two become the new pair and replay
   * the break effects. With none left, the rank is removed from saved progress and from the queue,
   * and either the next rank's bar starts or the panel slides out.
   */
  public final void nextRewardOrExit() {
    disposeRewardAnims();
    rewardLeft = rewardRight = null;
    if (rewardList.size() > 0) {
      rewardLeft = (RankReward) rewardList.get(0);
      if (rewardList.size() >= 2) {
        rewardRight = (RankReward) rewardList.get(1);
      }
      rewardsReady = true;
      rewardAnimLeft.update();
      rewardAnimRight.update();
      startRewardAnims();
    } else {
      PlayerProgress.removeRankReward(currentLevel);
      pendingRanks.removeAt(0);
      if (pendingRanks.size() > 0) {
        // The shown level stays one below the next rank until its break completes; with pending
        // ranks [3, 4], the second pass sets nextLevel 4 and currentLevel 3.
        currentLevel = (nextLevel = (int) pendingRanks.get(0)) - 1;
        rankUpAnim.setAnimationLooped(claimOutAnimId, false);
        startRankBar();
      } else {
        rankUpAnim.setAnimation(panelOutAnimId, 1);
      }
    }
  }

  /**
   * Rebuilds rewardList from the rank table for currentLevel, which by now holds the new level; in
   * debug mode any key containing Crate is skipped. rewardLeft takes the first entry, and
   * rewardRight the second when there is one.
   */
  public final void loadRewards() {
    KeyValueMap rewards = RankTable.getRankRewards(currentLevel);
    rewardList.clear();
    ObjectCursor it = rewards.keyIterator();
    while (it.next()) {
      if (GameController.isDebugMode) {
        if (((String) it.current()).contains("Crate")) {
          continue;
        }
      }
      rewardList.add(new RankReward((String) it.current(), (String) rewards.get(it.current())));
    }
    rewardLeft = (RankReward) rewardList.get(0);
    if (rewardList.size() > 1) {
      rewardRight = (RankReward) rewardList.get(1);
    }
  }

  public final void loadAssets() {
    rankUpAnim = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/rankUpAssests", 1.f));
    glowAssets = new SkeletonAsset("Images/GUI/rankUpAssests/glow", 0.7f);
    try {
      rankFont = new SpriteFont("fonts/rankUpFonts/rankFont/font");
      titleFont = new SpriteFont("fonts/rankUpFonts/titleFont/font");
    } catch (IOException e) {
      e.printStackTrace();
    }
    background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
    AnimationIds.overlayAlpha = 0.3F;
    AnimationIds.setDimEnabled(false);

  }

  public void initRankUp() {
    // Reads the comma-separated pending ranks: "3,4" gives pendingRanks [3, 4], nextLevel 3 and
    // currentLevel 2, so the level text starts at the old level. Each entry must parse as an int,
    // or parseInt throws.
    String[] ranks = GeometryUtil.split(PrefsStore.getString("rankRewardsPending",null), ",");
    pendingRanks.clear();
    // initList
    for (String rank : ranks) {
      pendingRanks.add(Integer.parseInt(rank));
    }
    nextLevel = currentLevel = (int) pendingRanks.get(0);
    currentLevel = currentLevel - 1;
    // Resets poses, bar, timer and effect scale so a repeat visit starts from the same state, then
    // waits in RANK_IDLE until panel-in completes.
    rankUpAnim.skeleton.setToSetupPose(); // reset the skeleton
    rankUpAnim.setAnimation(panelInAnimId, 1); //play pannel in animation
    skeletonCollider.updatePosition();
    barTarget = 0;
    fillBone.setScaleX(0);
    rewardAnimLeft.skeleton.setToSetupPose();
    rewardAnimRight.skeleton.setToSetupPose();
    barAnim.skeleton.setToSetupPose();
    delayTimer.setDurationSeconds(1.5f);
    delayTimer.stop();
    barAlpha = 0.0f;
    barTarget = 0f;
    barValue = 0f; // reset the states
    rankState = 1;
  }

  @Override
  public void _deallocateClass() {
    // The disposed flag only blocks re-entry during the call and is cleared at the end. The parent
    // screen is disposed too, while the static skeletons and fonts are left for _deallocateStatic.
    if (disposed)
      return;
    disposed = true;

    if (this.pendingRanks != null) {
      this.pendingRanks.clear();
    }
    this.pendingRanks = null;

    if (this.rewardList != null) {
      this.rewardList.clear();
    }
    this.rewardList = null;

    if (this.skeletonCollider != null) {
      this.skeletonCollider.dispose();
    }
    this.skeletonCollider = null;

    if (this.background != null) {
      this.background.dispose();
    }
    this.background = null;

    if (this.parentScreen != null) {
      this.parentScreen.dispose();
    }
    this.parentScreen = null;

    fillBone = null;
    rankBone = null;
    rank1Bone = null;
    claimBone = null;
    vfxBone = null;

    if (delayTimer != null) {
      delayTimer.resetFlag();
    }
    delayTimer = null;

    rewardLeft = rewardRight = null;

    disposed = false;
  }

  @Override
  public void update() {
    // RANK_SPAWN_REWARDS has no case; in that state only the shared steps below run, advancing the
    // effects until their break completes.
    switch (rankState) {
      case RANK_IDLE:
        idleState();
        break;
      case RANK_FILL:
        updateBarFill();
        break;
      case RANK_SHAKE:
        barAlpha = 0.6f;
        rewardLeftX = rank1Bone.getWorldX() + 30;
        rewardLeftY = rank1Bone.getWorldY();
        rewardAnimLeft.update();
        rewardAnimRight.update();
        // The timer is started by the break completion; after its 1.5 seconds the rewards load and
        // their break effects begin.
        if (delayTimer.tick()) {
          delayTimer.stop();
          rankState = RANK_SPAWN_REWARDS;
          loadRewards();
          startRewardAnims();
        }
        break;
      case RANKUP_COMPLETE:
        if (rewardsReady) {
          rewardAnimLeft.update();
          rewardAnimRight.update();
        } else {
          if (rewardLeft != null)
            rewardLeft.iconAnim.update();
          if (rewardRight != null)
            rewardRight.iconAnim.update();
        }
        break;
    }
    // Shared per-frame steps: the fill bone follows barValue, and the effect roots take barAlpha
    // as their scale.
    fillBone.setScaleX(barValue);
    // Places the panel slightly left of and below centre; a 1280 by 720 screen puts it at 620.8,
    // 302.4.
    rankUpAnim.skeleton.setPosition(GameManager.screenWidth / 2 * 0.97f, GameManager.screenHeight / 2 * 0.84f); // assume it to be center.
    rewardAnimLeft.skeleton.getRootBone().setScale(barAlpha);
    rewardAnimLeft.skeleton.setPosition(rewardLeftX, rewardLeftY);
    rankUpAnim.update();
    rewardAnimLeft.update();
    if (rewardRight != null) {
      rewardAnimRight.skeleton.getRootBone().setScale(barAlpha);
      rewardAnimRight.skeleton.setPosition(rewardRightX, rewardRightY);
      rewardAnimRight.update();

    }
    skeletonCollider.updatePosition(); // update the bounding boxes positions.
  }

  @Override
  public void delayedUpdate() {

  }

  @Override
  public void paint(PolygonSpriteBatch g, Vec3 cameraPosition) {

  }

  @Override
  public void paintOnGUI(PolygonSpriteBatch g) {
    // The batch's blend functions are read here and restored at the end, so changes made while
    // drawing the skeletons do not carry over to later drawing.
    int prevSourceBlend = g.getBlendSrcFunc();
    int prevSourceDestination = g.getBlendDstFunc();
    Bitmap.drawBitmapRotated(g, background, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
    SpineSkeleton.drawSkeletonWithFlag(g, rankUpAnim.skeleton, true);
    switch (rankState) {
      case RANK_FILL:
        paintLevelText(g);
        SpineSkeleton.drawSkeletonWithFlag(g, barAnim.skeleton, true);
        break;
      case RANK_SHAKE:
        paintLevelText(g);
        SpineSkeleton.drawSkeletonWithFlag(g, rewardAnimLeft.skeleton, true);
        break;
      case RANK_SPAWN_REWARDS:
        SpineSkeleton.drawSkeletonWithFlag(g, rewardAnimLeft.skeleton, true);
        if (rewardRight != null) {
          SpineSkeleton.drawSkeletonWithFlag(g, rewardAnimRight.skeleton, true);
        }
        break;
      case RANKUP_COMPLETE:
        paintRewards(g);
        SpineSkeleton.drawSkeletonWithFlag(g, rewardAnimLeft.skeleton, true);
        if (rewardRight != null)
          SpineSkeleton.drawSkeletonWithFlag(g, rewardAnimRight.skeleton, true);
        break;
    }
    g.setBlendFunction(prevSourceBlend, prevSourceDestination);
  }

  public void onBoundingBoxTouch(int x, int y) {
    String atachmentName = skeletonCollider.getAttachmentAt(x, y);
    // A press is accepted only on the boundingbox attachment and only during claim idle, so a tap
    // while the press plays does not restart it.
    if (atachmentName.equalsIgnoreCase("boundingbox"))
      if (rankUpAnim.animationId == claimIdleAnimId) {
        rankUpAnim.setAnimation(claimPressAnimId, 1);
      }
  }

  public void onPointerUp(int x, int y) {

  }

  @Override
  public void animationEvent(int index, float time, String eventName) {

  }

  @Override
  public void animationStateComplete(int id) {
    if (id == panelOutAnimId) {
      // After panel-out, shop items unlocked by each rank up to the player's rank are reset. A
      // pending pack dialog is then shown, or the screen returns to the base screen. Failures in
      // the rank 2 step are printed, not thrown.
      for (int i = 0; i < PlayerProgress.rank; i++) {
        ShopManager.resetItems(RankTable.getRankUnlocks(i + 1)); // as its zero indexed.
      }
      if (!PackManager.showPendingPackDialog(parentScreen)) {
        parentScreen.switchToBaseScreen();
      }
      try {
        if (PlayerProgress.rank == 2) {
          if (StoreItem.activeItem != null) {
            StoreItem.activeItem.handleActivation();
          }
          LevelManager.getInstance().onGUIExternalEvent(8000);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (id == panelInAnimId) {
      rankUpAnim.setAnimation(congratulationInAnimId, 1);
      startRankBar();
    } else if (id == congratulationInAnimId) {
      rankUpAnim.setAnimation(idleRankUpAnimId, -1);
      barTarget = 1;
    } else if (id == AdditiveVFX.POWER_UP_BREAK) {
      // The break effect ends in three situations told apart by rankState. After the shake, the
      // new level is shown and the delay starts. After the reward spawn, the claim button slides
      // in. In RANKUP_COMPLETE, the break for further rewards has ended, so their icons appear and
      // the claim idles again.
      currentLevel = nextLevel;
      if (rankState == RANK_SHAKE) {
        delayTimer.start();
      } else if (rankState == RANK_SPAWN_REWARDS) {
        rankUpAnim.setAnimation(claimInAnimId, 1);
      } else {
        rewardsReady = false;
        rankUpAnim.setAnimation(claimIdleAnimId, -1);
      }
    } else if (id == claimInAnimId) {
      rankUpAnim.setAnimation(claimIdleAnimId, -1);
      showRewardsState();
    } else if (id == claimOutAnimId) {
      rankUpAnim.setAnimation(idleRankUpAnimId, -1);
    } else if (id == claimPressAnimId) {
      nextRewardOrExit();
    }
  }

  @Override
  public void resetEntity() {

  }

  @Override
  public void deallocate() {
    NoOpCallbacks.handle(this, null, false);
  }

  public class RankReward {
    public String rewardName, rewardLabel;
    public Bitmap rewardIcon;
    public SpineSkeleton iconAnim;

    /**
     * Holds one reward's key and label text. In debug mode, PremiumCurrency becomes
     * RegularCurrency, and its amount is passed through ScaledVector.scale and truncated to int.
     * The icon bitmap is loaded by the final reward name, with a looping stars glow behind it.
     */
    public RankReward(String reward, String amount) {
      rewardName = reward;
      rewardLabel = amount;
      if (GameController.isDebugMode) {
        if (reward.equalsIgnoreCase("PremiumCurrency")) {
          rewardName = "RegularCurrency";
          rewardLabel = "" + (int) (ScaledVector.scale(Integer.parseInt(rewardLabel)));
          reward = rewardName;
        }
      }
      rewardIcon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + reward); //load the bitmaps for them.
      iconAnim = new SpineSkeleton(null, glowAssets);
      iconAnim.setAnimationByName("stars", -1);
    }
  }
}
