/*
 * An enemy projectile kept in a static ObjectPool that advances each update through
 * TrailMotion.integrate and shares one CSV config across instances. On destruction it hides and
 * may spawn its own impact effect. A VFX completion callback flags it for removal, and onDestroy
 * hands it back to the pool. _deallocateStatic releases the config and deallocates every pooled
 * instance.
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
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class BazookaBullet extends BaseBullet {

    public final VfxData impactEffect3;

    public boolean isDeallocating = false;
    public BazookaBullet() {
        super(608, 2);
        loadConfig();
        applyImpactFx(config);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton, true);
        SpineSkeleton anim = animation.platformObject;
        if(anim!= null) bone = anim.skeleton.findBone("bloodBone");

        collision = new RectShape(this, 0, 0);
        impactEffect3 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 pointToUseForRendering) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, pointToUseForRendering);
    }

    @Override
    public void updateBullet() {
        TrailMotion.integrate(bullet, 1.0f);
    }

    /**
     * Removal waits for this VFX completion callback instead of happening at the moment of impact.
     */
    @Override
    public void onVFXComplete(VFX impactEffect, int BB) { setRemove(true); }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    @Override
    public void onDestroyed() {
        isHidden = true;
        // Fallback effect: it spawns only when impactEffectId is 0, no currentImpactEffect exists
        // and the bullet lies inside LevelManager.objectRemoveRect.
        if(impactEffectId == 0 && currentImpactEffect == null && GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
            VfxData.createVfxAtPosition(impactEffect3, position, false, 1, 0.0f, 1.0f, false, this, false, null);
    }

    /**
     * Returns this instance to the shared pool, so it can be handed out again.
     */
    @Override
    public void onDestroy() { pool.release(this); }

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
            // Walks the first pools.size() entries of the values array. In each list, the non-null
            // bullets are deallocated before the list is cleared, and the pool is disposed once
            // all lists are done.
            Object[] arr =  pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList arrPool = (ObjectList) arr[i];
                for (int j =0; j < arrPool.size(); j++)
                    if(arrPool.get(j)!= null) {
                        ((BazookaBullet) arrPool.get(j))._deallocateClass();
                    }
                arrPool.clear();
            }
            pool.dispose();
        }
        // The pool is left null after teardown and has to be set again before any further use.
        pool = null;
    }

    public static ObjectPool pool;

    public static void loadConfig()
    {
        // The CSV is read once and shared by every instance until _deallocateStatic clears it.
        if(config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
    }

    public static EnemyConfig config;
}
