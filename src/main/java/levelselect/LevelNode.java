/*
 * An animated skeleton marker for one level on the level-select map, owned by a BaseEntity. A
 * state number (0, 1 or another value) picks which animation it plays, with boss levels using boss
 * variants. The parent's tap calls playPopUp, which disables idle updates. When the animation
 * library reports a track complete, the node moves to a follow-up animation and calls the parent's
 * onPlayPressed. Each update applies nodeScale to the root bone, advances the animation with the
 * idle flag and moves the collider.
 */
package levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.SpineSkeleton;

import app.common.PlatformService2;

import collision.SkeletonCollider;

public class LevelNode extends AnimatedGameObject {

    public Level level;

    public boolean isGuarded = false;
    /**
     * Animation ids are computed once from these names with PlatformService2.hashString; the names
     * are hashed exactly as written.
     */
    public static final int bossLockIconId= PlatformService2.hashString("bossLockIcon");
    public static final int bossOpenedId = PlatformService2.hashString("bossOpened");
    public static final int bossOpened1Id = PlatformService2.hashString("bossOpened1");


    public static final int bossRunningWheelId = PlatformService2.hashString("bossRunningWeel");
    public static final int levelOpenedId = PlatformService2.hashString("levelOpened");

    public static final int popUpId = PlatformService2.hashString("popUp");
    public static final int levelRunningWheelId = PlatformService2.hashString("levelRunningWeel");
    public static final int levelOpened1Id = PlatformService2.hashString("levelOpened1");

    public static final int lockIconId = PlatformService2.hashString("lockIcon");

    public BaseEntity parentArea;
    public int nodeType;
    public boolean idleEnabled = true;
    public String comingSoonText = "Coming Soon";


    public LevelNode(int id, EntityMapInfo entityMapInfo, int state, Level l) {
        super(id, entityMapInfo);
        // The level-select skeleton data is loaded before the BoneBoundEntity is built from it.
        AnimationIds.loadViewLevelSelect();
        position = new Vec3(entityMapInfo.position[0], entityMapInfo.position[1]);
        this.level = l;

        animation = new BoneBoundEntity(this, AnimationIds.viewLevelSelectSkeleton);
        nodeType = state;
        playStateAnimation(state);

        // The state animation is set and the transforms updated before the collider is created
        // from the same skeleton.
        refreshBone();
        animation.updateTransform();
        animation.updateTransform();
        animation.updateTransform();
        collision = new SkeletonCollider(animation.platformObject.skeleton);
    }

    public void setParentArea(BaseEntity baseEntity) {
        parentArea = baseEntity;
    }

    public Bone bone;

    public void refreshBone() {
        // When the animation or its platform object is missing, bone keeps its previous value.
        if (animation != null && animation.platformObject != null) {
            bone = animation.platformObject.skeleton.getRootBone();
        }
    }

    public float nodeScale = 1;

    /**
     * Only stored here; update copies it onto the root bone each frame.
     */
    public void setNodeScale(float scale) {
        this.nodeScale = scale;
    }

    public void playStateAnimation(int state) {
        // Every state animation re-enables idle updates, which playPopUp turns off.
        idleEnabled = true;
        // State 0 plays the opened animations, state 1 the lock icons, and any other value the
        // boss running-wheel or levelOpened animation.
        if (state == 0) {
            if (level.isBossLevel) {
                animation.setAnimation(bossOpenedId, false, -1);
            } else {
            animation.setAnimation(levelOpened1Id, false,-1);
            }
        } else if (state == 1) {
            if (level.isBossLevel) {
                animation.setAnimation(bossLockIconId, false, -1);
            } else {
                animation.setAnimation(lockIconId, false,-1);
            }
        } else {
            if (level.isBossLevel) {
                animation.setAnimation(bossRunningWheelId, false, -1);
            } else {
                animation.setAnimation(levelOpenedId, false,-1);
            }
        }
    }

    public void playPopUp() {
        idleEnabled = false;
        animation.setAnimation(popUpId, true,1);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject obj1) {
        return false;
    }

    @Override
    public void animationEvent(int trackIdx, float time, String eventData) {

    }

    @Override
    public void onGUIExternalEvent(int externalEventID) {
        super.onGUIExternalEvent(externalEventID);
        // An external GUI event puts the node back on its state animation, ending any pop-up.
        playStateAnimation(nodeType);
    }

    @Override
    public void animationStateComplete(int trackIdx) {
        // Always-unlocked levels stop here: no follow-up animation plays and onPlayPressed is not
        // called.
        if (level.alwaysUnlocked) {
            return;
        }

        // Unlocked nodes move on to bossOpened or the level running wheel, while locked nodes
        // restart their lock icon. In both cases the parent is then told that play was pressed.
        if (nodeType != 1) {
            if (level.isBossLevel) {
                animation.setAnimation(bossOpenedId, false, -1);
            } else {
                animation.setAnimation(levelRunningWheelId, false,-1);
            }
        } else {
            playStateAnimation(nodeType);
        }
        parentArea.onPlayPressed();
    }

    @Override
    public void update() {
        // The root bone's scale is rewritten from nodeScale every frame, so scale changes
        // elsewhere to that bone last only until the next update.
        animation.platformObject.skeleton.getRootBone().setScale(nodeScale);
        animation.updateTransformFlag(idleEnabled);
        collision.updatePosition();
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraDrawPosition) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, cameraDrawPosition);
    }

    @Override 
    public void _deallocateClass() {
        // Pairs with BaseEntity's isBusy guard: the parent's deallocation calls back here, and
        // this flag stops the chain after one round.
        if (isGuarded) {
            return;
        }

        isGuarded = true;
        bone = null;
        level = null;
        if (parentArea != null) {
            parentArea._deallocateClass();
        }
        parentArea = null;
        super._deallocateClass();
        isGuarded = false;
    }

    @Override
    public void deallocate() {

    }
}
