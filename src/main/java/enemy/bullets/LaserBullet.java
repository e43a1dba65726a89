/*
 * A pooled bullet, enemy or player, configured per spawn from TrailSettings; zero values in the
 * settings fall back to the shared CSV config. spawn takes an instance from the pool, runs setup
 * and registers it with the level, and onDestroy returns it to the pool. setup chooses the
 * animation, hp, speed, destructibility and collision layer. Each frame, TrailMotion moves it with
 * no other steering.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class LaserBullet extends BaseBullet {
    public static EnemyConfig bulletConfig;
    public static ObjectPool bulletPool;

    public boolean deallocating = false;

    public LaserBullet() {
        super(605, 2);
        loadConfig();
        applyImpactFx(bulletConfig);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton, true);

        if (animation.platformObject != null)
            bone = animation.platformObject.skeleton.findBone("bloodBone");


        collision = new RectShape(this, 0, 0);
    }

    public static void _deallocateStatic() {

        if (bulletConfig != null)
            bulletConfig.release();

        bulletConfig = null;
        if (bulletPool != null) {

            Object[] bulletz = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {

                ObjectList builletList = (ObjectList) bulletz[i];

                for (int a = 0; a < builletList.size(); a++) {

                    if (builletList.get(a) != null)
                        ((LaserBullet) builletList.get(a))._deallocateClass();
                }

                builletList.clear();
            }
            bulletPool.dispose();

        }
        bulletPool = null;
    }

    public static void _initStatic() {

        bulletConfig = null;
        bulletPool = null;
    }

    /**
     * Returns null after logging when the pool yields no instance, so callers must handle null.
     * bulletPool must be assigned before the first call.
     */
    public static LaserBullet spawn(TrailSettings settings) {
        LaserBullet bullet = (LaserBullet) bulletPool.obtain(LaserBullet.class);
        if (bullet == null) {
            logBulletPoolEmpty("LaserBullet");
            return null;
        }

        // setup runs before the bullet is added to the level, so it is fully configured by the
        // time it is registered.
        bullet.setup(settings);

        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), bullet, null);

        return bullet;
    }

    public static void loadConfig() {
        if (bulletConfig != null)
            return;
        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
    }

    @Override
    public void updateBullet() {
        TrailMotion.integrate(bullet, 1.0f);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polyBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, point);
    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void _deallocateClass() {

        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    public void setup(TrailSettings settings) {
        // initialize and loadFromTemplate come first, and the later steps adjust position,
        // velocity and scale after them.
        initialize();

        loadFromTemplate(settings);

        animation.platformObject.skeleton.setToSetupPose();
        int index = settings.animation; // animation id in spine

        // 0 in settings means unset, so the default bullet animation is used instead.
        if (index == 0)
            index = AnimationNames.BulletAnims.defaultAnim;

        animation.setAnimation(index, true, -1);

        int impactEffectIndex = settings.impactEffectId;

        // A nonzero id from settings replaces impactEffectId; 0 keeps the value it already holds.
        if (impactEffectIndex != 0)
            impactEffectId = impactEffectIndex;

        // The transform is updated first so getHeight measures the posed skeleton. coordY is then
        // shifted by half that height, for example by 40 for a height of 80.
        animation.updateTransform();

        position.coordY = position.coordY + (animation.getHeight() / 2);

        // The root bone takes the object's scale so the drawn skeleton matches it.
        animation.platformObject.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.platformObject.skeleton.getRootBone().setScaleY(this.getScaleY());
        float hp = settings.hp;

        // hp of 0 falls back to the config value, and the result sets both max and current HP.
        if (hp == 0)
            hp = bulletConfig.hp;
        this.maxHP = this.currentHP = hp;

        float speed = settings.speed;

        if (speed == 0)
            speed = bulletConfig.speed;

        this.movementSpeed = speed;
        // Velocity is scaled, not replaced: a template velocity of (-1, 0) with speed 400 becomes
        // (-400, 0).
        this.velocity.coordX *= speed;
        this.velocity.coordY *= speed;
        this.setRemove(false);
        this.isHidden = false;

        this.hitRegistry.clear();

        // Bounds are recomputed only after position and scale are final.
        this.updateObjectBounds();

        boolean destroyable = false;
        // 0 takes the config value, 1 forces destroyable
        int destroyableInt = settings.destroyBehavior;

        // Any nonzero value other than 1 leaves destroyable false.
        if (destroyableInt != 0) {
            if (destroyableInt == 1)
                destroyable = true;
        } else
            destroyable = bulletConfig.isDestroyable;

        // type defaults to 2. A player bullet switches to type 1 and the playerBullet layer
        // regardless of destroyable; otherwise destroyable picks between the two enemy layers.
        this.isSplashing = destroyable;
        type = 2;

        if (settings.isPlayerBullet) {
            this.collision.setLayer("playerBullet");
            this.type = 1;
        } else if (destroyable)
            this.collision.setLayer("enemyBulletDestroyable");
        else this.collision.setLayer("enemyBulletNonDestroyable");


        // Runs last, after layer and type have been set.
        initializeFromConfig(settings);
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
        //do nothing
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }

}
