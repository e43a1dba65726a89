package app.gun;

import app.bullets.PlayerMachineGunBullet;
import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * The SMG ("smg4" in the shop), built on GunBaseC, resolved through registry slot 31; it shares
 * the machine gun's bullets.
 */
public class BurstGun extends GunBaseC {
    public BurstGun() {
        super(31, "smg4");
        loadStats("smg4");
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return PlayerMachineGunBullet.spawn(effectData) != null;
    }

    public static void clearConfig(){

    }

    public static void resetStatics(){

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 31);
    }
}
