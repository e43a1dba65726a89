/*
 * Level-select map nodes backed by a static pool of 100 LevelSelectButton objects. Each node holds
 * a level number and a map position; update checks vertical visibility, and when visible attach
 * takes the first pooled button, stamps the level number, sets the skeleton for lock state and
 * stars, and registers this node as listener; out of view, detach returns the button to the end of
 * the pool. initAll fills the pool once, destroyAll empties it, and rejects either shows a locked
 * dialog or selects the level and resets the game view.
 */
package app.screens3;

import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.Selector;
import app.common.SkeletonListener;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.LevelSelectButton;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LevelNode implements SkeletonListener, Selector {

    /**
     * Animation ids are hashed names; initAll turns them back into names through getCachedString
     * for each button's animation list.
     */
    public static final int ANIM_IDLE = PlatformService2.hashString("idle");
    public static final int ANIM_CLICKED = PlatformService2.hashString("clicked");
    public static final int ANIM_CURRENT_LEVEL = PlatformService2.hashString("idle_currentLevel");
    public static final int ANIM_LOCK = PlatformService2.hashString("idle_lock");

    /**
     * Shared pool, null before initAll and after destroyAll; attach removes from the front and
     * detach appends, so buttons cycle through it.
     */
    public static ObjectList nodes;
    public LevelSelectButton button;
    public Vec3 position;
    public int levelNumber;
    public boolean attached;
    public boolean unlocked;

    public LevelNode(int n, Vec3 vec3) {
        // Runs before the fields are set; only the first call builds the pool.
        initAll();
        this.levelNumber = n;
        this.position = vec3;
    }

    public static void destroyAll() {
        // Any exception while clearing, including one from a null pool, is swallowed, and the
        // field is nulled either way.
        try {
            for (int j = 0; j < nodes.size(); ++j) {
                ((LevelSelectButton) nodes.get(j)).clearReferences();
            }
            nodes.clear();
        } catch (Exception ex) {}
        nodes = null;
    }

    // Fills the shared pool of reusable level buttons once
    public static void initAll() {
        if (nodes != null) {
            return;
        }
        // Assigned before the loop because each new LevelNode built below calls initAll again; the
        // non-null field makes those nested calls return at once.
        nodes = new ObjectList();
        int i = 0;
        // i is incremented first, so the first argument runs 1 to 100; each button starts centred
        // on screen with its own placeholder LevelNode as skeleton listener and another as button
        // listener.
        while (i < 100) {
            ++i;
            LevelSelectButton pool = LevelSelectButton.createWithScene(i, new SpineSkeleton(new LevelNode(0, Vec3.ZERO), AnimationIds.viewLevelSelectAltSkeleton), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, new String[] { PlatformService2.getCachedString(ANIM_IDLE), PlatformService2.getCachedString(ANIM_LOCK), PlatformService2.getCachedString(ANIM_CLICKED), PlatformService2.getCachedString(ANIM_CURRENT_LEVEL) }, new LevelNode(0, Vec3.ZERO));
            nodes.add(pool);
        }
    }

    public void onTouch(int x, int y) {
        try {
            // Any exception, such as one from a null button before attach, is swallowed.
            this.button.containsPoint(x, y);
        } catch (Exception ex) {}
    }

    @Override
    public void animationEventOfSkeleton(final int n, final float n2, final String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(final int n, final int n2) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(final int n) {
    }

    @Override
    public boolean accepts(final GameSprite gameSprite) {
        return false;
    }

    public void release() {
        try {
            if (this.button != null) {
                this.button.clearReferences();
            }
            this.button = null;
            this.position = null;
        } catch (Exception ex) {}
    }

    public final boolean isVisibleAt(final Vec3 vec3) {
        // Compares the Y coordinate against viewportOffsetX with a 500-unit band above and below.
        // Example: offset 0 and screen height 1920 count Y strictly between -500 and 2420 as
        // visible.
        return vec3.coordY > GameManager.viewportOffsetX - 500.0f && vec3.coordY < GameManager.screenHeight - GameManager.viewportOffsetX + 500.0f;
    }

    @Override
    public boolean rejects(final GameSprite gameSprite) {
        // The dialog shows only when the level is past the last unlocked one, ads are enabled and
        // no ad is loaded; in every other case the level is selected. Levels are 1-based here, so
        // level 1 selects id 0.
        if (this.levelNumber > LevelManager.getLastLevelUnlocked() && GameController.isAdsEnabled && !GameController.isAdLoaded) {
            PlatformService2.showOkDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            LevelManager.selectLevelById(this.levelNumber - 1);
            GameController.resetGameView(12121);
        }
        // Always returns false.
        return false;
    }

    public void attach() {
        this.attached = true;
        // Takes the button at the front of the pool and removes it there, so no other node can
        // attach it while this node holds it.
        this.button = (LevelSelectButton) nodes.get(0);
        this.button.displayNumber = this.levelNumber;
        nodes.removeAt(0);
        this.configureSkeleton();
        this.button.setListener(this);
    }

    public void detach() {
        this.attached = false;
        // Returns the button to the end of the pool; this node's button reference stays set.
        nodes.add(this.button);
    }

    public void render(final PolygonSpriteBatch polygonSpriteBatch) {
        this.button.drawWithLabel(polygonSpriteBatch, (FontRenderer) GameController.font1);
        // The numeric label under the button is drawn only in debug mode or while an ad is loaded.
        if (DebugManager.topLevelDebug || GameController.isAdLoaded) {
            Bitmap.font.drawAt("" + this.levelNumber, polygonSpriteBatch, this.button.getX(), this.button.getBottom());
        }
    }

    public final void configureSkeleton() {
        // Resets to the setup pose and empties all six star slots first, so stars from an earlier
        // level on a reused button do not carry over.
        this.button.scene.skeleton.setToSetupPose();
        this.button.scene.skeleton.setAttachment("blankStar", null);
        this.button.scene.skeleton.setAttachment("blankStar2", null);
        this.button.scene.skeleton.setAttachment("blankStar3", null);
        this.button.scene.skeleton.setAttachment("Star1", null);
        this.button.scene.skeleton.setAttachment("Star2", null);
        this.button.scene.skeleton.setAttachment("Star3", null);
        // The last unlocked level loops the current-level animation at root scale 0.1; earlier
        // levels loop idle; later ones loop lock.
        if (this.levelNumber == LevelManager.getLastLevelUnlocked()) {
            this.button.scene.setAnimationLooped(LevelNode.ANIM_CURRENT_LEVEL, true);
            this.button.scene.skeleton.getRootBone().setScaleX(0.1f);
            this.button.scene.skeleton.getRootBone().setScaleY(0.1f);
        } else if (this.levelNumber < LevelManager.getLastLevelUnlocked()) {
            this.button.scene.setAnimationLooped(LevelNode.ANIM_IDLE, true);
        } else {
            this.button.scene.setAnimationLooped(LevelNode.ANIM_LOCK, true);
        }
        // All star slots were emptied above, so a count n only shows Star1 to Starn; a count
        // outside 1 to 3 shows no stars.
        switch (LevelManager.getLevelStars(this.levelNumber)) {
            case 1: {
                this.button.scene.skeleton.setAttachment("blankStar", null);
                this.button.scene.skeleton.setAttachment("Star1", "Star");
                break;
            }
            case 2: {
                this.button.scene.skeleton.setAttachment("blankStar", null);
                this.button.scene.skeleton.setAttachment("blankStar2", null);
                this.button.scene.skeleton.setAttachment("Star1", "Star");
                this.button.scene.skeleton.setAttachment("Star2", "Star");
                break;
            }
            case 3: {
                this.button.scene.skeleton.setAttachment("blankStar", null);
                this.button.scene.skeleton.setAttachment("blankStar2", null);
                this.button.scene.skeleton.setAttachment("blankStar3", null);
                this.button.scene.skeleton.setAttachment("Star1", "Star");
                this.button.scene.skeleton.setAttachment("Star2", "Star");
                this.button.scene.skeleton.setAttachment("Star3", "Star");
                break;
            }
        }
        this.button.setPosition(this.position.coordX, this.position.coordY);
        this.button.update();
    }

    public void update() {
        // unlocked tracks visibility here, not the level's lock state.
        if (!this.isVisibleAt(this.position)) {
            if (this.attached) {
                this.detach();
            }
            this.unlocked = false;
        } else {
            if (!this.attached) {
                this.attach();
            }
            this.unlocked = true;
            this.button.setPosition(this.position.coordX, this.position.coordY);
            this.button.update();
            // Every fifth level, once reached, gets the boss panel base; this runs on each update
            // while the node is visible.
            if (LevelManager.isMultipleOfFive(this.levelNumber) && this.levelNumber <= LevelManager.getLastLevelUnlocked()) {
                this.button.scene.skeleton.setAttachment("base", "bossPanel");
            }
        }
    }
}
