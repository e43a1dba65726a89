/*
 * Player plasma bullet that flies straight and comes from a shared pool. The first constructor
 * loads the PlasmaGunBullet CSV config and shares it. It looks up the bloodBone when a platform
 * skeleton exists and builds a composite collider from that skeleton. updateBullet only calls
 * TrailMotion.move, and onDestroy hands the instance back to the pool. _deallocateStatic releases
 * the config and deallocates every pooled instance before disposing the pool.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import collision.CompositeCollider;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class PlasmaBullet extends BaseBullet {
    /**
     * Loaded once by the first constructor and shared by every instance until _deallocateStatic
     * releases it.
     */
    public static EnemyConfig config;
    public static ObjectPool pool;
    public boolean deallocating = false;

    public PlasmaBullet() {
        super(119,1);
        loadConfig();
        applyImpactFx(config);
        animation = new BoneBoundEntity(this,AnimationIds.enemyBulletsSkeleton);
        // The bone lookup needs the platform skeleton; without one, bone is left unassigned.
        if(animation.platformObject != null){
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        // The collider is built from the skeleton, so the animation must exist first.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        hitId = 17;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null){
            // Each list in the pool's map is walked, every non-null entry is deallocated, and the
            // list is emptied before the pool is disposed.
            Object[] arr = pool.pools.values();
            for (int i = 0;i < pool.pools.size() ;i++){
                app.common.ObjectList poolObj = (app.common.ObjectList)arr[i];
                for (int i2 = 0; i2 < poolObj.size(); i2++){
                    if (poolObj.get(i2) != null){
                        ((PlasmaBullet)poolObj.get(i2))._deallocateClass();
                    }
                }
                poolObj.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public void  loadConfig(){
        if (config == null)
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Vec3 cam) {
        SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, cam);
    }

    @Override
    public void updateBullet() {
        TrailMotion.move(this);
    }

    @Override
    public void _deallocateClass(){
        // Guard so a nested teardown call returns at once instead of deallocating twice.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}
    @Override
    public void onDestroy() {
        // pool must still be non-null here, so this is only valid between setup and
        // _deallocateStatic.
        pool.release(this);
    }
}
