/*
 * Wraps a Spine skeleton as a level entity whose bounds, visibility and drawing follow map
 * attributes. The constructor builds the skeleton wrapper from a SkeletonAsset, sizes the bounds
 * from the posed animation, builds a SkeletonCollider over the same skeleton, and reads hide
 * conditions, animation mixing, facing and visibility. Each active update follows the parent bone
 * if one is set, copies the position into pivotPosition, and shifts the skeleton by a parallax
 * offset measured from the camera centre. When autoUpdate is on, it then pushes flip, scale and
 * rotation into the root bone and advances the skeleton. Cinematic and switch events toggle the
 * visible and active flags or change the playing animation.
 */
package animation.entity;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.SpineSkeleton;
import cinematic.Cinematic;
import collision.SkeletonCollider;
import app.camera.CameraManager;
import app.common.PlatformService2;
import app.debug.GameLog;

public class AnimatedEntity extends GameEntity {
    /**
     * Scratch vectors shared by every instance; updateObjectBounds has skeleton.getBounds write
     * into them and reads them straight back, so their contents only mean something right after
     * that call.
     */
    public static Vector2 boundsOffset = new Vector2(), boundsSize = new Vector2();
    /**
     * Sign of the map x scale; -1 makes removeFromMenu and updateBeforeCinematicTimeLineUpdate
     * flip the skeleton horizontally, while the stored scale itself is kept positive.
     */
    public int animationDirection;
    /**
     * When true, setDeltaTime drops the incoming delta instead of passing it to the superclass.
     */
    public boolean ignoreDeltaTime;
    public int updateCount = 0;
    /**
     * Set in initBounds to -z/1000 when the map depth |z| exceeds 20, else 0; for example z = 200
     * gives -0.2, so the entity is shifted by a fifth of the camera-to-pivot distance in the
     * opposite direction.
     */
    public float parallaxFactor;
    /**
     * The asset handed to createAnimation; it is disposed with the entity in _deallocateClass.
     */
    public SkeletonAsset bone;
    public SkeletonCollider deformer;
    public float boundsWidth;
    public float boundsHeight;
    public boolean rotateWithParent;
    public boolean ignoreParentScale;
    /**
     * Pieces of the hideCondition attribute split on "|", left null when the attribute is absent.
     */
    public String[] hideConditions;
    public boolean lockX;
    public boolean lockY;
    /**
     * Copy of position refreshed in each active update; the parallax shifts in update,
     * areObjectBoundsInsideRect and shouldUpdateObject are measured from it.
     */
    public Vec3 pivotPosition;
    /**
     * Re-entry guard for _deallocateClass, held true only while the release runs.
     */
    public boolean deallocating = false;
    public boolean paused;
    /** Off when something else (such as ShopScroller) updates the skeleton. */
    public boolean autoUpdate = true;
    /**
     * Unscaled-by-depth edges from initBounds, i.e. the edges before the depth widening is applied
     * to left, right, top and bottom.
     */
    public float initialLeft;
    public float initialRight;
    public float initialTop;
    public float initialBottom;
    /**
     * Read from the frameRate attribute, 1 when the attribute is missing; a non-numeric value
     * throws NumberFormatException in initBounds.
     */
    public int frameRate;
    /**
     * paint needs both active and visible; update returns at once when active is false.
     */
    public boolean active;
    public boolean visible;


    public AnimatedEntity(SkeletonAsset asset, EntityMapInfo mapInfo) {
        super(mapInfo);

        // Fixed identifier set for this class; PathAnimatedEntity overwrites it with its own.
        ID = 99913;
        pivotPosition = new Vec3(position);
        // Must come first: initBounds and createDeformer both reach the skeleton that this call
        // creates.
        createAnimation(asset);
        initBounds(asset, mapInfo);
        createDeformer();

        String str = mapInfo.attributes.get("hideCondition");
        if (str != null) {
            hideConditions = GeometryUtil.splitString(str, "|");
        }


        if (mapInfo.attributes.containsKey("mixing"))
            applyMixing(mapInfo.attributes.get("mixing"));
        // A negative map x scale yields -1, which later flips the skeleton; initBounds already
        // stored the absolute scale, so size and facing are kept apart.
        animationDirection = GeometryUtil.sign(mapInfo.scale[0]);
        // Runs after initBounds, so it overrides the visible value that initBounds took from
        // "activate"; an entity with activate=false still ends up visible but is not drawn, since
        // paint also needs active.
        visible = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("visible", "true"));

        ignoreDeltaTime = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("ignoreDeltaTime", "false"));
    }

    /**
     * Gives every ordered pair of the skeleton's animations the same mix time, including each
     * animation with itself; 3 animations give 9 mixAnimations calls.
     */
    private void applyMixTimes(String mixTime) {
        float time = Float.parseFloat(mixTime);
        Array<Animation> animations = animation.platformObject.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation animation1 = animations.get(i);
            for (int i2 = 0; i2 < animations.size; i2++) {
                Animation animation2 = animations.get(i2);

                animation.platformObject.mixAnimations(animation1, animation2, time);
            }
        }
    }

    /**
     * Reads items separated by "|": "a,b,t" sets the mix from animation a to b to t seconds, and
     * "all,t" sets t for every pair through applyMixTimes. Any other shape logs an error and moves
     * to the next item; a time that is not a number throws NumberFormatException.
     */
    private void applyMixing(String mixing) {
        // The pipe is escaped because split takes a regular expression in which a bare "|" means
        // alternation.
        String[] mixes = mixing.split("\\|");

        for (int i = 0; i < mixes.length; i++)
        {
            String [] mixItem = mixes[i].split(",");

            if (mixItem.length == 3)
            {
                // Mix item have an animation 1 , animation 2, time
                animation.platformObject.mixAnimationsByName(mixItem[0], mixItem[1], Float.parseFloat(mixItem[2]));
            }
            else
            {
                // Its all mix for this skeleton
                if (mixItem.length == 2 && mixItem[0].equals("all")) {
                    applyMixTimes(mixItem[1]);
                    // Returning here ends the loop, so items written after an "all" entry are not
                    // read.
                    return;
                }
                GameLog.logError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Passes null for the asset; setAnimationFromProperties only reads the map info, so this
     * restarts the animToSet animation, which a "defaultAnim" switch event may have changed.
     */
    public void activate() {
        visible = true;
        active = true;
        setAnimationFromProperties(null, entityMapInfo);
    }

    public void createDeformer() {
        // Built over the skeleton of the current animation, so it must follow createAnimation;
        // removeFromMenu and PathAnimatedEntity call updatePosition on it for GUI entities.
        deformer = new SkeletonCollider(animation.platformObject.skeleton);
    }

    public void deactivate() {
        visible = false;
        active = false;
    }

    /**
     * An exception from building the wrapper is printed and swallowed, and animation then keeps
     * the value it had before this call.
     */
    public void createAnimation(SkeletonAsset anim) {
        bone = anim;
        try {
            animation = new BoneBoundEntity(this, new SpineSkeleton(this, anim));
            animation.platformObject.skeletonPath = anim.skeletonPath;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawAnimation(PolygonSpriteBatch e, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(e, animation.platformObject.skeleton, point);
        if (tintColor != null)
            animation.platformObject.skeleton.setColor(tintColor);
    }

    public final void initBounds(SkeletonAsset anim, EntityMapInfo eInfo) {
        // Stores only the magnitude of the map scale; facing comes from animationDirection
        // instead.
        setScale(Math.abs(eInfo.scale[0]), Math.abs(eInfo.scale[1]));


        lockX = eInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = eInfo.attributes.getOrDefault("lockY", "false").equals("true");

        rotateWithParent = !Boolean.parseBoolean(eInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));

        // The animation must be set and its transform updated before dismiss, because dismiss
        // reads the animation's width and height into boundsWidth and boundsHeight.
        setAnimationFromProperties(anim, eInfo);

        // Set the additive flag
        updateAdditiveFlag();

        dismiss();

        // Centres the bounds on the map position using the scaled size; for x = 100, boundsWidth =
        // 50 and scale x = -2, left = 100 - 25 * 2 = 50 and right = 150.
        left = initialLeft = eInfo.position[0] - (boundsWidth / 2f) * Math.abs(eInfo.scale[0]);
        right = initialRight = eInfo.position[0] + (boundsWidth / 2f) * Math.abs(eInfo.scale[0]);
        top = initialTop = eInfo.position[1] - (boundsHeight / 2f) * Math.abs(eInfo.scale[1]);
        bottom = initialBottom = eInfo.position[1] + (boundsHeight / 2f) * Math.abs(eInfo.scale[1]);


        // The moveWithPlayer value replaces the depth in both the map info and position, so the
        // widening and parallax below use it rather than the placed depth.
        if (eInfo.attributes.containsKey("moveWithPlayer")) {
            eInfo.position[2] = Float.parseFloat(eInfo.attributes.get("moveWithPlayer"));
            position.coordZ = eInfo.position[2];
        }

        ignoreParentScale = Boolean.parseBoolean(eInfo.attributes.getOrDefault("ignoreParentBoneScale", "false"));

        if (eInfo.attributes.containsKey("frameRate")) {
            frameRate = Integer.parseInt(eInfo.attributes.get("frameRate"));
        } else {
            frameRate = 1;
        }

        // Widen the bounds of entities placed in depth
        if (Math.abs(eInfo.position[2]) <= 1000.0f) {
            // Each edge moves out by |z| / (1000 - |z|) times half of (2.2 screen sizes plus the
            // scaled bound size); with z = 500, screenWidth 800, width 50 and scale 2 that is 1 *
            // (1760 + 100) / 2 = 930. At z = 0 nothing changes, and at |z| = 1000 the divisor is
            // zero, so float division makes the edges infinite.
            left -= (Math.abs(eInfo.position[2]) / (1000.0f - Math.abs(eInfo.position[2]))) * (GameManager.screenWidth * 2.2f + boundsWidth * getScaleX()) / 2.0f;
            right += (Math.abs(eInfo.position[2]) / (1000.0f - Math.abs(eInfo.position[2]))) * (GameManager.screenWidth * 2.2f + boundsWidth * getScaleX()) / 2.0f;
            top -= (Math.abs(eInfo.position[2]) / (1000.0f - Math.abs(eInfo.position[2]))) * (GameManager.screenHeight * 2.2f + boundsHeight * getScaleY()) / 2.0f;
            bottom += (Math.abs(eInfo.position[2]) / (1000.0f - Math.abs(eInfo.position[2]))) * (GameManager.screenHeight * 2.2f + boundsHeight * getScaleY()) / 2.0f;
        }

        // Depths of 20 or less get no parallax, so entities near the play plane move with the
        // world.
        if (Math.abs(eInfo.position[2]) > 20)
            parallaxFactor = -eInfo.position[2] / 1000.0f;
        else
            parallaxFactor = 0.0f;


        // Both flags come from the same attribute here; the constructor later replaces visible
        // with the "visible" attribute.
        active = visible = eInfo.attributes.getOrDefault("activate", "true").equals("true");

    }


    /**
     * Places the skeleton at the pivot plus the parallax shift computed in update; the shift is
     * not stored in position.
     */
    public void setAnimationOffset(float x, float y, float xOffset, float yOffset) {
        animation.platformObject.skeleton.setX(x + xOffset);
        animation.platformObject.skeleton.setY(y + yOffset);
    }

    @Override
    public void _deallocateClass() {
        // Each field is nulled after release, so a second call after this one finishes skips the
        // members already freed.
        if (deallocating) return;
        deallocating = true;
        if (animation != null) animation.release();
        animation = null;
        if (bone != null) bone.dispose();
        bone = null;
        if (pivotPosition != null) pivotPosition.dispose();
        pivotPosition = null;
        if (deformer != null) deformer.dispose();
        deformer = null;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Sets isAdditiveAnim on the first slot whose blend mode is additive; it never sets the flag
     * back to false.
     */
    public void updateAdditiveFlag() {
        Array<Slot> slots = animation.platformObject.skeleton.getSlots();

        for (int i = 0; i < slots.size; i++) {
            Slot s = slots.get(i);

            if (s.getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect r1) {

        // The shift is the distance from the pivot to the rectangle centre times parallaxFactor,
        // or zero on a locked axis; with factor -0.2, centre x 1000 and pivot x 500 the edges move
        // by -100.
        float deltaXWithParallax = (r1.getCenterX() - pivotPosition.coordX) * (lockX ? 0.0f : parallaxFactor);
        float deltaYWithParallax = (r1.getCenterY() - pivotPosition.coordY) * (lockY ? 0.0f : parallaxFactor);

        // GUI entities always count as inside; others need a strict overlap on both axes after the
        // parallax shift, so touching edges do not count.
        return this.isGUIEntity ||
                (((left + deltaXWithParallax) < r1.right) &&
                        ((right + deltaXWithParallax) > r1.left)) &&
                ((top + deltaYWithParallax) < r1.bottom
                        &&
                        (bottom + deltaYWithParallax) > r1.top);

    }

    public void setAnimationFromProperties(SkeletonAsset anim, EntityMapInfo eInfo) {
        // A missing or empty animToSet falls back to "default".
        String animationToSet = eInfo.attributes.getOrDefault("animToSet", "default");
        if (animationToSet.equals("")) animationToSet = "default";

        try {
            // An unknown name throws IllegalArgumentException, which moves on to "default"; if
            // that is also missing, the current animation is left as it was. updateTransform poses
            // the skeleton at once, so sizes read afterwards match the new animation.
            animation.setAnimation(PlatformService2.hashString(animationToSet), false, -1);
            animation.updateTransform();
        } catch (IllegalArgumentException e)
        { // set default animation, if the animation is not found.
            try {
                animation.setAnimation(PlatformService2.hashString("default"), false, -1);
                animation.updateTransform();
            } catch (IllegalArgumentException e2) // if default is not found, do nothing
            {}
        }
    }

    /**
     * Copies the current animation size into the bounds used by initBounds and shouldUpdateObject.
     */
    public void dismiss() {
        boundsWidth = animation.getWidth();
        boundsHeight = animation.getHeight();
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Pushes facing, scale and rotation into the root bone before advancing the skeleton, so the
     * advance poses with this frame's transform, then moves the bounds to the entity position.
     */
    public void removeFromMenu() {
        animation.platformObject.skeleton.setFlipX(this.animationDirection == -1);
        animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        animation.platformObject.skeleton.getRootBone().setRotation(rotation);

        animation.platformObject.update();

        animation.translateBounds(position.coordX, position.coordY);

        // Deformed parts of the animation are based on the coordinates, we need to rebind
        if (isGUIEntity) {
            if (deformer != null) {
                deformer.updatePosition();
            }
        }
    }


    @Override
    public float getBottomWithParallax() {
        // Unlike the visibility tests, these getters measure parallax from the level update
        // rectangle centre to position rather than to pivotPosition.
        return bottom + (LevelManager.updateRect.getCenterY() - position.coordY) * (lockY ? 0.0f : parallaxFactor);
    }

    @Override
    public float getLeftWithParallax() {
        return left + (LevelManager.updateRect.getCenterX() - position.coordX) * (lockX ? 0.0f : parallaxFactor);
    }

    @Override
    public float getRightWithParallax() {
        return right + (LevelManager.updateRect.getCenterX() - position.coordX) * (lockX ? 0.0f : parallaxFactor);
    }

    @Override
    public float getTopWithParallax() {
        return top + (LevelManager.updateRect.getCenterY() - position.coordY) * (lockY ? 0.0f : parallaxFactor);
    }

    /**
     * Strict overlap between the path's extent and the box, with the box's top edge as the smaller
     * y and its bottom edge as the larger.
     */
    public boolean isPathInMap(ScalableRect box) {

        return pathWay.minX < box.getLeftEdge() + box.getScaledWidth() &&
                pathWay.maxX > box.getLeftEdge() &&
                pathWay.minY < box.getBottomEdge() &&
                pathWay.maxY > box.getTopEdge();
    }

    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
        super.onCinematicEvent(event, args, cinematic);

        // The "visible" event is matched case-sensitively and needs at least two arguments,
        // reading the flag from args[1].
        if ("visible".equals(event))
            this.visible = Boolean.parseBoolean(args[1]);

        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float oldState) {

        // The value passed as oldState is used as the target state: exactly 1.0 means true, any
        // other value means false.
        boolean newState = (oldState == 1.0f) ? true : false;

        if (eventName.equalsIgnoreCase("visible") == true) {

            visible = newState;
        }

        if (eventName.equalsIgnoreCase("remove") == true) {

            setRemove(newState);
        } else if (eventName.equalsIgnoreCase("activate"))
        {
            // For "activate" only exactly 1.0 or 0.0 acts; any other value leaves the entity as it
            // is.
            if (oldState == 1.0f)
                activate();
            else if (oldState == 0.0f)
                deactivate();
        }

    }

    @Override
    public void paint(PolygonSpriteBatch e, Vec3 point) {
        if (visible == true && hide == false && active) {
            // A paused entity keeps its state but is not drawn.
            if (paused) return;
            drawAnimation(e, point);
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setCinematicUpdateType(EntityMapInfo eInfo) {
        // No attribute means animation and collision updates; an unrecognised value leaves the
        // current type unchanged.
        String param = eInfo.attributes.getOrDefault("cinematicUpdateType", null);

        if (param == null) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (param.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (param.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    @Override
    public void setDeltaTime(float dt) {
        if (ignoreDeltaTime) return;

        super.setDeltaTime(dt);
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect box) {

        // Unlike areObjectBoundsInsideRect, this test uses the pivot and the unscaled boundsWidth
        // and boundsHeight centred on it, not the stored edges.
        float deltaXWithParallax = (box.getCenterX() - pivotPosition.coordX) * (lockX ? 0.0f : parallaxFactor);
        float deltaYWithParallax = (box.getCenterY() - pivotPosition.coordY) * (lockY ? 0.0f : parallaxFactor);

        return this.isGUIEntity ||
                (((pivotPosition.coordX - boundsWidth / 2.0f + deltaXWithParallax) < box.right) && ((pivotPosition.coordX + boundsWidth / 2.0f + deltaXWithParallax) > box.left)) &&
                ((pivotPosition.coordY - boundsHeight / 2.0f + deltaYWithParallax) < box.bottom && (pivotPosition.coordY + boundsHeight / 2.0f + deltaYWithParallax) > box.top);
    }


    @Override
    public void update() {
        if (!active)
            return;

        // With a parent bone, the entity takes the bone's world position and, unless switched off,
        // its rotation and scale.
        if (this.parentBone != null) {
            this.position.coordX = this.parentBone.getWorldX();
            this.position.coordY = this.parentBone.getWorldY();

            if (rotateWithParent)
                rotation = this.parentBone.getRotation();

            if (!ignoreParentScale)
                setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }

        pivotPosition.coordX = position.coordX;
        pivotPosition.coordY = position.coordY;

        // Parallax here is measured from the camera centre, so background entities shift as the
        // camera moves.
        float deltaXWithParallax = (CameraManager.getCenterX() - pivotPosition.coordX) * (lockX ? 0.0f : parallaxFactor);
        float deltaYWithParallax = (CameraManager.getCenterY() - pivotPosition.coordY) * (lockY ? 0.0f : parallaxFactor);

        // Counts only active updates, since inactive entities return above.
        updateCount++;

        setAnimationOffset(pivotPosition.coordX, pivotPosition.coordY, deltaXWithParallax, deltaYWithParallax);

        // When autoUpdate is off, the skeleton is placed but not posed or advanced here.
        if (autoUpdate) removeFromMenu();

    }

    /**
     * Only follows the parent bone; the skeleton transform is pushed in
     * updateBeforeCinematicTimeLineUpdate instead.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {


        if (this.parentBone != null) {
            this.position.coordX = this.parentBone.getWorldX();
            this.position.coordY = this.parentBone.getWorldY();

            if (rotateWithParent)
                rotation = this.parentBone.getRotation();

            if (!ignoreParentScale)
                setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }
    }


    /**
     * Pushes facing, scale and rotation into the root bone without advancing the skeleton, so the
     * cinematic timeline poses it from this transform.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        animation.platformObject.skeleton.setFlipX(this.animationDirection == -1);
        animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        animation.platformObject.skeleton.getRootBone().setRotation(rotation);
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaAngle, float parentScaleX, float parentScaleY) {
        // Entities bound to a bone are moved by update instead, so parent deltas are ignored for
        // them.
        if (this.parentBone == null) {
            saveOldParameters();
            position.coordX += deltaX;
            position.coordY += deltaY;

            // The parent position and scale go into GeometryUtil, and the difference between the
            // point it returns and the current position is added as a further move.
            float distX = GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentScaleX, parentScaleY) - position.coordX;
            float distY = GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentScaleX, parentScaleY) - position.coordY;

            position.coordX += distX;
            position.coordY += distY;
            rotation += deltaAngle;

            // The level grid entry is refreshed only when a level manager and gameObject exist;
            // children are then moved by the same update.
            if (LevelManager.getInstance() != null)
                if (gameObject != null) {
                    LevelManager.getInstance().updateObjectInGrid(this);
                }

            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds() {
        // top is the smaller y and bottom the larger, matching the y-down overlap tests above.
        animation.platformObject.skeleton.getBounds(boundsOffset, boundsSize);
        left = boundsOffset.x;
        top = boundsOffset.y;
        bottom = boundsOffset.y + boundsSize.y;
        right = boundsOffset.x + boundsSize.x;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String actionToRespond, String substitutionValue) {
        if (actionToRespond.equalsIgnoreCase("visible") == true)
            visible = substitutionValue.equalsIgnoreCase("true") ? true : false;

        else if (actionToRespond.equalsIgnoreCase("defaultAnim") == true) {
            // Only the stored attribute changes, so the new animation plays on the next activate
            // call rather than now.
            entityMapInfo.attributes.put("animToSet", substitutionValue);
        } else if (actionToRespond.equals("animToSet")) {
            // The value reads "name*count": "run*3" plays run with loop count 3, and a bare "run"
            // passes -1; this key is matched case-sensitively, unlike the others.
            String[] rgs = substitutionValue.split("\\*");
            String anim = rgs[0];
            int loopCount = rgs.length == 1 ? -1 : Integer.parseInt(rgs[1]);

            animation.setAnimation(PlatformService2.hashString(anim), true, loopCount);
        }
    }

}
