package enemy.bullets;

import app.common.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

/**
 * Pooled straight-flying torpedo fired by the player's submarine.
 */
public class RoundingBullet extends BaseBullet {
    public static ObjectPool pool;

    public RoundingBullet() {
        // Type 1 is the type initPlayerBullet sets. Any type other than 2 makes the wall sweep
        // skip colliders flagged to ignore player bullets.
        super(124, 1);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        // Impact effects play at this bone. When the skeleton has no such bone, they play at the
        // bullet's position.
        bone = animation.platformObject.skeleton.findBone("bloodBone");
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
    }

    public static RoundingBullet spawn(TrailSettings template) {
        RoundingBullet bullet = (RoundingBullet) pool.obtain(RoundingBullet.class);
        if (bullet == null) {
            logBulletPoolEmpty("RoundingBullet");
            return null;
        }
        bullet.initialize();
        bullet.loadFromTemplate(template);
        // HP equals damage, so the torpedo ends once its hits have absorbed that much.
        bullet.currentHP = bullet.maxHP = bullet.damage;
        // A template speed of 0 counts as unset, and the torpedo then flies at 10.
        bullet.movementSpeed = template.speed == 0 ? 10 : template.speed;
        bullet.collision.setLayer("playerBullet");
        // Runs last, so the sweep sees the final position and layer and can end a torpedo spawned
        // inside a wall.
        bullet.initializeFromConfig(template);
        LevelManager.getInstance().addEntity(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < lists.length; i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    ((RoundingBullet) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        // Nulled even when no pool existed, so the next createRoundingBulletPool builds a fresh
        // one.
        pool = null;
    }

    @Override
    public void updateBullet() {
        TrailMotion.move(this);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch batch, Vec3 camera) {
        SpineSkeleton.drawSkeletonAt(batch, animation.platformObject.skeleton, camera);
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onDestroy() {
        // Returns the torpedo for reuse; spawn resets it through initialize before the next
        // flight.
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
