package app.gun;

import app.game.EnemyEntity;

/**
 * The grenade launcher ("grenadeLauncher" in the shop); every owner shares a single static
 * instance.
 */
public class ArmedGun extends Gun {
    public static Gun instance;

    protected ArmedGun() {
        super(0, "grenadeLauncher", 0, null, null, LEVEL_ONE);
        loadStats("grenadeLauncher");
    }

    public static Gun create(EnemyEntity owner) {
        if (instance == null) instance = new ArmedGun();
        return instance;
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
}
