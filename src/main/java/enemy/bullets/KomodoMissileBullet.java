package enemy.bullets;

import app.camera.CameraManager;
import app.common.ObjectList;
import app.game.EnemyEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class KomodoMissileBullet extends BaseBullet {

    public static EnemyConfig bulletConfig;
    public static ObjectPool bulletPool;
    public boolean deallocating = false;
    public EnemyEntity target;
    public float targetY;
    public boolean targetBelow;
    public VfxData impactEffect7;

    public KomodoMissileBullet() {
        super(617, 2);
        loadConfig();
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);

        if (animation.platformObject != null)
            bone = animation.platformObject.skeleton.findBone("bloodBone");


        collision = new RectShape(this, 0, 0);
        impactEffect7 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    /**
     * Releases the shared config, then deallocates every non-null pooled missile, clears each list
     * and disposes the pool. Both statics end up null.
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
                        ((KomodoMissileBullet) builletList.get(a))._deallocateClass();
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
        if (bulletConfig == null)
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
    }

    @Override
    public void onDestroyed() {
        // The fallback effect plays only when neither an impact effect id nor a current effect is
        // set and the missile is inside objectRemoveRect.
        if (impactEffectId == 0 && currentImpactEffect == null) {
            if (GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
                VfxData.createVfxAtPosition(impactEffect7, position, false, 1, 0, 1, false, this, false, null);
        }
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

        // Example: a camera right edge of 1000 and width of 1000 put the threshold at x 600, and
        // chasing starts once coordX is below it.
        if (position.coordX < CameraManager.getRectRight() - CameraManager.getRectWidth() * 0.4f) {
            chaseTarget();

            // gravity serves as both the vertical speed and the arrival tolerance. Within one
            // gravity unit of targetY, vertical motion stops and the missile heads left at full
            // movementSpeed.
            if (Math.abs(position.coordY - targetY) <= gravity) {
                this.velocity.coordY = 0;
                this.velocity.coordX = -this.movementSpeed;
            }
        }

        // Integration runs every frame, whether or not the missile is chasing.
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

    // picks the target height once, then moves vertically towards it
    public final void chaseTarget() {
        // A targetY of 0 is read as not chosen yet. The height is fixed on the first call, and
        // later calls change nothing while it stays nonzero.
        if (targetY == 0) {
            // Example: a target at y 500 with collider height 100 gives targetY 470 when
            // targetBelow is true, else 530. Vertical velocity then becomes +gravity or -gravity
            // toward that value, and horizontal motion stops.
            targetY = targetBelow ? target.position.coordY - target.collision.getHeight() * 0.3f : target.position.coordY + target.collision.getHeight() * 0.3f;
            this.velocity.coordY = targetY > position.coordY ? gravity : -gravity;
            this.velocity.coordX = 0;
        }
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }

}
