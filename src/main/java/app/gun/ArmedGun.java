package app.gun;

/**
 * Shares a single static instance; the base constructor gets null keys.
 */
public abstract class ArmedGun extends Gun {
    public static Gun instance;

    /**
     * Passes a null gunKey, which the base constructor's damage lookup cannot handle.
     */
    protected ArmedGun() {
        super(0, null, 0, null, null, 0);
    }

    public static void clearConfig() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    public static void resetStatics() {
        instance = null;
    }
}
