/*
 * An enemy whose body, motion and death are driven by a Spine skeleton, configured by per-instance
 * map attributes that override a shared CSV config. The constructor builds the skeleton and
 * collider, reads every setting through applyConfig, sets scale, bounds and parallax in
 * initFromEntity, and adds optional target bones, trails and an off-screen warning indicator. Each
 * frame updateBehavior moves and aims the enemy, then updateAnimationState pushes scale, flip and
 * transforms into the skeleton; paint applies parallax and draws. On death a random die animation
 * plays, and onAnimationStateComplete either removes the enemy or switches it to a looping death
 * pose. One ray texture is shared by all instances through a user count.
 */
package enemy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TimedDamageZone;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import animation.entity.SkeletonAsset;

import app.camera.CameraManager;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;

import app.debug.DebugManager;
import app.debug.GameLog;

import app.game.EnemyEntity;

import app.screens3.GameplayScreen;

import collision.SkeletonCollider;

import game.collision.CollisionGrid;
import game.collision.TrailData;
import game.collision.TrailEffect;

public class EnemyCustomAnim extends EnemyBase {
    /**
     * Shared by every instance and loaded once by loadConfig; getConfigString and getConfigFloat
     * fall back to its properties when an attribute is missing from the map entry.
     */
    public static EnemyConfig config;
    /**
     * Created by the first constructor that finds it null, and disposed in _deallocateClass when
     * rayTextureUsers drops to zero.
     */
    public static Bitmap rayTexture;
    private static int rayTextureUsers;

    /**
     * Set while _deallocateClass runs, so a nested call during the superclass deallocation returns
     * at once instead of releasing resources twice.
     */
    public boolean deallocating = false;
    public boolean isBoss, isSolidBody, configured;
    public boolean targetBonesInitialized = false;
    /**
     * leftBound to bottomBound are the spawn-time box from map position and scale, set once in
     * initFromEntity; left/right/top/bottom start equal to them but are widened for depth and
     * later rebuilt by updateObjectBounds.
     */
    public float leftBound;
    public float rightBound;
    public float topBound;
    public float bottomBound;
    public boolean enteredScreen; // only removed once the enemy has entered the screen
    public boolean bounced;
    public float animWidth, animHeight;

    /**
     * Runs for 0.5 seconds after construction; enteredScreen cannot be set until it has stopped,
     * so an enemy briefly inside the paint rect at spawn is not yet counted as on screen.
     */
    public FrameTimer activationTimer;

    /**
     * Applied each frame to the bone named "targetBone" only when it is non-zero and
     * rotateTargetBone is false.
     */
    public float fixedTargetBoneRotation;
    public boolean moveInScreen;
    /**
     * The four limits are fractions of the camera rect's width or height, read by
     * clampToMoveLimits; they are only loaded when moveInScreen is set.
     */
    public float moveRightLimit;
    public float moveLeftLimit;
    public float moveTopLimit;
    public float moveBottomLimit;

    /**
     * True only when the configured velocity is non-zero and dashPlayer is off; it selects
     * moveWithVelocity in updateBehavior.
     */
    public boolean hasVelocity;

    /**
     * Holds VelocityKeyframe entries only when the velocityX setting contains commas; otherwise it
     * stays null and keyframeTimer is never created.
     */
    public ObjectList velocityKeyframes;
    public FrameTimer keyframeTimer;
    public int keyframeIndex;

    /**
     * The velocity that moveWithVelocity eases towards; it starts as a copy of the configured
     * velocity and is changed by keyframes and by bounces.
     */
    public Vec3 patrolVelocity;
    /**
     * Largest change per frame that moveTowards may make to each velocity component.
     */
    public float velocityLerp;
    public boolean targetPlayer;
    public boolean dashPlayer;
    /**
     * Set once, on the first paint of a dashPlayer enemy, after its velocity is pointed at the
     * player; from then updateBehavior moves it along that direction.
     */
    public boolean launched;
    public boolean isSniper;
    public boolean rotateWithParentBone; // inverse of the 'dontRotateWithParentBone' attribute
    public Bone fireBone;
    public boolean ignoreEnemyBullet;
    public boolean ignoreBullets;
    public boolean hurtEnemyAndPlayer;
    public float explosiveDamage;
    public boolean ignoreParentBoneScale;
    public boolean removeBulletSpawnerOnDie;
    public boolean ignoreParentDamage;
    /**
     * Parsed as an integer loop count for the indicator animation; null means the indicator loops
     * forever.
     */
    public String warningLoopCount;
    public Vec3 screenPosition; // temp variable for storing screen position
    /**
     * Equal to -z/1000 when the depth magnitude is above 20, otherwise 0; paint uses it to shift
     * the skeleton towards the camera centre.
     */
    public float parallaxFactor;
    /**
     * Starts as the sign of the map x scale; -1 flips the skeleton horizontally and adds 180
     * degrees when aiming at the player.
     */
    public int facing;
    public boolean lockX;
    public boolean lockY;

    public boolean shakeOnHurtBig, shakeOnHurt;
    public boolean critDmgOnly;
    public int[] dieAnimations; // array of possible death animation id
    public int[] fireEffectIds;
    public FrameTimer fireTimer;
    public VfxData dieVfxType;
    public boolean hasDeathAnimation;
    public String enemyToTint;
    /**
     * Resolved in onCreatedAllObjects from the comma-separated enemyToTint names; onHit forwards
     * every hit to each of them.
     */
    public EnemyBase[] linkedEnemies;
    public boolean resetRotationOnDie;
    public boolean flipIndicator;
    public boolean showWarningIndicator; // shows a warning icon while off screen
    public SpineSkeleton missileIndicator;
    /**
     * nextAnimEvents and nextAnimIds are parallel: when the animation with id nextAnimIds[i]
     * completes, the spec nextAnimEvents[i] is played.
     */
    public String[] nextAnimEvents;
    public int[] nextAnimIds;
    /**
     * The raw hideCondition attribute split on '|'.
     */
    public String[] hideConditions;
    public boolean killAllEnemiesOnDie;
    /**
     * Distance within which killAllEnemiesOnDie hits other non-boss enemies of this class when
     * this one dies.
     */
    public float enemyDestroyRadius;
    public BulletSpawner bulletSpawner;
    public float vfxBoundsMultiplier;
    public boolean rotateTargetBone;

    /**
     * The four target-bone arrays are parallel, one entry per skeleton bone whose name contains
     * "targetBone"; they stay null when no such bone exists.
     */
    public Bone[] targetBones;
    public float[] targetBoneCurrentAngles;
    public float[] targetBoneAngles;
    public float[] targetBoneLerps;

    public boolean trailActive;
    public String trailEffectName;
    public int trailWidth;
    public int trailHeight;
    /**
     * The trail objects exist only when setupTrail got exactly two bone names and an effect other
     * than "fireTrail".
     */
    public TrailEffect leftTrail;
    public TrailEffect rightTrail;
    public TrailData leftTrailTarget;
    public TrailData rightTrailTarget;

    public SkeletonAsset platform;


    /**
     * True only for bullets marked sticky; showHitEffect uses it to skip hit shakes from other
     * sources on crit-only enemies.
     */
    private boolean isPlayerBullet(GameEntity source) {
        return (source != null && source.bullet != null && source.bullet.isSticky);
    }

    /**
     * Idempotent: the CSV is parsed by the first call and later calls return at once.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }


    /**
     * Order matters: the skeleton must exist before the collider and before applyConfig, since
     * setupTrail looks up bones, and applyConfig must set velocity before patrolVelocity copies
     * it.
     */
    public EnemyCustomAnim(SkeletonAsset platform, EntityMapInfo entityMapInfo) {
        super(432,  entityMapInfo);
        loadConfig();
        AnimationIds.ensureLoaded();

        // A non-null screenPosition also marks this instance as counted in rayTextureUsers, which
        // _deallocateClass relies on.
        this.screenPosition = new Vec3(position);

        initAnimation(platform);

        targetBoneChaserBullet = animation.platformObject.skeleton.findBone("boundingbox");
        collision = new SkeletonCollider(animation.platformObject.skeleton);
        applyConfig(entityMapInfo.attributes);

        // Enemies whose skeleton has a dieLoop animation stay on screen in that pose after their
        // die animation instead of being removed.
        this.hasDeathAnimation = SpineSkeleton.findAnimation(animation.platformObject.skeleton.getData(), AnimationNames.Special.dieLoop) != null;

        // hurtEnemyAndPlayer must be read by applyConfig before this choice of collision layer.
        if (this.hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }

        // Sets scale from the absolute map scale, so horizontal mirroring comes only from facing
        // and the skeleton flip.
        initFromEntity(platform, entityMapInfo);

        // Integer.parseInt throws if the configured loop count is not a whole number.
        if (showWarningIndicator) {
            missileIndicator = new SpineSkeleton(null, AnimationIds.directionSkeleton);
            if (warningLoopCount == null) missileIndicator.setAnimationByNameLooped("missileIndicator", true);
            else missileIndicator.setAnimationByName("missileIndicator", Integer.parseInt(warningLoopCount));
        }

        // Poses the skeleton and places the collider once so bounds checks are valid before the
        // first update.
        animation.updateTransform();
        collision.updatePosition();

        String condition = entityMapInfo.attributes.get("hideCondition");
        if (condition != null) {
            hideConditions = GeometryUtil.split(condition, "\\|");
        }

        if (entityMapInfo.attributes.containsKey("mixing")) {
            applyMixing(entityMapInfo.attributes.get("mixing"));
        }

        // Runs after applyMixing and the indicator setup, so anything it sets from the shared
        // config sees a fully built skeleton.
        initFromConfig(config);

        configured = true;
        // A map x scale of -2 gives facing -1 while the skeleton itself gets scale 2.
        this.facing = GeometryUtil.sign(entityMapInfo.scale[0]);

        this.patrolVelocity = new Vec3();
        // Copying keeps the starting velocity as the eased-towards target until a keyframe or
        // bounce replaces it.
        this.patrolVelocity.copyFrom(this.velocity);

        if (this.rotateTargetBone) {
            initTargetBones();
        }
        this.activationTimer = new FrameTimer(0.5f);
        this.activationTimer.start();
        // Loaded lazily by the first instance; its wrap mode is set once here, not on each use.
        if (EnemyCustomAnim.rayTexture == null) {
            EnemyCustomAnim.rayTexture = new Bitmap("Images/lasers/anticipations/ray.png");
            EnemyCustomAnim.rayTexture.setTextureWrap(1, 0);
        }
        // Every instance counts, even non-snipers, so the texture lives until the last of them is
        // deallocated.
        EnemyCustomAnim.rayTextureUsers++;
        // An indicator for an enemy moving with negative y velocity gets its top clamp lowered
        // below the camera centre in paintWarningIndicator.
        if (this.velocity.coordY < 0 && this.showWarningIndicator) {
            this.flipIndicator = true;
        }
    }

    /**
     * Expects "boneA-boneB,effect,width,height"; for example "wingL-wingR,smoke,20,40" creates two
     * trails bound to those bones. A null string leaves trails off; fewer than four parts throws.
     */
    private void setupTrail(String trailString) {
        if (trailString == null) return;
        AnimationIds.loadTrail();
        this.trailActive = true;
        String[] split = trailString.split(",");
        String[] bones = split[0].split("-");

        trailEffectName = split[1];

        trailWidth = Integer.parseInt(split[2]);
        trailHeight = Integer.parseInt(split[3]);
        // For "fireTrail" only the flag and sizes are kept; no TrailEffect objects are created.
        if (trailEffectName.equals("fireTrail")) return;
        // With any bone count other than two, no trails are created even though trailActive is
        // set.
        if (bones.length == 2) {
            leftTrail = new TrailEffect();
            rightTrail = new TrailEffect();
            leftTrailTarget = new TrailData(trailEffectName, this, 3, 0, animation.platformObject.skeleton.findBone(bones[0]), 6, 150);
            rightTrailTarget = new TrailData(trailEffectName, this, 3, 0,  animation.platformObject.skeleton.findBone(bones[1]), 6, 150);
            leftTrail.setup(leftTrailTarget, this);
            rightTrail.setup(rightTrailTarget, this);
        }
    }

    /**
     * Removal waits until the enemy has first entered the screen and then left objectRemoveRect,
     * so enemies spawned far off screen are not removed before they arrive.
     */
    private void checkOffScreenRemoval() {
        if (activationTimer.tick()) {
            activationTimer.stop();
        }
        // Calls the superclass check directly, so the warning-indicator override, which reports
        // the enemy as inside, cannot mark it as entered.
        if (!this.enteredScreen && super.areObjectBoundsInsideRect(LevelManager.paintRect) && !activationTimer.isRunning()) {
            this.enteredScreen = true;
        }
        if (this.enteredScreen && !GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect)) {
            // A child is removed only when its parent is also outside the removal rect, so parts
            // of a large parent stay alive while the parent is visible.
            if (this.parent != null) {
                if (!GeometryUtil.isInsideRect(this.parent, LevelManager.objectRemoveRect)) {
                    // Clearing trailActive stops paintTrail from drawing the trails of a removed
                    // enemy.
                    this.trailActive = false;
                    this.setRemove(true);
                }
            } else {
                this.trailActive = false;
                this.setRemove(true);
            }
        }
    }

    @Override
    public void onCollisionWith(AnimatedGameObject object) {
        // Passes event 10 to any enemy it touches, with itself as the source.
        if (object.isEnemy) {
            object.onExternalEvent(10, this);
        }
    }

    @Override
    public void paintEnemy(PolygonSpriteBatch batch, Vec3 cameraOffset) {

    }

    // filters out damage from the parent and from ignored bullet types
    @Override
    public void applyDamage(GameEntity source, float damage) {
        // Immune enemies ignore all damage. For bullets the checks run in order: parent damage,
        // crit-only rejection with event 12 sent back to the bullet, type 2 under
        // ignoreEnemyBullet, then type 1 under ignoreBullets.
        if (!this.isImmune) {
            if (this.ignoreParentDamage && source != null && this.parent != null && source.UID == this.parent.UID) return;
            // Non-bullet sources and bullets with no bullet data skip every bullet filter below
            // and are always applied.
            if (source == null || !source.isBullet || source.bullet == null) {
                super.applyDamage(source, damage);
                return;
            }
            if (critDmgOnly && !source.bullet.isSticky) {
                source.onExternalEvent(12, this);
                return;
            }

            if (ignoreEnemyBullet && source.bullet.type == 2) return;
            if (ignoreBullets) {
                if (source.bullet.type == 1) return;
            }
            super.applyDamage(source, damage);
        }
    }

    @Override
    public void updateBehavior() {

        // Path following runs before movement so the branches below start from this frame's path
        // position.
        if (this.pathWay != null) followPath();
        // Aims using the bones' world transforms from the previous frame, because
        // updateAnimationState only reposes the skeleton at the end of this method.
        if (this.targetBones != null) updateAimBone();
        checkOffScreenRemoval();


        if (fireTimer != null && fireTimer.tick()) spawnFireEffect();

        // A bone-bound enemy copies its position from the bone each frame, which takes precedence
        // over bouncing and velocity movement.
        if (this.parentBone != null) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!this.ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else if (moveInScreen) {
            moveAndBounce();
        } else if (hasVelocity) {
            moveWithVelocity();
        }

        // Aiming at the player replaces any travel-direction rotation; a flipped skeleton gets 180
        // degrees added so it still points at the player.
        if (this.targetPlayer) {
            rotation = EnemyPhysics.getBoneDistance(this, aimBone);
            if (this.facing == -1) rotation += 180;
        } else if ((this.velocity.coordX != 0 || this.velocity.coordY != 0) && !moveInScreen) {
            if (dashPlayer) {
                if (this.launched) {
                    // The dash direction is a unit vector set in paint and is not scaled by
                    // deltaTime, so the enemy moves movementSpeed units per frame, or 10 when the
                    // speed is 0.
                    position.coordX += velocity.coordX * (this.movementSpeed == 0 ? 10 : this.movementSpeed);
                    position.coordY += velocity.coordY * (this.movementSpeed == 0 ? 10 : this.movementSpeed);
                }
            } else {
                // atan2 gives radians, -57.295776 converts to degrees with the y axis flipped, and
                // -90 aligns the sprite's up axis with travel; velocity (1, 0) gives -90. Rotation
                // then eases 15% of the way per frame.
                float targetRotation = MathUtils.atan2(velocity.coordY, velocity.coordX) * -57.295776F - 90.0F;
                rotation = GeometryUtil.normalizeAngle(GeometryUtil.lerpAngle(rotation, targetRotation, 0.15f));
            }
        }
        if (this.FollowPlayerX) {
            // FollowPlayerXLerp is the fraction of the x gap to the player closed each frame; y is
            // left unchanged.
            this.setPosition(new float[]{MathUtils.lerp(this.position.coordX, GameplayScreen.gameWorld.getPlayer().position.coordX, this.FollowPlayerXLerp), this.position.coordY});
        }
        // Must come after all position, rotation and scale changes so the skeleton and collider
        // reflect this frame.
        updateAnimationState();

        // Immune or bullet-ignoring enemies are excluded from targeting.
        this.targetable = !isImmune && !ignoreBullets;

        try {
            // findBone returns null when no "targetBone" exists; the resulting exception is caught
            // and printed.
            if (this.fixedTargetBoneRotation != 0 && !this.rotateTargetBone) {
                this.animation.platformObject.skeleton.findBone("targetBone").setRotation(this.fixedTargetBoneRotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
        if (!hide) {
            // The dash is aimed on the first paint, not in the update; rotation 0 gives velocity
            // (1, 0) and rotation 90 gives (0, -1).
            if (dashPlayer && !launched) {
                rotation = EnemyPhysics.getBoneDistance(this, aimBone);
                if (this.facing == -1) rotation += 180;
                velocity.coordX = GeometryUtil.cos(rotation);
                velocity.coordY = -GeometryUtil.sin(rotation);
                launched = true;
            }
            // The ray starts at the first target bone, is as long as the distance to the player,
            // and is rotated by the angle between this enemy and the player.
            if (isSniper && EnemyCustomAnim.rayTexture != null && !hide && this.targetBones != null && this.targetBones[0] != null) {
                Bitmap.drawBitmapOffset(polyBatch, EnemyCustomAnim.rayTexture, this.targetBones[0].getWorldX(), this.targetBones[0].getWorldY() - EnemyCustomAnim.rayTexture.getHeight() / 2, -1, -1, (int) GeometryUtil.distance(this.position, GameplayScreen.gameWorld.getPlayer().position), 25, 0, EnemyCustomAnim.rayTexture.getHeight() / 2, (float) GeometryUtil.angleBetween(this.position, GameplayScreen.gameWorld.getPlayer().position), 1, 1, cameraOffset);
            }
            ++LevelManager.removedCount;
            LevelManager.timeAccumulator += currentHP;
            screenPosition.coordX = position.coordX;
            screenPosition.coordY = position.coordY;
            // The skeleton is drawn shifted towards the camera centre by parallaxFactor while
            // position stays unchanged; with factor 0.5, centre x 1000 and enemy x 800, dx is 100
            // and it is drawn at 900. lockX or lockY removes the shift on that axis.
            float dx = (CameraManager.getCenterX() - this.screenPosition.coordX) * (lockX ? 0.0f : this.parallaxFactor);
            float dy = (CameraManager.getCenterY() - this.screenPosition.coordY) * (lockY ? 0.0f : this.parallaxFactor);
            this.animation.platformObject.skeleton.setX(this.screenPosition.coordX + dx);
            this.animation.platformObject.skeleton.setY(this.screenPosition.coordY + dy);
            // Draws either the enemy itself or, while off screen, its warning indicator.
            paintWarningIndicator(polyBatch, cameraOffset);
            drawBounds(polyBatch, cameraOffset);
            if (this.pathWay != null) {
                this.pathWay.drawEdges(polyBatch, cameraOffset);
            }
        }
        // Trail enemies are registered with the collision grid on every paint, even while hidden.
        if (leftTrail != null || rightTrail != null) {
            CollisionGrid.getInstance().addTrailObject(this);
        }
        if (DebugManager.topLevelDebug && killAllEnemiesOnDie) {
            Bitmap.drawCircle(polyBatch, new Vector2(position.coordX, position.coordY), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
        }
        if (DebugManager.showEntityProperties) {
            entityProperiesDebug.add("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polyBatch, Vec3 pCameraOffset) {
        // Trails are drawn only while trailActive, which every removal and death path clears.
        if (this.trailActive) {
            if (leftTrail != null) leftTrail.draw(polyBatch, pCameraOffset);
            if (rightTrail != null) rightTrail.draw(polyBatch, pCameraOffset);
        }
    }

    /**
     * When the hit flash ends, the tint returns to the map entity's colour or to white, and the
     * hit cooldown starts.
     */
    @Override
    public void updateHitTint() {
        if (hitCooldownTimer.update(deltaTime)) {
            hitCooldownTimer.stop();
        }
        updateImpactReset();

        if (flashTimer.update(deltaTime)) {
            flashTimer.stop();
            if (entityMapInfo != null && entityMapInfo.tintColor != null) {
                tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1],
                        entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
            } else {
                tintColor.set(1, 1, 1, 1);
            }
            hitCooldownTimer.start();
        }
    }


    /**
     * Entries are separated by '|' as "from,to,seconds" or "all,seconds";
     * "idle,attack,0.2|all,0.1" first sets one pair, then overwrites every pair with 0.1 and
     * ignores any later entries. Malformed entries are logged and skipped.
     */
    public final void applyMixing(String mixing) {
        String[] mixes = mixing.split("\\|");
        for (int i = 0; i < mixes.length; i++) {
            String[] values = mixes[i].split(",");
            if (values.length == 3) {
                animation.platformObject.mixAnimationsByName(values[0], values[1], Float.parseFloat(values[2]));
            } else if (values.length == 2 && values[0].equals("all")) {
                setAllMixDuration(values[1]);
                return;
            } else {
                GameLog.logError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * Covers every ordered pair, each animation with itself included, so n animations make n * n
     * mix entries.
     */
    public final void setAllMixDuration(String duration) {
        float duration1 = Float.parseFloat(duration);
        Animation targetAnimation, sourceAnimation;

        // sets the same mix duration between every pair of animations
        Array<Animation> animations = animation.platformObject.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            targetAnimation = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                sourceAnimation = animations.get(j);
                animation.platformObject.mixAnimations(targetAnimation, sourceAnimation, duration1);
            }
        }
    }


    @Override
    public void resetEntity() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onHit(GameEntity entity) {
        // Each linked enemy receives the same hit as this one, which lets one enemy react to hits
        // on another.
        super.onHit(entity);
        if (linkedEnemies != null) {
            for (int i = 0; i < linkedEnemies.length; i++) {
                linkedEnemies[i].onHit(entity);
            }
        }
    }

    @Override
    public void showHitEffect(GameEntity source) {
        // A crit-only enemy shows no hit shake for anything but sticky bullets, matching
        // applyDamage, which rejects the rest.
        if (critDmgOnly && !isPlayerBullet(source)) return;
        if (this.shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig) {
                this.playShake(source, AnimationNames.shakeAnim);
            } else {
                this.playHitShake(source);
            }
        }
    }


    /**
     * Any exception while building the skeleton is only printed, leaving animation unset.
     */
    public void initAnimation(SkeletonAsset platform) {
        this.platform = platform;
        try {
            animation = new BoneBoundEntity(this, new SpineSkeleton(this, platform));
            animation.platformObject.skeletonPath = platform.skeletonPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bounds use the absolute scale around the map position; x 500, width 200 and scale -1.5 give
     * left 350 and right 650.
     */
    public final void initFromEntity(SkeletonAsset platform, EntityMapInfo entityMapInfo) {
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        this.lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        this.lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        setStartAnimation(platform, entityMapInfo);
        Array slots = animation.platformObject.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // One additive slot is enough to mark the whole enemy as additive.
            if (((Slot) slots.get(i)).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
        left = leftBound = entityMapInfo.position[0] - animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        right = rightBound = entityMapInfo.position[0] + animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        top = topBound = entityMapInfo.position[1] - animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        bottom = bottomBound = entityMapInfo.position[1] + animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        // moveWithPlayer replaces the map depth before both the bound widening and the parallax
        // factor below use it.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.coordZ = entityMapInfo.position[2];
        }
        // widen the bounds of entities placed at a depth
        if (Math.abs(entityMapInfo.position[2]) <= 1000.0f) {
            // The widening factor is |z| / (1000 - |z|), so z 500 gives 1 and adds half of 2.2
            // screen widths plus the scaled width on each side; z 0 adds nothing, and the factor
            // grows without bound as |z| nears 1000.
            float extraLeft = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2.0f;
            left -= extraLeft;
            float extraRight = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenWidth * 2.2f + animation.getWidth() * getScaleX()) / 2.0f;
            right += extraRight;
            float extraTop = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY()) / 2.0f;
            top -= extraTop;
            float extraBottom = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.2f + animation.getHeight() * getScaleY()) / 2.0f;
            bottom += extraBottom;
        }
        // z 200 gives -0.2 and z -500 gives 0.5; depths of 20 or less give no parallax.
        if (Math.abs(entityMapInfo.position[2]) > 20.0f) {
            parallaxFactor = -entityMapInfo.position[2] / 1000.0f;
        } else {
            parallaxFactor = 0.0f;
        }
    }

    /**
     * Animation names containing "plane" play once and all others loop forever; when both the
     * named and the default animation are rejected, no start animation is set.
     */
    public void setStartAnimation(SkeletonAsset platform, EntityMapInfo entityMapInfo) {
        String animName = entityMapInfo.attributes.getOrDefault("animToSet", "default");
        int loopCount;
        if (animName.contains("plane")) {
            loopCount = 1;
        } else {
            loopCount = -1;
        }
        // falls back to the default animation when the name is unknown
        try {
            animation.setAnimation(PlatformService2.hashString(animName), false, loopCount);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService2.hashString("default"), false, loopCount);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Runs after every level object exists, so the named enemies and bullet spawner can be looked
     * up; the config value "null" means no spawner.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String tintTargets = enemyToTint;
        if (tintTargets != null) {
            String[] names = tintTargets.split(",");
            linkedEnemies = new EnemyBase[names.length];
            for (int i = 0; i < names.length; i++) {
                GameEntity linked = (GameEntity) LevelManager.namedEntities.get(names[i]);
                linkedEnemies[i] = (EnemyBase) linked;
            }
        }
        String spawnerName = getConfigString("dieBulletSpawnerToActivate");
        if (!spawnerName.equals("null")) {
            bulletSpawner = (BulletSpawner) LevelManager.namedEntities.get(spawnerName);
        }
    }

    /**
     * Order matters: nearby enemies are destroyed and the spawner is fired before this enemy's own
     * death handling, whichever branch removes it.
     */
    @Override
    public void onKilled(GameEntity source, float damage) {

        if(this.killAllEnemiesOnDie) {
            // Only visible objects are checked, and each non-boss EnemyCustomAnim within
            // enemyDestroyRadius takes 999 damage with this enemy as the source.
            ObjectList list = LevelManager.getInstance().collectVisibleObjects();
            for (int i = 0; i < list.size(); i++) {

                AnimatedGameObject object = (AnimatedGameObject) list.get(i);


                if(object instanceof EnemyCustomAnim) {

                    EnemyCustomAnim enemy  = (EnemyCustomAnim) object;
                    if (!enemy.isBoss && GeometryUtil.distance(position, enemy.position) <= enemyDestroyRadius) {
                        enemy.applyDamage(this, 999);
                    }
                }
            }

        }

        if(this.bulletSpawner != null){
            // The spawner is moved to the death position, then triggered with this enemy's name as
            // the event.
            this.bulletSpawner.position.set(position);
            this.bulletSpawner.onEventFired(name);
        }

        // A boss death stops its music and all sounds and takes it out of collisions while its die
        // animation plays.
        if (this.isBoss) {
            MusicManager.suspendTrack();
            SoundManager.stopAll();
            this.collision.setLayer("ignoreCollisions");
        }
        this.trailActive = false;

        // Enemies dying outside the paint rect are removed at once with no die animation, coins or
        // power-up.
        if (!GeometryUtil.isInsideRect(this, LevelManager.paintRect)) {
            this.trailActive = false;
            this.setRemove(true);
        } else if (this.dieAnimations != null) {
            if (resetRotationOnDie) rotation = 0;
            // Picks one of the configured die animations at random and plays it once;
            // onAnimationStateComplete handles what follows.
            int anim = this.dieAnimations[PlatformService2.randomIntBelow(this.dieAnimations.length)];
            animation.setAnimation(anim, false, 1);

            spawnDeathEffects();
            healthBar = null;
            if (canGivePowerUp) givePowerUp();
            // Only child bullet spawners are stopped and removed here, when
            // removeBulletSpawnerOnDie is set.
            if (childrenList != null && removeBulletSpawnerOnDie) {
                ObjectCursor it = childrenList.iterator();
                while (it.next()) {
                    GameEntity child = (GameEntity) it.current();
                    if (child.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) child;
                        spawner.deactivate();
                        this.trailActive = false;
                        spawner.setRemove(true);
                    }
                }
            }
        } else {
            this.trailActive = false;
            this.setRemove(true);
        }


    }

    /**
     * Drops a count of coins from randomIntInRange(1, 2), each offset from randomIntInRange(-100,
     * 100) on both axes and drawn 5 layers above the enemy.
     */
    public final void spawnDeathEffects() {
        int i = PlatformService2.randomIntInRange(1, 2);
        float x, y;
        GameEntity vfx;
        for (int j = 0; j < i; j++) {

            x = PlatformService2.randomIntInRange(-100, 100);
            y = PlatformService2.randomIntInRange(-100, 100);
            vfx = Coin.create(position.coordX + x, position.coordY + y);
            if(vfx != null){
                vfx.drawOrder = drawOrder + 5;
            }
        }
    }

    /**
     * Picks one configured effect id at random and spawns it on fireBone; fireEffectIds must hold
     * at least one id.
     */
    public final void spawnFireEffect() {
        int[] effectIds = this.fireEffectIds;
        VFX.createVFX(effectIds[PlatformService2.randomIntBelow(effectIds.length)], fireBone, false, 1, this);
    }


    @Override
    public void updateAimBone() {
        //aim towards player (e.g a turret)
        for (int i = 0; i < targetBones.length; i++) {
            // Desired angle comes from EnemyPhysics; the current world rotation is negated to
            // match that angle's sign convention.
            targetBoneAngles[i] = EnemyPhysics.getBoneDistance(this.enemy, targetBones[i]);
            targetBoneCurrentAngles[i] = GeometryUtil.normalizeAngle(-targetBones[i].getWorldRotationX());
            // Only the eased step is applied to the local rotation; with current 0, target 90 and
            // lerp 0.1 the step is about 9 degrees, negated when the skeleton is flipped.
            float delta = GeometryUtil.normalizeAngle(GeometryUtil.lerpAngle(targetBoneCurrentAngles[i], targetBoneAngles[i], targetBoneLerps[i]) - targetBoneCurrentAngles[i]) * (this.animation.platformObject.skeleton.getFlipX() ? -1 : 1);
            targetBones[i].setRotation(targetBones[i].getRotation() + delta);
        }
    }

    /**
     * rotateTargetBoneLerp is either one number for all bones, as "0.1", or per-bone pairs such as
     * "targetBoneA-0.2,targetBoneB-0.05"; a single number anywhere stops parsing and wins. -999
     * marks that no common value was given.
     */
    public final void initTargetBones() {
        ObjectList boneList = new ObjectList();
        for (Bone bone : this.animation.platformObject.skeleton.getBones()) {
            // Matching is by substring, so names such as "targetBone2" are included.
            if (bone.getData().getName().contains("targetBone")) {
                boneList.add(bone);
            }
        }
        // With no matching bones the arrays stay null, so updateBehavior never calls
        // updateAimBone.
        if (boneList.size() < 1) return;
        String boneLerp = getConfigString("rotateTargetBoneLerp");
        KeyValueMap lerpMap = new KeyValueMap();
        String[] lerpInfoBoneNames = boneLerp.split(",");
        float commonLerp = -999;
        for (int j = 0; j < lerpInfoBoneNames.length; j++) {
            String[] values = lerpInfoBoneNames[j].split("-");
            if (values.length == 1) {
                commonLerp = Float.parseFloat(values[0]);
                break;
            }
            lerpMap.put(values[0], (Float.parseFloat(values[1])));
        }
        this.targetBones = new Bone[boneList.size()];
        this.targetBoneCurrentAngles = new float[targetBones.length];
        this.targetBoneAngles = new float[targetBones.length];
        this.targetBoneLerps = new float[targetBones.length];
        for (int i = 0; i < targetBones.length; i++) {
            targetBones[i] = (Bone) boneList.get(i);
            final Bone targetBone = this.targetBones[i];
            String name = targetBone.getData().getName();
            if (commonLerp == -999) {
                // Per-bone mode needs an entry for every matched bone name.
                targetBoneLerps[i] = (Float) lerpMap.get(name);
            } else
                targetBoneLerps[i] = commonLerp;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect cameraRect) {
        // While the indicator is active the enemy always counts as inside the paint rect, so it
        // keeps being painted and its indicator drawn while off screen.
        if (showWarningIndicator && cameraRect.index == LevelManager.paintRect.index)
            return true;
        return super.areObjectBoundsInsideRect(cameraRect);
    }

    @Override
    public void vfxCreated(ParticleVFX vfx) {
        if (vfx != null) {
            // Every effect created for this enemy is scaled by vfxBoundsMultiplier.
            vfx.scale = this.vfxBoundsMultiplier;
        }
    }


    public final void paintWarningIndicator(PolygonSpriteBatch batch, Vec3 pCameraOffset) {
        // Once the enemy is inside the paint rect the indicator is turned off for good, so the
        // override above stops applying and normal painting takes over.
        if (!showWarningIndicator || super.areObjectBoundsInsideRect(LevelManager.paintRect)) {
            showWarningIndicator = false;
            EnemyPhysics.paintEnemy(this, batch, pCameraOffset);
        } else {
            float enemyX = position.coordX;
            float enemyY = position.coordY;
            // The indicator is clamped to the camera rect inset by 10% on each side; a camera left
            // 0 and width 1000 keep x within 100 to 900.
            float minX = CameraManager.getRectLeft() + CameraManager.getRectWidth() * 0.1f;
            float maxX = CameraManager.getRectRight() - CameraManager.getRectWidth() * 0.1f;
            float minY = CameraManager.getRectY() + CameraManager.getRectHeight() * 0.1f;
            // A flipped indicator's top limit moves to 20% of the rect height below the camera
            // centre.
            if (flipIndicator) minY = CameraManager.getCenterY() + CameraManager.getRectHeight() * 0.2f;
            float maxY = CameraManager.getRectBottom() - CameraManager.getRectHeight() * 0.1f;
            float clampedX = GeometryUtil.clamp(minX, maxX, enemyX);
            float clampedY = GeometryUtil.clamp(minY, maxY, enemyY);
            missileIndicator.skeleton.setPosition(clampedX, clampedY);
            SpineSkeleton.drawSkeletonAt(batch, missileIndicator.skeleton, pCameraOffset);
        }
    }

    /**
     * A map attribute wins over the shared config; when neither gives a number, Float.parseFloat
     * throws.
     */
    private float getConfigFloat(String configString) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(configString, (String) config.properties.get(configString)));
    }

    private String getConfigString(String configString) {
        return entityMapInfo.attributes.getOrDefault(configString, (String) config.properties.get(configString));
    }

    /**
     * HP and speed come from the map entry or the config's typed fields; every other value goes
     * through getConfigString.
     */
    private void applyConfig(KeyValueMap entityTable) {
        this.maxHP = entityTable.containsKey("HP") ? Float.parseFloat((String) entityTable.get("HP")) : config.hp;
        this.currentHP = this.maxHP;
        this.damage = getConfigFloat("acidicBodyDamage");
        // Any non-zero acidic body damage turns on acid body contact damage.
        if (this.damage != 0) {
            this.isAcidBody = true;
        }
        this.showWarningLine = Boolean.parseBoolean(getConfigString("showWarningLine"));
        this.isSolidBody = Boolean.parseBoolean(getConfigString("isSolidBody"));

        this.movementSpeed = entityTable.containsKey("speed") ? Float.parseFloat((String) entityTable.get("speed")) : config.speed;

        // A comma in velocityX switches to keyframe mode; velocityY, velocityTimer and
        // velocityLerp must then list at least as many values, one per keyframe.
        if (getConfigString("velocityX").contains(",")) {
            String[] keyframesX = getConfigString("velocityX").split(",");
            String[] keyframesY = getConfigString("velocityY").split(",");
            String[] timers = getConfigString("velocityTimer").split(",");
            String[] lerps = getConfigString("velocityLerp").split(",");
            velocityKeyframes = new ObjectList(keyframesX.length);
            for (int j = 0; j < keyframesX.length; j++) {
                VelocityKeyframe keyframe = new VelocityKeyframe();
                keyframe.velocityX = Float.parseFloat(keyframesX[j]);
                keyframe.velocityY = Float.parseFloat(keyframesY[j]);
                keyframe.duration = Float.parseFloat(timers[j]);
                keyframe.lerp = Float.parseFloat(lerps[j]);
                velocityKeyframes.add(keyframe);
            }
            this.keyframeIndex = 0;
            // The first keyframe becomes the starting velocity, which the constructor then copies
            // into patrolVelocity.
            this.velocity.coordX = ((VelocityKeyframe) velocityKeyframes.get(0)).velocityX;
            this.velocity.coordY = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).velocityY;
            this.velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).lerp;
            float d1 = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).duration;
            this.keyframeTimer = new FrameTimer(d1);
            this.keyframeTimer.start();
        } else {
            this.velocity.coordX = Float.parseFloat(getConfigString("velocityX"));
            this.velocity.coordY = Float.parseFloat(getConfigString("velocityY"));
            this.velocityLerp = Float.parseFloat(getConfigString("velocityLerp"));
        }
        this.isImmune = Boolean.parseBoolean(getConfigString("isImmune"));
        this.isSniper = Boolean.parseBoolean(getConfigString("isSniper"));
        this.rotateWithParentBone = !Boolean.parseBoolean(getConfigString("dontRotateWithParentBone"));
        // Either attribute spelling turns bullet-ignoring on.
        this.ignoreBullets = Boolean.parseBoolean(getConfigString("ignoreBullet")) || Boolean.parseBoolean(getConfigString("ignoreBullets"));
        this.ignoreEnemyBullet = Boolean.parseBoolean(getConfigString("ignoreEnemyBullet"));
        this.hurtEnemyAndPlayer = Boolean.parseBoolean(getConfigString("hurtEnemyAndPlayer"));
        this.explosiveDamage = Float.parseFloat(getConfigString("explosiveDamage"));
        this.targetPlayer = Boolean.parseBoolean(getConfigString("targetPlayer"));
        this.dashPlayer = Boolean.parseBoolean(getConfigString("dashPlayer"));
        this.ignoreParentBoneScale = Boolean.parseBoolean(getConfigString("ignoreParentBoneScale"));
        this.removeBulletSpawnerOnDie = Boolean.parseBoolean(getConfigString("removeBulletSpawnerOnDie"));

        this.shakeOnHurt = Boolean.parseBoolean(getConfigString("shakeOnHurt"));
        this.shakeOnHurtBig = Boolean.parseBoolean(getConfigString("shakeOnHurtBig"));
        this.ignoreParentDamage = Boolean.parseBoolean(getConfigString("ignoreDamageFromParent"));
        this.resetRotationOnDie = Boolean.parseBoolean(getConfigString("resetRotationOnDie"));
        this.showWarningIndicator = Boolean.parseBoolean(getConfigString("showWarningIndicator"));
        this.isBoss = Boolean.parseBoolean(getConfigString("isBoss"));
        this.warningLoopCount = getConfigString("WarningLoopCount");
        this.vfxBoundsMultiplier = Float.parseFloat(getConfigString("vfxBoundsMultiplier"));
        this.moveInScreen = Boolean.parseBoolean(getConfigString("moveInScreen"));
        this.rotateTargetBone = Boolean.parseBoolean(getConfigString("rotateTargetBone"));
        // Must come after velocity and dashPlayer are read, since both decide it.
        this.hasVelocity = (this.velocity.coordX != 0 || this.velocity.coordY != 0) && !dashPlayer;
        this.killAllEnemiesOnDie = Boolean.parseBoolean(getConfigString("killAllEnemiesOnDie"));
        this.enemyDestroyRadius = Float.parseFloat(getConfigString("enemyDestroyRadius"));


        // Bosses always deal 12 contact damage, overriding acidicBodyDamage.
        if (this.isBoss) {
            this.damage = 12;
            this.isAcidBody = true;
        }
        try {
            // A missing or non-numeric value leaves the rotation at 0, which disables the fixed
            // rotation.
            this.fixedTargetBoneRotation = getConfigFloat("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (DebugManager.topLevelDebug) e.printStackTrace();
        }
        if (this.moveInScreen) {
            // Starting with bounced set lets an enemy spawned outside the limits drift inward
            // without being turned or snapped, until its first real bounce clears the flag.
            this.bounced = true;
            this.moveLeftLimit = getConfigFloat("moveInScreenLeftLimit");
            this.moveRightLimit = getConfigFloat("moveInScreenRightLimit");
            this.moveTopLimit = getConfigFloat("moveInScreenTopLimit");
            this.moveBottomLimit = getConfigFloat("moveInScreenBottomLimit");

        }

        String dieAnims = getConfigString("dieAnimation");
        this.dieAnimations = null;
        this.critDmgOnly = Boolean.parseBoolean(getConfigString("critDmgOnly"));

        // "-1" means no die animations, so onKilled removes the enemy at once.
        if (!dieAnims.equals("-1")) {
            String[] anims = dieAnims.split(",");
            this.dieAnimations = new int[anims.length];
            for (int j = 0; j < this.dieAnimations.length; j++) {
                this.dieAnimations[j] = (PlatformService2.hashString(anims[j]));
            }
        }

        // The visible setting is inverted into hide, so false keeps the enemy undrawn until a
        // switch shows it.
        this.hide = !Boolean.parseBoolean(getConfigString("visible"));
        this.dieVfxType = VfxData.parseSpec(getConfigString("dieVFXType"));
        // Next-animation chains come only from the map entry, never from the shared config.
        parseNextAnimations(entityMapInfo.attributes.get("nextAnim"));

        if (entityMapInfo.attributes.containsKey("enemyToTint")) {
            // Read only when the map entry has the key, though the value may still come from the
            // shared config.
            this.enemyToTint = getConfigString("enemyToTint");
        }
        // Runs last, after the skeleton and bones exist.
        setupTrail(getConfigString("trailEffect"));
    }

    /**
     * Format is "anim,spec|anim,spec"; "attack,idle*-1" plays idle looping when attack completes.
     * Each entry needs both parts.
     */
    public final void parseNextAnimations(String attribute) {
        if (attribute == null) return;
        String[] temp = attribute.split("\\|");
        this.nextAnimIds = new int[temp.length];
        this.nextAnimEvents = new String[temp.length];
        for (int i = 0; i < temp.length; i++) {
            String[] s = temp[i].split(",");
            nextAnimIds[i] = PlatformService2.hashString(s[0]);
            nextAnimEvents[i] = s[1];
        }
    }

    /**
     * Compares hashed animation ids; false when no die animations were configured.
     */
    public final boolean isDieAnimation(int index) {
        if (dieAnimations == null) return false;
        for (int i = 0; i < dieAnimations.length; i++) {
            if (index == dieAnimations[i]) return true;
        }
        return false;
    }

    /**
     * Returns the first matching index, or -1 when nothing matches or no chains were configured.
     */
    public final int findNextAnimIndex(int animationID) {
        for (int i = 0; nextAnimIds != null && i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == animationID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The chained animation starts before the die check, so a die animation can also lead into
     * another animation.
     */
    @Override
    public void onAnimationStateComplete(int animationID) {
        int index = findNextAnimIndex(animationID);
        if (index != -1) playAnimationSpec(nextAnimEvents[index]);

        if (isDieAnimation(animationID)) {
            // Without a dieLoop, or when bouncing inside the screen, the enemy detaches from its
            // parent and is removed; otherwise the collider is dropped so it takes no more hits
            // and dieLoop loops.
            if (!this.hasDeathAnimation || moveInScreen) {
                breakFromParent();
                this.trailActive = false;
                this.setRemove(true);
            } else {            //if enemy has looping floating animation in death state pass this condition;
                this.collision = null;
                animation.setAnimation(AnimationNames.Special.dieLoop, false, -1);
            }
            // Clearing target bones stops aiming after death in both cases.
            this.targetBones = null;
        }
    }


    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {
        // Tracks 56 and 57 turn immunity on and off from the animation.
        if (trackIndex == 56) {
            this.isImmune = true;
        } else if (trackIndex == 57) {
            this.isImmune = false;
        }
        // Events naming a trail effect are not passed to the superclass; track 6969 also plays the
        // event text as an animation spec.
        if (!event.contains("trailEffect")) {
            super.animationEvent(trackIndex, loopCount, event);
            if (trackIndex == 6969) {
                playEventAnimation(event);
            }
        }
    }

    public void playEventAnimation(String animationEvent) {
        playAnimationSpec(animationEvent);
    }

    /**
     * Spec format is "name*loops"; "idle*-1" plays idle looping and "hit*1" plays it once. A
     * missing '*' throws.
     */
    public final void playAnimationSpec(String key) {
        String[] split = key.split("\\*");
        animation.setAnimation(PlatformService2.hashString(split[0]), true, Integer.parseInt(split[1]));
        // Specs containing "entry" have the skeleton posed at once, with two transform updates,
        // before the next frame.
        if (key.contains("entry")) {
            animation.updateTransform();
            animation.updateTransform();
        }
    }


    @Override
    public void _deallocateClass() {
        // screenPosition is nulled below, so the texture user count drops exactly once per
        // instance even if this is called again.
        if (deallocating) return;
        if (screenPosition != null && --rayTextureUsers == 0) {
            if (rayTexture != null) rayTexture.dispose();
            rayTexture = null;
        }
        if (leftTrail != null) leftTrail.release();
        leftTrail = null;
        if (leftTrailTarget != null) leftTrailTarget.clear();
        leftTrailTarget = null;
        if (rightTrailTarget != null) rightTrailTarget.clear();
        rightTrailTarget = null;
        if (rightTrail != null) rightTrail.release();
        rightTrail = null;
        deallocating = true;
        if (animation != null) animation.release();
        animation = null;
        if (platform != null) platform.dispose();
        platform = null;
        if (screenPosition != null) screenPosition.dispose();
        screenPosition = null;
        if (collision != null) collision.dispose();
        collision = null;
        // deallocating stays true only during the superclass call, which is where a nested call
        // could reach this method.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void setFacing(int newFacing) {
        this.facing = newFacing;
    }


    public void updateAnimationState() {
        // Pushes the entity's scale and facing into the root bone before posing, so the skeleton
        // and collider match this frame.
        this.animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        this.animation.platformObject.skeleton.setFlipX(this.facing == -1);
        animation.updateTransform();
        if (this.collision != null) this.collision.updatePosition();
        // The indicator animation advances only while the enemy is off screen.
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(LevelManager.paintRect))
            missileIndicator.update();

        // On the first frame, after the skeleton has been posed, the trails are set up again with
        // their bones in place and given their tension and fade step.
        if (!targetBonesInitialized) {
            targetBonesInitialized = true;
            if (leftTrail != null) {
                leftTrail.setup(leftTrailTarget, this);
                leftTrail.tension = 0.15f;
                leftTrail.fadeStep = 0.009f;
            }
            if (rightTrail != null) {
                rightTrail.setup(rightTrailTarget, this);
                rightTrail.tension = 0.15f;
                rightTrail.fadeStep = 0.009f;
            }
        }
        if (leftTrail != null) leftTrail.update();
        if (rightTrail != null) rightTrail.update();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Reapplies scale, flip and collider position after the cinematic update and advances the
        // hit tint, without posing the skeleton again.
        super.updateAfterCinematicTimeLineUpdate();
        this.animation.platformObject.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.platformObject.skeleton.getRootBone().setScaleY(getScaleY());
        this.animation.platformObject.skeleton.setFlipX(this.facing == -1);
        if (this.collision != null) this.collision.updatePosition();
        updateHitTint();
    }


    /**
     * Moving before clamping lets the enemy cross a limit by up to one frame of travel before it
     * turns.
     */
    private void moveAndBounce() {
        moveWithVelocity();
        clampToMoveLimits();
    }

    /**
     * Position advances by velocity times deltaTime, while velocity moves towards patrolVelocity
     * by at most velocityLerp per component each call.
     */
    public final void moveWithVelocity() {
        position.coordX += velocity.coordX * deltaTime;
        position.coordY += velocity.coordY * deltaTime;

        velocity.coordX = GeometryUtil.moveTowards(velocity.coordX, patrolVelocity.coordX, velocityLerp);
        velocity.coordY = GeometryUtil.moveTowards(velocity.coordY, patrolVelocity.coordY, velocityLerp);

        // Keyframes (100,0, 2 s, lerp 5) then (0,50, 1 s, lerp 2) start at (100, 0); after 2 s the
        // target becomes (0, 50), approached at 2 per frame.
        if (velocityKeyframes != null && keyframeTimer.tick()) {
            keyframeIndex++;
            // After the last keyframe's time runs out the timer stops, and patrolVelocity keeps
            // the last keyframe's values.
            if (velocityKeyframes.size() == keyframeIndex) {
                keyframeTimer.stop();
            } else {
                patrolVelocity.coordX = ((VelocityKeyframe) velocityKeyframes.get(keyframeIndex)).velocityX;
                patrolVelocity.coordY = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).velocityY;
                this.velocityLerp = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).lerp;
                float d1 = ((VelocityKeyframe) velocityKeyframes.get(this.keyframeIndex)).duration;
                this.keyframeTimer.setDurationSeconds(d1);
                this.keyframeTimer.start();
            }
        }
    }


    public final void clampToMoveLimits() {
        // Limits are measured inward from each camera edge; a rect starting at 0 with width 1000
        // and moveRightLimit 0.1 gives maxRight 900.
        float maxRight = CameraManager.getRectRight() - (CameraManager.getRectWidth() * moveRightLimit);
        float maxLeft = CameraManager.getRectX() + (CameraManager.getRectWidth() * moveLeftLimit);
        float maxTop = CameraManager.getRectTop() + (CameraManager.getRectHeight() * moveTopLimit);
        float maxBottom = CameraManager.getRectBottom() - (CameraManager.getRectHeight() * moveBottomLimit);

        float verticalSpeed = Math.abs(patrolVelocity.coordY);
        GameplayScreen.gameWorld.getPlayer();
        // Vertical position snaps to an edge only when the vertical patrol speed is slower than
        // EnemyEntity.snapSpeed.
        boolean snapToEdges = verticalSpeed < Math.abs(EnemyEntity.snapSpeed);

        // Each branch points the patrol velocity back inside, unless the enemy has never bounced
        // and is already heading inward.
        if (position.coordX > maxRight && (!this.bounced || patrolVelocity.coordX > 0)) {
            patrolVelocity.coordX = -Math.abs(patrolVelocity.coordX);
            this.bounced = false;
        } else if (position.coordX < maxLeft && (!this.bounced || patrolVelocity.coordX < 0)) {
            patrolVelocity.coordX = Math.abs(patrolVelocity.coordX);
            this.bounced = false;
        }

        if (position.coordY > maxBottom && (!this.bounced || patrolVelocity.coordY > 0)) {
            patrolVelocity.coordY = -Math.abs(patrolVelocity.coordY);
            if (snapToEdges) position.coordY = maxBottom;
            this.bounced = false;
        } else if (position.coordY < maxTop && (!this.bounced || patrolVelocity.coordY < 0)) {
            patrolVelocity.coordY = Math.abs(patrolVelocity.coordY);
            if (snapToEdges) position.coordY = maxTop;
            this.bounced = false;
        }
    }

    /**
     * One entry per comma-separated value: target velocity, seconds before the next keyframe, and
     * the per-frame easing step.
     */
    public class VelocityKeyframe {
        public float velocityX, velocityY;
        public float duration;
        public float lerp;
    }

    /**
     * A value of 1 means true for visible and isImmune; "explode" deals 999 to the enemy itself,
     * after spawning a damage zone of its size when it hurts both sides.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String key, float value) {
        if (key.equalsIgnoreCase("visible")) {
            this.hide = !(value == 1.0F);
        } else if (key.equalsIgnoreCase("speed")) {
            this.movementSpeed = value;
        } else if (key.equalsIgnoreCase("isImmune")) {
            this.isImmune = value == 1.0F;
        } else if (key.equalsIgnoreCase("takeDamage")) {
            this.takeDamage(this, value);
        } else if (key.equalsIgnoreCase("explode")) {
            if (this.hurtEnemyAndPlayer) {
                TimedDamageZone timedDmgZone = new TimedDamageZone();
                timedDmgZone.spawnSized(this.position, this.animation.getWidth(), this.animation.getHeight(), "playerExplosion", this.explosiveDamage, this.dieVfxType, 1f);
            }
            this.takeDamage(this, 999);
        }
    }

    /**
     * defaultAnim only changes the attribute that setStartAnimation reads; animToSet plays a spec
     * right away, except during a die animation, and its key is matched case-sensitively. This
     * "explode" spawns no damage zone.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String key, String value) {
        if (key.equalsIgnoreCase("visible")) {
            this.hide = !value.equalsIgnoreCase("true");
        } else if (key.equalsIgnoreCase("defaultAnim")) {
            this.entityMapInfo.attributes.put("animToSet", value);
        } else if (key.equals("animToSet")) {
            if (this.isDieAnimation(this.animation.animationId)) return;
            this.playAnimationSpec(value);
        } else if (key.equalsIgnoreCase("isImmune")) {
            this.isImmune = Boolean.parseBoolean(value);
        } else if (key.equalsIgnoreCase("ignoreBullets")) {
            this.ignoreBullets = Boolean.parseBoolean(value);
        } else if (key.equalsIgnoreCase("explode")) {
            this.takeDamage(this, 999);
        }
    }


    /**
     * Bounds use the collider's extent plus 20 units on each side, or the animation box when the
     * collider was dropped after death; with neither they stay as they were.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX() - 20;
            right = collision.getMaxX() + 20;
            top = collision.getMinY() - 20;
            bottom = collision.getMaxY() + 20;
        } else if (animation != null) {
            left = this.position.coordX - (this.animation.getWidth() / 2) - 20;
            right = this.position.coordX + (this.animation.getWidth() / 2) + 20;
            top = this.position.coordY - (this.animation.getHeight() / 2) - 20;
            bottom = this.position.coordY + (this.animation.getHeight() / 2) + 20;
        }
    }

    /**
     * Adds the parent's offset, rotates the result around the parent's position using the given
     * cosine and sine, adds the parent's rotation, registers the new cells in the spatial grid,
     * and then updates this enemy's own children.
     */
    @Override
    public void updateFromParent(float posX, float posY,
                                 float rotation, float cosine, float sine) {
        saveOldParameters();

        float absMountX = this.position.coordX += posX;
        float absMountY = this.position.coordY += posY;

        float x = GeometryUtil.rotatePointX(this.parent.position.coordX, this.parent.position.coordY, absMountX, absMountY, cosine, sine);
        float y = GeometryUtil.rotatePointY(this.parent.position.coordX, this.parent.position.coordY, this.position.coordX, this.position.coordY, cosine, sine);

        float srcX = this.position.coordX;
        float srcY = this.position.coordY;

        this.position.coordX = srcX + (x - srcX);
        this.position.coordY = srcY + (y - srcY);

        //angle
        this.rotation += rotation;

        if (LevelManager.getInstance() != null) {
            if (gameObject != null)
                LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
        }

        //adjust child offset and angle
        updateChildren();
    }
}
