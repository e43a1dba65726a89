/*
 * Runs a player-flown helicopter as a mode machine. Each update() probes ceiling, ground and walls
 * (except while respawning), runs the per-mode step through updateByMode, places the machine-gun
 * rider skeleton on the gun bone, applies flip and tilt, and advances timers. Every mode change
 * goes through setMode, which runs the leaving hook from endState before the entry hook from
 * enterState; most changes come from animation completions and timers. Machine-gun shots come from
 * skeleton animation events while SHOOT is held, and jump launches a missile on the enterTimer
 * cooldown. Boarding, leaving, destruction and switch events hand the player over by filling the
 * shared ride snapshot and capturing it, and tuning values sit in static fields loaded from a CSV
 * config that every instance shares.
 */
package com.taltavik.newgameproject.player.rides;

import app.booster.BoosterManager;
import app.bullets.AircraftMissile;
import app.bullets.PlayerTankMachineGunBullet;
import app.camera.CameraManager;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionSpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import enemy.EnemyBase;
import app.game.EnemyEntity;
import app.game.PlayerProgress;
import app.game.RideSwitcher;
import app.gun.Gun;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

/**
 * Movement and action input arrives through base-class flags (leftPressed, rightPressed,
 * upPressed, downPressed, jumpPressed) that the per-mode updates read each frame.
 */
public class PlayerAircraft extends EnemyEntity implements SoundCallback {

    // Render & skeleton
    public BoneBoundEntity riderAnimation;
    public Bone gunPivotBone;
    public String gunBoneName;
    public EnemyConfig config;

    public int hurtAnimId;
    public int enterAnimId;
    public int readyAnimId;
    public int exitAnimId;

    public int flyAnimId;
    public int flyEnterAnimId;
    public int dieAnimId;

    /**
     * Angular offset of the muzzle around the gun pivot; it starts at machineGunOffset and changes
     * sign after every machine-gun shot, so shots alternate between two mirrored spawn points.
     */
    public float gunAngle;
    public float speedScale = 1.0f;

    public FrameTimer hurtTimer;
    public FrameTimer deathTimer;



    /**
     * Copied from the static originalVelXLerpSpeed once, after loadConfig, so a later config load
     * changes the static but not an existing aircraft's horizontal easing.
     */
    public final float horizontalLerpSpeed;
    public float verticalLerpSpeed = 0.1f;
    /**
     * Both speeds are target magnitudes that stopMovement zeroes every frame; the sign comes from
     * verticalDirection (-1 for up, 1 for down) and movingDirection, which keep their last value
     * after the keys are released.
     */
    public float verticalSpeed;
    public float horizontalSpeed;
    public float verticalDirection;

    /**
     * Gun aim angle stepped by updateBodyRotation and read when spawning machine-gun bullets;
     * targetRotation below is instead the small body tilt that applyBodyRotation eases into
     * rotation.
     */
    public float bodyRotation;
    public Bone bodyBone;
    public float targetRotation;

    public Bone fireBone;
    public Bone muzzleBone;
    /**
     * When false, paint skips the rider skeleton; it is cleared when the aircraft explodes and set
     * again on flying or respawning.
     */
    public boolean showRide;

    /**
     * enterTimer is the missile cooldown: firing clears enterEffectReady and restarts the timer,
     * and its expiry in updateTimers sets the flag again.
     */
    public FrameTimer enterTimer;
    public boolean enterEffectReady;
    public float respawnMoveSpeed;
    /**
     * Set when constructed already ridden; such an aircraft dies through handlePreRiddenDeath,
     * respawns while lives remain, and ignores the explosion-sequence animation events.
     */
    public boolean preRidden;

    /**
     * Set from the trapPlayerInVehicle map attribute; while true handleExitInput returns at once,
     * so no exit input is acted on.
     */
    public boolean trapped;

    public int ammo;

    /**
     * Filled by onEvent from the looping sound started in startDestructing, and used to stop
     * exactly that instance in animationEvent.
     */
    public long soundInstanceId;
    /**
     * Gravity saved on entering READY_FOR_ENTER and put back when that mode is left.
     */
    public float savedGravity;
    /**
     * Facing given at construction; when the enter animation ends with a different facing, the
     * turn animation plays before flying.
     */
    public int spawnFacingDirection;
    /**
     * Distance from the rider's body bone to the rider root, measured once in the constructor; it
     * is the radius of the muzzle points around the gun pivot.
     */
    public float gunOffsetDistance;

    /**
     * These tuning statics are shared by every aircraft: _initStatic zeroes them and each
     * constructor's loadConfig overwrites them, so the most recently loaded config applies to all
     * instances.
     */
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;

    public static float machineGunDamage;
    public static float missileDamage;

    public static float flySpeedHorizontal;
    public static float flySpeedVertical;
    public static float maxHPAircraft;
    public static int maxAmmoAircraft;

    public static float maxTimeToGetOut;
    public static float maxTimeToTint;

    public VfxData bulletImpactEffect;

    public static float machineGunOffset;

    public Bone ridePointBone;

    public static void _initStatic() {
        machineGunOffset=0;
        bodyRotLerpSpeed=0;
        machineGunLerpSpeed=0;
        originalVelXLerpSpeed=0;
        machineGunDamage=0;
        missileDamage=0;

        flySpeedHorizontal=0;
        flySpeedVertical=0;
        maxHPAircraft=0;
        maxAmmoAircraft=0;

        maxTimeToGetOut=0;
        maxTimeToTint=0;
    }

    /**
     * Guards only against re-entry while _deallocateClass is running.
     */
    public boolean deallocated = false;

    public Mode mode;

    /**
     * Parses each key from the config's string properties; a missing key throws
     * (NullPointerException from parseFloat, NumberFormatException from parseInt), as does
     * non-numeric text. An existing config is reused, and EnemyEntity.hurtBlinkTime, a static
     * outside this class, is overwritten as well.
     */
    private void loadConfig() {
        if (config == null)
            config = new EnemyConfig("Configs/GameObjects/Player/PlayerAircraft.csv");

        PlayerAircraft.flySpeedHorizontal     = Float.parseFloat((String) config.properties.get("flySpeedHorizontal"));
        PlayerAircraft.flySpeedVertical       = Float.parseFloat((String) config.properties.get("flySpeedVertical"));
        PlayerAircraft.maxHPAircraft          = Float.parseFloat((String) config.properties.get("maxHPAircraft"));
        PlayerAircraft.maxAmmoAircraft        = Integer.parseInt((String) config.properties.get("maxAmmoAircraft"));
        PlayerAircraft.bodyRotLerpSpeed       = Float.parseFloat((String) config.properties.get("bodyRotLerpSpeed"));
        PlayerAircraft.machineGunLerpSpeed    = Float.parseFloat((String) config.properties.get("machineGunLerpSpeed"));
        PlayerAircraft.maxTimeToGetOut        = Float.parseFloat((String) config.properties.get("maxTimeToGetOut"));
        PlayerAircraft.maxTimeToTint          = Float.parseFloat((String) config.properties.get("maxTimeToTint"));
        PlayerAircraft.originalVelXLerpSpeed  = Float.parseFloat((String) config.properties.get("originalVelXLerpSpeed"));
        respawnMoveSpeed                = Float.parseFloat((String) config.properties.get("respawnMoveSpeed"));

        PlayerAircraft.machineGunDamage       = Float.parseFloat((String) config.properties.get("machineGunDamage"));
        PlayerAircraft.missileDamage          = Float.parseFloat((String) config.properties.get("missileDamage"));
        EnemyEntity.hurtBlinkTime             = Float.parseFloat((String) config.properties.get("hurtBlinkTime"));


        PlayerAircraft.machineGunOffset       = Float.parseFloat((String) config.properties.get("machineGunOffset"));

        bulletImpactEffect          = VfxData.parseSpec((String) config.properties.get("bulletImpactVFX"));
    }

    public PlayerAircraft(int id, int direction, TrailSettings settings) {
        this(id, direction, settings,false);
    }

    public PlayerAircraft(int id, int direction, TrailSettings settings, boolean preRidden) {
        super(id, settings, null);
        // Enters PLAYER_ENTER through enterInitialState before loadConfig runs and before the
        // timers below exist, so the animation must already be in place and startPlayerEnter may
        // only touch it and rideVfx.
        onSpawn();
        loadConfig();
        // Pools for the two projectile kinds, missiles from fireBullet and machine-gun bullets
        // from animationEvent.
        BaseBullet.createAircraftMissilePool();

        // The timers read maxTimeToTint and maxTimeToGetOut, so they must come after loadConfig.
        hurtTimer = new FrameTimer(maxTimeToTint);
        deathTimer = new FrameTimer(maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        blinkTimer = new FrameTimer(0.032f);
        horizontalLerpSpeed = originalVelXLerpSpeed;
        // HP and ammo start full from the config values, and contact damage starts as the
        // machine-gun damage.
        maxHP = currentHP = maxHPAircraft;
        ammo = maxAmmoAircraft;
        spawnFacingDirection =  direction;
        damage = machineGunDamage;

        applyConfig(config);

        // Used only after a preridden death with no lives left, to delay the screen update made in
        // onDieUpdate.
        spawnTimer = new FrameTimer(1);
        if( preRidden){
            this.preRidden = true;
            ridden = true;
        }

        // riderAnimation, bodyBone and fxRootBone come from loadSkeletons and must already be set
        // here; the gun radius is taken from the rider pose at this moment.
        riderAnimation.setPosition(position.coordX,position.coordY,(rotation));
        gunOffsetDistance = GeometryUtil.distance(bodyBone.getWorldX(),bodyBone.getWorldY(),fxRootBone.getWorldX(),fxRootBone.getWorldY());
        gunAngle = machineGunOffset;

        BaseBullet.createPlayerMachineGunPool();
    }

    @Override
    public boolean isShooting() {
        return firing;
    }

    /**
     * initAnimations must run first because it creates the helicopter skeleton and sets
     * gunBoneName, both needed by the lookups below. The helicopter skeleton supplies the gun
     * pivot, playerIn and root bones; the rider (machine-gun) skeleton supplies bodyBone, fireBone
     * and fxRootBone.
     */
    @Override
    public void loadSkeletons(EntityMapInfo entityMapInfo) {

        initAnimations();
        animation.setAnimation(flyAnimId, false, -1);

        AnimationIds.loadMachineGun();
        riderAnimation = new BoneBoundEntity(this, AnimationIds.machineGunSkeleton);
        riderAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        gunPivotBone = animation.platformObject.skeleton.findBone(gunBoneName);
        bodyBone = riderAnimation.platformObject.skeleton.findBone("bone4");


        fireBone = riderAnimation.platformObject.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.platformObject.skeleton.findBone("playerIn");
        rootBone = animation.platformObject.skeleton.getRootBone();
        fxRootBone = riderAnimation.platformObject.skeleton.getRootBone();

        initAfterLoad();
    }

    @Override
    public float getHitWidth() {
        return collision.getWidth();
    }


    /**
     * canInteract always returns true here, so every trigger is forwarded; the trigger must be a
     * Switch_v2 or the cast throws ClassCastException.
     */
    @Override
    public void onTriggered(AnimatedGameObject trigger) {
        if (canInteract()) {
            ((Switch_v2) trigger).onExternalEvent(603, this);
        }
    }


    /**
     * Takes the camera only when it currently follows an entity with ID 100, the same ID that
     * onCollision treats as a boarding candidate; any other target is left alone.
     */
    @Override
    public void onCameraAttach() {
        if(CameraManager.getTargetEntity().ID == 100)
        {
            CameraManager.setTargetEntity(this);
        }
    }

    /**
     * timeStep is ignored: every movement and timer step in this class advances by
     * EnemyEntity.fixedDeltaTime, whatever the real frame time.
     */
    @Override
    public void setDeltaTime(float timeStep) {
        super.setDeltaTime(EnemyEntity.fixedDeltaTime);
    }




    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public void storePreviousPosition() {
        previousPosition.coordX = position.coordX;
        previousPosition.coordY = position.coordY;
    }

    /**
     * Velocity components hold eased magnitudes, and the sign is applied from movingDirection and
     * verticalDirection. With a zero target the velocity is damped instead, and since the
     * directions keep their last value, the aircraft drifts on in the last held direction while
     * the damping reduces the speed.
     */
    public void moveAircraft() {
        velocity.coordX = horizontalVelocityFor(horizontalSpeed);
        position.coordX += velocity.coordX * movingDirection * deltaTime;

        velocity.coordY = verticalVelocityFor(verticalSpeed);
        position.coordY += velocity.coordY * verticalDirection * deltaTime;
    }

    /**
     * Later checks win: holding left and right together leaves movingDirection at 1, and up with
     * down leaves verticalDirection at 1. An axis with no key held keeps its previous sign, while
     * its speed stays zero from stopMovement.
     */
    public void applyInputDirection() {
        if(leftPressed) {
            movingDirection = -1;
            setHorizontalSpeed();
        }

        if(rightPressed) {
            movingDirection = 1;
            setHorizontalSpeed();
        }

        if(upPressed) {
            verticalDirection = -1;
            setVerticalSpeed();
        }

        if(downPressed) {
            verticalDirection = 1;
            setVerticalSpeed();
        }
    }


    /**
     * A set blockedAhead zeroes the target; setVerticalSpeed checks the same flag, so vertical
     * input is also cancelled while it is set.
     */
    public void setHorizontalSpeed() {
        horizontalSpeed = flySpeedHorizontal;
        if(blockedAhead)
            horizontalSpeed = 0;
    }



    public void setVerticalSpeed() {
        verticalSpeed = flySpeedVertical;
        if(blockedAhead)
            verticalSpeed = 0;
    }

    /**
     * Called at the start of every movement step, so a target speed lasts only for frames in which
     * its key is held.
     */
    public void stopMovement()
    {
        horizontalSpeed = 0;
        verticalSpeed = 0;
    }

    /**
     * Probes at position.coordY minus half the collider height plus this frame's vertical
     * velocity, 45% of the half-width toward movingDirection, then at the mirrored point with
     * FLAG_IGNORE_PLAYER. Example: width 100 gives probeX = 22.5, so with movingDirection 1 the
     * first probe is 22.5 right of centre.
     */
    @Override
    public void snapToGround() {
        float snapX = position.coordX;
        float rayStartY = position.coordY - collision.getHeight() / 2.0f + velocity.coordY;
        float rayStartX = snapX;
        float probeX = collision.getWidth() / 2.0f * 0.45f;

        PolygonCollider hitEntity = LevelManager.getInstance().pickEntityAt(rayStartX + movingDirection * probeX, rayStartY);
        if (hitEntity == null) {
            hitEntity = LevelManager.getInstance().pickEntityWithFlags(rayStartX - movingDirection * probeX, rayStartY, PolygonCollider.FLAG_IGNORE_PLAYER);
        }
        // Only colliders with none of the six exclusion flags act as a surface; a death collider
        // is handled by the next branch instead.
        if (hitEntity != null && !hitEntity.ignoreTopAndSideCollision &&  !hitEntity.bossCollider && !hitEntity.ignorePlayer && !hitEntity.deathCollider && !hitEntity.hurtNoCollisionCollider && !hitEntity.ignoreTopCollision) {
            float groundY = GeometryUtil.clampValue(hitEntity.getYRange(hitEntity.touchX), rayStartY);

            // Keeps the collider's minY 5 units past the surface: since getGroundDistance2 is
            // position.coordY - minY, the new minY is groundY + 5 once the collider follows the
            // new position.
            position.coordY = groundY + getGroundDistance2() + 5;
        } else if (hitEntity != null && hitEntity.deathCollider) {
            onHitOrDeath(null, 1, false, true);
        }
    }

    /**
     * Offset between position.coordY and the collider's minY, so snapToGround can reposition while
     * keeping that edge where it should be.
     */
    @Override
    public float getGroundDistance2() {
        float minY = collision.getMinY();
        return position.coordY - minY;
    }


    @Override
    public boolean isAttackable() {
        return true;
    }

    public final void onRespawnState() {
        resetAnimState();
    }

    /**
     * Leaving READY_FOR_ENTER removes the boarding VFX and restores the gravity saved in
     * startReadyForEnter.
     */
    public final void onReadyForEnterState() {
        removeRideVfx();
        gravity = savedGravity;
    }

    public final void onDieState() {

    }

    public final void onHurtState() {

    }


    public final void onFlyState() {

    }

    @Override
    public void onDeathRequested() {
        InputManager.pressControl(playerId );
        GameplayScreen.getInstance().goToResults();
    }


    /**
     * Runs whenever PLAYER_EXIT is left, which happens when the exit animation completes, whether
     * the aircraft then parks or dies. It restores input, marks the aircraft unridden, fills the
     * shared snapshot (ride-bone position, this entity as source, its type as phase, not
     * suspended, collision off), lets the physics world capture it and takes the aircraft out of
     * the world.
     */
    public final void onPlayerExitState() {

        InputManager.selectDefaultMode();
        InputManager.onStart();
        ridden =false;

        RideSwitcher.RideSnapshot snapshot = GameplayScreen.physicsWorld.getSnapshot();
        if (ridePointBone != null)
            snapshot.positionOverride = new Vec3(ridePointBone.getWorldX(), ridePointBone.getWorldY());
        else
            snapshot.positionOverride = null;
        // the player gets out beside the parked aircraft, clear of it, so it boards again by touching it
        if (snapshot.positionOverride != null) snapshot.positionOverride.coordX -= facingDirection * collision.getWidth();

        snapshot.sourceEntity = this;


        snapshot.phase = this.type;
        snapshot.suspended = false;
        snapshot.collisionEnabled = false;


        BoosterManager.updateTimers();

        GameplayScreen.physicsWorld.capture(this);

        removeFromWorld();
    }

    @Override
    public void onRideStarted() {
        // taken back while parked (READY_FOR_ENTER), it plays its enter and flies
        setMode(Mode.PLAYER_ENTER);
    }

    /**
     * Leaving PLAYER_ENTER triggers the booster for this vehicle type.
     */
    public final void onPlayerEnterState() {
        BoosterManager.trigger(type);
    }

    /**
     * Body tilt: 10 when moving toward the facing side, -10 when moving away, -10 whenever up is
     * held, and 0 whenever down is held, which overrides any horizontal tilt; with no keys it
     * returns to 0.
     */
    public final void updateTargetRotation() {
        targetRotation = 0;
        if(rightPressed || leftPressed) {
            if(facingDirection == movingDirection)
            {
                targetRotation = 10;
            }else{
                targetRotation = -10;
            }
        }

        if(upPressed)
        {
            targetRotation = -10;
        }else if(downPressed)
        {
            targetRotation =  0f;
        }

    }

    /**
     * rotation is the eased tilt, also used to place the rider in syncRideToGun; fireBone instead
     * takes the gun aim bodyRotation, so the two values stay separate.
     */
    public void applyBodyRotation() {
        rotation = GeometryUtil.lerp(rotation, targetRotation,bodyRotLerpSpeed);
        fireBone.setRotation(bodyRotation);
    }


    /**
     * A zero target damps the current velocity using the same lerp speed; otherwise the velocity
     * eases toward the target. verticalVelocityFor follows the same rule with verticalLerpSpeed,
     * which defaults to 0.1.
     */
    public float horizontalVelocityFor(float currentSpeed) {
        if(currentSpeed == 0) {
            return GeometryUtil.dampedValue(velocity.coordX, horizontalLerpSpeed);
        }
        return GeometryUtil.lerp(velocity.coordX, currentSpeed, horizontalLerpSpeed);
    }

    public float verticalVelocityFor(float currentSpeed) {
        if(currentSpeed == 0) {
            return GeometryUtil.dampedValue(velocity.coordY, verticalLerpSpeed);
        }
        return GeometryUtil.lerp(velocity.coordY, currentSpeed, verticalLerpSpeed);
    }
    /**
     * In these three modes onHit takes no damage and handleExitInput ignores the down key.
     */
    public final boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    /**
     * Returns false only when a solid wall was penetrated and the aircraft was pushed back out.
     * The probe sits at the side edge plus this frame's velocity, tried at centre height and then
     * 55% of the half-height to either side. Example: width 80, x 100, direction 1, wall at 135:
     * the edge at 140 passes 135, so x becomes 135 - 40 = 95.
     */
    public boolean checkWallCollision(float direction) {
        float sideOffset = position.coordX + collision.getWidth() / 2.0f * direction + velocity.coordX * direction;
        float rayY = position.coordY;

        PolygonCollider hitEntity = LevelManager.getInstance().pickEntityWithFlags(sideOffset, rayY, PolygonCollider.FLAG_IGNORE_PLAYER);
        if (hitEntity == null) {
            hitEntity = LevelManager.getInstance().pickEntityWithFlags(sideOffset, rayY - collision.getHeight() / 2.0f * 0.55f, PolygonCollider.FLAG_IGNORE_PLAYER);
        }
        if (hitEntity == null) {
            hitEntity = LevelManager.getInstance().pickEntityWithFlags(sideOffset, rayY + collision.getHeight() / 2.0f * 0.55f, PolygonCollider.FLAG_IGNORE_PLAYER);
        }

        if (hitEntity != null && !hitEntity.ignoreTopAndSideCollision && !hitEntity.ignorePlayer && !hitEntity.ignoreSideCollision) {
            if (!hitEntity.deathCollider && !hitEntity.hurtNoCollisionCollider) {
                float wallX = GeometryUtil.clampValue(hitEntity.getXRange(hitEntity.touchY), position.coordX);
                if ((position.coordX + collision.getWidth() / 2.0f * direction) * direction > wallX * direction) {
                    position.coordX = wallX - collision.getWidth() / 2.0f * direction;
                    // A hurt wall both blocks and damages; shock walls use impact mode 2, all
                    // others 1.
                    if (hitEntity.hurtCollider) {
                        int impactMode = hitEntity.shock ? 2 : 1;
                        onHit(null, hitEntity.damage, impactMode);
                    }
                    return false;
                }
                return true;
            }

            // Damaging pass-through colliders hurt but never block, so the method still returns
            // true.
            if (hitEntity.hurtNoCollisionCollider) {
                int impactMode = hitEntity.shock ? 2 : 1;
                onHit(null, hitEntity.damage, impactMode);
            }
        }
        return true;
    }

    /**
     * Entry hook for DIE: clears HP and tint, stops both timers, idles the gun and plays the die
     * animation once; for a normal aircraft animationStateComplete removes it when that animation
     * ends.
     */
    public final void startDying() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        hurtTimer.stop();
        deathTimer.stop();

        riderAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        animation.setAnimation(dieAnimId, false, 1);

        if(preRidden){
            handlePreRiddenDeath();
        }
    }

    /**
     * This runs inside setMode(DIE), so setMode(RESPAWN) here nests: it runs DIE's empty leaving
     * hook and then startRespawn, and the outer call returns with mode already RESPAWN. With no
     * lives left the aircraft stays hidden in DIE and onDieUpdate waits for spawnTimer.
     */
    public final void handlePreRiddenDeath() {
        hide = true;
        explosionSpawner.spawnOnTargets();
        showRide = false;
        setVisibleFlag(false);

        if(PlayerProgress.getLives()>0)
            setMode(Mode.RESPAWN);
        else
            spawnTimer.start();
    }

    public final void startFlying() {
        animation.setAnimation(flyAnimId, false, -1);


        showRide = true;

    }

    /**
     * Entry hook for DESTRUCTING: control is released, the exit VFX follows the playerIn bone,
     * blinking and the deathTimer countdown start, and a looping sound begins whose instance id
     * arrives through onEvent. When deathTimer fires, updateTimers switches to DIE and
     * finishDestructing removes the VFX.
     */
    public final void startDestructing() {

        currentHP = 0;

        InputManager.releaseControl(playerId);

        rideVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1f, 1f, 1f, 1f, playerInBone, this, false, false);


        if (tintColor != null) tintColor.set(EnemyBase.hurtTintColor);
        hurtTimer.start();
        deathTimer.start();
        SoundManager.playSoundWithCallback(365, true, this);

    }


    /**
     * Events are told apart by trackIndex. The three explosion-sequence branches do nothing for a
     * preridden aircraft, and each stops the destruction sound first.
     */
    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
        if (trackIndex == 15) { // Flip
            facingDirection = -facingDirection;
        } else if(trackIndex == 100) { // Shoot
            // The shot direction is the negated unit vector of the aim angle, mirrored in X by
            // facing: with angles in degrees, bodyRotation 180 while facing 1 gives x = 1, y = 0.
            // The spawn point sits gunOffsetDistance from the gun pivot at angle gunAngle +
            // gunRotation.
            float gunRotation = bodyRotation;
            float x = -GeometryUtil.cos(gunRotation) * facingDirection;
            float y =  -GeometryUtil.sin(gunRotation);
            float fempX = gunPivotBone.getWorldX() - (gunOffsetDistance * GeometryUtil.cos(gunAngle + gunRotation));
            float fempY = gunPivotBone.getWorldY() - (gunOffsetDistance * GeometryUtil.sin(gunAngle + gunRotation));
            // Alternate the muzzle side on every shot
            gunAngle = -gunAngle;

            // fixU is the bullet's drawn angle; because both skeletons flip in X when facing 1, it
            // is mirrored there as 180 - rotation, so rotation 180 gives 0.
            float fixU = gunRotation;
            if (facingDirection == 1) {

                fixU = 180 - gunRotation;
            }

            // Shots fired while flipped deal sideDamageScale times the machine-gun damage.
            float dmgScale =flipped?sideDamageScale:1;
            trailSettings.configure(fempX, fempY, x, y, 1f, 1f, fixU, machineGunDamage *dmgScale, false, drawOrder + 1f);
            PlayerTankMachineGunBullet.spawn(trailSettings);

            GameStats.accuracy.recordShot(ID, null);

        }else if (trackIndex == 60&&!preRidden) {
            // First explosion stage: the sound stops and the explosion effect starts.
            SoundManager.stopSoundInstance(365, soundInstanceId);
            explosionSpawner.startEffect();
        }else if(trackIndex == 65 && !preRidden){
            // If still ridden, the player is handed out with a snapshot like onPlayerExitState's,
            // but marked suspended, with no sideways offset, and without taking the aircraft out
            // of the world here.
            SoundManager.stopSoundInstance(365, soundInstanceId);
            if(isRidden()){
                InputManager.selectDefaultMode();
                InputManager.onStart();
                RideSwitcher.RideSnapshot snapshot = GameplayScreen.physicsWorld.getSnapshot();
                if (ridePointBone != null)
                    snapshot.positionOverride = new Vec3(ridePointBone.getWorldX(), ridePointBone.getWorldY());
                else
                    snapshot.positionOverride = null;

                snapshot.sourceEntity = this;

                snapshot.phase = this.type;
                snapshot.suspended = true;
                snapshot.collisionEnabled = false;

                GameplayScreen.physicsWorld.capture(this);
                BoosterManager.updateTimers();
            }

        }else if(trackIndex == 70 && !preRidden){
            // Final stage: explosions spawn on their targets, the spawner resets and the rider
            // skeleton is hidden.
            SoundManager.stopSoundInstance(365, soundInstanceId);
            explosionSpawner.spawnOnTargets();
            explosionSpawner.reset();
            showRide = false;
        }
    }

    /**
     * One-shot animation completions drive the next mode: enter, turn and hurt return to FLY, and
     * exit parks while HP remains and dies otherwise. A preridden die completion does nothing
     * because handlePreRiddenDeath already acted; a normal one runs DIE's leaving hook directly
     * and flags removal without setting a new mode.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == dieAnimId) {
            if (!preRidden) {
                endState(Mode.DIE);
                setRemove(true);
                return;
            }
        }else if(trackIndex == flyEnterAnimId) {
            // A facing different from spawnFacingDirection first plays the turn animation
            // (enterAnimId), whose completion then reaches FLY through the branch below.
            if(facingDirection != spawnFacingDirection)
            {
                animation.setAnimation(enterAnimId, true, 1);
            }else {
                setMode(Mode.FLY);
            }
        }else if( trackIndex == enterAnimId){
            setMode(Mode.FLY);
        }else if(trackIndex == hurtAnimId)
        {
            setMode(Mode.FLY);
        }else if(trackIndex == exitAnimId)
        {
            if(currentHP > 0)
            {
                setMode(Mode.READY_FOR_ENTER);
            }else
            {
                deathTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    /**
     * With a camera override only real overlap counts; otherwise a ridden aircraft reports itself
     * inside any rect.
     */
    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        if (CameraManager.isOverrideActive()) {
            return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
        }
        return (isRidden() || (left <  rect.right && right > rect.left && top < rect.bottom && bottom > rect.top));
    }



    /**
     * SHOOT only toggles firing; updateAnimations turns it into the rider's SHOOT or IDLE
     * animation, and the bullets themselves come from animationEvent.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        switch (action)
        {
            case SHOOT:
                firing = true;
                break;
            default:
                super.onActionPressed(action);
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action)
        {
            case SHOOT:
                firing = false;
                break;
            default:
                super.onActionReleased(action);
        }
    }

    @Override
    public boolean canInteract()
    {
        return true;
    }

    @Override
    public void onGunEquipped(Gun gun) {

    }

    @Override
    public void resetGameObject() {

    }



    @Override
    public void onDestroy() {

    }



    /**
     * Forces type 41, which fireIfReady requires before launching missiles. It sets the helicopter
     * animation ids (enterAnimId is the turn animation), the missile cooldown timer and the muzzle
     * and ride bones, and clears the attachment of the helicopter's gun slot.
     */
    public final void initAnimations() {
        if (this.type != 41) type = 41;
        AnimationIds.loadHelicopter();
        animation = new BoneBoundEntity(this, AnimationIds.helicopterSkeleton);
        flyAnimId = AnimationNames.Helicopter.FLY;
        enterAnimId = AnimationNames.Helicopter.TURN;
        dieAnimId = AnimationNames.Helicopter.DIE;
        hurtAnimId = AnimationNames.Helicopter.HURT;
        flyEnterAnimId = AnimationNames.Helicopter.ENTER;
        exitAnimId  = AnimationNames.Helicopter.EXIT;
        readyAnimId = AnimationNames.Helicopter.READY;

        enterTimer = new FrameTimer(0.5f);
        gunBoneName = "MGGun";
        muzzleBone = animation.platformObject.skeleton.findBone("bone6");
        animation.platformObject.skeleton.setAttachment("gun", null);
        ridePointBone = animation.platformObject.skeleton.findBone("ride");
    }


    @Override
    public void onPreUpdate() {

    }



    @Override
    public void onPostUpdate() {
    }

    /**
     * A preridden aircraft triggers its booster once every level object has been created.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if(preRidden)
            BoosterManager.triggerBooster(type,false);
    }

    /**
     * A change-to-normal switch event hands the player back as a land player: this entity's own
     * map info gets playerType set to land and travels in the snapshot, all sounds stop, and the
     * aircraft is flagged for removal.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String attribute, String value) {
        super.onSwitchEvent(switchObject, attribute, value);
        if (attribute.equals("change") && value.equals("normal")) {
            RideSwitcher.RideSnapshot snapshot = GameplayScreen.physicsWorld.getSnapshot();
            if (ridePointBone != null)
                snapshot.positionOverride = new Vec3(ridePointBone.getWorldX(), ridePointBone.getWorldY());
            else
                snapshot.positionOverride = null;

            snapshot.sourceEntity = this;
            snapshot.phase = this.type;
            snapshot.suspended = false;
            snapshot.collisionEnabled = false;
            entityMapInfo.attributes.put("playerType", "land");
            snapshot.mapInfo = entityMapInfo;
            GameplayScreen.physicsWorld.capture(this);
            SoundManager.stopAll();
            BoosterManager.updateTimers();
            setRemove(true);
        }
    }

    public void removeRideVfx() {
        if (rideVfx != null) rideVfx.setRemove(true);
    }

    /**
     * The flag is cleared again at the end, so it only blocks a nested call made while this one
     * runs; a later call deallocates again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;

        mode = null;

        if (hurtTimer != null) hurtTimer.resetFlag();
        hurtTimer = null;

        if (deathTimer != null) deathTimer.resetFlag();
        deathTimer = null;

        if (enterTimer != null) enterTimer.resetFlag();
        enterTimer = null;

        if (riderAnimation != null) riderAnimation.release();
        riderAnimation = null;

        gunPivotBone = null;
        bodyBone = null;
        fireBone = null;
        muzzleBone = null;

        if (config != null) config.release();
        config = null;

        ridePointBone = null;

        super._deallocateClass();
        deallocated = false;
    }

    public static void _deallocateStatic() {


    }


    @Override
    public void deallocate() {

    }

    @Override
    public void initialize() {
        super.initialize();


    }



    /**
     * Entry hooks per mode; setMode calls this after updating the mode field, and
     * enterInitialState calls it directly.
     */
    public void enterState(Mode state) {
        switch (state) {
            case FLY:
                startFlying();
                break;
            case DIE:
                startDying();
                break;
            case PLAYER_EXIT:
                startPlayerExit();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
            case PLAYER_ENTER:
                startPlayerEnter();
                break;
            case HURT:
                startHurt();
                break;

            case DESTRUCTING:
                startDestructing();
                break;

            case RESPAWN:
                startRespawn();
                break;

        }
    }

    public final void startPlayerEnter() {
        InputManager.selectDefaultMode();
        ridden = true;

        removeRideVfx();

        animation.setAnimation(flyEnterAnimId, false,1);
        animation.update();
    }

    /**
     * Plays the hurt animation once, and its completion returns to FLY; while HURT, onHit ignores
     * further damage.
     */
    public final void startHurt() {
        animation.setAnimation(hurtAnimId, false, 1);
        resetAimTarget();
        resetAnimState();
    }

    public final void startPlayerExit(){
        animation.setAnimation(exitAnimId, false, 1);
        riderAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
    }

    /**
     * Shows the boarding VFX only while deathTimer is inactive, and swaps gravity to 0.05 until
     * the mode is left.
     */
    public final void startReadyForEnter() {
        if (!isDeathTimerDone()){
            rideVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1f, 1f, 1f, 1f, playerInBone, this, false, false);}

        animation.setAnimation(readyAnimId, false, -1);
        savedGravity = gravity;
        gravity = 0.05f;
    }

    /**
     * Places the aircraft one animation width left of the camera rect's X, at its Y, with full HP
     * and immunity. Example: rect X 1000 and width 200 put x at 800; onRespawnUpdate switches to
     * FLY once x - 100 exceeds 1000.
     */
    public final void startRespawn() {
        position.coordX = CameraManager.getRectX() - animation.getWidth();
        position.coordY = CameraManager.getRectY();
        currentHP = maxHP;
        showRide = true;
        startImmunity(99.0f);
        animation.setAnimation(flyAnimId, false, -1);
    }


    public final boolean isDeathTimerDone() {
        return deathTimer.isActive();
    }

    /**
     * Immunity or invulnerability cancels the call. Past those guards a preridden aircraft goes
     * straight to DIE; a normal one goes to DIE on a fall or death collider (unless already there)
     * and to DESTRUCTING for any other death, which starts the deathTimer countdown.
     */
    @Override
    public void onHitOrDeath(GameEntity whoKilled, int deathReason, boolean isBossChallengeMode, boolean isFell) {
        if (isImmune) return;
        if (invulnerable) return;

        if (preRidden) {
            setMode(Mode.DIE);
        }else{

            if (isFell) {
                if (mode != Mode.DIE) setMode(Mode.DIE);
            }else
                setMode(Mode.DESTRUCTING);

        }

    }

    @Override
    public boolean isDying() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    /**
     * Ignored hits still send event 12 to a bullet; a non-lethal hit applies damage, sends event
     * 11 and switches to HURT. Lethal damage passes onHitType on as the death reason.
     */
    @Override
    public void onHit(GameEntity entity, float damage, int onHitType) {
        if (isImmune || invulnerable || isDamageIgnoredFrom(entity) || isHurt() || isDying() || isEnteringOrExiting()) {
            if (entity != null && entity.isBullet) entity.onExternalEvent(12, this);
            return;
        }
        if (isLethalDamage(damage)) {
            onHitOrDeath(entity, onHitType, false, false);
            return;
        }
        applyDamage(damage);
        if (entity != null) entity.onExternalEvent(11, this);
        setMode(Mode.HURT);

    }

    /**
     * Only notifies the bullet; no damage is taken here.
     */
    @Override
    public void onBulletHit(GameEntity bullet) {
        if (bullet != null && bullet.isBullet) bullet.bullet.onExternalEvent(12, this);
    }

    /**
     * Each hurtTimer expiry turns a red tint white and any other tint into
     * EnemyBase.hurtTintColor.
     */
    @Override
    public void updateTimers() {
        if (hurtTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.RED)) {
                tintColor.set(1, 1, 1, 1);
            } else
                tintColor.set(EnemyBase.hurtTintColor);
        }
        // deathTimer expiring switches to DIE, whatever the current mode.
        if (deathTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }

        // Blink faster during the last frames before the vehicle is lost
        if(deathTimer.getElapsedFrames() == maxTimeToGetOut *60.0f-120.0f)
        {
            // The match is exact: with maxTimeToGetOut 5, hurtTimer is replaced by the faster 0.13
            // timer when elapsed frames reach 5 * 60 - 120 = 180.
            hurtTimer = new FrameTimer(0.13f);
            hurtTimer.start();
        }

        // The end of the missile cooldown arms enterEffectReady again.
        if(enterTimer.advance(deltaTime))
        {
            enterEffectReady = true;
        }
        updateStatusEffects();
        updateImmunity();
        updateShield();
        updateBlink();
    }


    @Override
    public void applyCollisionLayer(RideSwitcher.RideSnapshot snapshot) {
        collision.setLayer("rideableVehicle");
    }

    /**
     * Order matters: speeds are cleared, then set from held keys, then integrated into position.
     */
    public final void updateMovementAndFlight() {
        stopMovement();
        applyInputDirection();
        moveAircraft();

    }

    public final void updateAnimations() {
        updateBodyRotation();
        if (firing) {
            riderAnimation.setAnimation(AnimationNames.MachineGun.SHOOT, false, -1);
        } else {
            riderAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        }
        if(firing)
        {
            riderAnimation.setAnimation(AnimationNames.MachineGun.SHOOT, false, -1);
        }else{
            riderAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        }
    }

    /**
     * Sets damage and baseDamage on the shared trailSettings, and attaches the impact VFX only for
     * this spawn, clearing it afterwards because the same settings object also configures
     * machine-gun bullets.
     */
    public final void fireBullet(Bone bone) {
        float fixU =facingDirection == 1? 180:0;
        trailSettings.damage =trailSettings.baseDamage = missileDamage * (flipped ?sideDamageScale : 1.0f);
        trailSettings.configure(bone.getWorldX(), bone.getWorldY(),facingDirection, 1, getScaleX(), getScaleY(), fixU, trailSettings.baseDamage, false, drawOrder - 1);
        trailSettings.impactVfx=bulletImpactEffect;
        AircraftMissile.spawn(trailSettings,!com.taltavik.newgameproject.LevelManager.isMode22());
        trailSettings.impactVfx=null;
    }

    /**
     * Launches from muzzleBone only for type 41, the type initAnimations sets.
     */
    public final void fireIfReady() {
        if (type == 41) {
            fireBullet(muzzleBone);
            GameStats.accuracy.recordShot(ID, null);
        }
    }

    /**
     * Places the rider skeleton on the gun pivot with the eased tilt; update calls it after the
     * mode update so the rider follows this frame's move.
     */
    public final void syncRideToGun() {
        float gunX = gunPivotBone.getWorldX();
        float gunY = gunPivotBone.getWorldY();

        riderAnimation.setPosition(gunX,gunY,rotation);
    }

    @Override
    public void onSpawn() {
        enterInitialState();
    }

    /**
     * Sets mode directly and runs only the entry hook, because mode is still null here and setMode
     * would call endState, whose enum switch throws NullPointerException on null.
     */
    public final void enterInitialState() {
        enterState(mode = Mode.PLAYER_ENTER);
    }

    /**
     * Keeps the instance id reported by the sound started in startDestructing, so animationEvent
     * can stop that instance.
     */
    @Override
    public void onEvent(int eventID, long soundInstanceId, float eventTimeOffset) {
        this.soundInstanceId = soundInstanceId;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean isRidden() {
        return ridden;
    }

    /**
     * Offset from position to the collider's maxY (to the muzzle bone for type 92); update stores
     * it in groundDistance for the next frame's checkCeiling probe.
     */
    @Override
    public float getGroundDistance() {
        float ceilingHeight = type == 92 ? muzzleBone.getWorldY() : collision.getMaxY();

        return ceilingHeight - position.coordY;

    }

    /**
     * Per-frame step for the current mode; a null mode, as left by _deallocateClass, throws
     * NullPointerException in this switch.
     */
    public void updateByMode() {
        switch (mode) {
            case FLY:
                onFlyUpdate();
                break;
            case DIE:
                onDieUpdate();
                break;
            case PLAYER_EXIT:
                onPlayerExitUpdate();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterUpdate();
                break;
            case PLAYER_ENTER:
                onPlayerEnterUpdate();
                break;
            case HURT:
                onHurtUpdate();
                break;
            case DESTRUCTING:
                onDestructingUpdate();
                break;
            case RESPAWN:
                onRespawnUpdate();
                break;
        }
    }

    /**
     * Contact flags from this frame's probes zero the blocked velocity axis before movement eases
     * it again.
     */
    public final void onFlyUpdate() {
        if (isOnGround) {
            velocity.coordY = 0;
        }
        if (!canMoveForward) {
            velocity.coordX = 0;
        }
        updateMovementAndFlight();
        updateAnimations();
        updateTargetRotation();
        // Down plus jump is the exit chord in handleExitInput, so a missile fires only on jump
        // without down, and only after the cooldown has re-armed.
        if (!downPressed && jumpPressed && enterEffectReady) {
            fireIfReady();
            enterEffectReady = false;
            enterTimer.start();
        }
    }

    /**
     * A preridden aircraft with no lives left waits for spawnTimer and then updates the screen
     * once; any other dying aircraft falls under gravity at normal time scale until its die
     * animation completes.
     */
    public final void onDieUpdate() {

        if(preRidden ){

            if(spawnTimer.advance(deltaTime)){

                GameplayScreen.updateScreenFromState();

                spawnTimer.stop();

            }
        }else{
            deathTimeScale=1;
            applyGravityStep(deltaTime);
        }

    }

    public final void onPlayerExitUpdate(){
    }

    /**
     * A parked aircraft falls under the reduced gravity set in startReadyForEnter, except while
     * LevelManager.isMode22() is true.
     */
    public final void onReadyForEnterUpdate() {
        if (com.taltavik.newgameproject.LevelManager.isMode22()) return;
        applyGravityStep(deltaTime);
    }

    /**
     * During the enter animation the gun is held at 180 and the missile stays armed with its
     * cooldown stopped.
     */
    public final void onPlayerEnterUpdate(){
        bodyRotation = 180;
        enterEffectReady = true;
        enterTimer.stop();
    }

    /**
     * Hurt still moves and aims the gun, but skips rider animation switching, tilt targeting and
     * missile firing.
     */
    public final void onHurtUpdate() {
        updateMovementAndFlight();
        updateBodyRotation();

    }

    public final void onDestructingUpdate()
    {

    }

    /**
     * update skips every collision probe in this mode, so the aircraft slides in from outside the
     * camera rect. camLeft is taken before the move, so the switch to FLY lags the crossing by one
     * frame.
     */
    public final void onRespawnUpdate() {
        updateAnimations();
        if(jumpPressed && enterEffectReady) {
            fireIfReady();
            enterEffectReady = false;
            enterTimer.start();
        }
        float camLeft = position.coordX - animation.getWidth()/2;
        position.coordX += respawnMoveSpeed * deltaTime;
        if(camLeft > CameraManager.getRectX())
        {
            setMode(Mode.FLY);
        }
    }

    /**
     * Every transition runs the exit hook of the old mode before the entry hook of the new one.
     * Leaving PLAYER_EXIT captures a ride snapshot and completes the exit, leaving the aircraft
     * parked, so setting mode directly would skip that hand-off.
     */
    public void setMode(Mode mode) {
        endState(this.mode);
        this.mode = mode;
        enterState(mode);
    }

    /**
     * Leaving hooks per mode; DESTRUCTING's is finishDestructing, which removes the exit VFX.
     */
    public void endState(Mode mode) {
        switch (mode) {
            case FLY:
                onFlyState();
                break;
            case DIE:
                onDieState();
                break;
            case PLAYER_EXIT:
                onPlayerExitState();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterState();
                break;
            case PLAYER_ENTER:
                onPlayerEnterState();
                break;
            case HURT:
                onHurtState();
                break;
            case DESTRUCTING:
                finishDestructing();
                break;
            case RESPAWN:
                onRespawnState();
                break;
        }
    }

    public final void finishDestructing(){
        removeRideVfx();
    }

    /**
     * A blocked front or a pending turn calls handleBlocked, and turnPending is then cleared. The
     * rear side is also checked so a wall behind pushes the aircraft out, but that result is not
     * kept.
     */
    public void checkHorizontalCollision() {
        canMoveForward = checkWallCollision(movingDirection);
        if (!canMoveForward || turnPending) {
            handleBlocked();
        }

        turnPending = false;
        checkWallCollision(-movingDirection);
    }

    /**
     * Skipped while up is held, so climbing away from a surface is not undone by the repositioning
     * below.
     */
    @Override
    public void checkCeiling() {

        if (upPressed )
            return;

        // groundDistance was computed at the end of the previous update.
        float prevTop = groundDistance;

        float rayStartX = position.coordX;
        float rayStartY = position.coordY + prevTop + this.velocity.coordY;
        float probeX = collision.getWidth() / 2.0f * 0.45f;

        PolygonCollider hitEntity = LevelManager.getInstance().pickEntityAt(rayStartX + movingDirection * probeX, rayStartY);
        if (hitEntity == null) {
            hitEntity = LevelManager.getInstance().pickEntityWithFlags(rayStartX - movingDirection * probeX, rayStartY, PolygonCollider.FLAG_IGNORE_PLAYER);
        }
        if (hitEntity == null) return;

        // Damaging pass-through colliders hurt without stopping the aircraft; death colliders kill
        // as a fall, which goes straight to DIE.
        if (hitEntity.hurtNoCollisionCollider) {
            int impactMode = hitEntity.shock ? 2 : 1;
            onHit(null, hitEntity.damage, impactMode);

        }else if( hitEntity.deathCollider) {
            onHitOrDeath(null, 1, false, true);
        }else {
            float ceilingY = GeometryUtil.clampValue(hitEntity.getYRange(hitEntity.touchX), rayStartY);
            // y points down, so this probe is at the aircraft's bottom: the aircraft is set half its
            // height, with a further 10-unit gap, above the surface, and falls no faster than that
            // gap, so the next probe finds the surface again and it rests there.
            position.coordY = ceilingY - collision.getHeight() / 2 - 10;
            velocity.coordY = Math.min(velocity.coordY, 10);
        }


    }

    /**
     * Down with jump starts PLAYER_EXIT, and down alone calls InputManager.onBack. Otherwise a
     * ridden, living aircraft calls onLevelEnd every frame; down held while entering or exiting is
     * treated as no down.
     */
    public final void handleExitInput() {
        if (trapped) return;
        if (downPressed && !isEnteringOrExiting() ) {
            if (jumpPressed) {
                setMode(Mode.PLAYER_EXIT);

            } else {
                InputManager.onBack();
            }
        }else if (isRidden() && !isDying()) {

            InputManager.onLevelEnd();

        }

    }



    /**
     * Only an attribute value of exactly true traps the player, and an absent attribute reads as
     * false; the value must be a String or the cast throws.
     */
    @Override
    public void applyEntityMapInfo(EntityMapInfo entityMapInfo,boolean forceSpawnOnGround) {
        super.applyEntityMapInfo(entityMapInfo,forceSpawnOnGround);
        if (((String) entityMapInfo.attributes.getOrDefault("trapPlayerInVehicle", "false")).equals("true")) {
            trapped = true;
            InputManager.selectDefaultMode();
            InputManager.onLevelEnd();
        }
    }

    /**
     * Always returns false. A candidate with ID 100 gets rideTarget set only while the aircraft is
     * parked, deathTimer is inactive, and the candidate can interact and is not riding;
     * InputManager.onStop follows.
     */
    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        int anotherId = otherGameObject.ID;
        if (anotherId == 9992) {
            onTriggered(otherGameObject);
        } else if (anotherId == 100 && mode == Mode.READY_FOR_ENTER) {
            EnemyEntity otherPlayer = (EnemyEntity) otherGameObject;
            if (!otherPlayer.canInteract() || isDeathTimerDone() || otherPlayer.isRidden()) return false;
            otherPlayer.rideTarget = this;

            InputManager.onStop();
        } else {
            onOtherCollision(otherGameObject);
        }
        return false;
    }

    /**
     * -999 marks no aim input and leaves bodyRotation unchanged. Pure up aims at 90 and pure down
     * at 270; a horizontal key picks 0 or 180 from key and facing, or a diagonal helper when up or
     * down is also held.
     */
    public final void updateBodyRotation() {
        float targetRotation =-999;

        if (upPressed && (!rightPressed && !leftPressed)) targetRotation = 90;
        if (downPressed && (!rightPressed && !leftPressed)) targetRotation = 270;

        if (facingDirection == 1) {
            if(rightPressed) {
                if (upPressed) {
                    targetRotation = diagonalUpAngleLeft();
                } else if (downPressed) {
                    targetRotation = diagonalDownAngleLeft();
                }else{
                    targetRotation = 180;
                }
            }else if( leftPressed){
                if (upPressed) {
                    targetRotation = diagonalUpAngleRight();
                } else if (downPressed) {
                    targetRotation = diagonalDownAngleRight();
                }else{
                    targetRotation = 0;
                }
            }
        } else {
            if (rightPressed) {
                if (upPressed) {
                    targetRotation = diagonalUpAngleRight();
                } else if (downPressed) {
                    targetRotation = diagonalDownAngleRight();
                }else{
                    targetRotation = 0;
                }
            }else if(leftPressed){
                if (upPressed) {
                    targetRotation = diagonalUpAngleLeft();
                } else if (downPressed) {
                    targetRotation = diagonalDownAngleLeft();
                }else{
                    targetRotation = 180;
                }
            }
        }

        if (targetRotation != -999) {
            // Moves a fixed machineGunLerpSpeed step per frame toward the target and snaps once
            // within one step. Example: from 180 to 90 with speed 15 and a delta of -90 it goes
            // 165, 150, 135, 120, then 105 lies within 15 of 90 and snaps there in the fifth
            // frame. A speed of 0 leaves the angle unchanged.
            float angleDiff = GeometryUtil.angleDelta(bodyRotation, targetRotation);
            float bodyTiltAngle = GeometryUtil.sign(angleDiff) * machineGunLerpSpeed;

            bodyRotation = GeometryUtil.addAngle(bodyRotation, bodyTiltAngle);

            if (Math.abs(GeometryUtil.angleDelta(bodyRotation, targetRotation)) <= Math.abs(bodyTiltAngle)) {
                bodyRotation = targetRotation;
            }

        }

    }

    /**
     * Order: the probes use last frame's groundDistance, the mode step moves and aims, the rider
     * is synced after the move, both skeletons flip when facing 1, then bounds, animation,
     * collider and timers update, and groundDistance is computed last for the next frame. Scales
     * go onto both root bones first; the null check covers rootBone only.
     */
    @Override
    public void update() {
        storePreviousPosition();
        Bone root = rootBone;
        if (root != null) {
            root.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            fxRootBone.setScaleX(getScaleX());
            fxRootBone.setScaleY(getScaleY());
        }
        // Respawn skips every probe and the rider update.
        if (mode != Mode.RESPAWN) {
            checkCeiling();
            snapToGround();
            checkHorizontalCollision();
            if (isRidden()) {
                updateRider();
            }
        }
        updateByMode();
        handleExitInput();
        syncRideToGun();
        animation.platformObject.skeleton.setFlipX(facingDirection == 1);
        riderAnimation.platformObject.skeleton.setFlipX(facingDirection == 1);
        applyBodyRotation();
        storePreviousPosition();
        updateObjectBounds();
        animation.update();
        collision.update();
        updateTimers();
        updateChildren();
        updateEffects();
        ExplosionSpawner spawner = explosionSpawner;
        if (spawner != null) {
            spawner.update();
        }
        groundDistance = getGroundDistance();
    }

    /**
     * The collider is built from the helicopter skeleton, not the rider's, so all probe widths and
     * heights come from it.
     */
    @Override
    public void createCollision() {
        collision = new SkeletonCollider(animation.platformObject.skeleton);
    }


    /**
     * Modes handled by enterState, updateByMode and endState; each of those switches covers all
     * eight.
     */
    public enum Mode {
        FLY,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING,
        RESPAWN;

        /**
         * Returns a new array on every call.
         */
        public static Mode[] allModes() {
            return new Mode[]{FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING, RESPAWN};
        }
    }

    /**
     * hide suppresses both skeletons, and the rider is drawn only when showRide is set; the tint
     * is applied to both skeletons after the draw calls.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraPosition) {
        if(!hide) {
            SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, cameraPosition);
            if (showRide)
                SpineSkeleton.drawSkeletonAt(polyBatch, riderAnimation.platformObject.skeleton, cameraPosition);
            if (tintColor != null) animation.platformObject.skeleton.setColor(tintColor);
            if (tintColor != null) riderAnimation.platformObject.skeleton.setColor(tintColor);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Vec3 cameraPosition) {
        if (DebugManager.topLevelDebug) {
            DebugOverlay.logDebugTiming("anim",PlatformService2.getCachedString(animation.animationId));
            DebugOverlay.logDebugTiming("collH",collision.getHeight());
            DebugOverlay.logDebugTiming("pos: ",position);

            collision.draw(polyBatch, cameraPosition);
        }

    }


}
