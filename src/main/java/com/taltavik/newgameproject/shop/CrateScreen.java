/*
 * Runs the crate-opening screen as a small state machine over a prompt state, a card pick state
 * and a reward list state. A static open method stores the current screen id, sets pendingRarity,
 * switches the game view to screen 525 and may start a short fade timer. initGame then rolls the
 * crate from pendingRarity, which grants every rolled item at once, records part items that are
 * now full as rewards, and removes one crate of that rarity from the player's stock. onEnterScreen
 * loads the state assets and shows the prompt. From then on, render, touch, key and update calls
 * go to currentState; a skeleton event moves to card picking, and card picking ends in
 * showRewardList or exitCrate.
 */
package com.taltavik.newgameproject.shop;

import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.common.SkeletonListener;
import app.camera.CameraManager;
import app.game.PlayerProgress;
import app.screens3.CrateOpenScreen;
import app.screens3.ShopButton;
import app.store.RewardScreen;
import app.store.ShopManager;
import app.store.UpgradableItem;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SpriteFactory;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class CrateScreen extends GameScreen implements SkeletonListener {
    /**
     * Screen id saved by the open methods; exitCrate checks it to decide whether to pop the event
     * queue.
     */
    public static int previousScreenId;
    /**
     * Set by the open methods before the view switch, and read by initGame and playOpenVfx, so it
     * must be set before initGame runs.
     */
    public static LootCrate.CrateRarity pendingRarity;
    public LootCrate crate;
    public SpriteFont font;
    /**
     * The state that receives drawing and input. It stays null until showPrompt runs in
     * onEnterScreen, so render or input calls before then would throw.
     */
    public Screen currentState;
    public Screen promptState;
    public Screen cardPickState;
    public Screen rewardState;
    public SpineSkeleton boxVfx;
    /**
     * Non-null only while the open sound is still pending; updateScene clears it once the sound
     * fires.
     */
    public static FrameTimer fadeTransition;
    public boolean disposed = false;
    public boolean vfxPlaying = false;
    /**
     * Item ids of part items that this crate left full, with no duplicates; collectRewards fills
     * it, and hasRewards and showRewardList read it.
     */
    public ObjectList collectedRewards;

    public CrateScreen() {
        super(525);
    }

    public static void releaseStatics() {

    }

    public static void openCommonCrate(boolean transition)
    {
        // This must run before resetGameView, so the saved id is the screen being left and not the
        // crate screen.
        saveLastScreen();

        pendingRarity = LootCrate.CrateRarity.Common;
        PlayerProgress.visitedCrate = true;
        PrefsStore.putString("hasPlayerVistedCrate", "true");
        GameController.resetGameView(525);
        startFade(transition);
    }

    public static void openLegendaryCrate(boolean transition)
    {
        saveLastScreen();

        pendingRarity = LootCrate.CrateRarity.Legendary;
        GameController.resetGameView(525);
        startFade(transition);
    }

    public static void openRareCrate(boolean transition)
    {
        saveLastScreen();

        pendingRarity = LootCrate.CrateRarity.Rare;
        PlayerProgress.visitedRareCrate = true;
        PrefsStore.putString("hasPlayerVistedCrateRare", "true");
        GameController.resetGameView(525);
        startFade(transition);
    }

    public static void startFade(boolean transition)
    {
        // The timer is created only when transition is false; passing true clears any pending
        // timer, so no open sound will come from it.
        if(!transition)
        {
            fadeTransition = new FrameTimer(0.2F);
            fadeTransition.start();
        }else
        {
            fadeTransition = null;
        }
    }

    public static void saveLastScreen()
    {
        // Reads the screen shown right now, so callers must call this before switching views.
        previousScreenId = GameManager.currentCanvas.screenId;
    }

    @Override
    public void onMouseMoved(int i, int i1) {
        if (currentState != null)
            currentState.onAnimationStop(i, i1);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float v) {
        super.render(polygonSpriteBatch, v);
        // Both render and drawOverlay need currentState to be set, which onEnterScreen does
        // through showPrompt.
        currentState.draw(polygonSpriteBatch);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        super.drawOverlay(polygonSpriteBatch);
        currentState.drawOverlay(polygonSpriteBatch);
        // The box effect is drawn after the state overlay so it lands over the cards, and the
        // saved blend functions are restored after it so later drawing keeps the earlier blending.
        if (vfxPlaying)
        {
            int tempZ = polygonSpriteBatch.getBlendSrcFunc();
            int tempy = polygonSpriteBatch.getBlendDstFunc();
            SpineSkeleton.drawSkeletonWithFlag(polygonSpriteBatch, boxVfx.skeleton, true);
            polygonSpriteBatch.setBlendFunction(tempZ, tempy);
        }
        PlayerProgress.drawDebugInfo(polygonSpriteBatch);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

        super.onTouchDown(pointer, x, y);
        // A touch press goes to the state's onPointerUp, a release to onPointerDrag and a drag to
        // onPointerDown; of these three, CardPickState acts only on the release.
        currentState.onPointerUp(pointer, x, y);
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

        super.onTouchUp(pointerId, x, y);
        currentState.onPointerDrag(pointerId, x, y);
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

        super.onTouchDragged(pointerId, x, y);
        currentState.onPointerDown(pointerId, x, y);
    }

    @Override
    public void initGame() {
        try {
            font = new SpriteFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        collectedRewards = new ObjectList();
        // Generating the crate already grants each rolled item through LootCrate.giveReward, so
        // collectRewards sees the part counts with this crate's parts already added.
        crate = LootCrate.generateCrate(pendingRarity);
        collectRewards(crate);
        // One crate of the opened rarity is removed from the player's stock.
        if (pendingRarity == LootCrate.CrateRarity.Legendary)
        {
            PlayerProgress.removeLegendaryCrates(1);
        }
        else if (pendingRarity == LootCrate.CrateRarity.Rare)
        {
            PlayerProgress.removeRareCrates(1);
        }
        else if (pendingRarity == LootCrate.CrateRarity.Common)
        {
            PlayerProgress.removeCommonCrates(1);
        }
        baseScreen = new ShopButton(2013, ((SpriteFactory.ScreenSprites) null).forScreen(screenId), this);
        // The states are built once crate exists, but their loadAssets runs later, in
        // onEnterScreen.
        promptState = new CrateOpenScreen(2024, this);
        cardPickState = new CardPickState(2025, this);
        rewardState = new RewardScreen(2026, this);
    }

    @Override
    public void onBaseReady() {
        super.onBaseReady();
        LevelManager.offset = new Vec3(CameraManager.getRectX(), CameraManager.getRectTop());
    }

    @Override
    public void onEnterScreen() {
        super.onEnterScreen();
        // loadAssets needs crate, so it runs here after initGame.
        promptState.loadAssets();
        cardPickState.loadAssets();
        showPrompt();
        AnimationIds.loadVfx(false);
        // boxVfx exists only from this point on, so playOpenVfx must not be called before
        // onEnterScreen; this screen, which is a SkeletonListener, is handed to the skeleton.
        boxVfx = new SpineSkeleton(this, AnimationIds.additiveVfxSkeleton);

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void updateScene() {
        transitionScreen = null;
        // The current state's enter method runs once per scene update.
        currentState.enter();
        if (vfxPlaying)
        {
            boxVfx.update();
        }
        // When the timer's tick returns true, the open sound plays and the timer is dropped, so
        // the sound plays once per opening.
        if(fadeTransition != null && fadeTransition.tick())
        {
            SoundManager.playSoundBasic(153, false);

            fadeTransition = null;
        }
    }

    @Override
    public void dispose() {
        // CardPickState.dispose calls back into this method, and the flag makes that nested call
        // return at once; the flag is cleared at the end so a later dispose runs in full.
        if (disposed) {
            return;
        }
        disposed = true;
        crate = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (currentState != null) {
            currentState.dispose();
        }
        currentState = null;
        if (promptState != null) {
            promptState.dispose();
        }
        promptState = null;
        if (cardPickState != null) {
            cardPickState.dispose();
        }
        cardPickState = null;
        if (rewardState != null) {
            rewardState.dispose();
        }
        rewardState = null;
        if (boxVfx != null) {
            boxVfx.dispose();
        }
        boxVfx = null;
        if (collectedRewards != null) {
            collectedRewards.clear();
        }
        collectedRewards = null;
        super.dispose();
        disposed = false;
    }

    public final void collectRewards(LootCrate crate) {
        // This checks parts == maxParts after the grants done in generateCrate. A part item
        // completed by this crate is therefore listed, and so is any rolled part item that was
        // already full, because giveReward clamps parts at maxParts. Items unknown to ShopManager
        // are skipped.
        for (int i = 0; i < crate.items.length; i++) {
            LootCrate.RolledItem rolledItem = crate.items[i];
            if (ShopManager.containsItem(rolledItem.itemName)) {
                UpgradableItem upgradable = ShopManager.getItem(rolledItem.itemName);
                if (upgradable.hasParts()) {
                    if (upgradable.parts == upgradable.maxParts) {
                        addCollectedReward(upgradable);
                    }
                }
            }
        }
    }

    public int screenIdFor(LootCrate crate) {
        switch (crate.crateRarity) {
            case Common:
                return 527;
            case Rare:
                return 529;
            case Legendary:
                return 528;
            default:
                return -1;
        }
    }

    public void exitCrate() {
        GameController.resetGameView(screenIdFor(crate));
        // The event queue is popped only when the crate was opened from one of screens 526 to 529.
        if (previousScreenId == 526 || previousScreenId == 527 || previousScreenId == 529 || previousScreenId == 528) {
            EventQueue2.pop();
        }
    }

    public boolean hasRewards() {
        // Throws if called before initGame or after dispose, when collectedRewards is null.
        if (collectedRewards.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void showCardPick() {
        // currentState is null only on the first switch, the one made from onEnterScreen.
        if (currentState != null) {
            currentState.onResume();
        }
        cardPickState.onPause();
        currentState = cardPickState;

    }


    public void showRewardList() {
        if (currentState != null) {
            currentState.onResume();
        }
        ((RewardScreen) rewardState).loadRewards((String[]) collectedRewards.toArray(), this);
        rewardState.onPause();
        currentState = rewardState;
    }

    public final void showPrompt() {
        if (currentState != null) {
            currentState.onResume();
        }
        promptState.onPause();
        currentState = promptState;

    }

    public void playOpenVfx(float x, float y)
    {
        // Setting the flag makes updateScene advance the skeleton and drawOverlay draw it, until
        // the animation completes. Legendary crates play the VIP box animation and the other two
        // rarities the plain box; it plays once, at three times scale, with the skeleton placed at
        // (x, y).
        vfxPlaying = true;
        if (pendingRarity == LootCrate.CrateRarity.Legendary) {
            boxVfx.setAnimationLooped(AdditiveVFX.VIP_BOX, false);
        } else {
            boxVfx.setAnimationLooped(AdditiveVFX.BOX, false);
        }
        boxVfx.skeleton.getRootBone().setScale(3.0F);
        boxVfx.skeleton.setX(x);
        boxVfx.skeleton.setY(y);
    }

    public final void addCollectedReward(UpgradableItem upgradable) {
        // Duplicates are dropped, so an item that appears in two slots of the same crate shows
        // once in the reward list.
        if (collectedRewards.contains(upgradable.itemId)) {
            return;
        }
        collectedRewards.add(upgradable.itemId);
    }

    @Override
    public void onKeyDown(int keyCode, int repeat) {
        super.onKeyDown(keyCode, repeat);
        currentState.onKeyDown(keyCode);

    }

    @Override
    public void onKeyUp(int keyCode, int repeat) {
        super.onKeyUp(keyCode, repeat);
        currentState.onKeyUp(keyCode);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        // Any event of the box animation moves to card picking; each further event calls
        // showCardPick again, which pauses and resumes the same state.
        showCardPick();
    }


    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        // Only completion stops the effect; an interrupted animation leaves vfxPlaying set.
        vfxPlaying = false;
    }
}
