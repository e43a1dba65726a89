/*
 * Grenade launcher whose shots draw a PlayerGrenadeBullet from its pool, using the effectData that
 * Gun.fire has aimed. create builds the static instance lazily, clearConfig disposes it and
 * forgets it, and resetStatics forgets it without disposing.
 */
package app.gun;

import app.bullets.PlayerGrenadeBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;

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

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(PlayerGrenadeBullet.pool, PlayerGrenadeBullet.class, effectData) != null;
    }

    public static Gun create(EnemyEntity owner) {
        // The owner argument is ignored. Every caller gets the same object, so they all share its
        // ammo.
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
