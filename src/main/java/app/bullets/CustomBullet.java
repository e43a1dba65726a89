/*
 * Player bullet drawn from a shared static pool, with its look and motion all taken from a
 * TrailSettings template. spawn takes an instance from the pool. setupFrom resets it, picks the
 * additive or the base skeleton and copies the template's values. After that the level drives
 * updateBullet and renderBullet each frame. onDestroy hands the bullet back to the same pool, so
 * setupFrom must rewrite every field on each reuse. _initStatic and _deallocateStatic bracket the
 * pool's lifetime, and the latter tears down each pooled instance before disposing the pool.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class CustomBullet extends BaseBullet {
    /**
     * Shared by all instances and left null by _initStatic, so it must be assigned before the
     * first spawn.
     */
    public static ObjectPool pool;
    /**
     * Kept apart from animation so setupFrom can switch back to the base skeleton after an earlier
     * use chose the additive one.
     */
    public EntityBinding baseAnimation;
    /**
     * Copied from the template's applyGravity flag; while true, updateBullet applies gravity
     * before moving.
     */
    public boolean exploding = false;
    /**
     * Guard so a nested _deallocateClass call during teardown returns at once instead of disposing
     * twice.
     */
    public boolean deallocating = false;

    public CustomBullet() {
        super(117,1);
        additiveAnimation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);
        animation = baseAnimation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        // The bone lookup needs the platform skeleton; without one, bone is left unassigned.
        if(animation.platformObject != null){
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
    }


    public static void _deallocateStatic() {
        if (pool != null){
            // Each list in the pool's map is walked, every non-null entry is deallocated, and the
            // list is emptied before the pool itself is disposed.
            Object[] arr = pool.pools.values();
            for (int i = 0;i < pool.pools.size() ;i++){
                app.common.ObjectList poolObj = (app.common.ObjectList)arr[i];
                for (int i2 = 0; i2 < poolObj.size(); i2++){
                    if (poolObj.get(i2) != null){
                        ((CustomBullet)poolObj.get(i2))._deallocateClass();
                    }
                }
                poolObj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    public static CustomBullet spawn(TrailSettings template) {
        // obtain can return null when the pool has nothing to give; the empty-pool log is written
        // and the caller receives null.
        CustomBullet result = (CustomBullet)pool.obtain(CustomBullet.class);
        if (result == null) {
            BaseBullet.logBulletPoolEmpty("PlayerCustomBullet");
            return null;
        }
        // The reset runs before the entity joins the level, so its first update already sees the
        // template's values.
        result.setupFrom(template);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), result, null);
        return result;
    }

    @Override
    public void onDestroyed() {
        // Collision is cleared and the bullet hidden before the early return, so both happen even
        // when no blast is shown.
        this.collision = null;
        isHidden = true;
        // No blast is made when an impact effect is already running, the bullet is done, or the
        // template set a nonzero impactEffectId.
        if (currentImpactEffect != null || this.isDone || this.impactEffectId != 0) {
            return;
        }
        // Only a bullet still inside the level's removal rectangle spawns the small blast, placed
        // at the bone's world position.
        if (GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, this.bone.getWorldX(), this.bone.getWorldY(), 1, this);
        }
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }
    @Override
    public void renderBullet(PolygonSpriteBatch g, Vec3 cam) {
        SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, cam);
    }

    @Override
    public void updateBullet() {
        if (exploding) {
            // Gravity is applied before the move, and only for templates that asked for it.
            applyGravity();
        }
        TrailMotion.move(this);
    }

    @Override
    public void _deallocateClass(){
        if (deallocating) return;
        deallocating = true;
        if (baseAnimation != null){
            baseAnimation.dispose();
        }
        // Nulled after disposal so a later teardown call does not dispose it again.
        baseAnimation = null;
        super._deallocateClass();
        // Reset at the end so the flag only blocks calls nested inside this one.
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}
    public void setupFrom(TrailSettings settings){
        // initialize runs first so the template values written below overwrite its defaults.
        initialize();
        if (settings.additiveAnim) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = baseAnimation;
            isAdditiveAnim = false;
        }
        // The setup pose clears bone transforms left from a previous use before the new animation
        // is set.
        animation.platformObject.skeleton.setToSetupPose();
        loadFromTemplate(settings);
        velocity.setXY(settings.directionX, settings.directionY);
        movementSpeed = settings.speed;
        // hp sets both current and maximum health, so a reused bullet starts full.
        maxHP = (currentHP = settings.hp);
        exploding = settings.applyGravity;
        impactEffectId = settings.impactEffectId;
        animation.setAnimation(settings.animation, false, -1);
        // The root bone takes the object's scale after loadFromTemplate, so the skeleton matches
        // the template's size.
        animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        // The transform is updated after scaling so bounds computed next reflect the new pose.
        animation.updateTransform();
        maxVelocityY = 10.0f;
        hitRegistry.clear();
        updateObjectBounds();
        // A new RectShape is needed on every reuse because onDestroyed nulls collision.
        collision = new RectShape(this, 0, 0);
        collision.setLayer("playerBullet");
        isHidden = false;
        // The remove flag is cleared so a bullet pooled after removal is live again.
        setRemove(false);
        initializeFromConfig(settings);
    }
    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
