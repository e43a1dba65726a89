/*
 * Runs a rideable submarine in two variants chosen by type 51 or 52, each with its own hull
 * skeleton and a shared machine-gun skeleton mounted on the hull's gun bone. Each frame, update()
 * scales and flips both skeletons, runs the step for the current Mode, then syncs transforms,
 * collision and timers in a fixed order. Mode changes go through setMode, which calls exitState
 * for the old mode and enterState for the new one. Animation completion callbacks move the cycle
 * forward: enter to swim, hurt to swim, exit to ready-for-enter or die, and die to removal. Tuning
 * values are parsed from a CSV config into static fields shared by every instance; _initStatic
 * zeroes them. Bullets are spawned by numbered animation events rather than directly by input.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.booster.BoosterManager;
import app.camera.CameraManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import app.bullets.PlayerTankMachineGunBullet;
import app.game.EnemyEntity;
import app.game.RideSwitcher;
import enemy.bullets.LaserBullet;
import enemy.bullets.RoundingBullet;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import collision.CompositeCollider;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import enemy.EnemyBase;
import events.GameEvent;
import app.common.PlatformService2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Also registered as a SoundCallback, so onEvent receives the instance id of the looping sound
 * started when destructing begins.
 */
public class PlayerSubmarine extends EnemyEntity implements SoundCallback {
    /**
     * Shared tuning values for every instance. loadConfig refills them from the CSV on each
     * construction, and _initStatic resets them to zero.
     */
    public static float machineGunOffset;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;
    public static float swimSpeedHorizontal;
    public static float swimSpeedVertical;
    /**
     * Copied into both maxHP and currentHP by the constructor, so a submarine always starts at
     * full health.
     */
    public static float maxHPSubmarine;
    public static int maxAmmoSubmarine;
    /**
     * Passed to the FrameTimers as their durations. updateTimers also compares getOutTimer's count
     * against maxTimeToGetOut * 60 - 120.
     */
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;

    /**
     * Set per variant in loadAnimations. animationStateComplete matches trackID against these ids
     * in a fixed order, so if two ids were equal, only the first matching branch would run.
     */
    public int hurtAnimId;
    public int exitAnimId;
    public int shootAnimId;
    public int swimAnimId;
    public int enterAnimId;
    public int readyAnimId;
    public int dieAnimId;
    public int idleAnimId;

    /**
     * Created lazily by loadConfig and released in _deallocateClass.
     */
    public EnemyConfig config;

    /**
     * Each time tintTimer fires, the tint flips between white and the hurt color. When getOutTimer
     * fires, updateTimers switches to DIE.
     */
    public FrameTimer tintTimer;
    public FrameTimer getOutTimer;


    //movement variables
    public float horizontalSpeed;
    public float verticalSpeed;
    /**
     * Set to -1 for up and +1 for down, and multiplied by the vertical speed in applyMovement. It
     * keeps its last value when no vertical key is held, so the damped velocity keeps drifting the
     * same way.
     */
    public float verticalDirection;
    public float velYLerpSpeed = 0.1f;
    /**
     * Final and fixed at construction from the static originalVelXLerpSpeed, unlike velYLerpSpeed,
     * which stays at 0.1 unless changed.
     */
    public final float velXLerpSpeed;
    /**
     * The last point tested by canMoveInDirection, kept as fields.
     */
    public float probeX, probeY;
    /**
     * Target angle in degrees that updateRotation eases rotation toward each frame.
     */
    public float bodyTilt;
    /**
     * Checked when the enter animation completes. If event 5 has flipped facingDirection away from
     * this value, the idle animation plays before swimming starts.
     */
    public int initialFacing;
    /**
     * Only compared with zero, in isFiringAllowed.
     */
    public int maxAmmo;
    /**
     * Gun angle in degrees. updateGunRotation moves it toward the target by machineGunLerpSpeed
     * per frame, and updateRotation copies it onto explosionFireBone.
     */
    public float gunAngle;
    public Bone gunBone;
    public Bone distanceBone;
    public Bone explosionFireBone;
    /**
     * Filled only for type 51. fireSpread fires one laser per entry.
     */
    public int[] spreadAngles;
    public int spreadStep;
    public Bone shootBone;
    public Bone rideBone;
    public String gunBoneName;
    /**
     * The second skeleton. updateGunBone places it at gunBone each frame, and paint draws it only
     * while showMachineGun is true.
     */
    public BoneBoundEntity machineGunAnim;

    /**
     * Its sign is flipped after every machine-gun shot, so successive bullets leave from
     * alternating sides of the barrel.
     */
    public float bulletAngleOffset;
    /**
     * Written by onEvent and passed to stopSoundInstance by animation events 60, 65 and 70.
     */
    public long soundInstanceId;

    /**
     * Set when SWIM is entered and cleared by animation event 70.
     */
    public boolean showMachineGun;

    public enum Mode
    {
        SWIM,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING
    }
    public Mode mode;
    /**
     * The distance from gun-skeleton bone "bone4" to the gun root bone, measured once in the
     * constructor. It is used as the muzzle radius for machine-gun bullets.
     */
    public final float boneDistance;
    /**
     * Re-entry guard for _deallocateClass. It blocks a nested call while cleanup, including the
     * super call, is still running.
     */
    public boolean isDeallocating = false;


    /**
     * enterInitialState assigns mode and runs the PLAYER_ENTER entry actions before loadConfig has
     * read this instance's values. loadConfig has to run before the FrameTimers, HP and ammo are
     * set up, because all of these read the static fields. machineGunAnim, distanceBone and
     * machineGunRootBone must already be non-null by the boneDistance line.
     */
    public PlayerSubmarine(int type, int facingDirection, TrailSettings bulletData) {
        super(type, bulletData, null);
        enterInitialState();
        loadConfig();
        // The instance gets its own Color, so the later set() calls change only this object and
        // not the shared Color.WHITE constant.
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        tintTimer = new FrameTimer(maxTimeToTint);
        getOutTimer = new FrameTimer(maxTimeToGetOut);
        velXLerpSpeed = originalVelXLerpSpeed;
        maxHP = currentHP = maxHPSubmarine;
        maxAmmo = maxAmmoSubmarine;
        initialFacing = facingDirection;
        damage = machineGunDamage;
        applyConfig(config);
        machineGunAnim.applyTransform(position.coordX, position.coordY, rotation);
        boneDistance = GeometryUtil.distance(distanceBone.getWorldX(), distanceBone.getWorldY(), machineGunRootBone.getWorldX(), machineGunRootBone.getWorldY());
        bulletAngleOffset = machineGunOffset;
        // Pools for all three bullet kinds are created whatever the type, since a submarine fires
        // machine-gun bullets plus either lasers or rounding bullets.
        BaseBullet.createLaserBulletPool();
        BaseBullet.createRoundingBulletPool();
        BaseBullet.createPlayerMachineGunPool();
    }

    public static boolean isSubmarineType(int type) {
        // Only these two ids count; loadAnimations and fireByType branch on the same values.
        return type == 51 || type == 52;
    }

    /**
     * Reads every tuning value as a String property and parses it. A missing key or malformed
     * number throws from parseFloat or parseInt and aborts construction.
     */
    private void loadConfig() {
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }
        swimSpeedHorizontal = Float.parseFloat((String) config.properties.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat((String) config.properties.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat((String) config.properties.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt((String) config.properties.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat((String) config.properties.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) config.properties.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) config.properties.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) config.properties.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) config.properties.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat((String) config.properties.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) config.properties.get("missileDamage"));
        hurtBlinkTime = Float.parseFloat((String) config.properties.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) config.properties.get("machineGunOffset"));

    }

    /**
     * Picks a target angle from the held keys. Up or down alone gives 90 or 270. A horizontal key
     * gives 0, 180 or a diagonal helper's angle, and the mapping is mirrored by facingDirection
     * because the skeletons are flipped when facing is 1. The gun then moves one fixed step per
     * frame toward the target.
     */
    private void updateGunRotation() {
        // -999 is a sentinel meaning no key was held; gunAngle is then left unchanged.
        float targetAngle = -999;
        if (upPressed && !(rightPressed || leftPressed)) targetAngle = 90;
        if (downPressed && !(rightPressed || leftPressed)) targetAngle = 270;

        // With facingDirection 1 the skeleton is drawn flipped, so right maps to 180 and left to
        // 0; the else branch uses the opposite mapping.
        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) targetAngle = diagonalUpAngleLeft();
                else if (downPressed) targetAngle = diagonalDownAngleLeft();
                else targetAngle = 180;
            } else if (leftPressed) {
                if (upPressed) targetAngle = diagonalUpAngleRight();
                else if (downPressed) {
                    targetAngle = diagonalDownAngleRight();
                } else targetAngle = 0;
            }
        } else {

            if (rightPressed) {
                if (upPressed) targetAngle = diagonalUpAngleRight();
                else if (downPressed) {
                    targetAngle = diagonalDownAngleRight();
                } else targetAngle = 0;
            } else if (leftPressed) {
                if (upPressed) targetAngle = diagonalUpAngleLeft();
                else if (downPressed) {
                    targetAngle = diagonalDownAngleLeft();
                } else targetAngle = 180;
            }
        }

        if (targetAngle != -999) {
            float degrees = GeometryUtil.angleDifference(gunAngle, targetAngle);
            float sign = GeometryUtil.sign(degrees);
            // The step size is fixed: only the sign of the difference is kept, and the gun moves
            // machineGunLerpSpeed degrees per frame.
            degrees = sign * machineGunLerpSpeed;

            gunAngle = GeometryUtil.addAngle(gunAngle, degrees);
            // Snaps to the target once it is within one step, so the gun does not overshoot and
            // oscillate. For example, with a step of 15 and 40 degrees left, the first step leaves
            // 25, and the second leaves 10, which is at most 15, so the gun snaps.
            if (Math.abs(GeometryUtil.angleDifference(gunAngle, targetAngle)) <= Math.abs(degrees)) gunAngle = targetAngle;
        }
    }

    /**
     * Tilts 10 degrees when moving toward the facing side and -10 when moving away. Up then
     * overrides this to -10, and down forces 0, so down with right gives no tilt. movingDirection
     * is already updated for this frame because updateMovement runs first.
     */
    private void updateBodyTilt()
    {
        bodyTilt = 0;
        if(rightPressed || leftPressed)
        {
            if(facingDirection == movingDirection)  bodyTilt = 10;
            else    bodyTilt = -10;
        }
        if(upPressed)   bodyTilt = -10;
        else if(downPressed)   bodyTilt = 0;
    }


    /**
     * Zeroes the shared tuning values. They stay zero until the next instance runs loadConfig.
     */
    public static void _initStatic() {
        machineGunOffset = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        bodyRotLerpSpeed =0;
        machineGunLerpSpeed =0;
        originalVelXLerpSpeed =0;
        swimSpeedHorizontal =0;
        swimSpeedVertical = 0;
        maxHPSubmarine = 0;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    public static void _deallocateStatic() {
    }

    private void updateDestructing() {
    }

    /**
     * Only full-strength gravity is applied. Removal happens when the die animation completes, in
     * animationStateComplete.
     */
    private void updateDie() {
        gravityFactor = 1.0f;
        applyGravity(deltaTime);
    }

    /**
     * The same steering as swimming, minus the start of the fire animation, so the player can
     * still move while the hurt animation plays.
     */
    private void updateHurt() {
        if (isOnGround) {
            velocity.coordY = 0;
        }

        if (!canMoveForward)
            velocity.coordX = 0;

        updateMovement();
        // Eases gravity toward 0.1 each frame, so the submarine sinks slowly instead of falling.
        gravityFactor = GeometryUtil.lerp(gravityFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateBodyTilt();
    }

    private void updateGunAnimation() {

        if (shootHeld) machineGunAnim.setAnimation(AnimationNames.SubmarineGun.SHOOT,false,-1);
        else machineGunAnim.setAnimation(AnimationNames.SubmarineGun.IDLE,false,-1);
        updateGunRotation();
    }

    /**
     * Speeds are reset before input is read. A released key therefore leaves a target speed of 0,
     * and computeSwimVelocity damps the velocity instead of lerping toward the old speed.
     */
    private void updateMovement() {
        resetSpeeds();
        readDirectionInput();
        applyMovement();
    }

    private void updatePlayerEnter() {

    }

    private void updatePlayerExit() {
    }

    /**
     * Reads gunBone's world position before animation.updateTransform runs later in update, so the
     * gun follows the bone pose from the previous frame.
     */
    private void updateGunBone() {
        float x = gunBone.getWorldX();
        float y = gunBone.getWorldY();
        machineGunAnim.applyTransform(x,y, rotation);
    }

    private void updateReadyForEnter() { }

    /**
     * Runs every frame after the mode step. Down held outside the enter/exit modes starts
     * PLAYER_EXIT if jump is also held and otherwise calls InputManager.onBack. If down is not
     * held, a ridden, non-dying submarine calls InputManager.onLevelEnd.
     */
    private void updateCollisionInteraction() {
        if (downPressed && !isEnteringOrExiting()) {
            if (jumpPressed) setMode(Mode.PLAYER_EXIT);
            else InputManager.onBack();
        } else if (isRidden() && !isDying()) InputManager.onLevelEnd();
    }

    private void startEntering() {
        // Assigns mode directly instead of calling setMode. At construction mode is still null,
        // and exitState's switch on a null enum would throw a NullPointerException.
        enterState(mode = Mode.PLAYER_ENTER);
    }

    private boolean isGetOutRunning() {
        return getOutTimer.isRunning();
    }

    /**
     * These three modes make onHit ignore damage and stop the down key from starting an exit.
     */
    private boolean isEnteringOrExiting() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    @Override
    public float getHeightBelow() {
        return collision.getBottom() - position.coordY;
    }

    @Override
    public float getHeightAbove() {
        return position.coordY - collision.getTop();
    }

    @Override
    public void onCameraAttach() {
        if (CameraManager.getTargetEntity().ID == 100) {
            CameraManager.setTargetEntity(this);
        }
    }

    @Override
    public void deallocate() {

    }

    public final void onLeaveSwim() {

    }

    private void onLeaveDie() {

    }

    private void onLeaveHurt() {

    }

    /**
     * Removes the PLAYER_IN effect created on entering READY_FOR_ENTER.
     */
    private void onLeaveReadyForEnter() {
        removeVfx();
    }

    private void onLeavePlayerEnter() {
        // After boarding, the gun starts at 180 degrees, and the booster is triggered with this
        // submarine's type.
        gunAngle = 180;
        BoosterManager.trigger(type);
    }

    /**
     * Hands the rider back through the ride switcher as a non-instant exit taken behind the ride,
     * at the ride bone's height, then marks the ride inactive so collision can offer it again.
     */
    private void onLeavePlayerExit() {
        // Input is reset before the ride snapshot is taken, so the rider starts with default
        // controls.
        InputManager.selectDefaultMode();
        InputManager.onLevelStart();
        rideActive = false;
        // the player gets out behind the submarine, clear of it, so it boards again by walking into it
        Vec3 pos = new Vec3(position.coordX - facingDirection * collision.getWidth(),rideBone.getWorldY());
        // The snapshot from physicsWorld is filled in place and then passed to capture. With
        // collisionEnabled false, unlike event 65, the rider is placed without collision at first.
        RideSwitcher.RideSnapshot request = GameplayScreen.physicsWorld.getSnapshot();
        request.sourceEntity = this;
        request.phase = type;
        request.collisionEnabled = false;
        request.suspended = false;
        request.positionOverride = pos;
        BoosterManager.updateTimers();
        GameplayScreen.physicsWorld.capture(this);
        // onRideExited runs last, after capture has taken the filled snapshot.
        onRideExited();
    }

    private void onLeaveDestructing() {
        removeVfx();
    }

    /**
     * Dispatches to the leave handler for the given mode. There is no case for null, which is why
     * startEntering bypasses this method.
     */
    public void exitState(Mode newState) {
        switch (newState) {
            case DIE:
                onLeaveDie();
                break;
            case HURT:
                onLeaveHurt();
                break;
            case SWIM:
                onLeaveSwim();
                break;
            case READY_FOR_ENTER:
                onLeaveReadyForEnter();
                break;
            case DESTRUCTING:
                onLeaveDestructing();
                break;
            case PLAYER_ENTER:
                onLeavePlayerEnter();
                break;
            case PLAYER_EXIT:
                onLeavePlayerExit();
                break;
        }
    }

    @Override
    public void onLevelComplete() {
        // Hands control back to the player before switching to the results screen.
        InputManager.pressControl(playerId);
        GameplayScreen.getInstance().goToResults();
    }

    public final void onEnterSwim() {
        // The gun is shown again here because event 70 hides it during destruction.
        animation.setAnimation(swimAnimId,false,-1);
        showMachineGun = true;
    }

    /**
     * Stopping both timers keeps updateTimers from re-entering DIE through getOutTimer and from
     * flashing the tint. The tint is reset to white for the death animation.
     */
    private void onEnterDie() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        getOutTimer.stop();
        machineGunAnim.setAnimation(AnimationNames.SubmarineGun.IDLE, false, -1);
        animation.setAnimation(dieAnimId, false, 1);
        bodyTilt = 0;
    }

    private void onEnterHurt() {
        animation.setAnimation(hurtAnimId, false, 1);
        // The hurt effect and blink start together with the one-shot hurt animation, whose
        // completion returns to SWIM.
        applyHurtEffect();
        startHurtBlink();
    }

    private void onEnterReadyForEnter() {
        // The boarding effect is skipped while the get-out timer runs, matching onCollision, which
        // refuses a rider in that case.
        if (!isGetOutRunning())
            playerVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1, 1, 1, 1,playerInBone,this,false,false);
        animation.setAnimation(readyAnimId, false, -1);
    }

    private void onEnterPlayerEnter() {
        InputManager.selectDefaultMode();
        // Setting rideActive makes isRidden true, so update starts calling updateRider and
        // updateCollisionInteraction begins checking for level end.
        rideActive = true;
        removeVfx();
        animation.setAnimation(enterAnimId, false, 1);
        // Updates the skeleton transform right away, so bones reflect the enter pose before the
        // next update.
        animation.updateTransform();
    }


    private void onEnterPlayerExit() {
        animation.setAnimation(exitAnimId, false, 1);
        // The gun returns to idle so that no shoot animation keeps running while the player gets
        // out.
        machineGunAnim.setAnimation(AnimationNames.SubmarineGun.IDLE, false, -1);
    }

    private void onEnterDestructing() {
        // Health is zeroed and control handed to the player. Starting both timers makes the tint
        // flash and, once getOutTimer expires, moves to DIE.
        currentHP = 0;
        InputManager.selectControl(playerId);
        playerVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1, 1, 1, 1,playerInBone,this,false,false);
        if (tintColor != null) {
            tintColor.set(EnemyBase.hurtTintColor);
        }
        tintTimer.start();
        getOutTimer.start();
        // The sound reports back through onEvent, which stores the instance id that animation
        // events 60, 65 and 70 stop.
        SoundManager.playSoundWithCallback(365, true, this);
    }

    /**
     * Dispatches to the entry handler for the given mode. setMode calls it after exitState, and
     * startEntering calls it directly.
     */
    public void enterState(Mode newState) {
        switch (newState) {
            case DIE:
                onEnterDie();
                break;
            case HURT:
                onEnterHurt();
                break;
            case SWIM:
                onEnterSwim();
                break;
            case DESTRUCTING:
                onEnterDestructing();
                break;
            case READY_FOR_ENTER:
                onEnterReadyForEnter();
                break;
            case PLAYER_ENTER:
                onEnterPlayerEnter();
                break;
            case PLAYER_EXIT:
                onEnterPlayerExit();
                break;
        }
    }


    /**
     * Type 51 gets the submarine2 skeleton, LaserSubmarine ids and a three-way spread. Any other
     * type gets submarine3 and RoundingSubmarine ids and leaves spreadAngles null, which
     * fireByType never reads because it calls fireSpread only for 51.
     */
    public final void loadAnimations() {
        if (type == 51) {
            AnimationIds.loadSubmarine2();
            animation = new BoneBoundEntity(this, AnimationIds.submarine2Skeleton);
            swimAnimId = AnimationNames.LaserSubmarine.SWIM;
            dieAnimId = AnimationNames.LaserSubmarine.DIE;
            hurtAnimId = AnimationNames.LaserSubmarine.HURT;
            enterAnimId = AnimationNames.LaserSubmarine.ENTER;
            readyAnimId = AnimationNames.LaserSubmarine.READY;
            exitAnimId = AnimationNames.LaserSubmarine.EXIT;
            idleAnimId = AnimationNames.LaserSubmarine.IDLE;
            shootAnimId = AnimationNames.LaserSubmarine.SHOOT;
            gunBoneName = "MGgun";
            shootBone = animation.platformObject.skeleton.findBone("shootBone");
            rideBone = animation.platformObject.skeleton.findBone("ride");

            spreadStep = 7;
            // Three lasers at -7, 0 and 7 degrees around straight ahead.
            spreadAngles = new int[]{-7, 0, 7};
        } else {
            AnimationIds.loadSubmarine3();
            animation = new BoneBoundEntity(this, AnimationIds.submarine3Skeleton);
            swimAnimId = AnimationNames.RoundingSubmarine.SWIM;
            dieAnimId = AnimationNames.RoundingSubmarine.DIE;
            hurtAnimId = AnimationNames.RoundingSubmarine.HURT;
            enterAnimId = AnimationNames.RoundingSubmarine.ENTER;
            readyAnimId = AnimationNames.RoundingSubmarine.READY;
            exitAnimId = AnimationNames.RoundingSubmarine.EXIT;
            shootAnimId = AnimationNames.RoundingSubmarine.SHOOT;
            idleAnimId = AnimationNames.RoundingSubmarine.IDLE;

            gunBoneName = "MGgun";
            shootBone = animation.platformObject.skeleton.findBone("shootBone");
            rideBone = animation.platformObject.skeleton.findBone("ride");
        }
    }

    @Override
    public void loadSkeletons(EntityMapInfo mapInfo) {
        // Must run first, because it sets gunBoneName and creates animation, both of which the
        // bone lookups below need.
        loadAnimations();
        animation.setAnimation(swimAnimId, false, -1);
        AnimationIds.loadMachineGun();
        machineGunAnim = new BoneBoundEntity(this, AnimationIds.machineGunSkeleton, true);
        machineGunAnim.setAnimation(AnimationNames.SubmarineGun.IDLE, false, -1);
        gunBone = animation.platformObject.skeleton.findBone(gunBoneName);
        distanceBone = machineGunAnim.platformObject.skeleton.findBone("bone4");
        explosionFireBone = machineGunAnim.platformObject.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.platformObject.skeleton.findBone("playerIn");
        // Both root bones are cached here so update can apply the entity's scale to each skeleton
        // every frame.
        rootBone = animation.platformObject.skeleton.getRootBone();
        machineGunRootBone = machineGunAnim.platformObject.skeleton.getRootBone();
        // Called after every bone reference has been resolved.
        initAfterLoad();
    }

    @Override
    public boolean isShooting() {
        return shootHeld;
    }

    /**
     * Any type other than 51 or 52 fires nothing.
     */
    public final void fireByType() {
        switch (type) {
            case 51:
                fireSpread();
                break;
            case 52:
                fireRoundingBullet();
                break;
        }
    }

    public final void fireSpread() {
        for (int angle : spreadAngles) {
            fireLaserBullet(angle);
        }
    }

    /**
     * The angle is used in degrees, as elsewhere in the class. For example, angle 7 with facing -1
     * gives a direction of about (-0.993, 0.122) and rotation 7, while facing 1 gives about
     * (0.993, -0.122) and rotation -173.
     */
    public final void fireLaserBullet(int angle) {

        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();

        float dirX = GeometryUtil.cos(angle);
        float dirY = -GeometryUtil.sin(angle);
        int faceDir = facingDirection;

        int rot;
        if (faceDir == -1) {
            rot = angle;
        } else rot = angle - 180;

        // Damage comes from missileDamage, not machineGunDamage, and is multiplied only while the
        // boost is active.
        float dmg = missileDamage * (isDamageBoosted ? damageBoostMultiplier : 1);

        // The same bulletData object is reconfigured for every shot, including each of the three
        // spread lasers, so both damage fields are overwritten before configure.
        bulletData.baseDamage = dmg;
        bulletData.damage = dmg;

        bulletData.configure(x, y, faceDir * dirX, faceDir * dirY, getScaleX(), getScaleY(), rot, bulletData.damage, false, drawOrder + 1);
        LaserBullet.spawn(bulletData);
        GameStats.accuracy.recordShot(ID, null);
    }

    /**
     * Always fires horizontally. Facing -1 gives rotation 0 and direction (-1, 0) after dirX is
     * negated, and facing 1 gives rotation 180 and direction of about (1, 0).
     */
    public final void fireRoundingBullet() {

        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();

        float rot;
        if(facingDirection == -1) rot = 0;
        else rot = 180;

        float dirX = GeometryUtil.cos(rot);
        float dirY = GeometryUtil.sin(rot);
        dirX = -dirX;

        float dmg = missileDamage * (isDamageBoosted ? damageBoostMultiplier : 1);

        bulletData.baseDamage = dmg;
        bulletData.damage = dmg;
        bulletData.configure(x, y, dirX, dirY, getScaleX(), getScaleY(), rot, bulletData.damage, false, drawOrder + 1);
        RoundingBullet.spawn(bulletData);
        GameStats.accuracy.recordShot(ID, null);
    }

    /**
     * ID 9992 is forwarded to onSwitchCollision. ID 100 is accepted as a rider only in
     * READY_FOR_ENTER, when it can interact, the get-out timer is idle and it is not already
     * riding. Every other object goes to the default handler. The method returns false in every
     * branch.
     */
    @Override
    public boolean onCollision(AnimatedGameObject other) {
        int id = other.ID;
        if (id == 9992)
            onSwitchCollision(other);
        else if (id == 100 && mode == Mode.READY_FOR_ENTER) {
            EnemyEntity e = (EnemyEntity) other;
            if (e.canInteract() && !isGetOutRunning() && !e.isRidden()) {
                e.rideTarget = this;
                InputManager.onStop();
            }
        } else  handleDefaultCollision(other);

        return false;
    }

    @Override
    public void onSwitchCollision(AnimatedGameObject other)
    {
        // canInteract returns true in this class, so event 603 is sent on every switch contact.
        if (canInteract()) {
            ((Switch_v2) other).onExternalEvent(603, this);
        }

    }

    @Override
    public void onEvent(int eventID, long soundInstanceId, float secondsElapsed) {
        // Only the instance id is kept; eventID and the elapsed time are ignored, and each
        // callback overwrites the previous id.
        this.soundInstanceId = soundInstanceId;
    }

    @Override
    public boolean isRidden() {
        return rideActive;
    }

    @Override
    public boolean canInteract() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    @Override
    public boolean isDying() {
        // DESTRUCTING counts as dying, so onHit ignores damage during the destruct sequence and
        // updateCollisionInteraction skips level end.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void onBulletHit(GameEntity gameObject)
    {
        // Only bullets are answered, with event 12; other objects are ignored.
        if (gameObject != null && gameObject.isBullet)
        {
            gameObject.bullet.onExternalEvent(12, this);
        }
    }

    @Override
    public void applyCollisionLayer(RideSwitcher.RideSnapshot request) {
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void onGameEvent(GameEvent event) {
    }

    @Override
    public void enterInitialState() {
        // Runs from the constructor and puts the submarine straight into PLAYER_ENTER.
        startEntering();
    }

    @Override
    public void onRideStarted() {
        // Goes through setMode, so the current mode's leave handler runs before PLAYER_ENTER is
        // entered again.
        setMode(Mode.PLAYER_ENTER);
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void storePreviousPosition() {
        previousPosition.coordX = position.coordX;
        previousPosition.coordY = position.coordY;
    }

    public void removeVfx() {
        if (playerVfx != null) {

            playerVfx.setRemove(true);
        }
    }

    @Override
    public void setDeltaTime(float f) {
        // The argument is ignored and fixedDeltaTime is passed on, so movement and both
        // FrameTimers advance by a fixed step each frame.
        super.setDeltaTime(fixedDeltaTime);
    }


    @Override
    public void update() {
        // machineGunRootBone is set in the same loadSkeletons call as rootBone, so a non-null
        // rootBone implies both exist.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            machineGunRootBone.setScaleX(getScaleX());
            machineGunRootBone.setScaleY(getScaleY());
        }
        updateGroundCheck();
        updateCeilingCheck();
        updateCanMoveForward();
        if (isRidden()) updateRider();
        // The mode step runs after the ground, ceiling and wall checks, so movement uses
        // canMoveForward and isOnGround from this frame.
        updateState();
        updateCollisionInteraction();
        updateGunBone();
        // Both skeletons are flipped together so the gun stays mirrored with the hull.
        animation.platformObject.skeleton.setFlipX(facingDirection == 1);
        machineGunAnim.platformObject.skeleton.setFlipX(facingDirection == 1);
        updateRotation();
        // Stored after movement and rotation, so previousPosition holds this frame's final
        // position for the next frame.
        storePreviousPosition();
        animation.updateTransform();
        collision.updatePosition();
        updateTimers();
        updateImmunity();
        updateBlink();
        updateEffects();
        if (explosionSpawner != null) explosionSpawner.update();
        bottomOffset = getHeightBelow();
    }

    @Override
    public void updateTimers() {
        // When the timer fires, the tint is set to white if it equals Color.RED and to the hurt
        // tint otherwise.
        if (tintTimer.update(deltaTime)) {
            if (tintColor.equals(Color.RED)) tintColor.set(1, 1, 1, 1);
            else tintColor.set(EnemyBase.hurtTintColor);
        }
        if (getOutTimer.update(deltaTime)) setMode(Mode.DIE);
        // blink faster during the last 120 frames before the get-out time runs out
        if (getOutTimer.getCount() == maxTimeToGetOut * 60.0f - 120.0f) {
            tintTimer = new FrameTimer(0.13f);
            tintTimer.start();
        }
        updateHealthBar();
        updateAmmoBar();
        updateBlink();
        updateShield();
    }


    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void createCollision() {
        // A CompositeCollider is built when GameController.isSaveProgressEnabled is set, and a
        // plain SkeletonCollider otherwise.
        if (GameController.isSaveProgressEnabled) collision = new CompositeCollider(animation.platformObject.skeleton, this);
        else collision = new SkeletonCollider(animation.platformObject.skeleton);
    }

    @Override
    public void resetGameObject()
    {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass()
    {
        // Every owned resource is released and nulled before super._deallocateClass runs. The flag
        // is cleared at the end, so a later call would run the cleanup again.
        if(isDeallocating)    return;
        isDeallocating = true;

        if (config != null) config.release();
        config = null;

        if (tintTimer != null) tintTimer.dispose();
        tintTimer = null;

        if (getOutTimer != null) getOutTimer.dispose();
        getOutTimer = null;

        mode = null;

        if (machineGunAnim != null) machineGunAnim.dispose();
        machineGunAnim = null;

        gunBone = null;
        distanceBone = null;
        explosionFireBone = null;
        shootBone = null;
        rideBone = null;
        spreadAngles = null;

        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public void paint(PolygonSpriteBatch g, Vec3 cameraFocus) {
        if(!hide)
        {
            SpineSkeleton.drawSkeletonAt(g,animation.platformObject.skeleton,cameraFocus);
            if(showMachineGun)
                SpineSkeleton.drawSkeletonAt(g,machineGunAnim.platformObject.skeleton,cameraFocus);
            // The tint is set after the draw calls, so each draw uses the color set during the
            // previous paint.
            if (tintColor != null) animation.platformObject.skeleton.setColor(tintColor);
            if (tintColor != null) machineGunAnim.platformObject.skeleton.setColor(tintColor);
        }
    }


    @Override
    public void paintDebug(PolygonSpriteBatch g, Vec3 cameraFocus) {
        if (DebugManager.topLevelDebug) {
            // Logs the current animation name, collision height and position, then draws the
            // collider outline.
            DebugOverlay.logDebugTiming("anim", PlatformService2.unhashString(animation.animationId));
            DebugOverlay.logDebugTiming("collH", collision.getHeight());
            DebugOverlay.logDebugTiming("pos: ", position);
            collision.draw(g, cameraFocus);
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        // Only SHOOT is handled here; shootHeld drives the gun animation and isShooting. Every
        // other action goes to the parent.
        switch (action) {
            case SHOOT:
                shootHeld = false;
                break;
            default:
                super.onActionReleased(action);
        }
    }

    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootHeld = true;
                break;
            default:
                super.onActionPressed(action);
        }

    }

    @Override
    public void animationEvent(int eventIndex, float time, String eventName) {
        if (eventIndex == 5) {
            facingDirection = -facingDirection;

        }
        else if(eventIndex == 100)
        {
            // The variable named sin holds the x direction and cos holds the y direction. For
            // example, gunAngle 180 with facing 1 gives (1, 0), and gunAngle 90 gives about (0,
            // -1).
            float g = gunAngle;
            float sin = -facingDirection * GeometryUtil.cos(g);
            float cos = -GeometryUtil.sin(g);

            // The spawn point is pulled back boneDistance from gunBone along gunAngle plus the
            // current offset. Flipping the offset sign afterward alternates the side for the next
            // bullet.
            float bX = gunBone.getWorldX() - boneDistance * GeometryUtil.cos(bulletAngleOffset + g);
            float bY = gunBone.getWorldY() - boneDistance * GeometryUtil.sin(bulletAngleOffset + g);

            bulletAngleOffset = -bulletAngleOffset;
            float rot;
            // With facing 1 the skeleton is flipped, so the sprite rotation is mirrored as 180
            // minus the gun angle.
            if (facingDirection == 1) rot = 180 - g;
            else rot = g;

            float dmg = machineGunDamage * (isDamageBoosted ? damageBoostMultiplier : 1);

            bulletData.configure(bX, bY, sin, cos, 1, 1, rot, dmg, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(bulletData);
            GameStats.accuracy.recordShot(ID, null);

        }
        else if(eventIndex == 10)
        {
            fireByType();
        }
        else if(eventIndex == 60)
        {
            explosionSpawner.startEffect();
            SoundManager.stopSoundInstance(365, soundInstanceId);
        }
        else if (eventIndex == 65)
        {
            // Only acts while a rider is aboard. The rider is placed at the ride bone with
            // collision enabled, unlike the get-out path in onLeavePlayerExit.
            if(isRidden()) {
                SoundManager.stopSoundInstance(365, soundInstanceId);
                InputManager.selectDefaultMode();
                InputManager.onLevelStart();
                Vec3 pos = new Vec3(rideBone.getWorldX(),rideBone.getWorldY());
                RideSwitcher.RideSnapshot request = GameplayScreen.physicsWorld.getSnapshot();
                request.sourceEntity = this;
                request.phase = type;
                request.collisionEnabled = true;
                request.suspended = false;
                request.positionOverride = pos;
                GameplayScreen.physicsWorld.capture(this);
                BoosterManager.updateTimers();
            }
        }
        else if(eventIndex == 70)
        {
            SoundManager.stopSoundInstance(365, soundInstanceId);
            explosionSpawner.stopEffect();
            explosionSpawner.reset();
            showMachineGun = false;
        }
    }

    @Override
    public void animationStateComplete(int trackID) {
        if (trackID == dieAnimId)
        {
            // exitState is called directly because no new mode follows; the entity is marked for
            // removal instead.
            exitState(Mode.DIE);
            setRemove(true);
        }
        else if(trackID == shootAnimId)
        {
            if(isFiringAllowed())    animation.setAnimation(shootAnimId,true, 1);
            else    animation.setAnimation(swimAnimId,false,-1);
        }
        else if (trackID == enterAnimId)
        {
            if (facingDirection != initialFacing)
                animation.setAnimation(idleAnimId, true, 1);
            else setMode(Mode.SWIM);

        } else if (trackID == idleAnimId) {
            setMode(Mode.SWIM);

        } else if (trackID == hurtAnimId) {
            setMode(Mode.SWIM);

        } else if (trackID == exitAnimId) {
            // An exit that leaves health goes back to waiting for a rider. With no health left,
            // the get-out timer is stopped and the submarine dies.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    public final boolean isFiringAllowed() {
        // Jump, not SHOOT, starts the type weapon's animation. Down blocks it because down with
        // jump starts an exit, and a maxAmmo of zero disables it.
        return jumpPressed && !downPressed && maxAmmo != 0;
    }

    /**
     * The old mode's leave handler runs before the new mode's entry handler. Calling it with the
     * current mode runs both handlers again.
     */
    public void setMode(Mode newMode) {
        exitState(mode);
        mode = newMode;
        enterState(mode);
    }

    public final void updateSwim() {
        if (isOnGround) {
            velocity.coordY = 0;
        }

        if (!canMoveForward)
            velocity.coordX = 0;
        updateMovement();
        gravityFactor = GeometryUtil.lerp(gravityFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateBodyTilt();
        // Restarts the one-shot shoot animation on every frame where firing is allowed.
        if(isFiringAllowed() ) animation.setAnimation(shootAnimId,false,1);
    }

    public void updateState() {
        // Dispatches the per-frame step for the current mode; several of these steps are empty.
        switch (mode) {
            case DIE:
                updateDie();
                break;
            case HURT:
                updateHurt();
                break;
            case SWIM:
                updateSwim();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
        }
    }

    @Override
    public void onDestroy() {

    }

    public void updateCanMoveForward()
    {
        // forceStop is a one-frame request. It triggers onWallBlocked once and is cleared here.
        canMoveForward = canMoveInDirection(movingDirection);

        if (!canMoveForward || forceStop) onWallBlocked();
        forceStop = false;
    }

    /**
     * Tests a point half the hull width ahead, plus this frame's velocity. Hurt-only colliders
     * deal damage and let the hull pass, death colliders let it pass, and solid colliders push the
     * hull back out and block. For example, x 100, width 40, direction 1 and speed 5 probe x 125.
     * A wall edge at 115 sets x to 95 and returns false.
     */
    public boolean canMoveInDirection(float direction) {
        // Despite the name, this holds the full collision width; the next line halves it and
        // applies the direction sign.
        float halfWidth = getCollisionWidth();
        float halfWidthNormalized = halfWidth / 2 * direction;
        // velocity.coordX is a magnitude; applyMovement supplies the sign from movingDirection, so
        // multiplying by direction points the probe forward.
        probeX = position.coordX + halfWidthNormalized + velocity.coordX * direction;
        probeY = position.coordY - velocity.coordY;
        PolygonCollider wallCollider = LevelManager.getInstance().pickEntityWithFlags(probeX, probeY, PolygonCollider.FLAG_IGNORE_PLAYER);
        if (wallCollider != null && !wallCollider.ignoreTopAndSideCollision && !wallCollider.ignorePlayer) {

            if (wallCollider.hurtNoCollisionCollider) {
                // The hit type is 2 when shock is set and 1 otherwise.
                int hitType = !wallCollider.shock ? 1 : 2;

                onHit(null, wallCollider.damage, hitType);
                return true;
            }
            if(wallCollider.deathCollider)
            {
                return true;
            }

            float[] xRange = wallCollider.getXRange(wallCollider.touchY);
            // The collider edge nearest the current x, at the height where it was touched, is the
            // plane the hull is pushed back to.
            float closestX = GeometryUtil.closestValue(xRange, position.coordX);
            //check if direction*position > dir*range
            if ((position.coordX + halfWidthNormalized) * direction > direction * closestX) {
                //bring the player right outside the collider
                position.coordX = closestX - halfWidthNormalized;
                if (wallCollider.hurtCollider) {
                    int hitType = wallCollider.shock ? 2 : 1;

                    onHit(null, wallCollider.damage, hitType);
                }
                return false;
            }

        }
        return true;
    }

    @Override
    public void onHitOrDeath(GameEntity source, int collisionType, boolean instant, boolean bulletCollision) {
        // Any hit that is not blocked by immunity goes to DESTRUCTING, whatever the type, instant
        // flag or source.
        if(isImmune || invulnerable) return;
        setMode(Mode.DESTRUCTING);
    }

    @Override
    public void onHit(GameEntity source, float damage, int collisionType)
    {
        // Blocked hits from bullets are answered with event 12. A hit that gets through sends
        // event 11 to a non-null source and enters HURT, unless the damage is lethal, in which
        // case it enters DESTRUCTING.
        if (isImmune || invulnerable || isDamageIgnoredFrom(source) || isHurt() || isDying() || isEnteringOrExiting() || invulnerable) {
            if (source != null && (source).isBullet) {
                (source).onExternalEvent(12, this);
            }
            return;
        }

        if (isLethalDamage(damage)) {
            onHitOrDeath(source, collisionType, false, false);
        } else {
            applyDamage(damage);
            if (source != null) {
                source.onExternalEvent(11, this);
            }
            setMode(Mode.HURT);
        }
        return;
    }

    public void readDirectionInput() {
        // Right is checked after left and down after up, so holding both keys of a pair resolves
        // to +1. Directions keep their last values when no key is held.
        if (leftPressed) {
            movingDirection = -1;
            setHorizontalSpeed();
        }

        if (rightPressed) {
            movingDirection = 1;
            setHorizontalSpeed();
        }

        if (upPressed) {
            verticalDirection = -1;

            setVerticalSpeed();
        }

        if (downPressed) {
            verticalDirection = 1;

            setVerticalSpeed();
        }
    }

    public void resetSpeeds() {
        horizontalSpeed = 0;
        verticalSpeed = 0;
    }

    public void setVerticalSpeed() {

        verticalSpeed = swimSpeedVertical;
        // A movement lock zeroes the speed, so the velocity then damps toward rest.
        if (movementLocked) verticalSpeed = 0;
    }

    public void setHorizontalSpeed() {
        horizontalSpeed = swimSpeedHorizontal;
        if (movementLocked) horizontalSpeed = 0;
    }

    public void applyMovement() {
        // Both velocity components are stored as magnitudes; the direction fields supply the sign
        // when position is advanced by the fixed delta time.
        velocity.coordX = computeSwimVelocityX(horizontalSpeed);

        position.coordX += velocity.coordX * movingDirection * deltaTime;
        velocity.coordY = computeSwimVelocityY(verticalSpeed);

        position.coordY += velocity.coordY * verticalDirection * deltaTime;
    }

    public float computeSwimVelocityX(float targetVelocity) {
        // A zero target damps the velocity toward rest; otherwise the velocity is lerped toward
        // the target at velXLerpSpeed.
        if (targetVelocity == 0) return GeometryUtil.dampedValue(velocity.coordX, velXLerpSpeed);
        return GeometryUtil.lerp(velocity.coordX, targetVelocity, velXLerpSpeed);
    }

    public float computeSwimVelocityY(float targetVelocity) {
        if (targetVelocity == 0) return GeometryUtil.dampedValue(velocity.coordY, velYLerpSpeed);
        return GeometryUtil.lerp(velocity.coordY, targetVelocity, velYLerpSpeed);
    }

    public void updateRotation()
    {
        // rotation eases toward bodyTilt at bodyRotLerpSpeed per frame, and the explosion fire
        // bone follows the gun angle.
        rotation = GeometryUtil.lerp(rotation,bodyTilt,bodyRotLerpSpeed);
        explosionFireBone.setRotation(gunAngle);
    }

}
