/*
 * Each shot draws a HomingBullet from its pool, using the effectData that Gun.fire has aimed. It
 * returns false when none comes, so no ammo is spent. gunType stays 0, giving the default spread
 * of 0.2, and there is no static state to clear.
 */
package app.gun;

import app.bullets.HomingBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * The homing gun ("homingGun" in the shop), resolved through registry slot 12.
 */
public class SpreadGun extends Gun {
    public SpreadGun() {
        super(12, "homingGun", 0, null, null, LEVEL_ONE);
        loadStats("homingGun");
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(HomingBullet.pool, HomingBullet.class, effectData) != null;
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 12);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }
}
