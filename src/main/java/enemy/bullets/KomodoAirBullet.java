/*
 * A pooled enemy bullet that moves up until it passes above the painted area. It is then parked at
 * a new x, set to rotation 90 and, after a configured wait, dropped at half its movement speed. A
 * static flag shared by all instances alternates the drop x between two bands of the camera view.
 * The config is loaded once and shared, and each instance reads waitTime from it into its own
 * timer. When destroyed without its own impact effect, it spawns a fallback effect if it is inside
 * the level's removal rect.
 */
package enemy.bullets;

import app.camera.CameraManager;
import app.common.ObjectList;
import app.common.PlatformService2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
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

public class KomodoAirBullet extends BaseBullet {

    public static EnemyConfig bulletConfig;
    public static ObjectPool bulletPool;
    /**
     * Shared by all instances, so consecutive drops alternate bands. _initStatic resets it to
     * false, so the first drop after a reset uses the 5% to 40% band.
     */
    public static boolean alternateSide = false;
    public boolean deallocating = false;
    public FrameTimer timer;
    public float waitTime;
    public VfxData impactEffect6;

    public KomodoAirBullet() {
        super(616, 2);
        // loadConfig sets waitTime, and this must happen before the timer is built from it on the
        // next line.
        loadConfig();
        applyImpactFx(bulletConfig);
        timer = new FrameTimer(waitTime);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);

        if (animation.platformObject != null)
            bone = animation.platformObject.skeleton.findBone("bloodBone");

        collision = new RectShape(this, 0, 0);

        // Fallback impact effect, used by onDestroyed only when no other impact effect applies.
        impactEffect6 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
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
                        ((KomodoAirBullet) builletList.get(a))._deallocateClass();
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
        alternateSide = false;
    }

    @Override
    public void onDestroyed() {
        // The fallback spawns only when no impact effect id and no current impact effect are set
        // and the bullet lies inside objectRemoveRect. In every case the bullet is then hidden.
        if (impactEffectId == 0 && currentImpactEffect == null) {
            if (GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
                VfxData.createVfxAtPosition(impactEffect6, position, false, 1, 0, 1, false, this, false, null);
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
        // once above the visible area, park the bullet at a new x and wait before dropping it
        if (position.coordY < LevelManager.paintRect.top - animation.getHeight() * 0.75 && velocity.coordY < 0) {
            // Undoes this frame's vertical step before zeroing velocity, then moves to a new x,
            // sets rotation 90 and starts the wait. The negative-velocity test keeps a bullet that
            // is already dropping from being parked again.
            position.coordY -= velocity.coordY * deltaTime;
            velocity.coordY = 0;
            velocity.coordX = 0;
            position.coordX = randomX();
            rotation = 90;
            timer.start();
        }
        // When timer.advance returns true, the bullet drops at half movementSpeed (a speed of 600
        // drops at 300). The timer is stopped so it does not trigger again.
        if (timer.advance(deltaTime)) {
            velocity.coordY = this.movementSpeed/2;
            timer.stop();
        }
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

        // Resets and drops the timer before the base teardown runs.
        if (timer != null)
            timer.resetFlag();
        timer = null;

        super._deallocateClass();

        deallocating = false;
    }

    /**
     * This is an instance method because it writes this bullet's waitTime; the shared config
     * itself is created only once. If Float.parseFloat cannot read the waitTime property, it
     * throws and construction fails.
     */
    public void loadConfig() {
        if (bulletConfig == null)
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        waitTime = Float.parseFloat((String) bulletConfig.properties.get("waitTime"));
    }

    // alternates between the left and the middle part of the camera view
    public final float randomX() {
        // With camera x 0 and width 1000, a toggle to true picks from 50 to 400 and a toggle to
        // false from 400 to 700. Both bounds are truncated to int.
        alternateSide = !alternateSide;
        return alternateSide ?
                PlatformService2.randomIntInRange((int) (CameraManager.getRectX() + CameraManager.getRectWidth() * 5.0f / 100.0f), (int) (CameraManager.getRectX() + CameraManager.getRectWidth() * 40.0f / 100.0f)) :
                PlatformService2.randomIntInRange((int) (CameraManager.getRectX() + CameraManager.getRectWidth() * 40.0f / 100.0f), (int) (CameraManager.getRectX() + CameraManager.getRectWidth() * 70.0f / 100.0f));
    }

    @Override
    public void onAfterCollision(AnimatedGameObject collider) {
    }

    @Override
    public void onHit(AnimatedGameObject collider) {
        //do nothing
    }

}
