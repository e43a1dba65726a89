/*
 * A player drone that spawns at an enemy's position, aims its two gun bones at the nearest target
 * and fires a bullet each time the attack animation emits a muzzle event. The constructor reads
 * ammo and damage from shop item text and its loop counts and effects from the static config, so
 * loadConfig has to run before any drone is built. After that, delayedUpdate refreshes the target
 * on the schedule set in the constructor, and update steers the bones or switches to death once
 * ammo is spent. animationStateComplete swaps between idle and attack while a target exists, and
 * animationEvent routes firing to fireFromBone.
 */
package app.drone;

import app.bullets.PlayerMachineGunBullet;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.gun.MachineGun;
import app.store.ShopManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;

import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class MachineGunDrone extends BaseDrone {

    /**
     * Shared by every instance; clearConfig only drops the reference, while _deallocateStatic
     * releases it first.
     */
    public static EnemyConfig config;

    /**
     * Nearest target found by delayedUpdate, or null when none is in range; null sends update to
     * idle and makes fireFromBone return without firing.
     */
    public GameEntity target;

    /**
     * Angle from the firing bone to the target, recomputed on every shot.
     */
    public float aimAngle;
    /**
     * Angle from the drone to the target, recomputed in update while a target exists.
     */
    public float turnAngle;
    /**
     * Rotation written to both gun bones, eased each update toward targetTurn.
     */
    public float smoothedAngle;
    /**
     * Created on the first shot and reused for every later one.
     */
    public MachineGun bulletTemplate;
    /**
     * Set while teardown runs, so a reentrant call returns at once; it is cleared again at the
     * end.
     */
    public boolean disposed = false;
    public Bone shootBone1, shootBone2, leftBone, rightBone;
    /**
     * Scratch vector that receives the drone's position before the angle is measured.
     */
    public Vec3 tempPoint;
    public final VfxData impactEffect;
    public VfxData ballImpactEffect;

    @Override
    public void _deallocateClass() {
        if (disposed) {return;}
        disposed = true;
        // Only the reference held here is released; the shared target entity stays alive.
        target = null;
        shootBone1 = null;
        shootBone2 = null;
        leftBone = null;
        rightBone = null;
        if (tempPoint != null) {
            tempPoint.dispose();
        }
        tempPoint = null;
        // This class's references are dropped before the base class tears down.
        super._deallocateClass();
        disposed = false;
    }

    public static BaseDrone create(EnemyEntity enemy) {
        // With flag 86 set, the call only consumes the flag and returns null, so a later call on
        // the same enemy is the one that builds the drone.
        if (enemy.hasFlag(86)) { //machine gun drone
            enemy.clearFlag(86);
            return null;
        }

        Vec3 position = enemy.position;
        MachineGunDrone drone = new MachineGunDrone(enemy, position.coordX, position.coordY);
        // The registered name joins the class name with this drone's UID.
        spawn(enemy, drone, "MachineGunDrone" + drone.UID);
        return drone;
    }

    public static void clearConfig() {
        config = null;
    }

    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
    }

    public MachineGunDrone(EnemyEntity monster, float x, float y) {
        // The same number that create checks as a flag is handed to the base constructor.
        super(monster, 86, x, y);
        // A non-numeric shop entry makes parseInt or parseFloat throw here; setAmmo also records
        // the value as maxAmmo.
        this.setAmmo(Integer.parseInt(ShopManager.getItemText(1, "machineGunDrone")));
        this.callDelayedUpdateEvery(30);
        this.damage = Float.parseFloat(ShopManager.getItemText(0, "machineGunDrone"));
        // Must come before the setAnimation call below, which passes standloop.
        initLoops();
        loadEffects(config);
        // Spine's findBone returns null for an unknown name, and update rotates leftBone and
        // rightBone each frame without a check, so these names must exist in the skeleton.
        shootBone1 = this.animation.platformObject.skeleton.findBone("shoot1");
        shootBone2 = this.animation.platformObject.skeleton.findBone("shoot2");
        leftBone = this.animation.platformObject.skeleton.findBone("leftBone");
        rightBone = this.animation.platformObject.skeleton.findBone("rightBone");
        // Both directions get a 0.1 blend, so moving between idle and attack eases either way.
        this.animation.platformObject.mixAnimationsById(AnimationNames.States.IDLE, AnimationNames.States.ATTACK, 0.1f);
        this.animation.platformObject.mixAnimationsById(AnimationNames.States.ATTACK, AnimationNames.States.IDLE, 0.1f);
        this.animation.setAnimation(AnimationNames.States.IDLE, false, standloop);
        tempPoint = new Vec3();
        impactEffect = VfxData.parseSpecWithType("playerMachineGun_impact1", 2);
        ballImpactEffect = VfxData.parseSpecWithType("energyBall_impact75", 2);
    }

    public static void loadConfig() {
        config = new EnemyConfig("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    private void initLoops() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    @Override
    public void playIdle() {
        // Passes -1 as the loop count, while playStandLoop passes the configured standLoop.
        this.animation.setAnimation(AnimationNames.States.IDLE, true, -1);
    }

    @Override
    public void playStandLoop() {
        this.animation.setAnimation(AnimationNames.States.IDLE, true, standloop);
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // Always in bounds, and shouldUpdateObject is always true, so the drone is never culled
        // from painting or updating.
        return true;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void initAnimation() {
        AnimationIds.ensureLoaded();
        animation = new BoneBoundEntity(this, AnimationIds.droneSkeleton, true);
    }

    @Override
    public void delayedUpdate() {
        // Searches a radius of 5000 around the drone; running only on the delayed schedule spares
        // a search every frame.
        target = LevelManager.getInstance().findClosestTarget(position, 5000, null);
    }

    public void setAmmo(int ammo) {
        this.ammo = ammo;
        maxAmmo = ammo;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Track indices carry the meaning: 60 starts the blast effect, 70 stops it and spawns it
        // on targets, and 10 and 9 fire from the second and first muzzle bones.
        if (trackIndex == 60) blastEffect.startEffect();
        else if (trackIndex == 70) {
            blastEffect.stopEffect();
            blastEffect.spawnOnTargets();
        } else if(trackIndex == 10) {
            fireFromBone(shootBone2);
        } else if(trackIndex == 9) {
            fireFromBone(shootBone1);
        }
    }

    @Override
    public void animationStateComplete(int completeAnim) {
        // Once the death animation finishes, the drone flags itself for removal and leaves the
        // scene.
        if (completeAnim == AnimationNames.States.DEATH) {
            setRemove(true);
            scene.removeFromScene(this);
        }
        else if (completeAnim == AnimationNames.States.IDLE) {
            // After each idle pass the drone attacks only when a target exists and it isn't
            // paused; because a finished attack always returns to idle, the two alternate while a
            // target remains.
            if (target != null && !isPaused()) {
                animation.setAnimation(AnimationNames.States.ATTACK, false, attackloop);
            } else {
                animation.setAnimation(AnimationNames.States.IDLE, true, standloop);
            }
        } else if (completeAnim == AnimationNames.States.ATTACK) {
            animation.setAnimation(AnimationNames.States.IDLE, false, standloop);
        }
    }

    @Override
    public void update() {
        // Taken before turnAngle is recomputed below, so the bones steer toward the angle measured
        // on the previous update.
        float targetTurn = turnAngle;

        // Checked first, so with no ammo the death animation is requested on every update until
        // animationStateComplete removes the drone.
        if (ammo <= 0) {
            animation.setAnimation(AnimationNames.States.DEATH, false, 1);

        } else if (target != null) {
            tempPoint.set(position);
            turnAngle = (float) GeometryUtil.angleBetween(tempPoint, target.position);
            faceTarget(target);

            // The skeleton is flipped below when facing left, so the angle is mirrored; 30 becomes
            // 150.
            if(facingDirection == -1) {
                targetTurn = 180 - targetTurn;
            }
        } else {
            animation.setAnimation(AnimationNames.States.IDLE, false, standloop);
            syncFacing();
            // With no target the gun eases back to 0.
            targetTurn = 0;
        }

        if (blastEffect != null) blastEffect.update();

        // ease the gun bones toward the aim angle
        smoothedAngle = GeometryUtil.lerpAngle(smoothedAngle, targetTurn, 0.05f);

        // Subtracting -6 adds 6, so both bones sit 6 past the eased angle; 30 gives 36.
        rightBone.setRotation(smoothedAngle - -6);
        leftBone.setRotation(smoothedAngle - -6);

        this.animation.platformObject.skeleton.setFlipX(facingDirection == -1);
        // Called last so the transform includes the rotations and flip set above; fireFromBone
        // reads bone world positions.
        animation.updateTransform();
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect paramRect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // The ammo bar is drawn first, so the skeleton is painted over it.
        paintAmmoBar(polygonSpriteBatch, point);

        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {

        // A fixed 200 by 200 box centred on the position, whatever the animation.
        left = (position).coordX - 100;
        right = (position).coordX + 100;
        top = (position).coordY - 100;
        bottom = (position).coordY + 100;
    }

    public final void fireFromBone(Bone bone) {
        // A muzzle event can arrive when no target is held; then nothing fires.
        if(target == null) return;

        float x = bone.getWorldX();
        float y = bone.getWorldY();

        Vec3 tPos = target.position;

        aimAngle = (float) GeometryUtil.angleBetween(x, y, tPos.coordX, tPos.coordY);
        float dirX = GeometryUtil.cos(aimAngle);
        // The sine is negated, so an angle with a positive sine gives a negative dirY.
        float dirY = -GeometryUtil.sin(aimAngle);

        if (bulletTemplate == null) {
            bulletTemplate = (MachineGun) MachineGun.create(scene);
        }

        // Shots from this drone carry ballImpactEffect on the tracker.
        tracker.impactVfx = ballImpactEffect;
        // The final argument is true here, while the unlimited drone passes false.
        fireTracker(bulletTemplate, AnimationNames.Effects.DRONE_BULLET_EFFECT_ID, x, y, dirX, dirY, aimAngle, true);
    }
}
