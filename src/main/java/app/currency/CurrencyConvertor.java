/*
 * Runs the currency exchange panel: a Spine skeleton with touchable bounding boxes, a count of
 * currency 0 units to trade, and text showing how the trade changes both Wallet balances. A touch
 * only starts a box's press animation. The effect is applied in animationStateComplete when that
 * animation ends: it adjusts count, applies the exchange, or plays the panel out and returns to
 * the base screen. load must run before update or paintOnGUI, since it creates the animation,
 * collider, bones, background and shared font they use; deallocate and _deallocateClass release
 * them.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.common.PlatformService2;
import app.game.Wallet;
import collision.SkeletonCollider;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import animation.entity.SkeletonAsset;

import java.io.IOException;

public class CurrencyConvertor extends GameEntity {
    /**
     * Shared by every instance: load creates it only when null, and deallocate and
     * _deallocateStatic dispose it so the next load creates a new one.
     */
    public static SpriteFont font;
    public SpineSkeleton animation;
    public SkeletonCollider skeleton;
    public Bone centerBone;
    public Bone leftBone;
    public Bone rightBone;
    public Bone totalBone;
    public Bone labelBone;
    /**
     * Units of currency 0 chosen for exchange; the plus and minus handlers keep it between 0 and
     * the currency 0 balance, and load and applyExchange reset it to 0.
     */
    public int count;
    public Bitmap background;
    public GameScreen parentScreen;
    public String message = "AFTER EXCHANGE YOU WILL HAVE:";
    /**
     * Amount of currency 1 credited per unit of currency 0.
     */
    public int pricePerUnit = 250;

    /**
     * animationStateComplete compares the completed track index against these hashed names, so
     * each must hash the same name used with setAnimation.
     */
    public static final int confirmAnim = PlatformService2.hashString("exchange_press");
    public static final int cancelAnim = PlatformService2.hashString("cross_press");
    public static final int minusAnim = PlatformService2.hashString("minus_press");
    public static final int panelIdleAnim = PlatformService2.hashString("panel_idle");
    public static final int panelInAnim = PlatformService2.hashString("panel_in");
    public static final int panelOutAnim = PlatformService2.hashString("panel_out");
    public static final int plusAnim = PlatformService2.hashString("plus_press");

    public boolean disposed = false;
    public float textScale = 0.7f;

    public static void _deallocateStatic() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public static void _initStatic() {
        font = null;
    }

    /**
     * Debits count units of currency 0 and credits count × pricePerUnit of currency 1; e.g. count
     * 3 credits 750. getTotalCost reads count before it is reset, so this order matters.
     */
    public final void applyExchange() {
        SoundManager.playSoundBasic(153, false);
        Wallet.spend(count, 0);
        Wallet.addCurrency(getTotalCost(), 1);
        count = 0;
    }

    public final int getTotalCost() {
        return count * pricePerUnit;
    }

    public void load(GameScreen parentScreen) {
        animation = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/currencyConvertor", .7f));
        try {
            // If loading throws, the exception is only printed and font stays null.
            if (font == null) {
                font = new SpriteFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        count = 0;
        skeleton = new SkeletonCollider(animation.skeleton);

        // paintOnGUI places each text line at one of these bones' world positions.
        leftBone = animation.skeleton.findBone("bone7");
        centerBone = animation.skeleton.findBone("bone6");
        totalBone = animation.skeleton.findBone("bone13");

        rightBone = animation.skeleton.findBone("bone14");
        labelBone = animation.skeleton.findBone("bone12");
        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        this.parentScreen = parentScreen;

        // When this in animation completes, animationStateComplete switches the panel to its idle
        // animation.
        animation.setAnimation(panelInAnim, 1);

        animation.update();

        animation.update();
        animation.update();

    }

    public void handleBoxTouch(int x, int y) {
        // The hit box name is compared ignoring case: boundingBox1 starts plus, boundingBox2
        // minus, boundingBox3 cancel, boundingBox confirm; any other name does nothing.
        String event = skeleton.getHitBoxName(x, y);
        if (event.equalsIgnoreCase("boundingBox1")) {
            animation.setAnimation(plusAnim, 1);
        } else if (event.equalsIgnoreCase("boundingBox2")) {
            animation.setAnimation(minusAnim, 1);
        } else if (event.equalsIgnoreCase("boundingBox3")) {
            animation.setAnimation(cancelAnim, 1);
        } else if (event.equalsIgnoreCase("boundingBox")) {
            animation.setAnimation(confirmAnim, 1);
        }
    }

    public void onBoxRelease(int x, int y) {
    }

    @Override
    public void _deallocateClass() {
        // Same reentry guard as ConvertorScreen.dispose: set while teardown runs, cleared at the
        // end.
        if (disposed) {
            return;
        }
        disposed = true;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (animation != null) {
            animation.dispose();
        }
        animation = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        centerBone = null;

        leftBone = null;
        rightBone = null;
        totalBone = null;
        labelBone = null;

        if (parentScreen != null) {
            parentScreen.release();
        }
        parentScreen = null;

        super._deallocateClass();

        disposed = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Each branch handles the end of one animation, identified by its hashed name.
        if (trackIndex == panelInAnim) {
            animation.setAnimation(panelIdleAnim, -1);
        } else if (trackIndex == plusAnim) {
            // Plus only raises count while one more unit is covered by the currency 0 balance:
            // with balance 5 and count 5, 6 <= 5 fails and the error sound plays instead.
            if (count + 1 <= Wallet.getBalance(0)) {
                SoundManager.playSoundBasic(157, false);
                count++;
            } else {
                SoundManager.playSoundBasic(152, false);
            }
        } else if (trackIndex == minusAnim) {
            // Minus never takes count below 0; at 0 only the error sound plays.
            if (count != 0) {
                SoundManager.playSoundBasic(157, false);
                count--;
            } else {
                SoundManager.playSoundBasic(152, false);
            }
        } else if (trackIndex == confirmAnim) {
            // Confirm with count 0 has a total of 0, so nothing is exchanged and only the error
            // sound plays.
            if (getTotalCost() != 0) {
                applyExchange();
            } else {
                SoundManager.playSoundBasic(152, false);
            }
        } else if (trackIndex == cancelAnim) {
            // Cancel only starts the out animation; the screen switch waits for that animation's
            // completion below.
            animation.setAnimation(panelOutAnim, 1);
        } else if (trackIndex == panelOutAnim) {
            parentScreen.switchToBaseScreen();
        }
    }

    @Override
    public void deallocate() {
        // background acts as the loaded flag, so a second call finds it null and does nothing;
        // load must run again before update or paintOnGUI.
        if (background != null) {
            background.dispose();
            animation.dispose();
            animation = null;
            skeleton = null;
            background = null;
            font.dispose();
            font = null;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 point) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        // draw the transparent background
        Bitmap.drawStretched(spriteBatch, background, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);

        // draw the skeleton
        SpineSkeleton.drawSkeleton(spriteBatch, animation.skeleton);

        // draw the fonts
        font.drawString(" " + count, spriteBatch, leftBone.getWorldX() - font.getStringWidth("" + count) / 2, leftBone.getWorldY() - font.getLineHeight() / 2);
        // The count above is centered on leftBone by subtracting half its width; the total is
        // centered on centerBone's x.
        font.drawString(" " + getTotalCost(), spriteBatch, centerBone.getWorldX() - font.getStringWidth("" + getTotalCost()) / 2, leftBone.getWorldY() - font.getLineHeight() / 2);
        // Remaining currency 0 is right-aligned at rightBone by subtracting the full width;
        // balance 10 with count 3 shows 7.
        font.drawString(" " + (int) (Wallet.getBalance(0) - count), spriteBatch, rightBone.getWorldX() - font.getStringWidth(" " + (int) (Wallet.getBalance(0) - count)), rightBone.getWorldY() - font.getLineHeight() / 2);
        // Resulting currency 1 balance, left-aligned at totalBone; balance 100 with a total of 750
        // shows 850.
        font.drawString(" " + (int) (Wallet.getBalance(1) + getTotalCost()), spriteBatch, totalBone.getWorldX(), totalBone.getWorldY() - font.getLineHeight() / 2);
        // Width and line height are multiplied by textScale before halving, so the scaled label
        // stays centered on labelBone.
        font.drawScaled(spriteBatch, message, labelBone.getWorldX() - textScale * font.getStringWidth(message) / 2, labelBone.getWorldY() - textScale * font.getLineHeight() / 2, textScale);

        skeleton.draw(spriteBatch, Vec3.ZERO);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {
        // The skeleton is re-centered on the screen every frame before the animation advances, so
        // the panel follows the current screen size.
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        animation.update();
        if (skeleton != null) {
            skeleton.update();
        }
    }
}
