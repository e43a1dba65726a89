/*
 * Shows a loot crate as a Spine skeleton, plays its idle animation, and runs an opening sequence
 * when the crate is tapped or picked with a controller. loadAssets builds the skeleton, a hit
 * collider and a Selector over the collider's bounding boxes, and picks the three animation ids
 * for the rarity of the crate held by the calling CrateScreen. A hit on the crate switches from
 * the idle animation to the one stored in finalAnimation, and when that track completes
 * onAnimationComplete plays the one in openAnimation. Animation events pass the effect bone's
 * world position to the CrateScreen, and dispose releases that screen along with the skeleton and
 * collider.
 */
package app.screens3;

import app.currency.Selector;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.shop.CrateScreen;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import animation.entity.SkeletonAsset;
import collision.SkeletonCollider;

public class CrateOpenScreen extends Screen{
    public SpineSkeleton crateView;
    public CrateScreen shopScreen;
    public SkeletonCollider overlay;
    public boolean isOpening;
    public String hintText;
    public float hintWidth;
    public float hintScale;
    /**
     * Static, so all instances share these three ids; applyRarity overwrites them each time assets
     * load, and handleTap and onAnimationComplete compare track ids against them.
     */
    public static int idleAnimation;
    public static int finalAnimation;
    public static int openAnimation;
    public CrateOpenScreen(final int id, final BaseScreen callbackScreen) {
        super(id, callbackScreen);
        // The cast ties this screen to a CrateScreen caller: any other BaseScreen type throws
        // ClassCastException here, and later code reads that screen's crate and font and calls its
        // effect and release methods.
        shopScreen = (CrateScreen)callbackScreen;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName){
        // Plays the open effect at the "effect" bone's coordinates; effectBone is only set in
        // loadAssets and cleared in dispose.
        shopScreen.playOpenVfx(effectBone.getWorldX(), effectBone.getWorldY());
    }
    public Bone effectBone;

    // picks the idle, opening and opened animations for the crate's rarity
    public final void applyRarity(LootCrate.CrateRarity rarity) {
        // Switching on a null rarity throws NullPointerException, and a value with no case here
        // leaves the three statics as an earlier call set them.
        switch (rarity){
            case Common:
                idleAnimation = AnimationNames.CrateAnimations.commonIdle;
                finalAnimation = AnimationNames.CrateAnimations.commonOpening;
                openAnimation = AnimationNames.CrateAnimations.commonOpened;
                break;
            case Rare:
                idleAnimation = AnimationNames.CrateAnimations.rareIdle;
                finalAnimation = AnimationNames.CrateAnimations.rareOpening;
                openAnimation = AnimationNames.CrateAnimations.rareOpened;
                break;
            case Legendary:
                idleAnimation = AnimationNames.CrateAnimations.legendaryIdle;
                finalAnimation = AnimationNames.CrateAnimations.legendaryOpening;
                openAnimation = AnimationNames.CrateAnimations.legendaryOpened;
                break;
        }
    }

    public boolean disposed = false;
    @Override
    public void dispose() {
        // The flag is set for the duration of the release and cleared again at the end, so it only
        // stops a nested call made while this method is still running.
        if (disposed) {
            return;
        }
        disposed = true;

        // The calling CrateScreen is released together with this screen, and each reference is
        // nulled after release so later code sees null instead of a released object.
        if (shopScreen != null) {
            shopScreen.releaseResources();
        }
        shopScreen = null;

        if (crateView != null) {
            crateView.dispose();
        }
        crateView = null;

        if (overlay != null) {
            overlay.dispose();
        }
        overlay = null;
        effectBone = null;

        super.dispose();
        disposed = false;
    }

    @Override
    public void onAnimationComplete(int trackIndex){
        super.onAnimationComplete(trackIndex);
        // Track ids are compared with the rarity's opening animation; once that one finishes, the
        // opened animation is started without looping.
        if (trackIndex == finalAnimation) {
            crateView.setAnimationLooped(openAnimation, false);
        }
    }

    public static void resetRarity(){
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadAssets() {
        isOpening = false;
        // The skeleton is centred horizontally and placed 50 units above the vertical centre, e.g.
        // at (640, 410) on a 1280x720 screen.
        crateView = new SpineSkeleton(this, new SkeletonAsset("Images/GUI/lootCrates", 0.5f));
        crateView.skeleton.setX(GameManager.screenWidth/2);
        crateView.skeleton.setY(GameManager.screenHeight/2 + 50);
        // The bone is looked up before any animation runs, because onAnimationEvent reads
        // effectBone on every event.
        effectBone = crateView.skeleton.findBone("effect");
        // applyRarity must run before the idle animation starts, since idleAnimation is only set
        // there.
        applyRarity(shopScreen.crate.crateRarity);
        crateView.setAnimationLooped(idleAnimation, true);
        // The collider wraps the positioned skeleton; handleTap asks it which attachment lies
        // under a point, and the Selector takes its bounding boxes as selectable targets.
        overlay = new SkeletonCollider(crateView.skeleton);
        hintScale = 2;
        hintText = "Touch To Open";
        if (GameGDX.controllerConnected){
            hintText = "Press To Open";
        }
        hintText = "Press To Open";
        // The measured width is scaled by hintScale so drawOverlay can centre the hint, e.g. a
        // string 150 wide at scale 2 gives 300.
        hintWidth = shopScreen.font.measureWidth(hintText)*hintScale;
        transition = new Selector();
        transition.addBoundingBoxes(overlay, true);
    }


    @Override
    public void onKeyDown(int keyCode) {
        // The Selector sees the key first so its selection reflects the press; key 118 then
        // forwards the selected item's coordinates as pointer id 0.
        if(transition != null) {
            transition.onButtonDown(keyCode);
            if (keyCode == 118 && transition.getSelected() != null) {
                onPointerUp(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        if(transition != null) {
            transition.onButtonUp(keyCode);
            // On release, key 118 sends the same position as a pointer release, and that release is
            // what opens the crate.
            if (keyCode == 118 && transition.getSelected() != null) {
                onPointerDrag(0, (int) transition.getSelected().getSelectX(), (int) transition.getSelected().getSelectY());
            }
        }
    }

    @Override
    public void onAnimationStop(int trackIndex, int loopCount) {
        if(transition != null){
            transition.onTap(trackIndex, loopCount);
        }

    }

    @Override
    public void onLeave() {

    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The skeleton is drawn first and the collider over it; the hint and the selection
        // highlight come last so they sit on top.
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, crateView.skeleton);
        overlay.draw(polygonSpriteBatch, Vec3.ZERO);
        if(!isOpening){
            // The hint sits at 84% of screen height less half a line, e.g. 720 * 0.84 - 40 / 2 =
            // 584.8 for a 40-unit line, and is centred horizontally using hintWidth, e.g. 640 -
            // 150 = 490 for a width of 300 on a 1280 screen.
            float offY = GameManager.screenHeight * 0.84f - shopScreen.font.lineHeight / 2;
            shopScreen.font.drawTinted(hintText,polygonSpriteBatch,GameManager.screenWidth/2 - hintWidth/2,offY,255, 255, 255, 255, hintScale);
        }
        if(transition != null) {
            transition.paintSelection(polygonSpriteBatch);
        }
    }


    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
        // Taps are ignored while isOpening is true; loadAssets resets it to false.
        if( !isOpening){
            handleTap(x, y);
        }
    }

    public void handleTap(int x, int y) {
        // Any attachment name other than the empty string counts as a hit; the opening animation
        // starts only while the idle one is current, so further hits during the opening change
        // nothing.
        String attachmentName = overlay.getAttachmentAt(x, y);
        if(!"".equals(attachmentName)){
            if(crateView.animationId == idleAnimation){
                 crateView.setAnimationLooped(finalAnimation,false);
            }
        }
    }

    @Override
    public void onEnter() {
        // Per-frame update: the Selector first, then the skeleton animation, and the collider
        // position is refreshed after the skeleton has advanced.
        if(transition != null) {
            transition.update();
        }
        crateView.update();
        overlay.updatePosition();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int commandId, int animationId, String[] parameters) {

    }
}
