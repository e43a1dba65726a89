/*
 * Grenade bullet the player fires in a ballistic arc: setup scales the template velocity by
 * movementSpeed and takes gravity from a config shared by all instances. Each frame updatePhysics
 * moves it, drags horizontal speed toward zero and applies gravity, then updateRotation points it
 * along its path. Leaving updateRect destroys it, and onDestroyed shows a small blast at its
 * bloodBone when no impact effect is present.
 */
package app.bullets;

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
import com.taltavik.platform.SpineSkeleton;

import app.common.ObjectList;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class PlayerGrenadeBullet extends BaseBullet {

    /**
     * Loaded once by the first instance and released in _deallocateStatic.
     */
    public static EnemyConfig config;
    public static ObjectPool pool;

    public boolean deallocating = false;

    public PlayerGrenadeBullet() {
        super(107, 1);
        loadConfig();
        applyImpactFx(config);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        // bone stays unset when the entity has no platform object; onDestroyed reads it for the
        // blast position.
        if (animation.platformObject != null) bone = animation.platformObject.skeleton.findBone("bloodBone");
        collision = new RectShape(this, 0, 0);
        collision.setLayer("playerBullet");
        hitId = 11;
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            // Each pool list is deallocated entry by entry and cleared, then the pool is disposed.
            Object[] tables = pool.pools.values();
            for (int t = 0; t < pool.pools.size(); t++) {
                ObjectList entries = (ObjectList) tables[t];
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i) != null) ((PlayerGrenadeBullet) entries.get(i))._deallocateClass();
                }
                entries.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * The grenade leaves along the aim at its config's speed and falls with its gravity.
     */
    @Override
    public void setup(TrailSettings template) {
        super.setup(template);
        // A template velocity of (1, 0) with movementSpeed 10 becomes (10, 0).
        velocity.setXY(velocity.coordX * movementSpeed, velocity.coordY * movementSpeed);
        gravity = config.gravity;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, point);
    }

    @Override
    public void updateBullet() {
        updatePhysics();
        updateRotation();
    }

    @Override
    public void animationEvent(int event, float loopCount, String animId) {}

    @Override
    public void animationStateComplete(int id) {}

    @Override
    public void _deallocateClass() {
        // Returns at once while a deallocation of this instance is in progress, so nested calls
        // from the superclass do not repeat it.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void checkBounds() {
        if (!GeometryUtil.isInsideRect(this, LevelManager.updateRect)) {
            destroyBullet();
        }
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {}

    @Override
    public void onHit(AnimatedGameObject other) {}

    @Override
    public void onDestroyed() {
        // Blast only when no impact effect is active, the grenade is not done and it is still
        // inside objectRemoveRect.
        if (currentImpactEffect == null && !isDone) {
            if (GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, bone.getWorldX(), bone.getWorldY(), 1, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    private void updatePhysics() {
        float dt = deltaTime;
        // Position moves with the old velocity before drag: vx 5 at dt 1 moves x by 5, then vx
        // drops to 4.9.
        position.coordX += velocity.coordX * dt;
        velocity.coordX = moveTowardZero(velocity.coordX, 0.1f * dt);
        dt = deltaTime;
        position.coordY += velocity.coordY * dt;
        // Vertical speed gains gravity times dt after the position step.
        velocity.coordY += gravity * dt;
    }

    private void loadConfig() {
        if (config == null) config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
    }

    // Point the grenade along its flight direction
    private void updateRotation() {
        // Angle of the per-frame vertical step over horizontal speed: vy*dt of 1 and |vx| of 1
        // give 45; moving left mirrors it to 135.
        rotation = 0.0f + GeometryUtil.atanDegrees(velocity.coordY * deltaTime / Math.abs(velocity.coordX));
        if (velocity.coordX < 0.0f) rotation = 180.0f - rotation;
    }

    public final float moveTowardZero(float value, float step) {
        return GeometryUtil.moveTowards(value, 0.0f, step);
    }
}
