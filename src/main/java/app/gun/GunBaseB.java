package app.gun;

/**
 * Shared parent that gives the base constructor null keys.
 */
public abstract class GunBaseB extends Gun {
    protected GunBaseB(){
        super(0, null, 0, null, null, 0);
    }
}
