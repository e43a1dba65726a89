/*
 * Shows a nine-page tutorial that slides horizontally, each page pairing a scene skeleton that
 * loops one tutorial animation with a panel skeleton whose "headingBone" anchors the page title.
 * The constructor loads the assets and builds the parallel actor arrays; each update eases
 * `scrollOffset` toward the current page and re-lays out every page, then animates only the
 * current page and its neighbours and recomputes their three labels. `draw` renders that same
 * window of pages and places each label at its heading bone. Touches, key-ups and scroll events
 * move `pageIndex` through `nextPage`/`previousPage`, and `exitRequested` is acted on at the next
 * `update`.
 */
package app.screens3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import animation.entity.SkeletonAsset;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.StaticResourceReleaser;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HelpScreen extends BaseScreen implements SkeletonListener {
    public Bitmap backgroundImage;
    /**
     * Index i holds page i's scene actor, which plays the i-th animation of the scene skeleton
     * data.
     */
    public SpineSkeleton[] pageActors;
    public SpineSkeleton[] headingActors;
    /**
     * World positions of each panel's "headingBone"; `drawHeadingLabels` dereferences these, so
     * every panel skeleton needs a bone of that name.
     */
    public Bone[] headingBones;
    public ObjectList animations;
    /**
     * Stays in 0..8 because `nextPage` and `previousPage` check the bounds before changing it.
     */
    public int pageIndex;
    /**
     * X offset handed to `layoutPages`; it converges on -pageIndex * screenWidth.
     */
    public float scrollOffset;
    public static GameSprite leftArrowButton;
    public static GameSprite rightArrowButton;
    public GameSprite backButton;
    /**
     * Reset to 0 on every page change and raised by `scrollStep` per update up to 1, so each new
     * scroll restarts its easing.
     */
    public float animTimer;
    public final float scrollStep = 0.01f;
    /**
     * Read at the start of `update`, so input handlers only set it and the view switch happens
     * there.
     */
    public boolean exitRequested;
    public boolean disposing;
    /**
     * The three labels are rebuilt in every update; a missing neighbour gets an empty string.
     */
    public String nextLabel;
    public String currentLabel;
    public String prevLabel;

    public HelpScreen() {
        disposing = false;
        this.pageIndex = 0;
        this.screenId = 504;
        loadAssets();
        PlatformService2.initPlatformHandler();
        this.exitRequested = false;
        this.nextLabel = "";
        this.currentLabel = "";
        this.prevLabel = "";
    }

    /**
     * Maps an animation name to its display title and returns unknown names unchanged, e.g.
     * "drone" gives "Machine Gun Drone" while "idle2" stays "idle2"; a null name throws
     * NullPointerException because the switch is on a String.
     */
    public static String getActionLabel(String animName) {
        switch (animName) {
            case "customControl":
                return "Control Setting";
            case "tankEntry":
                return "Entering Ride";
            case "switchActivation":
                return "Activating Button";
            case "tankExit":
                return "Exiting Ride";
            case "explosive":
                return "Using Explosive";
            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "airStrike":
                return "Air Strike";
            case "gun_switching":
                return "Switching Gun";
            case "drone":
                return "Machine Gun Drone";
            default:
                return animName;
        }
    }

    private void loadAssets() {
        this.backgroundImage = new Bitmap("Images/GUI/background.png");

        Bitmap backButtonImage = new Bitmap("Images/GUI/Help/back");
        backButton = GameSprite.createImage(
                0,
                (int) (GameManager.screenWidth * 0.06f),
                (int) (GameManager.screenHeight * 0.9f),
                backButtonImage);

        AnimationIds.loadTutorialAssets();
        // Skeleton assets are only created when still null, so a later HelpScreen reuses the ones
        // already held in AnimationIds.
        if (AnimationIds.tutorialSceneSkeleton == null)
            AnimationIds.tutorialSceneSkeleton = new SkeletonAsset("Images/GUI/Tutorial/Scene/", 0.45f);
        if (AnimationIds.tutorialPanelSkeleton == null)
            AnimationIds.tutorialPanelSkeleton = new SkeletonAsset("Images/GUI/Tutorial/Panel/", 0.81f);

        // The count of 9 must match the loops below and the last index 8 used in `update` and
        // `nextPage`.
        headingActors = new SpineSkeleton[9];
        pageActors = new SpineSkeleton[9];
        headingBones = new Bone[9];

        for (int i = 0; i < 9; i++) {
            // Each page has its own actor instances built on one shared asset, with this screen
            // passed as their listener.
            pageActors[i] = new SpineSkeleton(this, AnimationIds.tutorialSceneSkeleton);
            headingActors[i] = new SpineSkeleton(this, AnimationIds.tutorialPanelSkeleton);
        }

        layoutPages(0f);

        // Page i plays the i-th animation in the scene data's order, so the data must hold at
        // least nine animations.
        Array tutorialAnimations = pageActors[0].skeleton.getData().getAnimations();
        animations = new ObjectList();
        for (int i = 0; i < tutorialAnimations.size; i++) {
            animations.add(tutorialAnimations.get(i));
        }

        for (int i = 0; i < 9; i++) {
            String animationName = ((Animation) animations.get(i)).getName();
            pageActors[i].setAnimationByNameLooped(animationName, true);
            headingActors[i].setAnimationLooped(AnimationNames.Heading.IDLE, true);
            // The panel is updated once before its bone is looked up.
            headingActors[i].update();
            headingBones[i] = headingActors[i].skeleton.findBone("headingBone");
        }

        // The left arrow sits at 6% of the width (48 on an 800-wide screen) and the right one at
        // 93% (744), both centred vertically.
        leftArrowButton = GameSprite.createAnimation(
                0,
                (int) (GameManager.screenWidth * 0.12f / 2f),
                (GameManager.screenHeight / 2),
                new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        rightArrowButton = GameSprite.createAnimation(
                0,
                (int) (GameManager.screenWidth * 0.93f),
                (GameManager.screenHeight / 2),
                new Bitmap[]{new Bitmap("Images/GUI/Help/right")});
    }

    @Override
    public void onBackPressed() {
        this.exitRequested = true;
    }

    @Override
    public void render(PolygonSpriteBatch pbatch, float f) {
    }

    @Override
    public void renderModels(ModelBatch modelBatch) {
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, backgroundImage, 0f, 0f);

        // Only the current page and its neighbours are drawn. At rest the neighbours sit a full
        // screen width to the left or right and come into view only during a scroll.
        if (this.pageIndex > 0) {
            SpineSkeleton.drawSkeleton(batch, headingActors[pageIndex - 1].skeleton);
            SpineSkeleton.drawSkeleton(batch, pageActors[pageIndex - 1].skeleton);
        }

        SpineSkeleton.drawSkeleton(batch, headingActors[pageIndex].skeleton);
        SpineSkeleton.drawSkeleton(batch, pageActors[pageIndex].skeleton);

        if (pageIndex < headingActors.length - 1) {
            SpineSkeleton.drawSkeleton(batch, headingActors[pageIndex + 1].skeleton);
            SpineSkeleton.drawSkeleton(batch, pageActors[pageIndex + 1].skeleton);
        }

        // Labels are drawn after the skeletons so the titles appear over the panels.
        drawHeadingLabels(batch);

        backButton.draw(batch);

        // The arrows are hidden at the first and last pages.
        if (this.pageIndex > 0)
            leftArrowButton.draw(batch);
        if (this.pageIndex < headingActors.length - 1)
            rightArrowButton.draw(batch);
    }

    public final void drawHeadingLabels(PolygonSpriteBatch polygonSpriteBatch) {
        if (pageIndex > 0) {
            // The width is doubled to match the 2.0 scale passed to `drawString`. For a string 30
            // units wide the title starts 30 units left of the bone, which centres it
            // horizontally.
            float prevTitleX = headingBones[pageIndex - 1].getWorldX() - (AnimationIds.gameFont.getStringWidth(prevLabel) * 2f) / 2f;
            float prevTitleY = headingBones[pageIndex - 1].getWorldY() - (AnimationIds.gameFont.getLineHeight() / 2);
            AnimationIds.gameFont.drawString(prevLabel, polygonSpriteBatch, prevTitleX, prevTitleY, 0, 255, 255, 255, 2.0f);
        }

        float currentTitleX = headingBones[pageIndex].getWorldX() - (AnimationIds.gameFont.getStringWidth(currentLabel) * 2f) / 2f;
        float currentTitleY = headingBones[pageIndex].getWorldY() - (AnimationIds.gameFont.getLineHeight() / 2);
        AnimationIds.gameFont.drawString(currentLabel, polygonSpriteBatch, currentTitleX, currentTitleY, 0, 255, 255, 255, 2.0f);

        if (pageIndex < headingBones.length - 1) {
            float nextTitleX = headingBones[pageIndex + 1].getWorldX() - (AnimationIds.gameFont.getStringWidth(nextLabel) * 2f) / 2f;
            float nextTitleY = headingBones[pageIndex + 1].getWorldY() - (AnimationIds.gameFont.getLineHeight() / 2);
            AnimationIds.gameFont.drawString(nextLabel, polygonSpriteBatch, nextTitleX, nextTitleY, 0, 255, 255, 255, 2.0f);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchDown(int i, int i2, int i3) {
    }

    @Override
    public void onTouchDragged(int i, int i2, int i3) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // Hidden arrows still react to touches; the bounds checks in `nextPage`/`previousPage`
        // keep `pageIndex` valid at either end.
        if (leftArrowButton.containsPoint(y, pointer)) {
            GameController.showSaveMeAd();
            previousPage();
        } else if (rightArrowButton.containsPoint(y, pointer)) {
            GameController.showSaveMeAd();
            nextPage();
        } else if (backButton.containsPoint(y, pointer)) {
            GameController.showSaveMeAd();
            this.exitRequested = true;
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void update() {
        // Returns immediately so nothing else runs in the frame that switches the view.
        if (this.exitRequested) {
            GameController.resetGameView(508);
            return;
        }
        // The scroll and the new skeleton positions are applied before the actors update in this
        // frame.
        animateScroll();
        // Pages outside the visible window are not updated, so their animations stay frozen until
        // they become neighbours.
        if (pageIndex > 0) {
            pageActors[pageIndex - 1].update();
            headingActors[pageIndex - 1].update();
        }
        pageActors[pageIndex].update();
        headingActors[pageIndex].update();
        if (pageIndex < 8) {
            pageActors[pageIndex + 1].update();
            headingActors[pageIndex + 1].update();
        }
        // The labels come from the animation each neighbouring actor is playing at the moment.
        prevLabel = pageIndex > 0 ? getActionLabel(pageActors[pageIndex - 1].getAnimationName()) : "";
        currentLabel = getActionLabel(pageActors[pageIndex].getAnimationName());
        nextLabel = pageIndex < 8 ? getActionLabel(pageActors[pageIndex + 1].getAnimationName()) : "";
    }

    @Override
    public void onEntityNamed(int i, String str) {
    }

    public final void nextPage() {
        if (this.pageIndex >= 8)
            return;
        this.pageIndex++;
        // Resetting the timer makes `animateScroll` ease from the old offset toward the new
        // target.
        this.animTimer = 0f;
        GameController.showSaveMeAd();
        // Only the newly current page, where i == pageIndex, gets its animation reassigned; the
        // other pages are left as they were.
        for (int i = 0; i < 9; i++) {
            if (i == pageIndex) {
                String animationName = ((Animation) animations.get(i)).getName();
                pageActors[i].setAnimationByNameLooped(animationName, true);
            }
        }
    }

    public final void previousPage() {
        if (this.pageIndex <= 0)
            return;
        this.pageIndex--;
        this.animTimer = 0f;
        GameController.showSaveMeAd();
        for (int i = 0; i < 9; i++) {
            if (i == pageIndex) {
                String animationName = ((Animation) animations.get(i)).getName();
                pageActors[i].setAnimationByNameLooped(animationName, true);
            }
        }
    }

    @Override
    public void onDialogResult(int i, int i2, String[] strArr) {
    }

    /**
     * Each page sits one screen width (screenWidth) apart, centred. With width 800: page 2 at
     * baseX + 1600 + 400.
     */
    public void layoutPages(float baseX) {
        float d = GameManager.screenWidth / 2;
        for (int i = 0; i < 9; i++) {
            // The scene and its panel share one point, so the panel lies over the scene at
            // mid-height.
            pageActors[i].skeleton.setPosition(baseX + (GameManager.screenWidth * i) + d, GameManager.screenHeight / 2);
            headingActors[i].skeleton.setPosition(baseX + (GameManager.screenWidth * i) + d, GameManager.screenHeight / 2);
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float f, String str) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i9) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
    }

    @Override
    public void onAdDownloaded(String str) {
    }

    @Override
    public void onAdDownloadFailed(String str) {
    }

    /**
     * `animTimer` rises by 0.01 per call and stays at 1 from the hundredth call on. Example: on
     * page 2 with an 800-wide screen the target is -1600, and `layoutPages(-1600)` then places
     * page 2 at -1600 + 1600 + 400 = 400, the screen centre.
     */
    public final void animateScroll() {
        float sign = scrollStep;
        animTimer += sign;
        if (animTimer > 1f) {
            animTimer = 1f;
        }
        this.scrollOffset = GeometryUtil.moveTowards(scrollOffset, -(float) pageIndex * GameManager.screenWidth, animTimer);
        layoutPages(this.scrollOffset);
    }

    @Override
    public void advance() {
        // Releases this screen's own resources first, then the static ones.
        releaseResources();
        StaticResourceReleaser.releaseAll();
    }

    @Override
    public void releaseResources() {
        // `disposing` blocks re-entry while a release is running; it is cleared at the end, and on
        // a later call the null checks skip fields that are already gone.
        if (disposing)
            return;
        disposing = true;
        if (this.backgroundImage != null)
            this.backgroundImage.dispose();
        this.backgroundImage = null;
        if (backButton != null)
            backButton.dispose2();
        backButton = null;
        // With these arrays set to null, `draw` and `update` can no longer run on this instance.
        pageActors = null;
        headingActors = null;
        headingBones = null;
        animations = null;
        disposing = false;
    }

    @Override
    public void onScrollEvent(int deltaY, int deltaX) {
        // Only `deltaY` matters: 118 moves forward, 119 moves back, and `deltaX` is ignored.
        if (deltaY == 118) {
            nextPage();
        } else if (deltaY == 119) {
            previousPage();
        }
    }

    @Override
    public void onKeyDown(int keycode, int character) {
    }

    @Override
    public void onKeyUp(int keycode, int character) {
        // Paging happens on key release only: 117 moves forward and 116 moves back, and
        // `onKeyDown` does nothing.
        if (keycode == 117) {
            nextPage();
        } else if (keycode == 116) {
            previousPage();
        }
    }
}
