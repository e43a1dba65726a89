package app.game;

import app.bullets.PlayerHandGrenade;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.drone.BaseDrone;
import app.gun.Gun;
import app.input.ActionListener2;
import app.screens3.GameplayScreen;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionSpawner;
import com.taltavik.newgameproject.ShieldPowerup;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import events.GameEvent;
import game.collision.TrailSettings;
import respawn.RespawnManager;

/**
 * The player (ID 100). On foot it runs the idle, hurt, death and dead states of its StateMachine;
 * PlayerTank, PlayerAircraft and PlayerSubmarine extend it as the rides it can board, overriding
 * the hooks below with their own update.
 */
public class EnemyEntity extends AnimatedGameObject implements ActionListener2 {
    /**
     * Scales every delta handed to this class through setDeltaTime; _deallocateStatic resets it to
     * 1.
     */
    public static float gameSpeed = 1.0f;
    public static float fixedDeltaTime = 1.0f;
    public static float walkSpeed = 4.0f;
    public static float idleDriftY;
    public static float deathKnockbackSpeed = 6.0f;
    public static float snapSpeed = 10.0f;
    /**
     * Seconds of immunity after a hit that is not lethal.
     */
    public static float hurtBlinkTime = 1.0f;

    public StateMachine controller;
    public AnimIds animIds = new AnimIds();
    public Animations animations = new Animations();
    public TrailSettings bulletData, trailSettings;
    public int playerId = 1, objectId = 1, instanceId, layer, behaviorType, stance = 1, movementState, collisionIndex;
    public float speedMultiplier = 1.0f, speedScale, scrollSpeed, stanceFactor = 1.0f, gravityFactor = 1.0f;
    public float damageBoostMultiplier = 1.0f, sideDamageScale = 1.0f, groundOffset, groundDistance, bottomOffset, surfaceAngle;
    public int deathTimeScale = 1;
    public boolean upPressed, downPressed, leftPressed, rightPressed, jumpPressed, shootHeld, firing;
    public boolean active = true, movementEnabled = true, movementBlocked, movementLocked, blockedAhead, stopRequested, forceStop, turnPending;
    public boolean invulnerable, damageBlocked, isDamageBoosted, ignoreGround, flipped, suppressed, isEnemyActive = true;
    public boolean ridden, rideActive, playerInside, respawning, suspendedCamera, attachmentReleased, sleeping, frozen, spawnOnGround;
    public Vec3 anchorPosition = new Vec3(), previousPosition = new Vec3(), cameraOffset = new Vec3(), center = new Vec3(), fallbackPosition;
    public Bone anchorBone, fxRootBone, gunRootBone, machineGunRootBone, playerInBone, gunBone, altGunBone;
    /** Muzzle bones for aiming up, down, sideways and diagonally; null when the skeleton has none. */
    public Bone gunBoneUp, gunBoneDown, gunBoneHorizontal, diagonalGunBone;
    /** The laser gun's muzzle flash, removed when its beam closes. */
    public GameEntity muzzleFlash;
    public Vec3 targetPosition = new Vec3();
    public VFX activeVfx, playerVfx, rideVfx;
    public GameEntity attachedEntity, attachment, heldObject, hitbox;
    public AnimatedGameObject rideTarget, rider;
    public EnemyBullet bulletSlot;
    public ExplosionSpawner explosionSpawner, deathEffects;
    /**
     * Its length is the gap between two grenade throws.
     */
    public FrameTimer spawnTimer, throwCooldown = new FrameTimer(1.0f), immunityTimer;
    public PolygonCollider groundCollider;
    public ObjectList drones = new ObjectList(), spawnCells = new ObjectList();

    /**
     * Hashes of the player skeleton's idle and die animations, played by the dead state.
     */
    public static class AnimIds {
        public int idle = PlatformService2.hashString("idle");
        public int dieDefault = PlatformService2.hashString("die");
        public int dieKnockback = PlatformService2.hashString("dieKnockback");
        public int dieShockA = PlatformService2.hashString("dieShock");
        public int dieShockB = PlatformService2.hashString("dieShock2");
    }

    /**
     * Hashes of the hurt and death animations, per stance, played by the hurt and death states.
     */
    public static class Animations {
        public int hurt = PlatformService2.hashString("hurt");
        public int hurtStance2 = PlatformService2.hashString("hurtStance2");
        public int hurtStance3 = PlatformService2.hashString("hurtStance3");
        public int hurtAirStance1 = PlatformService2.hashString("hurtAir");
        public int hurtLevel2 = PlatformService2.hashString("hurt2");
        public int death = PlatformService2.hashString("death");
        public int deathStance2 = PlatformService2.hashString("deathStance2");
        public int deadLoop = PlatformService2.hashString("deadLoop");
        public int deadLoopStance2 = PlatformService2.hashString("deadLoopStance2");
    }

    public EnemyEntity(EntityMapInfo entityMapInfo) {
        // The player's ID is 100.
        super(100, entityMapInfo);
        // The shared player skeleton must be loaded before the animation is built from it.
        AnimationIds.loadPlayerSkeleton();
        animation = new BoneBoundEntity(this, AnimationIds.playerSkeleton);
        anchorBone = animation.platformObject.skeleton.getRootBone();
        // Spine's findBone returns null for a bone the skeleton lacks, so any of these may be
        // null.
        gunBone = animation.platformObject.skeleton.findBone("gun");
        altGunBone = animation.platformObject.skeleton.findBone("gun2");
        gunBoneUp = animation.platformObject.skeleton.findBone("gunUp");
        gunBoneDown = animation.platformObject.skeleton.findBone("gunDown");
        gunBoneHorizontal = animation.platformObject.skeleton.findBone("gunHorizontal");
        diagonalGunBone = animation.platformObject.skeleton.findBone("gunDiagonal");
        // The collider is built from the skeleton, so it comes after the animation.
        createCollision();
        controller = new StateMachine(this);
        // The player on foot takes its HP and its fall and jump from its config, as the rides and the other objects do.
        EnemyConfig config = new EnemyConfig("Configs/GameObjects/Player/Player.csv");
        // Current and maximum HP both start at the config's hp.
        currentHP = maxHP = config.hp;
        applyConfig(config);
    }

    public EnemyEntity(int id, TrailSettings trailSettings, Object extra) {
        super(id);
        type = id;
        bulletData = this.trailSettings = trailSettings;
        // A ride's skeletons exist before its own constructor enters its first mode.
        loadSkeletons(entityMapInfo);
    }

    /**
     * Only these two statics are reset; the other tuning values keep what was last set.
     */
    public static void _deallocateStatic() {
        gameSpeed = 1.0f;
        idleDriftY = 0;
    }

    public static int diagonalUpAngleRight() {
        return 45;
    }

    public static int diagonalUpAngleLeft() {
        return 135;
    }

    public static int diagonalDownAngleLeft() {
        return 225;
    }

    public static int diagonalDownAngleRight() {
        return 315;
    }

    // ---- loading -------------------------------------------------------------------------

    /**
     * The fall and the jump from the config (y points down, so a jump sets velocity.y to
     * -jumpSpeedY); each ride reads the rest of its tuning from config itself.
     */
    public void applyConfig(EnemyConfig config) {
        gravity = config.gravity;
        maxVelocityY = config.maxDownwardVelocity;
        // config.jumpHeight is used as the initial upward speed, not as a height.
        jumpSpeedY = config.jumpHeight;
    }

    public void loadSkeletons(EntityMapInfo mapInfo) {
    }

    /**
     * Runs once the skeletons exist: the collision follows them.
     */
    public void initAfterLoad() {
        createCollision();
    }

    public void createCollision() {
        // Replaces any earlier collider, so initAfterLoad rebuilds it for the loaded skeletons.
        collision = new collision.SkeletonCollider(animation.platformObject.skeleton);
        collision.setLayer("playerLayer");
    }

    public void applyEntityMapInfo(EntityMapInfo entityMapInfo, boolean forceSpawnOnGround) {
        this.entityMapInfo = entityMapInfo;
        if (entityMapInfo != null) {
            // With no map info the position is kept.
            setPosition(entityMapInfo.position);
        }
        spawnOnGround = forceSpawnOnGround;
        // The previous position matches the spawn, so the first frame sees no movement.
        storePreviousPosition();
    }

    /**
     * Runs once the level's objects and its grid exist: a player spawned on the ground is put on
     * the collider below it.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (spawnOnGround) snapToGround();
    }

    public void initialize() {
    }

    public void enterInitialState() {
    }

    public void setDrawLayer(int layer) {
        this.layer = layer;
        // Adds to drawOrder, so each call adds the layer again.
        drawOrder += layer;
    }

    // ---- per-frame -----------------------------------------------------------------------

    @Override
    public void setDeltaTime(float time) {
        // A gameSpeed of 0.5 halves every step this entity takes.
        super.setDeltaTime(time * gameSpeed);
    }

    @Override
    public void update() {
        // Stored first, so the anchor below moves by this frame's fall alone.
        storePreviousPosition();
        applyGravity(deltaTime);
        position.coordY += velocity.coordY * deltaTime;
        snapToGround();
        // the anchor the idle state holds the player to falls and lands with it
        anchorPosition.coordY += position.coordY - previousPosition.coordY;
        // Runs after the anchor shift because applyControls moves the anchor itself. In the other
        // order the drag's y would count twice.
        applyControls();
        controller.advanceState();
        // The flip is set after the state step and before the pose update, so the pose uses this
        // frame's facing.
        animation.platformObject.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        updateGun();
        // The collider follows the posed skeleton and the bounds read the collider, so these stay
        // in this order after animation.update.
        collision.update();
        updateBounds();
        updateTimers();
        controller.updateState();
        boardRideTarget();
    }

    /**
     * The ride the player touched (rideTarget: a dead rideable enemy or a waiting ride) is boarded:
     * the ride switcher builds it from the enemy (1) or takes the waiting ride back (2) on the next
     * frame.
     */
    public void boardRideTarget() {
        if (rideTarget == null) return;
        RideSwitcher.RideSnapshot snapshot = GameplayScreen.physicsWorld.getSnapshot();
        snapshot.gameObject = this;
        snapshot.sourceEntity = rideTarget;
        // A ride extends EnemyEntity, so touching a parked tank gives 2; a dead rideable enemy
        // gives 1.
        RideSwitcher.RideSnapshot.setStateCode(snapshot, rideTarget instanceof EnemyEntity ? 2 : 1);
    }

    /**
     * The gun the player holds (GadgetManager gives it from the loadout) shoots while the player
     * fires; a player that no level has registered holds none.
     */
    public void updateGun() {
        // The current gun is asked for only once the player has a state there.
        Gun gun = GadgetManager.getState(this) == null ? null : GadgetManager.getCurrentObject(this);
        // fire is called every frame a gun is held, whether or not the player is firing.
        if (gun != null) gun.fire(this);
    }

    /**
     * Called by the world each frame: the entity update with its delayed tick and children.
     */
    public void updateObject() {
        // An inactive, sleeping or frozen player skips the whole update.
        if (active && !sleeping && !frozen) updateEntity();
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * The drag since the last frame (GameplayScreen's cameraOffset) and the held left or right key
     * move the player and the anchor its state holds it to; the key turns it, as
     * GroundMoveState.handleTurn turns (right when both are held), since idle does not turn.
     */
    public void applyControls() {
        // With both keys held, the player faces right.
        if (leftPressed || rightPressed) facingDirection = movingDirection = rightPressed ? 1 : -1;
        float dx = cameraOffset.coordX, dy = cameraOffset.coordY;
        // Both keys held cancel out. walkSpeed 4, multiplier 1, delta 1, right held and a drag of
        // 2 give dx 6.
        dx += ((rightPressed ? 1 : 0) - (leftPressed ? 1 : 0)) * walkSpeed * speedMultiplier * deltaTime;
        // The drag is used up, so each drag moves the player once.
        cameraOffset.coordX = cameraOffset.coordY = 0;
        position.coordX += dx;
        position.coordY += dy;
        anchorPosition.coordX += dx;
        anchorPosition.coordY += dy;
    }

    @Override
    public void updateObjectBounds() {
        if (collision == null) return;
        left = collision.getMinX();
        right = collision.getMaxX();
        // y grows downward, so top is the smaller y.
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    public void storePreviousPosition() {
        previousPosition.coordX = position.coordX;
        previousPosition.coordY = position.coordY;
    }

    public void applyGravity(float dt) {
        // No gravity on the ground or while ground is ignored.
        if (isOnGround || ignoreGround) return;
        // A cap of 0 or less means no cap. vy 8, gravity 2, factor 1, delta 1 and cap 9 give 9,
        // not 10.
        velocity.coordY = Math.min(velocity.coordY + gravity * gravityFactor * dt, maxVelocityY > 0 ? maxVelocityY : Float.MAX_VALUE);
    }

    public void applyGravityStep(float dt) {
        applyGravity(dt);
        position.coordY += velocity.coordY * dt;
    }

    public float getBottomOffset() {
        // Half the collider's height: the feet sit that far below position.
        return collision == null ? 0 : collision.getHeight() / 2;
    }

    /**
     * Puts the feet on the collider below; death and hurt colliders apply their effect instead.
     */
    public void snapToGround() {
        float feetY = position.coordY + getBottomOffset();
        // The probe reaches below the feet by the current fall speed, so a fast fall still finds
        // the ground.
        PolygonCollider ground = LevelManager.getInstance().pickEntityAt(position.coordX, feetY + velocity.coordY);
        // Rising never lands, so the player passes up through ground from below.
        if (ground == null || ground.skippable || ground.ignoreTopCollision || velocity.coordY < 0) {
            isOnGround = false;
            return;
        }
        if (ground.deathCollider) {
            // A death collider kills (type 2 when it shocks), and the player does not land.
            onHitOrDeath(null, ground.shock ? 2 : 1, false, true);
            return;
        }
        // Of the collider's y values at the touch point, the one nearest the feet becomes the new
        // feet line.
        position.coordY = GeometryUtil.closestValue(ground.getYRange(ground.touchX), feetY) - getBottomOffset();
        // A small downward velocity is kept, as the tank keeps it, so the next probe finds the ground again.
        velocity.coordY = 5;
        isOnGround = true;
        groundCollider = ground;
        // A hurt collider hits again every frame it is stood on, but the hurt immunity blocks
        // repeats until it runs out.
        if (ground.hurtCollider) onHit(null, ground.damage, ground.shock ? 2 : 1);
    }

    public void checkLanding() {
        snapToGround();
    }

    public void checkCeiling() {
    }

    public void alignToGround(PolygonCollider collider, float y) {
        // Uses groundOffset, not getBottomOffset.
        position.coordY = y - groundOffset;
    }

    public void beforeLandingCheck() {
    }

    public void onLanding() {
        isOnGround = true;
    }

    public boolean isGrounded() {
        return isOnGround;
    }

    public void updateTimers() {
        tick(deltaTime);
        updateImmunity();
        updateBlink();
    }

    public void updateImmunity() {
        // Without a timer, immunity never ends here.
        if (isImmune && immunityTimer != null && immunityTimer.advance(deltaTime)) {
            isImmune = false;
            immunityTimer.stop();
        }
    }

    public void startImmunity(float seconds) {
        isImmune = true;
        // A fresh timer each time, so the full length restarts.
        immunityTimer = new FrameTimer(seconds);
        immunityTimer.start();
    }

    public void startHurtBlink() {
        startImmunity(hurtBlinkTime);
        if (blinkTimer != null) blinkTimer.start();
    }

    public void updateStatusEffects() {
        if (attachedEntity != null && attachedEntity.shouldRemove()) attachedEntity = null;
    }

    public void updateDamageBoost() {
        if (!isDamageBoosted) damageBoostMultiplier = 1.0f;
    }

    public void updateShield() {
        // With no timer the player is fully opaque while immune.
        if (isImmune) tintColor.a = 0.5f + 0.5f * (immunityTimer == null ? 1 : (immunityTimer.getElapsedFrames() / 4) % 2);
        else tintColor.a = 1;
    }

    public void updateEffects() {
        if (activeVfx != null && activeVfx.shouldRemove()) activeVfx = null;
        if (rideVfx != null && rideVfx.shouldRemove()) rideVfx = null;
        if (playerVfx != null && playerVfx.shouldRemove()) playerVfx = null;
    }

    public void updateAmmoBar() {
        if (healthBar != null) healthBar.update();
    }

    public void updateBounds() {
        updateObjectBounds();
    }

    public void updateAttachments() {
        // Drones draw just above the player; they follow later drawOrder changes only when this
        // runs again.
        for (int i = 0; i < drones.size(); i++) ((BaseDrone) drones.get(i)).drawOrder = drawOrder + 1;
    }

    public void updateRider() {
        if (rider != null && rider.shouldRemove()) rider = null;
    }

    public void updateRiderInput() {
        if (rider instanceof EnemyEntity) ((EnemyEntity) rider).stopMoving();
    }

    public void tick(float dt) {
        // The cooldown stops once it has run, which lets THROW throw again.
        if (throwCooldown.isRunning() && throwCooldown.advance(dt)) throwCooldown.stop();
    }

    public void updateGroundCheck() {
        snapToGround();
    }

    public void updateCeilingCheck() {
        checkCeiling();
    }

    public void syncWithBone() {
    }

    public void handleBlocked() {
        blockedAhead = true;
        velocity.coordX = 0;
    }

    public void onWallBlocked() {
        handleBlocked();
    }

    public void setSpeedX(float speed, boolean keepDirection) {
        // keepDirection drops the sign: -3 gives 3.
        velocity.coordX = keepDirection ? Math.abs(speed) : speed;
    }

    public void stopMoving() {
        velocity.coordX = 0;
    }

    public void stopActions() {
        upPressed = downPressed = leftPressed = rightPressed = jumpPressed = shootHeld = firing = false;
    }

    public void moveTo(float x, float y) {
        position.coordX = x;
        position.coordY = y;
        // The previous position follows, so a teleport does not count as a move.
        storePreviousPosition();
    }

    public boolean removeIfOffScreen() {
        // true means outside the paint rectangle; nothing is removed here.
        return !isPositionInsideRect(LevelManager.paintRect);
    }

    public void refreshState() {
        if (controller != null) controller.enterIdleState();
    }

    public void resetState() {
        stopActions();
        velocity.coordX = velocity.coordY = 0;
        refreshState();
    }

    public void pause() {
        sleeping = true;
    }

    public void resume() {
        sleeping = false;
    }

    public void activate() {
        active = true;
        sleeping = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDebug(boolean debug) {
        isSelected = debug;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setVisibleFlag(boolean visible) {
        hide = !visible;
    }

    /**
     * The rider got out and the ride is left parked: its exit completes, and it stays in the level.
     */
    public void removeFromWorld() {
        completeExit();
    }

    // ---- input ---------------------------------------------------------------------------

    @Override
    public void onActionDown(AG2Action action) {
        onActionPressed(action);
    }

    @Override
    public void onActionUp(AG2Action action) {
        onActionReleased(action);
    }

    @Override
    public void onReset() {
        stopActions();
    }

    public void onActionPressed(AG2Action action) {
        setAction(action, true);
    }

    public void onActionReleased(AG2Action action) {
        setAction(action, false);
    }

    private void setAction(AG2Action action, boolean pressed) {
        switch (action) {
            case UP:
                upPressed = pressed;
                break;
            case DOWN:
                downPressed = pressed;
                break;
            case LEFT:
                leftPressed = pressed;
                break;
            case RIGHT:
                rightPressed = pressed;
                break;
            case JUMP:
                jumpPressed = pressed;
                // Only a press on the ground jumps, and negative y goes up. Holding the key does
                // not jump again.
                if (pressed && isOnGround) velocity.coordY = -jumpSpeedY;
                break;
            case SHOOT:
                // Shoot sets both flags together, and the release clears both.
                shootHeld = firing = pressed;
                break;
            case THROW:
                // A hand grenade, then none until the throw cooldown has run.
                if (pressed && !throwCooldown.isRunning()) {
                    PlayerHandGrenade.throwFrom(this);
                    throwCooldown.start();
                }
                break;
            case SELECT_GUN_1:
                // Gun changes act on the press alone.
                if (pressed) GadgetManager.selectNextHeld(this);
                break;
            case SELECT_GUN_2:
                if (pressed) GadgetManager.selectPreviousHeld(this);
                break;
            case SELECT_GUN_3:
                if (pressed) GadgetManager.selectAlternateHeld(this);
                break;
            case CYCLE_GUNS:
                if (pressed) GadgetManager.resolveActiveObject(this);
                break;
            default:
                break;
        }
    }

    public boolean isShooting() {
        return shootHeld;
    }

    public boolean isShootHeld() {
        return shootHeld;
    }

    public boolean isCharging() {
        return false;
    }

    public boolean isFiring() {
        return firing;
    }

    public void stopShooting() {
        firing = shootHeld = false;
    }

    public boolean isDisabled() {
        return !active;
    }

    /**
     * The aim in degrees, counter-clockwise from facing right: up or down alone aims straight up
     * (90) or down (270), with a direction held it aims diagonally; otherwise it follows facing.
     */
    public int getAimAngle() {
        // Any facing but -1 counts as right.
        boolean right = facingDirection != -1;
        boolean sideways = leftPressed || rightPressed;
        // Up and down held together cancel, and the aim follows facing.
        if (upPressed && !downPressed) {
            return sideways ? (right ? diagonalUpAngleRight() : diagonalUpAngleLeft()) : 90;
        }
        if (downPressed && !upPressed) {
            return sideways ? (right ? diagonalDownAngleRight() : diagonalDownAngleLeft()) : 270;
        }
        return right ? 0 : 180;
    }

    public boolean hasDirectionalGunBones() {
        // The diagonal bone is not required.
        return gunBoneUp != null && gunBoneDown != null && gunBoneHorizontal != null;
    }

    public Bone getDiagonalGunBone() {
        return diagonalGunBone != null ? diagonalGunBone : gunBone;
    }

    public boolean isInputBlocked() {
        return GameplayScreen.inputBlocked;
    }

    public Bone getGunBone() {
        return gunBone;
    }

    public Bone getAltGunBone() {
        return altGunBone;
    }

    /**
     * The second gun bone serves the second stance.
     */
    public boolean isAltGunBoneActive() {
        // Without a second bone, stance 2 uses gunBone.
        return altGunBone != null && stance == 2;
    }

    public float getGunRotation() {
        return (isAltGunBoneActive() ? altGunBone : gunBone).getWorldRotationX();
    }

    // ---- damage --------------------------------------------------------------------------

    @Override
    public void takeDamage(GameEntity source, float damage) {
        // The bullet hook runs before the damage, even when the hit is then ignored.
        if (source != null && source.isBullet) onBulletHit(source);
        onHit(source, damage, 1);
    }

    public void onBulletHit(GameEntity bullet) {
    }

    /**
     * On foot a hit starts the hurt state; lethal damage goes through onHitOrDeath.
     */
    public void onHit(GameEntity source, float damage, int type) {
        // Ignored hits return before the lethal check, so a hit cannot kill an immune player, and
        // a dying player takes no more hits.
        if (isImmune || invulnerable || isDamageIgnoredFrom(source) || isDying()) return;
        // A lethal hit does not lower HP. With HP 10, damage 5 and a multiplier of 2, 10 - 10 = 0
        // is lethal and HP stays 10.
        if (isLethalDamage(damage)) {
            onHitOrDeath(source, type, false, false);
            return;
        }
        applyDamage(damage);
        onDamageTaken();
        if (controller != null) controller.changeState(controller.getState(15));
    }

    public void onHitOrDeath(GameEntity source, int type, boolean instant, boolean fell) {
        if (controller != null) controller.triggerDeath(source, type, instant);
    }

    public void onExplosiveHit(ExplosiveObject explosive) {
        onHit(explosive, explosive.damage, 1);
    }

    /**
     * The rider does not hurt its ride, and nothing hurts the player while a shield booster runs.
     */
    public boolean isDamageIgnoredFrom(GameEntity source) {
        // && binds first: a hit from the rider, or any hit while the shield timer runs, is
        // ignored.
        return source != null && source == rider || ShieldPowerup.shieldTimer != null && ShieldPowerup.shieldTimer.isRunning();
    }

    public boolean isLethalDamage(float damage) {
        return currentHP - damage * damageTakenMultiplier <= 0;
    }

    public void applyDamage(float damage) {
        currentHP -= damage * damageTakenMultiplier;
    }

    public void onDamageTaken() {
        startHurtBlink();
    }

    public void applyHurtEffect() {
        startHurtBlink();
    }

    public boolean canBeDamaged() {
        return !isImmune && !invulnerable && !isDying();
    }

    public float getHealth() {
        return currentHP;
    }

    public boolean isDying() {
        // isDead and isAlive rest on this check, so a dying player already counts as dead.
        return controller != null && (controller.currentState.priority == 8 || controller.currentState.priority == 24);
    }

    public boolean isDead() {
        return isDying();
    }

    public boolean isAlive() {
        return !isDying();
    }

    public boolean isAttackable() {
        return !isDying();
    }

    public void onDeathRequested() {
        if (controller != null) controller.enterDeathState();
    }

    public void handleDeathEvent() {
        onDeathRequested();
    }

    public void respawnAt(RespawnManager.RespawnTarget target) {
        // A null target respawns the player in place.
        if (target != null) moveTo(target.position.coordX, target.position.coordY);
        currentHP = maxHP;
        respawning = false;
        refreshState();
    }

    public boolean useAdrenaline() {
        // At full HP it returns false and changes nothing.
        if (currentHP >= maxHP) return false;
        currentHP = maxHP;
        return true;
    }

    // ---- rides, drones and attachments ---------------------------------------------------

    public boolean canInteract() {
        return !isDying() && !isRidden();
    }

    public boolean isVehicle() {
        return false;
    }

    public boolean isRidden() {
        // Both a target and the ridden flag are needed.
        return rideTarget != null && ridden;
    }

    public boolean isMounted() {
        return attachment != null;
    }

    public void unmount() {
        attachment = null;
    }

    public void releaseAttachment() {
        if (attachment != null) attachment.breakFromParent();
    }

    public void releaseHeldObject() {
        if (heldObject != null) heldObject.setRemove(true);
        // Cleared even when it was already null.
        heldObject = null;
    }

    public void onRideStarted() {
    }

    public void onRideExited() {
        ridden = false;
        rideTarget = null;
    }

    public void onRideRestored() {
        onRideStarted();
    }

    public void resetRideState() {
        rideTarget = null;
        rider = null;
    }

    public void applyRideSnapshot(RideSwitcher.RideSnapshot snapshot) {
        applyCollisionLayer(snapshot);
    }

    public void applyCollisionLayer(RideSwitcher.RideSnapshot snapshot) {
    }

    /** Run by a ride's constructor once it exists; the aircraft enters its first state here. */
    public void onSpawn() {
    }

    public void onCameraAttach() {
    }

    public void onDeactivate() {
    }

    public void onLevelComplete() {
    }

    public void onPreUpdate() {
    }

    public void onPostUpdate() {
    }

    public void onGameEvent(GameEvent event) {
    }

    public void onGunChanged(Gun gun) {
    }

    public void onGunEquipped(Gun gun) {
        onGunChanged(gun);
    }

    public void onTriggered(AnimatedGameObject trigger) {
    }

    public void onSwitchContact(AnimatedGameObject other) {
        onTriggered(other);
    }

    public void onSwitchCollision(AnimatedGameObject other) {
        onTriggered(other);
    }

    public void handleCollision(AnimatedGameObject other) {
    }

    public void handleDefaultCollision(AnimatedGameObject other) {
        handleCollision(other);
    }

    public void onOtherCollision(AnimatedGameObject other) {
        handleCollision(other);
    }

    public void addDrone(BaseDrone drone) {
        drones.add(drone);
    }

    public void attach(BaseDrone drone) {
        addDrone(drone);
    }

    public void removeDrone(BaseDrone drone) {
        drones.remove(drone);
    }

    public void removeFromScene(BaseDrone drone) {
        removeDrone(drone);
    }

    public void releaseDrones() {
        drones.clear();
    }

    public boolean isSpawned(int droneId) {
        for (int i = 0; i < drones.size(); i++) {
            // Matches by drone ID, so any drone of that type counts.
            if (((BaseDrone) drones.get(i)).ID == droneId) return true;
        }
        return false;
    }

    /**
     * Takes the attached drone of that type away, so a second activation toggles it off.
     */
    public void clearSpawned(int droneId) {
        // Walks backward so removing a drone does not skip the next; every drone with that ID
        // goes.
        for (int i = drones.size() - 1; i >= 0; i--) {
            BaseDrone drone = (BaseDrone) drones.get(i);
            if (drone.ID == droneId) {
                drone.setRemove(true);
                drones.remove(drone);
            }
        }
    }

    public boolean hasFlag(int droneId) {
        return isSpawned(droneId);
    }

    public void clearFlag(int droneId) {
        clearSpawned(droneId);
    }

    public void resetAimTarget() {
        rideTarget = null;
    }

    public void resetAnimState() {
        stance = 1;
        stanceFactor = 1.0f;
    }

    public void completeExit() {
        onRideExited();
    }

    public void completeDestroyedExit() {
        completeExit();
        // The exit completes before the ride is marked for removal.
        setRemove(true);
    }

    // ---- size queries used by the rides --------------------------------------------------

    public float getCollisionWidth() {
        // Needs the collider from the constructor or initAfterLoad.
        return collision.getWidth();
    }

    public float getHitWidth() {
        return getCollisionWidth();
    }

    public float getHalfHeight() {
        return collision.getHeight() / 2;
    }

    public float getHeightBelow() {
        return getHalfHeight();
    }

    public float getHeightAbove() {
        return getHalfHeight();
    }

    public float getGroundDistance() {
        return groundDistance;
    }

    public float getGroundDistance2() {
        return getGroundDistance();
    }

    // ---- animation and drawing -----------------------------------------------------------

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        if (controller != null) controller.forwardAnimationEvent(trackIndex, time, name);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (controller != null) controller.forwardInput(trackIndex);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        if (hide) return;
        // The tint, blink alpha included, is applied before every draw.
        animation.platformObject.skeleton.setColor(tintColor);
        SpineSkeleton.drawSkeletonAt(batch, animation.platformObject.skeleton, camera);
    }

    @Override
    public void resetGameObject() {
        resetState();
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        // The controller is disposed and cleared before the base class frees the rest.
        if (controller != null) controller.dispose();
        controller = null;
        drones.clear();
        super._deallocateClass();
    }

    /**
     * A tutorial prompt holds down the actions it forces while it shows; null lets them go.
     */
    public void highlightActions(AG2Action[] actions) {
        // Releasing first lets go of the actions forced before.
        stopActions();
        for (int i = 0; actions != null && i < actions.length; i++) {
            // Forced actions go through onActionPressed, so JUMP jumps and THROW throws as a real
            // press would.
            onActionPressed(actions[i]);
        }
    }
}
