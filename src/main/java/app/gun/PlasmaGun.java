/*
 * Plasma gun that fires pooled PlasmaBullets from the shared effectData and registers its two
 * sound clips with SoundManager. gunType 5 is set ahead of loadStats, so getSpread gives 0.5, and
 * the plasmaGun shop entry then supplies damage, power and the rest. tick, syncDamage and the
 * attach hooks behave as Gun's own, and dispose adds an isBusy re-entry guard.
 */
package app.gun;

import app.bullets.PlasmaBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.SoundManager;

public class PlasmaGun extends Gun {
    public boolean isBusy = false;

    public PlasmaGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        gunType = 5;

        loadStats("plasmaGun");

        // HammerGun and NuclearBlaster register the same two ids with the same files.
        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(255, 155, 0, 255);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 17);
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(PlasmaBullet.pool, PlasmaBullet.class, effectData) != null;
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
