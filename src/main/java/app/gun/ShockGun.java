/*
 * Each shot draws a WeaponXBullet from its pool, using the effectData that Gun.fire has aimed. It
 * returns false when none comes, so no ammo is spent. gunType stays 0, giving the default spread
 * of 0.2, and there is no static state to clear.
 */
package app.gun;

import app.bullets.WeaponXBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Weapon X ("weaponX" in the shop), resolved through registry slot 7.
 */
public class ShockGun extends Gun {
    public ShockGun() {
        super(7, "weaponX", 0, null, null, LEVEL_ONE);
        loadStats("weaponX");
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(WeaponXBullet.pool, WeaponXBullet.class, effectData) != null;
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 7);
    }
}
