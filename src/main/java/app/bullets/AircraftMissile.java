/*
 * Pooled missile with two flight modes picked at spawn. A falling missile starts in its fly
 * animation, turned 90 degrees, and drops under gravity. A launched one plays launch, then ignite,
 * then fly; it falls under gravity until fly starts and then moves only along X. onDestroyed hides
 * it and may spawn an in-air explosion at its bone, onDestroy returns it to the shared pool, and
 * _deallocateStatic tears the pool down together with the config.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import collision.CompositeCollider;
import app.common.ObjectList;

public class AircraftMissile extends BaseBullet {
    public static EnemyConfig config;
    public static ObjectPool pool;
    public boolean deallocating = false;

    /**
     * Set by activate and read every frame by updateBullet to choose the motion mode.
     */
    public boolean falling;

    public AircraftMissile() {
        super(113, 1);
        this.loadConfig();

        this.animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (this.animation.platformObject != null) {
            this.bone = this.animation.platformObject.skeleton.findBone("bloodBone");
        }
        this.collision = new CompositeCollider(this.animation.platformObject.skeleton, this);
        this.collision.setLayer("playerBullet");
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); ++i) {
                ObjectList actives = (ObjectList) lists[i];
                for (int j = 0; j < actives.size(); ++j) {
                    if (actives.get(j) == null) continue;
                    ((AircraftMissile) actives.get(j))._deallocateClass();
                }
                actives.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Logs and returns null when the pool gives no instance. Otherwise the missile is activated in
     * the given mode and added to both LevelManager lists.
     */
    public static AircraftMissile spawn(TrailSettings template, boolean falling) {
        AircraftMissile bullet = (AircraftMissile) pool.obtain(AircraftMissile.class);
        if (bullet == null) {
            logBulletPoolEmpty("AircraftMissile");
            return null;
        }
        bullet.activate(template, falling);
        LevelManager.getInstance().allEntities.add(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);

        return bullet;
    }


    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
        }
    }

    @Override
    public void onDestroyed() {
        // Hidden first, so it stops drawing even when no explosion follows.
        isHidden = true;
        // The explosion is skipped when an impact effect is already set, when isDone is true, or
        // when the missile lies outside LevelManager.objectRemoveRect.
        if (this.currentImpactEffect == null && !isDone && GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect)) {
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, bone.getWorldX(), bone.getWorldY(), false, 1, this);
        }
    }

    @Override
    public void onAfterCollision(AnimatedGameObject gameObject) {

    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 bulletPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, bulletPoint);

    }

    @Override
    public void updateBullet() {
        // Falling: gravity plus Y motion at half of movementSpeed, while X stays put. For example,
        // a Y velocity of 2 at speed 300 over 0.02 s moves 6 units.
        if (falling) {
            applyGravity();
            this.position.coordY += this.velocity.coordY * this.deltaTime * this.movementSpeed / 2f;
        } else {
            // In the fly animation only X moves, and no gravity is applied.
            if (this.animation.animationId == AnimationNames.Bullet.missileFly) {

                this.position.coordX += this.velocity.coordX * this.movementSpeed * this.deltaTime;
            } else {
                // During launch and ignite the missile drops under gravity, without the
                // movementSpeed factor.
                applyGravity();
                this.position.coordY += this.velocity.coordY * this.deltaTime;
            }


        }

    }

    @Override
    public void _deallocateClass() {
        // Guards against a second, re-entrant run of the teardown while the base teardown is in
        // progress.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int i, float f, String eventName) {

    }

    @Override
    public void animationStateComplete(int i) {
        // Chains launch into ignite and ignite into fly. Fly is never left here, and a falling
        // missile starts directly in fly, so it skips this chain.
        if (i == AnimationNames.Bullet.missileLaunch) {
            animation.setAnimation(AnimationNames.Bullet.missileIgnite, false, 1);
        } else if (i == AnimationNames.Bullet.missileIgnite) {
            animation.setAnimation(AnimationNames.Bullet.missileFly, false, -1);
        }


    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    /**
     * Resets a pooled instance. bulletDef is taken from the template's owner, and the mode picks
     * the start animation plus, when falling, a rotation of 90. Stats come from the config, except
     * hp, which comes from settings when it is non-zero (5 stays 5). isHidden is cleared because
     * onDestroyed set it on the previous use.
     */
    public void activate(TrailSettings settings, boolean falling) {
        this.initialize();
        this.loadFromTemplate(settings);
        bulletDef = settings.owner;
        this.falling = falling;
        animation.platformObject.skeleton.setToSetupPose();
        if (falling) {
            animation.setAnimation(AnimationNames.Bullet.missileFly, false, -1);
            rotation = 90f;
        } else animation.setAnimation(AnimationNames.Bullet.missileLaunch, false, 1);
        animation.platformObject.skeleton.getRootBone().setScale(settings.scaleX, settings.scaleY);
        // A settings.hp of 0 means the config hp is used.
        maxHP = currentHP = settings.hp == 0 ? config.hp : settings.hp;
        damage = config.damage;
        movementSpeed = config.speed;
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;

        setRemove(false);
        isHidden = false;
        hitRegistry.clear();
        this.updateObjectBounds();
        this.collision.updatePosition();
        this.collision.setLayer("playerBullet");
        initializeFromConfig(settings);
    }


}
