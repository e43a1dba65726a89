/*
 * A pooled, ground-bound enemy projectile. Each update applies gravity, snaps it to the ground and
 * checks side collisions, then moves it horizontally. If forward motion is blocked, it is
 * destroyed at once, and on destruction it may spawn a small blast. It shares one CSV config
 * across instances, and _deallocateStatic tears down both the config and the pool.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import game.collision.BaseBullet;

public class CannonBullet extends BaseBullet {

    public boolean isDeallocating = false;

    public CannonBullet() {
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
        // canMoveForward is read only after these three physics calls have run in this update.
        UnitPhysics.applyGravity(this);
        UnitPhysics.snapToGround(this);
        UnitPhysics.updateSideCollision(this);

        if(canMoveForward) {
            // velocity.coordX carries the direction and movementSpeed the magnitude; speed 120,
            // direction -1 and deltaTime 0.5 move X by -60.
            position.coordX += movementSpeed * velocity.coordX * deltaTime;
            animation.platformObject.skeleton.setFlipX(velocity.coordX > 0);
        }
        else
            destroyBullet();
    }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    @Override
    public void onDestroyed() {
        isHidden = true;

        // The fallback blast plays only when impactEffectId is 0, no currentImpactEffect exists
        // and the bullet lies inside LevelManager.objectRemoveRect.
        if(impactEffectId == 0 && currentImpactEffect == null && GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST, position.coordX, position.coordY,  1, this);
    }

    /**
     * Returns this instance to the shared pool for reuse.
     */
    @Override
    public void onDestroy() {pool.release(this); }

    @Override
    public void animationEvent(int trackID, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackID) {}

    @Override
    public void _deallocateClass() {
        // Guards against a nested call while super._deallocateClass runs; the flag is cleared
        // afterwards.
        if(isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public static  void _initStatic()
    {
        config = null;
        pool = null;
    }

    public static  void _deallocateStatic()
    {
        if(config!= null)
            config.release();
        config = null;

        if(pool!= null) {
            // Deallocates each non-null pooled cannonball, clears every list and then disposes the
            // pool.
            Object[] arr =  pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList arrPool = (ObjectList) arr[i];
                for (int j =0; j < arrPool.size(); j++)
                    if(arrPool.get(j)!= null) {
                        ((CannonBullet) arrPool.get(j))._deallocateClass();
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
        // The CSV is read once and shared until _deallocateStatic clears it.
        if(config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    public static EnemyConfig config;
}
