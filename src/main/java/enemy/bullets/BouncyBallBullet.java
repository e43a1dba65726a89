/*
 * A pooled projectile, enemy or player, that bounces along the ground. Each update runs side
 * collision and gravity, relaunches the ball upward whenever it is on the ground, and pushes it
 * sideways at bounceSpeed. spawn takes an instance from the static pool, resets it through setup
 * and registers it with LevelManager; onDestroy releases it back. setup fills HP, speed, velocity,
 * bounce speed and collision layer from the TrailSettings, and falls back to the CSV config for
 * zero values.
 */
package enemy.bullets;

import app.common.ObjectList;
import app.common.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import collision.PolygonCollider;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class BouncyBallBullet extends BaseBullet {

    public float bounceSpeed;
    public boolean highBounce;

    public boolean isDeallocating = false;

    public BouncyBallBullet() {
        super(606, 2);
        loadConfig();
        applyImpactFx(config);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        SpineSkeleton anim = animation.platformObject;
        if(anim!= null) bone = anim.skeleton.findBone("bloodBone");

        collision = new CompositeCollider(anim.skeleton, this);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 pointToUseForRendering) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, pointToUseForRendering);
    }

    @Override
    public void updateBullet() {
        UnitPhysics.updateSideCollision(this);
        UnitPhysics.applyGravity(this.gameObject);

        // Slope alignment runs only while Y velocity is above half the cap, ignoring both bullet
        // layers; with a cap of 20 that means Y above 10.
        if(this.velocity.coordY > maxVelocityY / 2)
            UnitPhysics.alignToSlope(gameObject, PolygonCollider.FLAG_IGNORE_BULLETS | PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS);

        if(canMoveForward) {
            if (isOnGround) {
                // A high bounce uses the full cap, negated. Otherwise the launch is a random int
                // between the cap and cap+10, negated, so a cap of 20 gives roughly -20 to -30.
                // The int casts drop fractions, so a cap of 20.7 counts as 20.
                if(highBounce) velocity.coordY = -maxVelocityY;
                else velocity.coordY = -PlatformService2.randomIntInRange((int)maxVelocityY, (int)maxVelocityY + 10);

                // Each landing resets horizontal motion: speed becomes bounceSpeed and X velocity
                // becomes the bare facing value, which drops the 1.5 factor that setup applied.
                movementSpeed = bounceSpeed;
                velocity.coordX = facingDirection;
                // The Y step and the cleared ground flag start the climb within this same update.
                position.coordY += velocity.coordY * deltaTime;
                isOnGround = false;

            }
            // Speed multiplies velocity X, which holds the direction, not the speed.
            position.coordX += movementSpeed * velocity.coordX * deltaTime;
            // The skeleton is flipped whenever the ball moves toward positive X.
            animation.platformObject.skeleton.setFlipX(velocity.coordX > 0);
        }
        else { if(UnitPhysics.isBlockedAhead(this)) { destroyBullet(); } }
    }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    /**
     * Only hides the ball; unlike the chaser bullets, it spawns no impact effect here.
     */
    @Override
    public void onDestroyed() { isHidden = true;}

    @Override
    public void onDestroy() { pool.release(this); }

    @Override
    public void animationEvent(int trackID, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackID) {}

    @Override
    public void checkSweepCollision() {}

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void setup(TrailSettings settings) {
        // Resets a reused pooled instance: template values come first, then the skeleton pose,
        // idle animation, transform and root-bone scale.
        initialize();
        loadFromTemplate(settings);

        animation.platformObject.skeleton.setToSetupPose();
        // idleAnimation is static and is read through a typed null reference
        animation.setAnimation(((AnimationNames.Bullet) null).idleAnimation, false, -1);
        animation.updateTransform();
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        // A zero in the settings means unset. For example, settings.hp 0 with config.hp 5 gives
        // current and max HP of 5, and speed follows the same rule.
        float hp = settings.hp == 0.0f ? config.hp : settings.hp;
        currentHP = hp;
        maxHP = hp;

        float speed = settings.speed == 0.0f ? config.speed : settings.speed;
        movementSpeed = speed;

        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        // Facing is read from the template X before velocity is replaced, and the cast truncates.
        // An X of -1 gives facing -1 and a new velocity of (-1.5, -6), while an X of 0.8 would
        // give facing 0.
        facingDirection = (int) velocity.coordX;
        velocity = new Vec3(velocity.coordX * 1.5f, -6);

        // Player balls keep movementSpeed. Enemy balls use speed times an int from
        // randomIntInRange(5, 10) times 0.1, so speed 200 with a draw of 7 gives 140.
        if(settings.isPlayerBullet) bounceSpeed = movementSpeed;
        else bounceSpeed = speed * PlatformService2.randomIntInRange(5, 10) * 0.1f;

        setRemove(false);
        updateObjectBounds();
        isHidden = false;
        isSplashing = config.isDestroyable;
        // Type defaults to 2 and becomes 1 for player bullets. Enemy balls take their layer from
        // config.isDestroyable, which also sets isSplashing.
        type = 2;

        if(settings.isPlayerBullet) {
            type = 1;
            collision.setLayer("playerBullet");
        }
        else {
            if(config.isDestroyable) {
                collision.setLayer("enemyBulletDestroyable");
            } else {
                collision.setLayer("enemyBulletNonDestroyable");
            }
        }

        initializeFromConfig(settings);

    }

    public static BouncyBallBullet spawn(TrailSettings settings) {
        BouncyBallBullet bullet = (BouncyBallBullet) pool.obtain(BouncyBallBullet.class);
        // An empty pool is logged and returns null, so callers must handle a null result.
        if(bullet == null) { logBulletPoolEmpty("BouncyBallBullet"); return null; }
        bullet.setup(settings);

        LevelManager levelHandler = LevelManager.getInstance();
        // Only a bullet that has been through setup is added to the level.
        EntitySpawner.addEntityAndObject(levelHandler, bullet, null);
        return bullet;
    }

    public static  void _initStatic() {
        config = null;
        pool = null;
    }

    public static  void _deallocateStatic() {
        if(config!= null)
            config.release();
        config = null;

        if(pool!= null) {
            // For each pooled list, non-null balls are deallocated before the list is cleared; the
            // pool is disposed afterwards and left null.
            Object[] arr =  pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList arrPool = (ObjectList) arr[i];
                for (int j =0; j < arrPool.size(); j++)
                    if(arrPool.get(j)!= null) {
                        ((BouncyBallBullet) arrPool.get(j))._deallocateClass();
                    }
                arrPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static ObjectPool pool;

    public static void loadConfig()
    {
        // The CSV is read once and shared by every instance until _deallocateStatic clears it.
        if(config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
    }

    public static EnemyConfig config;
}
