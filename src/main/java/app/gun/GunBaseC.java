package app.gun;

/**
 * Shared parent that gives the base constructor null keys.
 */
public abstract class GunBaseC extends Gun {
    protected GunBaseC(){
        super(0, null, 0, null, null, 0);
    }
}
