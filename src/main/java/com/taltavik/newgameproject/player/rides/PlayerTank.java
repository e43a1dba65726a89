/*
 * Runs a player-rideable vehicle: construction loads tuning values from map attributes or a CSV
 * config, then a mode state machine drives the tank, with setMode calling exitMode on the old mode
 * and enterMode on the new one, and update calling updateByMode every frame. Each frame the body
 * skeleton lands and snaps to the ground, reads rider input and moves, and the separate
 * machine-gun skeleton follows the hull bone and turns toward aimAngle. Firing is driven by
 * animation events: one spawns machine-gun bullets from alternating sides, another calls the
 * weapon chosen by type. Leaving the tank, forced destruction and the end of the death animation
 * hand the player back through the physics world snapshot and InputManager.
 */
package com.taltavik.newgameproject.player.rides;

import app.booster.BoosterManager;

import game.collision.BaseBullet;
import game.collision.TrailSettings;

import app.camera.CameraManager;

import enemy.EnemyBase;

import app.common.PlatformService2;

import app.debug.DebugManager;
import app.debug.DebugOverlay;

import enemy.bullets.BouncyBallBullet;

import app.game.EnemyEntity;
import app.game.RideSwitcher;

import app.gun.Gun;

import app.input.InputManager;

import app.bullets.CustomBullet;
import app.bullets.PlayerTankMachineGunBullet;

import app.screens3.GameplayScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import collision.CompositeCollider;

import collision.PolygonCollider;

/**
 * Extends EnemyEntity for the shared ride, physics and input state, and implements SoundCallback
 * so onEvent can record the looping sound's instance id.
 */
public class PlayerTank extends EnemyEntity implements SoundCallback {
    /**
     * Tuning values are static, so every tank shares them; each constructor overwrites them
     * through loadStats, and _initStatic sets them to 0.
     */
    public static float machineGunOffset;
    public static float originalVelXLerpSpeed;
    public static float runSpeed;
    public static float maxHPTank;
    public static float maxAmmo;
    public static float machineGunLerpSpeed;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float machineGunDamage;
    public static float missileDamage;
    /**
     * Copied once from originalVelXLerpSpeed in the constructor, so a later tank's loadStats does
     * not change this tank's smoothing.
     */
    public final float velLerpSpeed;
    /**
     * Distance from the aim bone to the gun root, measured once at construction; animationEvent
     * uses it as the radius at which machine-gun bullets appear around the hull bone.
     */
    public final float trackDistance;
    public String gunSlotName;
    public Bone muzzleBone;
    public int standAnim;
    public int moveForwardAnim;
    public int moveBackwardAnim;
    public int shootAnim;
    public int deathAnim;
    public int hurtAnim;
    public int enterAnim;
    public int readyForEnterAnim;
    public int exitAnim;
    public int turnAnim;
    public float moveSpeed;
    public BoneBoundEntity gunAnimation;
    public boolean gunVisible;
    public Bone hullBone;
    public Bone aimBone;
    public Bone explosionBone;
    public EnemyConfig configTable;
    /**
     * Current state; update skips updateByMode while it is null, and _deallocateClass clears it.
     */
    public Mode mode;
    public FrameTimer tintTimer;
    public FrameTimer getOutTimer;
    /**
     * Compared with facingDirection when the enter animation finishes, to decide whether a turn
     * animation plays first.
     */
    public int initialFacing;
    /**
     * Collision height, refreshed only on frames where rotation is exactly 0, so getHalfHeight and
     * groundOffset use the upright height.
     */
    public float height;
    public TrailSettings machineGunShootSettings;
    public VfxData vfxBouncyBallImpact;
    /**
     * SHOOT mode is entered only while this is non-zero.
     */
    public float ammo;
    /**
     * Ground slope in degrees written by alignToGround; canMove rotates its wall probe by it.
     */
    public float slopeAngle;
    /**
     * Gun aim in degrees; startEntering sets it to 180 and updateAimAngle steps it toward the
     * stick direction.
     */
    public float aimAngle;
    /**
     * Starts at machineGunOffset and changes sign after every machine-gun shot, so shots alternate
     * sides.
     */
    public float shotSpread;
    /**
     * Guards _deallocateClass against running again while it is already in progress.
     */
    public boolean deallocated = false;
    public long soundInstanceId;

    /**
     * Order matters: the map info and CSV config must be in place before loadStats, and the
     * timers, HP, ammo and velocity smoothing are built from the loaded statics afterward.
     */
    public PlayerTank(int id, int facing, TrailSettings settings, EntityMapInfo map) {
        super(id, settings, null);

        // Set before loadStats, which looks up every key in these map attributes first.
        entityMapInfo = map;
        enterInitialState();
        // Creates configTable before loadStats; readFloatConfig reads the CSV value for each key,
        // even when the map attribute wins.
        loadConfig();
        loadStats();
        (tintColor = new Color()).set(1, 1, 1, 1);
        // Built after loadStats so both timers get the loaded durations rather than the zeros from
        // _initStatic.
        tintTimer = new FrameTimer(maxTimeToTint);
        getOutTimer = new FrameTimer(maxTimeToGetOut);
        velLerpSpeed = originalVelXLerpSpeed;
        currentHP = maxHPTank;
        maxHP = maxHPTank;
        ammo = maxAmmo;
        initialFacing = facing;
        gunVisible = false;
        damage = machineGunDamage;
        applyConfig(configTable);
        gunAnimation.applyTransform(position.coordX, position.coordY, rotation);
        // Measured after applyTransform has placed the gun skeleton, so both bones have world
        // positions.
        trackDistance = GeometryUtil.distance(aimBone.getWorldX(), aimBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        shotSpread = machineGunOffset;
        machineGunShootSettings = new TrailSettings();
        // Creates both bullet pools before any firing event can spawn from them.
        BaseBullet.createPlayerMachineGunPool();
        BaseBullet.createPlayerCustomBulletPool();
    }

    /**
     * True for exactly four type ids; type 19 has no case in loadAnimationForType and so uses the
     * default tank1 skeleton.
     */
    public static boolean isRideableType(int type) {
        return type == 21
                || type == 19
                || type == 85
                || type == 22;
    }

    /**
     * Reads the tank's tuning values, preferring the map attributes over the CSV config.
     */
    private void loadStats() {
        // Every key must be present in one of the two sources as a number; Float.parseFloat throws
        // on a null or non-numeric value, which aborts construction.
        runSpeed = readFloatConfig("runSpeedTank");
        maxHPTank = readFloatConfig("maxHPTank");
        maxAmmo = readFloatConfig("maxAmmoTank");
        machineGunLerpSpeed = readFloatConfig("machineGunLerpSpeed");
        maxTimeToGetOut = readFloatConfig("maxTimeToGetOut");
        maxTimeToTint = readFloatConfig("maxTimeToTint");
        originalVelXLerpSpeed = readFloatConfig("originalVelXLerpSpeed");
        machineGunDamage = readFloatConfig("machineGunDamage");
        missileDamage = readFloatConfig("missileDamage");
        // Unlike the values above, hurtBlinkTime is an instance field, so it is set per tank.
        hurtBlinkTime = readFloatConfig("hurtBlinkTime");
        machineGunOffset = readFloatConfig("machineGunOffset");
        vfxBouncyBallImpact = VfxData.parseSpec(readStringConfig("bouncyBallImpactVFX"));
        vfxBouncyBallImpact = VfxData.parseSpec(readStringConfig("bouncyBallImpactVFX"));
    }

    private String readStringConfig(String key) {
        // getOrDefault returns the map attribute when its key is present, otherwise the CSV
        // property, so a level can override any single value.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) configTable.properties.get(key));
    }

    private float readFloatConfig(String key) {
        String value = (String) entityMapInfo.attributes.getOrDefault(key, (String) configTable.properties.get(key));
        return Float.parseFloat(value);
    }

    /**
     * Resets the shared tuning to 0; the next constructor reloads it through loadStats.
     */
    public static void _initStatic() {
        machineGunOffset = 0;
        originalVelXLerpSpeed = 0;
        runSpeed = 0;
        maxHPTank = 0;
        maxAmmo = 0;
        machineGunLerpSpeed = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
        machineGunDamage = 0;
        missileDamage = 0;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public float getBottomOffset() {
        // Vertical distance from the position to the collider's minimum Y; with position Y 100 and
        // minimum Y 60 it returns 40.
        float minY = collision.getMinY();
        return (position.coordY - minY);
    }

    private void loadConfig() {
        // Loads the CSV only when no config is held yet, so repeated calls reuse it.
        if (configTable == null) {
            configTable = new EnemyConfig("Configs/GameObjects/Player/PlayerTank.csv");
        }
    }

    public final void loadAnimationForType() {
        // Picks the skeleton, animation ids and muzzle bone by type: 22 and 21 use the tank4 and
        // tank3 sets, 85 the mother bot with muzzle1, and every other type, 19 included, tank1.
        switch (type) {
            case 22:
                AnimationIds.loadTank4();
                animation = new BoneBoundEntity(this, AnimationIds.tank4Skeleton);

                standAnim = AnimationNames.Tank.TANK4_STAND;
                moveForwardAnim = AnimationNames.Tank.TANK4_MOVE_FORWARD;
                moveBackwardAnim = AnimationNames.Tank.TANK4_MOVE_BACKWARD;
                shootAnim = AnimationNames.Tank.TANK4_SHOOT;
                deathAnim = AnimationNames.Tank.DIE;
                hurtAnim = AnimationNames.Tank.TANK4_HURT;
                enterAnim = AnimationNames.Tank.TANK4_ENTER;
                readyForEnterAnim = AnimationNames.Tank.TANK4_READY_FOR_ENTER;
                exitAnim = AnimationNames.Tank.TANK4_EXIT;
                turnAnim = AnimationNames.Tank.TANK4_TURN;
                gunSlotName = "MGGun";
                muzzleBone = animation.platformObject.skeleton.findBone("muzzle");
                break;
            case 21:
                AnimationIds.loadTank3();
                animation = new BoneBoundEntity(this, AnimationIds.tank3Skeleton);

                standAnim = AnimationNames.Tank.TANK3_STAND;
                moveForwardAnim = AnimationNames.Tank.TANK3_MOVE_FORWARD;
                moveBackwardAnim = AnimationNames.Tank.TANK3_MOVE_BACKWARD;
                shootAnim = AnimationNames.Tank.TANK3_SHOOT;
                deathAnim = AnimationNames.Tank.DIE;
                hurtAnim = AnimationNames.Tank.TANK3_HURT;
                enterAnim = AnimationNames.Tank.TANK3_ENTER;
                readyForEnterAnim = AnimationNames.Tank.TANK3_READY_FOR_ENTER;
                exitAnim = AnimationNames.Tank.TANK3_EXIT;
                turnAnim = AnimationNames.Tank.TANK3_TURN;
                gunSlotName = "MGGun";
                muzzleBone = animation.platformObject.skeleton.findBone("muzzle");
                break;
            case 85:
                AnimationIds.loadMotherBot();
                animation = new BoneBoundEntity(this, AnimationIds.motherBotSkeleton);

                standAnim = AnimationNames.MotherBot.STAND;
                moveForwardAnim = AnimationNames.MotherBot.MOVE_FORWARD;
                moveBackwardAnim = AnimationNames.MotherBot.MOVE_BACKWARD;
                shootAnim = AnimationNames.MotherBot.SHOOT;
                deathAnim = AnimationNames.MotherBot.DIE;
                hurtAnim = AnimationNames.MotherBot.HURT;
                enterAnim = AnimationNames.MotherBot.ENTER;
                exitAnim = AnimationNames.MotherBot.EXIT;
                readyForEnterAnim = AnimationNames.MotherBot.READY_FOR_ENTER;
                turnAnim = AnimationNames.MotherBot.TURN;
                gunSlotName = "MGGun";
                muzzleBone = animation.platformObject.skeleton.findBone("muzzle1");
                break;
            default:
                AnimationIds.loadTank1();
                animation = new BoneBoundEntity(this, AnimationIds.tank1Skeleton);

                standAnim = AnimationNames.Tank.TANK1_STAND;
                moveForwardAnim = AnimationNames.Tank.TANK1_MOVE_FORWARD;
                moveBackwardAnim = AnimationNames.Tank.TANK1_MOVE_BACKWARD;
                shootAnim = AnimationNames.Tank.TANK1_SHOOT;
                deathAnim = AnimationNames.Tank.DIE;
                hurtAnim = AnimationNames.Tank.TANK1_HURT;
                enterAnim = AnimationNames.Tank.TANK1_ENTER;
                exitAnim = AnimationNames.Tank.TANK1_EXIT;
                readyForEnterAnim = AnimationNames.Tank.TANK1_READY_FOR_ENTER;
                turnAnim = AnimationNames.Tank.TANK1_TURN;
                gunSlotName = "MGGun";
                muzzleBone = animation.platformObject.skeleton.findBone("muzzle1");
                // Only the default branch sets the shared bulletData base damage and speed.
                bulletData.baseDamage = 1;
                bulletData.speed = 20;
                break;
        }
    }

    @Override
    public void loadSkeletons(EntityMapInfo mapInfo) {
        loadAnimationForType();

        AnimationIds.loadMachineGun();
        gunAnimation = new BoneBoundEntity(this, AnimationIds.machineGunSkeleton);
        gunAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        hullBone = animation.platformObject.skeleton.findBone(gunSlotName);
        aimBone = gunAnimation.platformObject.skeleton.findBone("bone4");

        explosionBone = gunAnimation.platformObject.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.platformObject.skeleton.findBone("playerIn");
        rootBone = animation.platformObject.skeleton.getRootBone();
        gunRootBone = gunAnimation.platformObject.skeleton.getRootBone();
        // Called last, once every bone reference has been resolved.
        initAfterLoad();
    }

    /**
     * Right is checked after left, so with both held right wins; with neither held,
     * movingDirection keeps its last value while moveSpeed stays at the 0 set by resetMoveSpeed.
     */
    public void updateMovingDirection() {
        if (leftPressed) {
            movingDirection = -1;
            updateMoveSpeed();
        }
        if (rightPressed) {
            movingDirection = 1;
            updateMoveSpeed();
        }
    }

    public void updateMoveSpeed() {
        // Scales speed by the cosine of the slope in degrees; on flat ground it is the full
        // runSpeed, and at 60 degrees runSpeed 10 gives 5.
        moveSpeed = runSpeed * GeometryUtil.cos(surfaceAngle);
        // A movement lock overrides the computed speed after the fact.
        if (movementLocked) {
            moveSpeed = 0;
        }
    }

    /**
     * Only keeps the skeleton transform current; leaving this mode happens in
     * animationStateComplete when the enter animation ends.
     */
    private void updateEntering() {
        animation.updateTransform();
    }

    private void updateExiting() {
    }

    private void updateReadyForEnter() {
    }

    private void updateDie() {
    }

    private void updateDestructing() {
    }

    /**
     * Keeps the gun tracking the stick while the hurt animation plays.
     */
    private void updateHurt() {
        updateAimAngle();
    }

    /**
     * Called by setMode with the outgoing mode; a null mode throws NullPointerException in the
     * switch, which is why enterInitialMode assigns the first mode directly.
     */
    public void exitMode(Mode state) {
        switch (state) {
            case DESTRUCTING:
                onDestructing();
                break;
            case HURT:
                onHurt();
                break;
            case DIE:
                onDie();
                break;
            case MOVE:
                onMove();
                break;
            case STAND:
                onStand();
                break;
            case PLAYER_ENTER:
                onPlayerEnter();
                break;
            case PLAYER_EXIT:
                onPlayerExit();
                break;
            case SHOOT:
                onShoot();
                break;
            case READY_FOR_ENTER:
                stopReadyForEnter();
                break;
            default:
                break;
        }
    }

    public final void onStand() {
    }

    public final void onMove() {
    }

    public final void onShoot() {
    }

    private void onHurt() {
    }

    private void onDie() {
    }

    /**
     * Removes the player-out VFX that startDestructing created.
     */
    private void onDestructing() {
        removeVfx();
    }

    /**
     * The gun skeleton is drawn only from here on, because paint checks gunVisible.
     */
    private void onPlayerEnter() {
        gunVisible = true;
        BoosterManager.trigger(type);
    }

    /**
     * Returns control to the default input mode, marks the tank empty and hands the player back
     * through the physics world snapshot.
     */
    private void onPlayerExit() {
        InputManager.selectDefaultMode();
        InputManager.onStart();
        playerInside = false;

        // The snapshot leaves the player not suspended and with collision off, unlike forced
        // destruction in onHitOrDeath, which sets both to true.
        RideSwitcher.RideSnapshot ride = GameplayScreen.physicsWorld.getSnapshot();
        ride.sourceEntity = this;
        ride.phase = type;
        ride.suspended = false;
        ride.collisionEnabled = false;
        // the player gets out behind the tank, clear of it, so it boards again by walking into it
        ride.positionOverride = new Vec3(position.coordX - facingDirection * collision.getWidth(), position.coordY);
        GameplayScreen.physicsWorld.capture(this);
        BoosterManager.updateTimers();
        completeExit();
    }

    /**
     * Resetting speed first means that without left or right held moveSpeed stays 0, and
     * computeVelocityX damps velocity instead of accelerating.
     */
    private void applyMovement() {
        resetMoveSpeed();
        updateMovingDirection();
        applyVelocity();
    }

    public void resetMoveSpeed() {
        moveSpeed = 0;
    }

    /**
     * Type 19 fires the spread shot, 85 and 22 the missile setup, 21 the bouncy ball; any other
     * type fires nothing here.
     */
    public final void fireByType() {
        switch (type) {
            case 19:
                fireSpread();
                break;
            case 85:
                fireMissile();
                break;
            case 21:
                fireBouncyBall();
                break;
            case 22:
                fireMissile();
                break;
        }
    }

    public void fireBouncyBall() {
        // Damage is missileDamage times the boost multiplier while boosted; 10 with a multiplier
        // of 2 gives 20.
        bulletData.baseDamage = bulletData.damage = missileDamage * (isDamageBoosted ? damageBoostMultiplier : 1);
        bulletData.configure(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        bulletData.impactVfx = vfxBouncyBallImpact;
        BouncyBallBullet.spawn(bulletData);
        // Cleared after spawning so the shared bulletData does not carry this impact effect into
        // fireMissile, which never sets it.
        bulletData.impactVfx = null;
    }

    public final void updateShooting() {
        updateAimAngle();
        updateGunAnimation();
    }

    public final void updateGunAnimation() {
        // Follows shootHeld every frame, so the gun's animation can differ from the body's shoot
        // animation.
        if (shootHeld) {
            gunAnimation.setAnimation(AnimationNames.MachineGun.SHOOT, false, -1);
        } else {
            gunAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        }
    }

    /**
     * Prepares a missile aimed 600 units ahead of the tank; nothing is spawned here.
     */
    public void fireMissile() {
        bulletData.baseDamage = bulletData.damage = missileDamage * (isDamageBoosted ? damageBoostMultiplier : 1);
        bulletData.configure(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        // Target is 600 units along facingDirection at the tank's own height; X 1000 with
        // facingDirection -1 gives 400.
        bulletData.targetX = position.coordX + facingDirection * 600;
        bulletData.targetY = position.coordY;
        bulletData.speed = 2;
        bulletData.acceleration = 0.3f;
    }

    public void fireSpread() {
        // Bullet angle is 180 when facingDirection is 1 and 0 otherwise.
        float angle = facingDirection == 1 ? 180 : 0;
        bulletData.baseDamage = bulletData.damage = missileDamage * (isDamageBoosted ? damageBoostMultiplier : 1);
        // The impact effect is read again on every shot.
        bulletData.impactVfx = BaseBullet.currentChaserImpactEffect();
        bulletData.configure(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        CustomBullet.spawn(bulletData);
    }

    /**
     * Turns the aim angle towards the direction held on the stick, limited by machineGunLerpSpeed per frame.
     */
    private void updateAimAngle() {
        // -999 marks that no direction is held; then aimAngle stays as it is.
        float tempAngle = -999;

        // Straight up or down applies only when no horizontal direction is held.
        if (upPressed && !rightPressed && !leftPressed) {
            tempAngle = 90.0f;
        }
        if (downPressed && !rightPressed && !leftPressed) {
            tempAngle = 270.0f;
        }

        // With facingDirection 1 the horizontal angles are mirrored, right giving 180 and left 0,
        // matching the gun skeleton that update flips for that facing.
        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) {
                    tempAngle = EnemyEntity.diagonalUpAngleLeft();
                } else if (downPressed) {
                    tempAngle = EnemyEntity.diagonalDownAngleLeft();
                } else {
                    tempAngle = 180.0f;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    tempAngle = EnemyEntity.diagonalUpAngleRight();
                } else if (downPressed) {
                    tempAngle = EnemyEntity.diagonalDownAngleRight();
                } else {
                    tempAngle = 0.0f;
                }
            }
        } else {
            if (rightPressed) {
                if (upPressed) {
                    tempAngle = EnemyEntity.diagonalUpAngleRight();
                } else if (downPressed) {
                    tempAngle = EnemyEntity.diagonalDownAngleRight();
                } else {
                    tempAngle = 0.0f;
                }
            } else if (leftPressed) {
                if (upPressed) {
                    tempAngle = EnemyEntity.diagonalUpAngleLeft();
                } else if (downPressed) {
                    tempAngle = EnemyEntity.diagonalDownAngleLeft();
                } else {
                    tempAngle = 180.0f;
                }
            }
        }
        if (tempAngle != -999) {
            // Moves a fixed machineGunLerpSpeed per frame in the direction of the angle difference
            // and snaps once within one step; from 180 toward 90 at 15 per frame it gives 165,
            // 150, 135, 120, 105, then snaps to 90.
            float delta = GeometryUtil.sign(GeometryUtil.angleDifference(aimAngle, tempAngle)) * machineGunLerpSpeed;
            aimAngle = GeometryUtil.addAngle(aimAngle, delta);
            float dif = GeometryUtil.angleDifference(aimAngle, tempAngle);
            if (Math.abs(dif) <= Math.abs(delta)) {
                aimAngle = tempAngle;
            }
        }
    }

    @Override
    public boolean canInteract() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    public final void startMoving() {
    }

    /**
     * The forward animation plays when moving the way the tank faces, the backward one otherwise.
     */
    public final void updateMoving() {
        applyMovement();
        if (movingDirection == facingDirection) {
            animation.setAnimation(moveForwardAnim, false, -1);
        } else {
            animation.setAnimation(moveBackwardAnim, false, -1);
        }
        updateAimAngle();
        updateGunAnimation();
        // Shooting is started by jumpPressed without down and needs ammo; shootHeld only switches
        // the gun animation. STAND follows only once the damped velocity is exactly 0.
        if (jumpPressed && !downPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else if (velocity.coordX == 0) {
            setMode(Mode.STAND);
        }
    }

    @Override
    public void update() {
        // Bone references are null until loadSkeletons runs, so scaling is skipped before then.
        if (this.rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            gunRootBone.setScaleX(this.getScaleX());
            gunRootBone.setScaleY(this.getScaleY());
        }
        if (rotation == 0) {
            height = collision.getHeight();
        }
        // Landing and ground snapping run before input and movement, so the move uses this frame's
        // surfaceAngle.
        checkLanding();
        snapToGround();

        updateCanMove();
        if (isRidden()) {
            updateRiderInput();
        }
        tick(deltaTime);
        if (mode != null) {
            updateByMode();
        }

        // Runs after the mode update, so an exit requested this frame starts before the gun is
        // synced and drawn.
        checkExitInput();

        syncGunTransform();

        animation.platformObject.skeleton.setFlipX(isFacingRightForType());
        // The gun skeleton flips only on facingDirection 1.
        gunAnimation.platformObject.skeleton.setFlipX(this.facingDirection == 1);

        updateGunAim();
        storePreviousPosition();
        animation.updateTransform();
        collision.updatePosition();

        updateBounds();

        updateTimers();
        updateChildren();
        updateAttachments();

        if (deathEffects != null) {
            deathEffects.update();
        }

        // Recomputed last so the next frame's checkLanding probes from half the current height.
        groundOffset = getHalfHeight();
    }

    public void updateGunAim() {
        // Probes the ground a quarter of the collider width either side of the position, about 10%
        // of its height below; with width 200 the probes are 50 units each way. Rotation is
        // negated for facingDirection 1.
        rotation = getSlopeAngle(this.position.coordX + this.collision.getWidth() * 0.25f, this.position.coordX - this.collision.getWidth() * 0.25f, this.position.coordY + this.collision.getHeight() * 0.1f, rotation);
        if (facingDirection == 1) {
            rotation = -rotation;
        }
        explosionBone.setRotation(aimAngle);
    }

    private void syncGunTransform() {
        float px = hullBone.getWorldX();
        float py = hullBone.getWorldY();

        gunAnimation.applyTransform(px, py, rotation);
    }

    private void checkExitInput() {
        // Down with jump outside the entry modes starts PLAYER_EXIT; down alone calls
        // InputManager.onBack; otherwise, while ridden and not dying, InputManager.onLevelEnd is
        // called every frame.
        if (downPressed && !isInEntryState()) {
            if (jumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                InputManager.onBack();
            }
        } else if (isRidden() && !isDying()) {
            InputManager.onLevelEnd();
        }
    }

    private void startEntering() {
        InputManager.selectDefaultMode();
        playerInside = true;
        removeVfx();
        animation.setAnimation(enterAnim, false, 1);
        // Resets aim to 180 for each new entry.
        aimAngle = 180;
    }

    private void startExiting() {
        animation.setAnimation(exitAnim, false, 1);
        gunAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
    }

    private void startReadyForEnter() {
        // No boarding VFX while the get-out timer runs.
        if (!isGettingOut()) {
            activeVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, playerInBone, this, false, false);
        }
        animation.setAnimation(readyForEnterAnim, false, -1);
    }

    /**
     * HP goes to 0 and control switches to the player; the red blink starts, along with a looping
     * sound whose id arrives in onEvent, and the get-out timer, whose expiry in updateTimers
     * switches to DIE.
     */
    private void startDestructing() {
        currentHP = 0;
        InputManager.selectControl(playerId);
        activeVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2f, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) tintColor.set(EnemyBase.hurtTintColor);
        tintTimer.start();
        SoundManager.playSoundWithCallback(365, true, this);
        getOutTimer.start();
        if (showTutorial != null) showTutorial.activateForPlayer();
    }

    private void startHurt() {
        animation.setAnimation(hurtAnim, false, 1);
        startHurtBlink();
        onDamageTaken();
    }

    /**
     * Stopping the tint timer and resetting the colour ends the destruct blink, so the death
     * animation plays untinted.
     */
    private void startDying() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        gunAnimation.setAnimation(AnimationNames.MachineGun.IDLE, false, -1);
        animation.setAnimation(deathAnim, false, 1);
    }

    /**
     * Same shoot condition as updateMoving; holding left or right switches to MOVE.
     */
    public final void updateStanding() {

        updateAimAngle();
        updateGunAnimation();
        if (jumpPressed && !downPressed && ammo != 0) {
            setMode(Mode.SHOOT);

        } else if (rightPressed || leftPressed) {
            setMode(Mode.MOVE);
        }
    }

    public final void playStandAnimation() {
        animation.setAnimation(standAnim, false, -1);
    }

    /**
     * Counterpart of exitMode; setMode calls it with the new mode.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case DESTRUCTING:
                startDestructing();
                break;
            case HURT:
                startHurt();
                break;
            case DIE:
                startDying();
                break;
            case MOVE:
                startMoving();
                break;
            case PLAYER_ENTER:
                startEntering();
                break;
            case STAND:
                playStandAnimation();
                break;
            case PLAYER_EXIT:
                startExiting();
                break;
            case SHOOT:
                playShootAnimation();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
            default:
                break;
        }
    }

    public final void playShootAnimation() {
        animation.setAnimation(shootAnim, false, 1);
    }

    /**
     * Assigns the mode directly because there is no previous mode to exit.
     */
    private void enterInitialMode() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    private boolean isGettingOut() {
        return getOutTimer.isRunning();
    }

    /**
     * Always exits the old mode and enters the new one, even when both are the same, so setting
     * the current mode again reruns its start hooks.
     */
    public void setMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(this.mode);
    }

    /**
     * Called every frame from update while mode is set.
     */
    public void updateByMode() {
        switch (mode) {
            case DESTRUCTING:
                updateDestructing();
                break;
            case HURT:
                updateHurt();
                break;
            case DIE:
                updateDie();
                break;
            case MOVE:
                updateMoving();
                break;
            case STAND:
                updateStanding();
                break;
            case PLAYER_ENTER:
                updateEntering();
                break;
            case PLAYER_EXIT:
                updateExiting();
                break;
            case SHOOT:
                updateShooting();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            default:
                break;
        }
    }

    public final void stopReadyForEnter() {
        removeVfx();
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    @Override
    public void onBulletHit(GameEntity other) {
        if (other == null) return;
        // Bullets that hit the tank get event 12 forwarded.
        if (other.isBullet) other.bullet.onExternalEvent(12, this);
    }

    @Override
    public void onHit(GameEntity other, float damage, int type) {
        // While immune, invulnerable, already hurt, dying or in an entry mode, hits are ignored,
        // so hurt never stacks; a bullet is still sent event 12.
        if (isImmune || invulnerable || isDamageIgnoredFrom(other) || isHurt() || isDying() || isInEntryState()) {
            if (other != null && other.isBullet) other.onExternalEvent(12, this);

            return;
        }

        // A lethal hit goes through onHitOrDeath without force, which leads to DESTRUCTING;
        // otherwise damage is applied, the source gets event 11 and the tank enters HURT.
        if (isLethalDamage(damage)) {
            onHitOrDeath(other, type, false, false);
        } else {
            applyDamage(damage);
            if (other != null) other.onExternalEvent(11, this);

            setMode(Mode.HURT);
        }
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    private boolean isInEntryState() {
        // The three boarding modes, during which hits and the exit input are ignored.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        // Returns false in every case. Objects with ID 9992 go to the switch handler; ID 100 is
        // handled only in READY_FOR_ENTER; everything else goes to handleCollision.
        if (obj.ID == 9992) {
            onSwitchContact(obj);
        } else if (obj.ID == 100 && mode == Mode.READY_FOR_ENTER) {
            // Assumes any object with ID 100 is an EnemyEntity; the cast throws otherwise.
            EnemyEntity enemy = (EnemyEntity) obj;
            if (enemy.canInteract() && !isGettingOut()) {
                // Sets this tank as the ride target only when that entity is not already riding
                // and the get-out timer is not running.
                if (!enemy.isRidden()) {
                    enemy.rideTarget = this;
                    InputManager.onStop();
                }
            }
        } else {
            handleCollision(obj);
        }
        return false;
    }

    @Override
    public void checkLanding() {
        beforeLandingCheck();
        if (ignoreGround) return;

        // Probes where the bottom will be after this frame's vertical velocity; only a positive
        // velocity counts as landing.
        float posY = position.coordY + groundOffset + velocity.coordY;
        PolygonCollider collider = LevelManager.getInstance().pickEntityWithFlags(position.coordX, posY, PolygonCollider.FLAG_IGNORE_PLAYER);

        if (collider != null && velocity.coordY > 0) {
            if (collider.deathCollider) {
                // Immediate Death
                onHitOrDeath(null, 1, false, true);
                return;
            }
            if (collider.hurtCollider || collider.hurtNoCollisionCollider) {
                onHit(null, collider.damage, 1);
                return;
            }

            alignToGround(collider, posY);
            onLanding();
            // A positive vertical velocity keeps the next frame's probe below the tank, so it
            // stays grounded.
            velocity.coordY = 5;
            isOnGround = true;
        } else isOnGround = false;
    }

    public void applyVelocity() {
        // Velocity holds the speed's size and movingDirection its sign; velocity 4, direction -1
        // and deltaTime 1 move the tank 4 units left.
        velocity.coordX = computeVelocityX(moveSpeed);
        position.coordX += velocity.coordX * movingDirection * deltaTime;
    }

    @Override
    public void storePreviousPosition() {
        previousPosition.coordX = position.coordX;
        previousPosition.coordY = position.coordY;
    }

    @Override
    public void onGunChanged(Gun gun) {
    }

    public void removeVfx() {
        if (activeVfx != null) {
            activeVfx.setRemove(true);
        }
    }

    public boolean isFacingRightForType() {
        return ((type == 85 && facingDirection == 1) || (facingDirection == 1));
    }

    @Override
    public void onSwitchContact(AnimatedGameObject gameObject) {
        // Sends event 603 to the switch; canInteract always returns true here.
        if (canInteract()) {
            ((Switch_v2) gameObject).onExternalEvent(603, this);
        }
    }

    @Override
    public void onEvent(int eventId, long soundInstanceId, float value) {
        // Keeps the instance id of the looping sound. The death events stop that instance.
        this.soundInstanceId = soundInstanceId;
    }

    @Override
    public void updateTimers() {
        // Each tint timer expiry toggles the colour: equal to Color.RED goes back to white,
        // anything else becomes the hurt tint.
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.RED)) {
                tintColor.set(1, 1, 1, 1);
            } else {
                tintColor.set(EnemyBase.hurtTintColor);
            }
        }
        // When the get-out timer finishes, the tank dies.
        if (getOutTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }
        // blink faster shortly before the tank is left for good
        if (getOutTimer.getElapsedFrames() == 120) {
            tintTimer = new FrameTimer(0.13f);
            tintTimer.start();
        }
        updateBlink();
        updateImmunity();
        updateStatusEffects();
        updateDamageBoost();
    }

    /**
     * With no speed, velocity damps toward rest; otherwise it moves toward the speed by
     * velLerpSpeed, so from 0 to 10 at 0.2 it gives 2.
     */
    public float computeVelocityX(float speed) {
        if (speed == 0) {
            return GeometryUtil.dampedValue(velocity.coordX, velLerpSpeed);
        } else {
            return GeometryUtil.lerp(velocity.coordX, speed, this.velLerpSpeed);
        }
    }

    public void updateCanMove() {
        // canMove may also push the tank back or apply a hit; a failed check or a pending stop
        // request calls stopMoving, and the request is consumed every frame.
        if (!(canMoveForward = canMove(this.movingDirection)) || this.stopRequested == true) {
            stopMoving();
        }
        this.stopRequested = false;
    }

    /**
     * Probes the level in front of the tank; returns false and pushes the tank back when a wall is hit.
     */
    public boolean canMove(float direction) {
        // Probes half the width ahead plus this frame's velocity, at the vertical middle of the
        // active collision child; position 500, width 120, direction 1 and velocity 3 give X 563.
        float width = getCollisionWidth();
        float halfHeight = (collision.polygonChild.getChild(collisionIndex).getMaxY() - collision.polygonChild.getChild(collisionIndex).getMinY()) / 2;
        float minY = collision.polygonChild.getChild(collisionIndex).getMinY();
        float frontOffset = width / 2 * direction;
        float checkX = position.coordX + frontOffset + velocity.coordX * direction;
        float checkY = minY + halfHeight + velocity.coordY;
        float probeOffset = halfHeight * 0.55f;
        float upperY = checkY - probeOffset;
        GeometryUtil.rotatePointX(position.coordX, position.coordY, checkX, upperY, slopeAngle * direction);
        GeometryUtil.rotatePointY(position.coordX, position.coordY, checkX, upperY, slopeAngle * direction);
        PolygonCollider collider = LevelManager.getInstance().pickEntityWithFlags(checkX, checkY, PolygonCollider.FLAG_IGNORE_PLAYER);
        float lowerY = probeOffset + checkY;
        GeometryUtil.rotatePointX(position.coordX, position.coordY, checkX, lowerY, slopeAngle * direction);
        GeometryUtil.rotatePointY(position.coordX, position.coordY, checkX, lowerY, slopeAngle * direction);
        if (collider == null) {
            collider = LevelManager.getInstance().pickEntityWithFlags(checkX, checkY, PolygonCollider.FLAG_IGNORE_PLAYER);
        }
        // Colliders flagged to ignore side, top-and-side or player contact never block.
        if (collider != null && !collider.ignoreTopAndSideCollision && !collider.ignorePlayer && !collider.ignoreSideCollision) {
            if (collider.deathCollider) {
                // Deadly or hurt-only colliders report the way as clear after applying the hit.
                onHitOrDeath(null, collider.shock ? 2 : 1, false, true);
                return true;
            }
            if (collider.hurtNoCollisionCollider) {
                onHit(null, collider.damage, collider.shock ? 2 : 1);
                return true;
            }
            // The wall is the collider X nearest the position at its touch height; if the front is
            // past it, the tank is set back so the front touches it. Position 500, front offset 60
            // and wall 550 give 490.
            float wallX = GeometryUtil.closestValue(collider.getXRange(collider.touchY), position.coordX);
            if ((position.coordX + frontOffset) * direction > direction * wallX) {
                position.coordX = wallX - frontOffset;
                if (collider.hurtCollider) {
                    onHit(null, collider.damage, collider.shock ? 2 : 1);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Measures the ground slope between two x positions below yy; returns defAngle when no ground is found within 200 units.
     */
    public float getSlopeAngle(float x1, float x2, float yy, float defAngle) {
        float y1 = yy;
        PolygonCollider collider = null;
        while (collider == null) {
            y1 += 50;
            collider = LevelManager.getInstance().pickEntityAt(x1, y1);
            if (y1 - yy > 200) return defAngle;
        }
        // Uses the collider's surface Y nearest the starting height.
        y1 = GeometryUtil.closestValue(collider.getYRange(x1), yy);

        float y2 = yy;
        collider = null;
        while (collider == null) {
            y2 += 50;
            collider = LevelManager.getInstance().pickEntityAt(x2, y2);
            if (y2 - yy > 200) return defAngle;
        }
        y2 = GeometryUtil.closestValue(collider.getYRange(x2), yy);

        // The height difference between the two surfaces sets the sign of the angle; equal X
        // positions return defAngle.
        y2 = y1 - y2;
        float x = x1 - x2;
        float angle;
        if (x != 0) {
            angle = GeometryUtil.atan2Degrees(Math.abs(x), Math.abs(y2));
            angle = -(y2 < 0 ? -angle : angle);
        } else {
            return defAngle;
        }
        return angle;
    }

    @Override
    public void alignToGround(PolygonCollider collider, float yy) {
        slopeAngle = 0;
        float[] angles = collider.getAnglesAtY(collider.touchX);
        int a1Index = GeometryUtil.closestIndex(angles, yy);
        float y1 = angles[a1Index];
        slopeAngle = angles[a1Index + 1];
        // Wraps by 360 to stay within 180 of the current rotation; rotation 10 and slope 350 give
        // -10.
        if (Math.abs(rotation - slopeAngle) > 180) slopeAngle -= 360;

        slopeAngle = -slopeAngle;
        // An angle of 90 counts as flat; any other is multiplied by movingDirection.
        if (slopeAngle == 90) slopeAngle = 0;
        else slopeAngle = slopeAngle * movingDirection;
        if (Math.abs(rotation - slopeAngle) > 180) slopeAngle -= 360;

        float t = 0.4f;
        // Rotation moves 40% of the way each landing; from 0 toward 20 it becomes 8.
        rotation = GeometryUtil.lerp(rotation, slopeAngle, t);
        // Slopes steeper than 70 degrees count as no ground, so the tank is neither snapped nor
        // registered on the collider.
        if (Math.abs(slopeAngle) > 70) {
            isOnGround = false;
            return;
        }

        collider.collisionResults.add(this);
        groundCollider = collider;
        // Places the tank's centre half its height above the surface.
        position.coordY = y1 - groundOffset;
        this.surfaceAngle = slopeAngle;
    }

    @Override
    public float getHalfHeight() {
        return height / 2;
    }

    @Override
    public void syncWithBone() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void enterInitialState() {
        enterInitialMode();
    }

    @Override
    public void setDeltaTime(float dt) {
        // Ignores the given step and always uses fixedDeltaTime.
        super.setDeltaTime(fixedDeltaTime);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        }
        deallocated = true;
        if (configTable != null) {
            configTable.release();
        }
        configTable = null;
        mode = null;
        muzzleBone = null;
        if (gunAnimation != null) {
            gunAnimation.dispose();
        }
        gunAnimation = null;
        hullBone = null;
        aimBone = null;
        explosionBone = null;
        if (tintTimer != null) {
            tintTimer.dispose();
        }
        tintTimer = null;
        if (getOutTimer != null) {
            getOutTimer.dispose();
        }
        getOutTimer = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public boolean isDying() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public boolean isRidden() {
        // Set by startEntering and cleared by every exit path.
        return playerInside;
    }

    @Override
    public void paint(PolygonSpriteBatch ch, Vec3 cam) {
        // The body is always drawn and the gun only when visible; tint is applied after drawing,
        // so each draw uses the colour set by the previous paint.
        if (hide) return;

        SpineSkeleton.drawSkeletonAt(ch, animation.platformObject.skeleton, cam);
        if (gunVisible)
            SpineSkeleton.drawSkeletonAt(ch, gunAnimation.platformObject.skeleton, cam);
        if (tintColor != null) animation.platformObject.skeleton.setColor(tintColor);
        if (tintColor != null) gunAnimation.platformObject.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ch, Vec3 cam) {
        DebugOverlay.logDebugTiming("anim", PlatformService2.getCachedString(animation.animationId));
        DebugOverlay.logDebugTiming("collH", collision.getHeight());
        DebugOverlay.logDebugTiming("mode", mode);
        DebugOverlay.logDebugTiming("pos: ", position);
        collision.draw(ch, cam);
        // The muzzle and position points are drawn only with top-level debug on.
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPointOffsetColored(ch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), cam, Color8.YELLOW);
            Bitmap.drawPointOffsetColored(ch, position.coordX, position.coordY, cam, Color8.RED);
        }
    }

    @Override
    public void animationEvent(int event, float value, String name) {
        // Event 15 reverses facingDirection.
        if (event == 15) {
            facingDirection = -facingDirection;
        } else if (event == 100) {
            // Bullet velocity comes from aimAngle, mirrored in X by facingDirection.
            float angle = aimAngle;
            float vx = -GeometryUtil.cos(angle) * facingDirection;
            float vy = -GeometryUtil.sin(angle);

            // alternate between the two barrels
            float x = hullBone.getWorldX() - trackDistance * GeometryUtil.cos(shotSpread + angle);
            float y = hullBone.getWorldY() - trackDistance * GeometryUtil.sin(shotSpread + angle);
            shotSpread = -shotSpread;
            // For facingDirection 1 the sprite angle is mirrored, so 30 becomes 150.
            float rotationBullet = facingDirection == 1 ? 180 - angle : angle;

            float damageMultiplier = isDamageBoosted ? damageBoostMultiplier : 1;

            machineGunShootSettings.configure(x, y, vx, vy, 1, 1, rotationBullet, machineGunDamage * damageMultiplier, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(machineGunShootSettings);
            GameStats.accuracy.recordShot(ID, null);
        } else if (event == 10) {
            // Event 10 fires the type's weapon; both shot events record a shot in the accuracy
            // stats.
            fireByType();
            GameStats.accuracy.recordShot(ID, null);
        } else if (currentHP <= 0) {
            if (event == 60) {
                SoundManager.stopSoundInstance(365, soundInstanceId);
                deathEffects.startEffect();
            }
            // Ejects a rider without a position override, unlike onPlayerExit.
            if (event == 65) {
                SoundManager.stopSoundInstance(365, soundInstanceId);
                if (isRidden()) {
                    InputManager.selectDefaultMode();
                    InputManager.onStart();
                    playerInside = false;
                    RideSwitcher.RideSnapshot ride = GameplayScreen.physicsWorld.getSnapshot();
                    ride.sourceEntity = this;
                    ride.phase = type;
                    ride.suspended = false;
                    ride.collisionEnabled = false;
                    GameplayScreen.physicsWorld.capture(this);
                    BoosterManager.updateTimers();
                    completeExit();
                }
            }

            // Ends the death effects, spawns them on their targets and hides the gun.
            if (event == 70) {
                SoundManager.stopSoundInstance(365, soundInstanceId);
                deathEffects.stopEffect();
                deathEffects.spawnOnTargets();
                gunVisible = false;
            }
        }
    }

    @Override
    public void animationStateComplete(int stateID) {
        // The shoot animation repeats while jump is held, otherwise STAND; checks run in order, so
        // if two animation ids were equal the first match would win.
        if (stateID == shootAnim) {
            if (jumpPressed) {
                animation.setAnimation(shootAnim, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        } else if (stateID == deathAnim) {
            // Exits DIE directly, since no further mode is set, then marks the tank for removal.
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (stateID == enterAnim) {
            if (facingDirection != initialFacing) {
                animation.setAnimation(turnAnim, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        } else if (stateID == turnAnim) {
            setMode(Mode.STAND);
        } else if (stateID == exitAnim) {
            // An exit with HP left makes the tank boardable again; with none, the get-out timer
            // stops and the tank dies.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                setMode(Mode.DIE);
            }
        } else if (stateID == hurtAnim) {
            setMode(Mode.STAND);
        }
    }

    @Override
    public void onHitOrDeath(GameEntity entity, int hitType, boolean playAnimation, boolean force) {
        // Ignored while immune or invulnerable. Force removes the tank at once and ejects any
        // rider with suspended and collision set to true; without force the tank enters
        // DESTRUCTING.
        if (!isImmune && !invulnerable) {
            if (force) {
                removeVfx();
                setRemove(true);
                if (isRidden()) {
                    InputManager.selectDefaultMode();
                    InputManager.onStart();
                    playerInside = false;
                    RideSwitcher.RideSnapshot ride = GameplayScreen.physicsWorld.getSnapshot();
                    ride.sourceEntity = this;
                    ride.phase = type;
                    ride.suspended = true;
                    ride.collisionEnabled = true;
                    GameplayScreen.physicsWorld.capture(this);
                    BoosterManager.updateTimers();
                    completeDestroyedExit();
                }
                return;
            }
            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect viewport) {
        // A ridden tank always counts as inside; otherwise edges are compared strictly, so bounds
        // that only touch the viewport are outside.
        if (isRidden()) return true;
        if (left < viewport.right && right > viewport.left && top < viewport.bottom && bottom > viewport.top)
            return true;
        return false;
    }

    @Override
    public void onActionPressed(AG2Action action) {
        // Only SHOOT is handled here, as the held flag; other actions go to the base class.
        switch (action) {
            case SHOOT:
                shootHeld = true;
                return;
            default:
                super.onActionPressed(action);
                return;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootHeld = false;
                return;
            default:
                super.onActionReleased(action);
                return;
        }
    }

    @Override
    public void onRideStarted() {
        InputManager.enableControl(playerId);
        InputManager.rebindListeners();
        setMode(Mode.PLAYER_ENTER);
    }

    @Override
    public void createCollision() {
        // Built from the body skeleton, so loadSkeletons must have run.
        collision = new CompositeCollider(animation.platformObject.skeleton, this);
    }

    @Override
    public void onCameraAttach() {
        // Takes the camera only when the current target has ID 100.
        if (CameraManager.getTargetEntity().ID == 100) {
            CameraManager.setTargetEntity(this);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void applyCollisionLayer(RideSwitcher.RideSnapshot snapshot) {
        // Always uses the rideableVehicle layer, whatever the snapshot holds.
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void snapToGround() {
        if (type != 85) {
            super.snapToGround();
            return;
        }

        float x = position.coordX;
        // Probes 60% of the bottom offset from the position, plus vertical velocity.
        float y = position.coordY - getBottomOffset() * 0.6f + velocity.coordY;
        float halfWidth = collision.getWidth() / 2 * 0.37f;
        PolygonCollider pE = LevelManager.getInstance().pickEntityAt(x, y);
        // In movementState 2 it probes ahead by 37% of half the width, 37 units for width 200,
        // then behind with the ignore-player flag.
        if (movementState == 2) {
            pE = LevelManager.getInstance().pickEntityAt(halfWidth * movingDirection + x, y);
            if (pE == null)
                pE = LevelManager.getInstance().pickEntityWithFlags(x - halfWidth * movingDirection, y, PolygonCollider.FLAG_IGNORE_PLAYER);
        }
        // Flagged or missing ground means no snap; deadly ground forces removal and hurt-only
        // ground applies a hit.
        if (pE == null || pE.ignoreTopAndSideCollision || pE.skippable
                || pE.ignoreSideCollision || pE.ignorePlayer || pE.deathCollider || pE.hurtNoCollisionCollider
                || pE.ignoreTopCollision) {
            if (pE != null && pE.deathCollider) {
                onHitOrDeath(null, pE.shock ? 2 : 1, false, true);
            } else if (pE != null && pE.hurtNoCollisionCollider) {
                onHit(null, pE.damage, pE.shock ? 2 : 1);
            }
            return;
        }

        float[] yr = pE.getYRange(pE.touchX);
        float nY = GeometryUtil.closestValue(yr, y);
        // Snaps to the nearest surface Y plus the bottom offset; vertical velocity is cleared
        // except in movementState 2.
        position.coordY = nY + getBottomOffset();
        if (movementState != 2) velocity.coordY = 0;

        // A hurt collider still holds the tank, then deals damage.
        if (pE.hurtCollider)
            onHit(null, pE.damage, pE.shock ? 2 : 1);
    }

    @Override
    public boolean isShootHeld() {
        return shootHeld;
    }

    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING;

        /**
         * Returns a new array in declaration order on every call.
         */
        public static Mode[] allModes() {
            return new Mode[]{STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING};
        }
    }
}
