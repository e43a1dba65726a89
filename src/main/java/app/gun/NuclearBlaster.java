/*
 * Nuclear blaster that fires pooled NuclearBlasterBullets from the shared effectData. gunType 5 is
 * set before loadStats, so the spread comes out at 0.5. It registers the plasma sound pair under
 * the ids PlasmaGun uses. tick, syncDamage and the empty attach hooks keep Gun's behaviour, and
 * dispose wraps Gun.dispose in an isBusy guard against re-entry.
 */
package app.gun;

import app.bullets.NuclearBlasterBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.SoundManager;

public class NuclearBlaster extends Gun {
    public boolean isBusy = false;

    public NuclearBlaster(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        gunType = 5;

        loadStats("nuclearBlaster");

        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(255, 155, 0, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 48);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        // True only when the pool gave a bullet; Gun.fire spends ammo only on true.
        return BaseBullet.spawn(NuclearBlasterBullet.pool, NuclearBlasterBullet.class, effectData) != null;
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
