package app.gun;

/**
 * Shared parent that passes its subclass's shop key to the base constructor.
 */
public abstract class GunBaseC extends Gun {
    protected GunBaseC(int gunId, String gunKey){
        super(gunId, gunKey, 0, null, null, LEVEL_ONE);
    }
}
