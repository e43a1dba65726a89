/*
 * Wide gun that fires pooled WideGunBullets using the effectData that Gun.fire has aimed. gunType
 * 2 is set before loadStats, so getSpread gives 0.1, and the wideGun shop entry supplies damage
 * and the other stats. tick, syncDamage and the attach hooks act as Gun's own, and dispose adds an
 * isBusy re-entry guard around Gun.dispose.
 */
package app.gun;

import app.bullets.WideGunBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.newgameproject.ListenerRegistry;

public class WideGun extends Gun {
    public boolean isBusy = false;
    public RandomBag pattern;

    public WideGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        pattern = new RandomBag(new Integer[]{3, 2, 3, 4, 3, 4, 4, 4});

        gunType = 2;

        loadStats("wideGun");

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(255, 155, 0, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 10);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        // Returns false when the pool yields no bullet, and Gun.fire then spends no ammo.
        return BaseBullet.spawn(WideGunBullet.pool, WideGunBullet.class, effectData) != null;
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
}
