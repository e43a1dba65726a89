/*
 * Hand grenade the player throws: throwFrom builds a spawn template from the aim and config, and
 * the grenade then falls under gravity with drag on its horizontal speed. checkSweepCollision
 * probes one velocity step ahead and detonates on solid colliders. destroyBullet then plays a
 * blast chosen by water, ground and critical state, freezes the grenade and starts the die
 * animation, and the grenade is only destroyed for good when that animation completes. Config,
 * effects, scales and animation ids are static and filled once by the first constructed instance.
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
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;

import app.common.ObjectList;
import app.game.EnemyEntity;
import game.collision.TrailSettings;
import app.common.PlatformService2;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import game.collision.BaseBullet;

public class PlayerHandGrenade extends BaseBullet {

    public static EnemyConfig config;
    public static ObjectPool pool;

    /**
     * Eight blast effects, each paired with a scale, chosen by getBlastEffect and getBlastScale.
     */
    public static VfxData groundLandEffect;
    public static float groundLandScale;
    public static VfxData groundCriticalLandEffect;
    public static float groundCriticalLandScale;
    public static VfxData airLandEffect;
    public static float airLandScale;
    public static VfxData airCriticalLandEffect;
    public static float airCriticalLandScale;

    public static VfxData groundWaterEffect;
    public static float groundWaterScale;
    public static VfxData groundCriticalWaterEffect;
    public static float groundCriticalWaterScale;
    public static VfxData airWaterEffect;
    public static float airWaterScale;
    public static VfxData airCriticalWaterEffect;
    public static float airCriticalWaterScale;

    public static int grenadeAnimationId;
    public static int grenadeCriticalAnimationId;
    /**
     * Die animation ids are hashed at class load, not read from the config; destroyBullet plays
     * them and animationStateComplete watches for them.
     */
    public static int dieAnimationId = PlatformService2.hashString("playerGrenadeDie");
    public static int dieCriticalAnimationId = PlatformService2.hashString("playerGrenadeDie_CR");

    public boolean deallocating = false;
    /**
     * Selects the water blasts over the land ones.
     */
    public boolean inWater;

    public PlayerHandGrenade() {
        super(619, 1);
        loadConfig();
        applyImpactFx(config);
        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        if (animation.platformObject != null) bone = animation.platformObject.skeleton.findBone("bloodBone");
        // The collision shape follows the skeleton.
        collision = new SkeletonCollider(animation.platformObject.skeleton);
        collision.setLayer("playerBullet");
        hitId = 11;
    }

    /**
     * The player's throw: a grenade from the player along its aim, at the config's speed and
     * gravity, with the config's damage.
     */
    public static void throwFrom(EnemyEntity player) {
        // The aim angle feeds cos and -sin, so angle 0 throws straight along +x at config.speed.
        int angle = player.getAimAngle();
        TrailSettings template = new TrailSettings();
        template.configure(player.position.coordX, player.position.coordY, GeometryUtil.cos(angle) * config.speed, -GeometryUtil.sin(angle) * config.speed, 1, 1, 0, config.damage, false, player.drawOrder + 1);
        template.bulletAnim = grenadeAnimationId;
        template.owner = player;
        BaseBullet grenade = BaseBullet.spawn(pool, PlayerHandGrenade.class, template);
        // Gravity is set only when spawn returned an instance.
        if (grenade != null) grenade.gravity = config.gravity;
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
                    if (entries.get(i) != null) ((PlayerHandGrenade) entries.get(i))._deallocateClass();
                }
                entries.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, point);
    }

    @Override
    public void updateBullet() {
        updatePhysics();
        resetRotation();
    }

    @Override
    public void animationEvent(int event, float loopCount, String animId) {
    }

    @Override
    public void animationStateComplete(int id) {
        // Calls the base destroyBullet, because this class's override returns early while a die
        // animation is current.
        if (id == dieAnimationId || id == dieCriticalAnimationId) super.destroyBullet();
    }

    @Override
    public void _deallocateClass() {
        // Returns at once while a deallocation of this instance is in progress, so nested calls
        // are not repeated.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void onDestroyed() {
        GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void checkHitCollision() {
    }

    public VfxData getBlastEffect() {
        // One of eight effects by three flags: not in water, on ground and isSticky gives
        // groundCriticalLandEffect.
        return inWater
                ? (isOnGround
							? (isSticky ? groundCriticalWaterEffect : groundWaterEffect)
							: (isSticky ? airCriticalWaterEffect : airWaterEffect))
                : (isOnGround
							? (isSticky ? groundCriticalLandEffect : groundLandEffect)
							: (isSticky ? airCriticalLandEffect : airLandEffect));
    }

    public float getBlastScale() {
        // The same three-flag table as getBlastEffect, so each effect gets its own paired scale.
        return inWater
                ? (isOnGround
							? (isSticky ? groundCriticalWaterScale : groundWaterScale)
							: (isSticky ? airCriticalWaterScale : airWaterScale))
                : (isOnGround
							? (isSticky ? groundCriticalLandScale : groundLandScale)
							: (isSticky ? airCriticalLandScale : airLandScale));
    }

    private void updatePhysics() {
        float dt = deltaTime;
        position.coordX += velocity.coordX * dt;
        // Horizontal speed moves toward zero by 0.1*dt after the position step; vertical speed
        // then gains gravity.
        velocity.coordX = dragTowardZero(velocity.coordX, 0.1f * dt);
        dt = deltaTime;
        position.coordY += velocity.coordY * dt;
        velocity.coordY += gravity * dt;
    }

    private void loadConfig() {
        // Loads only once; later instances reuse the static values.
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
        groundLandEffect = VfxData.parseSpec(getConfigString("groundHitBlastLand"));
        groundCriticalLandEffect = VfxData.parseSpec(getConfigString("groundHitBlastCriticalLand"));
        airLandEffect = VfxData.parseSpec(getConfigString("airBlastLand"));
        airCriticalLandEffect = VfxData.parseSpec(getConfigString("airBlastCriticalLand"));
        groundWaterEffect = VfxData.parseSpec(getConfigString("groundHitBlastWater"));
        groundCriticalWaterEffect = VfxData.parseSpec(getConfigString("groundHitBlastCriticalWater"));
        airWaterEffect = VfxData.parseSpec(getConfigString("airBlastWater"));
        airCriticalWaterEffect = VfxData.parseSpec(getConfigString("airBlastCriticalWater"));
        // Scales are parsed from strings: a missing key makes Float.parseFloat throw
        // NullPointerException, and a non-number throws NumberFormatException.
        groundLandScale = getConfigFloat("groundHitBlastLandScale");
        groundCriticalLandScale = getConfigFloat("groundHitBlastCriticalLandScale");
        airLandScale = getConfigFloat("airBlastLandScale");
        airCriticalLandScale = getConfigFloat("airBlastCriticalLandScale");
        groundWaterScale = getConfigFloat("groundHitBlastWaterScale");
        groundCriticalWaterScale = getConfigFloat("groundHitBlastCriticalWaterScale");
        airWaterScale = getConfigFloat("airBlastWaterScale");
        airCriticalWaterScale = getConfigFloat("airBlastCriticalWaterScale");
        // Both animation names fall back to "playerGrenade" when their key is absent.
        grenadeAnimationId = PlatformService2.hashString(getConfigStringOr("grenadeAnimationName", "playerGrenade"));
        grenadeCriticalAnimationId = PlatformService2.hashString(getConfigStringOr("grenadeCriticalAnimationName", "playerGrenade"));
    }

    private static String getConfigString(String key) {
        return (String) config.properties.get(key);
    }

    public static String getConfigStringOr(String key, String defaultValue) {
        // The default is returned only when the key is absent.
        return (String) config.properties.getOrDefault(key, defaultValue);
    }

    private static float getConfigFloat(String key) {
        return Float.parseFloat((String) config.properties.get(key));
    }

    private void resetRotation() {
        // The hand grenade keeps a fixed rotation of 0.
        rotation = 0.0f;
    }

    private float dragTowardZero(float value, float step) {
        return GeometryUtil.moveTowards(value, 0.0f, step);
    }

    @Override
    public void destroyBullet() {
        // Already playing the explosion animation
        if (animation.animationId == dieAnimationId || animation.animationId == dieCriticalAnimationId) return;
        // Effect and scale are read from the same flags, so they stay matched.
        VfxData vfx = getBlastEffect();
        Vec3 targetPosition = position;
        VfxData.createVfx(vfx, targetPosition.coordX, targetPosition.coordY, false, -1, 0.0f, getBlastScale(), false, this, false, null);
        // The die animation (critical when isSticky) ends the grenade through
        // animationStateComplete; zeroed velocity and gravity hold it still until then.
        animation.setAnimation(isSticky ? dieCriticalAnimationId : dieAnimationId, true, 1);
        velocity.coordX = 0.0f;
        velocity.coordY = 0.0f;
        gravity = 0.0f;
    }

    @Override
    public void checkBounds() {
        if (!GeometryUtil.isInsideRect(this, LevelManager.updateRect)) {
            // Leaving updateRect removes the grenade without a blast.
            setRemove(true);
        }
    }

    @Override
    public void checkSweepCollision() {
        Vec3 position = this.position;
        // The probe point is one full velocity step ahead, not scaled by deltaTime.
        float nextX = position.coordX + velocity.coordX;
        float nextY = position.coordY + velocity.coordY;
        // Type 2 adds FLAG_IGNORE_ENEMY_BULLETS to the mask.
        int mask = type == 2 ? PolygonCollider.FLAG_DEATH | PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS : PolygonCollider.FLAG_DEATH;
        PolygonCollider collider = LevelManager.getInstance().pickEntityWithFlags(nextX, nextY, mask);
        // Colliders flagged to ignore player bullets are skipped unless obstructPlayerHandGrenade
        // is set.
        if (collider != null && isIgnoredCollider(collider) && !collider.obstructPlayerHandGrenade) collider = null;
        if (collider != null) {
            // ignoreBullets colliders never stop it, and ignoreRisingBullets ones stop it only
            // when it is not moving up; each detonation sets isOnGround, which selects a ground
            // blast.
            if (!collider.ignoreBullets) {
                if (!collider.ignoreRisingBullets) {
                    isOnGround = true;
                    destroyBullet();
                } else if (!isMovingUp()) {
                    isOnGround = true;
                    destroyBullet();
                }
            }
        }
    }

    private boolean isIgnoredCollider(PolygonCollider collider) {
        // True when the FLAG_IGNORE_PLAYER_BULLETS bit is set.
        return (collider.flags & PolygonCollider.FLAG_IGNORE_PLAYER_BULLETS) != 0;
    }
}
