/*
 * Implements the shared behaviour of enemy game objects on top of AnimatedGameObject and their
 * Spine skeletons. Map attributes are read in the constructor, and an EnemyConfig in
 * initFromConfig; together they set up entry style, spawn side, the shoot cone, death explosions,
 * power-up drops and HP-triggered switches. Each frame, update() applies any pending state change,
 * does first-frame placement and aiming, then runs one mode: riding a carrier, hanging from a
 * parent with ID 111, entry jump/roll, or the subclass's updateBehavior. Damage flows takeDamage →
 * applyDamage → onKilled or a hit effect. State changes are only requested and take effect at the
 * next update. The nested ShootRange is the cone used to detect the player and clamp aim.
 */
package enemy;

import enemy.bullets.CustomBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import app.particles.BloodSplatterEffect;
import app.game.EnemyEntity;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.core.GameModeConfig;
import app.screens3.GameplayScreen;
import app.ui.GameFonts;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import app.input.InputManager;
import collision.PolygonCollider;
import debris.DebrisSpawner;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.Achievements;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EnemyWave;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TimedDamageZone;
import com.taltavik.newgameproject.FireBlastEffectGroup;
import com.taltavik.newgameproject.BoneVfxController;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.CameraTrackingObject;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ExplosionSpawner;
import com.taltavik.newgameproject.TutorialTrigger;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.platform.SpineSkeleton;

/**
 * Subclasses supply updateBehavior, paintEnemy and onCollisionWith; the lifecycle hooks overridden
 * here (onAwake, onCreatedAllObjects, update, onDestroy, paint) call into them at fixed points.
 */
public abstract class EnemyBase extends AnimatedGameObject {

    /**
     * Radius of the fallback shoot cone built in the constructor; as a static final it is computed
     * once when the class initialises, from the screen width at that moment.
     */
    public static final float SHAKE_RANGE = GameManager.screenWidth * 2;
    public static final Color HIT_TINT = new Color(0.7F, 0.0F, 0.0F, 1.0F);
    /**
     * Both names refer to the very Color object HIT_TINT holds, so mutating any one changes all
     * three; showHitEffect copies its values into tintColor with set instead of sharing the
     * object.
     */
    public static final Color flashColor = HIT_TINT, hurtTintColor = HIT_TINT;
    /**
     * Static, so one setting covers every enemy; startRemoval reads it to choose between blinking
     * out through deathBlinkTimer and immediate removal.
     */
    public static boolean blinkOnDeath = true;
    public int attackStartAnim;
    public Vec3 initialVelocity;
    public int attackLoopAnim;
    public int initialAnimId;
    public int attackEndAnim;
    public int initialFrame;
    public int standAnim;
    public int mixAnim;
    public Slot jetpackSlot;
    public int deathAnim10;
    public Slot shadowSlot;
    public Slot jetpackSlot2;
    public int deathAnim7;
    /**
     * Set by onKilled when a human dies while hanging from a parent with ID 111 and is detached
     * from it.
     */
    public boolean brokeFromParachute;
    public Slot jetMuzzleSlot;
    public int walkAnim;
    public Attachment shadowAttachment;
    public Slot jetMuzzleSlot2;
    public int idleAnim;
    public boolean removeOnDeath;
    public Slot helmetSlot;
    public int hitAnimId;
    public EnemyEntity player;
    public Attachment jetpackAttachment;
    public int shootAnim1;
    public VfxData waterExplosionVfx;
    public Attachment jetpackAttachment2;
    public int shootAnim2;
    public Attachment jetMuzzleAttachment;
    public int shootAnim3;
    /**
     * Raised by updateAim when the player leaves the shoot cone; returnToStand clears it and then
     * plays the stand animation through playStand(true).
     */
    public boolean lostTarget;
    public Attachment jetMuzzleAttachment2;
    /**
     * Selects the human code paths: knockback, blood, jump/roll entry animations, animation
     * mixing, shadow and jetpack slots; non-humans get tint flashes, impact slots, shakes on hit
     * and fire blasts instead.
     */
    public boolean isHuman;
    public int jumpStartAnim;
    public Attachment helmetAttachment;
    public boolean customFlag;
    public int jumpLoopAnim;
    /**
     * Local X and Y of shakenBone captured before a shake starts; written back when the shake
     * animation completes or a new shake takes over, so offsets from successive hits do not pile
     * up.
     */
    public float savedBoneX;
    public EnemyBase linkedEnemy;
    public int jumpEndAnim;
    public float savedBoneY;
    /**
     * Built only in initFromConfig; isPlayerInRange and updateAim dereference it, so they rely on
     * initFromConfig having run.
     */
    public ShootRange shootRange;
    /**
     * Given to each jump/roll child by a carrier parent in onFirstUpdate; updateInCarrier waits
     * for it to elapse before the child leaves the carrier.
     */
    public FrameTimer jumpDelayTimer;
    public KeyValueMap hpSwitches;
    /**
     * Thresholds in the order listed in the hpSwitchToActivate attribute; takeDamage consumes them
     * front to back and removes each one that fires.
     */
    public ObjectList hpThresholds;
    public boolean applyRotation;
    public Bone shakenBone;
    public ObjectList shakeBones;
    public ObjectList slotImpactBones;
    public boolean hasSpecialDeath;
    public KeyValueMap impactSlotMap;
    public KeyValueMap impactAttachmentMap;
    public boolean explodeOnDeath;
    /**
     * -1 means setSpawnPosition may move the enemy to a random edge, 0 keeps the placed X, 1
     * places it just left of the camera and 2 just right; set by loadSpawnSide.
     */
    public byte spawnSide;
    /**
     * The active state object; it and previousState are swapped in switchState and both come from
     * stateMap.
     */
    public ManagedEntity currentState;
    public int bazookaAnim;
    public ManagedEntity previousState;
    public int heavyAnim;
    /**
     * Maps state ids to ManagedEntity states; requestStateChange rejects ids that are not keys
     * here.
     */
    public KeyValueMap stateMap;
    public int chaserAnim;
    public int defaultStateId;
    public int pistolAnim;
    /**
     * Stays 0 when the attribute is absent; loadEntryState sets 1 for jump, 2 for roll and 3 for
     * any other value, and the entry code sets 3 once the jump or roll has ended.
     */
    public int entryState;
    public int enemyTypeId;
    public int shieldAnim;
    public Vec3 knockbackVelocity;
    public int deathStateId;
    public int knifeAnim;
    /**
     * HP loss an enemy must take before ignoresHitReaction stops ignoring hits; see
     * hasTakenThresholdDamage.
     */
    public float hitReactionThreshold;
    public int knifeShieldAnim;
    /**
     * No instance is created in this class; while it is null, paint draws normally and
     * startRemoval does nothing when blinkOnDeath is on.
     */
    public FrameTimer deathBlinkTimer;
    public RandomBag randomBag;
    public boolean spareFlag;
    public Bone launcherBone;
    public Bone secondaryBone;
    public RandomBag powerUpBag;
    public boolean shakeCamera;
    public FrameTimer powerUpTimer;
    public Bone aimBone;
    public Bone aimBone2;
    public float[] powerUpRangeX;
    public Bone extraBone;
    /**
     * Each enemy whose linkedEnemy points here lowers this by one in its onDestroy.
     */
    public int spawnedChildCount;
    public float[] powerUpFlyRange;
    public int playerRideId;
    public float powerUpFlySpeed;
    public boolean playerDanceOnDie;
    public boolean moveInScreen;
    public VFX attachedEffect;
    /**
     * Time bonus per point of maxHP, read from the timeConversionMultiplier attribute in
     * initFromConfig with default 0.
     */
    public float timeConversionMultiplier;
    public Bone scaleBone;
    /**
     * Nonzero once a time bonus has been granted on death; paint then calls paintTimeBonus, which
     * draws only while damageTextTimer is active.
     */
    public float damageNumber;
    public int deathAnim11;
    public String damageText;
    public int deathAnim9;
    public int deathAnim3;
    public float aimTarget;
    public float damageTextScale;
    public int deathAnim5;
    public float currentAimAngle;
    public int deathAnim6;
    /**
     * Guards checkSpecialEnemyVisible so the stat for ID 432 is counted once per enemy.
     */
    public boolean survivalCounted;
    public boolean keepRunning;
    public int deathAnim4;
    public FireBlastEffectGroup fireBlastGroup;
    public BoneVfxController boneVfx;
    public int deathAnim1;
    public ExplosionSpawner explosionSpawner;
    public int deathAnim8;
    public TimedDamageZone damageZone;
    public boolean boneShaking;
    public int deathAnim2;
    public float hitAngle;
    public int deathAnim12;
    public boolean directPlayerRide;
    public boolean removeFromWaveOnDie;
    /**
     * Full opening of the shoot cone in degrees; the default 90 spans 45 degrees above and below
     * the facing direction.
     */
    public float rangeAngle = 90.0F;
    public boolean recoilActive = false;
    public float recoilTarget = 0.0F;
    /**
     * Stays -1 when the name holds no size keyword; 1, 2 and 3 pick the fat, big and small blood
     * effects and the matching death sounds.
     */
    public int soundVariant = -1;
    /**
     * Blend factor passed to lerpAngle on each update when steering the aim bone toward aimTarget.
     */
    public float aimEasing = 0.8F;
    /**
     * Re-entrancy guard for _deallocateClass, which recurses into linkedEnemy.
     */
    public boolean deallocating = false;
    /**
     * -999 marks no pending state; any other value is applied and reset at the start of the next
     * update.
     */
    public int pendingStateId = -999;
    public float hitPauseTime = 2.0F;
    public TrailSettings trailSettings;
    public ShootRange defaultShootRange;
    public FrameTimer flashTimer;
    public FrameTimer impactResetTimer;
    public FrameTimer hitCooldownTimer;
    public Color blueTint;
    public FrameTimer shortTimer;
    public FrameTimer offScreenTimer;
    public float healthScale;
    public boolean needsSpawnPosition;
    public boolean spawnPending;
    /**
     * Bullets deallocated together with this enemy; animation event 50 replaces this list with the
     * level's bullet list.
     */
    public ObjectList ownedBullets;
    public Vec3 damageTextPos;
    public FrameTimer damageTextTimer;
    /**
     * Separate Spine skeleton that only plays shake animations; playShake restarts it, and
     * shakeBoneFinal is its bone named shake.
     */
    public SpineSkeleton spineSkeleton;
    public final Bone shakeBoneFinal;
    public final VfxData smallBlastFinal;
    public VfxData bloodVfxFat;
    public VfxData bloodVfxBig;
    public VfxData bloodVfxSmall;
    /**
     * Dead enemies with this flag keep their collision layer and can become the player's
     * rideTarget; set from the playerRide attribute.
     */
    public boolean canPlayerRide;
    public DebrisSpawner debrisSpawner;
    public float rotationFactor = 1.0F;
    public boolean suppressHitSound;

    /**
     * Order matters: entity properties load first because initEntryAnims reads entryState, and the
     * shared shake skeleton is loaded before it is wrapped. The three blood effects are parsed per
     * instance, and getBloodVfx picks one later by soundVariant.
     */
    public EnemyBase(int entityID, EntityMapInfo mapInfo) {
        super(entityID, mapInfo);
        // enemy refers to this object; much of the class reads its own fields through it.
        isEnemy = true;
        enemy = this;
        canPlayerRide = false;
        loadEntityProperties(mapInfo);
        trailSettings = new TrailSettings();
        GameModeConfig mode = com.taltavik.newgameproject.LevelManager.currentMode;
        if (mode != null && mode.modeId == 1002) {}
        // Fallback cone of radius SHAKE_RANGE opening 90 degrees up and down, which covers the
        // whole half-plane in front; initFromConfig builds the working shootRange separately.
        defaultShootRange = new ShootRange(SHAKE_RANGE, 90.0F, -90.0F, this);
        // flashTimer bounds the red tint, hitCooldownTimer then blocks new flashes for two
        // seconds, and impactResetTimer hides impact slots one second after they are shown.
        flashTimer = new FrameTimer(0.032F);
        impactResetTimer = new FrameTimer(FrameTimer.fromSeconds(1.0F));
        hitCooldownTimer = new FrameTimer(FrameTimer.fromSeconds(2.0F));
        initEntryAnims();
        blueTint = new Color(0.0F, 0.0F, 1.0F, 1.0F);
        shortTimer = new FrameTimer(0.5F);
        offScreenTimer = new FrameTimer(3.0F);
        healthScale = 1.0F;
        needsSpawnPosition = true;
        // One-shot flags cleared by setSpawnPosition and onFirstUpdate respectively.
        spawnPending = true;
        targetable = true;
        ownedBullets = new ObjectList();
        // Reads name; when name is null soundVariant stays -1.
        initSoundVariant();
        damageTextPos = new Vec3();
        damageTextTimer = new FrameTimer(1.0F);
        // The shared shake skeleton data must be loaded before the next line wraps it.
        AnimationIds.loadShakeSkeleton();
        (spineSkeleton = new SpineSkeleton(this, AnimationIds.shakeSkeleton)).setAnimation(AnimationNames.shake, 1);
        shakeBoneFinal = spineSkeleton.skeleton.findBone("shake");
        smallBlastFinal = VfxData.parseSpec("timelineFX/blast_ground/small_bot");
        bloodVfxFat = VfxData.parseSpec("timelineFX/blood/sideBlood_fatGuy");
        bloodVfxBig = VfxData.parseSpec("timelineFX/blood/sideBlood_bigGuy");
        bloodVfxSmall = VfxData.parseSpec("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * True while the enemy is in its jump or roll entry; setting entryState to 3 ends this mode in
     * update.
     */
    private boolean isEntryJumpOrRoll() {
        int entryState = this.entryState;
        return entryState == 1 || entryState == 2;
    }

    /**
     * True for exactly the five listed IDs.
     */
    public static boolean isSpecialId(int id) {
        return id == 15 || id == 71 || id == 323 || id == 17 || id == 18;
    }

    /**
     * Reads the attributes needed before any config arrives: death options, ride, entry style,
     * power-ups and camera shake. Path rotation defaults to off, and removal from the wave on
     * death defaults to on.
     */
    private void loadEntityProperties(EntityMapInfo mapInfo) {
        loadDeathOptions(mapInfo);
        loadPlayerRide(mapInfo);
        loadEntryState(mapInfo);
        loadPowerUps(mapInfo);
        loadShakeCamera(mapInfo);
        applyRotation = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("applyRotation", "false"));
        removeFromWaveOnDie = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }

    /**
     * Builds the death explosion spawner from config, a fire-blast group for non-humans and a
     * formation controller. With a null config, explosionSpawner stays null. Both branches fall
     * back to the names smallBlast and inAirExplosionBIG, and to an interval of 0.2 when
     * dieBlastTime is 0.
     */
    private void initExplosions(EnemyConfig config) {
        Array array = animation.platformObject.skeleton.getBones();
        if (config != null) {
            String particleBlasts = (String) config.properties.getOrDefault("particleEffectBlasts", "false");
            int i = 0;
            // Particle mode passes the effect names as strings with an empty id array and a zero
            // small id; a null bigBlast becomes an empty name.
            if (particleBlasts != null && particleBlasts.equals("true")) {
                String blastEffects = config.randomBlasts;
                String[] names = blastEffects != null ? blastEffects.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String smallBlastEffect = config.bigBlast;
                String smallName = smallBlastEffect == null ? "" : smallBlastEffect;
                float blastInterval = config.dieBlastTime;
                float interval = blastInterval != 0.0F ? blastInterval : 0.2F;
                int[] ids = new int[0];
                explosionSpawner = new ExplosionSpawner(this, ids, 0, interval, array, names, smallName);
            } else {
                String blastEffects = config.randomBlasts;
                String[] names;
                if (blastEffects != null) {
                    names = blastEffects.split(",");
                } else {
                    names = new String[]{"smallBlast", "inAirExplosionBIG"};
                }
                // Otherwise each name is hashed to an id, so randomBlasts "a,b" gives two ids; a
                // null bigBlast falls back to VFX.SMALL_BLAST.
                int length = names.length;
                int[] ids = new int[length];
                for (; i < length; i++) {
                    ids[i] = PlatformService2.hashString(names[i]);
                }
                String smallBlastEffect = config.bigBlast;
                int smallId = smallBlastEffect != null ? PlatformService2.hashString(smallBlastEffect) : VFX.SMALL_BLAST;
                float blastInterval = config.dieBlastTime;
                float interval = blastInterval == 0.0F ? 0.2F : blastInterval;
                explosionSpawner = new ExplosionSpawner(this, ids, smallId, interval, array);
            }
        }
        if (!isHuman) {
            fireBlastGroup = new FireBlastEffectGroup(this, array);
        }
        // Null when the skeleton has no bone named formation; update and animation event 81 check
        // for null.
        boneVfx = createFormation();
    }

    public static void setBlinkOnDeath(boolean blink) {
        blinkOnDeath = blink;
    }

    /**
     * Only validates and records the id; switchState runs in applyPendingState at the start of the
     * next update. A second request before then replaces the first, and an unknown id throws here
     * instead of failing later.
     */
    public void requestStateChange(int stateId) {
        if (stateMap.get(stateId) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + stateId);
        }
        this.pendingStateId = stateId;
    }

    /**
     * Same test as isEntryJumpOrRoll, applied to another enemy; onFirstUpdate uses it on carrier
     * children.
     */
    public final boolean hasEntryJumpOrRoll(EnemyBase other) {
        int entryState = other.entryState;
        return entryState == 1 || entryState == 2;
    }

    /**
     * Refreshed every update, so player is the entity the world reports as nearest to this frame's
     * position.
     */
    public final void updatePlayerReference() {
        player = GameplayScreen.gameWorld.findNearestEntity(position);
    }

    /**
     * Ignored while a flash or the cooldown after it is running. Enemies with impact bones show
     * the slot nearest the source instead of tinting; that path starts impactResetTimer but not
     * flashTimer, so it never starts the cooldown.
     */
    public void showHitEffect(GameEntity source) {
        if (!flashTimer.isActive() && !hitCooldownTimer.isActive()) {
            if (slotImpactBones != null) {
                hideImpactSlots();
                showImpactSlot(source);
            } else {
                Color tintColor = this.tintColor;
                if (tintColor != null) {
                    tintColor.set(HIT_TINT);
                }
                // updateHitTint ends the flash, restores white and then starts hitCooldownTimer.
                flashTimer.activate();
            }
        }
    }

    /**
     * True for enemyTypeId 18, for default states 19 and 21, or while HP is above the threshold.
     * With maxHP 100 and threshold 30: at 80 HP hits are ignored, at 70 HP hasTakenThresholdDamage
     * is true and the method returns false.
     */
    public final boolean ignoresHitReaction() {
        if (enemyTypeId != 18) {
            int defaultStateId = this.defaultStateId;
            if (defaultStateId != 19 && defaultStateId != 21 && !isAboveHitThreshold()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Human only: horizontal speed 5 along movingDirection, vertical -8 (the sign the entry jump
     * also uses), and the enemy is marked airborne.
     */
    public final void knockBack() {
        if (isHuman) {
            Vec3 velocity = this.velocity;
            velocity.coordX = movingDirection * 5;
            velocity.coordY = -8.0F;
            enemy.isOnGround = false;
        }
    }

    public boolean isMovingAnimation() {
        return animation.animationId == walkAnim;
    }

    public final boolean isInAttackAnim() {
        int current = animation.animationId;
        return current == attackStartAnim || current == attackLoopAnim || current == attackEndAnim;
    }

    /**
     * Direction comes from the sign of the source's horizontal velocity; zero or negative gives
     * -1. Magnitudes match knockBack.
     */
    public final void knockBackFrom(GameEntity source) {
        if (isHuman) {
            float direction = source.velocity.coordX > 0.0F ? 1.0F : -1.0F;
            Vec3 velocity = this.velocity;
            velocity.coordX = direction * 5.0F;
            velocity.coordY = -8.0F;
            enemy.isOnGround = false;
        }
    }

    /**
     * With maxHP 100 and hitReactionThreshold 30, true once currentHP is 70 or less.
     */
    public boolean hasTakenThresholdDamage() {
        EnemyBase enemy = this.enemy;
        return enemy.currentHP <= enemy.maxHP - enemy.hitReactionThreshold;
    }

    /**
     * Subclass hook, reached through handleParachuteEvent when animation event 10 fires while the
     * parent has ID 111.
     */
    public void onParachuteAnimEvent() {}

    public boolean isKeepRunning() {
        return keepRunning;
    }

    /**
     * Subclass hook run from onDestroy after the enemy has left its wave and activeEntities.
     */
    public void onRemoved() {}

    /** Called by EnemyWave when the wave places this enemy. */
    public void initSpawn() {}

    /**
     * Normal shake; onHit uses shakeHeavy instead for source 109 and heavy bullets.
     */
    public void playHitShake(GameEntity source) {
        playShake(source, AnimationNames.shake);
    }

    /**
     * Dead enemies draw only on frames where the blink counter is a multiple of 4, one frame in
     * four, which produces the blink; live ones draw every frame. Callers must ensure
     * deathBlinkTimer is not null, as paint does.
     */
    public final void paintWithDeathBlink(PolygonSpriteBatch batch, Vec3 camera) {
        if (currentHP <= 0.0F && deathBlinkTimer.getCount() % 4 == 0) {
            paintEnemy(batch, camera);
        } else if (currentHP > 0.0F) {
            paintEnemy(batch, camera);
        }
    }

    /**
     * A bullet's hitAngle points back along its path (rotation + 180); anything else gives 0. The
     * chosen bone's rest position is saved so animationStateComplete can restore it when the shake
     * finishes.
     */
    public void playShake(GameEntity source, int shakeAnim) {
        if (source != null && source.isBullet) {
            hitAngle = source.rotation + 180.0F;
        } else {
            hitAngle = 0.0F;
        }
        // Falls back to the skeleton root when there is no source or no shake-bone list.
        Bone bone = findClosestBone(source, shakeBones);
        // Restores the bone of an unfinished shake before switching, so its offset is not left
        // behind on a different bone.
        if (boneShaking) {
            Bone previous = shakenBone;
            if (previous != null) {
                previous.setX(savedBoneX);
                shakenBone.setY(savedBoneY);
            }
        }
        shakenBone = bone;
        savedBoneX = bone.getX();
        savedBoneY = bone.getY();
        spineSkeleton.setAnimation(shakeAnim, 1);
        boneShaking = true;
    }

    /**
     * A current state of type 20 ignores damage entirely. The hit is scaled by
     * damageTakenMultiplier; at zero HP or below, the enemy either explodes or goes through
     * onKilled.
     */
    public void applyDamage(GameEntity source, float damage) {
        ManagedEntity state = currentState;
        if (state != null && state.typeId == 20) {
            return;
        }
        if (isHuman && source != null) {
            int id = source.ID;
            // For humans these four source IDs and heavy bullets set damage to 999 before the
            // multiplier.
            if (id == 123 || id == 109 || id == 120 || id == 112 || isHeavyBullet(source)) {
                damage = 999.0F;
            }
        }
        // Example: currentHP 50, damageTakenMultiplier 0.5 and damage 40 leave 30, so the hit
        // branch runs.
        float remainingHp = currentHP - damageTakenMultiplier * damage;
        currentHP = remainingHp;
        if (remainingHp > 0.0F) {
            if (isHuman) {
                if (source != null) {
                    // Humans that ignore hit reactions bleed while the player is shooting and
                    // otherwise play the hit animation for bullet hits; humans that react bleed on
                    // every hit that has a source.
                    if (ignoresHitReaction()) {
                        if (enemy.player.isShooting()) {
                            spawnBlood(source);
                        } else if (source.isBullet) {
                            playHitAnim();
                        }
                    } else {
                        spawnBlood(source);
                    }
                }
            } else {
                showHitEffect(source);
            }
        } else if (remainingHp <= 0.0F) {
            // explodeOnDeath skips onKilled and the blood; in this class explode just marks
            // removal and shows a blast.
            if (explodeOnDeath) {
                explode();
            } else {
                if (isHuman && source != null) {
                    spawnBlood(source);
                }
                // onKilled receives the damage after the multiplier.
                onKilled(source, damage * damageTakenMultiplier);
            }
        }
    }

    /**
     * Format is a comma list of hp-switchName pairs: "50-doorA,20-doorB" maps 50 and 20 to those
     * switches and keeps that order. Because takeDamage stops at the first threshold not yet
     * reached, entries belong in descending HP order.
     */
    public final void loadHpSwitches() {
        String switchList = entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchList != null) {
            hpThresholds = new ObjectList();
            hpSwitches = new KeyValueMap();
            String[] entries = switchList.split(",");
            for (String entry : entries) {
                String[] parts = entry.split("-");
                float hp = Float.parseFloat(parts[0]);
                // Switch names are resolved through LevelManager.namedEntities; this runs from
                // onCreatedAllObjects, not from the constructor.
                Switch_v2 hpSwitch = (Switch_v2) LevelManager.namedEntities.get(parts[1]);
                hpSwitches.put(hp, hpSwitch);
                hpThresholds.add(hp);
            }
        }
    }

    /**
     * Meant for humans; a non-human only gets a log line and is still damaged. States 13, 11 and
     * 37 ignore collider hits, and the amount comes from collider.damage. A shock collider also
     * requests state 13.
     */
    public final void takeDamageFromCollider(PolygonCollider collider, float damage) {
        if (!isHuman) {
            DebugManager.log("takeDamageFromCollider should only be called for human Enemies !!!", (short) 2);
        }
        int stateId = currentState.typeId;
        if (stateId != 13 && stateId != 11 && stateId != 37) {
            takeDamage(null, collider.damage);
            if (collider.shock) {
                requestStateChange(13);
            }
        }
    }

    /**
     * Collects bones whose names contain slotImpact and pairs each with the slot of the same name.
     * The three collections are created lazily, so slotImpactBones stays null when no bone
     * matches, and showHitEffect then tints instead.
     */
    public final void initImpactSlots() {
        Array array = animation.platformObject.skeleton.getBones();
        for (int i = 0; i < array.size; i++) {
            Bone bone = (Bone) array.get(i);
            if (bone.getData().getName().contains("slotImpact")) {
                if (slotImpactBones == null) {
                    slotImpactBones = new ObjectList();
                    impactSlotMap = new KeyValueMap();
                    impactAttachmentMap = new KeyValueMap();
                }
                slotImpactBones.add(bone);
            }
        }
        ObjectList bones = slotImpactBones;
        if (bones != null) {
            ObjectCursor cursor = bones.iterator();
            while (cursor.next()) {
                Bone bone = (Bone) cursor.current();
                // Bones without a matching slot stay in the list but get no map entry, so
                // showImpactSlot shows nothing for them.
                Slot slot = animation.platformObject.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    impactSlotMap.put(bone.getData().getIndex(), slot);
                    int slotIndex = slot.getData().getIndex();
                    Array attachments = new Array<>();
                    animation.platformObject.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachments);
                    // Only the first attachment the default skin has for the slot is kept; showing
                    // puts it back and hiding sets null.
                    Attachment attachment = (Attachment) attachments.get(0);
                    impactAttachmentMap.put(slotIndex, attachment);
                }
            }
        }
    }

    /**
     * Collects shakeBone, then shakeBone2, shakeBone3 and so on, stopping at the first name that
     * is absent; a skeleton with shakeBone and shakeBone2 but no shakeBone3 yields two bones. The
     * name shakeBone1 is never looked up.
     */
    public final void initShakeBones() {
        Bone bone = animation.platformObject.skeleton.findBone("shakeBone");
        int i = 1;
        String boneName;
        for (; bone != null; bone = animation.platformObject.skeleton.findBone(boneName)) {
            if (shakeBones == null) {
                shakeBones = new ObjectList();
            }
            shakeBones.add(bone);
            i++;
            boneName = "shakeBone" + i;
        }
    }

    /**
     * Per-frame update during the jump/roll entry. Alive enemies play the landing animation on
     * ground and fall under gravity otherwise. While velocity Y is positive, the enemy takes its
     * wave's draw order. Dead ones start removal once grounded or off camera.
     */
    public final void updateEntryMove() {
        int stateId = currentState.typeId;
        if (stateId != 12 && stateId != 13 && stateId != deathStateId) {
            float currentHP = this.currentHP;
            if (currentHP > 0.0F) {
                if (isOnGround) {
                    playLandAnim();
                } else {
                    EnemyPhysics.applyGravity(this);
                }
                if (velocity.coordY > 0.0F) {
                    GameEntity parentWave = this.parentWave;
                    if (parentWave != null) {
                        drawOrder = parentWave.drawOrder;
                    }
                }
            } else if (currentHP <= 0.0F && (isOnGround || !GeometryUtil.isInsideRect(enemy, CameraManager.cameraRect))) {
                startRemoval();
                FireBlastEffectGroup fireBlastGroup = this.fireBlastGroup;
                if (fireBlastGroup != null && fireBlastGroup.active) {
                    fireBlastGroup.resetEffects();
                }
            }
            EnemyPhysics.updatePhysics(this, false);
            animation.platformObject.skeleton.setFlipX(facingDirection == -1);
            resetAimTarget();
            animation.update();
            collision.update();
            return;
        }
        // In states 12, 13 or the death state, the entry ends at once without running physics this
        // frame.
        entryState = 3;
    }

    /**
     * Skipped for source ID 351 and shock damage. The blood size follows soundVariant and is
     * scaled to 0.8 of this enemy's X scale.
     */
    public final void spawnBlood(GameEntity source) {
        if (source.ID != 351 && !source.doesShockDamage) {
            float rotation = source.rotation;
            if (rotation != 270.0F) {
                int side = rotation > 90.0F ? 1 : rotation == 90.0F ? 0 : -1;
            }
            float angle = 0.0F;
            // Blood is rotated 180 degrees only when the source's rotation is exactly 0; every
            // other rotation leaves it at 0.
            int flip = rotation == 0.0F ? 1 : 0;
            Vec3 position = source.position;
            if (source.isBullet) {
                // Bullets report their own impact point, so the blood appears there rather than at
                // the bullet's position.
                position = source.bullet.getImpactPosition();
            }
            GameEntity blood = VfxData.createVfx(getBloodVfx(soundVariant), position.coordX, position.coordY, false, 1, 0.0F, getScaleX() * 0.8F, false, this, false,
                    null);
            if (blood != null) {
                ((ParticleVFX) blood).animation.particleEntity.rotation = flip != 0 ? 180.0F : angle;
            }
            // The bullet's onHit is called here, after the effect, and only when the earlier ID
            // and shock checks passed.
            if (source.isBullet) {
                source.bullet.onHit(this);
            }
        }
    }

    /**
     * Per-frame update while the parent has ID 111: alive enemies face the player, follow a path
     * if set and, if human, aim. Then physics ties the enemy to its parent and the skeleton is
     * flipped to match facing.
     */
    public final void updateOnParachute() {
        if (currentHP > 0.0F) {
            facePlayer();
            if (pathWay != null) {
                followPath();
            }
            if (isHuman) {
                updateAim();
            }
        }
        // Landing happens when this enemy is grounded or when the object attached to its parent
        // is.
        if (!isOnGround) {
            GameEntity gameObject = parent.gameObject;
            if (gameObject != null && gameObject.isOnGround) {
                landFromParachute();
            }
        } else {
            landFromParachute();
        }
        EnemyPhysics.followParent(enemy);
        animation.platformObject.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.update();
    }

    /**
     * Variant 1 picks one of 373–375, variant 2 one of 371–372, variant 3 one of 376–378; any
     * other variant, including -1, plays nothing. Triggered by animation event 44 for humans.
     */
    public final void playDeathSound() {
        int variant = soundVariant;
        if (variant != 1) {
            if (variant != 2) {
                if (variant == 3) {
                    int pick = PlatformService2.randomIntBelow(3);
                    if (pick != 0) {
                        if (pick != 1) {
                            if (pick == 2) {
                                SoundManager.playSoundWithVolume(378, 1.0F, false);
                            }
                        } else {
                            SoundManager.playSoundWithVolume(377, 1.0F, false);
                        }
                    } else {
                        SoundManager.playSoundWithVolume(376, 1.0F, false);
                    }
                }
            } else {
                int pick = PlatformService2.randomIntBelow(2);
                if (pick != 0) {
                    if (pick == 1) {
                        SoundManager.playSoundWithVolume(372, 1.0F, false);
                    }
                } else {
                    SoundManager.playSoundWithVolume(371, 1.0F, false);
                }
            }
        } else {
            int pick = PlatformService2.randomIntBelow(3);
            if (pick != 0) {
                if (pick != 1) {
                    if (pick == 2) {
                        SoundManager.playSoundWithVolume(375, 1.0F, false);
                    }
                } else {
                    SoundManager.playSoundWithVolume(374, 1.0F, false);
                }
            } else {
                SoundManager.playSoundWithVolume(373, 1.0F, false);
            }
        }
    }

    /**
     * Waits on the carrier until jumpDelayTimer elapses and gameplay is active, then detaches and
     * starts the jump/roll entry; until then the enemy keeps facing the player.
     */
    public final void updateInCarrier() {
        if (jumpDelayTimer.update(deltaTime) && com.taltavik.newgameproject.LevelManager.isGameplayActive()) {
            breakFromParent();
            startEntry();
        }
        facePlayer();
        animation.platformObject.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    /**
     * Stops horizontal movement; when the hit animation completes, animationStateComplete requests
     * defaultStateId.
     */
    public final void playHitAnim() {
        velocity.coordX = 0.0F;
        animation.setAnimation(hitAnimId, true, 1);
    }

    /**
     * In range: starts the attack animation and, if an aim bone exists, sets aimTarget to the
     * angle clamped by the cone's shoot limits. Out of range: aim returns to the facing direction
     * and lostTarget is raised.
     */
    public final void updateAim() {
        if (isPlayerInRange()) {
            playAttackStart();
            EnemyBase enemy = this.enemy;
            if (enemy.aimBone != null) {
                float angle = enemy.getAngleToTarget();
                EnemyBase enemy1 = this.enemy;
                enemy1.aimTarget = enemy1.shootRange.clampAngle(angle);
            }
        } else {
            this.enemy.resetAimTarget();
            lostTarget = true;
        }
    }

    /**
     * Marks the enemy for removal; the small ground blast is created only while it is inside the
     * camera rectangle.
     */
    public void explode() {
        setRemove(true);
        if (GeometryUtil.isInsideRect(this, CameraManager.cameraRect)) {
            VfxData blast = smallBlastFinal;
            Vec3 position = this.position;
            VfxData.createVfx(blast, position.coordX, position.coordY, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }

    /**
     * powerUpTimer exists only when the powerUpList attribute was given; each time it elapses, the
     * next name from powerUpBag is spawned.
     */
    public final void updatePowerUpSpawn() {
        FrameTimer powerUpTimer = this.powerUpTimer;
        if (powerUpTimer != null && powerUpTimer.update(deltaTime)) {
            spawnPowerUp((String) powerUpBag.next());
        }
    }

    public final void postUpdate() {}

    /**
     * playerDanceOnDie forces killBulletsOnDie on, whatever that attribute says.
     */
    public final void loadDeathOptions(EntityMapInfo mapInfo) {
        killBulletsOnDie = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("killBulletsOnDie", "false"));
        if (playerDanceOnDie = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("playerDanceOnDie", "false"))) {
            killBulletsOnDie = true;
        }
    }

    /**
     * Hides every impact slot when impactResetTimer elapses after showImpactSlot started it.
     */
    public void updateImpactReset() {
        if (impactResetTimer.update(deltaTime)) {
            hideImpactSlots();
            impactResetTimer.deactivate();
        }
    }

    /**
     * Exits the old state before entering the new one and keeps it in previousState; callers go
     * through applyPendingState, whose id requestStateChange has already checked against stateMap.
     */
    public final void switchState(int stateId) {
        (previousState = currentState).exit();
        (currentState = (ManagedEntity) stateMap.get(stateId)).enter();
    }

    /**
     * Presence of the attribute is enough: any value, even "false", turns camera shake on.
     */
    public final void loadShakeCamera(EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("shakeCamera") != null) {
            shakeCamera = true;
        }
    }

    /**
     * Ends the flash by restoring a white tint and starting the cooldown, ticks the impact reset,
     * and ends the cooldown when it elapses; showHitEffect stays blocked while either timer runs.
     */
    public void updateHitTint() {
        if (flashTimer.update(deltaTime)) {
            flashTimer.deactivate();
            if (tintColor != null) {
                tintColor.set(1.0F, 1.0F, 1.0F, 1.0F);
            }
            hitCooldownTimer.activate();
        }
        updateImpactReset();
        if (hitCooldownTimer.update(deltaTime)) {
            hitCooldownTimer.deactivate();
        }
    }

    /**
     * False only while the current screen has id 421; ShootRange.contains then reports the player
     * out of range.
     */
    public boolean isShootingAllowed() {
        Screen screen = GameplayScreen.currentScreen;
        return screen == null || screen.screenId != 421;
    }

    /**
     * Moves the enemy against the tracking object's velocity. Because && binds before ||, this
     * applies to dead non-boss, non-stationary IDs, and to any grounded enemy whose ID is not
     * airborne.
     */
    public void moveWithCamera() {
        if (CameraTrackingObject.getInstance() != null && position != null
                && (!isBossEnemy() && !AnimationNames.isStationary(ID) && currentHP <= 0.0F || !AnimationNames.isAirborne(ID) && isOnGround)) {
            position.coordX -= CameraTrackingObject.getInstance().velocity.coordX * deltaTime;
            position.coordY -= CameraTrackingObject.getInstance().velocity.coordY * deltaTime;
            // A human moving horizontally at exactly 8, the speed onKilled gives a parachute kill,
            // is stopped here.
            if (isHuman && Math.abs(velocity.coordX) == 8.0F) {
                velocity.coordX = 0.0F;
            }
        }
    }

    /**
     * Turns the enemy toward the angle derived from its velocity, moving 0.15 of the way per call
     * through lerpAngle and then normalising.
     */
    public void rotateToVelocity() {
        Vec3 velocity = this.velocity;
        float angle = -GeometryUtil.atan2Degrees(velocity.coordX, velocity.coordY) - 90.0F;
        rotation = GeometryUtil.normalizeAngle(GeometryUtil.lerpAngle(rotation, angle, 0.15F));
    }

    /**
     * "---" leaves entryState as it is; jump gives 1, roll 2, and any other text 3, which counts
     * as entry finished.
     */
    public void loadEntryState(EntityMapInfo mapInfo) {
        String state = mapInfo.attributes.getOrDefault("entryState", "---");
        switch (state) {
            case "---":
                break;
            case "jump":
                entryState = 1;
                break;
            case "roll":
                entryState = 2;
                break;
            default:
                entryState = 3;
                break;
        }
    }

    /**
     * While recoil is active, horizontal speed is stepped toward recoilTarget with deltaTime as
     * the step. Recoil switches off whenever horizontal speed is exactly zero, even if
     * recoilTarget is not.
     */
    public final void updateRecoil() {
        if (recoilActive) {
            Vec3 velocity = this.velocity;
            velocity.coordX = GeometryUtil.moveTowards(velocity.coordX, recoilTarget, deltaTime);
        }
        if (this.velocity.coordX == 0.0F) {
            recoilActive = false;
        }
    }

    /**
     * Each branch takes the ride id from its own property.
     */
    public void loadPlayerRide(EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("playerRide") != null) {
            canPlayerRide = true;
            playerRideId = Integer.parseInt(mapInfo.attributes.get("playerRide").toLowerCase());
        }
        // When both attributes are present, this branch runs last, so its value ends up in
        // playerRideId; it does not set canPlayerRide.
        if (mapInfo.attributes.get("directPlayerRide") != null) {
            directPlayerRide = true;
            playerRideId = Integer.parseInt(mapInfo.attributes.get("directPlayerRide").toLowerCase());
        }
    }

    /**
     * Immune enemies skip the shake; source 109 and heavy bullets get the heavy shake. takeDamage
     * calls this only for non-humans that survive a hit.
     */
    public void onHit(GameEntity source) {
        if (isImmune) {
            return;
        }
        if (source != null && (source.ID == 109 || isHeavyBullet(source))) {
            playShake(source, AnimationNames.shakeHeavy);
        } else {
            playHitShake(source);
        }
    }

    /**
     * The map attribute isRandomSpawn overrides the config value. A parachute spawn or a
     * non-random spawn picks spawnLeft (1), spawnRight (2) or neither (0); otherwise -1 lets
     * setSpawnPosition choose an edge.
     */
    public final void loadSpawnSide(EnemyConfig config) {
        KeyValueMap properties = entityMapInfo.attributes;
        boolean isRandomSpawn = Boolean.parseBoolean((String) properties.getOrDefault("isRandomSpawn", "" + config.isRandomSpawn));
        if (Boolean.parseBoolean((String) properties.getOrDefault("spawnWithParachute", "false")) || !isRandomSpawn) {
            if (Boolean.parseBoolean((String) properties.getOrDefault("spawnLeft", "false"))) {
                spawnSide = 1;
            } else if (Boolean.parseBoolean((String) properties.getOrDefault("spawnRight", "false"))) {
                spawnSide = 2;
            } else {
                spawnSide = 0;
            }
        } else {
            spawnSide = -1;
        }
    }

    /**
     * Runs near the start of update, so states requested during the previous frame's events and
     * collisions take effect before this frame's behaviour.
     */
    public void applyPendingState() {
        int pendingStateId = this.pendingStateId;
        if (pendingStateId != -999) {
            switchState(pendingStateId);
            this.pendingStateId = -999;
        }
    }

    /**
     * Example: powerUpList "a,b" with no interval gives a bag of two names and a timer of 15. With
     * powerUpRangeX "0.2-0.8", drops fall from the camera top between 20% and 80% of its width.
     * Otherwise they fly in a band from 0.2 to 0.3 of the camera height at powerUpFlySpeed
     * (default 5).
     */
    public void loadPowerUps(EntityMapInfo mapInfo) {
        if (mapInfo.attributes.containsKey("powerUpList")) {
            powerUpBag = new RandomBag(GeometryUtil.split(mapInfo.attributes.get("powerUpList"), ","));
            float interval = Float.parseFloat(mapInfo.attributes.getOrDefault("powerUpInterval", "15"));
            (powerUpTimer = new FrameTimer(interval)).activate();
            if (mapInfo.attributes.containsKey("powerUpRangeX")) {
                String[] range = mapInfo.attributes.get("powerUpRangeX").split("-");
                powerUpRangeX = new float[]{Float.parseFloat(range[0]), Float.parseFloat(range[1])};
            } else {
                powerUpFlyRange = new float[]{0.2F, 0.3F};
                powerUpFlySpeed = Float.parseFloat(mapInfo.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Checks small, then big, then fat, so a name containing both small and big gets variant 3.
     */
    public final void initSoundVariant() {
        String name = this.name;
        if (name != null) {
            if (name.toLowerCase().contains("small")) {
                soundVariant = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                soundVariant = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                soundVariant = 1;
            }
        }
    }

    /**
     * Marks the parent's attached object as grounded, releases the parachute, detaches from it and
     * queues defaultStateId.
     */
    public void landFromParachute() {
        GameEntity parent = this.parent;
        if (parent != null) {
            GameEntity gameObject = parent.gameObject;
            if (gameObject != null) {
                gameObject.isOnGround = true;
            }
        }
        ((Parachute) parent).release();
        breakFromParent();
        this.parent.removeAllChildren();
        requestStateChange(defaultStateId);
    }

    /**
     * Disposes owned timers, vectors, effects and states, recursing into linkedEnemy under the
     * deallocating guard, so chains that loop back stop. The guard is cleared at the end, so a
     * later call runs the full release again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        Vec3 knockbackVelocity = this.knockbackVelocity;
        if (knockbackVelocity != null) {
            knockbackVelocity.dispose();
        }
        this.knockbackVelocity = null;
        FrameTimer deathBlinkTimer = this.deathBlinkTimer;
        if (deathBlinkTimer != null) {
            deathBlinkTimer.deallocate();
        }
        this.deathBlinkTimer = null;
        aimBone = null;
        extraBone = null;
        VFX attachedEffect = this.attachedEffect;
        if (attachedEffect != null) {
            attachedEffect._deallocateClass();
        }
        this.attachedEffect = null;
        TrailSettings trailSettings = this.trailSettings;
        if (trailSettings != null) {
            trailSettings.dispose();
        }
        this.trailSettings = null;
        EnemyBase linked = linkedEnemy;
        if (linked != null) {
            linked._deallocateClass();
        }
        linkedEnemy = null;
        shootRange = null;
        defaultShootRange = null;
        FrameTimer flash = flashTimer;
        if (flash != null) {
            flash.deallocate();
        }
        flashTimer = null;
        blueTint = null;
        ManagedEntity current = currentState;
        if (current != null) {
            current.deallocate();
        }
        currentState = null;
        ManagedEntity previous = previousState;
        if (previous != null) {
            previous.deallocate();
        }
        previousState = null;
        // Every state in the map is deallocated before the map is cleared and dropped.
        KeyValueMap stateMap = this.stateMap;
        if (stateMap != null) {
            ObjectCursor cursor = stateMap.keyIterator();
            while (cursor.next()) {
                Object key = cursor.current();
                if (this.stateMap.get(key) != null) {
                    ((ManagedEntity) this.stateMap.get(key)).deallocate();
                }
            }
            this.stateMap.clear();
        }
        this.stateMap = null;
        randomBag = null;
        FrameTimer shortTimer = this.shortTimer;
        if (shortTimer != null) {
            shortTimer.deallocate();
        }
        this.shortTimer = null;
        secondaryBone = null;
        aimBone2 = null;
        FrameTimer offScreenTimer = this.offScreenTimer;
        if (offScreenTimer != null) {
            offScreenTimer.deallocate();
        }
        this.offScreenTimer = null;
        scaleBone = null;
        FireBlastEffectGroup fireBlastGroup = this.fireBlastGroup;
        if (fireBlastGroup != null) {
            fireBlastGroup._deallocateClass();
        }
        this.fireBlastGroup = null;
        ExplosionSpawner spawner = explosionSpawner;
        if (spawner != null) {
            spawner.dispose();
        }
        explosionSpawner = null;
        TimedDamageZone damageZone = this.damageZone;
        if (damageZone != null) {
            damageZone._deallocateClass();
        }
        this.damageZone = null;
        Vec3 velocityCopy = initialVelocity;
        if (velocityCopy != null) {
            velocityCopy.dispose();
        }
        initialVelocity = null;
        FrameTimer jumpDelay = jumpDelayTimer;
        if (jumpDelay != null) {
            jumpDelay.deallocate();
        }
        jumpDelayTimer = null;
        // Each non-null entry of ownedBullets is deallocated as a CustomBullet before the list is
        // cleared.
        if (ownedBullets != null) {
            for (int i = 0; i < ownedBullets.size(); i++) {
                if (ownedBullets.get(i) != null) {
                    ((CustomBullet) ownedBullets.get(i))._deallocateClass();
                }
            }
            ownedBullets.clear();
        }
        ownedBullets = null;
        launcherBone = null;
        deallocating = false;
    }

    /**
     * Any facing other than 1 is treated as facing left; the test uses the player's current
     * position.
     */
    public boolean isPlayerInRange() {
        ShootRange shootRange = this.shootRange;
        Vec3 position = enemy.player.position;
        return shootRange.contains(position.coordX, position.coordY, facingDirection != 1);
    }

    /**
     * Once the blink timer elapses, the enemy is marked for removal.
     */
    public void updateDeathBlink() {
        FrameTimer deathBlinkTimer = this.deathBlinkTimer;
        if (deathBlinkTimer != null && deathBlinkTimer.update(deltaTime)) {
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int event, float value, String text) {
        // Event 404 spawns a coin burst and returns early, so it skips every other handler, including
        // the subclass hook.
        if (event == 404) {
            Coin.spawnCoins(position);
            return;
        }
        // Events handled only after death: 40 sends event 12 to every enemy, which onExternalEvent
        // turns into 9999 damage; 50 retargets bullets and enemies; 60 and 70 drive the explosion
        // spawner; 191 spawns large blood; 222 spawns debris from the bone list in text.
        if (currentHP <= 0.0F) {
            if (event != 40) {
                if (event != 50) {
                    if (event != 60) {
                        if (event != 70) {
                            if (event != 191) {
                                if (event == 222) {
                                    spawnDebris(text);
                                }
                            } else {
                                // The blood sits at this X but at the camera bottom plus a random
                                // rise of up to 100, drawn at order 200 so it appears over other
                                // objects.
                                GameEntity blood = VfxData.createVfx(VfxData.fromId(PlatformService2.hashString("fatGuyBlood"), 1), position.coordX, CameraManager.getRectBottom() + PlatformService2.randomIntBelow(100),
                                        false, 1, 0.0F, 4.0F, false, this, false, null);
                                if (blood != null) {
                                    blood.drawOrder = 200.0F;
                                }
                            }
                        } else if (GeometryUtil.isInsideRect(this, CameraManager.cameraRect)) {
                            // The burst starts only while the enemy is inside the camera
                            // rectangle.
                            explosionSpawner.startEffect();
                            explosionSpawner.spawnOnTargets();
                        }
                    } else {
                        explosionSpawner.spawnEffect();
                    }
                } else {
                    // The old list is cleared, then ownedBullets takes the level's bullet list;
                    // each bullet gets event 611, and every enemy gets 618, which kills those
                    // whose linkedEnemy is this one.
                    ownedBullets.clear();
                    ownedBullets = LevelManager.getInstance().getBullets();
                    for (int i = 0; i < ownedBullets.size(); i++) {
                        ((CustomBullet) ownedBullets.get(i)).onExternalEvent(611, this);
                    }
                    ObjectList enemies = LevelManager.getInstance().getEnemies();
                    for (int i = 0; i < enemies.size(); i++) {
                        ((AnimatedGameObject) enemies.get(i)).onExternalEvent(618, this);
                    }
                }
            } else {
                ObjectList enemies = LevelManager.getInstance().getEnemies();
                for (int i = 0; i < enemies.size(); i++) {
                    ((AnimatedGameObject) enemies.get(i)).onExternalEvent(12, this);
                }
            }
        }
        // Events handled at any HP: 44 plays the death sound for humans, 55 sends the player its
        // dance event once, and 81 switches the formation controller's skin to text.
        if (event != 44) {
            if (event != 55) {
                if (event == 81) {
                    BoneVfxController boneVfx = this.boneVfx;
                    if (boneVfx != null) {
                        boneVfx.setSkin(text);
                    }
                }
            } else if (playerDanceOnDie) {
                enemy.player.onExternalEvent(612, this);
                playerDanceOnDie = false;
            }
        } else if (isHuman) {
            playDeathSound();
        }
        if (parent.ID == 111) {
            handleParachuteEvent(event);
        }
        // The subclass hook runs last for every event except 404.
        onAnimationEvent(event, value, text);
    }

    /**
     * Parachuted enemies route completions to onParachuteAnimComplete. A finished shake restores
     * the shaken bone. Jump start chains to the jump loop, and jump end returns to idle and ends
     * the entry. Other completions reach the subclass only outside a jump/roll entry.
     */
    @Override
    public void animationStateComplete(int anim) {
        if (parent.ID == 111) {
            onParachuteAnimComplete(anim);
        } else if (anim != AnimationNames.shake && anim != AnimationNames.shakeHeavy) {
            if (anim == jumpStartAnim) {
                playJumpLoop();
            } else if (anim == jumpEndAnim) {
                animation.setAnimation(idleAnim, false, -1);
                velocity.coordX = 0.0F;
                entryState = 3;
                enemy.resetAimTarget();
            } else if (!isEntryJumpOrRoll()) {
                onAnimationStateComplete(anim);
            }
        } else {
            boneShaking = false;
            Bone bone = shakenBone;
            if (bone != null) {
                bone.setX(savedBoneX);
                shakenBone.setY(savedBoneY);
            }
        }
        // These two checks run whichever branch above was taken; a finished hit animation sends
        // the enemy back to defaultStateId.
        if (anim == deathAnim9 && explodeOnDeath) {
            explodeOnDeath = false;
        }
        if (anim == hitAnimId) {
            requestStateChange(defaultStateId);
        }
    }

    /**
     * While hanging from a parent with ID 111, visibility is judged by the parent's bounds.
     */
    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        GameEntity parent = this.parent;
        if (parent.ID == 111) {
            return parent.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    public final boolean isAboveHitThreshold() {
        return !hasTakenThresholdDamage();
    }

    /**
     * The timer is ticked only while the enemy is outside the camera. When it elapses, the enemy
     * is killed and removed, together with its ID 111 parent. Enemies under parent ID 8999 or with
     * an attached effect are kept.
     */
    public void checkOffScreen() {
        if (!GeometryUtil.isInsideRect(enemy, CameraManager.cameraRect) && offScreenTimer.update(deltaTime)) {
            GameEntity parent = this.parent;
            int parentId = parent.ID;
            if (parentId != 8999 && attachedEffect == null) {
                currentHP = 0.0F;
                if (parentId == 111) {
                    parent.setRemove(true);
                }
                GameLog.log("Removing Enemy (Out Of Screen): " + name);
                setRemove(true);
                FireBlastEffectGroup fireBlastGroup = this.fireBlastGroup;
                if (fireBlastGroup != null && fireBlastGroup.active) {
                    fireBlastGroup.resetEffects();
                }
            }
        }
    }

    /**
     * Counts a power-up stat once for an ID 432 enemy that is visible, not immune and not itself
     * parented to another ID 432.
     */
    public final void checkSpecialEnemyVisible() {
        GameEntity parent = this.parent;
        if ((parent == null || parent.ID != 432) && !survivalCounted && ID == 432 && isPositionInsideRect(CameraManager.cameraRect) && !isImmune) {
            GameStats.incrementPowerups();
            survivalCounted = true;
        }
    }

    /**
     * currentAimAngle is the bone's negated world rotation. The eased angle toward aimTarget,
     * minus that value, is added to the bone's local rotation. The sign is flipped when the
     * skeleton is mirrored, because local rotation then turns the other way on screen.
     */
    public void updateAimBone() {
        float delta = GeometryUtil.normalizeAngle(GeometryUtil.lerpAngle(currentAimAngle = GeometryUtil.normalizeAngle(-aimBone.getWorldRotationX()), aimTarget, aimEasing) - currentAimAngle)
                * (animation.platformObject.skeleton.getFlipX() ? -1 : 1);
        Bone aimBone = this.aimBone;
        aimBone.setRotation(aimBone.getRotation() + delta);
    }

    /**
     * After the parachute exists, startEntryMove plays the stand animation, because the parent now
     * has ID 111.
     */
    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        startEntryMove();
    }

    /**
     * Notifies the wave with 607 and drops the link, so a second call sends nothing.
     */
    public final void removeFromWave() {
        EnemyWave parentWave = this.parentWave;
        if (parentWave != null) {
            parentWave.onExternalEvent(607, parentWave);
            this.parentWave = null;
        }
    }

    /**
     * 0 degrees when facing right, 180 otherwise; updateAimBone then eases the bone there.
     */
    public void resetAimTarget() {
        aimTarget = facingDirection == 1 ? 0.0F : 180.0F;
    }

    @Override
    public void delayedUpdate() {}

    /**
     * Bonuses above 2 are drawn green at scale 1.8 (red and blue 0); smaller ones white at 1.5.
     * takeDamage resets the scale to 0, and it grows 0.4 of the remaining gap per paint. The text
     * rises by 0.2 per paint and is centred on damageTextPos; a bonus of 1.5 reads "+1.5s".
     */
    public final void paintTimeBonus(PolygonSpriteBatch batch, Vec3 camera) {
        if (!damageTextTimer.isActive()) {
            return;
        }
        int color;
        float targetScale;
        if (damageNumber > 2.0F) {
            color = 0;
            targetScale = 1.8F;
        } else {
            color = 255;
            targetScale = 1.5F;
        }
        int blue;
        int red = blue = color;
        this.damageTextScale = GeometryUtil.lerp(this.damageTextScale, targetScale, 0.4F);
        String text = "+" + damageText + "s";
        float width = GameFonts.bonusFont.getStringWidth(text);
        float height = GameFonts.bonusFont.getFontHeight();
        Vec3 textPos = this.damageTextPos;
        float y = textPos.coordY -= 0.2F;
        SpriteFont font = GameFonts.bonusFont;
        float x = textPos.coordX - camera.coordX;
        float scale = this.damageTextScale;
        font.drawString(text, batch, x - width * scale / 2.0F, y - camera.coordY - height * scale / 2.0F, red, 255, blue, 255, scale);
    }

    /**
     * Checked in order; a name containing both knife and shield gets the knife-shield jump, while
     * shield alone gets the shield jump. A name matching no keyword uses jumpStartAnim.
     */
    public final void playJumpAnim() {
        if (name.toLowerCase().contains("bazooka")) {
            animation.setAnimation(bazookaAnim, false, 1);
        } else if (name.toLowerCase().contains("chaser")) {
            animation.setAnimation(chaserAnim, false, 1);
        } else if (name.toLowerCase().contains("heavy")) {
            animation.setAnimation(heavyAnim, false, 1);
        } else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield")) {
                animation.setAnimation(knifeShieldAnim, false, 1);
            } else {
                animation.setAnimation(knifeAnim, false, 1);
            }
        } else if (name.toLowerCase().contains("shield")) {
            animation.setAnimation(shieldAnim, false, 1);
        } else if (name.toLowerCase().contains("pistol")) {
            animation.setAnimation(pistolAnim, false, 1);
        } else {
            animation.setAnimation(jumpStartAnim, false, 1);
        }
    }

    /**
     * Dead parachuted enemies start removal. Otherwise attack start runs attackloop times, then
     * attack end, then stand. The second check also runs: a finished stand starts an attack, and
     * any shoot animation currently playing returns to stand.
     */
    public final void onParachuteAnimComplete(int anim) {
        if (currentHP <= 0.0F) {
            startRemoval();
        } else if (anim == attackStartAnim) {
            animation.setAnimation(attackLoopAnim, false, attackloop);
        } else if (anim == attackLoopAnim) {
            animation.setAnimation(attackEndAnim, false, 1);
        } else if (anim == attackEndAnim) {
            returnToStand();
        }
        if (anim == standAnim) {
            playAttackStart();
        } else if (isInShootAnim()) {
            returnToStand();
        }
    }

    /**
     * Human jump variants chosen by name in playJumpAnim.
     */
    public final void initJumpVariants() {
        bazookaAnim = AnimationNames.HumanEnemy.bazookaJump;
        chaserAnim = AnimationNames.HumanEnemy.chaserJump;
        heavyAnim = AnimationNames.HumanEnemy.heavyJump;
        pistolAnim = AnimationNames.HumanEnemy.pistolJump;
        shieldAnim = AnimationNames.HumanEnemy.shieldJump;
        knifeAnim = AnimationNames.HumanEnemy.knifeJump;
        knifeShieldAnim = AnimationNames.HumanEnemy.knifeShieldJump;
    }

    public void onAnimationEvent(int event, float value, String text) {}

    /**
     * Only event 10 is handled here.
     */
    public final void handleParachuteEvent(int event) {
        if (event == 10) {
            onParachuteAnimEvent();
        }
    }

    /**
     * removeOnDeath removes at once. Otherwise blinking starts the blink timer once, and
     * updateDeathBlink removes the enemy when it elapses; with blinking off, removal is immediate.
     */
    public void startRemoval() {
        if (removeOnDeath) {
            setRemove(true);
            return;
        }
        if (blinkOnDeath) {
            FrameTimer deathBlinkTimer = this.deathBlinkTimer;
            if (deathBlinkTimer != null && !deathBlinkTimer.isActive()) {
                this.deathBlinkTimer.activate();
            }
        } else {
            setRemove(true);
        }
    }

    public void onAnimationStateComplete(int anim) {}

    /**
     * Keeps the knockback size but points it away from the player: knockback X of -3 or 3 becomes
     * -3 when the player is to the right and 3 when the player is not.
     */
    public void knockBackToState(int stateId) {
        Vec3 knockback = this.knockbackVelocity;
        knockback.coordX = Math.abs(knockback.coordX);
        if (enemy.player.position.coordX > position.coordX) {
            Vec3 knockback1 = this.knockbackVelocity;
            knockback1.coordX = -knockback1.coordX;
        }
        requestStateChange(stateId);
    }

    /**
     * Equal X counts as player on the left. A null or dead player leaves the facing unchanged.
     */
    public void facePlayer() {
        EnemyEntity player = enemy.player;
        if (player != null && !player.isDead()) {
            if (enemy.player.position.coordX > position.coordX) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    /**
     * Picks the human hit state from the source. Null means state 11 with knockBack; shock means
     * 13. IDs 123, 425, 120 and 112 mean 12. ID 109 means 37, with a blood splatter drawn just
     * behind a grounded human. Anything else means 11 with knockBackFrom.
     */
    public final void chooseHitState(GameEntity source, float damage) {
        if (source == null) {
            requestStateChange(11);
            knockBack();
            return;
        }
        if (source.doesShockDamage) {
            requestStateChange(13);
        } else {
            int id = source.ID;
            if (id != 123 && id != 425 && id != 120 && id != 112) {
                if (id == 109) {
                    if (isHuman && isOnGround) {
                        Vec3 position = this.position;
                        BloodSplatterEffect.playBloodSplatter(position.coordX, position.coordY, drawOrder - 2.0F);
                    }
                    requestStateChange(37);
                } else {
                    requestStateChange(11);
                    knockBackFrom(source);
                }
            } else {
                requestStateChange(12);
            }
        }
    }

    public void turnToPlayer() {
        EnemyEntity player = enemy.player;
        if (player != null && !player.isDead()) {
            if (enemy.player.position.coordX > position.coordX) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    /**
     * Ignored while a death animation already plays. Humans on a parachute are released and get
     * shock 13, 12 for IDs 123 and 425, else the death state if registered or 11. Special-death
     * humans other than ID 94 get 6 or 132 unless shocked. Other humans go through chooseHitState.
     * Non-humans use deathStateId.
     */
    public void onKilled(GameEntity source, float damage) {
        if (!isInDeathAnim()) {
            if (isHuman) {
                GameEntity parent = this.parent;
                if (parent.ID == 111) {
                    ((Parachute) parent).release();
                    breakFromParent();
                    brokeFromParachute = true;
                    chooseState: {
                        if (source != null && source.doesShockDamage) {
                            requestStateChange(13);
                        } else {
                            if (source != null) {
                                int id = source.ID;
                                if (id == 123 || id == 425) {
                                    requestStateChange(12);
                                    break chooseState;
                                }
                            }
                            if (stateMap.get(deathStateId) == null) {
                                requestStateChange(11);
                            } else {
                                requestStateChange(deathStateId);
                            }
                        }
                    }
                    // The parachute kill throws the enemy backward at 8 and vertically at -10, and
                    // pins HP at 0.
                    Vec3 velocity = this.velocity;
                    velocity.coordX = facingDirection * -8;
                    velocity.coordY = -10.0F;
                    currentHP = 0.0F;
                } else if (hasSpecialDeath && ID != 94) {
                    if (deathStateId == 6) {
                        if (source != null && source.doesShockDamage) {
                            requestStateChange(13);
                        } else {
                            requestStateChange(6);
                        }
                    } else if (source != null && source.doesShockDamage) {
                        requestStateChange(13);
                    } else {
                        requestStateChange(132);
                    }
                } else {
                    chooseHitState(source, damage);
                }
            } else {
                requestStateChange(deathStateId);
            }
        }
    }

    /**
     * Linear scan by world distance; on ties the earlier bone wins. A null source or list returns
     * the skeleton root, and an empty list returns null.
     */
    public final Bone findClosestBone(GameEntity source, ObjectList bones) {
        if (source != null && bones != null) {
            Vec3 position = source.position;
            float x = position.coordX;
            float y = position.coordY;
            ObjectCursor cursor = bones.iterator();
            float closest = 2.1474836E09F;
            Bone result = null;
            while (cursor.next()) {
                Bone bone = (Bone) cursor.current();
                float distance = GeometryUtil.distance(x, y, bone.getWorldX(), bone.getWorldY());
                if (distance < closest) {
                    result = bone;
                    closest = distance;
                }
            }
            return result;
        }
        return animation.platformObject.skeleton.getRootBone();
    }

    /**
     * Re-reads the entry animations before moving, since entryState may have changed since
     * construction.
     */
    public final void startEntry() {
        initEntryAnims();
        startEntryMove();
    }

    /**
     * Runs once, from onAwake. Fixed sides put the enemy one animation width outside the camera
     * edge. The random case skips flagged or parachuted enemies; it may move the enemy to the edge
     * opposite the half it was placed in. Every path then starts the entry.
     */
    public final void setSpawnPosition() {
        if (needsSpawnPosition) {
            byte side = spawnSide;
            if (side != -1) {
                if (side != 1) {
                    if (side == 2) {
                        position.coordX = CameraManager.getRectRight() + animation.getWidth();
                    }
                } else {
                    position.coordX = CameraManager.getRectLeft() - animation.getWidth();
                }
            } else if (!enemyNotNormalSpawn && parent.ID != 111) {
                facePlayer();
                if (PlatformService2.randomIntInRange(0, 2) == 1) {
                    if (position.coordX > CameraManager.getCenterX()) {
                        position.coordX = CameraManager.getRectLeft() - animation.getWidth();
                    } else {
                        position.coordX = CameraManager.getRectRight() + animation.getWidth();
                    }
                }
            }
            startEntry();
            needsSpawnPosition = false;
        }
    }

    /**
     * Parachuted enemies only play the stand animation, using idle when standAnim is 0. Jump/roll
     * entries go airborne with the config jump speeds. Human skeletons lacking a rollJumpStart
     * animation get the plain jump animations.
     */
    public void startEntryMove() {
        if (parent.ID == 111) {
            if (standAnim == 0) {
                standAnim = idleAnim;
            }
            animation.setAnimation(standAnim, false, -1);
        } else if (isEntryJumpOrRoll()) {
            isOnGround = false;
            Vec3 velocity = this.velocity;
            velocity.coordX = jumpSpeedX;
            velocity.coordY = -jumpSpeedY;
            if (isHuman && animation.platformObject.skeleton.getData().findAnimation("rollJumpStart") == null) {
                initJumpAnims();
            }
            // The name-based variant is set and the animation advanced once before jumpStartAnim
            // is set.
            playJumpAnim();
            animation.update();
            animation.setAnimation(jumpStartAnim, false, 1);
        }
    }

    /**
     * Runs once, on the first update. A parentWave attribute starts the off-screen timer.
     * spawnWithParachute creates the parachute. An enemy already under parent ID 111 moves that
     * parent to its own spot, one step behind in depth and draw order.
     */
    public void onFirstUpdate() {
        if (spawnPending) {
            if (entityMapInfo.attributes.containsKey("parentWave")) {
                offScreenTimer.activate();
            } else if (Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
                createParachuteObject();
            } else {
                GameEntity parent = this.parent;
                if (parent.ID == 111) {
                    Vec3 position = parent.position;
                    Vec3 position1 = this.position;
                    position.setXYZ(position1.coordX, position1.coordY, position1.coordZ - 1.0F);
                    this.parent.drawOrder = drawOrder - 1.0F;
                }
            }
            // Carrier children are placed on top of the carrier at random horizontal offsets of up
            // to ±0.4 of its width. Each jump/roll child gets its own new 1–5 s delay timer.
            if ((AnimationNames.isCarrier(ID) || ID == 34) && childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    EnemyBase child = (EnemyBase) childrenList.get(i);
                    child.position.coordY = top - child.collision.getHeight() / 2.0F;
                    // With a carrier width of 200, children land at offsets in steps of 20, up to
                    // 80 either side.
                    child.position.coordX = this.position.coordX + animation.getWidth() * 0.1F * PlatformService2.randomIntInRange(-4, 4);
                    if (hasEntryJumpOrRoll(child)) {
                        child.animation.setAnimation(child.idleAnim, false, -1);
                        child.jumpDelayTimer = new FrameTimer(PlatformService2.randomFloat(1.0F, 5.0F));
                    }
                }
            }
            facePlayer();
            spawnPending = false;
        }
    }

    /**
     * Plain jump animations, also used as the fallback for humans whose skeleton has no roll
     * entry.
     */
    public final void initJumpAnims() {
        jumpStartAnim = AnimationNames.HumanEnemy.jumpStart;
        jumpLoopAnim = AnimationNames.HumanEnemy.jumpLoop;
        jumpEndAnim = AnimationNames.HumanEnemy.jumpEnd;
    }

    /**
     * The path returns a new direction, which replaces the velocity object; position moves by
     * direction × speed × deltaTime, so direction (1, 0), speed 3 and deltaTime 2 add 6 to X.
     */
    public void followPath() {
        Vec3 next = pathWay.advance(this.position, velocity, this.movementSpeed, pathType);
        velocity = next;
        Vec3 position = this.position;
        float x = position.coordX;
        float directionX = next.coordX;
        float movementSpeed = this.movementSpeed;
        float deltaTime = this.deltaTime;
        position.coordX = x + directionX * movementSpeed * deltaTime;
        position.coordY += next.coordY * movementSpeed * deltaTime;
        if (applyRotation) {
            rotateToVelocity();
        }
    }

    public final void playJumpLoop() {
        animation.setAnimation(jumpLoopAnim, false, -1);
    }

    /**
     * Spawn placement and the entry start happen when the enemy wakes.
     */
    @Override
    public void onAwake() {
        setSpawnPosition();
    }

    /**
     * Handles contact with ID 100, which is cast to EnemyEntity, and a fire-blast trigger from ID
     * 123. A charging player kills a human outright, launching it at 6 along the player's
     * direction. Crushable IDs are removed. Dead rideable enemies become the player's rideTarget.
     * Acid bodies hurt the player. The method returns false on every path.
     */
    @Override
    public boolean onCollision(AnimatedGameObject other) {
        int otherId = other.ID;
        if (otherId != 100) {
            if (otherId == 123) {
                FireBlastEffectGroup fireBlastGroup = this.fireBlastGroup;
                // Fire blasts start only for live non-humans and not while already active.
                if (fireBlastGroup != null && !fireBlastGroup.active && currentHP > 0.0F && !isHuman) {
                    fireBlastGroup.playEffects(1);
                }
            }
        } else {
            EnemyEntity player = (EnemyEntity) other;
            if (isHuman && player.isCharging() && !isInDeathAnim()) {
                if (hasSpecialDeath) {
                    if (deathStateId == 6) {
                        requestStateChange(6);
                    } else {
                        requestStateChange(132);
                    }
                } else {
                    GameEntity parent = this.parent;
                    if (parent.ID == 111) {
                        ((Parachute) parent).release();
                        breakFromParent();
                    }
                    knockBackToState(14);
                    Vec3 velocity = this.velocity;
                    velocity.coordX = other.movingDirection * 6;
                    velocity.coordY = -8.0F;
                    currentHP = 0.0F;
                }
                // A charge kill returns before the collision hooks run.
                return false;
            }
            if (AnimationNames.isCrushable(ID) && player.isCharging()) {
                currentHP = 0.0F;
                setRemove(true);
                other.onExternalEvent(10, this);
                return false;
            }
            if (currentHP <= 0.0F && canPlayerRide && player.canInteract() && !player.isCharging()) {
                player.rideTarget = this;
                InputManager.onStop();
            }
            if (player.canInteract() && isAcidBody) {
                other.onExternalEvent(10, this);
            }
        }
        // onCollisionHook runs before the subclass's onCollisionWith.
        onCollisionHook(other);
        onCollisionWith(other);
        return false;
    }

    /**
     * Runs after the level's objects exist: resolves the player, HP switches and ride tutorial by
     * name. It records the starting animation, loop count and velocity, and scans the skeleton for
     * shake bones and impact slots. Humans also get shadow, jetpack and helmet slots, plus a water
     * explosion effect in mode 11.
     */
    @Override
    public void onCreatedAllObjects() {
        updatePlayerReference();
        loadHpSwitches();
        if (entityMapInfo.attributes.containsKey("playerRide")) {
            showTutorial = (TutorialTrigger) LevelManager.namedEntities.get(entityMapInfo.attributes.getOrDefault("showTutorial", "").trim());
        }
        EntityBinding animation = this.animation;
        if (animation != null) {
            initialAnimId = animation.animationId;
            initialFrame = animation.loopCount;
            // Stores the same Vec3 object as velocity, not a copy; followPath later replaces
            // velocity with a new object.
            initialVelocity = velocity;
            if (animation.platformObject != null) {
                initShakeBones();
                initImpactSlots();
            }
        }
        if (isHuman) {
            EntityBinding animation1 = this.animation;
            if (animation1 != null) {
                SpineSkeleton skeletonWrapper = animation1.platformObject;
                if (skeletonWrapper != null) {
                    shadowSlot = skeletonWrapper.skeleton.findSlot("shadow");
                    shadowAttachment = this.animation.platformObject.skeleton.getAttachment("shadow", "shadow");
                    initJetpackSlots();
                    if (isHuman && com.taltavik.newgameproject.LevelManager.isMode11()) {
                        waterExplosionVfx = VfxData.parseSpecWithType("waterExplosion/waterExplosion_small", 3);
                    }
                }
            }
        }
    }

    /**
     * Leaves the wave through event 607, drops out of activeEntities, then runs the onRemoved
     * hook. It also removes the attached effect, lowers the linked enemy's child count and
     * delivers a pending player dance event.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }
        LevelManager.getInstance().activeEntities.remove(this);
        onRemoved();
        GameEntity effect = this.attachedEffect;
        if (effect != null) {
            effect.setRemove(true);
        }
        EnemyBase linked = linkedEnemy;
        if (linked != null) {
            linked.spawnedChildCount--;
        }
        if (playerDanceOnDie) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /**
     * Event 12 deals 9999 damage, which takeDamage ignores if already dead. 613 shows the hit
     * effect. 618 kills only when the source is linkedEnemy, matched by UID. 606 and 607 are
     * forwarded to parentWave, which must then be set.
     */
    @Override
    public void onExternalEvent(int event, GameEntity source) {
        super.onExternalEvent(event, source);
        if (event != 12) {
            if (event != 613) {
                if (event != 618) {
                    if (event != 606) {
                        if (event == 607) {
                            EnemyWave parentWave = this.parentWave;
                            parentWave.onExternalEvent(607, parentWave);
                        }
                    } else {
                        EnemyWave parentWave = this.parentWave;
                        parentWave.onExternalEvent(606, parentWave);
                    }
                } else {
                    GameEntity linked = linkedEnemy;
                    if (linked != null && source.UID == linked.UID) {
                        takeDamage(null, 9999.0F);
                    }
                }
            } else {
                showHitEffect(source);
            }
        } else {
            takeDamage(null, 9999.0F);
        }
    }

    /**
     * A dead enemy that goes to sleep before event 55 still sends the player's dance event once.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (playerDanceOnDie && currentHP <= 0.0F) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /**
     * Null when the skeleton has no bone named formation.
     */
    public final BoneVfxController createFormation() {
        Bone bone = animation.platformObject.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        }
        return new BoneVfxController(bone, AnimationIds.formationBlastSkeleton, this);
    }

    /**
     * Called every frame while grounded during entry, so it only starts the landing animation when
     * that animation is not already playing.
     */
    public final void playLandAnim() {
        EntityBinding animation = this.animation;
        int current = animation.animationId;
        int landAnim = jumpEndAnim;
        if (current != landAnim) {
            animation.setAnimation(landAnim, false, 1);
        }
    }

    /**
     * Uses the blink path only when a blink timer exists, draws the time bonus while damageNumber
     * is set, and finishes with the bounds overlay.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        if (deathBlinkTimer != null) {
            paintWithDeathBlink(batch, camera);
        } else {
            paintEnemy(batch, camera);
        }
        if (damageNumber != 0.0F) {
            paintTimeBonus(batch, camera);
        }
        if (shootRange != null) {
            String[] lines = GameLog.lines;
        }
        drawBounds(batch, camera);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 camera) {
        if (currentState != null) {
            entityProperiesDebug.add("state: " + currentState);
        }
    }

    /**
     * updateAim treats the result as an angle and passes it through ShootRange.clampAngle.
     */
    public float getAngleToTarget() {
        EnemyBase enemy = this.enemy;
        return EnemyPhysics.getBoneDistance(enemy, enemy.aimBone);
    }

    /**
     * Sets 0.2 s crossfades between idle, walk, landing and the extra mix animation. Humans
     * lacking rollJumpStart are switched to the plain jump animations first, so the landing mixes
     * use those ids.
     */
    public final void setupAnimationMixes() {
        if (isHuman && animation.platformObject.skeleton.getData().findAnimation("rollJumpStart") == null) {
            initJumpAnims();
        }
        setAnimationMix(jumpEndAnim, idleAnim, 0.2F);
        setAnimationMix(jumpEndAnim, walkAnim, 0.2F);
        setAnimationMix(idleAnim, walkAnim, 0.2F);
        setAnimationMix(walkAnim, idleAnim, 0.2F);
        setAnimationMix(mixAnim, walkAnim, 0.2F);
        setAnimationMix(walkAnim, mixAnim, 0.2F);
    }

    /**
     * 1 gives the fat effect, 2 the big one, and every other variant the small one.
     */
    public final VfxData getBloodVfx(int variant) {
        if (variant != 1) {
            if (variant != 2) {
                if (variant != 3) {
                    return bloodVfxSmall;
                }
                return bloodVfxSmall;
            }
            return bloodVfxBig;
        }
        return bloodVfxFat;
    }

    /**
     * Non-humans skip mixing. A pair with an id of 0 is not mixed and shows a two-second overlay
     * message naming the enemy instead.
     */
    public void setAnimationMix(int from, int to, float duration) {
        if (!isHuman) {
            return;
        }
        if (from != 0 && to != 0) {
            animation.platformObject.mixAnimationsById(from, to, duration);
            return;
        }
        DebugOverlay.showMessage("Animation state not found for enemy mixing " + name, 2000);
    }

    @Override
    public void resetGameObject() {}

    /**
     * Base bonus is maxHP × timeConversionMultiplier. For source IDs 337, 115 and 312 it is raised
     * to at least 5 for bosses, 0.5 for humans and 1 for others. Example: maxHP 20 and multiplier
     * 0.01 give 0.2, which becomes 0.5 for a human hit by 115 and stays 0.2 for other sources.
     */
    public final float getTimeBonus(GameEntity source) {
        float bonus = maxHP * timeConversionMultiplier;
        if (source != null) {
            int id = source.ID;
            if (id == 337 || id == 115 || id == 312) {
                float minimum;
                if (!isBossEnemy()) {
                    if (isHuman) {
                        minimum = 0.5F;
                        if (!(bonus < 0.5F)) {
                            return bonus;
                        }
                    } else {
                        minimum = 1.0F;
                        if (!(bonus < 1.0F)) {
                            return bonus;
                        }
                    }
                } else {
                    minimum = 5.0F;
                    if (!(bonus < 5.0F)) {
                        return bonus;
                    }
                }
                bonus = minimum;
            }
        }
        return bonus;
    }

    public void onCollisionHook(AnimatedGameObject other) {}

    /**
     * Bosses are flagged in their own config (EnemyCustomAnim.isBoss), not by class ID.
     */
    public boolean isBossEnemy() {
        return this instanceof EnemyCustomAnim && ((EnemyCustomAnim) this).isBoss;
    }

    /**
     * Defaults to true; kept-alive enemies have their names recorded with the level manager.
     */
    @Override
    public void setKeepAlive() {
        if (keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"))) {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    /**
     * Builds a timed power-up 20 draw-order steps above the player. With powerUpRangeX, camera
     * left 0, width 1000 and range 0.2–0.8, it drops from the camera top at an X between 200 and
     * 800. Otherwise it flies in from the left edge for positive speed, or the right, at a height
     * 20–30% of the camera height below the top.
     */
    public final void spawnPowerUp(String powerUpName) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.init();
        mapInfo.name = powerUpName;
        mapInfo.attributes.put("removeOnTimer", "true");
        mapInfo.attributes.put("moveInScreen", "" + moveInScreen);
        if (powerUpRangeX != null) {
            mapInfo.position = new float[]{PlatformService2.randomFloat(CameraManager.getRectLeft() + powerUpRangeX[0] * CameraManager.getRectWidth(), CameraManager.getRectLeft() + powerUpRangeX[1] * CameraManager.getRectWidth()), CameraManager.cameraRect.getTop(),
                    enemy.player.drawOrder + 20.0F};
        } else {
            mapInfo.attributes.put("isFlying", "true");
            mapInfo.attributes.put("flySpeed", "" + powerUpFlySpeed);
            mapInfo.position = new float[]{powerUpFlySpeed > 0.0F ? CameraManager.cameraRect.getLeft() : CameraManager.cameraRect.getRight(),
                    PlatformService2.randomFloat(CameraManager.getRectTop() + powerUpFlyRange[0] * CameraManager.getRectHeight(), CameraManager.getRectTop() + powerUpFlyRange[1] * CameraManager.getRectHeight()), enemy.player.drawOrder + 20.0F};
        }
        PowerUp powerUp = new PowerUp(mapInfo);
        EntitySpawner.addEntity(LevelManager.getInstance(), powerUp, mapInfo.name, mapInfo.attributes);
    }

    /**
     * Roll entry animations; initEntryAnims picks these when entryState is 2.
     */
    public final void initRollAnims() {
        jumpStartAnim = AnimationNames.HumanEnemy.rollStart;
        jumpLoopAnim = AnimationNames.HumanEnemy.rollLoop;
        jumpEndAnim = AnimationNames.HumanEnemy.rollEnd;
    }

    /**
     * Ignores hits on dead enemies, then applies damage. On death it stops spine sounds,
     * optionally leaves the wave, and moves non-rideable non-humans to the ignoreCollisions layer.
     * It records stats and a player kill for source ID 100, grants the time bonus in mode 1009 and
     * stops power-ups. Surviving non-humans shake.
     */
    @Override
    public final void takeDamage(GameEntity source, float damage) {
        if (currentHP <= 0.0F) {
            return;
        }
        applyDamage(source, damage);
        if (currentHP <= 0.0F) {
            stopSpineSounds();
            if (removeFromWaveOnDie) {
                removeFromWave();
            }
            if (!canPlayerRide && !isHuman) {
                collision.setLayer("ignoreCollisions");
            }
            if (source != null && (source.isBullet || source.ID == 100) && source.ID == 100) {
                Achievements.onPlayerKill();
            }
            GameStats.recordEnemyDeath(this, source);
            GameModeConfig mode = com.taltavik.newgameproject.LevelManager.currentMode;
            if (mode != null && mode.modeId == 1009) {
                float bonus = getTimeBonus(source);
                GameStats.addTimeBonus(bonus);
                // A zero bonus shows no text; otherwise the text starts at this enemy's top at
                // scale 0.
                if (bonus != 0.0F) {
                    damageNumber = bonus;
                    damageText = String.format("%.1f", Float.valueOf(bonus));
                    Vec3 textPos = this.damageTextPos;
                    textPos.coordX = position.coordX;
                    textPos.coordY = top - 0.0F;
                    damageTextScale = 0.0F;
                    damageTextTimer.activate();
                }
            }
            FrameTimer powerUpTimer = this.powerUpTimer;
            if (powerUpTimer != null) {
                powerUpTimer.deactivate();
            }
        } else if (!isHuman) {
            onHit(source);
        }
        // Thresholds fire in list order until one is not yet reached. With [50, 20], dropping from
        // 100 to 40 fires 50 and stops at 20; a later drop to 10 fires 20. Listed as [20, 50], the
        // drop to 40 would fire nothing.
        ObjectList thresholds = hpThresholds;
        if (thresholds != null) {
            ObjectCursor cursor = thresholds.iterator();
            while (cursor.next()) {
                Float threshold = (Float) cursor.current();
                if (!(currentHP <= threshold)) {
                    return;
                }
                ((Switch_v2) hpSwitches.get(threshold)).activate();
                cursor.remove();
            }
        }
    }

    /**
     * Humans load every name-based jump variant; a roll entry then loads roll animations and a
     * jump entry the plain jump animations.
     */
    public final void initEntryAnims() {
        if (isHuman) {
            initJumpVariants();
            int entryState = this.entryState;
            if (entryState == 2) {
                initRollAnims();
            } else if (entryState == 1) {
                initJumpAnims();
            }
        }
    }

    /**
     * The root bone's scale follows the entity's scale each update and before cinematic updates.
     */
    public void initScaleBone() {
        EntityBinding animation = this.animation;
        if (animation != null) {
            SpineSkeleton skeletonWrapper = animation.platformObject;
            if (skeletonWrapper != null) {
                scaleBone = skeletonWrapper.skeleton.getRootBone();
            }
        }
    }

    /**
     * Fixed per-frame order: visibility stat, player lookup, pending state, formation events,
     * first-update setup, aim bone, off-screen check. Then exactly one movement mode runs,
     * followed by shadow, camera drift, recoil, scale, explosions, death blink, power-ups, hit
     * tint and the bonus text timer.
     */
    @Override
    public final void update() {
        checkSpecialEnemyVisible();
        updatePlayerReference();
        applyPendingState();
        BoneVfxController boneVfx = this.boneVfx;
        if (boneVfx != null) {
            boneVfx.updateEvents();
        }
        onFirstUpdate();
        // The aim bone is driven except for humans still in their jump/roll entry.
        if (aimBone != null && (!isHuman || !isEntryJumpOrRoll())) {
            updateAimBone();
        }
        // Enemies tied to a tutorial are exempt from off-screen removal.
        if (showTutorial == null) {
            checkOffScreen();
        }
        // Humans waiting on a carrier are drawn just behind it.
        if (isHuman && isEntryJumpOrRoll() && AnimationNames.isCarrier(parent.ID)) {
            drawOrder = parent.drawOrder - 1.0F;
            updateInCarrier();
        } else if (parent.ID == 111) {
            updateOnParachute();
        } else if (isEntryJumpOrRoll()) {
            updateEntryMove();
        } else {
            updateBehavior();
        }
        Slot slot = shadowSlot;
        if (slot != null) {
            // The shadow attachment is hidden while airborne and restored on ground.
            if (!isOnGround) {
                slot.setAttachment(null);
            } else {
                slot.setAttachment(shadowAttachment);
            }
        }
        moveWithCamera();
        updateRecoil();
        Bone scaleBone = this.scaleBone;
        if (scaleBone != null) {
            scaleBone.setScaleX(getScaleX());
            this.scaleBone.setScaleY(getScaleY());
        }
        ExplosionSpawner spawner = explosionSpawner;
        if (spawner != null) {
            spawner.update();
        }
        updateDeathBlink();
        updatePowerUpSpawn();
        updateHitTint();
        if (damageTextTimer.update(deltaTime)) {
            damageTextTimer.deactivate();
        }
        // During a cinematic, postUpdate runs from updateAfterCinematicTimeLineUpdate instead.
        if (!isCinematicPlaying) {
            postUpdate();
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        postUpdate();
    }

    /**
     * Keeps the scale bone in step with the entity scale before the cinematic timeline updates.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        Bone scaleBone = this.scaleBone;
        if (scaleBone != null) {
            scaleBone.setScaleX(getScaleX());
            this.scaleBone.setScaleY(getScaleY());
        }
    }

    /**
     * While hanging from a parent with ID 111, the top edge follows the parent's top.
     */
    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        GameEntity parent = this.parent;
        if (parent.ID == 111) {
            top = parent.top;
        }
    }

    /**
     * Expects slots named jetpack, jetpack2, jetMuzzle, jetMuzzle2 and Helmet in every human
     * skeleton reaching this point, since their indices are read directly.
     */
    public final void initJetpackSlots() {
        jetpackSlot = animation.platformObject.skeleton.findSlot("jetpack");
        jetpackSlot2 = animation.platformObject.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.platformObject.skeleton.findSlot("jetMuzzle");
        jetMuzzleSlot2 = animation.platformObject.skeleton.findSlot("jetMuzzle2");
        jetpackAttachment = animation.platformObject.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        jetpackAttachment2 = animation.platformObject.skeleton.getAttachment(jetpackSlot2.getData().getIndex(), "jetpack");
        jetMuzzleAttachment = animation.platformObject.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        jetMuzzleAttachment2 = animation.platformObject.skeleton.getAttachment(jetMuzzleSlot2.getData().getIndex(), "jetMuzzle");
        Slot slot = helmetSlot = animation.platformObject.skeleton.findSlot("Helmet");
        helmetAttachment = animation.platformObject.skeleton.getAttachment(slot.getData().getIndex(), "Helmet");
    }

    /**
     * Does not restart an attack already in progress; an attackStartAnim of 0 means the enemy has
     * no attack animation.
     */
    public final void playAttackStart() {
        if (!isInAttackAnim()) {
            int anim = attackStartAnim;
            if (anim != 0) {
                animation.setAnimation(anim, false, 1);
            }
        }
    }

    /**
     * Applies config values, then map overrides. The rangeAngle attribute is a half-angle: the
     * default string is half the current value, and the result is doubled, so "30" gives a
     * 60-degree cone. rangeShootAngle is a full angle, taken from the map, then the config, then
     * rangeAngle, and halved into the shoot limits.
     */
    public void initFromConfig(EnemyConfig config) {
        standloop = config.standLoop;
        attackloop = config.attackLoop;
        range = config.range;
        jumpSpeedX = config.jumpSpeed;
        jumpSpeedY = config.jumpHeight;
        loadSpawnSide(config);
        String halfAngle = "" + rangeAngle / 2.0F;
        rangeAngle = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeAngle", halfAngle)) * 2.0F;
        float centerOffset = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + config.rangeCenterOffset));
        String defaultShootAngle = (String) config.properties.getOrDefault("rangeShootAngle", String.valueOf(rangeAngle));
        float shootAngle = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeShootAngle", defaultShootAngle));
        float angle;
        shootRange = new ShootRange(range, (angle = rangeAngle) / 2.0F, -angle / 2.0F, this, centerOffset, shootAngle / 2.0F, -shootAngle / 2.0F);
        initScaleBone();
        initExplosions(config);
        if (isHuman) {
            mixAnim = AnimationNames.HumanEnemy.extraMix;
        }
        // Enemies whose names contain swimming get no animation mixes.
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setupAnimationMixes();
        }
        if (canPlayerRide) {
            launcherBone = animation.platformObject.skeleton.findBone("launcherExplosion");
        }
        // Default 0 means no time bonus except the minimums getTimeBonus applies for certain
        // sources.
        timeConversionMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        generateDebris();
    }

    public void generateDebris() {
        debrisSpawner = new DebrisSpawner();
    }

    /**
     * The bones named in the event's comma list are looked up on first use of that list.
     */
    public void spawnDebris(String boneList) {
        // Event text is used as the pool key, so the same list spawns from one pool.
        if (!debrisSpawner.pools.containsKey(boneList)) debrisSpawner.storeBones(boneList, animation);
        debrisSpawner.spawnDebris(boneList, animation);
    }

    /**
     * Starts the one-second reset and shows the attachment on the impact bone nearest the source.
     * The root bone, which findClosestBone returns for a null source, has no parent and is
     * skipped.
     */
    public final void showImpactSlot(GameEntity source) {
        if (slotImpactBones == null) {
            return;
        }
        impactResetTimer.activate();
        Bone bone = findClosestBone(source, slotImpactBones);
        if (bone.getParent() != null) {
            Slot slot = (Slot) impactSlotMap.get(bone.getData().getIndex());
            if (slot != null) {
                slot.setAttachment((Attachment) impactAttachmentMap.get(slot.getData().getIndex()));
            }
        }
    }

    /**
     * Unset death animation fields are 0, so they match only an animation id of 0.
     */
    public boolean isInDeathAnim() {
        int current = animation.animationId;
        return current == deathAnim1 || current == deathAnim2 || current == deathAnim3 || current == deathAnim4 || current == deathAnim5
                || current == deathAnim6 || current == deathAnim7 || current == deathAnim8 || current == deathAnim9
                || current == deathAnim10 || current == deathAnim11 || current == deathAnim12;
    }

    /**
     * Clears every impact slot's attachment.
     */
    public final void hideImpactSlots() {
        KeyValueMap slots = impactSlotMap;
        if (slots != null) {
            ObjectCursor cursor = slots.keyIterator();
            while (cursor.next()) {
                Integer key = (Integer) cursor.current();
                Slot slot = (Slot) impactSlotMap.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    public boolean isInShootAnim() {
        int current = animation.animationId;
        return current == shootAnim1 || current == shootAnim2 || current == shootAnim3;
    }

    /**
     * Consumes lostTarget: the first stand after losing the player goes through playStand(true),
     * the rest through playStand(false).
     */
    public final void returnToStand() {
        if (lostTarget) {
            lostTarget = false;
            playStand(true);
        } else {
            playStand(false);
        }
    }

    /**
     * A source counts as heavy only when its bullet's hitId is 5.
     */
    public final boolean isHeavyBullet(GameEntity source) {
        boolean heavy = false;
        if (source != null) {
            BaseBullet bullet = source.bullet;
            if (bullet != null && bullet.hitId == 5) {
                heavy = true;
            }
        }
        return heavy;
    }

    /**
     * true plays stand with loop flag off and count -1; false loops it standloop times.
     */
    public final void playStand(boolean once) {
        if (once) {
            animation.setAnimation(standAnim, false, -1);
        } else {
            animation.setAnimation(standAnim, true, standloop);
        }
    }

    /**
     * Runs last in onCollision, after onCollisionHook, on every path except the early charge
     * returns.
     */
    public abstract void onCollisionWith(AnimatedGameObject other);

    public abstract void paintEnemy(PolygonSpriteBatch batch, Vec3 camera);

    /**
     * Runs from update only when the enemy is not on a carrier, a parachute or an entry jump/roll.
     */
    public abstract void updateBehavior();

    /**
     * Cone-shaped area in front of the owner; mirrored around the vertical axis when the owner faces left.
     */
    public class ShootRange {
        public float radius;
        public float upperAngle;
        public float lowerAngle;
        /**
         * Edge vectors of the cone at full radius for facing right and, mirrored through 180 -
         * angle, for facing left; contains tests against these.
         */
        public Vec3 upperRight;
        public Vec3 lowerRight;
        public Vec3 upperLeft;
        public Vec3 lowerLeft;
        public EnemyBase owner;
        /**
         * Horizontal shift of the cone origin: behind the owner by this amount in the facing
         * direction.
         */
        public float centerOffset;
        /**
         * Limits used by clampAngle for aiming, separate from the detection edges.
         */
        public float shootUpperAngle;
        public float shootLowerAngle;
        public Vec3 shootUpperRight;
        public Vec3 shootLowerRight;
        public Vec3 shootUpperLeft;
        public Vec3 shootLowerLeft;

        /**
         * For radius 100 and ±45, upperRight is about (70.7, 70.7), lowerRight about (70.7,
         * -70.7), and the left edges point at 135 and 225 degrees.
         */
        public ShootRange(float radius, float upperAngle, float lowerAngle, EnemyBase owner) {
            this.radius = radius;
            this.upperAngle = upperAngle;
            this.lowerAngle = lowerAngle;
            this.upperRight = new Vec3(GeometryUtil.cos(upperAngle) * radius, GeometryUtil.sin(upperAngle) * radius);
            lowerRight = new Vec3(GeometryUtil.cos(lowerAngle) * radius, GeometryUtil.sin(lowerAngle) * radius);
            float mirroredUpper;
            upperLeft = new Vec3(GeometryUtil.cos(mirroredUpper = 180.0F - upperAngle) * radius, GeometryUtil.sin(mirroredUpper) * radius);
            float mirroredLower;
            lowerLeft = new Vec3(GeometryUtil.cos(mirroredLower = 180.0F - lowerAngle) * radius, radius * GeometryUtil.sin(mirroredLower));
            this.owner = owner;
        }

        // Sign of the 2D cross product of (ax, ay) and (bx, by).
        public final boolean isClockwise(float ax, float ay, float bx, float by) {
            return -ax * by + ay * bx >= 0.0F;
        }

        /**
         * Clamps an aim angle to the shoot limits on the side it points to; left-side angles are
         * mirrored with 180 - a, clamped and mirrored back. With limits 30 and -30 (330): 60 → 30,
         * 300 → 330, 120 → 150, 240 → 210, and 150 and 210 are unchanged.
         */
        public float clampAngle(float angle) {
            float normalized = GeometryUtil.normalizeAngle(angle);
            float upper = shootUpperAngle;
            float lower = GeometryUtil.normalizeAngle(shootLowerAngle);
            if (!(normalized <= 90.0F) && !(normalized >= 270.0F)) {
                float mirrored = GeometryUtil.normalizeAngle(180.0F - normalized);
                if (mirrored < 90.0F && mirrored > upper) {
                    return GeometryUtil.normalizeAngle(180.0F - upper);
                }
                if (mirrored > 270.0F && mirrored < lower) {
                    return GeometryUtil.normalizeAngle(180.0F - lower);
                }
            } else {
                if (normalized <= 90.0F && normalized > upper) {
                    return upper;
                }
                if (normalized >= 270.0F && normalized < lower) {
                    return lower;
                }
            }
            return GeometryUtil.normalizeAngle(angle);
        }

        /**
         * Compares squared lengths, so no square root is needed; points exactly at the radius
         * count as inside.
         */
        public final boolean isWithinRadius(float dx, float dy) {
            float radius = this.radius;
            return dx * dx + dy * dy <= radius * radius;
        }

        /**
         * False whenever the outer enemy may not shoot. Example, facing right with radius 100,
         * ±45, owner at (0,0) and no offset: the point (50,10) is within radius, clockwise of the
         * upper edge (2828) and not of the lower edge (-4242), so it is inside.
         */
        public boolean contains(float x, float y, boolean facingLeft) {
            // Consults the enclosing enemy, while positions come from owner; every ShootRange
            // built in this class passes this enclosing enemy as owner.
            boolean allowed = EnemyBase.this.isShootingAllowed();
            boolean inside = false;
            if (!allowed) {
                return false;
            }
            Vec3 position = owner.position;
            float ownerY = position.coordY;
            if (!facingLeft) {
                float dx = x - (position.coordX - centerOffset);
                float dy = y - ownerY;
                if (isWithinRadius(dx, dy)) {
                    Vec3 upperRight = this.upperRight;
                    if (isClockwise(upperRight.coordX, upperRight.coordY, dx, dy)) {
                        Vec3 lowerRight = this.lowerRight;
                        if (!isClockwise(lowerRight.coordX, lowerRight.coordY, dx, dy)) {
                            inside = true;
                        }
                    }
                }
                return inside;
            }
            // Facing left, the origin moves the other way and both edge tests are reversed to
            // match the mirrored edges.
            float dx = x - (position.coordX + centerOffset);
            float dy = y - ownerY;
            if (isWithinRadius(dx, dy)) {
                Vec3 upperLeft = this.upperLeft;
                if (!isClockwise(upperLeft.coordX, upperLeft.coordY, dx, dy)) {
                    Vec3 lowerLeft = this.lowerLeft;
                    if (isClockwise(lowerLeft.coordX, lowerLeft.coordY, dx, dy)) {
                        inside = true;
                    }
                }
            }
            return inside;
        }

        /**
         * Used by initFromConfig; the detection cone comes from the base constructor, and the
         * shoot limits and their edge vectors are built the same way.
         */
        public ShootRange(float radius, float upperAngle, float lowerAngle, EnemyBase owner, float centerOffset, float shootUpperAngle, float shootLowerAngle) {
            this(radius, upperAngle, lowerAngle, owner);
            this.centerOffset = centerOffset;
            this.shootUpperAngle = shootUpperAngle;
            this.shootLowerAngle = shootLowerAngle;
            shootUpperRight = new Vec3(GeometryUtil.cos(shootUpperAngle) * radius, GeometryUtil.sin(shootUpperAngle) * radius);
            shootLowerRight = new Vec3(GeometryUtil.cos(shootLowerAngle) * radius, GeometryUtil.sin(shootLowerAngle) * radius);
            float mirroredUpper;
            shootUpperLeft = new Vec3(GeometryUtil.cos(mirroredUpper = 180.0F - shootUpperAngle) * radius, GeometryUtil.sin(mirroredUpper) * radius);
            float mirroredLower;
            shootLowerLeft = new Vec3(GeometryUtil.cos(mirroredLower = 180.0F - shootLowerAngle) * radius, radius * GeometryUtil.sin(mirroredLower));
        }
    }
}
