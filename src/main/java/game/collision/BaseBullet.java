/*
 * Base class of every pooled bullet, plus the static code that builds and frees their pools. spawn
 * takes an instance from its class's pool; setup clears it with initialize, copies the
 * TrailSettings template, and picks animation, HP and speed before the bullet joins the level.
 * Each update moves it through the subclass's updateBullet, syncs its collider, then checks level
 * geometry and the remove rectangle. Hits go through onCollision and applyHit, which charge both
 * target and bullet. Every ending goes through destroyBullet, which shows the impact effect once
 * and flags removal.
 */
package game.collision;

import app.bullets.AircraftMissile;
import app.bullets.AirStrikeBomb;
import app.bullets.AlienGunBullet;
import app.bullets.BouncyBullet;
import app.bullets.FireGunBullet;
import app.bullets.HammerBullet;
import app.bullets.HomingBullet;
import app.bullets.LaserBeam;
import app.bullets.NuclearBlasterBullet;
import app.bullets.PistolBullet;
import app.bullets.PlasmaBullet;
import app.bullets.PlayerBullet;
import app.bullets.PlayerGrenadeBullet;
import app.bullets.PlayerHandGrenade;
import app.bullets.PlayerMachineGunBullet;
import app.bullets.PlayerTankMachineGunBullet;
import app.bullets.RocketBullet;
import app.bullets.ShotGunBullet;
import app.bullets.WeaponXBullet;
import app.bullets.WideGunBullet;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.ResourceLoader;
import app.common.UniqueSet;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.VfxData;
import enemy.bullets.BazookaBullet;
import enemy.bullets.BloodAnimBullet;
import enemy.bullets.BouncyBallBullet;
import enemy.bullets.CannonBullet;
import enemy.bullets.ChaserBullet;
import enemy.bullets.CustomBullet;
import enemy.bullets.ExpandingHazard;
import enemy.bullets.HelicopterBombBullet;
import enemy.bullets.KomodoAirBullet;
import enemy.bullets.KomodoMissileBullet;
import enemy.bullets.LaserBullet;
import enemy.bullets.MachineGunBullet;
import enemy.bullets.PulsingHazard;
import enemy.bullets.RoundingBullet;
import enemy.bullets.SideCollidingBullet;
import enemy.bullets.SniperMarker;
import enemy.bullets.SniperMissile;
import enemy.bullets.WalkingBomb;

/**
 * Base of every pooled bullet. A bullet is set up from a TrailSettings template, moves in
 * updateBullet, hits each target once per registry clear, and ends through destroyBullet, which
 * plays its impact effect and removes it. The static part builds the per-class pools and keeps
 * the pools other classes hand over through registerPoolClass.
 */
public abstract class BaseBullet extends AnimatedGameObject {
    /**
     * Maps a class's simple name to its pool size as a string property; loadPoolSizes replaces it
     * wholesale and createPool reads it.
     */
    public static KeyValueMap poolSizes = new KeyValueMap();
    /**
     * Maps a class to its ObjectPool; filled only by registerPoolClass and emptied by
     * _deallocateStatic.
     */
    public static KeyValueMap registeredPools = new KeyValueMap();
    /**
     * Cache for currentChaserImpactEffect; null means the spec has not been parsed yet.
     */
    public static VfxData chaserImpactEffect;

    public BoneBoundEntity additiveAnimation;
    /**
     * When set, the impact effect is placed at this bone's world position instead of the bullet's
     * position.
     */
    public Bone bone;
    public GameEntity bulletDef;
    /**
     * Set only when the template's owner is an EnemyEntity; bulletDef keeps the owner whatever its
     * type.
     */
    public EnemyEntity owner;
    /**
     * Fetched again from the game world on every initialize, so a reused bullet never keeps an
     * earlier player.
     */
    public EnemyEntity player;
    public VfxData currentImpactEffect;
    /** The config of the bullet's class, which applyImpactFx hands over; setup reads its speeds. */
    public EnemyConfig speedConfig;
    /**
     * UIDs of targets already damaged. applyHit skips a UID already in the set until initialize or
     * setup clears it.
     */
    public UniqueSet hitRegistry = new UniqueSet();
    public int hitId;
    /**
     * Id of the additive impact effect; 0 means none, and currentImpactEffect takes priority over
     * it.
     */
    public int impactEffectId;
    public float elapsedTime;
    /**
     * Copied from the template's isCharged; setup uses it to pick the critical animation and the
     * flipped effect.
     */
    public boolean isSticky;
    /**
     * A hidden bullet neither draws nor deals damage.
     */
    public boolean isHidden;
    public boolean isVisible = true;
    /**
     * Set by markDone; stops spawnImpactEffect from showing anything.
     */
    public boolean isDone;
    /**
     * Written only through setAttached.
     */
    public boolean isLanded;
    public boolean isLocked;
    public boolean isSplashing;
    public boolean isAlternate;
    /**
     * Scratch vector reused by getImpactPosition, so the vector it returns changes on the next
     * call.
     */
    public Vec3 impactPosition = new Vec3();

    public BaseBullet(int id, int type) {
        super(id);
        // Marks the object as a bullet for the shared game-object code. A type of 2 selects the
        // enemy-bullet flag in checkSweepCollision; initPlayerBullet later forces type 1.
        this.type = type;
        bullet = this;
        isBullet = true;
    }

    public abstract void updateBullet();

    public abstract void renderBullet(PolygonSpriteBatch batch, Vec3 camera);

    public abstract void onHit(AnimatedGameObject other);

    public abstract void onAfterCollision(AnimatedGameObject other);

    public abstract void onDestroyed();

    /**
     * Movement comes first, then platform carry, animation and collider sync, so the sweep and
     * bounds checks use this frame's position and bounds. Both checks may end the bullet in the
     * same frame, which destroyBullet's guard handles.
     */
    @Override
    public void update() {
        updateBullet();
        followPlatformMotion();
        updateAnimation();
        updateCollision();
        checkSweepCollision();
        checkBounds();
    }

    /**
     * isHidden also stops damage in applyHit, so a hidden bullet still moves and checks collisions
     * but has no effect.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        if (!isHidden) renderBullet(batch, camera);
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Reuse from the pool goes through the same reset that setup starts with.
     */
    @Override
    public void resetGameObject() {
        initialize();
    }

    /**
     * Clears what a pooled bullet keeps from its last flight.
     */
    public void initialize() {
        isDone = false;
        isHidden = false;
        isSticky = false;
        isLanded = false;
        isOnGround = false;
        currentImpactEffect = null;
        elapsedTime = 0;
        // With gravity at 0, a reused bullet flies straight until a subclass sets gravity again.
        gravity = 0;
        rotation = 0;
        velocity.zero();
        hitRegistry.clear();
        player = GameplayScreen.gameWorld.getPlayer();
        lastFrameUpdated = true;
        // Clears the removal flag left by the previous destroyBullet, so the pooled object is live
        // again.
        setRemove(false);
    }

    /**
     * Takes position, direction, scale, angle, damage, draw order and owner from the template.
     */
    public void loadFromTemplate(TrailSettings template) {
        position.setXY(template.spawnX, template.spawnY);
        velocity.setXY(template.directionX, template.directionY);
        // A zero scale in the template means unset and becomes 1: scaleX 0 and scaleY 2 give a
        // scale of 1 by 2.
        setScale(template.scaleX == 0 ? 1 : template.scaleX, template.scaleY == 0 ? 1 : template.scaleY);
        rotation = template.angle;
        damage = template.damage;
        isSticky = template.isCharged;
        drawOrder = template.drawOrder;
        bulletDef = template.owner;
        // Non-enemy owners leave owner null, so code that reads owner must handle null.
        owner = template.owner instanceof EnemyEntity ? (EnemyEntity) template.owner : null;
    }

    /**
     * The spawner template of the enemy custom bullet, whose impact effect comes in impactVFX.
     */
    public void applySettings(TrailSettings template) {
        loadFromTemplate(template);
        // Set after loadFromTemplate; initializeFromConfig replaces it only when the template's
        // separate impactVfx field is non-null.
        currentImpactEffect = template.impactVFX;
    }

    public void applyCollisionSettings(TrailSettings template) {
        // Templates that are not player bullets keep the type given to the constructor.
        if (template.isPlayerBullet) initPlayerBullet();
        updateCollision();
    }

    /**
     * Last step of every setup: the template's impact effect, then one sweep so that a bullet
     * spawned inside a wall ends at once.
     */
    public void initializeFromConfig(TrailSettings template) {
        // A null impactVfx keeps whatever effect applySettings or an earlier step set.
        if (template.impactVfx != null) currentImpactEffect = template.impactVfx;
        updateCollision();
        checkSweepCollision();
    }

    /**
     * Sets a pooled Spine bullet up for a shot from the template: the gun's bullet animation
     * (its critical one for a charged shot), HP from damage and speed from its class's config.
     */
    public void setup(TrailSettings template) {
        // Pooled objects carry state from their last use, so everything is reset before the
        // template is applied.
        initialize();
        loadFromTemplate(template);

        // Returns the skeleton's bones to their rest pose, so the previous flight's animation
        // leaves no transforms behind.
        animation.platformObject.skeleton.setToSetupPose();

        // The sticky flag set by loadFromTemplate picks the flipped animation and effect over the
        // normal ones, so the template must be loaded first.
        int animName = isSticky ? template.bulletCriticalAnim : template.bulletAnim;
        // For example, a charged shot takes bulletCriticalAnim and flippedEffectId; any other shot
        // takes bulletAnim and impactEffectId.
        int effectAnim = isSticky ? template.flippedEffectId : template.impactEffectId;

        animation.setAnimation(animName, true, -1);

        impactEffectId = effectAnim;

        // Applies the new animation to the bones now, so bone world positions read later match
        // this flight's pose.
        animation.updateTransform();

        // Health is taken from damage, so this depends on loadFromTemplate having already set
        // damage.
        currentHP = maxHP = damage;

        // Charged shots use the config's charged speed; all others use the base speed.
        movementSpeed = template.isCharged ? speedConfig.chargedSpeed : speedConfig.speed;

        setRemove(false);
        // Clearing the hit registry lets a reused bullet hit targets that an earlier use already
        // struck.
        hitRegistry.clear();
        updateObjectBounds();

        // Every bullet set up here has its collider moved to the new position and put on the
        // player-bullet layer.
        collision.updatePosition();
        collision.setLayer("playerBullet");

        initializeFromConfig(template);
    }

    public void initPlayerBullet() {
        // Type 1 makes checkSweepCollision use the player-bullet ignore flag; the layer change is
        // skipped when there is no collider.
        type = 1;
        if (collision != null) collision.setLayer("playerBullet");
    }

    public void applyImpactFx(EnemyConfig config) {
        speedConfig = config;
        // A null config clears speedConfig and leaves impactEffectId unchanged.
        if (config != null) impactEffectId = config.bulletImpactType;
    }

    /**
     * applyHit may skip a repeat target, but onHit and onAfterCollision still run on every
     * contact; the result is always false.
     */
    @Override
    public boolean onCollision(AnimatedGameObject other) {
        applyHit(other);
        onHit(other);
        onAfterCollision(other);
        return false;
    }

    /**
     * Damages the target once until the registry is cleared; a bullet that has ended hits nothing.
     * The bullet then pays for the hit in applyDamage with as much as the target had left, so a
     * strong bullet pierces weak targets.
     */
    public void applyHit(AnimatedGameObject other) {
        // The registry add comes last in the test, so a hidden or ending bullet does not record
        // the target. A target is recorded before it is damaged, so a second contact during the
        // same flight returns here.
        if (isHidden || shouldRemove() || !hitRegistry.add(other.UID)) return;
        // Read before takeDamage, because the bullet's cost is the target's HP before the hit.
        float targetHP = other.currentHP;
        other.takeDamage(this, damage);
        // With damage 10: a target at 4 HP costs min(10, 4) = 4, and the bullet goes on with 6. A
        // target at 15 HP costs 10 and ends a 10 HP bullet. A target already at -2 costs 0.
        applyDamage(Math.min(damage, Math.max(targetHP, 0)), other);
    }

    /**
     * The bullet's own loss from a hit on the target; it ends when its HP runs out. A bullet that
     * overrides this without calling it (a blast) keeps going.
     */
    public void applyDamage(float damage, AnimatedGameObject other) {
        currentHP -= damage;
        if (currentHP <= 0) destroyBullet();
    }

    /**
     * Lets other damage sources shoot a bullet down, using the same HP rule as applyDamage.
     */
    @Override
    public void takeDamage(GameEntity source, float damage) {
        currentHP -= damage;
        if (currentHP <= 0) destroyBullet();
    }

    public void destroyBullet() {
        // Makes ending idempotent: once removal is set, later calls from the sweep, bounds or
        // damage in the same frame do nothing, so the effect plays only once.
        if (shouldRemove()) return;
        // The effect and the subclass hook run before the removal flag is set.
        spawnImpactEffect();
        onDestroyed();
        setRemove(true);
    }

    /**
     * Marks a bullet that ended without hitting anything, so no default blast is shown.
     */
    public void markDone() {
        isDone = true;
    }

    public void spawnImpactEffect() {
        // A bullet that ended through markDone shows neither effect.
        if (isDone) return;
        if (currentImpactEffect != null) {
            // A VFX spec takes priority and is placed at the bound bone or the bullet position,
            // rotated and scaled like the bullet.
            VfxData.createVfxAtPosition(currentImpactEffect, getImpactPosition(), false, 1, rotation, getScaleX(), false, this, false, null);
        } else if (impactEffectId != 0) {
            // Fallback: the additive effect by id, placed at getSpawnPosition.
            AdditiveVFX.createAdditiveVFX(impactEffectId, getSpawnPosition(), false, 1, rotation, getScaleX(), false, this);
        }
    }

    public Vec3 getImpactPosition() {
        if (bone == null) return position;
        impactPosition.setXY(bone.getWorldX(), bone.getWorldY());
        return impactPosition;
    }

    public Vec3 getSpawnPosition() {
        return position;
    }

    public void updateAnimation() {
        if (animation != null) animation.update();
    }

    public void updateCollision() {
        if (collision != null) collision.updatePosition();
        // Bounds are refreshed after the collider moves, because updateObjectBounds copies the
        // collider's extents.
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        // Without a collider, the bounds keep their last values.
        if (collision == null) return;
        left = collision.getMinX();
        right = collision.getMaxX();
        // Y grows downward here: top is the smaller y, which matches isMovingUp treating negative
        // velocity as upward.
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    /**
     * Probes one velocity step ahead for level geometry; a solid collider ends the bullet.
     */
    public void checkSweepCollision() {
        // FLAG_DEATH is always included; type 2 adds FLAG_IGNORE_ENEMY_BULLETS, and any other type
        // adds FLAG_IGNORE_PLAYER_BULLETS.
        int flags = PolygonCollider.FLAG_DEATH | (type == 2 ? PolygonCollider.FLAG_IGNORE_ENEMY_BULLETS : PolygonCollider.FLAG_IGNORE_PLAYER_BULLETS);
        // The probe point is the position plus one whole velocity step, not scaled by deltaTime.
        PolygonCollider hit = LevelManager.getInstance().pickEntityWithFlags(position.coordX + velocity.coordX, position.coordY + velocity.coordY, flags);
        // A collider marked ignoreBullets never stops the bullet; one marked ignoreRisingBullets
        // lets it pass only while its y velocity is negative.
        if (hit != null && !hit.ignoreBullets && !(hit.ignoreRisingBullets && isMovingUp())) {
            // Set before destroyBullet, so onDestroyed already sees the bullet as grounded.
            isOnGround = true;
            destroyBullet();
        }
    }

    public void checkHitCollision() {
    }

    /**
     * A bullet that leaves the bullet remove rectangle ends without a blast.
     */
    public void checkBounds() {
        ScalableRect rect = LevelManager.bulletRemoveRect;
        // Uses the bounds from updateCollision. For a rectangle from x 0 to 800, a bullet whose
        // right edge is at -5 is outside, while one still overlapping an edge stays.
        if (rect != null && (right < rect.left || left > rect.right || bottom < rect.top || top > rect.bottom)) {
            // markDone must come first, or destroyBullet would still show the impact effect.
            markDone();
            destroyBullet();
        }
    }

    /**
     * A bullet resting on a moving platform moves with it.
     */
    public void followPlatformMotion() {
        PolygonCollider ground = belowCollisionPoly;
        // Only while grounded: the platform's last movement is added straight to the position,
        // before update syncs the collider.
        if (isOnGround && ground != null) {
            position.coordX += ground.lastDeltaX;
            position.coordY += ground.lastDeltaY;
        }
    }

    public void applyGravity() {
        // Adds one step of gravity and caps the fall speed. With gravity 900, deltaTime 0.02 and
        // maxVelocityY 600, a velocity of 590 becomes 600 instead of 608.
        velocity.coordY = Math.min(velocity.coordY + gravity * deltaTime, maxVelocityY);
    }

    public boolean isMovingUp() {
        return velocity.coordY < 0;
    }

    public boolean isMovingDown() {
        return velocity.coordY > 0;
    }

    public void setAttached(boolean attached) {
        isLanded = attached;
    }

    public void onEffectFinished(VfxData effect) {
    }

    /**
     * Takes a bullet of the class from its pool, sets it up from the template and adds it to the
     * level; the guns whose bullets share this setup spawn through it.
     */
    public static BaseBullet spawn(ObjectPool pool, Class cls, TrailSettings template) {
        // obtain can return null when the pool has nothing to hand out; the miss is logged and the
        // caller receives null, so callers must check the result.
        BaseBullet object = (BaseBullet) pool.obtain(cls);
        if (object == null) {
            logBulletPoolEmpty(cls.getSimpleName());
            return null;
        }

        // setup runs before the bullet is added, so the level never sees it in its previous
        // flight's state.
        object.setup(template);

        // The bullet is registered both as an entity and as a game object; leaving out either
        // registration leaves it half-live in the level.
        LevelManager.getInstance().addEntity(object);
        LevelManager.getInstance().gameObjects.add(object);
        return object;
    }

    public static void logBulletPoolEmpty(String poolName) {
        DebugManager.logInfo(poolName + " pool empty");
    }

    public static VfxData currentChaserImpactEffect() {
        // Parsed once and cached; _deallocateStatic clears the cache, so the next call parses the
        // spec again.
        if (chaserImpactEffect == null) chaserImpactEffect = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
        return chaserImpactEffect;
    }

    /**
     * Pool sizes by class name; a class not listed gets 20.
     */
    public static void loadPoolSizes(String path) {
        // Replaces the whole map. Its values are strings that createPool parses.
        poolSizes = ResourceLoader.loadProperties(path);
    }

    public static ObjectPool createPool(Class cls) {
        ObjectPool pool = new ObjectPool();
        try {
            // A property PistolBullet=40 preallocates 40, and a missing key gives 20. A value that
            // is not an integer throws; the stack trace is printed and the pool is returned
            // without preallocation.
            pool.preallocate(cls, Integer.parseInt((String) poolSizes.getOrDefault(cls.getSimpleName(), "20")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pool;
    }

    /**
     * Keeps a pool that its class hands over when it drops it; _deallocateStatic frees them all.
     */
    public static void registerPoolClass(ObjectPool pool, Class cls) {
        // A null pool is ignored.
        if (pool != null) registeredPools.put(cls, pool);
    }

    /**
     * Makes sure the basic pools exist before a caller starts spawning from them.
     */
    public static void registerPoolClass() {
        // This overload only builds the basic pools; it registers nothing in registeredPools.
        createBasicPools();
    }

    public static void _deallocateStatic() {
        // Only pools in registeredPools are visited; the static pool fields set by the create
        // methods below keep their values.
        for (ObjectCursor cursor = registeredPools.keyIterator(); cursor.next(); ) {
            ObjectPool pool = (ObjectPool) registeredPools.get(cursor.current());
            // Each pool holds one list per class. Every pooled object is released through
            // _deallocateClass, then the list is emptied and the pool disposed.
            Object[] lists = pool.pools.values();
            for (int i = 0; i < lists.length; i++) {
                ObjectList list = (ObjectList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    ((GameEntity) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.dispose();
        }
        registeredPools.clear();
        chaserImpactEffect = null;
    }

    public static void createBasicPools() {
        // Each pool is built only when its field is null, so repeat calls keep existing pools and
        // their objects.
        if (PistolBullet.pool == null) PistolBullet.pool = createPool(PistolBullet.class);
        if (PlayerBullet.pool == null) PlayerBullet.pool = createPool(PlayerBullet.class);
        if (AlienGunBullet.pool == null) AlienGunBullet.pool = createPool(AlienGunBullet.class);
        if (BouncyBullet.pool == null) BouncyBullet.pool = createPool(BouncyBullet.class);
        if (PlayerHandGrenade.pool == null) PlayerHandGrenade.pool = createPool(PlayerHandGrenade.class);
        if (AirStrikeBomb.pool == null) AirStrikeBomb.pool = createPool(AirStrikeBomb.class);
        if (BazookaBullet.pool == null) BazookaBullet.pool = createPool(BazookaBullet.class);
        // Some classes keep their pool in bulletPool and others in pool; each line writes the
        // field its class declares.
        if (BloodAnimBullet.bulletPool == null) BloodAnimBullet.bulletPool = createPool(BloodAnimBullet.class);
        if (BouncyBallBullet.pool == null) BouncyBallBullet.pool = createPool(BouncyBallBullet.class);
        if (CannonBullet.pool == null) CannonBullet.pool = createPool(CannonBullet.class);
        if (ChaserBullet.bulletPool == null) ChaserBullet.bulletPool = createPool(ChaserBullet.class);
        if (ExpandingHazard.pool == null) ExpandingHazard.pool = createPool(ExpandingHazard.class);
        if (HelicopterBombBullet.bulletPool == null) HelicopterBombBullet.bulletPool = createPool(HelicopterBombBullet.class);
        if (KomodoAirBullet.bulletPool == null) KomodoAirBullet.bulletPool = createPool(KomodoAirBullet.class);
        if (KomodoMissileBullet.bulletPool == null) KomodoMissileBullet.bulletPool = createPool(KomodoMissileBullet.class);
        if (MachineGunBullet.bulletPool == null) MachineGunBullet.bulletPool = createPool(MachineGunBullet.class);
        if (PulsingHazard.pool == null) PulsingHazard.pool = createPool(PulsingHazard.class);
        if (SideCollidingBullet.pool == null) SideCollidingBullet.pool = createPool(SideCollidingBullet.class);
        if (SniperMarker.pool == null) SniperMarker.pool = createPool(SniperMarker.class);
        if (WalkingBomb.pool == null) WalkingBomb.pool = createPool(WalkingBomb.class);
    }

    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool == null) AircraftMissile.pool = createPool(AircraftMissile.class);
    }

    public static void createCustomBulletPool() {
        if (CustomBullet.bulletPool == null) CustomBullet.bulletPool = createPool(CustomBullet.class);
        // The pooled bullets' setup reads the special animation ids.
        if (CustomBullet.specialBulletIds == null) CustomBullet.initSpecialIds();
    }

    public static void createPlayerCustomBulletPool() {
        // Fully qualified because this is the CustomBullet from app.bullets, not the enemy.bullets
        // one imported above.
        if (app.bullets.CustomBullet.pool == null) app.bullets.CustomBullet.pool = createPool(app.bullets.CustomBullet.class);
    }

    public static void createFireBallPool() {
        if (FireGunBullet.pool == null) FireGunBullet.pool = createPool(FireGunBullet.class);
        // Also builds PlayerBullet's pool when it is still null.
        if (PlayerBullet.pool == null) PlayerBullet.pool = createPool(PlayerBullet.class);
    }

    public static void createHammerPool() {
        if (HammerBullet.pool == null) HammerBullet.pool = createPool(HammerBullet.class);
    }

    public static void createHomingBulletPool() {
        if (HomingBullet.pool == null) HomingBullet.pool = createPool(HomingBullet.class);
    }

    public static void createLaserBeamPool() {
        if (LaserBeam.pool == null) LaserBeam.pool = createPool(LaserBeam.class);
    }

    public static void createLaserBulletPool() {
        if (LaserBullet.bulletPool == null) LaserBullet.bulletPool = createPool(LaserBullet.class);
    }

    public static void createNuclearBlasterPool() {
        if (NuclearBlasterBullet.pool == null) NuclearBlasterBullet.pool = createPool(NuclearBlasterBullet.class);
    }

    public static void createPlasmaGunPool() {
        if (PlasmaBullet.pool == null) PlasmaBullet.pool = createPool(PlasmaBullet.class);
    }

    public static void createPlayerGrenadePool() {
        if (PlayerGrenadeBullet.pool == null) PlayerGrenadeBullet.pool = createPool(PlayerGrenadeBullet.class);
    }

    public static void createPlayerMachineGunPool() {
        if (PlayerMachineGunBullet.pool == null) PlayerMachineGunBullet.pool = createPool(PlayerMachineGunBullet.class);
        // Builds the player's and the tank's machine-gun pools together.
        if (PlayerTankMachineGunBullet.pool == null) PlayerTankMachineGunBullet.pool = createPool(PlayerTankMachineGunBullet.class);
    }

    public static void createRocketPool() {
        if (RocketBullet.pool == null) RocketBullet.pool = createPool(RocketBullet.class);
    }

    public static void createRoundingBulletPool() {
        if (RoundingBullet.pool == null) RoundingBullet.pool = createPool(RoundingBullet.class);
    }

    public static void createShotGunPool() {
        if (ShotGunBullet.pool == null) ShotGunBullet.pool = createPool(ShotGunBullet.class);
    }

    public static void createSniperMarkerMissilePool() {
        if (SniperMissile.pool == null) SniperMissile.pool = createPool(SniperMissile.class);
    }

    public static void createWeaponXBulletPool() {
        if (WeaponXBullet.pool == null) WeaponXBullet.pool = createPool(WeaponXBullet.class);
    }

    public static void createWideGunPool() {
        if (WideGunBullet.pool == null) WideGunBullet.pool = createPool(WideGunBullet.class);
    }
}
