/*
 * Flame gun: each shot spawns a pooled FireGunBullet, links it back to this gun with
 * setAttachment, and stores it in owner so the gun keeps a reference to its latest flame. gunType
 * 2 is set before loadStats, so the spread comes out at 0.1, and the colors are fixed red tones.
 * tick, syncDamage and dispose behave as Gun's own, and dispose adds an isBusy guard against
 * re-entry.
 */
package app.gun;

import app.bullets.FireGunBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;

public class FireGun extends Gun {
    public static Gun instance;
    public FireGunBullet owner;
    public boolean isBusy = false;

    public FireGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        // This must come before loadStats, which reads gunType through getSpread. Placed after it,
        // the spread would stay at the default 0.2.
        gunType = 2;

        loadStats("fireGun");

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(97, 0, 0, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 13);
    }

    public static void clearConfig() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void resetStatics() {
        instance = null;
    }

    /**
     * A shot lights a flame at the gun bone; the flame keeps the gun until its reset timer lets go.
     */
    @Override
    public boolean shoot(EnemyEntity owner) {
        FireGunBullet flame = (FireGunBullet) BaseBullet.spawn(FireGunBullet.pool, FireGunBullet.class, effectData);
        // A null spawn means no flame came out, so Gun.fire spends no ammo and owner keeps its
        // previous flame.
        if (flame == null) return false;
        flame.setAttachment(this);
        setOwner(flame);
        return true;
    }

    @Override
    public void dispose() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        super.dispose();
        isBusy = false;
    }

    @Override
    public void tick() {
        if (isReady) {
            return;
        }
        syncDamage();
    }

    @Override
    public void onAttach(Gun gun) {

    }

    @Override
    public void onDetach(Gun gun) {

    }

    @Override
    public void syncDamage() {
        this.currentDamage = damage;
    }

    public void setOwner(FireGunBullet owner) {
        this.owner = owner;
    }
}
