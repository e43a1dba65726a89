/*
 * Each shot draws a ShotGunBullet from its pool, using the effectData that Gun.fire has aimed, and
 * returns false when none comes. GunBaseB passes zero default damage and no particle or impact
 * names. gunType stays 0, so the spread is 0.2.
 */
package app.gun;

import app.bullets.ShotGunBullet;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * The shotgun ("shotGun5" in the shop), built on GunBaseB, resolved through registry slot 27.
 */
public class TurretGun extends GunBaseB {
    public TurretGun() {
        super(27, "shotGun5");
        loadStats("shotGun5");
    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        return BaseBullet.spawn(ShotGunBullet.pool, ShotGunBullet.class, effectData) != null;
    }

    public static void clearConfig(){

    }

    public static void resetStatics(){

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 27);
    }
}
