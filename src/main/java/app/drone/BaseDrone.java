/*
 * Shared base for companion drones that work alongside an EnemyEntity owner, carry a limited ammo
 * count and shoot through one reused TrailSettings tracker. Subclasses supply animations through
 * the abstract hooks; this constructor calls initAnimation before it returns, so that hook runs
 * ahead of any subclass field initializer. A subclass constructor then fills ammo, damage and loop
 * counts and calls loadEffects, and the static spawn attaches the drone to its owner and registers
 * it with the level. paintAmmoBar draws an icon followed by whatever paintAmmoText renders, which
 * subclasses may override.
 */
package app.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.ExplosionSpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

import app.booster.BoosterManager;
import app.camera.CameraManager;
import app.effects.EffectIds;
import app.bullets.PlayerMachineGunBullet;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.gun.Gun;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public abstract class BaseDrone extends AnimatedGameObject {

    /**
     * Owner of the drone; syncFacing copies its facing and spawn layers the drone one draw order
     * above it.
     */
    public EnemyEntity scene;
    /**
     * Shots left; fireTracker is the only method here that lowers it, and resetAmmo restores it to
     * maxAmmo.
     */
    public int ammo;
    public int maxAmmo;

    /**
     * One tracker per drone, rewritten and handed to the bullet spawner on every shot rather than
     * allocated per bullet.
     */
    public TrailSettings tracker;
    /**
     * Stays null unless loadEffects received a non-null config, which is why the subclass update
     * methods check it first.
     */
    public ExplosionSpawner blastEffect;

    /**
     * Re-entry guard for _deallocateClass: a nested call made while teardown is running returns at
     * once instead of disposing things twice.
     */
    public boolean disposing = false;

    public abstract void playIdle();
    public abstract void playStandLoop();
    public abstract void initAnimation();

    /**
     * initAnimation runs before velocity and tracker are assigned, so that hook may rely on
     * position but not on those two fields.
     */
    public BaseDrone(EnemyEntity scene, int type, float x, float y) {
        super(type);

        this.scene = scene;
        this.position = new Vec3(x, y);

        initAnimation();

        isDrone = true;
        this.velocity = new Vec3();
        this.tracker = new TrailSettings();
    }

    /**
     * Fires one bullet of the gun's effect, with that impact effect, from (x, y) along (dirX, dirY) as this drone's own.
     * The base tracker is shared and mutated for every shot, so all fields are set before spawn
     * reads them. Ammo is spent only when a bullet actually spawned and the drone spends ammo,
     * and never while the infiniteAmmo debug switch is on.
     */
    public final void fireTracker(Gun gun, int impactEffectId, float x, float y, float dirX, float dirY, float angle, boolean spendsAmmo) {
        tracker.name = gun.effectData.name;
        tracker.impactEffectId = impactEffectId;
        tracker.bitmapName = gun.effectData.bitmapName;

        // The rotation passed is the shot angle shifted by 180 degrees, e.g. 0 becomes -180, and
        // drawOrder + 1 puts the bullet one layer above the drone.
        tracker.configure(x, y, dirX, dirY, getScaleX() * 1f, getScaleY() * 1f,
                angle - 180, damage, false, drawOrder + 1);
        tracker.owner = this;

        BaseBullet bullet = PlayerMachineGunBullet.spawn(tracker);

        // The spawner can return null, so the bullet is flagged only when one was actually
        // created.
        if(bullet != null) {
            bullet.isLanded = true;
        }

        if(bullet != null && spendsAmmo && !DebugManager.infiniteAmmo) ammo--;
    }

    @Override
    public void _deallocateClass() {
        if (disposing) return;
        disposing = true;

        if (blastEffect != null) {
            blastEffect.dispose();
        }
        // Each reference is nulled right after its disposal so a re-entrant path finds null and
        // skips it.
        blastEffect = null;

        if (scene != null) {
            scene._deallocateClass();
        }
        scene = null;

        if (tracker != null) {
            tracker.dispose();
        }
        tracker = null;

        super._deallocateClass();
        // Cleared after teardown so a later call on this object runs the full sequence again.
        disposing = false;
    }

    public void setScene(EnemyEntity scene) {
        this.scene = scene;
    }

    /**
     * Parameters come as y before x. Any ammo at or below zero, negative values included, prints
     * EMPTY; the text is shifted up by half the font height plus 5 relative to y.
     */
    public void paintAmmoText(
            PolygonSpriteBatch batch,
            Vec3 camera,
            float y,
            float x
    ) {

        BoosterManager.boosterFont.drawString(
                ammo > 0 ? String.valueOf(ammo) : "EMPTY",
                batch,
                x - camera.coordX,
                y - camera.coordY - BoosterManager.boosterFont.fontHeight / 2 - 5.0F,
                255,
                255,
                255,
                255,
                1.5F
        );
    }

    public void paintAmmoBar(PolygonSpriteBatch batch, Vec3 camera) {

        // The bar is anchored 30 left of the drone and 100 lower in y; e.g. a drone at (500, 400)
        // draws the icon at world (470, 300), then the camera offset is subtracted.
        float x = position.coordX - 30.0F;
        float y = position.coordY - 100.0F;

        Bitmap ammoIcon = AnimationIds.droneBulletBitmap;

        Bitmap.drawBitmap(
                batch,
                ammoIcon,
                x - camera.coordX,
                y - camera.coordY - ammoIcon.getHeight() / 2
        );

        // Text starts 5 past the icon's right edge: with a 20-wide icon in the example above, at x
        // = 495.
        paintAmmoText(
                batch,
                camera,
                y,
                x + AnimationIds.droneBulletBitmap.getWidth() + 5.0F
        );
    }

    /**
     * Drones count as paused while the camera override is active; subclasses use this to hold off
     * attacks.
     */
    public boolean isPaused() {
        return CameraManager.isOverrideActive();
    }

    /**
     * Precondition: config is non-null and the key maps to a numeric string, otherwise this throws
     * (NumberFormatException for non-numeric text).
     */
    public int readIntConfig(EnemyConfig config, String key) {
        return Integer.parseInt(
                (String) config.properties.get(key)
        );
    }

    /**
     * Builds blastEffect from the config's blast settings; a null config leaves it unset. Defaults
     * are two named blasts when randomBlasts is absent, VFX.SMALL_BLAST when bigBlast is absent,
     * and 0.2 when dieBlastTime is exactly 0. A list such as "a,b" yields two ids, and the
     * skeleton's bones go to the spawner as well.
     */
    public void loadEffects(EnemyConfig config) {

        Array bones = animation.platformObject.skeleton.getBones();

        if (config != null) {

            String randomBlasts = config.randomBlasts;
            String[] arr;

            if (randomBlasts != null) {
                arr = GeometryUtil.splitString(randomBlasts, ",");
            } else {
                arr = new String[]{"smallBlast", "inAirExplosionBIG"};
            }

            int[] blastIds = new int[arr.length];

            for (int i = 0; i < arr.length; i++) {
                blastIds[i] = EffectIds.fromName(arr[i]);
            }

            int bigId = config.bigBlast != null ?
                    EffectIds.fromName(config.bigBlast) :
                    VFX.SMALL_BLAST;

            float duration = config.dieBlastTime == 0.0F ? 0.2F : config.dieBlastTime;

            blastEffect = new ExplosionSpawner(
                    this,
                    blastIds,
                    bigId,
                    duration,
                    bones
            );
        }
    }

    public void resetAmmo() {
        ammo = maxAmmo;
    }

    public void syncFacing() {
        // Requires scene to be non-null; after _deallocateClass it is null.
        facingDirection = scene.facingDirection;
    }

    public void faceTarget(GameEntity target) {
        // A target at exactly the same x counts as to the right (1).
        facingDirection = target.position.coordX < this.position.coordX ? -1 : 1;
    }

    public void advance(float speedScale) {
        // Moves along x only; e.g. speedScale 200 with deltaTime 0.016 adds 3.2.
        position.coordX += speedScale * deltaTime;
    }

    public static void spawn(EnemyEntity scene, BaseDrone drone, String name) {
        // Attach first, then layer the drone above its owner, then register it with the level
        // under the given name.
        scene.attach(drone);
        drone.drawOrder = scene.drawOrder + 1;
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), drone, name);
    }

    public void setPosition2(float x, float y) {
        position.coordX = x;
        position.coordY = y;
    }
}
