/*
 * Drives a level-select button from a Spine skeleton: the skeleton supplies the drawing, a
 * collider built from it supplies the hit box, and animation completion callbacks move the button
 * between idle, cycle, pressing and unlocking phases. Animation names are hashed once into
 * animIds, and completion indices are compared against those hashes. A successful hit test starts
 * the press animation; when it finishes, the listener's rejects is called and the button returns
 * to cycling, while finishing the unlock animation calls accepts. update advances the skeleton
 * after an optional start delay and can copy scale, rotation and colour from a bound bone.
 */
package com.taltavik.gamemanager;

import animation.entity.SkeletonAsset;
import app.common.PlatformService2;
import app.common.Selector;
import app.common.SkeletonListener;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class LevelSelectButton extends GameSprite implements SkeletonListener
{
    private static final int ANIM_STATE_IDLE = 0;
    private static final int ANIM_STATE_CYCLE = 1;
    private static final int ANIM_STATE_PRESSING = 2;
    private static final int ANIM_STATE_UNLOCKING = 3;
    /**
     * Sentinel for a missing animation name; playing it resets the bones to the setup pose, and
     * update stops advancing the skeleton while it is the last played id.
     */
    private static final int ANIM_NONE = -999;

    public SpineSkeleton scene;
    public SkeletonCollider collider;
    public String label;
    public int[] animIds;
    public int phase;
    public int lastAnimId;
    /**
     * Milliseconds to wait before the button updates or draws; update subtracts one 60 fps frame
     * per call.
     */
    public float delayRemaining = 0.0f;
    public Bone bone;
    /**
     * Bit set read in update: 0x04 copies scale, 0x08 copies rotation and 0x10 copies colour from
     * bone; other bits are ignored.
     */
    public short flags = 0;

    public int displayNumber;
    public Bone levelNumberBone;
    public boolean disposing = false;

    public LevelSelectButton(int id){
        super(id);
    }

    /**
     * Builds a fresh skeleton from the asset and shares initialize with the scene-based setup.
     */
    public static LevelSelectButton create(int objectId, SkeletonAsset asset, float x, float y, String[] animationNames, Selector listener)
    {
        LevelSelectButton self = new LevelSelectButton(objectId);
        SpineSkeleton scene = new SpineSkeleton(null, asset);
        initialize(scene, (int) x, (int) y, animationNames, listener, self);
        return self;
    }

    /**
     * Takes the same steps as initialize on an existing scene, except that visible is never set,
     * so isHidden reports true for buttons made here.
     */
    public static  LevelSelectButton createWithScene(int id,  SpineSkeleton scene,  float x, float y,  String[] anims,  Selector listener) {
        LevelSelectButton o = new LevelSelectButton(id);
        o.scene = scene;
        o.collider = new SkeletonCollider(scene.skeleton);
        o.scene.update();
        o.collider.updatePosition();
        scene.assignEntity(o);
        o.parseAnimIds(anims);
        o.setPhase(0);
        o.listener = listener;
        o.setPosition((int) x, (int) y);
        o.update();
        o.levelNumberBone = scene.skeleton.findBone("levelNumber");
        return o;
    }

    public static void initialize(SpineSkeleton scene, int x, int y, String[] animations, Selector listener, LevelSelectButton self)
    {
        self.scene = scene;
        self.collider = new SkeletonCollider(scene.skeleton);
        // The skeleton is posed before the collider reads it, and the collider must exist before
        // setPosition, which updates it.
        self.scene.update();
        self.collider.updatePosition();
        self.visible = true;

        // Registers this button for the completion callbacks that drive the phase changes.
        scene.assignEntity(self);

        // animIds must be filled before setPhase reads them.
        self.parseAnimIds(animations);

        self.setPhase(ANIM_STATE_IDLE);

        self.listener = listener;
        self.setPosition(x, y);
        self.update();
        self.levelNumberBone = scene.skeleton.findBone("levelNumber");
    }


    /**
     * Records the id even for ANIM_NONE; update checks that value to decide whether to advance the
     * skeleton.
     */
    private void playAnimation(int i, boolean loop)
    {
        if (i == ANIM_NONE)
        {
            scene.skeleton.setBonesToSetupPose();
        } else
        {
            scene.setAnimationLooped(i, loop);
        }

        lastAnimId = i;
    }

    @Override
    public float getX()
    {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }


    @Override
    public void draw(PolygonSpriteBatch g)
    {

        if(delayRemaining>0)
            return;

        SpineSkeleton.drawSkeleton(g, scene.skeleton);
        collider.draw(g, Vec3.ZERO);
        // The label starts at the left bound, at the centre y.
        if (label != null){
            Bitmap.drawString(g, label, left, getY());
        }
    }

    @Override
    public void drawDebugBounds( PolygonSpriteBatch g) {

    }

    @Override
    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;

        scene.skeleton.setPosition(x, y);
        collider.updatePosition();
        // Bounds come from the collider's extents after the skeleton moves, truncated to whole
        // pixels, rather than from frame size and scale.
        left = (int) collider.getMinX();
        right = (int) collider.getMaxX();
        top = (int) collider.getMinY();
        bottom = (int) collider.getMaxY();
    }

    @Override
    public void setScale(float scale)
    {
        // Scales the root bone only; the scale field is untouched and the bounds change only on
        // the next setPosition.
        scene.skeleton.getRootBone().setScale(scale, scale);
    }

    @Override
    public void nextFrame() {
        // Frames come from the Spine animation advanced in update, so there is nothing to step
        // here.
        return;
    }

    @Override
    public void update()
    {
        // The update that finds the delay still positive does nothing else: a delay of 50 is cut
        // to 33.33, 16.67 and 0.0002 and then goes negative on the fourth call, so the fifth call
        // runs normally.
        if(delayRemaining>0){
            delayRemaining -= 16.6666f;
            return;
        }

        // Follow the bound bone according to the flag bits
        if (flags != 0 && bone != null){

            if ((flags & 0x04) != 0){
                scene.skeleton.getRootBone().setScale(bone.getScaleX(),bone.getScaleY());
            }

            if ((flags & 0x08) != 0){
                scene.skeleton.getRootBone().setRotation(bone.getRotation());
            }

            if ((flags & 0x10) != 0){ scene.skeleton.setColor(bone.getSkeleton().getColor());
            }
        }

        // With no animation playing, the skeleton and collider stay frozen in the setup pose.
        if (lastAnimId != ANIM_NONE){
            scene.update();
            collider.updatePosition();
        }
    }

    /**
     * Drops the references without disposing them; draw, update, setPosition and containsPoint
     * dereference both, so they must not be called afterwards.
     */
    public void clearReferences()
    {
        collider = null;
        scene = null;
    }

    public final void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, FontRenderer font, float scale, int r, int g1, int b)
    {
        // The horizontal offset divides the measured width by 1.7 rather than 2, so a 34-wide
        // string at scale 2 starts 40 left of x; the vertical offset is half the line height.
        font.drawTinted(text, g, x - ((font.measureWidth(text)/1.7f) * scale), y - ((font.getLineHeight() / 2.0f) * scale), r, g1, b, 255, scale);
    }

    public void onComplete()
    {

    }

    public void drawWithLabel(PolygonSpriteBatch g, FontRenderer levelNumberFontHolder)
    {

        if(delayRemaining>0)
            return;

        SpineSkeleton.drawSkeleton(g, scene.skeleton);
        collider.draw(g, Vec3.ZERO);
        if (label != null){
            Bitmap.drawString(g, label, left, getY());
        }

        // Numbers appear only up to the last unlocked level: with 7 unlocked, buttons 1 to 4, 6
        // and 7 show numbers, while 5 and 8 onward do not.
        if (levelNumberBone != null && displayNumber <= LevelManager.getLastLevelUnlocked())
        {
            // Multiples of five get no number drawn
            if (displayNumber % 5 != 0) {
                drawCenteredText(
                        g, Integer.toString(displayNumber),
                        levelNumberBone.getWorldX(),
                        levelNumberBone.getWorldY(),
                        levelNumberFontHolder , 2.0f, 255, 255, 255
                );
            }
        }
    }

    /**
     * Expects at least four names in idle, cycle, press, unlock order; each null name becomes
     * ANIM_NONE. The result is also stored in animIds.
     */
    public int[] parseAnimIds(String[] anims) {
        String s = anims[0];
        int unlockId = ANIM_NONE;
        int idleId;
        if (s != null) {
            idleId = PlatformService2.hashString(s);
        } else {
            idleId = ANIM_NONE;
        }

        s = anims[1];
        int cycleId;
        if (s != null) {
            cycleId = PlatformService2.hashString(s);
        } else {
            cycleId = ANIM_NONE;
        }

        s = anims[2];
        int pressId;
        if (s != null) {
            pressId = PlatformService2.hashString(s);
        } else {
            pressId = ANIM_NONE;
        }
        s = anims[3];
        if (s != null) {
            unlockId = PlatformService2.hashString(s);
        }

        return animIds = new int[]{idleId, cycleId, pressId, unlockId} ;
    }

    public void setPhase(int phaseId)
    {
        this.phase = phaseId;

        // Phases outside 0 to 3 are stored but play nothing, and only the cycle phase loops.
        switch(phaseId){
            case 0:
                playAnimation(animIds[0], false);
                break;
            case 1:
                playAnimation(animIds[1], true);
                break;
            default:
                if (phaseId != ANIM_STATE_PRESSING){
                    if (phaseId == ANIM_STATE_UNLOCKING){
                        playAnimation(animIds[3], false);
                    }
                }else{
                    playAnimation(animIds[2], false);
                }
                break;
        }

    }

    /**
     * Idle completion starts cycling and cycle completion is ignored. Press completion reports
     * rejects and returns to cycling, while unlock completion reports accepts and leaves the phase
     * alone. Checks run in that order, so if two entries share a hash the earlier one wins.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationIndex){
        if (animationIndex == this.animIds[0]){
            setPhase(ANIM_STATE_CYCLE);
        } else {
            int idx =  this.animIds[1];//animAssignedToCycle
            if (animationIndex != idx) {
                if (animationIndex == this.animIds[ANIM_STATE_PRESSING]){
                    if (this.listener != null){
                        listener.rejects(this);
                    }
                    setPhase(ANIM_STATE_CYCLE);
                    onComplete();

                } else{
                    if (animationIndex == this.animIds[ANIM_STATE_UNLOCKING]) {
                        if(this.listener != null){
                            listener.accepts(this);
                        }
                    }
                }

            }
        }
    }
    @Override
    public void animationInterruptedOfSkeleton(int animationIndex, int nextAnimationIndex){

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float triggerWhen, String eventStringName)
    {

    }

    /**
     * Releases the skeleton and collider, then the base frames. This class's own disposing flag,
     * which hides GameSprite's, keeps the base class guard independent of this one.
     */
    @Override
    public void dispose2(){
        if (disposing) return;

        disposing = true;
        {
            SpineSkeleton scene = this.scene;
            if (scene != null) {
                scene.dispose();
            }

            this.scene = null;
            if (this.collider != null) {
                this.collider.dispose();
            }

            this.collider = null;
            this.bone = null;
            this.animIds = null;
            // The base call runs last, after the skeleton and collider are released; none of this
            // class's factories set frames, so the base call then only clears the listener.
            super.dispose2();
        }

        this.disposing = false;

    }

    @Override
    public boolean containsPoint(int x, int y) {
        // Hit testing has side effects and ignores visible: a hit switches to the press animation
        // and calls GameController.showSaveMeAd, so using this as a hover check would start a
        // press.
        boolean contains = this.collider.containsPoint(x, y);
        if (contains) {
            this.setPhase(LevelSelectButton.ANIM_STATE_PRESSING);
            GameController.showSaveMeAd();
        }
        return contains;
    }

    @Override
    public int getId() { return objectId; }


}
