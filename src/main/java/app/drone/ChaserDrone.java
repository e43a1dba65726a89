/*
 * Companion drone that shoots a SpreadGun straight ahead while a target exists, until its ammo
 * runs out. delayedUpdate picks the closest target, update turns toward it or copies the owner's
 * facing, and animationStateComplete alternates stand and attack loops, during which animation
 * event 10 calls fireShot. Once ammo reaches zero the die animation plays and its completion
 * removes the drone from the level and from its owner. The static config must be loaded with
 * loadConfig before any construction, because the constructor reads loop counts and effects from
 * it.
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
import app.gun.SpreadGun;
import app.store.ShopManager;

public class ChaserDrone extends BaseDrone {

    /**
     * Shared by all instances; _deallocateStatic releases it while clearConfig only drops the
     * reference.
     */
    public static EnemyConfig config;
    public GameEntity target;

    public boolean deallocating = false;
    public Bone aimBone;
    /**
     * Initialised after the super constructor returns, so initAnimation cannot see it, but it is
     * set before the blends below use it.
     */
    public int attackState = AnimationNames.ids.chaserAttack;

    public ChaserDrone(EnemyEntity scene, float x, float y) {
        super(scene, 88, x, y);

        // Upgrade slot 1 supplies ammo and slot 0 damage; a value that does not parse makes
        // construction throw.
        ammo = maxAmmo = Integer.parseInt(
                ShopManager.getUpgradeValue(1, "chaserDrone")
        );

        damage = Float.parseFloat(
                ShopManager.getUpgradeValue(0, "chaserDrone")
        );

        aimBone = animation.platformObject.skeleton.findBone("bone13");

        loadAnims();
        loadEffects(config);

        // Blends 0.1 in both directions between stand and attack so the switches made in
        // animationStateComplete are smooth.
        animation.platformObject.mixAnimationsById(
                AnimationNames.ids.chaserStand,
                attackState,
                0.1f
        );

        animation.platformObject.mixAnimationsById(
                attackState,
                AnimationNames.ids.chaserStand,
                0.1f
        );

        // Starts in stand with standloop repeats; its completion drives the first decision in
        // animationStateComplete.
        animation.setAnimation(
                AnimationNames.ids.chaserStand,
                false,
                standloop
        );
    }

    public final void loadAnims() {
        standloop = readIntConfig(config, "standLoop");
        attackloop = readIntConfig(config, "attackLoop");
    }

    @Override
    public void playIdle() {
        animation.setAnimation(
                AnimationNames.ids.chaserStand,
                true,
                -1
        );
    }

    @Override
    public void playStandLoop() {
        animation.setAnimation(
                AnimationNames.ids.chaserStand,
                true,
                standloop
        );
    }

    @Override
    public void update() {
        // Runs every frame, so with no ammo the die animation is requested each frame until its
        // completion removes the drone.
        if (ammo <= 0) {
            animation.setAnimation(
                    AnimationNames.ids.chaserDie,
                    false,
                    1
            );
        } else {
            if (target != null) {
                faceTarget(target);
            } else {
                // With no target the drone falls back to the stand loop and mirrors the owner's
                // facing.
                animation.setAnimation(
                        AnimationNames.ids.chaserStand,
                        false,
                        standloop
                );
                syncFacing();
            }
        }

        if (blastEffect != null) {
            blastEffect.update();
        }

        // mirror the skeleton when facing left
        animation.platformObject.skeleton.setFlipX(facingDirection == -1);

        animation.updateTransform();
    }

    /**
     * Shoots horizontally only: the angle is 0 when facing right and 180 otherwise, from bone13's
     * world position, and one ammo is spent if a bullet spawns.
     */
    public final void fireShot() {
        if (target == null) return;

        float x = aimBone.getWorldX();
        float y = aimBone.getWorldY();

        float angle = (facingDirection == 1 ? 0.0F : 180.0F);

        fireTracker(SpreadGun.create(scene), AnimationNames.Effects.DRONE_BULLET_EFFECT_ID, x, y, GeometryUtil.cos(angle), -GeometryUtil.sin(angle), angle, true);
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }

    @Override
    public void animationStateComplete(int state) {
        if (state == AnimationNames.ids.chaserDie) {
            setRemove(true);
            scene.removeDrone(this);
            return;
        }

        if (ammo <= 0) {
            animation.setAnimation(
                    AnimationNames.ids.chaserDie,
                    false,
                    1
            );
            return;
        }

        if (state == AnimationNames.ids.chaserStand) {
            if (target != null && !isPaused()) {
                animation.setAnimation(
                        attackState,
                        false,
                        attackloop
                );
            } else {
                animation.setAnimation(
                        state,
                        true,
                        standloop
                );
            }
        } else if (state == attackState) {
            animation.setAnimation(
                    AnimationNames.ids.chaserStand,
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

        aimBone = null;

        // Only the reference is dropped; the target enemy stays alive in the level.
        target = null;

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
            fireShot();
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
        // Fixed 200 by 200 box centred on the position, e.g. x 500 gives left 400 and right 600.
        left = position.coordX - 100.0F;
        right = position.coordX + 100.0F;

        top = position.coordY - 100.0F;
        bottom = position.coordY + 100.0F;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        // Ammo bar first, then the skeleton drawn over it.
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
     * Releases the shared config; loadConfig must run again before another ChaserDrone is built.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void loadConfig() {
        config = new EnemyConfig(
                "Configs/GameObjects/Player/Drone/ChaserDrone.csv"
        );
    }

    public static void clearConfig() {
        config = null;
    }

    /**
     * Works as a toggle: if a type 88 is marked spawned on the owner, the mark is cleared and
     * false returned without building a drone; otherwise a new drone starts at the owner's
     * position and is named with its UID.
     */
    public static boolean spawnChaser(EnemyEntity scene) {
        if (scene.isSpawned(88)) {
            scene.clearSpawned(88);
            return false;
        }

        ChaserDrone drone = new ChaserDrone(
                scene,
                scene.position.coordX,
                scene.position.coordY
        );

        spawn(scene, drone, "ChaserDrone" + drone.UID);

        return true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Vec3 camera) {}

    @Override
    public void initAnimation() {
        AnimationIds.loadChaserDrone();

        animation = new BoneBoundEntity(
                this,
                AnimationIds.chaserDroneSkeleton,
                true
        );
    }
}
