/*
 * Laser gun that keeps its latest LaserBeam in laser. shoot refuses while that beam still burns
 * and otherwise spawns a replacement, and onDetach plays the beam's end animation. gunType 6 is
 * set before loadStats, so the spread is 0.05, and only the critical sound clip is registered
 * here. dispose adds an isBusy guard against re-entry.
 */
package app.gun;

import app.bullets.LaserBeam;
import app.game.EnemyEntity;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.SoundManager;

public class LaserGun extends Gun {
    public LaserBeam laser;
    public boolean isBusy = false;

    public LaserGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        gunType = 6;

        loadStats("laserGun");

        SoundManager.loadSound(2011, "audio/player/guns/alienGuns/laserGun_CR.ogg");

        primaryColor = new Color8(0, 176, 255, 255);
        secondaryColor = new Color8(0, 10, 255, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 5);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    /**
     * A shot opens the beam, which burns while the fire key is held; no second one opens while
     * it burns.
     */
    @Override
    public boolean shoot(EnemyEntity owner) {
        if (laser != null && !laser.stopRequested && !laser.shouldRemove()) return false;
        // A null spawn leaves laser null and returns false. Gun.fire then spends no ammo, and a
        // later shot tries again.
        laser = LaserBeam.spawn(owner, this);
        return laser != null;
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
        // The beam may already have ended; playEndAnimation is called on it regardless.
        if (laser != null) {
            laser.playEndAnimation();
        }
    }

    @Override
    public void syncDamage() {
        this.currentDamage = damage;
    }
}
