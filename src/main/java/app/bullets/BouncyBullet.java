/*
 * Pooled bullet that steps its own motion against level colliders instead of using the base sweep.
 * Each frame it first moves vertically, landing on floors and stopping at ceilings, then
 * horizontally, reversing on walls. Landing plays landAnimation; animation events 1 and 2 pause
 * the bullet and relaunch it upward, and once the land animation completes the idle one loops.
 * After more than 5 wall bounces the bullet is destroyed, and damage to a live enemy plays a hit
 * sound.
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
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import collision.PolygonCollider;
import collision.RectShape;
import app.common.ObjectList;

public class BouncyBullet extends BaseBullet {
    public static EnemyConfig config;
    public static ObjectPool pool;
    public boolean deallocating = false;
    public int landAnimation;
    /**
     * Counts wall reversals; the sixth one destroys the bullet.
     */
    public int wallBounceCount = 0;
    /**
     * Velocity stored by animation event 1 and restored by event 2.
     */
    public Vec3 savedVelocity;
    public int idleAnimation;

    public BouncyBullet() {
        super(114, 1);
        this.loadConfig();
        this.applyImpactFx(config);
        this.animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (this.animation.platformObject != null) {
            this.bone = this.animation.platformObject.skeleton.findBone("bloodBone");
        }
        // Rectangle collider whose width and height set the edge offsets used by both move
        // methods.
        this.collision = new RectShape(this, 0, 0);
        this.collision.setLayer("playerBullet");
        hitId = 15;
        this.savedVelocity = new Vec3();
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
                    ((BouncyBullet) actives.get(j))._deallocateClass();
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


    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
        }
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public void onAfterCollision(AnimatedGameObject gameObject) {

    }

    @Override
    public void onHit(AnimatedGameObject gameObject) {

    }

    @Override
    public void applyDamage(float damage, AnimatedGameObject gameObject) {
        // The sound plays only when the target is an enemy whose HP is still above 0.
        if (gameObject.isEnemy && gameObject.enemy.currentHP > 0.0F) {
            SoundManager.playSoundWithVolume(229, this.volume, false);
        }
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 bulletPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, bulletPoint);

    }

    @Override
    public void applyGravity() {
        // Adds gravity times deltaTime and caps downward speed at maxVelocityY. For example,
        // gravity 1000 over 0.016 s adds 16 per frame until the cap is reached.
        this.velocity.coordY += this.gravity * this.deltaTime;
        if (this.velocity.coordY > this.maxVelocityY) {
            this.velocity.coordY = this.maxVelocityY;
        }
    }

    @Override
    public void updateBullet() {
        // Vertical motion runs first, so the wall probe uses the Y already settled this frame.
        this.moveVertically();
        this.moveHorizontally();

    }

    @Override
    public void _deallocateClass() {
        // Guards against a re-entrant teardown; savedVelocity is disposed and dropped before the
        // base teardown runs.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.savedVelocity != null) {
            this.savedVelocity.dispose();
        }
        this.savedVelocity = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int i, float f, String eventName) {
        // event 1 pauses the bullet, event 2 resumes it with a bounce
        if (i == 1) {
            this.savedVelocity.set(this.velocity);
            this.velocity.zero();
        }
        if (i == 2) {
            this.velocity.set(this.savedVelocity);
            // X keeps its sign but is raised to at least movementSpeed. At speed 200, for example,
            // -50 becomes -200 while -300 stays -300.
            this.velocity.coordX = Math.abs(this.velocity.coordX) < this.movementSpeed ? GeometryUtil.sign(this.velocity.coordX) * this.movementSpeed : this.velocity.coordX;
            // Y is turned upward with at least maxVelocityY as its size. With a cap of 600, 400
            // becomes -600 and 700 becomes -700.
            this.velocity.coordY = this.velocity.coordY < this.maxVelocityY ? -this.maxVelocityY : -this.velocity.coordY;
        }

    }

    @Override
    public void animationStateComplete(int i) {

        // Once the land animation finishes, the idle animation takes over.
        if (i == this.landAnimation) {
            animation.setAnimation(idleAnimation, false, -1);
        }
    }

    /**
     * Left empty because colliders are handled by moveVertically and moveHorizontally.
     */
    @Override
    public void checkSweepCollision() {
    }

    public final void moveHorizontally() {
        LevelManager levelManager = LevelManager.getInstance();
        // Direction is 1 only for positive motion this frame; zero counts as -1.
        int direction = this.velocity.coordX * this.deltaTime > 0.0f ? 1 : -1;
        float edgeOffset = this.collision.getWidth() / 2.0f * (float) direction;
        // Probes the leading edge one step ahead at the current Y.
        PolygonCollider entity = levelManager.pickEntityAt(this.position.coordX + edgeOffset + this.velocity.coordX * this.deltaTime, this.position.coordY);
        if (entity != null && !entity.ignoreBullets) {
            // On a wall the X velocity reverses and the bullet does not move this frame; more than
            // 5 bounces in total destroy it.
            this.velocity.coordX = -this.velocity.coordX;
            ++this.wallBounceCount;
            if (this.wallBounceCount > 5) {
                this.destroyBullet();
            }
            return;
        }
        this.position.coordX += this.velocity.coordX * this.deltaTime;
    }

    public final void moveVertically() {

        LevelManager levelManager = LevelManager.getInstance();
        // A negative Y velocity counts as moving up.
        int movingUp = this.velocity.coordY < 0.0f ? 1 : 0;
        // Probes the top edge when rising and the bottom edge when falling, one step ahead.
        float probeY = (movingUp != 0 ? this.top : this.bottom) + this.velocity.coordY * this.deltaTime;
        PolygonCollider entity = levelManager.pickEntityAt(this.position.coordX, probeY);
        if (entity == null || entity.ignoreBullets) {
            applyGravity();
            this.position.coordY += this.velocity.coordY * this.deltaTime;
            return;
        }

        // Snaps the probe to the nearest Y in the collider's range at its touch point. The centre
        // is then placed half a height below a ceiling or above a floor.
        probeY = GeometryUtil.closestValue(entity.getYRange(entity.touchX), probeY);
        this.position.coordY = probeY - this.collision.getHeight() / 2.0f * (movingUp != 0 ? -1 : 1);
        if (movingUp != 0) {
            // A ceiling hit leaves a small positive Y velocity of 2 times deltaTime, so the bullet
            // starts falling on the next frame.
            this.velocity.coordY = 2.0f * this.deltaTime;
        } else {
            // A floor hit starts the land animation and leaves the velocity unchanged.
            animation.setAnimation(landAnimation, false, 1);
        }
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
