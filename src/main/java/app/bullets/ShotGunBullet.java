/*
 * Defines a pooled shotgun blast that does not fly. setup places and orients it once, it plays its
 * animation, and it destroys itself through destroyBullet when an animation completes. update is
 * overridden to run the sweep collision check, the skeleton transform and the collider position,
 * while movement, platform following and bounds checks are all empty hooks. The object's bounds
 * come straight from the collider's extents. The constructor makes sure the shotgun skeleton is
 * loaded, reads the shared config once, and parses normal and critical animation specs from it.
 * Incoming damage is ignored.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import collision.CompositeCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class ShotGunBullet extends BaseBullet {

    /**
     * Shared by all instances. It is created on the first construction and released in
     * _deallocateStatic.
     */
    public static EnemyConfig bulletConfig;
    /**
     * onDestroy releases into this pool directly, so it must be assigned before any blast is
     * destroyed.
     */
    public static ObjectPool pool;
    public boolean deallocating = false;
    /**
     * Parsed per instance from the shared config's anim and criticalAnim properties, so every
     * instance holds the same values.
     */
    public VfxData normalAnim, criticalAnim;

    /**
     * Performs the static initialization step for the class or subclass.
     */
    public static void _initStatic() {
        bulletConfig = null;
        pool = null;
    }

    /**
     * Performs the static deallocation step for the class or subclass.
     */
    public static void _deallocateStatic() {
        // The config is released before it is nulled, so the next construction rereads the file.
        // Every non-null pooled blast is torn down before its bucket is cleared, and the pool is
        // disposed last.
        if (bulletConfig != null) {
            bulletConfig.release();
        }
        bulletConfig = null;
        if (pool != null) {
            Object[] buckets = pool.pools.values();
            for (int k = 0; k < pool.pools.size(); k++) {
                ObjectList objectList = (ObjectList) buckets[k];
                for (int i = 0; i < objectList.size(); i++) {
                    if (objectList.get(i) != null) ((ShotGunBullet) objectList.get(i))._deallocateClass();
                }
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    private void loadConfig() {
        if (bulletConfig == null) {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
        }
    }

    /**
     * Creates a new instance and initializes its internal state.
     */
    public ShotGunBullet() {
        super(109, 1);
        // The shotgun skeleton data is loaded before the BoneBoundEntity below is built from
        // AnimationIds.shotgunBulletsSkeleton.
        AnimationIds.loadShotgunBullets();
        loadConfig();
        // This call must follow loadConfig because it reads bulletConfig.
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.shotgunBulletsSkeleton);
        collision = new CompositeCollider(animation.platformObject.skeleton, this);

        if (animation.platformObject != null) {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }

        hitId = 3;
        normalAnim = VfxData.parseSpec((String) bulletConfig.properties.get("anim"));
        criticalAnim = VfxData.parseSpec((String) bulletConfig.properties.get("criticalAnim"));
    }

    @Override
    public void _deallocateClass() {
        // A nested call while teardown is running returns at once, so the base teardown runs only
        // once per outer call.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * The blast plays its animation once, since it ends when the animation completes, turned and
     * flipped with the shot as the other bullets' skeletons are.
     */
    @Override
    public void setup(TrailSettings template) {
        // The base setup runs before the pose is applied, so the root bone gets the scale and
        // rotation as they stand after it.
        super.setup(template);
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.platformObject.skeleton.getRootBone().setRotation(rotation);
        // isSticky selects the template's critical animation instead of the normal one.
        animation.setAnimation(isSticky ? template.bulletCriticalAnim : template.bulletAnim, true, 1);
    }

    @Override
    public void updateBullet() {

    }

    @Override
    public void checkBounds() {

    }

    @Override
    public void updateObjectBounds() {
        // The bounds mirror the collider: left and right come from its x range, top from its
        // minimum y and bottom from its maximum y.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void update() {
        updateBullet();

        // This hook is empty in this class, so the call changes nothing.
        followPlatformMotion();

        // The sweep check runs before the transform and collider are refreshed, so each frame
        // tests against the pose left by the previous refresh, or by setup on the first frame.
        checkSweepCollision();

        //update animation
        animation.updateTransform();

        updateCollision();
        // This hook is still called but does nothing for this class.
        checkBounds();
    }

    @Override
    public void updateCollision() {
        collision.updatePosition();
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 gameViewPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, gameViewPoint);
    }

    @Override
    public void onDestroy() {

        // The blast goes back to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onAfterCollision(AnimatedGameObject obj) {

    }

    @Override
    public void onHit(AnimatedGameObject obj) {

    }

    @Override
    public void onExternalEvent(int event, GameEntity sender) {

    }

    @Override
    public void followPlatformMotion() {

    }

    @Override
    public void takeDamage(GameEntity character, float damage) {

    }

    /**
     * Empty, so the blast loses no HP to its hits and hurts each target it covers.
     */
    @Override
    public void applyDamage(float damage, AnimatedGameObject obj) {

    }

    @Override
    public void animationEvent(int t, float runTime, String event) {

    }

    @Override
    public void animationStateComplete(int track) {
        // The track number is not checked: completion on any track destroys the blast.
        destroyBullet();
    }
}
