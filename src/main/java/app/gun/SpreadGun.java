package app.gun;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Spread gun family resolved through registry slot 12; the base constructor gets null keys.
 */
public abstract class SpreadGun extends Gun {
    protected SpreadGun() {
        super(0, null, 0, null, null, 0);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 12);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }
}
