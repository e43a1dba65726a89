/*
 * Rocket launcher whose shots draw a RocketBullet from its pool, using the effectData that
 * Gun.fire has aimed. It returns false when none comes, so no ammo is spent. gunType stays 0, so
 * its spread is the default 0.2.
 */
package app.gun;

import app.bullets.RocketBullet;
import game.collision.BaseBullet;
import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * The rocket launcher ("rocketLauncher1" in the shop), resolved through registry slot 8.
 */
public class ChargeBase extends Gun {
    public ChargeBase(){
        super(8, "rocketLauncher1", 0, null, null, LEVEL_ONE);
        loadStats("rocketLauncher1");
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 8);
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(RocketBullet.pool, RocketBullet.class, effectData) != null;
    }

    public static void clearConfig(){

    }

    public static void resetStatics(){

    }
}
