/*
 * Pooled bullet whose per-frame motion is left entirely to TrailMotion.move; its hit, collision
 * and animation hooks are all empty. The config is loaded by the first constructor that finds it
 * null, and onDestroy returns the instance to the shared pool. _deallocateStatic releases the
 * config and tears down every pooled instance before setting both statics to null.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import collision.CompositeCollider;
import app.common.ObjectList;

public class AlienGunBullet extends BaseBullet {
    public static EnemyConfig config;
    public static ObjectPool pool;
    public boolean deallocating = false;

    public AlienGunBullet() {
        super(118, 1);
        this.loadConfig();
        this.animation = (new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton));
        if (this.animation.platformObject != null) {
            this.bone = this.animation.platformObject.skeleton.findBone("bloodBone");
        }
        this.collision = new CompositeCollider(this.animation.platformObject.skeleton, this);
        hitId = 16;
    }

    /**
     * Releases the config, runs _deallocateClass on every non-null pooled instance, clears each
     * list and disposes the pool.
     */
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
                    ((AlienGunBullet) actives.get(j))._deallocateClass();
                }
                actives.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Drops both references without releasing them, so the next constructor loads a fresh config.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }


    /**
     * Loads the config only when none is shared yet, so later instances reuse it.
     */
    public void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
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
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 bulletPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, bulletPoint);


    }

    @Override
    public void updateBullet() {

        // Position updates are delegated to TrailMotion.move.
        TrailMotion.move(this);

    }

    @Override
    public void _deallocateClass() {
        // Guards against a re-entrant second teardown while the base teardown is in progress.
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

    }


    @Override
    public void onDestroy() {
        // Hands the instance back to the shared pool for a later obtain.
        pool.release(this);
    }

}
