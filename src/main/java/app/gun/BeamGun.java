package app.gun;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Beam family resolved through registry slot 6; the base constructor gets null keys.
 */
public abstract class BeamGun extends Gun {
    protected BeamGun() {
        super(0, null, 0, null, null, 0);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 6);
    }
}
