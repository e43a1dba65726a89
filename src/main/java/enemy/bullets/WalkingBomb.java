/*
 * A pooled enemy projectile that arcs under its own gravity, tilting its rotation to follow its
 * velocity, and moves through TrailMotion.integrate. It shares one CSV config across instances. On
 * destruction it hides and may spawn its impact effect, and onDestroy returns it to the pool.
 * _deallocateStatic releases the config and deallocates every pooled instance.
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
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class WalkingBomb extends BaseBullet {

    public VfxData impactEffect4;
    public boolean isDeallocating = false;

    public WalkingBomb() {
        super(607, 2);
        loadConfig();
        applyImpactFx(config);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        SpineSkeleton anim = animation.platformObject;
        if(anim!= null) bone = anim.skeleton.findBone("bloodBone");

        collision = new RectShape(this, 0, 0);
        impactEffect4 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 pointToUseForRendering) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, pointToUseForRendering);
    }

    @Override
    public void updateBullet() {
        // The base rotation is the velocity angle in degrees, offset by 180 and negated; the lines
        // below add a lean proportional to X velocity.
        rotation = -(GeometryUtil.atan2Degrees(velocity.coordX, velocity.coordY) + 180);

        // Facing -1 leans three times as much: with an X velocity of 4, rotation drops by 1.2
        // instead of 0.4.
        if(facingDirection == -1) rotation -= velocity.coordX * 0.3f;
        else rotation -= velocity.coordX * 0.1f;

        // Gravity is added once per update, not scaled by deltaTime, and Y is then capped; Y 9
        // with gravity 2 and cap 10 gives 11, clamped to 10.
        velocity.coordY += gravity;
        if(velocity.coordY > maxVelocityY) velocity.coordY = maxVelocityY;
        TrailMotion.integrate(bullet, 1.0f);
    }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    @Override
    public void animationEvent(int trackID, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackID) {}

    /**
     * Returns this instance to the shared pool for reuse.
     */
    @Override
    public void onDestroy() { pool.release(this);}

    @Override
    public void onDestroyed() {
        isHidden = true;
        // The fallback effect spawns only when impactEffectId is 0, no currentImpactEffect exists
        // and the bomb lies inside LevelManager.objectRemoveRect.
        if(impactEffectId == 0 && currentImpactEffect == null && GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
            VfxData.createVfxAtPosition(impactEffect4, position, false, 1, 0.0f, 1.0f, false, this, false, null);
    }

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
            // Deallocates each non-null pooled bomb, clears every list and then disposes the pool.
            Object[] arr =  pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList arrPool = (ObjectList) arr[i];
                for (int j =0; j < arrPool.size(); j++)
                    if(arrPool.get(j)!= null) {
                        ((WalkingBomb) arrPool.get(j))._deallocateClass();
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
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
    }

    public static EnemyConfig config;
}
