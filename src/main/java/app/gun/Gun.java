/*
 * Base for the player guns. The constructor reads effect names and specs for gunKey from a shared
 * CSV table into effectData, and the subclass's loadStats call then fills power, damage, accuracy,
 * multiplier and critical damage from the shop. Each frame, fire paces shots with shotTimer, aims
 * effectData from the owner's gun bone and calls the subclass's shoot. Each bullet that comes out
 * spends one currentDamage, which syncDamage refills through tick while isReady is false.
 * Subclasses set gunType before loadStats, since the spread is derived from it.
 */
package app.gun;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.common.ResourceLoader;
import app.common.SoundCallback;
import app.common.SoundEffect;
import app.core.GameModeConfig;
import app.debug.DebugManager;
import effects.ParticleEffectManager;
import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.store.GunWeapon;
import app.store.ShopManager;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.VfxData;
import game.collision.TrailSettings;

public abstract class Gun implements SoundCallback {
    /**
     * All guns share this table. The first constructor loads it and later ones reuse it until
     * clearConfig or resetStatics sets it to null, after which the next constructor reloads the
     * file.
     */
    public static KeyValueMap configTable;
    public static int LEVEL_ONE = 1;
    public static int LEVEL_TWO = 2;

    public String gunKey;
    public String particleName;
    public String impactName;
    public String gunName;
    public Color8 primaryColor;
    public Color8 secondaryColor;
    public TrailSettings effectData;
    public VfxData vfx, criticalVfx, chargingVfx;
    public boolean isDisposing=false;
    public int gunId;
    public int damage;
    public float multiplier = 1f;
    public int gunType;
    /**
     * Serves as ammo: fire spends one per bullet that comes out and stops shooting at zero or
     * below. syncDamage resets it to damage.
     */
    public int currentDamage;
    public float spread;
    public float accuracy;
    public float criticalDamage;
    public float power;
    public SoundEffect animator;
    public long trackId;
    public long startTime;
    public boolean isFiring;
    public boolean isReady;
    public int level;
    /** Paces the shots at the gun's fire rate while its owner fires. */
    public FrameTimer shotTimer;

    public Gun(int gunId, String gunKey, int defaultDamage, String particleName, String impactName, int level) {
        loadConfig();
        this.gunId = gunId;
        this.gunKey = gunKey;
        // This key is the lowercased gunKey, unlike the keys below. With no entry, the default
        // string is parsed: defaultDamage 0 gives "0" and so 0. loadStats later overwrites damage
        // in the subclasses shown.
        this.damage = Integer.parseInt((String) configTable.getOrDefault(gunKey.toLowerCase(), "" + defaultDamage));

        this.particleName = particleName;
        this.impactName = impactName;
        effectData = new TrailSettings();
        vfx = VfxData.parseSpec((String) configTable.get(gunKey + "VFX"));
        criticalVfx = VfxData.parseSpec((String) configTable.get(gunKey + "CriticalVFX"));

        effectData.bulletAnim = PlatformService2.hashString((String) configTable.get(gunKey + "BulletAnim"));
        effectData.bulletCriticalAnim = PlatformService2.hashString((String) configTable.get(gunKey + "BulletCriticalAnim"));

        // Only this spec is parsed conditionally, so a gun without a ChargingVFX entry keeps
        // chargingVfx null.
        String chargeVfxSpec = (String) configTable.get(gunKey + "ChargingVFX");
        if (chargeVfxSpec != null) {
            chargingVfx = VfxData.parseSpec(chargeVfxSpec);
        }

        String trailName = (String) configTable.get(gunKey + "Trail");
        effectData.trailName = trailName;
        preloadEffect(trailName);

        String criticalTrailName = (String) configTable.get(gunKey + "CriticalTrail");
        effectData.criticalTrailName = criticalTrailName;
        preloadEffect(criticalTrailName);

        String waterTrailName = (String) configTable.get(gunKey + "WaterTrail");
        effectData.waterTrailName = waterTrailName;
        preloadEffect(waterTrailName);

        String waterCriticalTrailName = (String) configTable.get(gunKey + "CriticalWaterTrail");
        effectData.criticalWaterTrailName = waterCriticalTrailName;
        preloadEffect(waterCriticalTrailName);

        String impact = (String) configTable.get(gunKey + "ImpactVFX");
        effectData.impactVfx = VfxData.parseSpec(impact);

        String criticalImpact = (String) configTable.get(gunKey + "CriticalImpactVFX");
        effectData.criticalImpactVfx = VfxData.parseSpec(criticalImpact);

        String waterImpact = (String) configTable.get(gunKey + "WaterImpactVFX");
        effectData.waterImpactVfx = VfxData.parseSpec(waterImpact);

        String waterCriticalImpact = (String) configTable.get(gunKey + "WaterCriticalImpactVFX");
        effectData.waterCriticalImpactVfx = VfxData.parseSpec(waterCriticalImpact);


        this.level = level;
    }

    public static void clearConfig() {
        configTable = null;
    }

    public static void resetStatics() {
        LEVEL_ONE = 1;
        LEVEL_TWO = 2;
        configTable = null;
    }

    /**
     * Sets damage and currentDamage to -1 before GadgetManager makes the gun the owner's current
     * object. syncDamage copies the -1 as well, so fire stays idle until damage is set again.
     */
    public static void initGun(Gun gun, EnemyEntity owner) {
        gun.damage = -1;
        gun.currentDamage = -1;
        GadgetManager.setCurrentObject(gun, owner);
    }

    public void onRemove() {

    }

    /**
     * Reads shop fields 0 to 4 of gunName as power, damage (rounded to an int), accuracy,
     * multiplier and critical percent. The branch only picks the source: getItemText when there is
     * no mode, the mode id is 1001 or the mode is time-limited; otherwise getItemInfo with index
     * 0.
     */
    public void loadStats(String gunName) {
        GameModeConfig currentMode = LevelManager.currentMode;
        if (currentMode == null || currentMode.modeId == 1001 || currentMode.timeLimited) {
            this.gunName = gunName;
            this.power = Float.parseFloat(ShopManager.getItemText(0, gunName));
            this.damage = Math.round(Float.parseFloat(ShopManager.getItemText(1, gunName)));
            // This needs power from the line above. Power 40 with field 4 at 150 gives 40 * 150 /
            // 100 = 60.
            this.criticalDamage = power * Float.parseFloat(ShopManager.getItemText(4, gunName)) / 100.0f;
            this.multiplier = Float.parseFloat(ShopManager.getItemText(3, gunName));
            this.currentDamage = damage;
            this.spread = getSpread();
            this.accuracy = Float.parseFloat(ShopManager.getItemText(2, gunName));
        } else {
            this.gunName = gunName;
            this.power = Float.parseFloat(ShopManager.getItemInfo(0, gunName, 0));
            this.damage = Math.round(Float.parseFloat(ShopManager.getItemInfo(1, gunName, 0)));
            this.criticalDamage = power * Float.parseFloat(ShopManager.getItemInfo(4, gunName, 0)) / 100.0f;
            this.multiplier = Float.parseFloat(ShopManager.getItemInfo(3, gunName, 0));
            this.currentDamage = damage;
            this.spread = getSpread();
            this.accuracy = Float.parseFloat(ShopManager.getItemInfo(2, gunName, 0));
        }
    }

    /**
     * gunType 3 gives 0.2, 2 gives 0.1, 7 gives 0.04, 6 gives 0.05 and 5 gives 0.5. Any other
     * value, such as the unset 0, gives 0.2.
     */
    public final float getSpread() {
        if (gunType == 3) {
            return 0.2f;
        } else if (gunType == 2) {
            return 0.1f;
        } else if (gunType == 7) {
            return 0.04f;
        } else if (gunType == 6) {
            return 0.05f;
        } else if (gunType == 5) {
            return 0.5f;
        } else {
            return 0.2f;
        }
    }

    public void releaseTrack() {
        if (animator == null) {
            return;
        }
        try {
            animator.stop(trackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkTrack(){
        if(animator==null || startTime==0){
            return;
        }

        // Stop the track once it has (nearly) played out, or at once for clips of 500 or more
        long duration = System.currentTimeMillis()-startTime;
        int len = animator.getDuration();
        // Example: a 300 ms clip started 290 ms ago gives 290 + 16 = 306, which is at least 300,
        // so it stops. A 600 ms clip stops on the first check while it plays.
        if((duration + 16 >= len || len>=500)  && animator.isPlaying(trackId)){
            animator.stop(trackId);
        }
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + gunKey + "]";
    }

    @Override
    public void onFinished() {

    }

    /**
     * isDisposing blocks re-entry during effectData's dispose. effectData is null afterwards and
     * fire dereferences it, so a disposed gun must not fire.
     */
    public void dispose() {
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if (effectData != null) {
            effectData.dispose();
        }
        effectData = null;
        isDisposing = false;
    }

    public void loadConfig() {
        if (configTable != null) {
            return;
        }
        configTable = ResourceLoader.loadProperties("Configs/GameObjects/Player/GunConfig.csv");
    }

    /**
     * Preloads the folder Images/GameObjects/particleEffects/<name>/ through ParticleEffectManager
     * and skips null names. A RuntimeException becomes a debug log entry naming the effect and
     * this gun, and a failure while logging is ignored, so a missing effect does not stop gun
     * construction.
     */
    public final void preloadEffect(String name) {
        if (name == null) {
            return;
        }

        String effectRelPath = "Images/GameObjects/particleEffects/" + name + "/";

        try {
            ParticleEffectManager.getInstance().preloadEffect(effectRelPath);
        } catch (RuntimeException e) {
            //Log missing effect
            try {
                String msg = "Effect Missing: " + name + " From  " + this;
                DebugManager.log(msg, (short) 4);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Unless the gun is ready, its current damage follows its damage; the guns that do not
     * override these hooks keep these bodies.
     */
    public void tick() {
        if (!isReady) syncDamage();
    }

    public void onAttach(Gun gun) {
    }

    public void onDetach(Gun gun) {
    }

    public void syncDamage() {
        this.currentDamage = damage;
    }

    /**
     * Runs each frame the gun is held. While it is the held gun (isFiring, which GadgetManager
     * sets), its owner fires and ammo (currentDamage, which syncDamage refills) is left, the gun
     * shoots as often as its shop fire rate (shots a second) allows: from the owner's gun bone
     * along its aim, with the power of the gun, and each shot that comes out spends one ammo.
     */
    public void fire(EnemyEntity owner) {
        // Built on the first fire, when gunName has been set by loadStats. The interval is 1 /
        // fireRate seconds, so a fire rate of 4 gives 0.25 s. The shop item must be a GunWeapon or
        // the cast throws.
        if (shotTimer == null) shotTimer = new FrameTimer(1f / ((GunWeapon) ShopManager.getItem(gunName)).fireRate);
        if (!isFiring || !owner.isFiring() || owner.isDisabled() || currentDamage <= 0) {
            // The next press shoots at once.
            shotTimer.startWithReset(true);
            return;
        }
        if (!shotTimer.advance(owner.deltaTime)) return;
        Bone bone = owner.isAltGunBoneActive() ? owner.getAltGunBone() : owner.getGunBone();
        int angle = owner.getAimAngle();
        // Passes the bone's world position, cos(angle) and the negated sin(angle), the rotation
        // angle - 180, the gun's power, and the owner's draw order plus one.
        effectData.configure(bone.getWorldX(), bone.getWorldY(), GeometryUtil.cos(angle), -GeometryUtil.sin(angle), owner.getScaleX(), owner.getScaleY(), angle - 180, power, false, owner.drawOrder + 1);
        effectData.owner = owner;
        // Ammo drops only when shoot reports a bullet and DebugManager.infiniteAmmo is off. With 3
        // left, a successful shot leaves 2.
        if (shoot(owner) && !DebugManager.infiniteAmmo) currentDamage--;
    }

    /**
     * One shot from effectData through the gun's own bullet class; tells whether it came out.
     */
    public boolean shoot(EnemyEntity owner) {
        // Guns that do not override this never shoot, so fire never spends their ammo.
        return false;
    }
}
