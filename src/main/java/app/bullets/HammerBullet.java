/*
 * Player hammer projectile that either flies straight or charges by orbiting an aim point, then is
 * released. The config comes from a CSV on first construction and is shared statically, along with
 * the pool and an instance list. updateBullet has three modes. When not charging it moves
 * straight. When charging but not released, chargeTime grows by 12 per update up to maxCharge
 * while the hammer orbits aimPoint. When released it moves on, and a player-owned hammer with no
 * locked target first gets a velocity from its spin angle. While charging, collision uses a point
 * pick one step ahead instead of the base sweep. onDestroy removes a player-owned hammer from its
 * gun's bullet list before pooling it.
 */
package app.bullets;

import collision.CompositeCollider;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;
import app.gun.HammerGun;

public class HammerBullet extends BaseBullet {
    /**
     * Loaded by the first constructor, shared by every instance and released in _deallocateStatic.
     */
    public static EnemyConfig config;
    public static ObjectPool pool;
    /**
     * Created here and again by _initStatic; _deallocateStatic clears and nulls it.
     */
    public static app.common.ObjectList instances = new app.common.ObjectList();
    public float angle;
    public float chargeTime = 0.0f;
    public float maxCharge;
    public Vec3 aimPoint;
    public boolean charging;
    public boolean released;
    public AnimatedGameObject lockedTarget;
    /**
     * Parsed from the config's chargedAngularVelocity property when the config is first loaded.
     */
    public static float chargedAngularVelocity;
    public boolean playerOwned;
    public EntityBinding baseAnimation;
    public boolean deallocating = false;

    public HammerBullet() {
        super(101,1);
        loadConfig();
        applyImpactFx(config);
        hitId = 4;
        additiveAnimation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);
        animation = baseAnimation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        // The composite collider is built from the base skeleton created just above.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null){
            Object[] arr = pool.pools.values();
            for (int i = 0;i < pool.pools.size() ;i++){
                app.common.ObjectList poolObj = (app.common.ObjectList)arr[i];
                for (int i2 = 0; i2 < poolObj.size(); i2++){
                    if (poolObj.get(i2) != null){
                        ((HammerBullet)poolObj.get(i2))._deallocateClass();
                    }
                }
                poolObj.clear();
            }
            pool.dispose();
        }
        pool = null;
        if (instances != null) {
            instances.clear();
        }
        instances = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
        instances = new app.common.ObjectList();
    }

    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
            // Float.parseFloat throws on a missing or non-numeric value, so the CSV must define
            // this property.
            chargedAngularVelocity = Float.parseFloat((String) config.properties.get("chargedAngularVelocity"));
        }
    }

    @Override
    public void onDestroyed() {
        // The hammer is marked for removal only once its HP is used up.
        if (currentHP <= 0) {
            setRemove(true);
        }
    }

    @Override
    public void onHit(AnimatedGameObject other) {

    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Vec3 cam){
        SpineSkeleton.drawSkeletonAt(g, animation.platformObject.skeleton, cam);
    }

    @Override
    public void updateBullet(){
        // For a GUI entity the cap is half the config radius. For example, radius 80 gives
        // maxCharge 40, so chargeTime runs 12, 24, 36 and is then clamped from 48 to 40.
        if (isGUIEntity)
            maxCharge = config.radius / 2.0f;
        // While the owner's input is blocked, a player-owned hammer skips the whole update,
        // including the transform and collider refresh.
        if (playerOwned && owner.isInputBlocked()) {
            return;
        }
        if (!charging) {
            TrailMotion.move(this);
        } else {
            if (!released) {
                // A fixed step per update, not scaled by frame time.
                chargeTime += 12.0f;
                if (playerOwned) {
                    // The aim point follows the owner's target every frame only for player-owned
                    // hammers; otherwise it keeps whatever value it already holds.
                    aimPoint.coordX = owner.targetPosition.coordX;
                    aimPoint.coordY = owner.targetPosition.coordY;
                }
                if (chargeTime > maxCharge) {
                    chargeTime = maxCharge;
                }
                TrailMotion.orbit(this, aimPoint, chargeTime, angle);
                // keep the spin angle within one turn
                if (elapsedTime > 360.0f) {
                    // The wrap also clears hitRegistry, so the registry is emptied once per
                    // completed turn.
                    hitRegistry.clear();
                    elapsedTime -= 360.0f;
                }
            } else {
                if (lockedTarget == null && playerOwned) {
                    // sin and cos of one angle scaled by 5 give a vector of length 5, so the
                    // hammer leaves along its current spin angle at speed 5.
                    velocity.coordY = 5.0f * GeometryUtil.sin(elapsedTime);
                    velocity.coordX = 5.0f * GeometryUtil.cos(elapsedTime);
                }
                TrailMotion.move(this);
            }
        }
        // The transform and collider are refreshed after moving so collision checks use the new
        // pose.
        animation.updateTransform();
        collision.updatePosition();
    }

    @Override
    public void _deallocateClass(){
        if (deallocating) return;
        deallocating = true;
        if (aimPoint != null){
            // aimPoint is disposed here as part of this bullet's teardown, unlike lockedTarget.
            aimPoint.dispose();
        }
        aimPoint = null;
        // The locked target belongs to the level, so only this bullet's reference to it is dropped.
        lockedTarget = null;
        if (baseAnimation != null){
            baseAnimation.dispose();
        }
        baseAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String evName) {}
    @Override
    public void animationStateComplete(int trackIndex) {}

    @Override
    public void checkBounds() {
        // Only player-owned or released hammers are bounds-checked; a hammer that is neither is
        // never culled this way.
        if (playerOwned || released) {
            super.checkBounds();
        }
    }
    @Override
    public void checkSweepCollision() {
        if (!charging) {
            super.checkSweepCollision();
            return;
        }
        // The pick point lies one velocity step ahead of the current position.
        float targetX = this.position.coordX + this.velocity.coordX;
        float targetY = this.position.coordY + this.velocity.coordY;
        // For type 2 the pick mask adds FLAG_IGNORE_ENEMY_BULLETS to FLAG_DEATH.
        PolygonCollider hit = LevelManager.getInstance().pickEntityWithFlags(targetX, targetY, ((this.type == 2) ? (PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS) : PolygonCollider.FLAG_DEATH));
        // Only a collider that accepts bullets and has forceChaserHammerCollision set destroys the
        // charging hammer.
        if (hit != null && !hit.ignoreBullets && hit.forceChaserHammerCollision) {
            this.destroyBullet();
        }
    }

    @Override
    public void onDestroy() {
        if (this.playerOwned ) {
            // A player-owned hammer is removed from the bullets list of the gun HammerGun.create
            // returns for its owner before going back to the pool.
            HammerGun gun = (HammerGun) HammerGun.create(owner);
            gun.bullets.remove(this);
            pool.release(this);
        }
        else if  (this.released) {
            pool.release(this);
        }
        else {
            pool.release(this);
        }
    }

    @Override
    public void takeDamage(GameEntity object, float damage) {
        // Damage from an object whose ID is on the ignored list is dropped entirely.
        if (object != null && AnimationNames.isIgnoredTarget(object.ID))
            return;
        currentHP -= damage;
        if (currentHP <= 0) {
            destroyBullet();
        }
    }

}
