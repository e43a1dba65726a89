/*
 * Machine gun built on RapidGun, so it gets gunType 7 and a spread of 0.04 from loadStats. Each
 * shot asks PlayerMachineGunBullet for a bullet from the shared effectData. animator holds
 * SoundManager's sound 210 for releaseTrack and checkTrack.
 */
package app.gun;

import app.bullets.PlayerMachineGunBullet;
import app.game.EnemyEntity;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.SoundManager;

public class MachineGun extends RapidGun {
    /**
     * This flag shadows RapidGun.isBusy, so both dispose guards can run in one chain.
     */
    public boolean isBusy = false;

    public MachineGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        loadStats("machineGun5");
        animator = (SoundManager.getSound(210));

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(97, 0, 0, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 22);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return PlayerMachineGunBullet.spawn(effectData) != null;
    }

    @Override
    public void dispose() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        // Sets this class's isBusy first. RapidGun.dispose then checks and sets its own field, and
        // Gun.dispose uses isDisposing. Each guard only stops re-entry at its own level.
        super.dispose();
        isBusy = false;
    }
}
