package app.gun;

import app.bullets.LaserBeam;
import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * The thunder gun ("thunderGun" in the shop), resolved through registry slot 6; it fires a
 * laser beam with its own frames.
 */
public class BeamGun extends Gun {
    public LaserBeam laser;

    public BeamGun() {
        super(6, "thunderGun", 0, null, null, LEVEL_ONE);
        loadStats("thunderGun");
    }

    /**
     * As the laser gun: a shot opens the beam, and no second one opens while it burns.
     */
    @Override
    public boolean shoot(EnemyEntity owner) {
        if (laser != null && !laser.stopRequested && !laser.shouldRemove()) return false;
        laser = LaserBeam.spawn(owner, this);
        return laser != null;
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 6);
    }
}
