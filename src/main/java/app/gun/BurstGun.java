package app.gun;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Burst family built on GunBaseC, resolved through registry slot 31.
 */
public abstract class BurstGun extends GunBaseC {
    public static void clearConfig(){

    }

    public static void resetStatics(){

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 31);
    }
}
