/*
 * Companion drone with a turning head that fires ChargeBase shots along the line from its base
 * bone to the closest target. The constructor schedules delayedUpdate, which refreshes the target;
 * update turns the drone and eases the head bone toward the stored aim angle; and
 * animationStateComplete cycles stand and attack, during which animation event 10 calls
 * aimAndFire. Each spawned shot spends one ammo, and when none is left the die animation plays and
 * its completion removes the drone from level and owner. loadConfig must run before construction,
 * because the constructor reads loop counts and effects from the static config.
 */
package app.drone;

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
import com.taltavik.platform.SpineSkeleton;

import app.game.EnemyEntity;
import app.gun.ChargeBase;
import app.store.ShopManager;

public class HeavyDrone extends BaseDrone {

    /**
     * Shared across heavy drones; released by _deallocateStatic, merely dropped by clearConfig.
     */
    public static EnemyConfig config;
    public GameEntity target;

    public boolean deallocating = false;
    /**
     * Shot origin and aim reference; headBone below is the bone update rotates each frame.
     */
    public Bone baseBone;
    public Bone headBone;
    /**
     * Scratch vector reused by update to hold the base bone position on each frame.
     */
    public Vec3 aimVector;

    /**
     * Last angle from base bone to target; update reads it before recomputing, and aimAndFire sets
     * it afresh at each shot.
     */
    public float aimAngle;

    public HeavyDrone(EnemyEntity scene, float x, float y) {
        super(scene, 87, x, y);

        String ammoStr = ShopManager.getUpgradeValue(1, "heavyDrone");
        String dmgStr = ShopManager.getUpgradeValue(0, "heavyDrone");

        // Upgrade slot 1 gives ammo and slot 0 damage; either one failing to parse throws.
        ammo = Integer.parseInt(ammoStr);
        damage = Float.parseFloat(dmgStr);
        maxAmmo = ammo;

        // Schedules delayedUpdate, the target search, at an interval of 30.
        callDelayedUpdateEvery(30);

        baseBone = animation.platformObject.skeleton.findBone("bone13");
        headBone = animation.platformObject.skeleton.findBone("heavyBone");

        animation.platformObject.mixAnimationsById(
                AnimationNames.ids.heavyStand,
                AnimationNames.ids.heavyAttack,
                0.1f
        );

        animation.platformObject.mixAnimationsById(
                AnimationNames.ids.heavyAttack,
                AnimationNames.ids.heavyStand,
                0.1f
        );

        // Loop counts must be read before the setAnimation below, which passes standloop.
        loadAnims();
        loadEffects(config);

        animation.setAnimation(
                AnimationNames.ids.heavyStand,
                false,
                standloop
        );

        // Created last, and only update uses it, after construction has finished.
        aimVector = new Vec3();
    }

    private void loadAnims() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    @Override
    public void playIdle() {
        animation.setAnimation(
                AnimationNames.ids.heavyStand,
                true,
                -1
        );
    }

    @Override
    public void playStandLoop() {
        animation.setAnimation(
                AnimationNames.ids.heavyStand,
                true,
                standloop
        );
    }

    @Override
    public void update() {
        // the head turns toward the angle stored before this frame's aim update
        float angle = aimAngle;

        // Empty: die is requested each frame while angle keeps the stored aim.
        if (ammo <= 0) {
            animation.setAnimation(
                    AnimationNames.ids.heavyDie,
                    false,
                    1
            );
        } else {
            if (target != null) {
                // The angle is measured from the base bone's world position to the target's
                // position.
                aimVector.setXY(baseBone.getWorldX(), baseBone.getWorldY());

                aimAngle = (float) GeometryUtil.angleBetween(
                        aimVector,
                        target.position
                );

                faceTarget(target);

                // Mirrors the previous angle for a flipped skeleton, e.g. 30 becomes 150.
                if (facingDirection == -1) {
                    angle = 180.0F - angle;
                }

            } else {
                animation.setAnimation(
                        AnimationNames.ids.heavyStand,
                        false,
                        standloop
                );

                syncFacing();
                // With no target the head eases back to 0.
                angle = 0.0F;
            }
        }

        if (blastEffect != null) {
            blastEffect.update();
        }

        // Blends from the head's current rotation toward the chosen angle with factor 0.05 instead
        // of setting it outright.
        angle = GeometryUtil.lerpAngle(
                headBone.getRotation(),
                angle,
                0.05F
        );

        headBone.setRotation(angle);

        // mirror the skeleton when facing left
        animation.platformObject.skeleton.setFlipX(facingDirection == -1);

        animation.updateTransform();
    }

    private void aimAndFire() {
        // Aim is recomputed at the moment of firing, so the shot follows the target's current
        // position, not the head's eased rotation.
        if (target != null) {
            aimAngle = (float) GeometryUtil.angleBetween(
                    new Vec3(baseBone.getWorldX(), baseBone.getWorldY()),
                    target.position
            );

            float x = baseBone.getWorldX(), y = baseBone.getWorldY(), angle = aimAngle;
            // Direction uses the cosine and negated sine of the same angle, and one ammo is spent
            // when a bullet spawns.
            fireTracker(ChargeBase.create(scene), AnimationNames.Effects.DRONE_BULLET_EFFECT_ID, x, y, GeometryUtil.cos(angle), -GeometryUtil.sin(angle), angle, true);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }

    @Override
    public void animationStateComplete(int state) {
        if (state == AnimationNames.ids.heavyDie) {
            setRemove(true);
            scene.removeDrone(this);
            return;
        }

        if (ammo <= 0) {
            animation.setAnimation(
                    AnimationNames.ids.heavyDie,
                    false,
                    1
            );
            return;
        }

        if (state == AnimationNames.ids.heavyStand) {
            if (target != null && !isPaused()) {
                animation.setAnimation(
                        AnimationNames.ids.heavyAttack,
                        false,
                        attackloop
                );
            } else {
                animation.setAnimation(
                        AnimationNames.ids.heavyStand,
                        true,
                        standloop
                );
            }
        } else if (state == AnimationNames.ids.heavyAttack) {
            animation.setAnimation(
                    AnimationNames.ids.heavyStand,
                    false,
                    standloop
            );
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {}

    @Override
    public void _deallocateClass() {
        if (this.deallocating) return;
        this.deallocating = true;

        // Only the reference is dropped; the target enemy stays alive in the level.
        target = null;
        baseBone = null;
        headBone = null;

        if (aimVector != null) {
            aimVector.dispose();
        }

        aimVector = null;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int id, float time, String name) {
        if (id == 60) {
            blastEffect.startEffect();
        } else if (id == 70) {
            blastEffect.stopEffect();
            blastEffect.spawnOnTargets();
        } else if (id == 10) {
            aimAndFire();
        }
    }

    @Override
    public void delayedUpdate() {
        target = LevelManager.getInstance().findClosestTarget(
                position,
                5000.0F,
                null
        );
    }

    @Override
    public void updateObjectBounds() {
        // 200 by 200 box centred on the position, e.g. y 300 gives top 200 and bottom 400.
        left = position.coordX - 100.0F;
        right = position.coordX + 100.0F;

        top = position.coordY - 100.0F;
        bottom = position.coordY + 100.0F;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        paintAmmoBar(batch, camera);

        SpineSkeleton.drawSkeletonAt(
                batch,
                animation.platformObject.skeleton,
                camera
        );
    }

    @Override
    public void deallocate() {}

    /**
     * Releases the shared config; loadConfig must run again before another HeavyDrone is built.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void loadConfig() {
        config = new EnemyConfig(
                "Configs/GameObjects/Player/Drone/HeavyDrone.csv"
        );
    }

    public static void clearConfig() {
        config = null;
    }

    /**
     * Toggle per owner: an existing type 87 mark is cleared and false returned; otherwise a new
     * drone starts at the owner's position, named with its UID.
     */
    public static boolean spawnHeavy(EnemyEntity scene) {
        if (scene.isSpawned(87)) {
            scene.clearSpawned(87);
            return false;
        }

        HeavyDrone drone = new HeavyDrone(
                scene,
                scene.position.coordX,
                scene.position.coordY
        );

        spawn(scene, drone, "HeavyDrone" + drone.UID);

        return true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 camera) {}

    @Override
    public void initAnimation() {
        AnimationIds.loadHeavyDrone();

        animation = new BoneBoundEntity(
                this,
                AnimationIds.heavyDroneSkeleton,
                true
        );
    }
}
