package app.gun;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Turret family built on GunBaseB, resolved through registry slot 27.
 */
public abstract class TurretGun extends GunBaseB {
    public static void clearConfig(){

    }

    public static void resetStatics(){

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 27);
    }
}
