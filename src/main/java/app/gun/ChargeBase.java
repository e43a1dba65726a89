package app.gun;

import app.game.EnemyEntity;
import com.taltavik.newgameproject.ListenerRegistry;

/**
 * Charge gun family resolved through registry slot 8; the base constructor gets null keys.
 */
public abstract class ChargeBase extends Gun {
    protected ChargeBase(){
        super(0, null, 0, null, null, 0);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 8);
    }

    public static void clearConfig(){

    }

    public static void resetStatics(){

    }
}
