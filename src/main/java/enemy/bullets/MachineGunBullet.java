/*
 * A pooled enemy bullet that carries two skeleton animations, one from the enemy bullet skeleton
 * and one from the additive effect skeleton, each with its own bloodBone lookup. TrailMotion moves
 * it each frame. Its bounds check is skipped while a bullet with definition 48 stands still. The
 * config is loaded once by the first constructor call and shared until _deallocateStatic releases
 * it with every pooled instance.
 */
package enemy.bullets;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class MachineGunBullet extends BaseBullet {
    public static EnemyConfig bulletConfig;
    public static ObjectPool bulletPool;

    public boolean deallocating = false;

       /**
        * Each bone is the one named bloodBone in its skeleton; it stays null when that animation
        * has no platform object.
        */
       public Bone mainBone;
       public Bone additiveBone;


       public final BoneBoundEntity mainAnimation;



    public MachineGunBullet() {
        super(600, 2);
        // The UID suffix keeps the names of pooled instances of this class apart.
        this.name = this.getClass().getSimpleName() + getUID();
        // The config must be loaded before applyImpactFx reads it.
        loadConfig();
        applyImpactFx(bulletConfig);
        mainAnimation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        additiveAnimation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);

        if (mainAnimation.platformObject != null)
            mainBone = mainAnimation.platformObject.skeleton.findBone("bloodBone");

        if (additiveAnimation.platformObject != null)
            additiveBone = additiveAnimation.platformObject.skeleton.findBone("bloodBone");


        collision = new RectShape(this, 0, 0);

    }

    /**
     * Releases the shared config, then deallocates every non-null pooled instance, clears each
     * list, disposes the pool and nulls both statics.
     */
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
                        ((MachineGunBullet) builletList.get(a))._deallocateClass();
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

    public static void loadConfig() {
        if (bulletConfig != null)
            return;

        bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");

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

    /**
     * Debug drawing is turned off for this bullet.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 cameraPosition) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void _deallocateClass() {

        // A nested call made during super._deallocateClass returns immediately. The flag is
        // cleared afterwards so a later teardown still runs.
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void checkBounds() {
        // Without a definition there is no ID to test, so the base check runs as usual.
        if (bulletDef == null) {
            super.checkBounds();
            return;
        }

        // bullets of definition 48 are only checked while moving
        if (bulletDef.ID == 48) {
            // A stationary bullet of this definition skips the check entirely; once velocity is
            // nonzero, bounds are checked each frame.
            if (!velocity.isZero()) {
                super.checkBounds();
            }
        } else
            super.checkBounds();
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }
}
