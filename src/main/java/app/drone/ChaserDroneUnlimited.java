/*
 * Variant of the chaser drone that shares its skeleton, config file, upgrade values and stand,
 * attack and die cycle but spends no ammo when shooting. Its ammo therefore stays at the upgrade
 * value, so the die path runs only if that value is zero or below. delayedUpdate picks the nearest
 * target, update faces it, animationStateComplete alternates stand and attack, and animation event
 * 10 fires a SpreadGun shot from bone13. Its static config is separate from ChaserDrone's, and
 * loadConfig must run before construction. paintAmmoText is overridden to print a fixed marker in
 * place of a count.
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
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;

import app.booster.BoosterManager;
import app.game.EnemyEntity;
import app.gun.SpreadGun;
import app.store.ShopManager;

public class ChaserDroneUnlimited extends BaseDrone {

    /**
     * A separate static from ChaserDrone.config even though loadConfig reads the same file;
     * loadConfig is the only method here that sets it.
     */
    public static EnemyConfig config;
    public GameEntity target;

    public boolean deallocating = false;
    public Bone aimBone;
    /**
     * Has its own attack animation id, while the stand and die ids are shared with the limited
     * chaser.
     */
    public int attackState = AnimationNames.ids.chaserUnlimitedAttack;

    public ChaserDroneUnlimited(EnemyEntity scene, float x, float y) {
        // Type 881 keeps this variant apart from the limited chaser's 88 in the owner's spawned
        // checks.
        super(scene, 881, x, y);

        // Same upgrade keys as the limited chaser; as no shot spends ammo, this starting value
        // only changes through resetAmmo, which restores the same maxAmmo.
        ammo = maxAmmo = Integer.parseInt(
                ShopManager.getUpgradeValue(1, "chaserDrone")
        );

        damage = Float.parseFloat(
                ShopManager.getUpgradeValue(0, "chaserDrone")
        );

        aimBone = animation.platformObject.skeleton.findBone("bone13");

        loadAnims();
        loadEffects(config);

        // Two-way 0.1 blends between stand and this variant's attack animation.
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

        animation.setAnimation(
                AnimationNames.ids.chaserStand,
                false,
                standloop
        );
    }

    private void loadAnims() {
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
        // True only when the upgrade value was zero or below, since shots spend nothing.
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
                // No target: keep standing and mirror the owner's facing.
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

    private void fireShot() {
        if (target == null) return;

        float x = aimBone.getWorldX();
        float y = aimBone.getWorldY();

        // The angle is 0 or 180, so shots leave bone13 horizontally in the facing direction.
        float angle = (facingDirection == 1 ? 0.0F : 180.0F);

        // No ammo is spent, which is what makes this drone unlimited.
        fireTracker(SpreadGun.create(scene), AnimationNames.Effects.DRONE_BULLET_EFFECT_ID, x, y, GeometryUtil.cos(angle), -GeometryUtil.sin(angle), angle, false);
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
        // Square with half-size 100 around the position.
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

    public static void loadConfig() {
        // Must run before the first constructor call, which parses loop counts from this config.
        config = new EnemyConfig(
                "Configs/GameObjects/Player/Drone/ChaserDrone.csv"
        );
    }

    /**
     * Toggle per owner: an existing type 881 mark is cleared and false returned; otherwise a new
     * drone is placed at the owner and named with its UID.
     */
    public static boolean spawnUnlimited(EnemyEntity scene) {
        if (scene.isSpawned(881)) {
            scene.clearSpawned(881);
            return false;
        }

        ChaserDroneUnlimited drone = new ChaserDroneUnlimited(
                scene,
                scene.position.coordX,
                scene.position.coordY
        );

        spawn(scene, drone, "ChaserDroneUnlimited" + drone.UID);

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

    @Override
    public void paintAmmoText(
            PolygonSpriteBatch batch,
            Vec3 camera,
            float y,
            float x
    ) {
        SpriteFont font = BoosterManager.boosterFont;
        font.drawString(
                "`",
                batch,
                x - camera.coordX,
                y - camera.coordY - font.fontHeight / 2 - 5.0F,
                255,
                255,
                255,
                255,
                1.5F
        );
    }
}
