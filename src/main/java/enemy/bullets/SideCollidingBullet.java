/*
 * A pooled enemy bullet whose tuning comes from a CSV-backed config shared by all instances. Each
 * update applies gravity, snaps to ground, and shows the shadow attachment only while grounded. It
 * then moves horizontally, bounces off walls found by probing at half the collider width on each
 * side, and is destroyed once bounceCount reaches maxBounces. The config and pool are static and
 * loaded lazily, and they are released together in _deallocateStatic.
 */
package enemy.bullets;

import app.common.ObjectList;
import collision.CompositeCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.platform.SpineSkeleton;
import collision.PolygonCollider;
import game.collision.BaseBullet;

/**
 * Enemy bullet that travels horizontally and reverses direction when it hits a wall.
 * Checks for wall collision by sampling points at its edges.
 * It is destroyed after a set number of bounces.
 */
public class SideCollidingBullet extends BaseBullet
{
    /**
     * Shared pool that onDestroy releases this bullet into.
     */
    public static ObjectPool pool;
    /**
     * One config shared by every instance; loadConfig creates it only when it is null.
     */
    public static EnemyConfig bulletConfig;

    public boolean deallocating = false;

    /**
     * When set, horizontal movement only happens while on the ground.
     */
    public boolean airborne;

    public final String animName;
    public final String shadowAnimName;

    /**
     * Number of wall bounces.
     */
    public int bounceCount;

    /**
     * Bounces before self-destructing.
     */
    public int maxBounces = 4;

    public SideCollidingBullet()
    {
        super(606, 2);
        // The config must be loaded before applyImpactFx reads it, since the static field starts
        // null.
        loadConfig();
        applyImpactFx(bulletConfig);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null)
        {
            bone = animation.platformObject.skeleton.findBone("bloodBone");
        }
        // A composite collider built from the skeleton; its width sets how far the wall probes
        // reach.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
        this.animName = "jet2";
        this.shadowAnimName = "shadow";
    }

    public static void _deallocateStatic()
    {
        {
            // Releases the shared config before tearing down pooled instances, and both statics
            // end up null.
            if (bulletConfig != null)
            {
                bulletConfig.release();
            }
            bulletConfig = null;

            if (pool != null)
            {
                Object[] objects = pool.pools.values();
                for (int i = 0; i < pool.pools.size(); i++)
                {
                    ObjectList list = (ObjectList) objects[i];
                    for (int j = 0; j < list.size(); j++)
                    {
                        if (list.get(j) != null)
                        {
                            ((SideCollidingBullet) list.get(j))._deallocateClass();
                        }
                    }
                    list.clear();
                }

                pool.dispose();
            }

            pool = null;
        }
    }

    public static void _initStatic()
    {
        bulletConfig = null;
        pool = null;
    }

    public static void loadConfig()
    {
        if (bulletConfig == null)
        {
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
        }
    }

    @Override
    public void onDestroyed() {
        isHidden = true;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject otherEntity) {

    }

    @Override
    public void onHit(AnimatedGameObject otherEntity) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void updateBullet()
    {
        UnitPhysics.applyGravity(this);
        UnitPhysics.snapToGround(this);

        // The slot named by animName gets the shadow attachment only while grounded; in the air
        // the slot is cleared to null.
        animation.platformObject.skeleton.setAttachment(animName, isOnGround ? shadowAnimName : null);

        if (!airborne || isOnGround)
        {
            // Example: movementSpeed 200, velocity.coordX -1 and deltaTime 0.016 move the bullet
            // 3.2 units left this frame.
            position.coordX += movementSpeed * velocity.coordX * deltaTime;
        }

        // Requiring the velocity to point into the wall stops a bullet that is still overlapping
        // after a flip from bouncing again the next frame.
        if ((hitWallLeft() && velocity.coordX < 0) || (hitWallRight() && velocity.coordX > 0))
        {

            // Flipping the sign keeps the speed; only a wall on the side the bullet is moving
            // toward reverses it and counts a bounce.
            velocity.coordX = -velocity.coordX;
            bounceCount++;
        }

        // With the default of 4, the frame that records the fourth bounce also destroys the
        // bullet.
        if (bounceCount >= maxBounces)
        {

            destroyBullet();
        }
    }

    @Override
    public void _deallocateClass() {
        {
            if (this.deallocating) return;
            this.deallocating = true;
            super._deallocateClass();
            this.deallocating = false;
        }
    }

    /**
     * Left empty because wall contact is handled inside updateBullet through the edge probes.
     */
    @Override
    public void checkSweepCollision() {

    }

    /**
     * Returns true if there is solid geometry to the left of this bullet.
     */
    public boolean hitWallLeft()
    {
        // Probes at the left edge, half the collider width from the centre, at the bullet's own Y.
        float x = position.coordX - collision.getWidth() / 2f;
        PolygonCollider pick = LevelManager.getInstance().pickEntityAt(x, position.coordY);
        return pick != null && !pick.ignoreBullets;
    }

    /**
     * Returns true if there is solid geometry to the right of this bullet.
     */
    public boolean hitWallRight()
    {
        float x = position.coordX + collision.getWidth() / 2f;
        PolygonCollider pick = LevelManager.getInstance().pickEntityAt(x, position.coordY);
        return pick != null && !pick.ignoreBullets;
    }

    /**
     * Returns the bullet to the shared pool so it can be obtained again.
     */
    @Override
    public void onDestroy() {
        pool.release(this);
    }
}
