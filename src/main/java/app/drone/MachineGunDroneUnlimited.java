/*
 * A drone variant that spawns at an enemy, tracks the nearest target and fires from two muzzle
 * bones on attack animation events. It uses flag 861, its own config file and skeleton, and a
 * fixed glyph in place of the ammo text. Its ammo and damage still come from the machineGunDrone
 * shop entry. The constructor needs loadConfig to have run, because initLoops and loadEffects read
 * the shared config. During play, delayedUpdate refreshes the target on the schedule set in the
 * constructor. update aims the gun bones and switches to death when ammo reaches zero, and the
 * animation callbacks alternate idle and attack and trigger each shot.
 */
package app.drone;

import app.bullets.PlayerMachineGunBullet;
import app.booster.BoosterManager;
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

public class MachineGunDroneUnlimited extends BaseDrone {

    /**
     * Shared by all instances and filled by loadConfig; the constructor reads loop counts and
     * effects from it.
     */
    public static EnemyConfig config;

    /**
     * Nearest target from delayedUpdate, or null when none lies within 5000.
     */
    public GameEntity target;

    public float aimAngle;
    /**
     * Angle from the drone to the target, refreshed in update.
     */
    public float turnAngle;
    /**
     * Eased rotation applied to both gun bones.
     */
    public float smoothedAngle;
    /**
     * Built on the first shot and reused afterwards.
     */
    public MachineGun bulletTemplate;
    /**
     * Guards against reentry while teardown runs; it is reset to false when teardown ends.
     */
    public boolean disposed = false;
    public Bone shootBone1, shootBone2, leftBone, rightBone;
    public Vec3 tempPoint;
    /**
     * Given to the tracker as the impact effect on every shot.
     */
    public VfxData impactEffect;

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
        // Own references are cleared before the base class runs its teardown.
        super._deallocateClass();
        disposed = false;
    }

    /**
     * Returns true when a drone was spawned, and false when the call only consumed flag 861.
     */
    public static boolean create(EnemyEntity enemy) {
        if (enemy.hasFlag(861)) { //machine gun drone
            enemy.clearFlag(861);
            return false;
        }

        Vec3 position = enemy.position;
        MachineGunDroneUnlimited drone = new MachineGunDroneUnlimited(enemy, position.coordX, position.coordY);
        spawn(enemy, drone, "MachineGunDroneUnlimited" + drone.UID);
        return true;
    }

    public MachineGunDroneUnlimited(EnemyEntity monster, float x, float y) {
        super(monster, 861, x, y);
        // Ammo is read from the same shop item as the limited drone and assigned directly, with
        // maxAmmo set to match.
        ammo = Integer.parseInt(ShopManager.getItemText(1, "machineGunDrone"));
        maxAmmo = ammo;
        callDelayedUpdateEvery(30);
        this.damage = Float.parseFloat(ShopManager.getItemText(0, "machineGunDrone"));
        // Loop counts are read before the setAnimation call below uses standloop.
        initLoops();
        loadEffects(config);
        // The update loop rotates leftBone and rightBone without a null check, so these bone names
        // must exist in the alternate skeleton.
        shootBone1 = this.animation.platformObject.skeleton.findBone("shoot1");
        shootBone2 = this.animation.platformObject.skeleton.findBone("shoot2");
        leftBone = this.animation.platformObject.skeleton.findBone("leftBone");
        rightBone = this.animation.platformObject.skeleton.findBone("rightBone");
        // The 0.1 blend is set in both directions between idle and attack.
        this.animation.platformObject.mixAnimationsById(AnimationNames.States.IDLE, AnimationNames.States.ATTACK, 0.1f);
        this.animation.platformObject.mixAnimationsById(AnimationNames.States.ATTACK, AnimationNames.States.IDLE, 0.1f);
        this.animation.setAnimation(AnimationNames.States.IDLE, false, standloop);
        tempPoint = new Vec3();
        impactEffect = VfxData.parseSpecWithType("playerMachineGun_impact1", 2);
    }

    public static void loadConfig() {
        config = new EnemyConfig("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");
    }

    private void initLoops() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    @Override
    public void playIdle() {
        this.animation.setAnimation(AnimationNames.States.IDLE, true, -1);
    }

    @Override
    public void playStandLoop() {
        this.animation.setAnimation(AnimationNames.States.IDLE, true, standloop);
    }

    @Override
    public void paintAmmoText(PolygonSpriteBatch polygonSpriteBatch, Vec3 point, float x, float y) {
        // The incoming y sets the horizontal position and x the vertical one, each offset by the
        // paint origin; the glyph is raised by half the font's line height plus 5 and drawn at
        // scale 1.5.
        BoosterManager.boosterFont.drawTinted("`", polygonSpriteBatch
                , y - point.coordX, x - point.coordY - (BoosterManager.boosterFont.lineHeight / 2) - 5, 255, 255, 255, 255, 1.5f);
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // Always reports being in bounds, which keeps the drone from being culled.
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
        animation = new BoneBoundEntity(this, AnimationIds.machineGunAltDroneSkeleton, true);
    }

    @Override
    public void delayedUpdate() {
        // A nearest-target search with radius 5000, run on the delayed schedule rather than every
        // frame.
        target = LevelManager.getInstance().findClosestTarget(position, 5000, null);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Indices 60 and 70 start and finish the blast effect, and 10 and 9 fire from shootBone2
        // and shootBone1.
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
        // Finishing the death animation flags the drone and removes it from the scene.
        if (completeAnim == AnimationNames.States.DEATH) {
            setRemove(true);
            scene.removeFromScene(this);
        }
        else if (completeAnim == AnimationNames.States.IDLE) {
            // An attack starts only after a full idle pass, and only if a target exists and play
            // isn't paused.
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
        // Holds the previous update's turnAngle, so aiming trails the newest measurement by one
        // update.
        float targetTurn = turnAngle;

        // At zero or negative ammo, death is requested on every update until its completion
        // removes the drone.
        if (ammo <= 0) {
            animation.setAnimation(AnimationNames.States.DEATH, false, 1);

        } else if (target != null) {
            tempPoint.set(position);
            turnAngle = (float) GeometryUtil.angleBetween(tempPoint, target.position);
            faceTarget(target);

            // The skeleton is mirrored when facing left, so the angle is reflected; 20 becomes
            // 160.
            if(facingDirection == -1) {
                targetTurn = 180 - targetTurn;
            }
        } else {
            animation.setAnimation(AnimationNames.States.IDLE, false, standloop);
            syncFacing();
            // Without a target the bones ease back toward 0.
            targetTurn = 0;
        }

        if (blastEffect != null) blastEffect.update();

        // ease the gun bones toward the aim angle
        smoothedAngle = GeometryUtil.lerpAngle(smoothedAngle, targetTurn, 0.05f);

        // Both bones take the eased angle plus 6; 45 becomes 51.
        rightBone.setRotation(smoothedAngle - -6);
        leftBone.setRotation(smoothedAngle - -6);

        this.animation.platformObject.skeleton.setFlipX(facingDirection == -1);
        // Runs after the rotation and flip so that bone world positions, which fireFromBone reads,
        // are current.
        animation.updateTransform();
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect paramRect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // The skeleton is painted after the ammo bar, so it covers the bar.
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

        // Bounds form a fixed square reaching 100 from the position on every side.
        left = (position).coordX - 100;
        right = (position).coordX + 100;
        top = (position).coordY - 100;
        bottom = (position).coordY + 100;
    }

    private void fireFromBone(Bone bone) {
        // Muzzle events that arrive with no target held are ignored.
        if(target == null) return;

        float x = bone.getWorldX();
        float y = bone.getWorldY();

        Vec3 tPos = target.position;

        // Aims from the muzzle bone's world position, not the drone centre, so each barrel gets
        // its own angle.
        aimAngle = (float) GeometryUtil.angleBetween(x, y, tPos.coordX, tPos.coordY);
        float dirX = GeometryUtil.cos(aimAngle);
        // With the sine negated, an angle whose sine is positive produces a negative dirY.
        float dirY = -GeometryUtil.sin(aimAngle);

        if (bulletTemplate == null) {
            bulletTemplate = (MachineGun) MachineGun.create(scene);
        }

        tracker.impactVfx = impactEffect;
        // No ammo is spent, which is what makes this drone unlimited.
        fireTracker(bulletTemplate, AnimationNames.Effects.UNLIMITED_BULLET_EFFECT_ID, x, y, dirX, dirY, aimAngle, false);
    }
}
